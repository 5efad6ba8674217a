package viva.ch.util;

import android.content.Context;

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
}
