/*
 * Feeds a list of community users, building each row in the layout picked by the constructor's
 * vTag, with avatar, nickname, title, level ring and a toggle image. Tapping the toggle flips the
 * item's friends flag between 0 and 1 at once, then followMethod sends that value on a new thread
 * and posts the result code to mHandler, which keeps or reverts the flag, broadcasts the change
 * through updataFollow and refreshes the list. Tapping a row or avatar opens that user's home page
 * through the hosting fragment's activity. Values given to setRank and setHight are read only by
 * later getView calls.
 */
package viva.ch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.community.CommunityFansFragment;
import viva.ch.fragment.community.CommunityGgBoyFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.community.Community_friendsList;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.LoginUtil;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

public class CommunityMasterAdapter extends BaseAdapter {
    /**
     * Shared backing list: click handlers and mHandler change the friends flag of its items in
     * place, so the data the adapter was built with also changes.
     */
    private List<Community_friendsList> listBean;
    private Context mContext;
    /**
     * Fixed by the constructor with no setter; 0 gives the ranked layout, 1 the fans layout, and
     * any other value makes getView return null.
     */
    private int vTag = -1;
    /**
     * Height read for the placeholder row; it stays 0 until setHight is called, because the
     * constructor's float of the same name is not stored here.
     */
    private int vHight;
    private Fragment mFragment;
    private Boolean isFromTaCommunity;
    private LayoutInflater mLayoutInflater;

    /**
     * Color strings parsed with Color.parseColor each time a ranked row is bound.
     */
    private static final String F66666 = "#666666";
    private static final String F03737 = "#F03737";
    private static final String Fddddd = "#dddddd";

    // 积分等级所需要的积分基数
    private final int lvlOne = 114;
    private final int lvlTow = 399;
    private final int lvlThree = 855;
    private final int lvlFour = 1710;
    private final int lvlFive = 3420;
    private final int lvlSix = 5130;
    private final int lvlSeven = 10374;

    private UserInfoModel userInfo;
    /**
     * Rank shown in the first ranked row; the initial -1 falls into the v_mynum_error branch if
     * setRank is never called.
     */
    private int vRank = -1;
    /**
     * Upper bound for a rank to be printed as a number.
     */
    private final int maxRank = 5000;
    /**
     * Action of the local broadcast sent by updataFollow.
     */
    private final String FOLLOWUPDATA = "change.follow.data";

