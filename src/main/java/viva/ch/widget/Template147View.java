/*
 * Binds a TopicItem into an article card: a title with read state, an optional description, a hot
 * count, a collect button and a row of avatars for users who liked the item. onFinishInflate looks
 * up the children, and getData then fills them. The avatar row's click listener reads the
 * topicItem field when the click happens, so it always uses the most recently bound item. The host
 * attaches the collect handler through setCollectOnClickListener, and onDetachedFromWindow removes
 * the card's and the collect button's listeners.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.UserListActivity;
import viva.ch.bean.LikeUserImg;
import viva.ch.bean.UserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;

/**
 * 用户属性自己喜欢的匣子卡
 * Template147View
 *
 */
public class Template147View extends RelativeLayout implements TopicFragmentData {

    private TopicTitleTextView title;
    private TextView desc;
    private TextView tv;
    private TextView hot;
    private ImageView hotstring;
    private TextView makeTop;

    /**
     * 收藏按钮
     */
    private CollectionTextView template103_collect;

    private Context mContext;

    /**
     * 用户列表布局
     */
    private RelativeLayout relaUser;
    private CircularImage img1;
    private CircularImage img2;
    private CircularImage img3;
    private CircularImage img4;
    private TextView tvNum;
    /**
     * Holds the last item passed to getData. The avatar-row listener reads this field at click
     * time.
     */
    private TopicItem topicItem;

    public Template147View(Context context) {
        super(context);
        mContext = context;
    }

    public Template147View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template147View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Resolves every child view, so it must run once after inflation. The avatar row ids are the
     * shared tem146 ones.
     */
    private void loadTemplate103ViewId() {
        title = (TopicTitleTextView) findViewById(R.id.template147_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        makeTop = (TextView) findViewById(R.id.template_make_top);
        hotstring = (ImageView) findViewById(R.id.template_hot_count_textViewString);
        template103_collect = (CollectionTextView) findViewById(R.id.template147_collect);
        desc = (TextView) findViewById(R.id.template147_desc);
        /**用户列表**/
        relaUser = (RelativeLayout) findViewById(R.id.template147_user_rela);
        img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
        img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
        img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
        img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
        tvNum = (TextView) findViewById(R.id.tem146_user_num);
        tv = (TextView) findViewById(R.id.tem146_user_text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.isInEditMode()) {
            return;
        }
        loadTemplate103ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach the card's click and long-click listeners are dropped, along with the collect
        // listener, so a host must set them again after the view is reattached.
        this.setOnClickListener(null);
        this.setOnLongClickListener(null);
        if (template103_collect != null) {
            template103_collect.setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, Bundle args, LayoutInflater mInflater, String subInfo) {
        // Falls back to getContext() when the stored context is null, and gives up only when both
        // are null.
        if (mContext == null) {
            if (getContext() == null) {
                return;
            } else {
                mContext = getContext();
            }
        }
        if (data != null && data instanceof TopicItem) {
            topicItem = (TopicItem) data;
            if (topicItem.isShowCollect()) {
                template103_collect.setVisibility(View.VISIBLE);
            } else {
                template103_collect.setVisibility(View.GONE);
            }
            // Collect state is set even when the button is hidden, so a reused card never shows a
            // stale value once it becomes visible.
            template103_collect.setCollect(topicItem.isCollect());
            String topicTitle = topicItem.getTitle();
            title.setText(topicTitle);
            // Read state follows the bound item, so a reused view does not keep an earlier value.
            if (topicItem.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }
            // desc is hidden when empty and shown otherwise.
            if (TextUtils.isEmpty(topicItem.getDesc())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
            }
            desc.setText(topicItem.getDesc());

            /**热度**/
            int hotnum = topicItem.getHot();
            // DataTools.getHotNum fills both the hot text view and its companion image from the
            // number.
            DataTools.getHotNum(hot, hotstring, hotnum, mContext.getResources());
            /**用户列表数据**/
            UserInfo userIninfo = topicItem.getUserInfo();
            final int userlistType;
            // The avatar row appears only when UserInfo exists and the like count is positive.
            // Otherwise the whole row is hidden.
            if (topicItem.getUserInfo() != null && topicItem.getUserInfo().getLikeCount() > 0) {
                relaUser.setVisibility(View.VISIBLE);

                ArrayList<LikeUserImg> likelist = userIninfo.getLikeUserList();
                if (likelist != null && likelist.size() > 0) {
                    int num = likelist.size();
                    // The first three avatars are hidden first, and one is shown for each list
                    // entry up to index 2. A list of 2 shows img1 and img2 and hides img3, and
                    // entries past the third are ignored.
                    if (num > 0) {//前三个头像
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.GONE);
                        for (int i = 0; i < num; i++) {
                            if (i == 0) {
                                img1.setVisibility(View.VISIBLE);
                                GlideUtil.loadUserImg(mContext, likelist.get(i).getHeadIcon(), 1f, img1, likelist.get(i).getStatus());
                            } else if (i == 1) {
                                img2.setVisibility(View.VISIBLE);
                                GlideUtil.loadUserImg(mContext, likelist.get(i).getHeadIcon(), 1f, img2, likelist.get(i).getStatus());
                            } else if (i == 2) {
                                img3.setVisibility(View.VISIBLE);
                                GlideUtil.loadUserImg(mContext, likelist.get(i).getHeadIcon(), 1f, img3, likelist.get(i).getStatus());
                            }
                        }
                    }
                } else {
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                }
                int likeCount = userIninfo.getLikeCount();
                // The count label is capped: 150 shows "99+", while 42 shows "42".
                if (likeCount > 99) {
                    tvNum.setText("99+");
                } else {
                    tvNum.setText(String.valueOf(likeCount));
                }
                // The fourth avatar is only toggled here and gets no image. It shows when more
                // than three users liked the item.
                if (likeCount > 3) {//第四个头像
                    img4.setVisibility(View.VISIBLE);
                } else {
                    img4.setVisibility(View.GONE);
                }
                // A UserInfo type of 1 picks the friends text and list type 3. Any other type
                // picks the same-interest text and list type 4.
                if (topicItem.getUserInfo().getType() == 1) {
                    tv.setText("位好友向您推荐这篇文章");
                    userlistType = 3;
                } else {
                    tv.setText("位同兴趣用户向您推荐这篇文章");
                    userlistType = 4;
                }
                relaUser.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Concatenating with "" passes the URL as a String. A null URL becomes the
                        // text "null".
                        UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());
                    }
                });
            } else {
                relaUser.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before inflation the collect view is null, so the listener is silently dropped.
     */
    public void setCollectOnClickListener(OnClickListener li) {
        if (template103_collect != null) {
            template103_collect.setOnClickListener(li);
        }
    }

    @Override
    public void getData(Object data, int type, int count) {
    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView mListView, int type, int commentCount, boolean showCollection, int likeCount, int displayCount) {

    }
}
