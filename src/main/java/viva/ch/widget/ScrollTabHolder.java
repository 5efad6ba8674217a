package viva.ch.widget;

import android.widget.AbsListView;

/**
 * 带公共头部的多页列表：每页把滚动报给宿主（onScroll 带页码），
 * 切页时宿主让新页把列表对齐到头部仍露出的高度（adjustScroll），或让它收起头部（hideHeader）.
 */
public interface ScrollTabHolder {

    /**
     * 让本页列表对齐到头部露出的高度.
     *
     * @param scrollHeight 头部还露在屏幕上的高度
     * @param flag         宿主传来的状态（如顶栏是否显示）
     */
    void adjustScroll(int scrollHeight, boolean flag);

    /**
     * 某页列表的滚动.
     *
     * @param pagePosition 报告滚动的页
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition);

    /** 收起公共头部. */
    void hideHeader();
}
