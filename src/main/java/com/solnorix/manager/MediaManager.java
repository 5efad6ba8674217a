/*
 * Downloads one remote media file to external storage on a background thread and reports where the
 * local copy is. setMediaPath must be called first: it stores the URL and derives the local path
 * under mediacache from an MD5 of the URL's last segment. saveMedia fetches that URL straight into
 * the local path and deletes the file when the length is unknown, the transfer ends short, or an
 * error is thrown. getLocalPath returns the path only when external storage is present and the
 * file exists.
 */
package com.solnorix.manager;

import android.os.Environment;

import com.solnorix.utils.MD5;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaManager {

	private String mMediaPath;
	private String mLocalPath;// 完整,用于读取
	private long mMediaLength = 0;// 文件总长度
	private long mReadSize = 0;// 已经下载的长度

	public void setMediaPath(String mediaPath) {
		this.mMediaPath = mediaPath;
		if (!StringUtils.getInstance().isNullOrEmpty(mMediaPath)) {
			int endIndex = mMediaPath.lastIndexOf("/");
			mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/mediacache/" + MD5.encode(mMediaPath.substring(endIndex + 1));
		}
	}

	public String getLocalPath() {
		// Because the download writes in place, this can return the path while the thread is still
		// filling the file.
		if (Utils.isExistSDCard()) {
			File file = new File(mLocalPath);
			if (file.exists()) {
				return mLocalPath;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public void saveMedia() {
		if (!Utils.isExistSDCard()) {
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(mMediaPath)) {
			return;
		}
		// The field values are captured into finals so the worker thread uses the URL and file
		// current at this call.
		final String path = mMediaPath;
		final File cacheFile = new File(mLocalPath);
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				HttpURLConnection connection = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(path);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");

					// 如果本地媒体文件存在，则删除
					if (cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
					if (!cacheFile.exists()) {
						cacheFile.getParentFile().mkdirs();// 创建父文件夹
						cacheFile.createNewFile();
					}
					// 已下载的文件长度
					mReadSize = cacheFile.length();
					fos = new FileOutputStream(cacheFile, true);
					connection.setRequestProperty("User-Agent", "NetFox");
					// 从已下载的位置开始请求
					connection.setRequestProperty("RANGE", "bytes=" + mReadSize + "-");
					inputStream = connection.getInputStream();
					// getContentLength returns -1 when the server sends no length.
					mMediaLength = connection.getContentLength();
					// 长度未知时不下载
					if (mMediaLength == -1) {
						// The empty file just created is removed.
						cacheFile.delete();
						return;
					}
					// 加上已经下载完成大小
					mMediaLength += mReadSize;
					byte[] buffer = new byte[4096];
					int length = -1;
					while ((length = inputStream.read(buffer)) != -1) {//文件没有读取完毕，每次读取4096字节 
						try {
							fos.write(buffer, 0, length);
							mReadSize += length;// 累加总下载量

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// For example, 600 bytes received out of 1000 deletes the partial file.
					if (mReadSize < mMediaLength) {
						if (cacheFile != null && cacheFile.exists()) {
							cacheFile.delete();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if (cacheFile != null && cacheFile.exists()) {
						cacheFile.delete();
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}

			}

		});
		mThread.start();
	}
}
