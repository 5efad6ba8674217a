/*
 * A ScrollView that adds nothing; each constructor passes its arguments to ScrollView's.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 兴趣管理页的滚动容器
 */
public class NewInterestScrollView extends ScrollView {

    public NewInterestScrollView(Context context) {
        super(context);
    }

    public NewInterestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewInterestScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
