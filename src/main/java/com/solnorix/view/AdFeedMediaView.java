/*
 * Feed ad card showing a cover image, a title and an alias; its start and reload buttons begin
 * inline video playback. A tap passes a network check, then a confirmation dialog when the
 * connection type is non-empty and not "WIFI", before addMediaView detaches and releases whatever
 * player VivaPlayerInstance holds globally. It then installs its own VivaAdPlayerView there. The
 * player listener switches the card between idle (start icon), loading (spinner), playing (player
 * layout) and failed (reload icon). Zooming out hands playback to MediaPlayActivity at the current
 * position, and close puts the card back to idle and releases the shared player.
 */
package com.solnorix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaAdPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

public class AdFeedMediaView extends FrameLayout {
    private Context mContext;

    /**
     * 标题
     */
    private RelativeLayout mNameLayout;
    /**
     * 定制
     */
    private RelativeLayout mAliasLayout;
    /**
     * 视频播放
     */
    private RelativeLayout mPlayLayout;
    /**
     * 封面
     */
    private RelativeLayout mCoverLayout;
    private ImageView mCoverIv;

    /**
     * 开始
     */
    private ImageView mStartIv;
    /**
     * 加载动画
     */
    private CircleImageView mCircleImageView;
    /**
     * 重开
     */
    private ImageView mReloadIv;

    /**
     * 根视图
     */
    private View mRootView;

    /**
     * Told only on zoom out, before the handoff to MediaPlayActivity.
     */
    public void setBizZoomListener(AdFeedView.OnBizPlayerViewZoomListener listener) {
        mOnBizPlayerViewZoomListener = listener;
    }

    private AdFeedView.OnBizPlayerViewZoomListener mOnBizPlayerViewZoomListener;

