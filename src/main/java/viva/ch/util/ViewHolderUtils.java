/*
 * Caches child views found by id in a SparseArray stored as the view's tag, so repeat lookups skip
 * findViewById.
 */
package viva.ch.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder 缓存view的工具类
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewHolderView(View v, int id) {
        // 通过SparseArray获取view(缓存)
        SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();
        // The tag must be empty or already this cache; any other tag makes the cast fail.
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            v.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = v.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
