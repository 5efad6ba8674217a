/*
 * Scroller that scales the duration of every five-argument startScroll call by the factor set
 * through setScrollDurationFactor.
 */
package viva.ch.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is multiplied by a factor.
 */
public class ScrollerCustomDuration extends Scroller {

    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated to int: 250 ms at factor 1.5 becomes 375, and factor 0
        // makes it 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
