/*
 * A GridView that grows to the height of all its rows instead of scrolling them itself. It does
 * this by measuring with an AT_MOST spec of a very large height.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 此类描述的是：高度展开以显示全部内容的 GridView
 * ClassName:DisorderGridView
 */
public class DisorderGridView extends GridView {

    public DisorderGridView(Context context) {
        this(context, null);
    }

    public DisorderGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisorderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
        // so the size must fit in the remaining 30.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
