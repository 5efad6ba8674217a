/*
 * Static helpers that shrink, encode and prefetch images. getBitmap builds on getSmallBitmap,
 * which builds on calculateInSampleSize. getBitmap and bitmapToString both re-encode in memory as
 * JPEG at quality 80. loadImage blocks until its download finishes.
 */
package com.solnorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bumptech.glide.Glide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 图片的缩小、编码与预下载（直播聊天发图、广告图）。
 */
public class ImageUtils {

    /** 按 reqWidth × reqHeight 算解码的缩小倍数（2 的幂），解出的图不小于这个尺寸 */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive request keeps the full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while the next step still keeps both sides at or above the request: 4000x3000
        // with 1000x750 goes 1, 2, 4, then stops because 4000/8 = 500 is under 1000.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** 缩小解码本地图片，文件读不出时为 null */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into options; the second pass decodes with the
        // computed factor.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** 缩小后的图片重新压成 JPEG（质量 80），作为流返回；读不出时为 null */
    public static InputStream getBitmap(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = getSmallBitmap(file.getAbsolutePath(), reqWidth, reqHeight);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** 图片的 JPEG 字节再做 Base64（不换行），图片为 null 时为 "" */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 在后台线程调用：把图片下载进 Glide 的磁盘缓存，之后显示时不用再下 */
    public static void loadImage(Context context, String url) {
        if (context == null || StringUtils.getInstance().isNullOrEmpty(url)) {
            return;
        }
        try {
            // get() blocks until the file is in the disk cache; Integer.MIN_VALUE for both sizes
            // asks Glide for the original size.
            Glide.with(context.getApplicationContext()).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            // Failures are printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
