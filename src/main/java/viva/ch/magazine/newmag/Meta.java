/*
 * Parses meta.xml bytes with an XmlPullParser. The text of each page element inside MagazinePages
 * goes into either the catalog list or the ordinary page list, and the MagazineName text is
 * recorded. Results build up in the instance, so each call to parser appends to the lists, and the
 * getters return those same lists.
 */
package viva.ch.magazine.newmag;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.ch.util.Log;

/**
 * meta.xml解析器
 **/

public class Meta {

	private static final String TAG = Meta.class.getSimpleName();

	private String magName;

	private ArrayList<String> pages;
	private ArrayList<String> catalogPages;
	private boolean isOld;

	/**
	 * 杂志名字
	 */
	public String getMagName() {
		return this.magName;
	}
	
	
	/**
	 * 构造函数
	 */
	public Meta() {
		isOld = false;
		pages = new ArrayList<String>();
		catalogPages = new ArrayList<String>();
	}

	/**
	 * 判断当前的版本是否为老版本
	 */
	public boolean getCatalogPagesName() {
		return this.isOld;
	}

	
	/**
	 * 分析meta.xml文件
	 * 
	 * @param metaInfo
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parser(byte[] metaInfo)
			throws XmlPullParserException, IOException {

		if (metaInfo == null) {
			return;
		}
		// The decoded string is used only for logging; the parser reads the raw bytes.
		String xmlStr = new String(metaInfo, "utf-8");
		
		Log.d(TAG, "vx2 meta xml:\n" + xmlStr);

		XmlPullParser xmlParser = Xml.newPullParser();

		InputStream inputStream = new ByteArrayInputStream(metaInfo);
		xmlParser.setInput(inputStream, "utf-8");

		// Page elements count only between the MagazinePages start and end tags and are ignored
		// anywhere else.
		boolean inMagazinePages = false;
		int eventType = xmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				inMagazinePages = false;
				break;
			case XmlPullParser.START_TAG:
				String name = xmlParser.getName();
				if (name.equals("MagazinePages")) {
					inMagazinePages = true;
				} else if (name.equals("page") && inMagazinePages) {
					// nextText consumes the element's text along with its end tag.
					String page = xmlParser.nextText();
					if (pageIdIsCatalog(page)) {
						catalogPages.add(page);
					} else {
						pages.add(page);
					}
				} else if (name.equalsIgnoreCase("MagazineName")) {
					// The MagazineName tag is matched without regard to case, unlike the other tag
					// names.
					magName = xmlParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlParser.getName().equals("MagazinePages")) {
					inMagazinePages = false;
				}
				break;

			}
			eventType = xmlParser.next();
		}

		inputStream.close();
	}

	private boolean pageIdIsCatalog(String page) {
		int index = page.indexOf("/");
		// Each page id overwrites isOld, so the flag reflects only the last page parsed: it is
		// true if that id contains an underscore.
		int underscoreFlag = page.contains("_")?1:0;
		
		if (underscoreFlag == 0) {
			isOld = false;
		}else {
			isOld = true;
		}

		// A page counts as a catalog page only when the text before its first slash is exactly
		// "catalog", as in "catalog/1.html"; ids with no slash are ordinary pages.
		if (index == -1) {
			return false;
		} else {
			String head = page.substring(0, index);
			if (head.equals(Container.ID_CATALOG)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public ArrayList<String> getPages() {
		return this.pages;
	}

	public ArrayList<String> getCatalogPages() {
		return this.catalogPages;
	}

}
