/*
 * Runs an inline video cell. The idle cell shows a cover, a duration and a start button. On start
 * it can play a pre-roll ad clip, then the main film, then a post-roll ad clip, all in one
 * container. startPlay picks the clip type from the first entry of the ad manager's begin and end
 * lists, then creates either a clip view or the film view. Each child's completion or destroy
 * callback removes that child and either creates the next one or calls close and reports
 * onComplete. The fields mCurrentClipType, mIsPlayingClip, mIsPlayingVideo and mIsPlayingFirstClip
 * record the current stage, so combinePlayerView can rebuild that stage in another instance and
 * startMiddleRefresh can restart from the middle.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

import java.util.List;

import viva.ch.util.VivaLog;

/**
 * The inflated layout is this view's only direct child. All visible state comes from switching
 * child visibilities, and mVideoLayout holds whichever film or clip view is being played.
 */
public class VivaPlayerView extends RelativeLayout {
    private static final String TAG = "VivaPlayerView";
    /**
     * Cast to Activity in startPlay and startMiddleRefresh to set keep-screen-on; a failed cast is
     * caught there and playback still starts.
     */
    private Context mContext;

    private View mRootView;
    private ImageView mCoverIv;
    private ImageView mStartIv;
    private LinearLayout mDurationLayout;
    private TextView mDurationTv;
    private CircleImageView mCircleImageView;
    private ImageView mReloadIv;

    /**
     * Container for the dynamically created film or clip view; it is made visible on start and
     * hidden again by close.
     */
    private RelativeLayout mVideoLayout;
    /**
     * Loading overlay shown between stages, for example after the first clip ends and before the
     * film is prepared; isInMiddle reads its visibility.
     */
    private RelativeLayout mRefreshInMiddleLayout;
    private CircleImageView mMiddleCircleImageView;
    /**
     * Back button over the middle overlay. It is shown only when the screen mode is 1, and
     * clicking it returns to mode 0.
     */
    private RelativeLayout mRefreshBackLayout;

    private VivaVideo mVivaVideo;

    /**
     * Copied into each film or clip view as it is created, so it must be set before startPlay to
     * affect that run.
     */
    private int mHeight;

    /**
     * May be null; each call through it is guarded except the clip share callback, which is
     * attached only if a listener existed when the clip view was built.
     */
    private PlayerViewListener mListener;
    /**
     * Null whenever no film view is active; close, zoomIn and the completion handlers check for
     * null before touching it.
     */
    private VivaPlayerFilmVideoView mVivaPlayerFilmVideoView = null;
    private VivaPlayerClipVideoView mVivaPlayerClipVideoView = null;

    /**
     * Set true in a child's onPrepared, or immediately when continuing. Both this flag and
     * mIsPlayingVideo are false between stages, which combinePlayerView and isInMiddle rely on.
     */
    private boolean mIsPlayingClip = false;
    private boolean mIsPlayingVideo = false;
    /**
     * Written on every initClipVideoView call. For clip type 4 it decides whether the film still
     * follows (first clip) or the sequence ends (end clip).
     */
    private boolean mIsPlayingFirstClip = false;
    // clip types: 0 first, 1 end, 2 none, 3 only, 4 both
    private int mCurrentClipType = 2;

    // screen modes: 0 zoomed in, 1 zoomed out (full screen)
    private int mCurrentScreenMode = 0;
    /**
     * Set by startPlay from the first list element or copied in through setEndAdData; close leaves
     * both as they are.
     */
    private AdData mFirstAdData;
    private AdData mEndAdData;

    /**
     * Divided by 1000 before VivaPlayerInstance.seek when a child continues playback. For example,
     * 45300 becomes 45, because integer division drops the remainder.
     */
    private int mPosition = 0;

    /**
     * Callbacks this view sends out; the host reacts to zoom changes, shares and the end of the
     * whole sequence.
     */
    public interface PlayerViewListener {
        void onPlay(VivaVideo video);

        void onZoomIn();

        void onZoomOut();

        void onEnterHome();

        /**
         * Forwarded from the film view's pause-ad share button.
         */
        void onPauseShare(AdData adData);

        /**
         * Forwarded from the share button of a pre-roll or post-roll clip view.
         */
        void onClipShare(AdData adData);

        /**
         * Called after close once the last stage of the sequence has finished or been destroyed.
         */
        void onComplete();
    }

