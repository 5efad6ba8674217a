/*
 * A GridView that measures tall enough to show all of its rows instead of being limited by its
 * parent's height.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 复写onMeasure()方法，将控件高度设定为 View.MeasureSpec.AT_MOST，使其展开显示全部内容
 *
 */
public class ChMyGridView extends GridView {

    public ChMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChMyGridView(Context context) {
        super(context);
    }

    public ChMyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a measure spec;
        // with AT_MOST the grid sizes itself to its full content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
