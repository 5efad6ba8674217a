/*
 * Static helpers that build an ImageLoadOption for each image request and pass it, with the image
 * URL or path, to VivaImageLoader.displayImage. A second group of thin wrappers forwards HTTP and
 * upload requests to NetworkManager and reads from or clears VivaImageCache. Every image helper
 * except the first downloadImage overload caches under viva5/img on external storage and creates
 * viva5 when it is missing. Size hints reach the server as pic_x and pic_y query parameters
 * appended to the URL. Each call builds a fresh option object, so calls share no state here.
 */
package viva.ch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import viva.ch.network.NetworkManager;
import viva.ch.network.VivaHttpRequest;
import viva.ch.util.image.ImageLoadOption;
import viva.ch.util.image.LoadImageListener;
import viva.ch.util.image.VivaImageCache;
import viva.ch.util.image.VivaImageLoader;

public class VivaGeneralUtil {

    /**
     * Loads an image into img using the caller's own cache directory and a fixed 300 ms delay.
     * When a listener is given, the request URL also carries the option's default maximum size as
     * pic_x and pic_y.
     */
    public static void downloadImage(Context context, ImageView img, File baseImgDir, String fileName, int imgResId,
                                     LoadImageListener listener, String clickUrl, boolean isMetro) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();
        imageLoadOption.diskCachePath = baseImgDir.getAbsolutePath();
        imageLoadOption.delayed = 300;
        // fileName is stored before the size parameters are appended below. The option therefore
        // keeps the bare name, while displayImage receives the extended URL.
        imageLoadOption.fileName = fileName;
        imageLoadOption.requestHeader = null;
        // Only non-metro images drop the bitmap processor; metro images keep whatever processor
        // ImageLoadOption sets by default.
        if (!isMetro) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = null;
        imageLoadOption.loadListener = listener;
        if (null != listener) {
            StringBuilder builder = new StringBuilder();
            builder.append(fileName);
            // A '?' in the name means a query already exists, so the size is added with '&'. For
            // example, "a.jpg?v=1" becomes "a.jpg?v=1&pic_x=W&pic_y=H" and "a.jpg" becomes
            // "a.jpg?pic_x=W&pic_y=H", where W and H are loadMaxWidth and loadMaxHeight.
            if (fileName.indexOf("?") > 0) {
                builder.append("&pic_x=");
                builder.append(imageLoadOption.loadMaxWidth);
                builder.append("&pic_y=");
                builder.append(imageLoadOption.loadMaxHeight);
            } else {
                builder.append("?pic_x=");
                builder.append(imageLoadOption.loadMaxWidth);
                builder.append("&pic_y=");
                builder.append(imageLoadOption.loadMaxHeight);
            }
            fileName = builder.toString();
        }

