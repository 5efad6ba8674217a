/*
 * Sends image loads through Glide 3. with() picks a RequestManager from the host: a live Fragment
 * or Activity ties the load to that page's lifecycle, and anything else falls back to the
 * application context; common() then adds the thumbnail and placeholder. Large images for the
 * zoomable view go a separate way. download() fetches them into a temporary file, renames it to
 * the file from getImageCacheFile, and broadcasts percent progress; loadScaleImage and
 * downLoadOnly share that file name, so a prefetched image is shown without a network fetch. The
 * class also decodes QR codes from loaded bitmaps, clears Glide's caches, and supplies circle and
 * rounded-corner transformations.
 */
package viva.ch.glideutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viva.ch.R;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.article.PicturePageFragment;
import viva.ch.meta.article.GalleryList;
import viva.ch.meta.article.GalleryListItem;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.MD5;
import viva.ch.util.QRCodeDecoder;
import viva.ch.util.image.LoadImageListener;
import viva.ch.widget.ToastUtils;

/**
 * 所有图片的加载都经过这里（Glide 3）。第一个参数 host 是 Context、Activity 或 support 的
 * Fragment：Glide 随它的生命周期暂停和取消加载；已销毁的页面改用应用的 Context。
 * thumbnail 为 0 到 1 之间时先显示这个比例的缩略图。
 * 大图（图集、可缩放的图片）下载到 FileUtil.getNewsImgDir() 下，文件名为地址的 MD5，
 * 下载进度以 PicturePageFragment.ACTION_NOTIFY_IMAGE_PROGRESS 广播（imageurl、progress 0..100）。
 */
public class GlideUtil {

    // ------------------------------------------------------------------ 基础

    private static RequestManager with(Object host) {
        // A Fragment whose activity is gone, finishing or destroyed loads through the application
        // context, so the request is not bound to a dead page.
        if (host instanceof Fragment) {
            Fragment f = (Fragment) host;
            if (f.getActivity() != null && !f.getActivity().isFinishing() && !isDestroyed(f.getActivity())) {
                return Glide.with(f);
            }
            return Glide.with(VivaApplication.getAppContext());
        }
        if (host instanceof Activity) {
            Activity a = (Activity) host;
            // Off the main thread, or for a finishing or destroyed activity, the application
            // context is used instead of the activity's lifecycle.
            if (a.isFinishing() || isDestroyed(a) || Looper.myLooper() != Looper.getMainLooper()) {
                return Glide.with(a.getApplicationContext());
            }
            // FragmentActivity gets the support-library overload so its lifecycle is followed.
            if (a instanceof FragmentActivity) {
                return Glide.with((FragmentActivity) a);
            }
            return Glide.with(a);
        }
        if (host instanceof Context) {
            return Glide.with((Context) host);
        }
        return Glide.with(VivaApplication.getAppContext());
    }

    private static boolean isDestroyed(Activity a) {
        // Activity.isDestroyed exists only from API 17; on older devices an activity counts as not
        // destroyed.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed();
    }

    /**
     * Gives listener callbacks a Context: the fragment's activity if attached, the host itself if
     * it is a Context, or the application context otherwise.
     */
    private static Context contextOf(Object host) {
        if (host instanceof Fragment && ((Fragment) host).getActivity() != null) {
            return ((Fragment) host).getActivity();
        }
        if (host instanceof Context) {
            return (Context) host;
        }
        return VivaApplication.getAppContext();
    }

    private static <T> DrawableRequestBuilder<T> common(DrawableRequestBuilder<T> b, float thumbnail, int placeholder) {
        // Both bounds are exclusive, so 0 or 1 adds no thumbnail.
        if (thumbnail > 0 && thumbnail < 1) {
            b = b.thumbnail(thumbnail);
        }
        // 只有资源 id（高字节为包号）才作占位图；有的调用者传 1 表示不要占位
        if ((placeholder >>> 24) != 0) {
            // The same drawable serves as placeholder and error image. Example: an app resource
            // such as 0x7f020001 has 0x7f in the top byte and passes, while 1 >>> 24 is 0 and is
            // skipped.
            b = b.placeholder(placeholder).error(placeholder);
        }
        return b;
    }

    private static int sizeOf(Bundle size, String key) {
        // A missing bundle or key gives 0, which callers treat as "no override".
        return size == null ? 0 : size.getInt(key, 0);
    }

    // ------------------------------------------------------------------ 普通图片

