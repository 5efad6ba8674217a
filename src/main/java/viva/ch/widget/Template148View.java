/*
 * Binds a TopicItem into a card with a fixed-size thumbnail, a title, a live-status badge with a
 * participant or start-time line, a hot count and a row of liker avatars. After onFinishInflate
 * has looked up the children, getData picks one of two display modes by stypeid. Type 18 shows the
 * live badge and time line chosen by status, and every other type shows the hot count. The avatar
 * row follows the same rules as the other templates: up to three loaded avatars, a capped count,
 * and a click that opens UserListActivity.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.UserListActivity;
import viva.ch.app.VivaApplication;
import viva.ch.bean.LikeUserImg;
import viva.ch.bean.UserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;

/**
 * 用户属性自己喜欢的匣子卡片
 * Template148View
 *
 */
public class Template148View extends LinearLayout implements TopicFragmentData {

    ImageView image, liveState, hotString;
    TopicTitleTextView title;
    TextView hot, time, makeTop;
    ViewGroup relaUser;
    CircularImage img1;
    CircularImage img2;
    CircularImage img3;
    CircularImage img4;
    TextView tvNum;
    TextView tv;
    Context mContext;

    public Template148View(Context context) {
        super(context);
        mContext = context;
    }

    public Template148View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template148View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Resolves every child view and must run after inflation. The avatar row ids are the shared
     * tem146 ones.
     */
    void loadTemplate148ViewId() {
        image = (ImageView) findViewById(R.id.template148_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template148_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        time = (TextView) findViewById(R.id.template_update_time_textView);
        makeTop = (TextView) findViewById(R.id.template_make_top);
        liveState = (ImageView) findViewById(R.id.template_jiaobiao_icon);
        hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);

        /**用户列表**/
        relaUser = (ViewGroup) findViewById(R.id.template148_user_rela);
        img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
        img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
        img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
        img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
        tvNum = (TextView) findViewById(R.id.tem146_user_num);
        tv = (TextView) findViewById(R.id.tem146_user_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the card's own click and long-click listeners on detach. The avatar-row listener
        // is left in place.
        this.setOnClickListener(null);
        this.setOnLongClickListener(null);
        super.onDetachedFromWindow();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.isInEditMode()) {
            return;
        }
        loadTemplate148ViewId();
    }

    @Override
    public void getData(final Object data, Bundle args, LayoutInflater mInflater, String subInfo) {
        // Unlike Template147View, a null context makes the method return without falling back to
        // getContext().
        if (mContext == null) {
            return;
        }
        if (data != null && data instanceof TopicItem) {
            final TopicItem topicItem = (TopicItem) data;
            // The cast applies to the product, so a fractional density is kept. At 2.75 the size
            // is 291 by 184 px.
            int width = (int) (VivaApplication.config.getDensity() * 106);
            int height = (int) (VivaApplication.config.getDensity() * 67);
            // args must be non-null. The size keys go into the caller's bundle, and right after
            // the image request the whole bundle is cleared, including any keys the caller had put
            // in it.
            args.putInt("width", width);
            args.putInt("height", height);
            GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, image, args);
            /**释放资源**/
            args.clear();
            /**已读**/
            if (topicItem.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }
            // An empty title hides the view without resetting its text, so the old text stays
            // behind the hidden view.
            if (TextUtils.isEmpty(topicItem.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(topicItem.getTitle());
            }

            /*数据处理*/
            if (topicItem.getStypeid() == 18) {
                // For stypeid 18 the hot count is hidden, and the status picks the badge and the
                // time line. Any other status hides time and liveState.
                hot.setVisibility(View.GONE);
                hotString.setVisibility(View.GONE);
                switch (topicItem.getStatus()) {
                    case 1://正在直播中

                        time.setVisibility(View.VISIBLE);
                        // The participant line is hidden when the count is 0 or less and shows the
                        // fixed "100万+人参与" label above 999999. Otherwise it shows the raw number,
                        // so 5230 gives "5230人参与".
                        if (topicItem.getSubCount() <= 0) {
                            time.setVisibility(View.GONE);
                        } else if (topicItem.getSubCount() > 999999) {
                            time.setText("100万+人参与");
                        } else {
                            time.setText(topicItem.getSubCount() + "人参与");
                        }

                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_liveing);


                        break;
                    case 2://直播预告
                        // A preview shows a start time only when the item's time is positive.
                        // DateUtil.getLiveTime formats that time, and appending "" makes it a
                        // String.
                        if (topicItem.getTime() > 0) {
                            time.setVisibility(View.VISIBLE);
                            time.setText(DateUtil.getLiveTime(topicItem.getTime()) + "");
                        } else {
                            time.setVisibility(View.GONE);
                        }

                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_trailer);
                        break;
                    // Status 3 uses the same participant rules as status 1 but shows the review
                    // badge.
                    case 3://直播回顾

                        time.setVisibility(View.VISIBLE);
                        if (topicItem.getSubCount() <= 0) {
                            time.setVisibility(View.GONE);
                        } else if (topicItem.getSubCount() > 999999) {
                            time.setText("100万+人参与");
                        } else {
                            time.setText(topicItem.getSubCount() + "人参与");
                        }

                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_review);
                        break;
                    default:
                        time.setVisibility(View.GONE);
                        liveState.setVisibility(View.GONE);
                        break;
                }

            } else {/*热度*/
                // Outside stypeid 18, the time line is hidden here.
                time.setVisibility(View.GONE);
                // The hot count comes from the same DataTools.getHotNum helper used by
                // Template147View.
                int hotnum = topicItem.getHot();
                DataTools.getHotNum(hot, hotString, hotnum, mContext.getResources());
                liveState.setVisibility(View.GONE);
            }
            /**用户列表数据**/
            UserInfo userIninfo = topicItem.getUserInfo();
            final int userlistType;
            // The avatar row needs a UserInfo with a positive like count. Otherwise it is hidden
            // and keeps any earlier click listener.
            if (topicItem.getUserInfo() != null && topicItem.getUserInfo().getLikeCount() > 0) {
                relaUser.setVisibility(View.VISIBLE);

                ArrayList<LikeUserImg> likelist = userIninfo.getLikeUserList();
                if (likelist != null && likelist.size() > 0) {
                    int num = likelist.size();
                    // The first three avatars are cleared, then one is shown for each entry up to
                    // index 2. A single entry shows only img1.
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
                // The count label is capped: 100 shows "99+" and 7 shows "7".
                if (likeCount > 99) {
                    tvNum.setText("99+");
                } else {
                    tvNum.setText(String.valueOf(likeCount));
                }
                // The fourth avatar has no image and only signals that more than three users liked
                // the item.
                if (likeCount > 3) {//第四个头像
                    img4.setVisibility(View.VISIBLE);
                } else {
                    img4.setVisibility(View.GONE);
                }
                // A UserInfo type of 1 selects the friends text and list type 3. Any other type
                // selects the same-interest text and list type 4.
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

                        // The listener captures the final local topicItem, so each click opens the
                        // list for the item bound when the listener was set.
                        UserListActivity.invoke(mContext, userlistType, "" + topicItem.getUrl());
                    }
                });
            } else {
                relaUser.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getData(Object data, int type, int count) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView mListView, int type, int commentCount, boolean showCollection, int likeCount, int displayCount) {

    }
}
