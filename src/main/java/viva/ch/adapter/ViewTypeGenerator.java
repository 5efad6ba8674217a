/*
 * Maps arbitrary view-type keys to consecutive small ids starting at 1, in first-seen order.
 */
package viva.ch.adapter;

import android.util.SparseIntArray;

public class ViewTypeGenerator {
    private int mNextType = 1;
    private final SparseIntArray intArray = new SparseIntArray();

    public int reGenViewType(int viewType) {
        int rs = intArray.get(viewType);
        // SparseIntArray returns 0 for unseen keys, so keys 100, 7, 100 yield 1, 2, 1.
        if (rs <= 0) {
            rs = mNextType;
            mNextType++;
            intArray.put(viewType, rs);
        }
        return rs;
    }
}
