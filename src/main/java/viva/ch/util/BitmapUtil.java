/*
 * Saves a video's cover image as a file for sharing. On the first low-priority queue it asks Glide
 * for the original image file, then copies its bytes to the path CommonUtils.getViodePic(id)
 * gives. A file already at that path counts as done. A failed copy deletes the partial file, so a
 * later call tries again.
 */
package viva.ch.util;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import viva.ch.app.VivaApplication;

/**
 * 视频分享的缩略图：把视频封面下载到 CommonUtils.getViodePic(id)，分享（如微信）时从那里读。
 */
public class BitmapUtil {

    /** 在后台下载；文件已在时不再下载 */
    public static void getVideoShareImg(final String coverUrl, final String id) {
        // An empty URL or id returns without queueing anything.
        if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(id)) {
            return;
        }
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                File dest = new File(CommonUtils.getViodePic(id));
                // Checked on the worker thread, so a second request for the same id queued behind
                // the first sees the finished file and returns.
                if (dest.exists()) {
                    return;
                }
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return;
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    // get() blocks until Glide has the file, which is why this runs on a
                    // background queue and not the main thread.
                    File cached = Glide.with(VivaApplication.getAppContext()).load(coverUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    in = new FileInputStream(cached);
                    out = new FileOutputStream(dest);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes a partial copy so the exists check above does not treat it as
                    // complete.
                    dest.delete();
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
