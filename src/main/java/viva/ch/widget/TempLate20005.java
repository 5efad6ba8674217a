/*
 * A three-tile topic row. After inflation it binds the left, center and right tiles and registers
 * itself as their click listener. getData fills the tiles from the first items of a TopicBlock and
 * loads each image through GlideUtil. A click passes the tile's item, the stored list position and
 * the block's link URL to TopicItemClickUtil, then sends a pingback whose page id depends on the
 * tile and whose action code depends on the item's action. The getData overloads that take a
 * Bundle or a comment bar do nothing.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.SelfMediaActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.TopicItemClickUtil;

public class TempLate20005 extends LinearLayout implements TopicFragmentData,
        OnClickListener {

    private TopicBlock mData;
    private ImageView template20005_img_left;
    private ImageView template20005_img_center;
    private ImageView template20005_img_right;
    private TextView template20005_text_left;
    private TextView template20005_text_center;
    private TextView template20005_text_right;
    private TopicItem itemLeft;
    private TopicItem itemCenter;
    private TopicItem itemRight;
    private RelativeLayout left;
    private RelativeLayout center;
    private RelativeLayout right;
    private Context context;
    private int position;

    public TempLate20005(Context context) {
        super(context);
    }

    public TempLate20005(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lookups need the inflated children, which onFinishInflate guarantees. getData and onClick
     * use these fields without null checks.
     */
    public void autoLoad_template20005() {
        template20005_img_left = (ImageView) findViewById(R.id.template20005_img_left);
        template20005_text_left = (TextView) findViewById(R.id.template20005_text_left);
        template20005_img_center = (ImageView) findViewById(R.id.template20005_img_center);
        template20005_text_center = (TextView) findViewById(R.id.template20005_text_center);
        template20005_img_right = (ImageView) findViewById(R.id.template20005_img_right);
        template20005_text_right = (TextView) findViewById(R.id.template20005_text_right);
        left = (RelativeLayout) findViewById(R.id.template20005_relativelayout_left);
        center = (RelativeLayout) findViewById(R.id.template20005_relativelayout_center);
        right = (RelativeLayout) findViewById(R.id.template20005_relativelayout_right);

        left.setOnClickListener(this);
        center.setOnClickListener(this);
        right.setOnClickListener(this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the tiles are not bound, so no click listeners are set.
        if (isInEditMode())
            return;
        autoLoad_template20005();
    }

    @Override
    public void getData(Object object, int pos, int position) {
        context = getContext();
        if (object != null && object instanceof TopicBlock && context != null) {
            mData = (TopicBlock) object;
            this.position=position;
            // Resetting here makes leftover tiles do nothing on click; otherwise they would open
            // an item from an earlier block.
            itemLeft = null;
            itemCenter = null;
            itemRight = null;
            ArrayList<TopicItem> items = mData.getTopicItems();
            // Only the first three items are used and extras are ignored. With fewer than three,
            // the remaining tiles keep their earlier text and image but have no item, so a click
            // on them does nothing.
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    itemLeft = items.get(i);
                    template20005_text_left.setText(itemLeft.getSubtitle());
                    GlideUtil.loadImage(context, itemLeft.getImg(), 0.1f, template20005_img_left, null);
                } else if (i == 1) {
                    itemCenter = items.get(i);
                    template20005_text_center.setText(itemCenter.getSubtitle());
                    GlideUtil.loadImage(context, itemCenter.getImg(), 0.1f, template20005_img_center, null);
                } else if (i == 2) {
                    itemRight = items.get(i);
                    template20005_text_right.setText(itemRight.getSubtitle());
                    GlideUtil.loadImage(context, itemRight.getImg(), 0.1f, template20005_img_right, null);
                }
            }
        }
    }

    @Override
    public void getData(Object object, Bundle bundle,
                        LayoutInflater layoutInflater, String tabId) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar barView,
                        XListView listView, int itemPos, int type, boolean isSupport,
                        int circleId, int position) {

    }

    @Override
    public void onClick(View v) {
        // Each case checks its item first, because tiles beyond the block's item count have none.
        // mData is always set whenever an item is, so getLinkUrl has a block to read.
        switch (v.getId()) {
            case R.id.template20005_relativelayout_left:
                if (itemLeft == null) break;
                TopicItemClickUtil.onFocusClick(itemLeft, getContext(), position, false, mData.getLinkUrl());
                pingBack(itemLeft, v.getId());
                break;
            case R.id.template20005_relativelayout_right:
                if (itemRight == null) break;
                TopicItemClickUtil.onFocusClick(itemRight, getContext(), position, false, mData.getLinkUrl());
                pingBack(itemRight, v.getId());
                break;
            case R.id.template20005_relativelayout_center:
                if (itemCenter == null) break;
                TopicItemClickUtil.onFocusClick(itemCenter, getContext(), position, false, mData.getLinkUrl());
                pingBack(itemCenter, v.getId());
                break;
        }
    }

    /**
     * Builds one pingback. pid is chosen by tile id and acttype by the item's action code, and
     * either stays empty when no case matches. The tile id itself goes into extra key e33 as a
     * decimal string.
     */
    private void pingBack(TopicItem item, int id) {
        String pid = "";
        switch (id) {
            case R.id.template20005_relativelayout_left:
                pid = "011070017";
                break;
            case R.id.template20005_relativelayout_right:
                pid = "011070019";
                break;
            case R.id.template20005_relativelayout_center:
                pid = "011070018";
                break;
        }
        String acttype = "";
        int actionType = item.getAction();
        switch (actionType) {
            case 0:
                // For action 0, acttype stays empty when this view is hosted in SelfMediaActivity,
                // so the event is still sent, without a code.
                if (!(getContext() instanceof SelfMediaActivity)) {
                    acttype = "01129";
                }


                break;
            case 5:
                acttype = "01162";
                break;
            case 13:
                // For action 13 the code depends on the sub-type: only 8 and 2 have one, and any
                // other leaves acttype empty.
                if (item.getStypeid() == 8) {
                    acttype = "01136";
                } else if (item.getStypeid() == 2) {
                    acttype = "01137";
                }
                break;
            // Actions 6 and 104 share one code.
            case 6:
            case 104:
                acttype = "01135";
                break;
            case 15:
                acttype = "01139";
                break;
            case 105:
                acttype = "01118";
                break;
            case 101:
                acttype = "01121";
                break;
            case 102:
                acttype = "01125";
                break;
        }
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e33", "" + id);

        // The two middle fields are empty strings. The bean and its extra are then handed to
        // PingBackUtil.JsonToString with this view's context.
        PingBackBean obj = new PingBackBean(pid,
                "", "", acttype);
        obj.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(obj, getContext());
    }

}
