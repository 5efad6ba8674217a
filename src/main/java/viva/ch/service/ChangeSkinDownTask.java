/*
 * Downloads a skin zip over HTTP into outputDir/AndroidSkin.zip on a background thread, then on
 * the main thread starts ZipExtractorTask to unpack sdCardRoot/whcy/AndroidSkin.zip into
 * sdCardRoot/whcy/skin. When extraction ends, the extractor stops ChangeSkinService, sets the
 * change flag if ChangeSkinService.getPic finds every skin image, and deletes the zip. Extraction
 * reads its fixed path, not mFile, so the two line up only when outputDir is sdCardRoot/whcy, as
 * ChangeSkinService passes it. Each task has its own copy helper; the extractor's returns -1 on
 * failure so a partial file can be removed.
 */
package viva.ch.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;

public class ChangeSkinDownTask extends AsyncTask<Void, Integer, Long> {

	private final String TAG = "ChangeSkinDownTask";
	/**
	 * Used both for the download target and for the path the extractor reads and later deletes.
	 */
	String fileName = "AndroidSkin.zip";
	private Context mContext;

	private URL mUrl;
	private File mFile;
	private ProgressReportingOutputStream mOutputStream;
	String sdCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * Builds the target as outputDir/AndroidSkin.zip; on a malformed URL the exception is only
	 * printed and both mUrl and mFile stay null.
	 */
	public ChangeSkinDownTask(String url, String outputDir, Context context) {
		mContext = context;
		try {
			mUrl = new URL(url);
			mFile = new File(outputDir, fileName);
			Log.d(TAG, "out=" + outputDir + ", name=" + fileName + ",mUrl.getFile()="
					+ mUrl.getFile());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
    

	@Override
	protected void onPreExecute() {

	}

	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}

	@Override
	protected void onPostExecute(Long result) {
		
		// Extraction starts whatever download returned, including 0 for a skipped or failed
		// download, so an already present zip is unpacked again.
		doZipExtractorWork();
		
	}

	@Override
	protected Long doInBackground(Void... params) {
		return download();
	}

	/**
	 * Returns the bytes written, or 0 when the response is not 200 or the existing file already
	 * matches the content length: with Content-Length 5000 and a 5000-byte AndroidSkin.zip on disk
	 * nothing is fetched.
	 */
	private long download() {
	    int mFileLength = -1;
	    int copyByte = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) mUrl
					.openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG,
						"getResponseCode" + connection.getResponseCode());
				return 0;
			}
			// getContentLength gives -1 when the length is unknown, so the check below can never
			// match a file length and the file is fetched again.
			mFileLength = connection.getContentLength();
			if (mFile.exists() && mFileLength == mFile.length()) {
				Log.d(TAG,
						"file " + mFile.getName() + " already exits!!");
				return 0;
			}
			InputStream input = connection.getInputStream();
			mOutputStream = new ProgressReportingOutputStream(mFile);
			copyByte = copy(input, mOutputStream);

			// A short download is only logged; the partial file stays on disk and still reaches
			// extraction.
			if (copyByte != mFileLength && mFileLength != -1) {
				Log.e(TAG,
						"Download incomplete bytesCopied=" + copyByte + ", length"
								+ mFileLength);
			}
			// copy has already closed this stream through its buffered wrapper, so this second
			// close has no further effect.
			mOutputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException this is the count reached so far, 0 if the failure came before
		// copy.
		return copyByte;
	}
	
	
	/**
	 * Reads 8 KB chunks until end of stream, counting bytes; a read or write error is printed and
	 * the partial count returned. Both passed-in streams are closed in the finally block, so
	 * callers must not reuse them.
	 */
	private int copy(InputStream input, OutputStream output) {
		byte[] buffer = new byte[8192];
		int count = 0;
		BufferedInputStream in = new BufferedInputStream(input, 8192);
		BufferedOutputStream out = new BufferedOutputStream(output, 8192);
		try {
			int n = 0;
			try {
				while (-1 != (n = in.read(buffer, 0, buffer.length))) {
					out.write(buffer, 0, n);
					count += n;
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * write passes straight through to FileOutputStream; no progress is counted here.
	 */
	private final class ProgressReportingOutputStream extends
			FileOutputStream {

		public ProgressReportingOutputStream(File file)
				throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
		}
	}

	/**
	 * Unpacks mInput into mOutput, skipping directory entries and any entry whose path resolves
	 * outside mOutput.
	 */
	class ZipExtractorTask extends
			AsyncTask<Void, Integer, Long> {
		private final String TAG = "ZipExtractorTask";
		private final File mInput;
		private final File mOutput;
		private final Context mContext;
		private boolean mReplaceAll;

		/**
		 * A failure to create the output directory is only logged; later writes into it then fail
		 * inside unzip.
		 */
		public ZipExtractorTask(String in, String out, Context context,
				boolean replaceAll) {
			mInput = new File(in);
			mOutput = new File(out);
			if (!mOutput.exists()) {
				if (!mOutput.mkdirs()) {
					Log.e(TAG,
							"Failed to make directories:"
									+ mOutput.getAbsolutePath());
				}
			}
			mContext = context;
			mReplaceAll = replaceAll;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected Long doInBackground(Void... v) {
			return unzip();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Stopping the service here ends the download path that ChangeSkinService left
			// running.
			Intent intent = new Intent(mContext, ChangeSkinService.class);
			mContext.stopService(intent);
			// The flag is only set to true here, never cleared; it stays at whatever
			// ChangeSkinService last stored.
			if(ChangeSkinService.getPic()){
				SharedPreferencesUtil.setIsChange(mContext, true);
				}
			// Same path doZipExtractorWork passed as the input, so the downloaded zip is removed
			// after every extraction attempt.
			File file = new File(sdCardRoot + "/whcy/" + fileName);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		private long unzip() {
			long extractedSize = 0L;
			Enumeration<ZipEntry> entries;
			ZipFile zip = null;
			try {
				zip = new ZipFile(mInput);
				long uncompressedSize = getOriginalSize(zip);
				// Progress is published, but onProgressUpdate does nothing with it.
				publishProgress(0, (int) uncompressedSize);
				entries = (Enumeration<ZipEntry>) zip.entries();
				// The trailing separator stops a sibling such as skin2 from passing the prefix
				// test below.
				String outputPath = mOutput.getCanonicalPath() + File.separator;
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (entry.isDirectory()) {
						continue;
					}
					File destination = new File(mOutput, entry.getName());
					// An entry like ../evil.png resolves to sdCardRoot/whcy/evil.png, which lacks
					// the sdCardRoot/whcy/skin/ prefix, so it is logged and skipped.
					if (!destination.getCanonicalPath().startsWith(outputPath)) {
						Log.e(TAG, "skip entry=" + entry.getName());
						continue;
					}
					// Nested entries such as a/b.png need their parent folders made before the
					// file can be opened.
					if (!destination.getParentFile().exists()) {
						Log.e(TAG,
								"make="
										+ destination.getParentFile()
												.getAbsolutePath());
						destination.getParentFile().mkdirs();
					}
					// Whatever mReplaceAll holds, an existing destination is overwritten, since
					// the FileOutputStream below truncates it.
					if (destination.exists() && mContext != null) {
						if (mReplaceAll) {
						}
					}
					ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(
							destination);
					int copied = copy(zip.getInputStream(entry), outStream);
					outStream.close();
					// -1 from copy marks a failed entry, whose partial file is deleted and not
					// counted.
					if (copied < 0) {
						destination.delete();
					} else {
						extractedSize += copied;
					}
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return extractedSize;
		}

		private long getOriginalSize(ZipFile file) {
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file
					.entries();
			long originalSize = 0;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// getSize is -1 for entries with unknown size, which are left out of the total.
				if (entry.getSize() >= 0) {
					originalSize += entry.getSize();
				}
			}
			return originalSize;
		}

		/**
		 * Same as the outer copy except a read or write error returns -1 instead of the partial
		 * count.
		 */
		private int copy(InputStream input, OutputStream output) {
			byte[] buffer = new byte[8192];
			int count = 0;
			BufferedInputStream in = new BufferedInputStream(input, 8192);
			BufferedOutputStream out = new BufferedOutputStream(output, 8192);
			try {
				int n = 0;
				try {
					while (-1 != (n = in.read(buffer, 0, buffer.length))) {
						out.write(buffer, 0, n);
						count += n;
					}
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
					count = -1;
				}

			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return count;
		}

		private final class ProgressReportingOutputStream extends
				FileOutputStream {

			public ProgressReportingOutputStream(File file)
					throws FileNotFoundException {
				super(file);
			}

			@Override
			public void write(byte[] buffer, int byteOffset, int byteCount)
					throws IOException {
				super.write(buffer, byteOffset, byteCount);
			}
		}

	}

	/**
	 * Paths are fixed under sdCardRoot/whcy with replaceAll true; execute must run on the main
	 * thread, which holds here because onPostExecute calls this.
	 */
	public void doZipExtractorWork() {
		ZipExtractorTask task = new ZipExtractorTask(
				sdCardRoot + "/whcy/" + fileName, sdCardRoot + "/whcy/skin", // 解压目录
				mContext, true);
		task.execute();
	}

}
