package viva.ch.util;

/**
 * 用作缓存文件名的 MD5（32 位小写十六进制），由 MD5 计算。
 */
public class MD5Util {

	public static String getMD5(String str) {
		return MD5.md5(str);
	}
}
