/*
 * Builds magazine files byte by byte in memory, writes them to a temporary folder and opens them
 * through FileVMagReader with OldZine or NewZine. The tests check the name, the page and catalog
 * counts, the HTML and images each reader extracts into its workspace, and the ZineException it
 * raises for a refused file. W lays out every number low byte first. oldMagazine fixes each data
 * block's absolute file offset before appending it, while container gives its records offsets
 * counted from the container's own first byte. Each test calls onInit before any other reader
 * method.
 */
package viva.ch.mag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.ch.magazine.Zine;
import viva.ch.magazine.ZineException;
import viva.ch.magazine.newmag.NewZine;
import viva.ch.magazine.oldmag.FileVMagReader;
import viva.ch.magazine.oldmag.OldZine;

/**
 * Reads magazine files built here in the layouts the readers parse (oldmag: vmag2001 header,
 * 12-byte index records, parameter blocks; newmag: nested containers with an 18-byte header),
 * from a downloaded file, and checks the pages they render.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineFileTest {

	/**
	 * TemporaryFolder gives every test fresh files and workspace folders and removes them
	 * afterwards, so extracted pages never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Image payload stored in both formats; the old-format test reads the extracted first image
	 * back and compares it with these bytes.
	 */
	static final byte[] JPEG = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };

	// ---- little-endian writer (both formats store numbers low byte first)
	static class W {
		/**
		 * Collects everything written; size() doubles as the running offset of the next byte.
		 */
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Writes only the low 16 bits, low byte first: i2(0x1234) emits 0x34 then 0x12, and any
		 * higher bits are dropped.
		 */
		W i2(int v) { out.write(v & 0xff); out.write((v >> 8) & 0xff); return this; }
		/**
		 * The unsigned shift keeps negative values whole: i4(-1) writes four 0xff bytes.
		 */
		W i4(int v) { i2(v & 0xffff); return i2((v >>> 16) & 0xffff); }
		W b(byte[] bs) { out.write(bs, 0, bs.length); return this; }
		W s(String s) { return b(s.getBytes(StandardCharsets.UTF_8)); }
		int size() { return out.size(); }
		byte[] bytes() { return out.toByteArray(); }
	}

	/** An old-format file: two pages, each with a background image and one text focus. */
	static byte[] oldMagazine(String version) {
		return oldMagazine(version, "");
	}

	/** The same, with more appended to each page's text. */
	static byte[] oldMagazine(String version, String more) {
		// The default directory has one line per article, joined by CRLF; each line holds four
		// braced fields.
		return oldMagazine(version, more, "{0}{art1}{Title One}{1}\r\n{1}{art2}{Title Two}{2}");
	}

	/** The same, with the directory given. */
	static byte[] oldMagazine(String version, String more, String directory) {
		// index records {type, id, offset, length}; data blocks follow the index
		List<int[]> index = new ArrayList<int[]>();
		W data = new W();
		// Index records are 12 bytes each (2 + 2 + 4 + 4), and the file must hold exactly this
		// many; the assert after the loop enforces it.
		int indexAmount = 12;
		// With an 8-byte version string the header is 8 + 8 + 4 + 484 + 8 + 4 + 2 + 2 = 520 bytes.
		// The 144-byte index and 4 more bytes follow, so data starts at 668, and every offset
		// below counts from the start of the file.
		int dataStart = 520 + indexAmount * 12 + 4;
		// info parameters: name (type 2 record with payload) and directory (type 1 record)
		byte[] name = "Test Mag".getBytes(StandardCharsets.UTF_8);
		byte[] dir = directory.getBytes(StandardCharsets.UTF_8);
		// Each offset is taken before its append, so it equals dataStart plus the bytes already
		// queued; the directory text lands first, at 668.
		int dirOff = dataStart + data.size();
		data.b(dir);
		int infoOff = dataStart + data.size();
		// Info block: a type-2 parameter with id 2 and a length-prefixed payload (the name), then
		// a type-1 parameter whose value 3 is the id of the directory's index record.
		W info = new W().b(new byte[] { 2 }).i2(2).i2(name.length).b(name).b(new byte[] { 1 }).i2(3);
		data.b(info.bytes());
		// The info entry is the first index record, at offset 520; the refusal test alters the low
		// byte of this record's type.
		index.add(new int[] { 10001, 1, infoOff, info.size() });
		// Records with zero offset and length point at no data; ids 40 and 41 reappear as the
		// parameter ids inside each page block.
		index.add(new int[] { 0x2712, 2, 0, 0 });
		index.add(new int[] { 0x17D5, 3, dirOff, dir.length });
		index.add(new int[] { 9001, 40, 0, 0 });
		index.add(new int[] { 6011, 41, 0, 0 });
		for (int p = 0; p < 2; p++) {
			int imgOff = dataStart + data.size();
			data.b(JPEG);
			index.add(new int[] { 2002, 20 + p, imgOff, JPEG.length });
			// The text holds <, > and & and an LF, so a test can see escaping happen before the
			// line break becomes markup.
			byte[] text = ("Page " + (p + 1) + " <b>&\nline two" + more).getBytes(StandardCharsets.UTF_8);
			int textOff = dataStart + data.size();
			data.b(text);
			index.add(new int[] { 1200, 30 + p, textOff, text.length });
			// Focus block: four 2-byte numbers, then 8001 and the id of this page's text record
			// (30 or 31).
			W focus = new W().i2(0).i2(0).i2(100).i2(100).i2(8001).i2(30 + p);
			// Page block: parameter 40 with a 2-byte payload naming the image record (20 or 21),
			// then parameter 41 whose payload is the focus block.
			W page = new W().b(new byte[] { 2 }).i2(40).i2(2).i2(20 + p)
					.b(new byte[] { 2 }).i2(41).i2(focus.size()).b(focus.bytes());
			int pageOff = dataStart + data.size();
			data.b(page.bytes());
			index.add(new int[] { 5001, 10 + p, pageOff, page.size() });
		}
		index.add(new int[] { 7001, 50, 0, 0 });
		// dataStart was computed from indexAmount, so any other record count would shift every
		// stored offset. The count works out as 1 info + 4 + 3 per page × 2 pages + 1 = 12.
		assertEquals(indexAmount, index.size());
		// Header: version, 8 zero bytes, a 4-byte zero, 484 zero bytes, an 8-byte check text, a
		// 4-byte tag, the record count and 12 × 12 + 4 + 8 = 152.
		W f = new W().s(version).b(new byte[8]).i4(0).b(new byte[484]).s("CRC00000").s("EXIF")
				.i2(indexAmount).i2(indexAmount * 12 + 4 + 8);
		for (int[] r : index) {
			f.i2(r[0]).i2(r[1]).i4(r[2]).i4(r[3]);
		}
		// These 4 bytes, sitting between the index and the data, are the +4 counted in dataStart.
		f.i2(1).s("##").b(data.bytes());
		return f.bytes();
	}

	/** One container: 2B type, 4B size, 8B check, 4B index length, then 2B count and the records. */
	static byte[] container(int type, Object... objects) {
		// objects come in triples (id, type, content), so the record count is the array length
		// divided by 3.
		W idx = new W().i2(objects.length / 3);
		int recLen = 0;
		for (int i = 0; i < objects.length; i += 3) {
			// A record is a 4-byte id length, the UTF-8 id, a 2-byte type, a 4-byte offset and a
			// 4-byte length: 14 bytes plus the id.
			recLen += 4 + ((String) objects[i]).getBytes(StandardCharsets.UTF_8).length + 10;
		}
		// Offsets count from the container's first byte, past the 18 header bytes, the 2-byte
		// count and all records; for catalog/1.html (14 bytes) that gives 18 + 2 + 28 = 48.
		int off = 18 + 2 + recLen;
		W body = new W();
		for (int i = 0; i < objects.length; i += 3) {
			byte[] id = ((String) objects[i]).getBytes(StandardCharsets.UTF_8);
			byte[] content = (byte[]) objects[i + 2];
			idx.i4(id.length).b(id).i2((Integer) objects[i + 1]).i4(off + body.size()).i4(content.length);
			body.b(content);
		}
		// The size field covers the whole container: the catalog one is 18 + 30 + 13 = 61 bytes.
		return new W().i2(type).i4(18 + idx.size() + body.size()).s("CHECK000").i4(idx.size())
				.b(idx.bytes()).b(body.bytes()).bytes();
	}

	static byte[] newMagazine(String shareId) {
		// Three pages are listed, one under catalog; the main test expects 2 pages and 1 catalog.
		byte[] meta = ("<meta><MagazineName>New Mag</MagazineName><MagazinePages>"
				+ "<page>catalog/1.html</page><page>art1/1.html</page><page>art1/2.html</page>"
				+ "</MagazinePages></meta>").getBytes(StandardCharsets.UTF_8);
		byte[] art1 = container(1001, "art1/1.html", 2006, "<p>one</p>".getBytes(StandardCharsets.UTF_8),
				"art1/2.html", 2006, "<p>two</p>".getBytes(StandardCharsets.UTF_8),
				"art1/images/p_1.jpg", 2001, JPEG);
		byte[] catalog = container(1001, "catalog/1.html", 2006, "<ul>art1</ul>".getBytes(StandardCharsets.UTF_8));
		// The share entry is named by shareId, so a test can give it a path that climbs out of the
		// workspace.
		byte[] share = container(1003, shareId, 2011, "body{}".getBytes(StandardCharsets.UTF_8));
		return container(1000, "meta.xml", 2005, meta, "art1", 1001, art1, "catalog", 1001, catalog,
				"share", 1003, share);
	}

	File write(byte[] bytes) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	static Zine.DisplayInfo display() {
		Zine.DisplayInfo dm = new Zine.DisplayInfo();
		dm.widthPixels = 480;
		dm.density = 1;
		return dm;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void oldMagazineFromDownloadedFile() throws Exception {
		File ws = new File(tmp.newFolder("cache"), "m1");
		ws.mkdirs();
		OldZine zine = new OldZine(new FileVMagReader(write(oldMagazine("vmag2001"))), ws, display());
		zine.onInit();

		assertEquals("Test Mag", zine.getMagName());
		assertEquals(2, zine.getPageCount());
		String catalog = read(zine.readCatalog(0));
		assertTrue(catalog.contains("linkArticle('1')\">Title Two</a><span>2</span>"));
		// the catalog's heading is the magazine's name
		assertTrue(catalog, catalog.contains("<h1 class=\"title\">Test Mag</h1>"));
		assertEquals("art2", zine.getArticleId(1));

		String html = read(zine.readPage(1));
		assertTrue(html.contains("<title>Title Two</title>"));
		// page text is escaped before the line breaks are turned into markup
		assertTrue(html, html.contains("Page 2 &lt;b&gt;&amp;<br/>&nbsp;&nbsp;line two"));
		assertArrayEquals(JPEG, Files.readAllBytes(new File(zine.getFirstImgFromPage(1)).toPath()));
		// Only page 1 has been read, so only page 1 has a cached path, and it matches what
		// readPage returns.
		assertEquals(zine.readPage(1), zine.getCachedPagePath(1));
		assertNull(zine.getCachedPagePath(0));
		// x1.js is expected in the workspace's parent cache folder, not inside the workspace.
		assertTrue(new File(ws.getParentFile(), "x1.js").exists());
	}

	@Test
	public void oldMagazinePageAfterTheLastArticlesFirstBelongsToThatArticle() throws Exception {
		File ws = new File(tmp.newFolder("cache"), "m1");
		ws.mkdirs();
		// The directory names only art1, from page 0, so page 1 follows the last article's first
		// page.
		OldZine zine = new OldZine(new FileVMagReader(write(oldMagazine("vmag2001", "", "{0}{art1}{Title One}{1}"))), ws, display());
		zine.onInit();
		assertEquals("art1", zine.getArticleId(1));
		assertTrue(read(zine.readPage(1)).contains("<title>Title One</title>"));
	}

	@Test
	public void oldMagazineWithUnknownVersionIsRefused() throws Exception {
		// vmag1999 is as long as vmag2001, so the layout is unchanged and only the version
		// differs.
		OldZine zine = new OldZine(new FileVMagReader(write(oldMagazine("vmag1999"))), tmp.newFolder(), display());
		try {
			zine.onInit();
			fail();
		} catch (ZineException expected) {
		}
	}

	@Test
	public void oldMagazineWithoutInfoEntryIsRefused() throws Exception {
		byte[] file = oldMagazine("vmag2001");
		// 10001 is 0x2711, stored low byte first at offset 520; writing 0x12 there makes the type
		// 0x2712.
		file[520] = 0x12; // the first index record, the info entry, typed 10002 instead of 10001
		OldZine zine = new OldZine(new FileVMagReader(write(file)), tmp.newFolder(), display());
		try {
			zine.onInit();
			fail();
		} catch (ZineException expected) {
		}
	}

	@Test
	public void oldMagazineLinkKeepsTheWholeUrlWithAnAmpersand() throws Exception {
		File ws = new File(tmp.newFolder("cache"), "m1");
		ws.mkdirs();
		OldZine zine = new OldZine(new FileVMagReader(write(oldMagazine("vmag2001", " [URL]Map;http://m.example/?a=1&b=2[/URL]"))), ws, display());
		zine.onInit();
		String html = read(zine.readPage(0));
		assertTrue(html, html.contains("<a href=\"http://m.example/?a=1&amp;b=2\">Map</a>"));
	}

	@Test
	public void newMagazineFromDownloadedFile() throws Exception {
		File ws = tmp.newFolder("x2");
		NewZine zine = new NewZine(new FileVMagReader(write(newMagazine("share.css"))), ws, display());
		zine.onInit();

		assertEquals("New Mag", zine.getMagName());
		assertEquals(2, zine.getPageCount());
		assertEquals(1, zine.getCatalogCount());
		assertTrue(new File(ws, "share.css").exists());
		// Before any read, page 1 has no cached path, while page 0's path, checked below without a
		// read, already points into the workspace.
		assertNull(zine.getCachedPagePath(1));
		assertEquals("<p>two</p>", read(zine.readPage(1)));
		assertEquals(new File(ws, "art1/1.html").getAbsolutePath(), zine.getCachedPagePath(0));
		assertEquals("<ul>art1</ul>", read(zine.readCatalog(0)));
		assertTrue(zine.getFirstImgFromPage(0).endsWith("art1/images/p_1.jpg"));
		assertEquals(0, zine.getArticleFirstPageNum("art1"));
	}

	@Test
	public void newMagazineEntryOutsideWorkspaceIsRefused() throws Exception {
		File ws = tmp.newFolder("x3");
		NewZine zine = new NewZine(new FileVMagReader(write(newMagazine("../evil.css"))), ws, display());
		try {
			zine.onInit();
			fail();
		} catch (ZineException expected) {
		}
		// The refusal must come before anything is written outside the workspace.
		assertTrue(!new File(ws.getParentFile(), "evil.css").exists());
	}
}
