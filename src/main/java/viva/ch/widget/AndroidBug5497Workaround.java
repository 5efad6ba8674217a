/*
 * Keeps the first child of the activity's content frame sized to the part of the window above the
 * soft keyboard. It does this by listening to global layout passes and comparing the visible
 * display frame with the root view height. One instance at a time lives in a static field. ins()
 * builds a new instance whenever it is asked for a different context, and clears the old
 * instance's listener first. Each layout pass resizes only when the usable height has changed.
 * clearListener removes the listener and puts back the height read at construction.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 全屏（FLAG_FULLSCREEN）页面中 adjustResize 不起作用（Android issue 5497）：
 * 监听内容区域的布局变化，软键盘弹出时把页面内容的高度缩到键盘以上的可见区域，收起时恢复。
 * 每个 Activity 一个实例，clearListener 停止监听并恢复原来的高度。
 */
public class AndroidBug5497Workaround {

    /**
     * Latest instance only; ins() replaces it, and clearListener sets it to null when it is the
     * current one.
     */
    private static AndroidBug5497Workaround sInstance;

    /**
     * Weak, so the static field does not by itself keep the activity reachable. It holds null when
     * the context was not an Activity, so ins() compares null with a non-null context and builds a
     * fresh inert instance on every such call.
     */
    private final WeakReference<Activity> mActivity;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible bottom always resizes.
     */
    private int mUsableHeightPrevious;
    /**
     * Declared layout height, which may be MATCH_PARENT; clearListener writes it back.
     */
    private int mOriginalHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mListener;

    /**
     * 取得（或为新的 Activity 建立）监听实例；context 不是 Activity 时不做任何监听
     */
    public static AndroidBug5497Workaround ins(Context context) {
        // Identity comparison: the same activity reuses the instance, and any other context
        // replaces it.
        if (sInstance == null || sInstance.mActivity.get() != context) {
            if (sInstance != null) {
                sInstance.clearListener();
            }
            sInstance = new AndroidBug5497Workaround(context instanceof Activity ? (Activity) context : null);
        }
        return sInstance;
    }

    private AndroidBug5497Workaround(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        if (activity == null) {
            return;
        }
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // With no activity or no child, mChildOfContent and mListener stay null, so clearListener
        // only drops the static reference.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        mOriginalHeight = mChildOfContent.getLayoutParams().height;
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            // Root view height is taken as the height without the keyboard. Example: root 1920 and
            // visible bottom 1100 give a difference of 820. That is above 480, so the child
            // becomes 1100 tall. A bottom of 1800 gives 120, so the child gets the full 1920.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // A quarter of the root height separates a keyboard from smaller insets such as a
            // navigation bar.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                params.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                params.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Recorded only after a resize, so later passes with the same bottom do nothing and
            // the requestLayout does not repeat.
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // 全屏模式下可见区域从屏幕顶端算起
        return r.bottom;
    }

    /**
     * 停止监听，内容高度恢复原值
     */
    public void clearListener() {
        // Only an instance that actually registered has a listener to remove and a height to
        // restore.
        if (mChildOfContent != null && mListener != null) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
            mChildOfContent.getLayoutParams().height = mOriginalHeight;
            mChildOfContent.requestLayout();
        }
        mListener = null;
        mChildOfContent = null;
        // Clearing an older instance must not drop a newer one that ins() has already installed.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
