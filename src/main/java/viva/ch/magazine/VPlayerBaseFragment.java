/*
 * Base for reader page fragments, which report their loading state as a numeric code.
 */
package viva.ch.magazine;

import android.support.v4.app.Fragment;

public abstract class VPlayerBaseFragment extends Fragment {

    /**
     * 1 加载中
     * 2 完成加载
     * 3 错误状态
     */
    public abstract int getContentState();
}
