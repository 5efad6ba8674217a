/*
 * Shows a titled horizontal strip of covers for a TopicBlock, choosing the content by the block's
 * template number. For 217, each item is wrapped as a MagazineItem for a MagListItemAdapter. For
 * 216, items are flagged as followed or not against the user's brand subscriptions and handed to a
 * MagListBrandAdapter. Both paths size the covers from the screen width and set the RecyclerView's
 * height to one cover plus a fixed dp margin. The RecyclerView and its horizontal layout manager
 * are set up in onFinishInflate, so the view must be inflated before getData is called.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.adapter.MagListBrandAdapter;
import viva.ch.adapter.MagListItemAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.AndroidUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.StringUtil;

public class Template217View extends RelativeLayout implements TopicFragmentData {

    RecyclerView recyclerView;
    TextView title;
    Context mContext;
    MagListItemAdapter mMagListItemAdapter;
    /**
     * Reused across 217 bindings: the list is cleared and refilled rather than replaced.
     */
    ArrayList<MagazineItem> mMagazineItems;
    /**
     * Cover width and height in pixels, recomputed on every binding.
     */
    int mCloWidth;
    int mCloHeight;

    public Template217View(Context context) {
        super(context);
        mContext = context;
    }

    public Template217View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template217View(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void loadTemplate217ViewId() {
        recyclerView = (RecyclerView)findViewById(R.id.item_recycler_listview);
        title = (TextView)findViewById(R.id.magazine_list_item_group_title);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A fixed size tells RecyclerView that adapter changes do not alter its own size. Its
        // height is set explicitly on each binding instead.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }

        loadTemplate217ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void getData(Object obj, int size, int year) {
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater,
            String device) {
        // A block with any template other than 216 or 217 leaves the view unchanged.
        if (mContext != null && obj != null && obj instanceof TopicBlock) {
            TopicBlock block = (TopicBlock) obj;
            if (block.getTemplate() == 216) {
                set216Data(block);
            } else if (block.getTemplate() == 217) {
                set217Data(block);
            }

        }
    }

    void set217Data(TopicBlock block) {
        String blkTitle = block.getTitle();
        if (!StringUtil.isEmpty(blkTitle)) {
            title.setText(blkTitle);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        ArrayList<TopicItem> itemList = block.getTopicItems();
        if (mMagazineItems != null) {
            mMagazineItems.clear();
        } else {
            mMagazineItems = new ArrayList<MagazineItem>();
        }

        // Items are wrapped one to one, in block order.
        for (TopicItem item : itemList) {
            MagazineItem magItem = new MagazineItem(item);
            mMagazineItems.add(magItem);
        }

        // The width fits about 2.9 covers across the screen, less 12 px. On a 1080 px screen,
        // (1080 - 12) / 2.9 = 368.3, which casts to 368, and the 4:3 height is 368 * 4 / 3 = 490
        // under integer division.
        mCloWidth = (int) ((DeviceUtil.getScreenWidth(mContext) - 12) / 2.9);
        mCloHeight = mCloWidth * 4 / 3;
        // A new adapter is built on every binding, over the shared list.
        mMagListItemAdapter = new MagListItemAdapter(mContext, mMagazineItems, mCloWidth, mCloHeight);

        ViewGroup.LayoutParams lay = recyclerView.getLayoutParams();
        // The strip is one cover tall plus 46 dp. The 216 path adds 62 dp instead.
        lay.height = mCloHeight + AndroidUtil.dip2px(mContext, 46);

        recyclerView.setLayoutParams(lay);
        recyclerView.setAdapter(mMagListItemAdapter);
    }

    void set216Data(TopicBlock block) {
        String blkTitle = block.getTitle();
        if (!TextUtils.isEmpty(blkTitle)) {
            title.setVisibility(View.VISIBLE);
            title.setText(blkTitle);
        } else {
            title.setVisibility(View.GONE);
        }

        ArrayList<TopicItem> itemList = block.getTopicItems();
        mCloWidth = (int) ((DeviceUtil.getScreenWidth(mContext) - 12) / 2.9);
        mCloHeight = mCloWidth * 4 / 3;
        // The current user's subscriptions are read from the local DAO on every binding, on the
        // calling thread.
        ArrayList<Subscription> brands =
            DAOFactory.getSubscriptionDAO().getMySubscription(
                    VivaApplication.getUser(mContext).getUid());
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // type 2: brand subscriptions
        for (Subscription sub : brands) {
            if (sub.getType() == 2) {
                ids.add(sub.getId());
            }
        }
        // URLs that contain a colon are skipped and keep their follow flag. All other URLs are
        // parsed as integer brand ids, so they must be numeric. An item is marked followed only if
        // its id is among the type 2 subscriptions.
        for (TopicItem topic : itemList) {
            if (!topic.getUrl().contains(":")) {
                if (ids.contains(Integer.valueOf(topic.getUrl()))) {
                    topic.setIsFollowed(1);
                } else {
                    topic.setIsFollowed(0);
                }
            }

        }
        ids.clear();
        MagListBrandAdapter magListBrandAdapter = new MagListBrandAdapter(mContext, itemList, mCloWidth, mCloHeight);

        ViewGroup.LayoutParams lay = recyclerView.getLayoutParams();
        lay.height = mCloHeight + AndroidUtil.dip2px(mContext, 62);

        recyclerView.setLayoutParams(lay);
        recyclerView.setAdapter(magListBrandAdapter);
    }

    @Override
    public void getData(Object obj, ArticleCommentBar mArticleCommentBar,
                        XListView mListView, int size, int year, boolean aws, int type, int clickPosition) {

    }

    /**
     * The adapter stays null until a 217 block is bound, and a 216 binding does not replace it.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public MagListItemAdapter getmMagListItemAdapter() {
        return mMagListItemAdapter;
    }
}