    /** size 里的 width、height（都大于 0 时）为解码的尺寸 */
    public static void loadImage(Object host, String url, float thumbnail, int placeholder, ImageView imageView,
            Bundle size) {
        // Width and height 0 defer to the size bundle.
        loadImage(host, url, thumbnail, placeholder, imageView, size, 0, 0);
    }

    public static void loadImage(Object host, String url, float thumbnail, ImageView imageView, Bundle size) {
        // Placeholder 0 fails the high-byte test in common, so no placeholder is set.
        loadImage(host, url, thumbnail, 0, imageView, size, 0, 0);
    }

    /** width、height 大于 0 时优先于 size 里的尺寸 */
    public static void loadImage(Object host, String url, float thumbnail, int placeholder, ImageView imageView,
            Bundle size, int width, int height) {
        if (imageView == null) {
            return;
        }
        DrawableRequestBuilder<String> b = common(with(host).load(url), thumbnail, placeholder);
        // Each side is chosen separately: width 300 with a bundle of 500×400 gives 300×400.
        int w = width > 0 ? width : sizeOf(size, "width");
        int h = height > 0 ? height : sizeOf(size, "height");
        // The decode size is overridden only when both sides are positive.
        if (w > 0 && h > 0) {
            b = b.override(w, h);
        }
        b.into(imageView);
    }

