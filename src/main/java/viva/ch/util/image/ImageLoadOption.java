/*
 * Mutable set of settings read by the loader; by default a decoded image is capped at 720×1280 by
 * FIT_MAX_SIZE, and decoding is sampled toward the same size.
 */
package viva.ch.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;

/**
 * 一次图片加载的参数（VivaImageLoader.displayImage 用）。
 */
public class ImageLoadOption {

    /** 对解码后的图片再加工 */
    public interface BitmapProcess {
        Bitmap process(Bitmap bitmap, ImageLoadOption option);
    }

    /** 默认的加工：比 loadMaxWidth × loadMaxHeight 大的图按比例缩小 */
    public static final BitmapProcess FIT_MAX_SIZE = new BitmapProcess() {
        @Override
        public Bitmap process(Bitmap bitmap, ImageLoadOption option) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w <= option.loadMaxWidth && h <= option.loadMaxHeight) {
                return bitmap;
            }
            // The smaller ratio makes both sides fit while keeping the aspect ratio; e.g.
            // 1440×1440 with the defaults scales by 0.5 to 720×720.
            float scale = Math.min((float) option.loadMaxWidth / w, (float) option.loadMaxHeight / h);
            // Math.max keeps each side at least 1 pixel, which createScaledBitmap requires.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        }
    };

    /** 磁盘缓存目录 */
    public String diskCachePath;
    /** 开始加载前等待的毫秒数 */
    public int delayed;
    /** 缓存用的名字（内存和磁盘缓存的 key） */
    public String fileName;
    /**
     * Extra HTTP headers set on the download connection; null sends none.
     */
    public Map<String, String> requestHeader;
    /** 解码后的加工，null 为不加工 */
    public BitmapProcess bitmapProcess = FIT_MAX_SIZE;
    /** 本地文件的路径（isLocalFile 时读它） */
    public String filePath;
    public LoadImageListener loadListener;
    public int loadMaxWidth = 720;
    public int loadMaxHeight = 1280;
    /** 解码时至少保留的尺寸（按它算缩小的倍数） */
    public int loadMinWidth = 720;
    public int loadMinHeight = 1280;
    public boolean isLocalFile;
    /** 显示图片时 ImageView 的缩放方式，null 为不改 */
    public ImageView.ScaleType orgScaleType;
}
