/*
 * An Android service that deletes the directory tree named by the cache_path extra. The deletion
 * runs on a new background thread, so onStartCommand returns at once. A null intent, or an intent
 * without the extra, starts no work.
 */
package viva.ch.magazine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.ch.util.FileUtil;

/**
 * 清理缓存服务
 */
public class ClearCacheService extends Service {
    private static final String TAG = "ClearCacheService";
    public static final String KEY_CACHE_PATH = "cache_path";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is only used through startService.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String cachePath = intent.getStringExtra(KEY_CACHE_PATH);
            if (cachePath != null) {
                Log.d(TAG, "onStart clear cache,path=" + cachePath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File cacheFile = new File(cachePath);
                        FileUtil.deleteFileTree(cacheFile);
                    }
                }).start();
            }
        }
        // The return value is the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
