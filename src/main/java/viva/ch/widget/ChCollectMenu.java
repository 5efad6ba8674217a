/*
 * A text menu item that shows a collected state through its drawable state. setCollected records
 * the flags and refreshes the drawables, and onCreateDrawableState adds state_collect while the
 * item is collected so state-list backgrounds can change.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.ch.R;

/**
 * 收藏按钮
 */
public class ChCollectMenu extends TextView {

    private static final int[] STATE_COLLECTED = new int[] {
            R.attr.state_collect
    };

    private boolean mIsArticle;

    private boolean mIsCollected;

    public ChCollectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获得菜单项的收藏状态是否被选中
     */
    public boolean isCollected() {
        return mIsCollected;
    }

    public void setCollected(boolean selected,boolean isarticle) {
        // Does nothing when the collected value is unchanged, so the article flag is only updated
        // along with a state change.
        if (mIsCollected != selected) {
            mIsArticle = isarticle;
            mIsCollected = selected;
            setSelected(mIsCollected);
            setEnabled(true);
            refreshDrawableState();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_collect can be merged in.
        int[] stateSet = super.onCreateDrawableState(extraSpace + 1);
        if (mIsCollected) {
            mergeDrawableStates(stateSet, STATE_COLLECTED);
        }
        return stateSet;
    }
}
