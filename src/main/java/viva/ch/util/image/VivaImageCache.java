/*
 * Process-wide singleton around an LruCache that counts in kilobytes, so the one-eighth-of-heap
 * limit and each bitmap's cost use the same unit.
 */
package viva.ch.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存：最多占可用内存的八分之一。
 */
public class VivaImageCache {

    private static VivaImageCache sInstance;

    private final LruCache<String, Bitmap> mBitmapCache;

    private VivaImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mBitmapCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Rounds down to whole kilobytes with a floor of 1, so even a tiny bitmap has a
                // cost; e.g. a 100×100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized VivaImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new VivaImageCache();
        }
        return sInstance;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return mBitmapCache;
    }

    public void clearVivaBitmapCache() {
        mBitmapCache.evictAll();
    }

    /** 退出时检查：缓存占到一半以上就减到一半，已回收的图片丢掉 */
    public void VivaCheckImgCache() {
        // Walks a snapshot, so entries can be removed from the live cache during the loop.
        for (String key : mBitmapCache.snapshot().keySet()) {
            Bitmap b = mBitmapCache.get(key);
            if (b != null && b.isRecycled()) {
                mBitmapCache.remove(key);
            }
        }
        if (mBitmapCache.size() > mBitmapCache.maxSize() / 2) {
            mBitmapCache.trimToSize(mBitmapCache.maxSize() / 2);
        }
    }
}
