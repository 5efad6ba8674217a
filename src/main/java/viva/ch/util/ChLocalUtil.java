/*
 * Stores strings as UTF-8 files in the app's private files directory through
 * Context.openFileOutput and openFileInput, so getStrFromLocal reads back exactly what
 * saveStrToLocal wrote under the same name. Write failures are only printed, so callers learn of
 * them only indirectly, when a later read returns null.
 */
package viva.ch.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把字符串保存在应用私有目录下的文件中（如 "userinfor" 保存登录用户信息）.
 */
public class ChLocalUtil {

	/**
	 * 保存字符串.
	 *
	 * @param context 上下文对象.
	 * @param str 要保存的内容.
	 * @param fileName 文件名.
	 * @param append true 时接在原内容之后，false 时覆盖.
	 */
	public static void saveStrToLocal(Context context, String str, String fileName, boolean append) {
		if (context == null || str == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// MODE_APPEND adds to the end of an existing file, while MODE_PRIVATE replaces the
			// file's contents.
			out = context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
			out.write(str.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 读取 saveStrToLocal 保存的字符串.
	 *
	 * @return 文件内容；文件不存在或读取失败时为 null.
	 */
	public static String getStrFromLocal(Context context, String fileName) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// The file is copied in 1 KB chunks into memory, so the whole content must fit in the
			// heap.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding happens once over the full byte buffer, so a multi-byte UTF-8 character
			// split across two chunks still comes out whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