    public CommunityMasterAdapter(List<Community_friendsList> listBean,
                                  Context mCt, int vTag, float vHight, Fragment fragment, Boolean isFromTaCommunity) {
        this.listBean = listBean;
        this.mContext = mCt;
        this.vTag = vTag;
        mFragment = fragment;
        this.isFromTaCommunity = isFromTaCommunity;
        // The inflater is fetched once here and reused by both row builders.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because vTag never changes, a recycled convertView always comes from the same row
        // builder, so each builder can cast its tag to its own holder type.
        View view = null;
        switch (vTag) {
            case 0:
                view = getVDaRenView(convertView, position, listBean.get(position));
                break;
            case 1:
                view = getVFansView(convertView, position, listBean.get(position));
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Binds a ranked row: caches child views in a ViewHolderDaRen on first inflation, styles the
     * row by position, then fills user data and attaches the toggle, avatar and row listeners anew
     * on every bind so recycled views act on the current position.
     */
    private View getVDaRenView(View convertView, int position,
                               Community_friendsList community_friendsList) {
        ViewHolderDaRen hodler = null;
        View view = null;
        if (convertView == null) {
            hodler = new ViewHolderDaRen();
            view = mLayoutInflater.inflate(R.layout.community_master_item, null, false);
            hodler.mid = (TextView) view.findViewById(R.id.master_id);
            hodler.icon = (ImageView) view.findViewById(R.id.master_icon);
            hodler.name = (TextView) view.findViewById(R.id.master_name);
            hodler.daren = (MasterTextView) view.findViewById(R.id.master_daren);
            hodler.guanzhu = (ImageView) view.findViewById(R.id.master_guanzhu);
            hodler.bar = (CircleProgressBar) view.findViewById(R.id.me_layout_new_header_experience);
            hodler.textTop = (TextView) view.findViewById(R.id.text_top);
            hodler.topNum = (TextView) view.findViewById(R.id.top_num);
            hodler.line = view.findViewById(R.id.view_line);
            hodler.top_list_num_l = (LinearLayout) view.findViewById(R.id.top_list_num_l);
            hodler.upImg = (ImageView) view.findViewById(R.id.me_layout_new_header_upper_miter);
            hodler.bottomImg = (ImageView) view.findViewById(R.id.me_layout_new_header_middle_milter);
            hodler.master_Num = (TextView) view.findViewById(R.id.master_num);
            view.setTag(hodler);
        } else {
            hodler = (ViewHolderDaRen) convertView.getTag();
            view = convertView;
        }

        // The first row is highlighted with the pressed drawable and red text, and it is the only
        // row whose rank block stays visible; every other row is set back to grey and hides it,
        // which undoes styling left on a recycled view.
        if (position == 0) {
            if (LoginUtil.isLogin(mContext)) {

                // Worked cases: vRank 37 gives the v_mynum text followed by 37; -1 is at most 5000
                // and not 0, so it shows v_mynum_error; 0 or 6000 falls through to
                // v_mynum_default.
                if ((vRank > 0) && (vRank <= maxRank)) {
                    hodler.master_Num.setText(R.string.v_mynum);
                    hodler.master_Num.setText("" + hodler.master_Num.getText() + vRank);
                } else if ((vRank <= maxRank) && (vRank != 0)) {
                    hodler.master_Num
                            .setText(R.string.v_mynum_error);
                } else {
                    hodler.master_Num
                            .setText(R.string.v_mynum_default);
                }

            } else {
                hodler.master_Num
                        .setText(R.string.v_mynum_default);

            }

            hodler.mid.setBackgroundResource(R.drawable.heat_press_day);
            hodler.textTop.setTextColor(Color.parseColor(F03737));
            hodler.topNum.setTextColor(Color.parseColor(F03737));
            hodler.line.setVisibility(View.VISIBLE);
            hodler.top_list_num_l.setVisibility(View.VISIBLE);
        } else if (position == listBean.size() - 1) {
            hodler.mid.setBackgroundResource(R.drawable.heat_day);
            hodler.textTop.setTextColor(Color.parseColor(F66666));
            hodler.topNum.setTextColor(Color.parseColor(F66666));
            hodler.line.setVisibility(View.VISIBLE);
            hodler.top_list_num_l.setVisibility(View.GONE);
        } else {
            hodler.mid.setBackgroundResource(R.drawable.heat_day);
            hodler.textTop.setTextColor(Color.parseColor(F66666));
            hodler.topNum.setTextColor(Color.parseColor(F66666));
            hodler.line.setVisibility(View.VISIBLE);
            hodler.top_list_num_l.setVisibility(View.GONE);
        }
        // Displayed rank is one-based: position 0 shows 1.
        hodler.topNum.setText((position + 1) + "");

        // The toggle is hidden when the row's uid equals the logged-in id; its background below is
        // still set, so it is correct if a later bind shows the view again.
        if (Login.getLoginId(VivaApplication.getAppContext()) == listBean.get(
                position).getUid()) {// 如果id 是自身就隐藏掉关注按钮
            hodler.guanzhu.setVisibility(View.GONE);
        } else {
            hodler.guanzhu.setVisibility(View.VISIBLE);
        }

        // A friends value other than 0 or 1 leaves whatever background the recycled view had.
        if (listBean.get(position).getFriends() == 0) {
            hodler.guanzhu
                    .setBackgroundResource(R.drawable.v_list_unfollowing);
        } else if (listBean.get(position).getFriends() == 1) {
            hodler.guanzhu.setBackgroundResource(R.drawable.v_list_following);
        }
        // The listener needs a final reference to the holder to swap the background after the
        // click.
        final ViewHolderDaRen finalHodler = hodler;
        hodler.guanzhu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetConnected(mContext)) {
                    if (LoginUtil.isLogin(mContext)) {
                        // The flag and image flip before any request is sent; only mHandler can
                        // later undo this.
                        if (listBean.get(position).getFriends() == 0) {
                            listBean.get(position).setFriends(1);
                            finalHodler.guanzhu
                                    .setBackgroundResource(R.drawable.v_list_following);
                        } else if (listBean.get(position).getFriends() == 1) {
                            listBean.get(position).setFriends(0);
                            finalHodler.guanzhu
                                    .setBackgroundResource(R.drawable.v_list_unfollowing);
                        }
                        // Sends the already flipped value, so 1 means the request asks to follow
                        // and 0 to stop; with no network or login nothing changes.
                        followMethod(listBean.get(position).getFriends(),
                                listBean.get(position).getUid(), listBean.get(position));

                    } else {
                        LoginUtil.loginMethod(mContext);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
            }

        });
        // Avatar and goods images load through GlideUtil, with the user's status passed for the
        // avatar.
        GlideUtil.loadUserImg(mContext, listBean.get(position).getHeadIcon(), 0.1f, hodler.icon,
                listBean.get(position).getStatus());
        GlideUtil.loadUserFGoods(mContext, listBean.get(position).getGoods(), hodler.upImg, hodler.bottomImg);


        hodler.name.setText(listBean.get(position).getNickName());
        hodler.daren.setText(listBean.get(position).getTitle());
        // Must run on every bind, since a recycled view still holds the previous user's ring and
        // title state.
        setCircleProgress(hodler.daren, hodler.bar, position);
        hodler.icon.setOnClickListener(getOnClickListener(position));
        // Both the whole row and the avatar open the same home page.
        view.setOnClickListener(getOnClickListener(position));
        return view;
    }

