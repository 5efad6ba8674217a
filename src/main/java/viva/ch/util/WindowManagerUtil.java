/*
 * Shows a semi-transparent copy of a bitmap as an overlay window and lets callers move or remove
 * it. The class is a lazily created singleton, and the window manager and overlay view are static,
 * so all callers share one overlay. getWindowInstance adds the overlay, updatePosition shifts it
 * by deltas, and removeWindow takes it down and resets the state.
 */
package viva.ch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 拖动悬浮窗口实现类
 */
public class WindowManagerUtil {
    private static WindowManagerUtil instance;
    private Context mContext;
    private static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private static ImageView imageView;

    public static WindowManagerUtil getInstance() {
        if (instance == null) {
            instance = new WindowManagerUtil();
        }
        return instance;
    }

    public WindowManager getWindowInstance(Context context, Bitmap bitmap, int y, int x) {
        this.mContext = context;

        if (windowManager == null) {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        // Calling this while an overlay is showing removes it instead of adding a new one, so
        // successive calls toggle the overlay; in that case x, y and bitmap are not used.
        if (imageView != null) {
            windowManager.removeView(imageView);
            imageView = null;
        } else {
            imageView = new ImageView(mContext);
            imageView.setImageBitmap(getTransparentBitmap(bitmap, 60));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            imageView.setLayoutParams(params);

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.x = x;
            layoutParams.y = y;
            // TOP|LEFT gravity makes x and y offsets from the top-left corner.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSPARENT;
            windowManager.addView(imageView, layoutParams);
        }

        return windowManager;
    }

    public void updatePosition(int x, int y) {
        if (layoutParams == null || imageView == null) {
            return;
        }

        // x and y are deltas, not coordinates. For example, a window at x=100 moved by
        // updatePosition(5, -3) ends up at x=105, with y reduced by 3.
        layoutParams.x += x;
        layoutParams.y += y;
        windowManager.updateViewLayout(imageView, layoutParams);
    }

    public void removeWindow() {
        if (windowManager != null) {
            if (imageView != null) {
                windowManager.removeView(imageView);
            }
            imageView = null;
            // Clearing windowManager makes the next getWindowInstance fetch it again from the
            // context passed in then.
            windowManager = null;
            layoutParams = null;
        }
    }

    public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
        // The percentage is scaled to 0-255 with integer division; for example, 60 becomes 153.
        // The result replaces each pixel's existing alpha rather than multiplying it, so fully
        // transparent pixels also become 60 percent opaque.
        number = number * 255 / 100;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return sourceImg;
    }
}
