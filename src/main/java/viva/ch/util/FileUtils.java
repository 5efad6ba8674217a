/*
 * Writes a byte array to a file in one call, creating missing parent directories and replacing any
 * existing content; I/O errors are printed and reported as false.
 */
package viva.ch.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把下载到的字节写成本地文件（头像、图片缓存）。
 */
public class FileUtils {

	/** 写入 file（先建好上级目录，已有文件被覆盖）；成功返回 true。 */
	public static boolean writeBytesToFile(File file, byte[] bytes) {
		// A null file or null array returns false without touching the disk, while an empty array
		// produces an empty file.
		if (file == null || bytes == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
