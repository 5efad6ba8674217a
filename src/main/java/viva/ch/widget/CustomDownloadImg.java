/*
 * Sizes an image view from the screen width alone, ignoring the parent's measure specs. The
 * constructor fixes the size once and onMeasure reports it.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 此类描述的是：自定义下载的图片
 * ClassName:CustomDownloadImg
 */
public class CustomDownloadImg extends ImageView {

    public static final String TAG = "CustomDownloadItem";

    int width = 0;

    int height = 0;

    public CustomDownloadImg(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is a third of the screen minus a sixth of that third, and the height is four
        // thirds of the width. On a 1080-pixel-wide screen this gives 360, then 360 - 60 = 300
        // wide and 4 * 300 / 3 = 400 high.
        width = dm.widthPixels / 3;
        int DVALUE  = width / 6;
        width = width - DVALUE;

        height = 4 * width / 3;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

}