    /**
     * Binds a fans row the same way as a ranked row, except that a placeholder item is sized and
     * hidden, and a click broadcasts the change through updataFollow before the request goes out.
     */
    private View getVFansView(View convertView, final int position,
                              Community_friendsList community_friendsList) {

        ViewHolderFans hodler = null;
        View view = null;
        if (convertView == null) {
            hodler = new ViewHolderFans();
            view = mLayoutInflater
                    .inflate(R.layout.community_master_item_undaren, null,
                            false);
            hodler.icon = (ImageView) view.findViewById(R.id.master_icon_un);
            hodler.name = (TextView) view.findViewById(R.id.master_name_un);
            hodler.daren = (MasterTextView) view
                    .findViewById(R.id.master_daren_un);
            hodler.guanzhu = (ImageView) view
                    .findViewById(R.id.master_guanzhu_un);
            hodler.bar = (CircleProgressBar) view
                    .findViewById(R.id.me_layout_new_header_experience_un);
            hodler.upImage = (ImageView) view.findViewById(R.id.me_layout_new_header_upper_miter_un);
            hodler.bottomImage = (ImageView) view.findViewById(R.id.me_layout_new_header_middle_milter_un);

            view.setTag(hodler);
        } else {
            hodler = (ViewHolderFans) convertView.getTag();
            view = convertView;
        }

        // 占位项：按设置的高度撑开并隐藏
        if (listBean.get(position).getUid() == -12138) {
            // Example: vHight 1200 and density 2.0 give a row 1197 pixels high; the row is made
            // invisible and returned before any data is bound.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (vHight - VivaApplication.config.getDensity() * 1.5)));
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        // Resets height and visibility, because a recycled view may have been used for the
        // placeholder row.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.VISIBLE);

        // Unlike the ranked row, the background is only updated when the toggle is shown.
        if (Login.getLoginId(VivaApplication.getAppContext()) == listBean.get(
                position).getUid()) {// 如果id 是自身就隐藏掉关注按钮
            hodler.guanzhu.setVisibility(View.GONE);
        } else {
            hodler.guanzhu.setVisibility(View.VISIBLE);
            if (listBean.get(position).getFriends() == 0) {
                hodler.guanzhu
                        .setBackgroundResource(R.drawable.v_list_unfollowing);
            } else if (listBean.get(position).getFriends() == 1) {
                hodler.guanzhu
                        .setBackgroundResource(R.drawable.v_list_following);
            }
        }

        final ViewHolderFans finalHodler = hodler;
        hodler.guanzhu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetConnected(mContext)) {
                    if (LoginUtil.isLogin(mContext)) {
                        if (listBean.get(position).getFriends() == 0) {
                            listBean.get(position).setFriends(1);
                            finalHodler.guanzhu
                                    .setBackgroundResource(R.drawable.v_list_following);
                        } else if (listBean.get(position).getFriends() == 1) {
                            listBean.get(position).setFriends(0);
                            finalHodler.guanzhu
                                    .setBackgroundResource(R.drawable.v_list_unfollowing);
                        }

                        // This broadcast carries the flipped flag before the server answers;
                        // mHandler broadcasts again once the result arrives.
                        updataFollow(listBean.get(position));
                        followMethod(listBean.get(position).getFriends(), listBean.get(position).getUid(), listBean.get(position));
                    } else {
                        LoginUtil.loginMethod(mContext);
                    }
                } else {
                    ToastUtils.instance().showTextToast(
                            R.string.network_not_available);
                }
            }
        });

        // Same loading as the ranked row but with 1f instead of 0.1f as the third argument.
        GlideUtil.loadUserImg(mContext, listBean.get(position).getHeadIcon(), 1f, hodler.icon,
                listBean.get(position).getStatus());
        GlideUtil.loadUserFGoods(mContext, listBean.get(position).getGoods(), hodler.upImage, hodler.bottomImage);

        hodler.name.setText(listBean.get(position).getNickName());
        hodler.daren.setText(listBean.get(position).getTitle());
        setCircleProgress(hodler.daren, hodler.bar, position);

        view.setOnClickListener(getOnClickListener(position));
        hodler.icon.setOnClickListener(getOnClickListener(position));
        return view;
    }

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the adapter,
     * so results from followMethod's worker threads are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what value is the server result code; any code other than 0 or -9203 is ignored,
            // which leaves the flag as the click set it.
            switch (msg.what) {
                // Success: writes the sent value back onto the item, broadcasts it and redraws the
                // list.
                case 0:
                    Bundle bundle = msg.getData();
                    Community_friendsList friend = (Community_friendsList) bundle.getSerializable("friend");
                    friend.setFriends(bundle.getInt("type"));
                    updataFollow(friend);
                    notifyDataSetChanged();
                    break;
                case -9203:
                    Bundle bundle1 = msg.getData();
                    Community_friendsList friend1 = (Community_friendsList) bundle1.getSerializable("friend");
                    int type = bundle1.getInt("type");
                    // For -9203 a follow attempt (type 1) is turned back to 0 and any other type
                    // is kept, then the v_maxnum message is shown.
                    friend1.setFriends(type == 1 ? 0 : type);
                    updataFollow(friend1);
                    notifyDataSetChanged();
                    ToastUtils.instance().showTextToast(R.string.v_maxnum);
                    break;
            }
        }
    };

    /**
     * Each call starts its own thread, so quick repeated taps can leave several requests in flight
     * whose results are handled in whatever order they arrive.
     */
    private void followMethod(final int type, final int uid, final Community_friendsList friend) {
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                Result<Boolean> result = new HttpHelper().follow(type, uid);
                // A null result posts nothing, so the optimistic change made on click stays as it
                // is.
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("friend", friend);
                    bundle.putInt("type", type);
                    Message message = new Message();
                    message.setData(bundle);
                    // The item and the value sent travel in the Bundle so the handler can act on
                    // that item and not on whatever row holds this position later.
                    message.what = result.getCode();
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Builds a new listener per bind that captures the position, so it opens the user for the
     * current item.
     */
    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs mFragment to be attached, since its activity starts
                // PersonalHomePageActivity with the item's uid and the fixed arguments 20 and 100.
                PersonalHomePageActivity.invokeForResult(mFragment.getActivity(), listBean.get(position).getUid(), 20, 100);
            }
        };
    }

    /**
     * The list is not refreshed here; the new rank appears when row 0 is next bound.
     */
    public void setRank(int vRank) {
        this.vRank = vRank;
    }

    /**
     * View cache for the ranked layout, stored as the row's tag on inflation.
     */
    private class ViewHolderDaRen {
        TextView mid;
        ImageView icon;
        TextView name;
        MasterTextView daren;
        ImageView guanzhu;
        CircleProgressBar bar;
        TextView textTop;
        TextView topNum;
        View line;
        LinearLayout top_list_num_l;
        TextView master_Num;
        ImageView upImg, bottomImg;
    }

    /**
     * View cache for the fans layout, stored as the row's tag on inflation.
     */
    private class ViewHolderFans {
        ImageView icon;
        TextView name;
        MasterTextView daren;
        ImageView guanzhu;
        CircleProgressBar bar;
        ImageView upImage;
        ImageView bottomImage;

    }

    /**
     * @param vHight 设置屏幕高度
     */
    public void setHight(int vHight) {
        // Should be set before the placeholder row is bound, or its height comes from 0.
        this.vHight = vHight;
    }

    /**
     * Broadcasts the changed item locally under FOLLOWUPDATA with a friends extra and an isFans
     * flag.
     */
    private void updataFollow(Community_friendsList friend) {
        Intent intent = new Intent(FOLLOWUPDATA);// 取消关注刷新头像列表


        intent.putExtra("friends", friend);
        // isFans is true for CommunityGgBoyFragment and false for CommunityFansFragment; for any
        // other host fragment no broadcast is sent.
        if (mFragment instanceof CommunityGgBoyFragment) {
            intent.putExtra("isFans", true);
            LocalBroadcastManager.getInstance(
                    VivaApplication.getInstance()
                            .getApplicationContext()).sendBroadcast(intent);
        } else if (mFragment instanceof CommunityFansFragment) {
            intent.putExtra("isFans", false);
            LocalBroadcastManager.getInstance(
                    VivaApplication.getInstance()
                            .getApplicationContext()).sendBroadcast(intent);
        }


    }

    // 设置用户圆环进度条提示
    private void setCircleProgress(MasterTextView daren, CircleProgressBar bar, int position) {
        // Levels 0 and 1 share lvlOne, and levels 2 to 7 each use their own base value; any other
        // level changes neither view, so they keep state from a recycled row.
        if (listBean.get(position).getLvl() == 1
                || listBean.get(position).getLvl() == 0) {
            // In every level branch a status of 1 or less draws the ring at 50 and gives the title
            // -1, whatever the level.
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                // Worked case: level 3 with status 2 reaches the lvlThree branch and passes 855 to
                // both setSignleColor and setProgressNotUi.
                bar.setSignleColor(lvlOne, false);
                daren.setProgressNotUi(lvlOne);
            }

        } else if (listBean.get(position).getLvl() == 2) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlTow, false);
                daren.setProgressNotUi(lvlTow);
            }


        } else if (listBean.get(position).getLvl() == 3) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlThree, false);
                daren.setProgressNotUi(lvlThree);
            }


        } else if (listBean.get(position).getLvl() == 4) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlFour, false);
                daren.setProgressNotUi(lvlFour);
            }


        } else if (listBean.get(position).getLvl() == 5) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlFive, false);
                daren.setProgressNotUi(lvlFive);
            }


        } else if (listBean.get(position).getLvl() == 6) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlSix, false);
                daren.setProgressNotUi(lvlSix);
            }


        } else if (listBean.get(position).getLvl() == 7) {
            if (listBean.get(position).getStatus() <= 1) {// 设置用户头像处于0未激活，1:激活，2:认证 ，如果非认证用户给的
                // color值为-1
                bar.setCircleProgress(50, true);
                daren.setProgressNotUi(-1);
            } else {
                bar.setSignleColor(lvlSeven, false);
                daren.setProgressNotUi(lvlSeven);
            }


        }
    }


}
