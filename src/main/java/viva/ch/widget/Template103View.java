/*
 * Binds a TopicItem into a text-only article row. After the layout inflates this view,
 * onFinishInflate looks up the child views once, and the host then calls the four-argument getData
 * on each bind to fill them. The collect button's click handler is attached separately through
 * setCollectListener. All click listeners are cleared when the view leaves the window.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

/**
 * 纯文字的文章行（模板 103、204）：标题、摘要、热度与收藏按钮
 */
public class Template103View extends LinearLayout implements TopicFragmentData {

    /**
     * These child references stay null until onFinishInflate runs, so getData needs the view to
     * have been inflated from the layout, not just constructed in code.
     */
    private TopicTitleTextView title;
    private TextView desc;
    private TextView hot;
    private ImageView hotStr;
    private CollectionTextView collect;

    public Template103View(Context context) {
        super(context);
    }

    public Template103View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }
        title = (TopicTitleTextView) findViewById(R.id.template103_title);
        desc = (TextView) findViewById(R.id.template103_desc);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        hotStr = (ImageView) findViewById(R.id.template_hot_count_textViewString);
        collect = (CollectionTextView) findViewById(R.id.template103_collect);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the row's own listeners and the button's listener on detach means the detached
        // view no longer holds the host's click handlers.
        setOnClickListener(null);
        setOnLongClickListener(null);
        if (collect != null) {
            collect.setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Null or any other type returns early and leaves the row showing whatever it was last
        // bound to.
        if (!(data instanceof TopicItem)) {
            return;
        }
        TopicItem item = (TopicItem) data;
        // Visibility and the collected state are set on every bind because a reused row may still
        // carry the previous item's values.
        collect.setVisibility(item.isShowCollect() ? View.VISIBLE : View.GONE);
        collect.setCollect(item.isCollect());
        title.setText(item.getTitle());
        title.setRead(item.isIsread());
        // A null or empty summary is set to GONE so it takes no space. A non-empty one must be
        // made VISIBLE again because an earlier bind may have hidden it.
        if (TextUtils.isEmpty(item.getDesc())) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(item.getDesc());
        }
        // Passes the hot count, both hot views and the resources to DataTools, which fills them.
        DataTools.getHotNum(hot, hotStr, item.getHot(), getResources());
    }

    /** 收藏按钮的点击；布局加载完成前调用无效 */
    public void setCollectListener(OnClickListener listener) {
        // Before inflation finishes collect is null, and the listener is dropped rather than
        // stored for later.
        if (collect != null) {
            collect.setOnClickListener(listener);
        }
    }

    /**
     * The other TopicFragmentData entry points do nothing for this row.
     */
    @Override
    public void getData(Object data, int arg1, int arg2) {
    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView listView, int arg1, int arg2,
            boolean flag, int arg3, int arg4) {
    }
}
