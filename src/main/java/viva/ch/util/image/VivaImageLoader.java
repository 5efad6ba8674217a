/*
 * displayImage tags the ImageView with the cache key and shows a memory-cache hit at once.
 * Otherwise it starts a LoadTask on the shared AsyncTask thread pool. In the background the task
 * reads a local file, the disk-cache file or the network, decodes with power-of-two sampling,
 * applies option.bitmapProcess and puts the result in the memory cache. Back on the main thread it
 * shows the bitmap only if the view's tag still equals the key.
 */
package viva.ch.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import viva.ch.activity.WebActivity;
import viva.ch.util.MD5;

/**
 * 自己的图片加载：先查内存缓存（VivaImageCache），再查磁盘缓存（option.diskCachePath 下，
 * 文件名为 fileName 的 MD5），都没有时下载并存进两级缓存；本地文件（isLocalFile）直接解码。
 * 加载时先显示 imgResId；clickUrl 不为空时点图片打开这个地址。
 */
public class VivaImageLoader {

    public static void displayImage(final Context context, final String url, final ImageView img,
            final ImageLoadOption option, int imgResId, final String clickUrl) {
        if (img == null || option == null) {
            return;
        }
        // The click listener is set only for a non-empty clickUrl; otherwise a reused view keeps
        // any earlier listener.
        if (!TextUtils.isEmpty(clickUrl)) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.invoke(v.getContext(), clickUrl, "", false);
                }
            });
        }
        // A given fileName takes precedence over the URL as the key, so different URLs can share
        // one memory entry and one disk file.
        final String key = TextUtils.isEmpty(option.fileName) ? url : option.fileName;
        // The tag records which load currently owns this view; onPostExecute compares against it.
        img.setTag(key);
        Bitmap cached = key == null ? null : VivaImageCache.getInstance().getBitmapCache().get(key);
        if (cached != null && !cached.isRecycled()) {
            show(img, cached, option);
            if (option.loadListener != null) {
                option.loadListener.onLoadingComplete(url, context);
            }
            return;
        }
        if (imgResId != 0) {
            img.setImageResource(imgResId);
        }
        // An empty URL fails at once, after the placeholder is set, even for a local file that has
        // filePath set.
        if (TextUtils.isEmpty(url)) {
            if (option.loadListener != null) {
                option.loadListener.onLoadingFailed(url, key, context);
            }
            return;
        }
        // The thread pool lets several images load in parallel instead of queueing on AsyncTask's
        // serial default executor.
        new LoadTask(context, url, key, img, option).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void show(ImageView img, Bitmap bitmap, ImageLoadOption option) {
        if (option.orgScaleType != null) {
            img.setScaleType(option.orgScaleType);
        }
        img.setImageBitmap(bitmap);
    }

    /** 按 loadMinWidth × loadMinHeight 算解码时的缩小倍数（2 的幂） */
    static int sampleSize(int w, int h, int minW, int minH) {
        // Doubles while one more halving still leaves both sides at or above the minimum; e.g.
        // 3000×4000 with 720×1280 stops at 2, because 3000/4 = 750 passes but 4000/4 = 1000 is
        // below 1280.
        int sample = 1;
        // A non-positive minimum disables sampling, and the image decodes at full size.
        if (minW <= 0 || minH <= 0) {
            return sample;
        }
        while (w / (sample * 2) >= minW && h / (sample * 2) >= minH) {
            sample *= 2;
        }
        return sample;
    }

    static Bitmap decode(byte[] data, ImageLoadOption option) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions; for data that cannot be decoded they are -1,
        // the sample size stays 1, and the second decode returns null.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        o.inSampleSize = sampleSize(o.outWidth, o.outHeight, option.loadMinWidth, option.loadMinHeight);
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }

    private static class LoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private final Context context;
        private final String url;
        private final String key;
        private final ImageView img;
        private final ImageLoadOption option;
        /** 这次加载用的磁盘缓存文件，没有时为 null */
        private File cacheFile;

        LoadTask(Context context, String url, String key, ImageView img, ImageLoadOption option) {
            this.context = context;
            this.url = url;
            this.key = key;
            this.img = img;
            this.option = option;
        }

        @Override
        protected void onPreExecute() {
            if (option.loadListener != null) {
                option.loadListener.onLoadingStarted(url, context);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (option.delayed > 0) {
                SystemClock.sleep(option.delayed);
            }
            try {
                byte[] data;
                if (option.isLocalFile) {
                    // Local loads skip the disk cache and read filePath, falling back to the URL
                    // used as a path.
                    data = read(new java.io.FileInputStream(option.filePath != null ? option.filePath : url), -1);
                } else {
                    if (!TextUtils.isEmpty(option.diskCachePath)) {
                        File dir = new File(option.diskCachePath);
                        // If the directory cannot be created, cacheFile stays null and the
                        // download is not cached on disk.
                        if (dir.exists() || dir.mkdirs()) {
                            // The file name is derived from the key, so loads that share a key
                            // share one file.
                            cacheFile = new File(dir, MD5.md5(key));
                        }
                    }
                    if (cacheFile != null && cacheFile.exists()) {
                        data = read(new java.io.FileInputStream(cacheFile), -1);
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(30000);
                        if (option.requestHeader != null) {
                            for (Map.Entry<String, String> e : option.requestHeader.entrySet()) {
                                conn.setRequestProperty(e.getKey(), e.getValue());
                            }
                        }
                        try {
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                return null;
                            }
                            // getContentLength is -1 when the length is unknown, and the listener
                            // receives that as total.
                            data = read(conn.getInputStream(), conn.getContentLength());
                        } finally {
                            conn.disconnect();
                        }
                        // The file is written only after the whole body is read; a write that
                        // fails partway throws, and onPostExecute then deletes the partial file.
                        if (cacheFile != null && data != null) {
                            FileOutputStream out = new FileOutputStream(cacheFile);
                            try {
                                out.write(data);
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
                if (data == null || data.length == 0) {
                    return null;
                }
                Bitmap bitmap = decode(data, option);
                if (bitmap != null && option.bitmapProcess != null) {
                    bitmap = option.bitmapProcess.process(bitmap, option);
                }
                if (bitmap != null && key != null) {
                    VivaImageCache.getInstance().getBitmapCache().put(key, bitmap);
                }
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private byte[] read(InputStream in, int total) throws java.io.IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                int current = 0;
                // total is passed on unchanged, and the reported step is always the buffer size,
                // 4096, not the count just read.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (option.loadListener != null) {
                        // publishProgress only queues the values; the listener receives them on
                        // the main thread through onProgressUpdate.
                        publishProgress(current, total, buf.length);
                    }
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            option.loadListener.onLoadingProgressChanged(values[0], values[1], values[2], context);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                // 解不出图的缓存文件（不是图片或没写完）删掉，下次重新下载
                if (cacheFile != null) {
                    // A failed download with no cached file also reaches here; the file does not
                    // exist then, and the delete does nothing.
                    cacheFile.delete();
                }
                if (option.loadListener != null) {
                    option.loadListener.onLoadingFailed(url, key, context);
                }
                return;
            }
            // 列表里的 ImageView 可能已换给别的图片
            if (key == null || key.equals(img.getTag())) {
                // A null key cannot be compared, so the bitmap is shown anyway; the completion
                // callback fires even when the view has moved on to another image.
                show(img, bitmap, option);
            }
            if (option.loadListener != null) {
                option.loadListener.onLoadingComplete(url, context);
            }
        }
    }
}