    /** 加载结束时告诉 listener（可为 null） */
    public static void loadImage(final Object host, final String url, float thumbnail, int placeholder,
            ImageView imageView, int width, int height, final LoadImageListener listener) {
        if (imageView == null) {
            return;
        }
        DrawableRequestBuilder<String> b = common(with(host).load(url), thumbnail, placeholder);
        if (width > 0 && height > 0) {
            b = b.override(width, height);
        }
        if (listener != null) {
            // Reported synchronously, before the request is started by into().
            listener.onLoadingStarted(url, contextOf(host));
            b = b.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                        boolean isFirstResource) {
                    listener.onLoadingFailed(url, model, contextOf(host));
                    // Returning false lets Glide go on and show the error drawable in the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                        boolean isFromMemoryCache, boolean isFirstResource) {
                    listener.onLoadingComplete(url, contextOf(host));
                    // Returning false lets Glide set the drawable on the view itself.
                    return false;
                }
            });
        }
        b.into(imageView);
    }

    /** 应用自带的图片 */
    public static void loadImage(Object host, int resId, float thumbnail, int placeholder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        common(with(host).load(resId), thumbnail, placeholder).into(imageView);
    }

    /** 应用自带的图片，显示在可缩放的图片控件里 */
    public static void loadImage(Object host, int resId, float thumbnail, SubsamplingScaleImageView view) {
        // Bypasses Glide: the scale view decodes the resource itself, and resource id 0 is
        // ignored.
        if (view != null && resId != 0) {
            view.setImage(ImageSource.resource(resId));
        }
    }

    /** 广告的本地图片：width、height 大于 0 时为解码尺寸，radius 大于 0 时切圆角 */
    public static void loadImage(Context context, File file, ImageView imageView, int width, int height, int radius) {
        if (imageView == null || file == null) {
            return;
        }
        // File loads get no thumbnail and no placeholder.
        DrawableRequestBuilder<File> b = with(context).load(file);
        if (width > 0 && height > 0) {
            b = b.override(width, height);
        }
        if (radius > 0) {
            // RoundTransform puts the radius in its cache id, so different radii are cached
            // separately.
            b = b.bitmapTransform(new RoundTransform(imageView.getContext(), radius));
        }
        b.into(imageView);
    }

    /** 背景大图；skipMemoryCache 为 true 时每次都重新解码（null 同 false）；地址为空时显示 placeholder */
    public static void loadBGImage(Object host, String url, int placeholder, ImageView imageView,
            Boolean skipMemoryCache) {
        if (imageView == null) {
            return;
        }
        // With an empty address only a non-zero placeholder is loaded; with 0 the view keeps
        // whatever it already shows. This placeholder load skips the high-byte test in common.
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                with(host).load(placeholder).into(imageView);
            }
            return;
        }
        DrawableRequestBuilder<String> b = common(with(host).load(url), 0, placeholder);
        // The null check comes first because unboxing a null Boolean would throw.
        if (skipMemoryCache != null && skipMemoryCache) {
            b = b.skipMemoryCache(true);
        }
        b.into(imageView);
    }

    /** 圆形图片 */
    public static void loadCircleTransformationImage(Object host, String url, int placeholder, int width, int height,
            ImageView imageView) {
        if (imageView == null) {
            return;
        }
        DrawableRequestBuilder<String> b = common(with(host).load(url), 0, placeholder)
                .bitmapTransform(new CircleTransform(imageView.getContext()));
        if (width > 0 && height > 0) {
            b = b.override(width, height);
        }
        b.into(imageView);
    }

    // ------------------------------------------------------------------ 用户头像与装扮

    /**
     * 用户头像（圆形）。status 为 2 及以上（已登录的用户）时默认图为登录头像，否则为未登录头像；
     * 地址为空时只显示默认图。
     */
    public static void loadUserImg(Object host, String url, float thumbnail, ImageView imageView, int status) {
        if (imageView == null) {
            return;
        }
        // Example: status 2 or 3 picks the logged-in default, and 0 or 1 the logged-out one.
        int def = status >= 2 ? R.drawable.me_default_img_login : R.drawable.me_default_img_unlogin;
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(def);
            return;
        }
        // The default image is both placeholder and error image for the circular load.
        common(with(host).load(url), thumbnail, def)
                .bitmapTransform(new CircleTransform(imageView.getContext()))
                .into(imageView);
    }

    /** 个人主页的头像，type 为用户状态，规则同 loadUserImg */
    public static void loadCustomUserImg(Object host, String url, float thumbnail, ImageView imageView, int type) {
        loadUserImg(host, url, thumbnail, imageView, type);
    }

    /** 用户佩戴的物品：type 1 的戴在上方（upper），其它的在中间（middle）；没有的隐藏 */
    public static void loadUserGoods(Object host, java.util.List<viva.ch.meta.community.Goods> goods,
            ImageView upper, ImageView middle) {
        // Both views are hidden first, so a slot with no matching item stays hidden; if two items
        // share a slot, the later one is loaded last.
        hide(upper, middle);
        if (goods == null) {
            return;
        }
        for (viva.ch.meta.community.Goods g : goods) {
            if (g != null) {
                // Type 1 goes to the upper view; every other type, including 0, goes to the middle
                // one.
                showGoods(host, g.getType() == 1 ? upper : middle, g.getImg());
            }
        }
    }

    /** 同 loadUserGoods，用户列表里的物品 */
    public static void loadUserFGoods(Object host, java.util.List<viva.ch.meta.community.Community_friendsList_Goods> goods,
            ImageView upper, ImageView middle) {
        hide(upper, middle);
        if (goods == null) {
            return;
        }
        for (viva.ch.meta.community.Community_friendsList_Goods g : goods) {
            if (g != null) {
                showGoods(host, g.getType() == 1 ? upper : middle, g.getImg());
            }
        }
    }

    private static void hide(ImageView upper, ImageView middle) {
        if (upper != null) {
            upper.setVisibility(android.view.View.GONE);
        }
        if (middle != null) {
            middle.setVisibility(android.view.View.GONE);
        }
    }

    private static void showGoods(Object host, ImageView view, String img) {
        // A null view or empty image leaves that slot hidden.
        if (view == null || TextUtils.isEmpty(img)) {
            return;
        }
        view.setVisibility(android.view.View.VISIBLE);
        with(host).load(img).into(view);
    }

    // ------------------------------------------------------------------ 表情与直播聊天

    /** 表情图片：animate 为 false 时只显示静止的第一帧（表情面板），true 时 GIF 会动（聊天里） */
    public static void loadEmjioImg(Object host, int resId, float thumbnail, int placeholder, ImageView imageView,
            int width, int height, boolean animate) {
        if (imageView == null || resId == 0) {
            return;
        }
        // The drawable builder keeps GIF animation; asBitmap decodes a single still frame.
        if (animate) {
            DrawableRequestBuilder<Integer> b = common(with(host).load(resId), thumbnail, placeholder);
            if (width > 0 && height > 0) {
                b = b.override(width, height);
            }
            b.into(imageView);
        } else {
            com.bumptech.glide.BitmapRequestBuilder<Integer, Bitmap> b = with(host).load(resId).asBitmap();
            // The same high-byte rule as common, but the bitmap branch sets no error image.
            if ((placeholder >>> 24) != 0) {
                b = b.placeholder(placeholder);
            }
            if (width > 0 && height > 0) {
                b = b.override(width, height);
            }
            b.into(imageView);
        }
    }

    /**
     * 聊天里的图片：imageWidth × imageHeight 为图片的原尺寸（按 160 dpi），按屏幕密度放大后
     * 缩到不超过 size 里 width 的一半和 height。
     */
    public static void loadLiveImg(Object host, String url, float thumbnail, ImageView imageView, Bundle size,
            int densityDpi, int imageWidth, int imageHeight) {
        if (imageView == null) {
            return;
        }
        DrawableRequestBuilder<String> b = common(with(host).load(url), thumbnail, 0);
        if (imageWidth > 0 && imageHeight > 0) {
            // Worked example: 200×100 at 480 dpi gives 600×300. A size of 800×1000 gives maxW 400
            // and maxH 1000, so scale = min(1, 400/600, 1000/300) = 0.667 and the override is
            // 400×200. Scale never exceeds 1, so images are only shrunk.
            float w = imageWidth * (densityDpi > 0 ? densityDpi / 160f : 1f);
            float h = imageHeight * (densityDpi > 0 ? densityDpi / 160f : 1f);
            int maxW = sizeOf(size, "width") / 2;
            int maxH = sizeOf(size, "height");
            float scale = 1f;
            if (maxW > 0) {
                scale = Math.min(scale, maxW / w);
            }
            if (maxH > 0) {
                scale = Math.min(scale, maxH / h);
            }
            // Math.max keeps each side at least 1 pixel after truncation.
            b = b.override(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)));
        }
        b.into(imageView);
    }

    // ------------------------------------------------------------------ 可缩放的大图

    /** 大图在本地的文件（可能还没下载） */
    public static File getImageCacheFile(String url) {
        // The same address always maps to the same file name; null is treated as an empty string
        // instead of failing.
        return new File(FileUtil.instance().getNewsImgDir(), MD5.md5(url == null ? "" : url));
    }

    /** 图集：url 的图片下载后显示在可缩放控件里，下载中广播进度 */
    public static void loadScalImage(Activity activity, Fragment fragment, String url, float thumbnail,
            SubsamplingScaleImageView view, LoadImageListener listener) {
        // Passes the activity as the Context, with sample 1.
        loadScaleImage(activity, url, 1, view, listener);
    }

    /**
     * path 是网络地址时先下载（已下载的直接显示），否则当作本地文件路径。
     * listener（可为 null）收到开始、进度（字节）、完成或失败。
     */
    public static void loadScaleImage(final Context context, final String path, int sample,
            final SubsamplingScaleImageView view, final LoadImageListener listener) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Anything not http/https is handed to the view as a local URI, and completion is reported
        // at once.
        if (!URLUtil.isNetworkUrl(path)) {
            view.setImage(ImageSource.uri(path));
            if (listener != null) {
                listener.onLoadingComplete(path, context);
            }
            return;
        }
        final File file = getImageCacheFile(path);
        // The file appears only when a finished download is renamed, so a partial download is
        // never taken as cached.
        if (file.exists()) {
            view.setImage(ImageSource.uri(file.getAbsolutePath()));
            if (listener != null) {
                listener.onLoadingComplete(path, context);
            }
            return;
        }
        if (listener != null) {
            listener.onLoadingStarted(path, context);
        }
        // THREAD_POOL_EXECUTOR lets several gallery downloads run at once instead of queuing on
        // AsyncTask's serial default.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return download(context, path, file, new Progress() {
                    @Override
                    public void onProgress(int current, int total, int step) {
                        // publishProgress moves the values to the main thread, where
                        // onProgressUpdate calls the listener.
                        publishProgress(current, total, step);
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    // The values are bytes so far, the content length (-1 when the server gives
                    // none), and the buffer size.
                    listener.onLoadingProgressChanged(values[0], values[1], values[2], context);
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    view.setImage(ImageSource.uri(file.getAbsolutePath()));
                    if (listener != null) {
                        listener.onLoadingComplete(path, context);
                    }
                } else if (listener != null) {
                    // The address is passed both as the url and as the model.
                    listener.onLoadingFailed(path, path, context);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 图集打开时先把各页的大图下载好（已有的跳过），按顺序在后台进行 */
    public static void downLoadOnly(final Context context, GalleryList list) {
        if (list == null) {
            return;
        }
        // Addresses are collected on the calling thread; entries whose image is not a network
        // address are skipped.
        final java.util.List<String> urls = new java.util.ArrayList<String>();
        for (GalleryListItem item : list) {
            if (item != null && URLUtil.isNetworkUrl(item.getImg())) {
                urls.add(item.getImg());
            }
        }
        // The application context keeps the background work from holding the activity.
        final Context app = context.getApplicationContext();
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    File file = getImageCacheFile(url);
                    if (!file.exists()) {
                        // No progress callback here, but download still broadcasts percent
                        // progress for each URL.
                        download(app, url, file, null);
                    }
                }
            }
        });
    }

    /**
     * Reports bytes read so far, the total length, and the buffer size.
     */
    private interface Progress {
        void onProgress(int current, int total, int step);
    }

    /** 下载到 file（先写临时文件再改名）；进度按百分比广播 */
    private static boolean download(Context context, String url, File file, Progress progress) {
        File dir = file.getParentFile();
        // Fails when the image directory is missing and cannot be created.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The thread id in the temp name keeps two concurrent downloads of the same URL from
        // writing one temp file.
        File part = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // When the length is unknown (-1), no percent broadcasts are sent while reading; only
            // the final 100 is sent after the rename.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            int current = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                if (progress != null) {
                    // The step passed on is the buffer length (8192), not the bytes read in this
                    // pass.
                    progress.onProgress(current, total, buf.length);
                }
                if (total > 0) {
                    // The long cast keeps current×100 from overflowing int for files over about 21
                    // MB. Example: 500 of 1000 bytes gives 50. Values below 100 are sent only when
                    // they change, so 100 is sent only after the rename succeeds.
                    int percent = (int) ((long) current * 100 / total);
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyProgress(context, url, percent);
                    }
                }
            }
            // Closed before the rename so every byte is flushed; set to null so finally does not
            // close it twice.
            out.close();
            out = null;
            if (!part.renameTo(file)) {
                // A failed rename still counts as success if the target already exists, for
                // example from a concurrent download, but then no 100 is broadcast.
                return file.exists();
            }
            notifyProgress(context, url, 100);
            return true;
        } catch (Exception e) {
            // Timeouts, I/O errors and bad URLs all end in false.
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // A leftover temp file, whether from failure or a failed rename, is removed on every
            // path.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    private static void notifyProgress(Context context, String url, int percent) {
        Intent intent = new Intent(PicturePageFragment.ACTION_NOTIFY_IMAGE_PROGRESS);
        intent.putExtra("imageurl", url);
        intent.putExtra("progress", percent);
        // A system-wide broadcast carrying the extras named in the class comment.
        context.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------ 二维码

    /** 识别图片里的二维码：是网址时在应用内打开，否则提示识别结果 */
    public static void getQRCodeBitmapAndDecode(final Activity activity, final String qrUrl) {
        if (activity == null || TextUtils.isEmpty(qrUrl)) {
            return;
        }
        // Glide is called with the application context because the load runs on a worker thread.
        final Context app = activity.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // get() blocks the worker thread until the full-size bitmap is decoded.
                    Bitmap bitmap = Glide.with(app).load(qrUrl).asBitmap()
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    return bitmap == null ? null : QRCodeDecoder.decodeQRCode(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty result shows the "no QR code found" toast, an http/https result opens
                // WebActivity, and any other text is shown as a toast.
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.instance().showTextToast("未识别到二维码");
                } else if (URLUtil.isNetworkUrl(result)) {
                    WebActivity.invoke(activity, result, "", false);
                } else {
                    ToastUtils.instance().showTextToast(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ------------------------------------------------------------------ 缓存

    /** 清内存缓存（主线程） */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /** 清磁盘缓存；Glide 要求在后台线程做，主线程调用时另起线程 */
    public static void clearDiskCache(final Context context) {
        // On the main thread the clearing moves to a new plain thread; otherwise it runs on the
        // caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    // ------------------------------------------------------------------ 变换

    /** 切成圆形（取中间的正方形） */
    static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Center square: 300×200 gives size 200, x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // A pooled bitmap of the right size is reused when one is available; otherwise a new
            // one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The circle's radius is half the square's side, so it touches all four edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id as part of the cache key; it is constant because the transform
            // has no parameters.
            return "viva.ch.glideutil.CircleTransform";
        }
    }

    /** 圆角 */
    static class RoundTransform extends BitmapTransformation {
        private final int radius;

        RoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The same radius is used for both corner axes, on a canvas the size of the source.
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Example: radius 8 gives "viva.ch.glideutil.RoundTransform8".
            return "viva.ch.glideutil.RoundTransform" + radius;
        }
    }
}