    public AdFeedMediaView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AdFeedMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Inflates the card layout by resource name and keeps the child views the playback states
     * toggle.
     */
    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "ad_layout_feed_media"), null);
        addView(mRootView);
        mNameLayout = mRootView.findViewById(Utils.getId(mContext, "layout_name"));
        mAliasLayout = mRootView.findViewById(Utils.getId(mContext, "layout_alias"));
        mPlayLayout = mRootView.findViewById(Utils.getId(mContext, "layout_player"));

        TextView tvName = mNameLayout.findViewById(Utils.getId(mContext, "tv_name"));
        TextView tvAlias = mAliasLayout.findViewById(Utils.getId(mContext, "tv_custom_alias"));
        // Title and alias colours follow the AdManager night-mode setting.
        if (AdManager.getInstance(mContext).isNightMode()) {
            tvName.setTextColor(Color.parseColor("#ffffff"));
            tvAlias.setTextColor(Color.parseColor("#5e5e5e"));
        } else {
            tvName.setTextColor(Color.parseColor("#333333"));
            tvAlias.setTextColor(Color.parseColor("#999999"));
        }

        mCoverLayout = mRootView.findViewById(Utils.getId(mContext, "layout_cover"));
        mStartIv = mRootView.findViewById(Utils.getId(mContext, "iv_start"));
        mCircleImageView = mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
        mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mReloadIv = mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));

        // Start is ignored while the spinner or the player layout is visible, so repeated taps
        // cannot create a second player.
        mStartIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCircleImageView.getVisibility() != View.VISIBLE && mPlayLayout.getVisibility() != View.VISIBLE) {
                    startPlay();
                }
            }
        });

        // Reload uses the same guard and the same start path as the start button.
        mReloadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCircleImageView.getVisibility() != View.VISIBLE && mPlayLayout.getVisibility() != View.VISIBLE) {
                    startPlay();
                }
            }
        });


    }

    private void startPlay() {
        // With no network, a short toast is shown and nothing else happens.
        if (NetworkUtils.isNetworkAvailable(mContext) == false) {
            Toast.makeText(mContext, "\u6682\u65e0\u7f51\u7edc\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
            return;
        }
        final String net = AppConfigUtils.getNet(mContext);
        // A known non-WIFI connection needs confirmation; an empty or unknown type plays straight
        // away.
        if (StringUtils.getInstance().isNullOrEmpty(net) == false && net.equals("WIFI") == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("\u6b63\u5728\u4f7f\u7528\u79fb\u52a8\u6570\u636e\u7f51\u7edc\uff0c\u6d41\u91cf\u8d39\u7528\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546");
            // Only the positive button goes on to create the player; the negative one just closes
            // the dialog.
            builder.setPositiveButton("\u7ee7\u7eed\u6b23\u8d4f", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    addMediaView();
                }
            });
            builder.setNegativeButton("\u653e\u5f03\u6b23\u8d4f", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be dismissed by back or outside taps, so the user must choose a
            // button.
            builder.setCancelable(false);
            // If showing fails, the error is printed and nothing plays.
            try {
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        addMediaView();
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
        if (mAdData != null) {
            // Cover size, e.g. a 1080px screen at density 3 gives 1080-30 = 1050 wide and
            // 1050*0.390625 = 410.16, so 410 high.
            int width = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 10);
            double height = width * 0.390625;
            mCoverIv = new ImageView(mContext);
            mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) height);
            // Clears any earlier cover so a reused card holds only one image.
            mCoverLayout.removeAllViews();
            mCoverLayout.addView(mCoverIv, params);
            Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData), mCoverIv);
        }
        // Runs even when adData is null; the text views are updated only when the new values are
        // non-empty, so earlier text is kept otherwise.
        TextView tvName = (TextView) mNameLayout.findViewById(Utils.getId(mContext, "tv_name"));
        TextView tvAlias = (TextView) mAliasLayout.findViewById(Utils.getId(mContext, "tv_custom_alias"));
        if (mAdData != null && mAdData.content != null && StringUtils.getInstance().isNullOrEmpty(mAdData.content.title) == false) {
            tvName.setText(mAdData.content.title);
        }
        if (mAdData != null && StringUtils.getInstance().isNullOrEmpty(mAdData.customAlias) == false) {
            tvAlias.setText(mAdData.customAlias);
        }
    }

    private AdData mAdData;

    public AdData getAdData() {
        return mAdData;
    }

    /**
     * 分享监听
     */
    private OnShareListener mShareListener;

    public void setShareListener(OnShareListener listener) {
        mShareListener = listener;
    }

    private VivaAdPlayerView mAdPlayerView;

    private void addMediaView() {
        // The flag is set first; close clears it again.
        VivaPlayerInstance.setBizMediaPlaying(true);
        // Only one inline player exists at a time: the previous global player, possibly another
        // card's, is detached and released before this one is registered.
        if (VivaPlayerInstance.mPlayerView != null) {
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        }
        if (VivaPlayerInstance.mCurrentPlayerView != null) {
            VivaPlayerInstance.mCurrentPlayerView.remove();
        }
        VivaPlayerInstance.release();
        // Loading state: the start and reload icons are hidden while the spinner runs until
        // onPrepared.
        mStartIv.setVisibility(View.INVISIBLE);
        mReloadIv.setVisibility(View.INVISIBLE);
        mCircleImageView.setVisibility(View.VISIBLE);
        mCircleImageView.start();
        mPlayLayout.removeAllViews();
        mAdPlayerView = new VivaAdPlayerView(mContext);
        // Registered globally so the next card's addMediaView can remove this player.
        VivaPlayerInstance.mPlayerView = mAdPlayerView;
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        mAdPlayerView.setIsContinue(false);
        mAdPlayerView.create();
        mAdPlayerView.setAdData(mAdData);
        mAdPlayerView.setScreenMode(0);
        mAdPlayerView.setShareListener(mShareListener);
        // Video height from getVideoHeight plus 53dp of extra room for the player view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getVideoHeight() + Utils.dip2px(mContext, 53));
        mPlayLayout.addView(mAdPlayerView, layoutParams);
        mAdPlayerView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

            // Ready: the player layout is shown and the spinner stopped.
            @Override
            public void onPrepared() {
                mStartIv.setVisibility(View.VISIBLE);
                mCircleImageView.setVisibility(View.INVISIBLE);
                mCircleImageView.stop();
                mReloadIv.setVisibility(View.INVISIBLE);
                mPlayLayout.setVisibility(View.VISIBLE);
            }

            // Back to idle without releasing the shared player.
            @Override
            public void onRemoveFromSuperView() {
                mStartIv.setVisibility(View.VISIBLE);
                mCircleImageView.setVisibility(View.INVISIBLE);
                mCircleImageView.stop();
                mReloadIv.setVisibility(View.INVISIBLE);
                mPlayLayout.setVisibility(View.INVISIBLE);
                mPlayLayout.removeAllViews();
            }

            @Override
            public void onZoomIn() {

            }

            // Notifies the zoom listener, then reads the position for MediaPlayActivity before
            // close releases the player; reversing the order would lose the position.
            @Override
            public void onZoomOut() {
                if (mOnBizPlayerViewZoomListener != null) {
                    mOnBizPlayerViewZoomListener.onZoomOut();
                }
                MediaPlayActivity.forward(mContext, mAdData, mShareListener, VivaPlayerInstance.getCurrentPosition());
                close();
            }

            @Override
            public void onDestroy() {
                close();
            }

            @Override
            public void onComplete() {
                close();
            }

            // Failure state: the player is released and only the reload icon is shown.
            @Override
            public void onReload() {
                VivaPlayerInstance.release();
                mStartIv.setVisibility(View.INVISIBLE);
                mCircleImageView.setVisibility(View.INVISIBLE);
                mCircleImageView.stop();
                mReloadIv.setVisibility(View.VISIBLE);
                mPlayLayout.setVisibility(View.INVISIBLE);
                mPlayLayout.removeAllViews();
            }

            // Same idle state as close, but without clearing the playing flag.
            @Override
            public void onEnterHome() {
                VivaPlayerInstance.release();
                mStartIv.setVisibility(View.VISIBLE);
                mCircleImageView.setVisibility(View.INVISIBLE);
                mCircleImageView.stop();
                mReloadIv.setVisibility(View.INVISIBLE);
                mPlayLayout.setVisibility(View.INVISIBLE);
                mPlayLayout.removeAllViews();
            }

            @Override
            public void onNetChanged(String networkType) {

            }

        });
    }

    /**
     * Same formula as the cover height in setAdData, so video and cover match.
     */
    private int getVideoHeight() {
        int width = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 10);
        double height = width * 0.390625;
        return (int) height;
    }

    /**
     * Resets to idle, clears the playing flag and releases the shared player; any exception is
     * printed and swallowed.
     */
    public void close() {
        try {
            VivaPlayerInstance.setBizMediaPlaying(false);
            mStartIv.setVisibility(View.VISIBLE);
            mCircleImageView.setVisibility(View.INVISIBLE);
            mCircleImageView.stop();
            mReloadIv.setVisibility(View.INVISIBLE);
            mPlayLayout.setVisibility(View.INVISIBLE);
            mPlayLayout.removeAllViews();
            VivaPlayerInstance.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
