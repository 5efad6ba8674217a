/*
 * Turns an old-format binary magazine, read through a VMagReader, into HTML files inside the
 * workspace directory. onInit reads the 520-byte header and the index table, copies shared assets,
 * then writes meta.xml and catalog.html. Pages are rendered on demand into <n>/<n>.jpg and
 * <n>/<n>.html. The index is held two ways: a Hashtable keyed by entry id, and a list of page
 * records whose positions are the page numbers. An empty "succ" file marks a finished directory;
 * genMeta and readPage(String) check it to skip work already done. Article lookups walk ZineInfo's
 * directory rows, where index 3 is a row's 1-based start page.
 */
package viva.ch.magazine.oldmag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.magazine.VmagHelper;
import viva.ch.magazine.Zine;
import viva.ch.magazine.ZineException;
import viva.ch.util.Log;

/**
 * Besides the Zine callbacks, this class holds numeric code tables; TYPE_PAGE is compared against
 * index record types, and the AC_ codes are compared against ZineFocus action types.
 */
public class OldZine extends Zine {

	public static final String ENCODING = "UTF-8";

	public static final String TAG = OldZine.class.getName();

	public static final int TYPE_PAGE_ID = 7000;
	public static final int TYPE_COLOR = 7001;
	public static final int TYPE_JUMP = 7002;
	public static final int TYPE_URL = 7003;
	public static final int TYPE_CALL = 7004;

	public static final int TYPE_Text = 1000;
	public static final int TYPE_GIF = 2000;
	public static final int TYPE_GIFA = 2001;
	public static final int TYPE_JPEG = 2002;
	public static final int TYPE_JP2 = 2003;
	public static final int TYPE_PNG = 2004;
	public static final int TYPE_FLASH = 2005;
	public static final int TYPE_FLAS = 2006;
	public static final int TYPE_JPEG2 = 2007;

	public static final int TYPE_MP3 = 3000;
	public static final int TYPE_AMR = 3001;
	public static final int TYPE_WAV = 3002;
	public static final int TYPE_MUSIC = 3003;

	public static final int TYPE_3GP = 4000;
	public static final int TYPE_MP4 = 4001;
	public static final int TYPE_RM = 4002;
	
	/**
	 * readZineIndex counts a record as a page when its type equals this code or is 0.
	 */
	public static final int TYPE_PAGE = 5001;
	
	public static final int TYPE_FOCUS = 6011;
	public static final int TYPE_BUTTON_VIDEO = 6012;
	public static final int TYPE_CHECKBOX = 6021;
	public static final int TYPE_BUTTON_AUDIO = 6022;
	public static final int TYPE_RADIOBUTTON = 6031;
	public static final int TYPE_BUTTON_TITLE = 6032;
	public static final int TYPE_BUTTON_IMG = 6051;
	public static final int TYPE_BUTTON_ICON = 6081;
	public static final int TYPE_BUTTON_TEXT = 6091;
	
	/**
	 * Action codes returned by ZineFocus.getActionType; parseZinePage takes its text from the
	 * first focus whose code is AC_TEXT.
	 */
	public static final int AC_TEXT = 8001;
	public static final int AC_PICTURE = 8002;
	public static final int AC_VIDEO = 8003;
	public static final int AC_AUDIO = 8004;	
	public static final int AC_CSRTOON = 8005;
	public static final int AC_FLASH = 8006;	
	
	
	public static final int AC_URL = 8011;
	public static final int AC_URL_SYSTEM = 8012;
	
	public static final int AC_HTTP_GET = 8031;
	
	public static final int AC_CALL = 8021;	
	public static final int AC_VIVACALL = 8022;	
	
	public static final int AC_JUMP = 8101;	
	public static final int AC_UP = 8102;	
	public static final int AC_DOWN = 8103;	
	
	public final static int TYPE_TextG=1010, TYPE_TextUtf16G=1110, TYPE_TextUtf8G=1210, TYPE_TextEng=1400, TYPE_TextEngG=1410, 
	TYPE_TextUtf16=1100, TYPE_TextUtf8=1200,TYPE_TextUnknown=1999;
	
