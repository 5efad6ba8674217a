/*
 * String helpers for display and requests: empty checks, file-size and date text, a digit token
 * from the clock, absolute URLs, shortened tag names and a position list for @-mentions. The
 * methods share no state; getAbsoluteUrl reads HttpHelper.URL_PREFIX.
 */
package viva.ch.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import viva.ch.bean.ContactsInfo;
import viva.ch.network.HttpHelper;

/**
 * 字符串处理工具类
 */
public class StringUtil {
	/**
	 * 字符串分段符
	 */
	public static final String PCHAR = "\u2005";

	/**
	 * 判断字符串是否为空 包括null值
	 */
	public static boolean isEmpty(String src) {
		// The literal text "null" also counts as empty.
		if (src == null || src.equals("") || src.equals("null")) {
			return true;
		}

		return false;
	}

	// 格式化文件大小字符串
	public static String parseFileSize(long fileSize) {
		String fileSizeString = "";

		// Each step divides by 1024 with integer division and stops in the first unit below 2048,
		// so 5,000,000 gives 4882 KB, which becomes 4 MB. Sizes of 2048 GB or more return an empty
		// string.
		if (fileSize < 2048) {
			fileSizeString = String.valueOf(fileSize) + "B";
		} else if ((fileSize /= 1024) < 2048) {
			fileSizeString = String.valueOf(fileSize) + "KB";
		} else if ((fileSize /= 1024) < 2048) {
			fileSizeString = String.valueOf(fileSize) + "MB";
		} else if ((fileSize /= 1024) < 2048) {
			fileSizeString = String.valueOf(fileSize) + "GB";
		}

		return fileSizeString;
	}

	public static String getToken() {
		// The eight lowest decimal digits of the seconds count are appended least significant
		// first, so 1234567890 gives "09876543".
		int t = ((int) (System.currentTimeMillis() / 1000)); // 精确到秒
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(t % 10);
			t = t / 10;
		}
		return sb.toString();
	}

	public static String dateFormat(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(time));
	}

	public static String getAbsoluteUrl(String url) {
		String finalUrl = null;
		if (url != null) {
			if (url.startsWith("https://") || url.startsWith("http://")) {
				finalUrl = url;
			} else {
				// The root is URL_PREFIX cut before its last /x1, so URL_PREFIX must contain /x1;
				// the relative url is joined by plain concatenation.
				String root = HttpHelper.URL_PREFIX.substring(0,
						HttpHelper.URL_PREFIX.lastIndexOf("/x1"));
				finalUrl = root + url;
			}
		}
		return finalUrl;
	}

	/**
	 * 获取TagName,超过10个字时截断
	 */
	public static String getTagName(String tagName) {
		String strTagName = null;
		if (TextUtils.isEmpty(tagName)) {
			strTagName = null;
		} else {
			int ntemp = StringUtils.strOfHalfAngleNum(tagName);
			if (tagName.contains("云友") || tagName.contains("V友")) {
				if (ntemp > 10) {
					// Both 云友 and V友 tags come out with the prefix 云友, followed by the last three
					// characters.
					strTagName = "云友"
							+ tagName.substring(tagName.length() - 3,
									tagName.length()) + "...";
				} else {
					strTagName = tagName;
				}

			} else {
				if (ntemp > 10) {
					strTagName = StringUtils.truncateStringWithDBC(tagName, 8)
							+ "...";
				} else {
					strTagName = tagName;
				}
			}
		}
		return strTagName;
	}

	/**
	 * 获取内容meta的字符串 格式如 start:end:item.getUid()
	 * 
	 * @param contacts
	 *            此条说说@的联系人列表
	 * @param content
	 *            内容
	 */
	public static String getContentMeta(List<ContactsInfo> contacts,
			String content) {
		StringBuilder sb = new StringBuilder();
		if (contacts != null) {
			int iOffset = 0;
			for (ContactsInfo item : contacts) {
				String str = "@" + item.getNickName();
				// Each search starts at the previous match's end, or from 0 after a miss because
				// start is then -1. For "hi @Ann @Bo" with uids 7 and 9, the result is
				// "3:6:7,8:10:9".
				int start = content.indexOf(str, iOffset);
				iOffset = start;
				if (start >= 0) {
					sb.append(",");
					sb.append(start);// start
					sb.append(":");
					int end = start + str.length() - 1;

					sb.append(end);// end
					sb.append(":");
					sb.append(item.getUid());// userId
					iOffset = end;
				}
			}

			// When nothing matched, the builder is empty and delete leaves it so, giving "".
			sb.delete(0, 1);// 去掉第1个逗号
		}
		return sb.toString();

	}
}
