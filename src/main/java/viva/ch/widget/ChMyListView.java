/*
 * A plain ListView that adds only the two standard constructors and declares the OnRefreshListener
 * pair a host implements for pull-down refresh and load-more.
 */
package viva.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表；刷新和加载由 OnRefreshListener 通知.
 */
public class ChMyListView extends ListView {

    public ChMyListView(Context context) {
        super(context);
    }

    public ChMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        /** 下拉刷新. */
        void onDownPullRefresh();

        /** 上拉加载更多. */
        void onLoadingMore();
    }
}