	public static final int TYPE_PAGE_COLOR =9000;	// 指向页面颜色信息的 ZineColor 对象指针
	public static final int TYPE_PAGE_IMAGE =9001;	// 指向页面标题图片信息的 ZineImage 对象指针 
	public static final int TYPE_PAGE_JP2_TILE =9002;	// JP2拼接的图片
	public static final   int TYPE_PAGE_JPG_TILE =9003;	// JPG拼接的图片
	public static final   int TYPE_PAGE_FLASH =9004;	// Flash类
	public static final   int TYPE_PAGE_FLASHC =9005;	// Flash配置文件
	
	
	/**
	 * Set in readZineIndex only when the referenced entry has type 10001; it stays null otherwise,
	 * and genMeta then throws.
	 */
	private ZineInfo mZineInfo = null;
	private ZineHeader mZineHeader = null;

	/**
	 * Each value is a 4-int record {type, id, 4-byte value, 4-byte value}, keyed by the id at [1];
	 * a later record with the same id replaces an earlier one.
	 */
	private Hashtable<Integer, int[]> mEntryInedx = null;   //id 表示文件的index id
	/**
	 * Page records in index order; the list position is the page number used for folder names,
	 * file names and readPage.
	 */
	private ArrayList<int[]> mPageIndex = null;				//page 文件index集合
	
	public OldZine(VMagReader reader, File dir, Zine.DisplayInfo dm) {
		super(reader, dir, dm);
	}

	@Override
	public void onInit() throws ZineException {
		// 1- read header info
		readHeader();
		// The assets go into the parent of the workspace, not into the workspace itself.
		if(!VmagHelper.copyX1Assets(mWorkSpace.getParentFile())) {
			throw new ZineException("copy assets fail");
		}
		
		// 2- gen meta.xml
		genMeta();
		
	}

