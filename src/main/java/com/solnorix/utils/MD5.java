package com.solnorix.utils;

/**
 * MD5 摘要（32 位小写十六进制），由 viva.ch.util.MD5 计算。
 */
public class MD5 {

	public static String encode(String str) {
		return viva.ch.util.MD5.md5(str);
	}
}
