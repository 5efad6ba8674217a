/*
 * Serves byte ranges of a local package file, opening the file again on every call and reading the
 * range through BytesUtil.readBytes.
 */
package viva.ch.magazine.oldmag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import viva.ch.util.BytesUtil;
import viva.ch.util.Log;

public class FileVMagReader implements VMagReader {

	private static final String TAG = "FileVMagReader";
	
	private File file;
	
	public FileVMagReader(File file) {
		if (file == null)
			throw new NullPointerException("file == null");
		this.file = file;
	}
	
	@Override
	public byte[] getBytes(int offset, int length) {
		// A negative offset or a non-positive length gives null without touching the file.
		if (offset < 0 || length <= 0) return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return BytesUtil.readBytes(fis, offset, length);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e.getMessage());
			// A missing file or failed read is logged and becomes null, and the finally block
			// always closes a stream that was opened.
			return null;
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
			return null;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					Log.w(TAG, e.getMessage());
				}
		}
	}

}