	/**
	 * If the marker cannot be created the error is only printed, and the directory is then treated
	 * as unfinished and rebuilt on the next check.
	 */
	private void setFlag(File dir) {
		File file = new File(dir, "succ");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean getFlag(File dir) {
		File file = new File(dir, "succ");
		return file.exists();
	}
	
	/**
	 * Returns false when the info parameters cannot be read, when the workspace is already
	 * flagged, or when a write fails; otherwise it returns genCatalog's result, so one workspace
	 * flag covers both meta.xml and catalog.html.
	 */
	private boolean genMeta() throws ZineException {
		if(mZineInfo == null)
			throw new ZineException("杂志文件错误");
		if(!mZineInfo.readParameters(this)) {
			return false;
		}
		
		// The workspace flag is written only by genCatalog, so a flagged workspace already has
		// both files.
		if(getFlag(mWorkSpace))
			return false;
		
		File f = new File(mWorkSpace, "meta.xml");
		try {
			f.createNewFile();
			if (mZineInfo == null)
				return false;

			StringBuilder sb = new StringBuilder();
			sb.append("<meta>");
			sb.append("<MagazineName>");
			sb.append(escapeHtml(mZineInfo.getName()));
			sb.append("</MagazineName>");
			sb.append("<MagazineName>");
			sb.append(escapeHtml(mZineInfo.getName()));
			sb.append("</MagazineName>");
			sb.append("<MagazinePages>");
			// One entry per page record, in the layout parseZinePage writes; with 3 pages this
			// gives 0/0.html, 1/1.html and 2/2.html.
			for (int i = 0; i < mPageIndex.size(); i++) {
				sb.append("<page>");
				sb.append(i);
				sb.append("/");
				sb.append(i);
				sb.append(".html");
				sb.append("</page>");
			}
			sb.append("</MagazinePages>");
			sb.append("</meta>");

			FileOutputStream fos = new FileOutputStream(f);
			try {
				// getBytes() with no argument encodes in the platform default charset, not
				// ENCODING.
				byte[] bs = sb.toString().getBytes();
				fos.write(bs);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// No flag is set on failure, so the next onInit tries again.
			return false;
		}
		return genCatalog();
	}
	
	/**
	 * Each directory row becomes a list item that passes the 0-based page to linkArticle and shows
	 * the 1-based number; a row with cata[3] = "5" yields linkArticle('4') and the label 5.
	 * cata[2] supplies the link text.
	 */
	private boolean genCatalog() {
		if(mZineInfo == null)
			return false;
		StringBuilder sb = new StringBuilder();
		for(String[] cata : mZineInfo.getDirectory()) {
			sb.append("<li><a onclick=\"linkArticle('");
			sb.append(Integer.parseInt(cata[3]) - 1);
			sb.append("')\">");
			sb.append(escapeHtml(cata[2]));
			sb.append("</a><span>");
			sb.append(Integer.parseInt(cata[3]));
			sb.append("</span></li>");
		}
		
		// read html template
		String template = getHtmlTemplate("/assets/html/x1_html_catalog.txt");
		// Scale is the screen width over 480; a 720-pixel-wide screen gives 1.5.
		template = template.replaceFirst("##scale##", String.valueOf(mDisplayInfo.widthPixels / (float)480));
		// replaceFirst reads $ and \ in its replacement as group syntax, so the inserted text is
		// quoted; only the first placeholder of each kind is filled.
		template = template.replaceFirst("##name##", Matcher.quoteReplacement(escapeHtml(mZineInfo.getName())));
		template = template.replaceFirst("##catalog##", Matcher.quoteReplacement(sb.toString()));
		
		FileOutputStream fos;
		try {
			File catalog = new File(mWorkSpace, "catalog.html");
			if(!catalog.exists()) {
				catalog.createNewFile();
			}
			fos = new FileOutputStream(catalog);
			try {
				fos.write(template.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		
		// Set only after catalog.html is fully written, so an interrupted run leaves the workspace
		// unflagged.
		setFlag(mWorkSpace);
		return true;
	}
	
	/**
	 * Package-level accessors that expose the index tables and the reader to other classes in this
	 * package.
	 */
	Hashtable<Integer, int[]> getInedx() {
		return mEntryInedx;
	}

	ArrayList<int[]> getPageIndex() {
		return mPageIndex;
	}

	VMagReader getVmagReader() {
		return mReader;
	}

	/**
	 * Replaces the five characters & < > " ' with entities; null yields null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String linkUrls(String text) {
		Matcher m = Pattern.compile("[\\[]URL]((?:&(?:amp|lt|gt|quot|#39);|[^;])+);(\\S+)[\\[]/URL]").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String url = m.group(2);
			// Control characters and spaces are removed and the case is lowered before the check,
			// so " JavaScript:x" is also matched.
			String scheme = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.US);
			String link = scheme.startsWith("javascript:") ? m.group(1)
					: "<a href=\"" + url + "\">" + m.group(1) + "</a>";
			// quoteReplacement stops $ and \ in the link from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(link));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * "[Tel]number[/Tel]" becomes a call('...') link. In the single-quoted JS string, backslashes
	 * are doubled and the escaped apostrophe gets a backslash, because the browser decodes &#39;
	 * in the attribute before the script runs. '%' becomes %25 because javascript: URLs are
	 * percent-decoded.
	 */
	private static String linkTels(String text) {
		// (.+) is greedy and does not cross line ends, so two tags on one line match from the
		// first [Tel] to the last [/Tel].
		Matcher m = Pattern.compile("[\\[]Tel](.+)[\\[]/Tel]").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String num = m.group(1);
			// For example the number 12%3 gives the argument 12%253 while the link text stays
			// 12%3.
			String arg = num.replace("\\", "\\\\").replace("&#39;", "\\&#39;").replace("%", "%25");
			String link = "<a href=\"javascript:call('" + arg + "')\">" + num + "</a>";
			m.appendReplacement(sb, Matcher.quoteReplacement(link));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Reads the whole classpath resource in 10 KB chunks and decodes it with the platform default
	 * charset; returns null when reading throws IOException.
	 */
	private String getHtmlTemplate(String path) {
		InputStream is = null;
		try {
			is = getClass().getResource(path).openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[10240];
			// read returns -1 at end of stream, which ends the loop; a 0-byte read simply repeats.
			for (int rc = 0; rc >= 0;) {
				rc = is.read(buff);
				if (rc < 0)
					break;
				baos.write(buff, 0, rc);
			}
			baos.flush();
			byte[] bs = baos.toByteArray();
			return new String(bs);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * pageNum must lie in 0..getPageCount()-1, or ArrayList.get throws. Returns the html path, or
	 * null when the record is missing, its parameters can't be read or the image or html write fails.
	 */
	private String parseZinePage(int pageNum, File dst) throws ZineException {
		long start = System.currentTimeMillis();
		ZinePage page = new ZinePage();
		// Positions in mPageIndex are page numbers, so pageNum 2 picks the third page record.
		int[] pageIndex = mPageIndex.get(pageNum);
		if (pageIndex == null)
			return null;
		page.setIndex(pageIndex);

		if(!page.readParameters(this))
			return null;
		
		ZineImage background = (ZineImage) page.getBackground();
		
		// The layout dst/<n>/<n>.jpg and dst/<n>/<n>.html is what getFirstImgFromPage and
		// getCachedPagePath assume.
		File dir = new File(dst, String.valueOf(pageNum));
		dir.mkdirs();
		
		File img = new File(dir, pageNum + ".jpg");
		File html = new File(dir, pageNum + ".html");
		try {
			img.createNewFile();
			background.toFile(mReader, img);
			
			html.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			// The partial image is removed and no flag is set, so a later call renders the page
			// again.
			img.delete();
			return null;
		}

		// Only the first AC_TEXT focus supplies text; a page without one gets an empty text block.
		String text = "";
		page.readZineFocusResource(mReader);
		for (ZineFocus zf : page.getFocusList()) {
			if (zf.getActionType() == AC_TEXT) {	
				ZineString zs = (ZineString) zf.getResource();
				text = zs.getString();
				break;
			}
		}
		
		// Escaping must come first: linkUrls and linkTels expect entities in their input and
		// insert raw tags that must not be escaped afterwards. "\r\n" is replaced before "\n" so
		// that a CRLF becomes one break rather than two.
		if(text != null) {
			text = escapeHtml(text);
			text = linkUrls(text);
			text = linkTels(text);
			text = text.replaceAll("\r\n", "<br/>&nbsp;&nbsp;");
			text = text.replaceAll("\n", "<br/>&nbsp;&nbsp;");
		}
		
		Log.d(TAG, "text-->" + text);
		
		// fix the NPE for the text paramen.
		if(text == null) {
			text = "";
		}
		
		FileOutputStream fos = null;
		try {
			// The title comes from the directory row covering this page, found the same way as in
			// getArticleId.
			String title = escapeHtml(getTitle(pageNum));
			// String.replace substitutes every occurrence literally, so no quoting is needed here,
			// unlike genCatalog; ##imageid## gets "n/n.jpg" and ##image## gets "n.jpg".
			String dscString = getHtmlTemplate("/assets/html/x1_html.txt")
					.replace("##title##", title)
					.replace("##scale##", String.valueOf(mDisplayInfo.widthPixels / (float)480))
					.replace("##imageid##", pageNum + "/" + img.getName())
					.replace("##text##", text)
					.replace("##image##", img.getName());
			byte[] dsc = dscString.getBytes();
			// false means overwrite, so re-rendering a page replaces the old html.
			fos = new FileOutputStream(html, false);
			fos.write(dsc, 0, dsc.length);
		} catch (IOException e) {
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The flag is set last, so getCachedPagePath only reports pages whose html was written
		// completely.
		setFlag(dir);
		long end = System.currentTimeMillis();
		Log.d(TAG, "parseZinePage=" + (end - start));
		return html.getAbsolutePath();
	}

	/**
	 * 从文件中读取文件头及索引信息
	 * 
	 * @throws ZineException
	 *             读取失败或文件头无效时抛出
	 */
	private void readHeader() throws ZineException {
		// The header fills bytes 0..519, and the index section follows it at offset 520.
		byte[] bs = mReader.getBytes(0, 520);
		if (bs == null)
			throw new ZineException("读取数据失败");

		mZineHeader = new ZineHeader(bs);
		if (!mZineHeader.isValidate())
			throw new ZineException("杂志文件错误");
		// The index length comes from the header's 2-byte field, so a header without the "EXIF"
		// tag leaves it 0.
		bs = mReader.getBytes(520, mZineHeader.getIndexLength() - 8);
		if (bs == null)
			throw new ZineException("读取数据失败");
		readZineIndex(bs);
	}

	/**
	 * 将从杂志数据中 index 段读出的数据转化成对象型数据
	 * 
	 * @param data
	 *            index段中的数据
	 */
	private void readZineIndex(byte[] data) {
		mEntryInedx = null;
		mPageIndex = new ArrayList<int[]>();
		try {
			mEntryInedx = new Hashtable<Integer, int[]>();

			int m = 0;
			// getInt2 and getInt4 reverse these buffers in place, so each is refilled from data
			// before every read.
			byte[] l4 = new byte[4];
			byte[] l2 = new byte[2];
			for (int i = 0; i < mZineHeader.getIndexAmount(); i++) {
				int[] index_item = new int[4];
				System.arraycopy(data, m, l2, 0, 2);
				m += 2;
				index_item[0] = getInt2(l2);

				System.arraycopy(data, m, l2, 0, 2);
				m += 2;
				index_item[1] = getInt2(l2);

				System.arraycopy(data, m, l4, 0, 4);

				m += 4;

				index_item[2] = getInt4(l4);

				System.arraycopy(data, m, l4, 0, 4);
				m += 4;
				index_item[3] = getInt4(l4);
				Log.d(TAG, "="+index_item[0]+"="+index_item[1]+"="+index_item[2]+"="+index_item[3]);
				// store in hashtable
				mEntryInedx.put(index_item[1], index_item);

				if (TYPE_PAGE == index_item[0] || index_item[0] == 0) {	// page type 也可能为 0
					mPageIndex.add(index_item);
				}
			}

			System.arraycopy(data, m, l2, 0, 2);
			m += 2;
			// Id of the entry whose record becomes the magazine info; an id missing from the table
			// makes xindex null and the next line throws.
			int photoCatalogIndexId = getInt2(l2);
			int[] xindex = mEntryInedx.get(photoCatalogIndexId);

			if (10001==xindex[0]) {
				mZineInfo = new ZineInfo();
				mZineInfo.setIndex(xindex);
			}
			
			System.arraycopy(data, m, l2, 0, 2);
			new String(l2, ENCODING).equals("##");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按低字节序读取，会改动传入的数组
	static int getInt4(byte[] buffer) {
		// Swaps the bytes in place, then builds the value high byte first; bytes 01 02 00 00
		// become 00 00 02 01, giving 513.
		int ret = 0;
		byte temp = 0;
		temp = buffer[0];
		buffer[0] = buffer[3];
		buffer[3] = temp;
		temp = buffer[1];
		buffer[1] = buffer[2];
		buffer[2] = temp;
		for (int i = 0; i < 4; i++) {
			ret = (ret << 8) | (buffer[i] & 0xff);
		}
		return ret;
	}

	// 按低字节序读取，会改动传入的数组
	static int getInt2(byte[] buffer) {
		// Bytes 10 00 are swapped to 00 10, giving 16.
		int ret = 0;
		byte temp = 0;
		temp = buffer[0];
		buffer[0] = buffer[1];
		buffer[1] = temp;

		for (int i = 0; i < 2; i++) {
			ret = (ret << 8) | (buffer[i] & 0xff);
		}
		return ret;
	}

	// 该转换默认使用高字节序
	static int getLong(byte[] buffer) {
		// Reads the 8 bytes high byte first into an int, so the first four are shifted out; 00 00
		// 00 00 00 00 01 2C gives 300.
		int ret = 0;
		for (int i = 0; i < 8; i++) {
			ret = (ret << 8) | (buffer[i] & 0xff);
		}
		return ret;
	}
	
	
	
	@Override
	public int getCatalogCount() {
		return 1; // 先默认杂志只有一本目录
	}


	@Override
	public String readCatalog(int catalogNum) throws ZineException {
		File dst = mWorkSpace;
		return dst.getAbsolutePath() + "/catalog.html";
	}

	@Override
	public String readPage(int pageNum) throws ZineException {
		File dst = mWorkSpace;
		String path  = parseZinePage(pageNum, dst);
		if(path == null) {
			throw new ZineException();
		}
		return path;
	}

	@Override
	public boolean getCatalogPagesName() {

		return false;
	}

	@Override
	public String readPage(String pageId) throws ZineException {
		String ret = getCachedPagePath(pageId);
		if(ret == null) {
			//简单实现一下，id的顺序与page的顺序对应起来
			try {
				ret = parseZinePage(Integer.parseInt(pageId), mWorkSpace);
			} catch (NumberFormatException e) {
				throw new ZineException("page id 格式错误,无法转化为数字");
			}
		}
		return ret;
	}

	@Override
	public int getPageCount() {
		return (mPageIndex == null ? 0 :mPageIndex.size());
	}

	@Override
	public int getPageIndex(String pageId) {
		// A page id is its decimal page index; a non-numeric id throws NumberFormatException.
		return Integer.parseInt(pageId);
	}

	@Override //酱紫可能取不到值
	public String getArticleId(int pageIndex) {
		if(null != mZineInfo &&  mZineInfo.getDirectory()!=null && mZineInfo.getDirectory().get(0)!=null){
			String[] pre = mZineInfo.getDirectory().get(0);
			for(String[] cate : mZineInfo.getDirectory()) {
				int catPageNum = Integer.parseInt(cate[3]);
				if(catPageNum == pageIndex +1) {
					return cate[1];				
				} else if(catPageNum > pageIndex) {
					return pre[1];
				}
				pre = cate;
			}
			return pre[1];
		} 
		return null;
	}

	/**
	 * Same walk as getArticleId, returning the title. Past the last start it gives the last
	 * article's title. An empty directory makes get(0) throw.
	 */
	public String getTitle(int pageIndex) {
		// Unlike getArticleId there is no null check, so mZineInfo must have been read.
		String[] pre = mZineInfo.getDirectory().get(0);
		for(String[] cate : mZineInfo.getDirectory()) {
			int catPageNum = Integer.parseInt(cate[3]);
			if(catPageNum == pageIndex +1) {
				return cate[2];				
			} else if(catPageNum > pageIndex) {
				return pre[2];
			}
			pre = cate;
		}
		return pre[2];
	}
	
	@Override
	public int getArticleFirstPageNum(String articleId) {
		if(null != mZineInfo) {
			int ret = 0;
			for(String[] cate : mZineInfo.getDirectory()) {
				if(articleId.equals(cate[1])) {
					ret = Integer.parseInt(cate[3]) - 1;
					return ret;
				}
			}
		}
		return 0;
	}

	@Override
	public int getPageIndexInArticle(String articleId, int pageIndex) {
		// An article starting at page index 4 puts pageIndex 6 at position 2 within it.
		return pageIndex - getArticleFirstPageNum(articleId);
	}

	@Override
	public String getFirstImgFromPage(int pageNum) {
		File f = mWorkSpace;
		return f.getAbsolutePath() + "/" + pageNum + "/" + pageNum + ".jpg";
	}

	@Override
	public String getMagName() {
		return mZineInfo.getName();
	}

	@Override
	public String getCachedCatalogPath(int catalogIndex) {
		return mWorkSpace.getAbsolutePath() + "/catalog.html";
	}

	@Override
	public String getCachedPagePath(int pageIndex) {
		return getCachedPagePath(String.valueOf(pageIndex));
	}
	
	// 页面目录存在且带有完成标记时，返回其 html 文件路径
	public String getCachedPagePath(String pageId) {
		File pageDir = new File(mWorkSpace, pageId);
		if(pageDir.exists() && getFlag(pageDir)) {
			File html = new File(pageDir, pageId + ".html");
			if(html.exists()) {
				return html.getAbsolutePath();
			}
		}
		return null;
	}

}
