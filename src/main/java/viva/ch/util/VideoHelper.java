/*
 * Drives inline video playback for feed lists and for article detail pages. play starts a player
 * view inside a floating LinearLayout placed over a list cell, and its listener changes
 * orientation, system UI and layout when the player enters or leaves full screen. closePlayer
 * tears the player down and resets the host activity's current-position marker to -1.
 * forwardDetail reads that marker to decide whether to open the detail page with no player, or to
 * hand the running player over through VivaPlayerInstance.mCurrentPlayerView. VideoDetailPagePlay
 * sets up the detail page's own player and can combine it with a passed-in index player. The
 * static full-screen flags are shared by all these calls and tell later calls which mode is
 * active.
 */
package viva.ch.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;

import viva.ch.activity.ArticleActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.home.AudiovisualActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

public class VideoHelper {
    private static final int SHOW_STATUBS = 0;
    private static final int HIDE_STATUBS = 4;
    /**
     * Set to true by play's listener on zoom out and to false on zoom in; while it is true,
     * forwardDetail ignores taps and closePlayer first restores portrait.
     */
    public static boolean isFeedFullScreen;
    /**
     * Full-screen state of the detail-page player, toggled only by the listener installed in
     * VideoDetailPagePlay.
     */
    public static boolean isDetailPageFullScreen;
    public static boolean isADFullScreen;

    /**
     * Handles a tap on feed item i. The host's current position is compared with i + 1, and -1
     * means nothing plays. The three branches open the detail page with no player, close another
     * item's player and then open it, or carry the running player along (true as the ninth
     * argument). For example, i = 3 with a current position of 4 means the tapped item is the one
     * playing. Hosts other than the five listed keep the value -2, which falls into the
     * close-then-open branch.
     */
    public static void forwardDetail(final int i, final Subscription data,
                                     final TopicItem item, final Activity context, final LinearLayout mVideoLayout, VivaPlayerView mVivaPlayerView,
                                     final Window window, final int currentVisibleChannelCount, final int mXPosition, int mWidth, int mHeight) {

        if (context == null) {
            return;
        }

        if (isFeedFullScreen) { // 如果是全屏的时候 直接返回的时候不进行往下执行
            return;
        }

        // Builds the metadata the detail page shows; getSubCount is formatted through DateUtil and
        // used as the duration text.
        VivaVideo vivaVideo = new VivaVideo();
        vivaVideo.videoTitle = item.getTitle();
        vivaVideo.videoSource = item.getChannels();
        vivaVideo.videoCoverUrl = item.getImg();
        vivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(item.getSubCount());

        isFeedFullScreen = false;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Remains -2 when the host is none of the activity types checked below.
        int pPostion = -2;
        if (context instanceof AudiovisualActivity) {
            pPostion = ((AudiovisualActivity) context).getmCurrentPosition();
        } else if (context instanceof InterestPageFragmentActivity) {
            pPostion = ((InterestPageFragmentActivity) context)
                    .getmCurrentPosition();
        } else if (context instanceof InterestActivity) {
            pPostion = ((InterestActivity) context).getmCurrentPosition();
        } else if (context instanceof ReflashListActivity) {
            pPostion = ((ReflashListActivity) context).getmCurrentPosition();
        } else if (context instanceof PersonalHomePageActivity) {
            pPostion = ((PersonalHomePageActivity) context)
                    .getmCurrentPosition();
        }

        if (pPostion == -1) { // 没有播放视频直接转入播放页
            item.setChecked(false);
            ArticleActivity.invoke(context, item.getUrl(),
                    item.getStypeid(), item.isArtificial(),
                    item.getSource(), data.getId() + "", vivaVideo,
                    item.getFileurl(), false, item, true,String.valueOf(data.getType()==0?item.getStypeid():data.getType()));
            return;
        }

        if (pPostion != -1 && pPostion != i + 1) {// 有播放视频时如果不是当前点击的视频就先关闭之前的视频再转入播放页
            closePlayer(context, window, mVideoLayout, mVivaPlayerView);
            item.setChecked(false);
            ArticleActivity.invoke(context, item.getUrl(),
                    item.getStypeid(), item.isArtificial(),
                    item.getSource(), data.getId() + "", vivaVideo,
                    item.getFileurl(), false, item, true,String.valueOf(data.getType()==0?item.getStypeid():data.getType()));
            return;

        }
        // 如果是再次点击当前位置的视频 则把当前播放器带入详情页
        if (pPostion != -1 && pPostion == i + 1) {

            // The marker is reset without calling closePlayer, so the player keeps running while
            // it is passed to the detail page.
            if (context instanceof AudiovisualActivity) {
                ((AudiovisualActivity) context).setmCurrentPosition(-1);
            } else if (context instanceof InterestPageFragmentActivity) {
                ((InterestPageFragmentActivity) context)
                        .setmCurrentPosition(-1);
            } else if (context instanceof InterestActivity) {
                ((InterestActivity) context).setmCurrentPosition(-1);
            } else if (context instanceof ReflashListActivity) {
                ((ReflashListActivity) context).setmCurrentPosition(-1);
            } else if (context instanceof PersonalHomePageActivity) {
                ((PersonalHomePageActivity) context)
                        .setmCurrentPosition(-1);
            }

            // The layout is only hidden here, not emptied, so the player view inside it is not
            // removed before the hand-over.
            mVideoLayout.setVisibility(View.INVISIBLE);
            // Publishes the live player through a static field, and true as the ninth argument
            // below marks the hand-over.
            VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
            item.setChecked(true);
            ArticleActivity.invoke(context, item.getUrl(),
                    item.getStypeid(), item.isArtificial(),
                    item.getSource(), data.getId() + "", vivaVideo,
                    item.getFileurl(), true, item, true,String.valueOf(data.getType()==0?item.getStypeid():data.getType()));
        }
    }