        VivaImageLoader.displayImage(context, fileName, img,
                imageLoadOption, imgResId, clickUrl);
    }

    /**
     * Plain load with no listener, no click URL and no size parameters, cached under viva5/img on
     * external storage.
     */
    public static void downloadImage(Context context, ImageView img, String fileName,
                                     int imgResId, boolean isMetro) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();

        File baseImgDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        // mkdir creates only the viva5 level and its result is not checked; the img subdirectory
        // is only named as the cache path here.
        if (!baseImgDir.exists()) {
            baseImgDir.mkdir();
        }

        imageLoadOption.diskCachePath = new File(baseImgDir, "img").getAbsolutePath();
        imageLoadOption.delayed = 300;
        imageLoadOption.fileName = fileName;
        imageLoadOption.requestHeader = null;
        if (!isMetro) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = null;
        imageLoadOption.loadListener = null;

        VivaImageLoader.displayImage(context, fileName, img,
                imageLoadOption, imgResId, null);
    }

    /**
     * Same as the plain downloadImage, but the caller chooses the delay.
     */
    public static void downloadImageDelay(Context context, ImageView img, String fileName,
                                          int imgResId, boolean isMetro, int delay) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();

        File baseImgDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        if (!baseImgDir.exists()) {
            baseImgDir.mkdir();
        }

        imageLoadOption.diskCachePath = new File(baseImgDir, "img").getAbsolutePath();
        // Zero or negative delays fall back to the 300 ms used elsewhere; for example, delay 0
        // gives 300 and delay 500 gives 500.
        if (delay <= 0) {
            imageLoadOption.delayed = 300;
        } else {
            imageLoadOption.delayed = delay;
        }

        imageLoadOption.fileName = fileName;
        imageLoadOption.requestHeader = null;
        if (!isMetro) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = null;
        imageLoadOption.loadListener = null;

        VivaImageLoader.displayImage(context, fileName, img, imageLoadOption, imgResId, null);
    }

    /**
     * Like downloadImageDelay, but when sizeData holds a width or a height, the URL carries that
     * size and the option's minimum load size may shrink to match.
     */
    public static void downloadImageStet(Context context, ImageView img, String fileName,
                                          int imgResId, boolean isMetro, int delay, Bundle sizeData) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();

        File baseImgDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        if (!baseImgDir.exists()) {
            baseImgDir.mkdir();
        }

        imageLoadOption.diskCachePath = new File(baseImgDir, "img").getAbsolutePath();
        if (delay <= 0) {
            imageLoadOption.delayed = 300;
        } else {
            imageLoadOption.delayed = delay;
        }

        if(sizeData != null){
            if(sizeData.containsKey("width") || sizeData.containsKey("height")){
                StringBuilder builder = new StringBuilder();
                builder.append(fileName);
                // Bundle.getInt returns 0 for a missing key, so a bundle holding only width=200
                // produces pic_x=200&pic_y=0.
                int w = sizeData.getInt("width");
                int h = sizeData.getInt("height");

                if (fileName.indexOf("?") > 0) {
                    builder.append("&pic_x=");
                    builder.append(w);
                    builder.append("&pic_y=");
                    builder.append(h);
                } else {
                    builder.append("?pic_x=");
                    builder.append(w);
                    builder.append("&pic_y=");
                    builder.append(h);
                }

                fileName = builder.toString();
                // These checks only lower the option's minimums, never raise them, so a requested
                // size larger than the defaults leaves the defaults unchanged.
                if (h < imageLoadOption.loadMinHeight) {
                    imageLoadOption.loadMinHeight = h;
                }
                if (w < imageLoadOption.loadMinWidth) {
                    imageLoadOption.loadMinWidth = w;
                }
            }
        }

        // Unlike the first overload, fileName here already includes any appended size parameters.
        imageLoadOption.fileName = fileName;
        imageLoadOption.requestHeader = null;
        if (!isMetro) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = null;
        imageLoadOption.loadListener = null;

        VivaImageLoader.displayImage(context, fileName, img, imageLoadOption, imgResId, null);

    }

    /**
     * Shows a file from local storage. filePath serves as both the load key and the file path,
     * isLocalFile marks the file as local, width and height become the minimum load size, and
     * CENTER_CROP is the scale type.
     */
    public static void loadLocalImage(Context context, ImageView img,
                                      String filePath, int imgResId, boolean isMetro,
                                      int width, int height) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();

        File baseImgDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        if (!baseImgDir.exists()) {
            baseImgDir.mkdir();
        }

        imageLoadOption.diskCachePath = new File(baseImgDir, "img").getAbsolutePath();
        imageLoadOption.delayed = 300;
        imageLoadOption.fileName = filePath;
        imageLoadOption.requestHeader = null;
        if (!isMetro) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = filePath;
        imageLoadOption.loadListener = null;

        imageLoadOption.loadMinWidth = width;
        imageLoadOption.loadMinHeight = height;
        imageLoadOption.isLocalFile = true;
        imageLoadOption.orgScaleType = ImageView.ScaleType.CENTER_CROP;

        VivaImageLoader.displayImage(context, filePath, img,
                imageLoadOption, imgResId, null);
    }

    /**
     * Here needCache, not isMetro, decides whether the default bitmap processor is cleared.
     * isFixedXy switches the scale type to FIT_XY; otherwise the option's default scale type
     * stays.
     */
    public static void downloadImageWithScaleType(Context context, ImageView img,
                                                  String fileName, int imgResId, boolean needCache,
                                                  boolean isFixedXy) {
        ImageLoadOption imageLoadOption = new ImageLoadOption();

        File baseImgDir = new File(Environment.getExternalStorageDirectory(), "viva5");
        if (!baseImgDir.exists()) {
            baseImgDir.mkdir();
        }

        imageLoadOption.diskCachePath = new File(baseImgDir, "img").getAbsolutePath();
        imageLoadOption.delayed = 300;
        imageLoadOption.fileName = fileName;
        imageLoadOption.requestHeader = null;
        if (!needCache) {
            imageLoadOption.bitmapProcess = null;
        }
        imageLoadOption.filePath = null;
        imageLoadOption.loadListener = null;

        if (isFixedXy) {
            imageLoadOption.orgScaleType = ImageView.ScaleType.FIT_XY;
        }
        VivaImageLoader.displayImage(context, fileName, img,
                imageLoadOption, imgResId, null);
    }

    /**
     * Hands the request to the NetworkManager instance obtained with this context; the result is
     * handled by the callback set on the request itself.
     */
    public static void sendHttpRequest(Context context, VivaHttpRequest req) {
        NetworkManager.getInstance(context, null, null).sendHttpRequest(req);
    }

    public static void clearVivaCache() {
        VivaImageCache.getInstance().clearVivaBitmapCache();
    }

    /**
     * Looks the key up in VivaImageCache's shared bitmap cache and returns whatever that cache
     * holds for it.
     */
    public static Bitmap getCacheBitmap(String key) {
        return VivaImageCache.getInstance().getBitmapCache().get(key);
    }
    // 上传文件
    public static void uploadFileRequest(Context context, VivaHttpRequest req,
                                         UploadCallback uploadCallback) {
        // Uploads go through the same NetworkManager instance as sendHttpRequest, with
        // uploadCallback passed along for the result.
        NetworkManager.getInstance(context, null, null).uploadFileRequest(req,
                uploadCallback);
    }

    public static void cancelUploadFileRequest(Context context, VivaHttpRequest req) {
        NetworkManager.getInstance(context, null, null).cancelUploadFileRequest();
    }
}
