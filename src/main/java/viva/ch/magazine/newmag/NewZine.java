/*
 * Reads a vmag magazine package through a VMagReader and extracts its pages into a workspace
 * directory on demand. onInit reads the top-level container's header and index, checks its type,
 * parses meta.xml into Meta and copies every object of the shared container to disk. Page and
 * catalog names have the form "articleId/...": readPage and readCatalog extract the whole article
 * container once, then leave a "succ" file in the article directory so later reads return the path
 * at once. Page-number queries work on the ordered page list held in Meta, and onInit must run
 * first because mVmag is only set there.
 */
package viva.ch.magazine.newmag;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import viva.ch.magazine.Zine;
import viva.ch.magazine.ZineException;
import viva.ch.magazine.oldmag.ByteArrayReader;
import viva.ch.magazine.oldmag.VMagReader;
import viva.ch.util.FileUtil;

public class NewZine extends Zine {

	private static final String TAG = "NewZine";

	/**
	 * Top-level container of the package, null until onInit runs; its index is what readShare,
	 * readMeta and readVMagPage search.
	 */
	private Container mVmag;

	/**
	 * Filled by readMeta; holds the ordered page and catalog names that every index-based lookup
	 * uses.
	 */
	private Meta mMeta = new Meta();

	public NewZine(VMagReader reader, File workspace,
			DisplayInfo displayInfo) {
		super(reader,workspace,displayInfo);
	}

	@Override
	public void onInit() throws ZineException {
		// The package container starts at offset 0 of the whole reader.
		mVmag = new Container("vmag", 0, mReader);

			try {
				mVmag.readHeader();

				// 1000 is the container type of a vmag package
				if (mVmag.mType != 1000) {
					throw new ZineException("vmag包错误，未找到vmag");
				}

				// The index is only read once the header has passed the type check.
				mVmag.readIndexs();

				readMeta();
				readShare();

			} catch (IOException e) {
				// Each checked exception is wrapped into a ZineException carrying its message, so
				// callers handle a single type.
				e.printStackTrace();
				throw new ZineException(e.getMessage());
			} catch (ParserException e) {
				e.printStackTrace();
				throw new ZineException(e.getMessage());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw new ZineException(e.getMessage());
			}
	}

	private void readShare() throws IOException, ParserException {
		// Only the first index with TYPE_SHARE is used because of the break below; with none,
		// nothing is extracted.
		for (Container.Index index : mVmag.getIndexs()) {
			// 1003 marks the shared resources container
			if (index.type == Container.TYPE_SHARE) {
				Container share = new Container(index.id,
						index.offset, mReader);
				share.readHeader();
				share.readIndexs();
				for (Container.Index sharedIndex : share.getIndexs()) {

					// Each shared object is written to a workspace file named by its id, checked
					// by resolveInWorkspace.
					share.readObjectInFile(sharedIndex,
							resolveInWorkspace(sharedIndex.id));

				}
				break;
			}
		}
	}

	private void readMeta() throws IOException, ParserException,
			XmlPullParserException {
		for (Container.Index index : mVmag.getIndexs()) {
			// There is no break, so a second entry matching case-insensitively would be parsed
			// into the same Meta again.
			if (index.id.equalsIgnoreCase("meta.xml")) {
				byte[] data = mVmag.readObjectInBytes(index);
				mMeta.parser(data);
			}
		}
	}

	@Override
	public synchronized String readCatalog(int catalog) throws ZineException {
		// The argument is a position in the catalog page list; the path is returned even if no
		// index entry matches the article, since readVMagPage then extracts nothing.
		String catalogName = mMeta.getCatalogPages().get(catalog);
		String path = mWorkSpace.getAbsolutePath() + File.separator
				+ catalogName;

		if (isCached(catalogName))
			return path;
		readVMagPage(catalogName);
		return path;
	}

	@Override
	public synchronized String readPage(int page) throws ZineException {
		// An out-of-range page number makes ArrayList.get throw IndexOutOfBoundsException.
		return readPage(mMeta.getPages().get(page));
	}

	@Override
	public synchronized String readPage(String page) throws ZineException {
		if (page == null) throw new ZineException("read page " + page
				+ "error");

		String path = mWorkSpace.getAbsolutePath() + File.separator
				+ page;

		// The cache check is per article, so one extraction covers every page of that article.
		if (isCached(page))	return path;
		readVMagPage(page);
		
		return path;
	}

	@Override
	public int getPageIndex(String pageName) {
		// Returns -1 when the name is not in the page list.
		return mMeta.getPages().indexOf(pageName);
	}

	/**
	 * For "a12/index.html" this checks for workspace/a12/succ.
	 */
	private boolean isCached(String name) {
		String articleId = getArticleId(name);
		File path = new File(mWorkSpace, articleId);

		if(path.exists()){
			File succMarker = new File(path, "succ");
			return succMarker.exists();
		}
		else{
			return false;
		}
	}

