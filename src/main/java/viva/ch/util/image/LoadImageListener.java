/*
 * Receives the loader's events for one image: start, byte progress, and then completion or
 * failure, where the failure event also gets the cache key.
 */
package viva.ch.util.image;

import android.content.Context;

/**
 * 图片加载的进度回调（在主线程调用）。
 */
public interface LoadImageListener {

    void onLoadingStarted(String uri, Context context);

    void onLoadingComplete(String uri, Context context);

    void onLoadingFailed(String uri, String key, Context context);

    /** current、total 为已读和总字节数（总数不知道时 total <= 0），step 为每次回调之间的字节数 */
    void onLoadingProgressChanged(int current, int total, int step, Context context);
}