    /**
     * Both constructors keep the context for resource lookups and build the idle view tree at
     * once.
     */
    public VivaPlayerView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public VivaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    /**
     * Looks up the layout, view and drawable ids by name through Utils, so each name used here
     * must exist as a resource in the running package.
     */
    private void initViews() {
        // Inflated without a parent, then attached by addView at the end of this method, after
        // every listener is in place.
        mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_layout_view"), null);
        mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
        mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
        mDurationLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
        mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
        mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
        mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));

        mRefreshInMiddleLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_refresh_middle"));
        mMiddleCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "civ_middle_refresh"));
        mMiddleCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mRefreshBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        // Acts only in screen mode 1. It hides itself before asking the host to zoom back in.
        mRefreshBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener && mCurrentScreenMode == 1) {
                    mRefreshBackLayout.setVisibility(View.INVISIBLE);
                    mListener.onZoomIn();
                }
            }
        });

        mStartIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility check keeps a hidden button from starting a second playback.
                if (mStartIv.getVisibility() == View.VISIBLE) {
                    startPlay();
                }
            }
        });
        mReloadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReloadIv.getVisibility() == View.VISIBLE) {
                    startPlay();
                }
            }
        });

        mVideoLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_video"));
        // Attaching last means the view tree is complete before it becomes part of this layout.
        addView(mRootView);
    }

    /**
     * Position in milliseconds that a continuing child seeks to once prepared.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public void setVideoHeight(int height) {
        this.mHeight = height;
    }

    /**
     * A null video is ignored. An empty cover URL hides the cover. An empty duration leaves the
     * previous text in place.
     */
    public void setVivaVideo(VivaVideo video) {
        if (video == null)
            return;

        this.mVivaVideo = video;
        if (!StringUtils.getInstance().isNullOrEmpty(video.videoCoverUrl)) {
            mCoverIv.setVisibility(View.VISIBLE);
            Utils.setImageUrl(mContext, video.videoCoverUrl, mCoverIv, "player");
        } else {
            mCoverIv.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.getInstance().isNullOrEmpty(video.videoDuration)) {
            mDurationTv.setText(video.videoDuration);
        }
    }

    /**
     * Only switches the back button. Existing child views keep their mode, but children created
     * later read mCurrentScreenMode.
     */
    public void setScreenMode(int mode) {
        this.mCurrentScreenMode = mode;
        if (mCurrentScreenMode == 1) {
            mRefreshBackLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshBackLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a fresh sequence from the idle cell. It checks the network, stops the shared player,
     * shows the spinner, chooses the clip type from the available ads, and creates the first child
     * view.
     */
    public void startPlay() {
        // Without a network it only shows a short toast and returns, before any state or view
        // changes.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        // Detaches and releases whatever the shared static player was playing, including playback
        // owned by another instance, so only this cell plays.
        if (VivaPlayerInstance.mPlayerView != null)
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        VivaPlayerInstance.release();
        // Keeps the screen on during playback; a non-Activity context throws here and the
        // exception is only logged.
        try {
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != mListener) {
            mListener.onPlay(mVivaVideo);
        }

        mRefreshInMiddleLayout.setVisibility(View.GONE);

        mStartIv.setVisibility(View.GONE);
        mReloadIv.setVisibility(View.GONE);

        // The spinner keeps running until a child's onPrepared stops and hides it.
        mCircleImageView.setVisibility(View.VISIBLE);
        mCircleImageView.start();

        mVideoLayout.setVisibility(View.VISIBLE);

        List<AdData> fVideoDatas = AdManager.getInstance(mContext).getFVideoData();
        List<AdData> eVideoDatas = AdManager.getInstance(mContext).getEVideoData();

        boolean isBeginAdAvailable = false;
        boolean isEndAdAvailable = false;
        // An ad counts as available only if the first list entry is non-null and resolves to a
        // non-empty media URL. If the first of three entries has an empty URL, there is no ad,
        // even if later entries have URLs.
        if (fVideoDatas != null && fVideoDatas.size() > 0 && fVideoDatas.get(0) != null) {
            String mediaUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, fVideoDatas.get(0));
            if (!StringUtils.getInstance().isNullOrEmpty(mediaUrl))
                isBeginAdAvailable = true;
        }
        if (eVideoDatas != null && eVideoDatas.size() > 0 && eVideoDatas.get(0) != null) {
            String mediaUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, eVideoDatas.get(0));
            if (!StringUtils.getInstance().isNullOrEmpty(mediaUrl))
                isEndAdAvailable = true;
        }

        // Both ads give type 4, only a begin ad gives 0, and only an end ad gives 1. With neither,
        // the type keeps its previous value, which starts at 2.
        if (isBeginAdAvailable && isEndAdAvailable) {
            VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_BOTH");
            mCurrentClipType = 4;
            mFirstAdData = fVideoDatas.get(0);
            mEndAdData = eVideoDatas.get(0);
        } else if (isBeginAdAvailable) {
            VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_FIRST");
            mCurrentClipType = 0;
            mFirstAdData = fVideoDatas.get(0);
        } else if (isEndAdAvailable) {
            VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_END");
            mCurrentClipType = 1;
            mEndAdData = eVideoDatas.get(0);
        }

        // An entry that exists but has no media URL yet triggers a remote fetch with no callback;
        // this run continues without it.
        if (!isBeginAdAvailable && fVideoDatas != null && fVideoDatas.size() > 0 && fVideoDatas.get(0) != null) {
            AdManager.getInstance(mContext).getRemoteAdData(mContext, fVideoDatas.get(0), null);
        }
        if (!isEndAdAvailable && eVideoDatas != null && eVideoDatas.size() > 0 && eVideoDatas.get(0) != null) {
            AdManager.getInstance(mContext).getRemoteAdData(mContext, eVideoDatas.get(0), null);
        }

        // Types 0, 3 and 4 open with the first clip; every other type goes straight to the film.
        if (mCurrentClipType == 0 || mCurrentClipType == 3 || mCurrentClipType == 4) {
            if (mFirstAdData != null) {
                try {
                    VivaLog.e("VIVA_SDK----" + TAG, "loadClipType");
                    // Resets the shared player position so the pre-roll clip plays from the start.
                    VivaPlayerInstance.setCurrentPosition(0);
                    initClipVideoView(mFirstAdData, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            VivaLog.e("VIVA_SDK----" + TAG, "loadMiddle");
            initVideoView(false);
        }
    }

    /**
     * With isget true, the film is already loaded in the shared player (used by
     * combinePlayerView): overlays are cleared now, the video flag is set and playback resumes at
     * the end. With false, a fresh film loads and the overlays clear in onPrepared.
     */
    public void initVideoView(boolean isget) {
        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget()=" + isget);
        // A new film view is built on each call; the previous one must already be removed by the
        // caller or a completion handler.
        mVivaPlayerFilmVideoView = new VivaPlayerFilmVideoView(mContext);
        mVivaPlayerFilmVideoView.setVideoHeight(mHeight);
        mVivaPlayerFilmVideoView.setPauseShareListener(new VivaPlayerFilmVideoView.OnPauseAdShareListener() {
            @Override
            public void onShare(AdData adData) {
                if (mListener != null) {
                    mListener.onPauseShare(adData);
                }
            }
        });
        if (isget) {
            mVivaPlayerFilmVideoView.setIsContinue(true);
            mCircleImageView.stop();
            mCircleImageView.setVisibility(View.GONE);
            mCoverIv.clearAnimation();
            mCoverIv.setVisibility(View.GONE);
            mStartIv.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.GONE);
            mDurationLayout.setVisibility(View.GONE);

            mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
            mMiddleCircleImageView.stop();
            mVideoLayout.setVisibility(View.VISIBLE);

            mIsPlayingClip = false;
            mIsPlayingVideo = true;
        } else {
            mVivaPlayerFilmVideoView.setIsContinue(false);
        }
        // create runs before setScreenMode and addView. The listener is attached only after the
        // view is in the container.
        mVivaPlayerFilmVideoView.create();
        mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
        mVideoLayout.addView(mVivaPlayerFilmVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mVivaVideo != null &&
                !StringUtils.getInstance().isNullOrEmpty(mVivaVideo.videoTitle)) {
            mVivaPlayerFilmVideoView.setVideoTitle(mVivaVideo.videoTitle);
        }
        if (mVivaVideo != null &&
                !StringUtils.getInstance().isNullOrEmpty(mVivaVideo.videoSource)) {
            mVivaPlayerFilmVideoView.setVideoSource(mVivaVideo.videoSource);
        }
        mVivaPlayerFilmVideoView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
            @Override
            public void onPrepared() {
                try {
                    VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onPrepared()=");
                    mCircleImageView.stop();
                    mCircleImageView.setVisibility(View.GONE);
                    mCoverIv.clearAnimation();
                    mCoverIv.setVisibility(View.GONE);
                    mStartIv.setVisibility(View.GONE);
                    mReloadIv.setVisibility(View.GONE);

                    mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
                    mMiddleCircleImageView.stop();

                    mDurationLayout.setVisibility(View.GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mIsPlayingClip = false;
                    mIsPlayingVideo = true;
                    // Only a continuing film seeks to mPosition; a fresh film starts from wherever
                    // the shared player was reset to.
                    if (mVivaPlayerFilmVideoView.getIsContinue()) {
                        VivaPlayerInstance.seek(mPosition / 1000);
                    }
                } catch (Exception e) {
                    VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onPrepared()=exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void onZoomOut() {
                // Recording the mode lets the back button and any later child views follow the
                // zoom state.
                mCurrentScreenMode = 1;
                if (null != mListener) {
                    mListener.onZoomOut();
                }
            }

            @Override
            public void onZoomIn() {
                mCurrentScreenMode = 0;
                if (null != mListener) {
                    mListener.onZoomIn();
                }
            }

            @Override
            public void onComplete() {
                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()");
                // Film completion: types 1 and 4 go on to the end clip, while types 0 and 2 finish
                // the sequence.
                switch (mCurrentClipType) {
                    case 1:
                    case 4:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH1");
                        // The film view is removed, destroyed and nulled before the clip starts,
                        // so close and zoomIn no longer reach it.
                        mVideoLayout.removeAllViews();
                        if (null != mVivaPlayerFilmVideoView) {
                            mVivaPlayerFilmVideoView.removeAllMessages();
                            mVivaPlayerFilmVideoView.destroy();
                            mVivaPlayerFilmVideoView = null;
                        }
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH1");
                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;
                        // While the end clip loads, the middle overlay spins and its back button
                        // follows the screen mode; the clip's onPrepared hides them.
                        if (mEndAdData != null) {
                            try {
                                mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                                if (mCurrentScreenMode == 1) {
                                    mRefreshBackLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mRefreshBackLayout.setVisibility(View.INVISIBLE);
                                }
                                mMiddleCircleImageView.start();
                                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH3");
                                // isFirstClip is false, so when this clip completes in type 4 the
                                // sequence ends instead of playing the film again.
                                initClipVideoView(mEndAdData, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__exception");
                            }
                        }
                        break;
                    case 0:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_FIRST");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                    case 2:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_NONE");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                }
            }

            @Override
            public void onDestroy() {
                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()");
                // Mirrors onComplete, so a film view destroyed mid-play moves to the same next
                // stage as one that finished.
                switch (mCurrentClipType) {
                    case 1:
                    case 4:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_BOTH1");
                        mVideoLayout.removeAllViews();
                        if (null != mVivaPlayerFilmVideoView) {
                            mVivaPlayerFilmVideoView.removeAllMessages();
                            mVivaPlayerFilmVideoView.destroy();
                            mVivaPlayerFilmVideoView = null;
                        }
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_BOTH2");
                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;
                        if (mEndAdData != null) {
                            try {
                                mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                                if (mCurrentScreenMode == 1) {
                                    mRefreshBackLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mRefreshBackLayout.setVisibility(View.INVISIBLE);
                                }
                                mMiddleCircleImageView.start();
                                initClipVideoView(mEndAdData, false, false);
                            } catch (Exception e) {
                                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___exception");
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 0:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_FIRST");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                    case 2:
                        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_NONE");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                }
            }

            @Override
            public void onRemoveFromSuperView() {

            }

            @Override
            public void onEnterHome() {
                // The host is told first, then this cell returns to idle and the shared player is
                // released.
                if (null != mListener) {
                    mListener.onEnterHome();
                }
                close();
                VivaPlayerInstance.release();
            }

            @Override
            public void onReload() {
                VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onReload()");
                mIsPlayingClip = false;
                mIsPlayingVideo = false;
                // The film view is taken out of the container and dropped; any clip view is
                // destroyed too.
                if (mVivaPlayerFilmVideoView != null) {
                    mVivaPlayerFilmVideoView.removeAllMessages();
                    mVideoLayout.removeView(mVivaPlayerFilmVideoView);
                    mVivaPlayerFilmVideoView = null;
                }
                if (mVivaPlayerClipVideoView != null) {
                    mVivaPlayerClipVideoView.removeAllMessages();
                    mVivaPlayerClipVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerClipVideoView);
                    mVivaPlayerClipVideoView = null;
                }

                mStartIv.setVisibility(View.GONE);

                mDurationLayout.setVisibility(View.VISIBLE);

                mCircleImageView.setVisibility(View.GONE);
                mReloadIv.setVisibility(View.VISIBLE);

                mStartIv.setVisibility(View.GONE);

                mCoverIv.setVisibility(View.VISIBLE);

                mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
                mMiddleCircleImageView.stop();
            }

            @Override
            public void onNetChanged(String s) {

            }
        });
        VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget=false");
        // Only a continuing film is resumed here; a fresh one starts through the view's own create
        // and prepare path.
        if (isget) {
            VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget=true_start");
            VivaPlayerInstance.resume();
        }
    }

    /**
     * Builds a clip view for adData. isget means the clip is already running in the shared player;
     * isFirstClip marks a pre-roll. The exception is declared, and every caller catches or
     * rethrows it.
     */
    private void initClipVideoView(AdData adData, boolean isget, boolean isFirstClip) throws Exception {
        VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_isGet=" + isget + "," +
                "isFirstClip=" + isFirstClip);
        // Stored before the view exists so the callbacks below, which read it later, see the right
        // stage.
        mIsPlayingFirstClip = isFirstClip;
        mVivaPlayerClipVideoView = new VivaPlayerClipVideoView(mContext);
        mVivaPlayerClipVideoView.setVideoHeight(mHeight);
        // The share callback is bound only if a host listener exists now; setting a listener later
        // does not reach this clip view.
        if (mListener != null) {
            mVivaPlayerClipVideoView.setShareListener(new OnShareListener() {
                @Override
                public void onShare(AdData adData) {
                    mListener.onClipShare(adData);
                }

                @Override
                public void onJumpApp(Context context, AdData adData) {

                }
            });
        }

        // Continuing a clip clears the overlays and sets the clip flag immediately, as
        // initVideoView does for the film.
        if (isget) {
            mCircleImageView.stop();
            mCircleImageView.setVisibility(View.GONE);
            mCoverIv.clearAnimation();
            mCoverIv.setVisibility(View.GONE);
            mStartIv.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.GONE);

            mDurationLayout.setVisibility(View.GONE);

            mVideoLayout.setVisibility(View.VISIBLE);

            mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
            mMiddleCircleImageView.stop();
            mIsPlayingClip = true;
            mIsPlayingVideo = false;
            mVivaPlayerClipVideoView.setIsContinue(true);
        } else {
            mVivaPlayerClipVideoView.setIsContinue(false);
        }

        // The ad data is set before create and reInitView, and the view is added to the container
        // before its media source and clip type are set.
        mVivaPlayerClipVideoView.setAdData(adData);
        mVivaPlayerClipVideoView.create();
        mVivaPlayerClipVideoView.reInitView();
        mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);

        mVideoLayout.addView(mVivaPlayerClipVideoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The media URL is resolved again from the ad data, the same lookup startPlay used to
        // decide availability.
        String mediaUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, adData);
        mVivaPlayerClipVideoView.setVideoSource(mediaUrl);
        // Tells the clip view the sequence type and whether it is the pre-roll, which it may use
        // for its own display.
        mVivaPlayerClipVideoView.setClipType(mCurrentClipType, isFirstClip);
        mVivaPlayerClipVideoView.setListener(new VivaPlayerAbstractVideoView
                .VivaPlayerAbstractVideoListener() {
            @Override
            public void onPrepared() {
                VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_onprepared()");
                try {
                    mCircleImageView.stop();
                    mCircleImageView.setVisibility(View.GONE);
                    mCoverIv.clearAnimation();
                    mCoverIv.setVisibility(View.GONE);
                    mStartIv.setVisibility(View.GONE);
                    mReloadIv.setVisibility(View.GONE);

                    mVideoLayout.setVisibility(View.VISIBLE);

                    mDurationLayout.setVisibility(View.GONE);

                    mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
                    mMiddleCircleImageView.stop();

                    mIsPlayingClip = true;
                    mIsPlayingVideo = false;
                    // Only a continuing clip seeks to mPosition; a fresh pre-roll was reset to 0
                    // in startPlay.
                    if (mVivaPlayerClipVideoView.getIsContinue()) {
                        VivaPlayerInstance.seek(mPosition / 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onZoomOut() {
                mCurrentScreenMode = 1;
                if (null != mListener) {
                    mListener.onZoomOut();
                }
            }

            @Override
            public void onZoomIn() {
                mCurrentScreenMode = 0;
                if (null != mListener) {
                    mListener.onZoomIn();
                }
            }

            @Override
            public void onComplete() {
                // Clip completion: a type 4 pre-roll or a type 0 clip loads the film; a type 4 end
                // clip, type 1 or type 3 ends the sequence. A full type 4 run goes first clip,
                // then film, then end clip, then close.
                switch (mCurrentClipType) {
                    case 4:
                        if (mIsPlayingFirstClip) {
                            // The clip view is removed and destroyed before the film view is
                            // added, so the container holds only the new child.
                            mVideoLayout.removeAllViews();
                            if (null != mVivaPlayerClipVideoView) {
                                mVivaPlayerClipVideoView.removeAllMessages();
                                mVivaPlayerClipVideoView.destroy();
                                mVivaPlayerClipVideoView = null;
                            }
                            mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                            if (mCurrentScreenMode == 1) {
                                mRefreshBackLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshBackLayout.setVisibility(View.INVISIBLE);
                            }
                            mMiddleCircleImageView.start();
                            mIsPlayingClip = false;
                            mIsPlayingVideo = false;
                            // A fresh film loads behind the spinning middle overlay; its
                            // onPrepared hides the overlay.
                            initVideoView(false);
                        } else {
                            close();
                            if (null != mListener) {
                                mListener.onComplete();
                            }
                        }
                        break;
                    case 1:
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                    case 0:
                        mVideoLayout.removeAllViews();
                        if (null != mVivaPlayerClipVideoView) {
                            mVivaPlayerClipVideoView.removeAllMessages();
                            mVivaPlayerClipVideoView.destroy();
                            mVivaPlayerClipVideoView = null;
                        }
                        mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                        if (mCurrentScreenMode == 1) {
                            mRefreshBackLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRefreshBackLayout.setVisibility(View.INVISIBLE);
                        }
                        mMiddleCircleImageView.start();
                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;
                        initVideoView(false);
                        break;
                    case 3:
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                }
            }

            @Override
            public void onDestroy() {
                VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_onDestroy()");
                // Mirrors onComplete, so destroying a clip early still advances to the same next
                // stage.
                switch (mCurrentClipType) {
                    case 4:
                        VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_BOTH_onDestroy()");
                        if (mIsPlayingFirstClip) {
                            mVideoLayout.removeAllViews();
                            if (null != mVivaPlayerClipVideoView) {
                                mVivaPlayerClipVideoView.removeAllMessages();
                                mVivaPlayerClipVideoView.destroy();
                                mVivaPlayerClipVideoView = null;
                            }
                            mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                            if (mCurrentScreenMode == 1) {
                                mRefreshBackLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshBackLayout.setVisibility(View.INVISIBLE);
                            }
                            mMiddleCircleImageView.start();
                            mIsPlayingClip = false;
                            mIsPlayingVideo = false;
                            initVideoView(false);
                        } else {
                            close();
                            if (null != mListener) {
                                mListener.onComplete();
                            }
                        }
                        break;
                    case 1:
                        VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_END_onDestroy()");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                    case 0:
                        mVideoLayout.removeAllViews();
                        if (null != mVivaPlayerClipVideoView) {
                            mVivaPlayerClipVideoView.removeAllMessages();
                            mVivaPlayerClipVideoView.destroy();
                            mVivaPlayerClipVideoView = null;
                        }
                        VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_FIRST_onDestroy()");
                        mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
                        if (mCurrentScreenMode == 1) {
                            mRefreshBackLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRefreshBackLayout.setVisibility(View.INVISIBLE);
                        }
                        mMiddleCircleImageView.start();
                        mIsPlayingClip = false;
                        mIsPlayingVideo = false;
                        initVideoView(false);
                        break;
                    case 3:
                        VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_ONLY_onDestroy()");
                        close();
                        if (null != mListener) {
                            mListener.onComplete();
                        }
                        break;
                }
            }

            @Override
            public void onRemoveFromSuperView() {

            }

            @Override
            public void onEnterHome() {
                if (null != mListener) {
                    mListener.onEnterHome();
                }
                close();
                VivaPlayerInstance.release();
            }

            @Override
            public void onReload() {
                mIsPlayingClip = false;
                mIsPlayingVideo = false;
                // Unlike the film's reload handler, this one destroys both child views before
                // returning to the cover.
                if (mVivaPlayerFilmVideoView != null) {
                    mVivaPlayerFilmVideoView.removeAllMessages();
                    mVivaPlayerFilmVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerFilmVideoView);
                    mVivaPlayerFilmVideoView = null;
                }
                if (mVivaPlayerClipVideoView != null) {
                    mVivaPlayerClipVideoView.removeAllMessages();
                    mVivaPlayerClipVideoView.destroy();
                    mVideoLayout.removeView(mVivaPlayerClipVideoView);
                    mVivaPlayerClipVideoView = null;
                }

                mStartIv.setVisibility(View.GONE);

                mCircleImageView.setVisibility(View.GONE);
                mReloadIv.setVisibility(View.VISIBLE);

                mStartIv.setVisibility(View.GONE);

                mCoverIv.setVisibility(View.VISIBLE);

                mDurationLayout.setVisibility(View.VISIBLE);

                mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
                mMiddleCircleImageView.stop();
            }

            @Override
            public void onNetChanged(String s) {

            }
        });
    }

    /**
     * Called by the host to leave full screen: passes mode 0 to any existing child, notifies the
     * listener and hides the back button.
     */
    public void zoomIn() {
        mCurrentScreenMode = 0;
        if (mVivaPlayerFilmVideoView != null) {
            mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
        }
        if (mVivaPlayerClipVideoView != null) {
            mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);
        }
        if (null != mListener) {
            mListener.onZoomIn();
        }
        if (null != mRefreshBackLayout) {
            mRefreshBackLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only tells the host to leave; it tears nothing down itself.
     */
    public void remove() {
        if (null != mListener) {
            mListener.onEnterHome();
        }
    }

    /**
     * Returns the cell to its idle state: both flags cleared, container emptied and hidden, any
     * children destroyed, cover and start button shown. The screen mode resets to 0 without
     * telling the host or the children.
     */
    public void close() {
        try {
            mIsPlayingClip = false;
            mIsPlayingVideo = false;
            // The container is emptied before the children are destroyed, so their views are
            // already detached when destroy runs.
            mVideoLayout.removeAllViews();
            mVideoLayout.setVisibility(View.GONE);
            if (null != mVivaPlayerFilmVideoView) {
                mVivaPlayerFilmVideoView.removeAllMessages();
                mVivaPlayerFilmVideoView.destroy();
                mVivaPlayerFilmVideoView = null;
            }
            if (null != mVivaPlayerClipVideoView) {
                mVivaPlayerClipVideoView.removeAllMessages();
                mVivaPlayerClipVideoView.destroy();
                mVivaPlayerClipVideoView = null;
            }

            mStartIv.setVisibility(View.VISIBLE);

            mDurationLayout.setVisibility(View.VISIBLE);

            mCircleImageView.setVisibility(View.GONE);
            mReloadIv.setVisibility(View.GONE);

            mStartIv.setVisibility(View.VISIBLE);

            mCoverIv.setVisibility(View.VISIBLE);

            mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
            mCurrentScreenMode = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(PlayerViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Lets combinePlayerView copy the sequence type into another instance before it creates that
     * instance's child.
     */
    public void setCurrentClipType(int type) {
        mCurrentClipType = type;
    }

    public int getCurrentClipType() {
        return mCurrentClipType;
    }

    public AdData getFirstAdData() {
        return mFirstAdData;
    }

    public AdData getEndAdData() {
        return mEndAdData;
    }

    /**
     * Restarts from the middle stage using the clip type of another view, with the same preflight
     * as startPlay. Type 0 loads the film; type 1 with an end ad loads the end clip; other types
     * create no child. It uses this instance's own end ad, which setEndAdData can supply.
     */
    public void startMiddleRefresh(VivaPlayerView playerView) {
        mCurrentClipType = playerView.getCurrentClipType();
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        VivaPlayerInstance.setCurrentVolumn(mContext, false);
        if (VivaPlayerInstance.mPlayerView != null)
            VivaPlayerInstance.mPlayerView.removeFromSuperView();
        VivaPlayerInstance.release();
        try {
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != mListener) {
            mListener.onPlay(mVivaVideo);
        }

        mStartIv.setVisibility(View.GONE);
        mCircleImageView.stop();
        mCircleImageView.setVisibility(View.GONE);
        mDurationLayout.setVisibility(View.GONE);
        mReloadIv.setVisibility(View.GONE);

        mStartIv.setVisibility(View.GONE);

        // The middle overlay spins instead of the cover spinner, because the cell was already past
        // its first stage.
        mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
        mMiddleCircleImageView.start();

        mVideoLayout.setVisibility(View.VISIBLE);

        if (mCurrentClipType == 0) {
            initVideoView(false);
        } else if (mCurrentClipType == 1 && mEndAdData != null) {
            try {
                initClipVideoView(mEndAdData, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the current stage to playerView so playback continues there. Returns true when
     * something was handed over, and false for a null target or when this cell is between stages
     * or idle. Exceptions from building the clip view propagate to the caller.
     */
    public boolean combinePlayerView(VivaPlayerView playerView) throws Exception {
        VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()");
        if (playerView == null) {
            VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_playerView==null");
            return false;
        }
        // The type is copied first, because the target's new child callbacks read the target's own
        // mCurrentClipType.
        playerView.setCurrentClipType(mCurrentClipType);
        VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mCurrentClipType=" + mCurrentClipType);
        // The film is playing: the target continues the film. For types 1 and 4 it also gets the
        // end ad, so its film completion can play the post-roll.
        if (mIsPlayingVideo) {
            VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mIsPlayingVideo=" + mIsPlayingVideo);
            playerView.initVideoView(true);
            if (mCurrentClipType == 1 || mCurrentClipType == 4) {
                playerView.setEndAdData(mEndAdData);
            }
            return true;
        } else if (mIsPlayingClip) {
            VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mIsPlayingClip=" + mIsPlayingClip);
            // A clip is playing: types 3 and 0 continue the first ad, type 1 continues the end ad,
            // and type 4 uses mIsPlayingFirstClip to pick the ad.
            if (mCurrentClipType == 3 ||
                    mCurrentClipType == 0) {
                VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_ONLY_CLIP_TYPE_FIRST");
                playerView.initClipVideoView(mFirstAdData, true, true);
            }
            if (mCurrentClipType == 1) {
                VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_END");
                playerView.initClipVideoView(mEndAdData, true, false);
            }
            if (mCurrentClipType == 4) {
                if (mIsPlayingFirstClip) {
                    VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_BOTH_mIsPlayingFirstClip1=" + mIsPlayingFirstClip);
                    playerView.initClipVideoView(mFirstAdData, true, true);
                    // A type 4 target continuing the pre-roll also needs the end ad for the
                    // post-roll after its film.
                    playerView.setEndAdData(mEndAdData);
                } else {
                    VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_BOTH_mIsPlayingFirstClip2=" + mIsPlayingFirstClip);
                    playerView.initClipVideoView(mEndAdData, true, false);
                }
            }
            // Shows the controls on the target's new child.
            playerView.setControlViewVisibility(VISIBLE);
            return true;
        } else {
            VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_false");
            return false;
        }
    }

    /**
     * Forwarded to whichever child views currently exist.
     */
    public void setControlViewVisibility(int visibility) {
        if (mVivaPlayerClipVideoView != null) {
            mVivaPlayerClipVideoView.setControlViewVisibility(visibility);
        }
        if (mVivaPlayerFilmVideoView != null) {
            mVivaPlayerFilmVideoView.setControlViewVisibility(visibility);
        }
    }

    public void setEndAdData(AdData data) {
        this.mEndAdData = data;
    }

    /**
     * True only between stages: neither flag is set and the middle overlay is visible, for example
     * after the pre-roll ends and before the film is prepared.
     */
    public boolean isInMiddle() {
        return !mIsPlayingClip && !mIsPlayingVideo && mRefreshInMiddleLayout.getVisibility() ==
                VISIBLE;
    }

    /**
     * Forwarded to whichever child views exist so each can react to the volume change.
     */
    public void onVolumnChanged() {
        if (mVivaPlayerClipVideoView != null) {
            mVivaPlayerClipVideoView.onVolumnChanged();
        }
        if (mVivaPlayerFilmVideoView != null) {
            mVivaPlayerFilmVideoView.onVolumnChanged();
        }
    }
}
