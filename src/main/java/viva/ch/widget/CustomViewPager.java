/*
 * A ViewPager whose page-scroll duration can be scaled and which reports the first page as
 * selected. At construction, reflection swaps ViewPager's private scroller for a
 * ScrollerCustomDuration built with ViewPager's own interpolator. setScrollDurationFactor then
 * passes the factor to it. setOnPageChangeListener keeps its own reference to the listener.
 * setAdapter uses it to call onPageSelected(0) when the pager sits on item 0, so the listener must
 * be set before the adapter.
 */
package viva.ch.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import viva.ch.util.Log;

public class CustomViewPager extends ViewPager {
    private static final String TAG = CustomViewPager.class.getSimpleName();
    /**
     * Stays null if the reflection in postInitViewPager fails.
     */
    private ScrollerCustomDuration mScroller = null;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }



    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
        super.setOnPageChangeListener(listener);
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        /**
         * Manually call onPageSelected(0) for the first page.
         */

        if (getCurrentItem() == 0 && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(0);
            Log.d(TAG, "Manual Call setOnPageSelected(0)");
        }
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    private void postInitViewPager() {
        try {
            // Both field names must match ViewPager's private fields; sInterpolator is static,
            // hence get(null).
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator)interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {}
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

}
