/*
 * A cached string and its file modification time in milliseconds.
 */
package com.solnorix.utils;

/**
 * 一条本地字符串缓存：内容与写入时间。
 */
public class CacheFile {
	public String fileContent;
	public long saveTime;
}
