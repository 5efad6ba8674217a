/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout.api),
 * which no registry serves. Only the members the app calls. The view is SmartRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Closes the header after a refresh. */
    RefreshLayout finishRefresh();

    /** Closes the footer after a load-more. */
    RefreshLayout finishLoadmore();

    /** Shows the refreshing header, as if the user had pulled; false when already busy. */
    boolean autoRefresh();
}