    /**
     * Stops playback and resets the host's state. Full screen is left first: the orientation goes
     * back to portrait and the system UI returns, except on the personal home page. Then the
     * player is closed. The finally block runs even if any of this throws, so for every non-null
     * context the position marker returns to -1, the floating layout is hidden and emptied, and
     * VivaPlayerInstance.onViewDestroy is called.
     */
    public static void closePlayer(Activity context, Window window, LinearLayout mVideoLayout, VivaPlayerView mVivaPlayerView) {
        if (context == null) {
            return;
        }
        try {
            if (isFeedFullScreen) {
                isFeedFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (!(context instanceof PersonalHomePageActivity)) {// 个人中心不恢复系统UI
                    Utils.showSystemUI(window);
                }
            }
            if (mVivaPlayerView != null) {
                mVivaPlayerView.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each host keeps its own marker, so the instanceof chain must cover every activity
            // type that forwardDetail reads.
            if (context instanceof AudiovisualActivity) {
                if (((AudiovisualActivity) context)
                        .getmCurrentPosition() != -1) {
                    ((AudiovisualActivity) context)
                            .setmCurrentPosition(-1);
                }
            } else if (context instanceof InterestPageFragmentActivity) {
                if (((InterestPageFragmentActivity) context)
                        .getmCurrentPosition() != -1) {
                    ((InterestPageFragmentActivity) context)
                            .setmCurrentPosition(-1);
                }
            } else if (context instanceof InterestActivity) {
                if (((InterestActivity) context).getmCurrentPosition() != -1) {
                    ((InterestActivity) context)
                            .setmCurrentPosition(-1);
                }
            } else if (context instanceof ReflashListActivity) {
                if (((ReflashListActivity) context)
                        .getmCurrentPosition() != -1) {
                    ((ReflashListActivity) context)
                            .setmCurrentPosition(-1);
                }
            } else if (context instanceof PersonalHomePageActivity) {
                if (((PersonalHomePageActivity) context).getmCurrentPosition() != -1) {
                    ((PersonalHomePageActivity) context)
                            .setmCurrentPosition(-1);
                }
            }

            if (isFeedFullScreen) {
                isFeedFullScreen = false;
            }
            // removeAllViews detaches the player view, so a later play call has to add it again.
            if (mVideoLayout != null) {
                mVideoLayout.setVisibility(View.INVISIBLE);
                mVideoLayout.removeAllViews();
            }
            VivaPlayerInstance.onViewDestroy();
        }
    }


    /**
     * Starts the video in the floating layout at offset (mXPosition, mYPosition) with size mWidth
     * by mHeight. onZoomIn uses these same captured values to put the layout back over the cell.
     * mTagId is sent as accessId once playback starts.
     */
    public static void play(final int mYPosition, final int mXPosition, final int mWidth,
                            final int mHeight, VivaVideo video, VivaPlayerView mVivaPlayerView,
                            final Activity context, final LinearLayout mVideoLayout,
                            final Window mWindow, final int mTagId) {
        if (context == null) {
            return;
        }
        mVivaPlayerView.setScreenMode(0);
        mVivaPlayerView.setVivaVideo(video);
        // Passes mHeight plus 100 px, converted to dip: for example, mHeight 300 gives 400 px
        // before conversion.
        mVivaPlayerView.setVideoHeight(AndroidUtil.px2dip(context, mHeight+100));
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onZoomOut() {
                // The flag is set before the early return, so forwardDetail and closePlayer see
                // full screen for every host.
                isFeedFullScreen = true;
                // For the four list activities only the flag changes here; other hosts go on to
                // landscape orientation, hidden system UI and a full-window layout.
                if (context instanceof AudiovisualActivity
                        || context instanceof InterestPageFragmentActivity
                        || context instanceof InterestActivity
                        || context instanceof ReflashListActivity) {
                    return;
                }
                if (context instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) context).hiddenHeader();
                    ((AudiovisualActivity) context).setFullScreen(true);
                } else if (context instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) context).hiddenHeader();
                    ((InterestPageFragmentActivity) context).setFullScreen(true);
                } else if (context instanceof InterestActivity) {
                    ((InterestActivity) context).hideView();
                    ((InterestActivity) context).switchBarTint(true);
                } else if (context instanceof ReflashListActivity) {
                    ((ReflashListActivity) context).hideTitleBar();
                    ((ReflashListActivity) context).switchBarTint(true);
                }
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // hideSystemUi already stretches the layout to MATCH_PARENT at (0, 0), and the
                // next line applies the same values again.
                hideSystemUi(context, mVideoLayout);
                reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, mVideoLayout);
            }

            @Override
            public void onZoomIn() {
                // Mirrors onZoomOut: the flag is cleared for every host, and only hosts outside
                // the four list activities get portrait orientation and their original cell
                // rectangle back.
                isFeedFullScreen = false;
                if (context instanceof AudiovisualActivity
                        || context instanceof InterestPageFragmentActivity
                        || context instanceof InterestActivity
                        || context instanceof ReflashListActivity) {
                    return;
                }
                if (context instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) context).showHeader();
                    ((AudiovisualActivity) context).setFullScreen(false);
                } else if (context instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) context).showHeader();
                    ((InterestPageFragmentActivity) context).setFullScreen(false);
                } else if (context instanceof InterestActivity) {
                    ((InterestActivity) context).showView();
                    ((InterestActivity) context).switchBarTint(false);
                } else if (context instanceof ReflashListActivity) {
                    ((ReflashListActivity) context).showTitleBar();
                    ((ReflashListActivity) context).switchBarTint(false);
                }
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                // Restores the rectangle that was captured when play was called, so the layout
                // sits over the same cell again.
                reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition, mVideoLayout);
            }

            @Override
            public void onComplete() {
                // closePlayer runs for every host first; the header and bar restoring below is
                // reached only by hosts outside the four list activities.
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
                if (context instanceof AudiovisualActivity
                        || context instanceof InterestPageFragmentActivity
                        || context instanceof InterestActivity
                        || context instanceof ReflashListActivity) {
                    return;
                }
                if (context instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) context).showHeader();
                    ((AudiovisualActivity) context).setFullScreen(false);
                } else if (context instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) context).showHeader();
                    ((InterestPageFragmentActivity) context).setFullScreen(false);
                } else if (context instanceof InterestActivity) {
                    ((InterestActivity) context).showView();
                    ((InterestActivity) context).switchBarTint(false);
                } else if (context instanceof ReflashListActivity) {
                    ((ReflashListActivity) context).showTitleBar();
                    ((ReflashListActivity) context).switchBarTint(false);
                }
            }

            @Override
            public void onEnterHome() {
                // Same sequence as onComplete: the player is closed for every host before the
                // early return.
                closePlayer(context, mWindow, mVideoLayout, mVivaPlayerView);
                if (context instanceof AudiovisualActivity
                        || context instanceof InterestPageFragmentActivity
                        || context instanceof InterestActivity
                        || context instanceof ReflashListActivity) {
                    return;
                }
                if (context != null && context instanceof AudiovisualActivity) {
                    ((AudiovisualActivity) context).showHeader();
                    ((AudiovisualActivity) context).setFullScreen(false);
                } else if (context instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) context).showHeader();
                    ((InterestPageFragmentActivity) context).setFullScreen(false);
                } else if (context instanceof InterestActivity) {
                    ((InterestActivity) context).showView();
                    ((InterestActivity) context).switchBarTint(false);
                } else if (context instanceof ReflashListActivity) {
                    ((ReflashListActivity) context).showTitleBar();
                    ((ReflashListActivity) context).switchBarTint(false);
                }
            }

            @Override
            public void onClipShare(AdData data) {
                // Share requests with no ad data are ignored.
                if (data != null) {
                    GetAd.instance().adShare(context, data);
                }
            }

            @Override
            public void onPauseShare(AdData data) {
                if (data != null) {
                    GetAd.instance().adShare(context, data);
                }
            }

            @Override
            public void onPlay(VivaVideo vivaVideo) {
                // Shows a toast saying mobile data is in use when the network type string equals
                // "mobile".
                if (NetHelper.getNetType(context).equals("mobile")) {
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                }
                // Logs a play event with video.videoSource under key e43, then reports the click.
                // Both use the video passed to play, not the callback's vivaVideo argument.
                PingBackBean pb = new PingBackBean("00070004", "", "01107", "");
                PingBackExtra pe = new PingBackExtra();
                pe.setMap("e43", video.videoSource);
                pb.setJsonBeanExtra(pe);
                PingBackUtil.JsonToString(pb, context);
                VideoReport(video.videoSource, mTagId, context);

            }
        });

        // close is called before startPlay, so any playback already on this view is stopped before
        // the new video starts.
        mVivaPlayerView.close();
        mVivaPlayerView.startPlay();

        // The layout is positioned before it is made visible, so it appears directly over the
        // cell.
        reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition, mVideoLayout);
        mVideoLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Posts a form-encoded body that carries the logged-in user id as vid. For example, accessId
     * 5, articleIds "12" and vid 7 give accessId=5&articleIds=12&vid=7. The empty callback
     * discards the response.
     */
    private static void VideoReport(String articleIds, int accessId, Context context) {
        int vid = Login.getLoginId(context);
        VivaHttpRequest request = new VivaHttpRequest("https://stats.example/vclick?", VivaHttpRequest.POST);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        StringBuffer sb = new StringBuffer();
        sb.append("accessId=");
        sb.append(accessId);
        sb.append("&articleIds=");
        sb.append(articleIds);
        sb.append("&vid=");
        sb.append(vid);
        request.setBody(sb.toString().getBytes());
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
            }

        });

        // The request is sent with the application context, not the caller's activity.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    /**
     * Sets up the detail page's player at 200 dp high. With isSwitchDetail, it asks
     * mIndexPlayerView to combine with mVivaPlayerView, and it starts fresh playback only if that
     * returns false or throws. Without isSwitchDetail, it starts only when isAutoPlay is true. e43
     * is forwarded with the play event.
     */
    public static void VideoDetailPagePlay(VivaPlayerView mVivaPlayerView, VivaVideo video,
                                           final Activity context, final VivaPlayerView mIndexPlayerView,
                                           final Window mWindow, final boolean isSwitchDetail, final boolean isAutoPlay,
                                           final String e43) {
        if (context == null) {
            return;
        }
        mVivaPlayerView.setScreenMode(0);
        mVivaPlayerView.setVivaVideo(video);
        mVivaPlayerView.setVideoHeight(Utils.dip2px(context, 200));
        mVivaPlayerView.setListener(new VivaPlayerView.PlayerViewListener() {
            @Override
            public void onZoomOut() {
                isDetailPageFullScreen = true;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // With a null layout, reLayoutPlayerView returns at once, so only the system UI
                // flags change here.
                hideSystemUi(context, null);
                // Unlike play, this path resizes the player view itself; these params suit a
                // RelativeLayout parent.
                RelativeLayout.LayoutParams mVideoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mVivaPlayerView.setLayoutParams(mVideoLayoutParams);
            }

            @Override
            public void onZoomIn() {
                isDetailPageFullScreen = false;
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showSystemUI(context);
                // Back in portrait, the width is the configured screen width, whereas onComplete
                // and onEnterHome use MATCH_PARENT.
                RelativeLayout.LayoutParams mVideoLayoutParams = new RelativeLayout.LayoutParams(VivaApplication.config.getWidth(), Utils.dip2px(context, 200));
                mVivaPlayerView.setLayoutParams(mVideoLayoutParams);
            }

            @Override
            public void onComplete() {
                // Acts only if full screen was entered; playback ending in normal mode leaves the
                // layout unchanged.
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    RelativeLayout.LayoutParams mVideoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200));
                    mVivaPlayerView.setLayoutParams(mVideoLayoutParams);
                    mVivaPlayerView.setScreenMode(0);
                }
            }

            @Override
            public void onEnterHome() {
                // Same restore as onComplete, again applied only when the detail player is in full
                // screen.
                if (isDetailPageFullScreen) {
                    isDetailPageFullScreen = false;
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemUI(context);
                    RelativeLayout.LayoutParams mVideoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200));
                    mVivaPlayerView.setLayoutParams(mVideoLayoutParams);
                    mVivaPlayerView.setScreenMode(0);
                }
            }

            @Override
            public void onClipShare(AdData data) {
                if (data != null) {
                    GetAd.instance().adShare(context, data);
                }
            }

            @Override
            public void onPauseShare(AdData data) {
                if (data != null) {
                    GetAd.instance().adShare(context, data);
                }
            }

            @Override
            public void onPlay(VivaVideo vivaVideo) {
                if (NetHelper.getNetType(context).equals("mobile")) {
                    ToastUtils.instance().showTextToast(context, "正在使用移动数据网络");
                }
                PingBackBean pb = new PingBackBean("00070004", "", "01197", "");
                PingBackExtra pe = new PingBackExtra();
                pe.setMap("e43", e43);
                pb.setJsonBeanExtra(pe);
                PingBackUtil.JsonToString(pb, context);
            }
        });
        if (isSwitchDetail) {
            try {
                // A false result or an exception both fall back to starting playback directly, so
                // the page always ends up with a playing video on this path.
                boolean isCombineSuccess = mIndexPlayerView.combinePlayerView(mVivaPlayerView);
                if (!isCombineSuccess) {//combine失败
                    mVivaPlayerView.startPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mVivaPlayerView.startPlay();
            }
        } else {
            if (isAutoPlay) {
                mVivaPlayerView.startPlay();
            }
        }
    }


    /**
     * Sets the floating layout's size and its top-left offset through margins. The cast requires
     * its parent to give it FrameLayout.LayoutParams. For example, (MATCH_PARENT, MATCH_PARENT, 0,
     * 0) fills the parent, and play's cell values place it back over the cell.
     */
    public static void reLayoutPlayerView(int width, int height, int gravity_top, int gravity_left, LinearLayout mVideoLayout) {

        if (mVideoLayout == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = gravity_top;             //是指layout的坐上角的坐标
        layoutParams.leftMargin = gravity_left;
        mVideoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Hides the status bar with full-screen and low-profile flags, then stretches the given layout
     * to full size; a null layout skips the resize.
     */
    public static void hideSystemUi(Activity context, LinearLayout mVideoLayout) {
        if (context != null) {
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        reLayoutPlayerView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, mVideoLayout);//全屏

    }

    /**
     * Clears the flags set by hideSystemUi so that the status bar shows again.
     */
    public static void showSystemUI(Activity context) {
        if (context != null) {
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
