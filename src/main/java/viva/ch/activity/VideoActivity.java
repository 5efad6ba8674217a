/*
 * Plays one video URL from the launch intent in a VideoView with the stock MediaController. A
 * missing URL shows a toast and closes the page before any player setup. Playback is paused in
 * onPause and released in onDestroy.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import viva.ch.R;
import viva.ch.widget.ToastUtils;

/**
 * 全屏播放文章页里的视频（ArticleJsHandler 的 getVideoUrl / v5_video）。
 */
public class VideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String KEY_URL = "video_url";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        findViewById(R.id.video_back).setOnClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        String url = getIntent().getStringExtra(KEY_URL);
        // The return stops the rest of onCreate from wiring a player on an activity that is
        // already finishing.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.instance().showTextToast(this, R.string.video_load_failed);
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.instance().showTextToast(VideoActivity.this, R.string.video_load_failed);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor reports completion.
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isPlaying check keeps a stopped or never-started video from being paused.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // stopPlayback releases the underlying MediaPlayer before the activity goes away.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_back) {
            finish();
        }
    }

    public static void invoke(Context context, String url) {
        // A null context makes the call a no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(KEY_URL, url);
        // Non-activity contexts such as the application cannot start an activity without NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
