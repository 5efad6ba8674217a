/*
 * Sets up the collected-topics screen, with a toolbar placed above the layout's content and a
 * retry text whose click runs setData again. onCreate calls setData once, after initView has wired
 * that retry text.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.model.ChModelToolBar;
import viva.ch.widget.ChMyListView;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 我的收藏中的收藏专题
 */

public class ChMineCollectTopicActivity extends ChBaseActivity implements AdapterView.OnItemClickListener, ChMyListView.OnRefreshListener {
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_mine_collect_topic);
        // initView must come first, because it wires the retry text that calls setData.
        initView();
        setData();
    }

    private void initView() {
        linearLayout = (LinearLayout)findViewById(R.id.collect_topic_ll);

        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setTitle("收藏的专题");
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        LinearLayout mToolBar = new ChMyToolBar(this, chModelToolBar);
        // Index 0 keeps the toolbar above the layout's own children.
        linearLayout.addView(mToolBar, 0);

        //网络刷新按钮
        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry just repeats setData. The layout must contain
                // discover_net_error_flush_text, because findViewById returns null for a missing
                // view and setting the listener would then fail.
                setData();
            }
        });
    }
    /**
     * Opens this screen; it takes no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context,ChMineCollectTopicActivity.class);
        context.startActivity(intent);
    }

    private void initData() {

    }

    private void setData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {

    }
}
