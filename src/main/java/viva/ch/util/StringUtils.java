/*
 * Measures and truncates strings by display width; both methods use isHalfAngle, so their widths
 * always agree.
 */
package viva.ch.util;

/**
 * 按半角宽度计算、截断字符串：一个全角字符（如汉字）算两个半角。
 */
public class StringUtils {

	private static boolean isHalfAngle(char c) {
		return c < 0x80 || (c >= 0xFF61 && c <= 0xFF9F);
	}

	/** 字符串折合成半角字符的个数。 */
	public static int strOfHalfAngleNum(String str) {
		if (str == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < str.length(); i++) {
			num += isHalfAngle(str.charAt(i)) ? 1 : 2;
		}
		return num;
	}

	/** 截取不超过 halfAngleCount 个半角宽度的开头部分。 */
	public static String truncateStringWithDBC(String str, int halfAngleCount) {
		if (str == null) {
			return null;
		}
		int num = 0;
		for (int i = 0; i < str.length(); i++) {
			num += isHalfAngle(str.charAt(i)) ? 1 : 2;
			if (num > halfAngleCount) {
				// Cuts before char i, the one that pushed the width past the limit; e.g. "ab中"
				// with a limit of 3 counts 1, 2, 4 and returns "ab".
				return str.substring(0, i);
			}
		}
		return str;
	}

	public static boolean isNullOrEmpty(String str) {
		return com.solnorix.utils.StringUtils.getInstance().isNullOrEmpty(str);
	}
}
