/*
 * Takes queued magazine downloads one at a time on a single consumer loop and writes each to a
 * ".tmp" file next to its destination. It resumes from the temp file's length by sending an HTTP
 * Range header. An item with no URL first has its details fetched through HttpHelper, and ends as
 * an error if that fetch gives nothing. Status changes and progress go out through the Callback,
 * with progress during the byte copy limited to one update every 200 ms. A finished temp file is
 * renamed to the destination path.
 */
package viva.ch.download;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import viva.ch.app.VivaApplication;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.network.HttpHelper;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.NetHelper;

public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";

    /**
     * Volatile so that another thread clearing it is seen by the loop and by copy without locking.
     * The loop checks it again only after the blocking take() returns.
     */
    public volatile boolean mRunning = false;
    public boolean isSleep = false;

    /**
     * Unbounded queue, and take() blocks until an item arrives.
     */
    private LinkedBlockingQueue<Download> mQueue;

    /**
     * May be null, in which case sendMsg does nothing.
     */
    Callback mCallback;
    /**
     * The item now being processed. It is set to null before each take(), so getCurrentDownload
     * returns null while the thread waits.
     */
    private Download currentDownload = null;

    interface Callback {
        void onDownloadMsg(Download download, boolean notifyDataInView);
    }

    public DownloadTask(Callback callback) {
        mQueue = new LinkedBlockingQueue<Download>();
        mCallback = callback;
        this.mRunning = true;
    }

    /**
     * Null items and items already waiting, by Download.equals, are ignored. The item currently
     * being downloaded is not in the queue, so it can be added again.
     */
    public void addDownloadToStack(Download st) {
        if (st != null && !mQueue.contains(st)) {
            mQueue.offer(st);
        }
    }

    /**
     * Affects only waiting items. A taken item keeps running until its status becomes STOP or its
     * msgStatus becomes REMOVE, which copy checks after each read.
     */
    public void removeDownloadInStack(Download st) {
        mQueue.remove(st);
    }

    /**
     * Returns the live queue itself, so changes made by the caller act on the pending downloads
     * directly.
     */
    public LinkedBlockingQueue<Download> getDownloadQueue() {
        return mQueue;
    }
    public Download getCurrentDownload(){
       return currentDownload;
    }

    @Override
    public void run() {
        Log.d(TAG,"启动下载线程！");
        while (mRunning) {
                String id = "";
                try {
                        currentDownload = null;
                        currentDownload = mQueue.take();
                        if (currentDownload != null) {
                            // The id is captured before any detail fetch so the finally block can
                            // tell whether it was changed.
                            id = currentDownload.getMagItem().getId();
                            currentDownload.setStatus(Download.DOWNLOADING);
                            sendMsg(currentDownload, true);
                            if (currentDownload.getMagItem().getUrl() == null) {
                                HttpHelper helper = new HttpHelper();
                                // The vmagtype is appended to "" to pass it as a String.
                                MagazineItem magDetail = helper.getMagDetail(currentDownload.getMagItem().getId(),currentDownload.getMagItem().getVmagtype() + "").getData();
                                if (magDetail != null) {
                                    currentDownload.setMagItem(magDetail);
                                } else {
                                    // Changing the id makes the finally comparison fail, so the
                                    // item is marked FAILED_REMOVE and its original id is put
                                    // back. A fetched detail with a different id has the same
                                    // effect.
                                    currentDownload.getMagItem().setId("-88888");
                                }
                            }
                            if (currentDownload.getMagItem().getUrl() != null) {
                                currentDownload.resetMagUri();
                                download(currentDownload);
                            } else {
                                currentDownload.setStatus(Download.ERROR);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (currentDownload != null) {
                            currentDownload.setStatus(Download.ERROR);
                        }
                    } finally {
                        // the magazine detail could not be loaded: restore the original id and mark as failed
                        if (currentDownload != null && currentDownload.getMagItem() != null && !id.equals(currentDownload.getMagItem().getId())) {
                            currentDownload.setStatus(Download.ERROR);
                            currentDownload.setMsgStatus(Download.FAILED_REMOVE);
                            currentDownload.getMagItem().setId(id);
                            Log.d(TAG, "finally = " + currentDownload.getMagItem().getBrandname());
                        }

                        // Exactly one final message is sent for each taken item, after all status
                        // changes, whether it succeeded or failed.
                        sendMsg(currentDownload, true);
                    }
            }
        Log.d(TAG,"退出消费者线程！");
    }

    @SuppressLint("NewApi")
    private void download(Download st) {
        InputStream in = null;
        HttpURLConnection httpConn = null;
        FileOutputStream out = null;
        int statusCode = HttpURLConnection.HTTP_OK;
        File tempFile = null;
        try {
            // For example, a destination of "a.vmag" gives the working file "a.vmag.tmp".
            tempFile = new File(st.getDestMagUri() + ".tmp");
            long fileSize = 0;
            // The existing length is the resume offset. For example, 4096 bytes already saved
            // leads to the header "Range: bytes=4096-".
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            } else {
                fileSize = tempFile.length();
            }
            st.setDownloadSize(fileSize);
            Log.d(TAG,"开始下载... ");
            httpConn = NetHelper.getConnection(VivaApplication.getAppContext(),st.getMagItem().getUrl(), 30000, 30000);
            if (httpConn == null) {
                st.setStatus(Download.ERROR);
                Log.d(TAG, "httpConn is null,url:" + st.getMagItem().getUrl());
                return;
            }
            // STOP is checked at several points so that a stop made while connecting returns
            // early. The STOP status is kept and the temp file stays for a later resume.
            if (st.getStatus() == Download.STOP) {
        		return;
        	}
            if (fileSize > 0) {
                // 需要设置 Range 的 开始点，否则无法对已下载完成的继续完成部分
                httpConn.setRequestProperty("Range", "bytes=" + fileSize + "-");
                Log.d(TAG, "DownloadTask started,Range from:" + fileSize + "  ===fileSize = " + st.getFilesize());
            }
            statusCode = httpConn.getResponseCode();
            long   contentLength = httpConn.getContentLength();
            // On a 206 the content length covers only the remaining bytes, so the size is only
            // ever raised. For example, with a total of 10000 and 4096 saved, a reported 5904
            // leaves 10000 in place.
            if(contentLength > st.getFilesize()){
                st.setFilesize(contentLength);
            }
            int phoneVersion =  Build.VERSION.SDK_INT;
            // File.getFreeSpace needs API level 9. Free space is compared with the whole file
            // size, not the remaining part.
            if(phoneVersion > 8 ){
                if((FileUtil.instance().getVmagDownload().getFreeSpace() <= st.getFilesize())){
                    st.setMsgStatus(Download.FREE_SPACE);
                    st.setStatus(Download.ERROR);
                    sendMsg(st,true);
                    return;
                }
                Log.d(TAG, "GET_FreeSpace = " + FileUtil.instance().getVmagDownload().getFreeSpace() + "  fileSize = " + st.getFilesize());
            }
            sendMsg(st,true);

            // A temp file already at the full size is marked FINISH without reading anything, and
            // the finally block then renames it.
            if(fileSize >= st.getFilesize() && st.getFilesize() > 0){
                st.setDownloadSize(fileSize);
                st.setStatus(Download.FINISH);
                Log.d(TAG,"杂志文件已存在:"+tempFile.getAbsolutePath());
                return;
            }

            if (st.getStatus() == Download.STOP) {
            	return;
            }
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                in = httpConn.getInputStream();
                if (st.getStatus() == Download.STOP) {
                	return;
                }
                // Append mode on a 206 makes the new bytes continue after the partial data; a 200
                // carries the whole file, so the temp file is rewritten from the start.
                out = new FileOutputStream(tempFile, statusCode == HttpURLConnection.HTTP_PARTIAL);
                // Counting starts from the resumed offset only when the server honoured the range.
                copy(st, in, out, statusCode == HttpURLConnection.HTTP_PARTIAL ? fileSize : 0);
            } else {
                st.setStatus(Download.ERROR);
                Log.d(TAG,"statusCode:"+statusCode);
                return;
            }
        } catch (Exception ex) {
            st.setStatus(Download.ERROR);
            Log.w(TAG,ex.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
            try {
                // move the finished temp file to its final location
                if (st.getStatus() == Download.FINISH) {
                    File f = new File(st.getDestMagUri());
                    if (f.exists()) {
                        // Any older file at the destination is removed before the temp file takes
                        // its name.
                        f.delete();
                    }
                    tempFile.renameTo(f);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Read buffer of 10 KB.
     */
    private static final int IO_BUFFER_SIZE = 10 * 1024;

    // 保存到存储卡中
    private void copy(Download st, InputStream in, OutputStream out, long fileSize) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // Starting from the resume offset makes the reported progress cover the whole file rather
        // than only this session.
        long total = (int) fileSize;
        long tm = System.currentTimeMillis();
        while ((read = in.read(b)) != -1) {
        	// Checked after each read but before the write, so the chunk just read is dropped when
        	// a cancel is seen.
        	if (st.getStatus() == Download.STOP || st.getMsgStatus() == Download.REMOVE) {
        		Log.d(TAG, "下载被取消 total:"+total);
            	return;
            }
        	if(mRunning ==false){
        		Log.d(TAG, "下载被取消 total:"+total);
        		return;
        	}
            out.write(b, 0, read);
            total += read;
            // Progress is reported at most about five times a second, and these messages pass
            // false so the view is not fully refreshed.
            if (System.currentTimeMillis() - tm > 200) {
            	// 每200ms更新一次下载进度
                Log.d(TAG,"downloading total:" + total+ "   : file len = "+st.getFilesize());
                st.setDownloadSize(total);
                sendMsg(st, false);
                tm = System.currentTimeMillis();
            }
            try {
                // The 10 ms pause after each chunk of at most 10240 bytes keeps throughput below
                // about 1 MB per second.
                Thread.sleep(10);
            } catch (Exception e) {
            }

        }
        // This is reached only when the stream ends normally. A stream that ends short of the
        // expected size is marked failed. Every early return leaves the status unchanged. Either
        // way the temp file is kept for resuming.
        st.setStatus(total < st.getFilesize() ? Download.ERROR : Download.FINISH);
    }

    /**
     * The flag becomes notifyDataInView. It is true for status changes and false for the throttled
     * progress updates.
     */
    private void sendMsg(Download st, boolean b) {
        if (mCallback != null && st != null)
            mCallback.onDownloadMsg(st, b);
    }

}