	private void readVMagPage(String pageName) throws ZineException {
		String articleId = getArticleId(pageName);
		for (Container.Index index : mVmag.getIndexs()) {
			if (index.id.equals(articleId)) {
				try {
					// The whole article is loaded into memory and parsed as a nested container
					// starting at offset 0 of the byte array.
					byte[] bytes = mReader.getBytes(index.offset,
							index.length);
					if (bytes == null) {
						throw new ZineException("读取数据失败");
					}
					ByteArrayReader byteArrayReader = new ByteArrayReader(bytes);

					Container article = new Container(index.id, 0,
							byteArrayReader);
					article.readHeader();
					article.readIndexs();

					for (Container.Index subIndex : article.getIndexs()) {
						// offsets 1 and 2 are the start and end markers
						if (subIndex.offset == 1
								|| subIndex.offset == 2)
							continue;
						// 2006 is a text object, re-saved as a string
						if (subIndex.type == Container.TYPE_HTML) {
							byte[] textBytes = article
									.readObjectInBytes(subIndex);
							if (textBytes != null) {
								// The text is decoded as UTF-8, and getBytes() then re-encodes it
								// with the platform default charset.
								String text = new String(textBytes, "utf-8");
								FileUtil.saveFile(resolveInWorkspace(
										subIndex.id), text.getBytes(), 0,
										text.getBytes().length);
							}
						} else {
							article.readObjectInFile(subIndex,
									resolveInWorkspace(subIndex.id));
						}
					}
					// The marker is written only after every sub-object is extracted; if an
					// exception occurs first, there is no marker, so the next call extracts again.
					mark(articleId);
				} catch (IOException e) {
					e.printStackTrace();
					throw new ZineException("读取页面" + pageName + "出错");
				} catch (ParserException e) {
					e.printStackTrace();
					throw new ZineException("读取页面" + pageName + "出错");
				}
				break;
			}
		}
	}

	/**
	 * Works only when the article directory exists; an IOException is just logged, so a missing
	 * marker only leads to extraction happening again later.
	 */
	private void mark(String resourceId) {
		try {
			File path = resolveInWorkspace(resourceId);
			if (!path.exists()) return;
			File succ = new File(path, "succ");
			succ.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both paths are made canonical and the target must start with the workspace path plus a
	 * separator: with workspace /w, "../x" resolves to /x and is rejected, and so is a name
	 * resolving to /w itself.
	 */
	private File resolveInWorkspace(String name) throws IOException {
		File base = mWorkSpace.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("invalid entry name: " + name);
		}
		return target;
	}

	private String getArticleId(String name) {
		// "a12/p1.html" gives "a12"; a name without "/" makes substring throw
		// StringIndexOutOfBoundsException.
		return name.substring(0, name.indexOf("/"));
	}

	@Override
	public int getPageCount() {
		// -1 means meta held no page list.
		return mMeta.getPages() != null ? mMeta.getPages().size() : -1;
	}

	@Override
	public int getCatalogCount() {
		return mMeta.getCatalogPages() != null ? mMeta.getCatalogPages()
				.size() : -1;
	}

	@Override
	public String getArticleId(int index) {
		ArrayList<String> list = mMeta.getPages();
		// Returns null for a missing list or an index past the end.
		if (list == null || list.size() <= index) {
			return null;
		} else {
			return getArticleId(list.get(index));
		}
	}

	@Override
	public int getArticleFirstPageNum(String articleId) {
		for (int i = 0; i < mMeta.getPages().size(); i++) {
			String pageId = mMeta.getPages().get(i);
			// Prefix match: the first page whose id starts with articleId gives the article's
			// first page number, or -1 if none does.
			if (pageId != null && pageId.startsWith(articleId))
				return i;
		}
		return -1;
	}

	@Override
	public int getPageIndexInArticle(String articleId, int pageIndex) {
		// If the article starts at page 5, page 7 gives 2; an unknown article gives pageIndex + 1.
		return pageIndex - getArticleFirstPageNum(articleId);
	}

	@Override
	public String getFirstImgFromPage(int pageIndex) {
		String articleId = getArticleId(pageIndex);
		String dirPath = mWorkSpace.getAbsolutePath() + File.separator
				+ articleId + "/images";
		File imgDir = new File(dirPath);
		File[] imgs = imgDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Names starting with "ym" or "yj" are skipped.
				return !filename.startsWith("ym") && !filename.startsWith("yj");
			}
		});

		if (imgs != null) {
			for (File f : imgs) {
				String name = f.getName();
				int i = name.indexOf(".");
				// looks for names ending in "_1" before the extension
				if (i > 1 && name.substring(i - 1, i).equals("1")
						&& name.subSequence(i - 2, i - 1).equals("_")) {
					return dirPath + "/" + name;
				}
			}
		}

		return null;
	}

	@Override
	public String getMagName() {
		return mMeta.getMagName();
	}

	@Override
	public String getCachedCatalogPath(int index) {
		ArrayList<String> catalogPages = mMeta.getCatalogPages();
		if (catalogPages == null || index >= catalogPages.size()) {
			// Unlike getArticleId(int), this throws instead of returning null.
			throw new NullPointerException("No catalog id in meta");
		}
		String id = catalogPages.get(index);
		// Null means the article has not been extracted yet.
		return isCached(id) ? mWorkSpace.getAbsolutePath() + File.separator
				+ id : null;
	}

	@Override
	public String getCachedPagePath(int index) {
		ArrayList<String> pages = mMeta.getPages();
		if (pages == null || index >= pages.size()) {
			throw new NullPointerException("no page id in meta");
		}
		String id = pages.get(index);
		return isCached(id) ? mWorkSpace.getAbsolutePath() + File.separator
				+ id : null;
	}

	@Override
	public boolean getCatalogPagesName() {
		return mMeta.getCatalogPagesName();
	}
}
