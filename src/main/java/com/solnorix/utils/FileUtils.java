/*
 * Caches strings as UTF-8 files named by the MD5 of their key in a folder under the app cache
 * directory. saveStringToCache overwrites any earlier file for the key, and getStringCache returns
 * the content with the file's modification time as saveTime. Both methods are synchronized on the
 * class, so in one process a read never overlaps a write.
 */
package com.solnorix.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 接口返回的字符串按 key 缓存在应用的缓存目录里，没有网络时读回。
 */
public class FileUtils {

	private static final String CACHE_DIR = "solnorix";

	private static File cacheFile(Context context, String key) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, MD5.encode(key));
	}

	public static synchronized void saveStringToCache(Context context, String key, String content) {
		// Any null argument means nothing is written.
		if (context == null || key == null || content == null) {
			return;
		}
		OutputStream os = null;
		try {
			// Opening truncates the file, so a shorter new value leaves none of the old bytes
			// behind.
			os = new FileOutputStream(cacheFile(context, key));
			os.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(os);
		}
	}

	/** 读回 key 的缓存；没有缓存时返回 null。 */
	public static synchronized CacheFile getStringCache(String key, Context context) {
		if (context == null || key == null) {
			return null;
		}
		File file = cacheFile(context, key);
		if (!file.exists()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// All bytes are gathered before decoding, so a UTF-8 character split across 4096-byte
			// reads stays whole.
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			CacheFile cache = new CacheFile();
			cache.fileContent = bos.toString("UTF-8");
			cache.saveTime = file.lastModified();
			return cache;
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns null, the same as a missing file.
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
