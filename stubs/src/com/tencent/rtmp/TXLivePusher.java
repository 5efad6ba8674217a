/*
 * Stand-in for Tencent live streaming's TXLivePusher (com.tencent.rtmp), which no registry serves.
 * A live-streaming stand-in: it takes every call, has no camera (no flash, no zoom) and sends
 * nothing; startPusher tells the listener, on the main thread, that the push has begun
 * (PUSH_EVT_PUSH_BEGIN, 1002), and stopPusher / TXRtmpApi.stopPublishRtmp end it.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    private static final int PUSH_EVT_PUSH_BEGIN = 1002;

    /** The pusher that is pushing now, for TXRtmpApi.stopPublishRtmp. */
    static TXLivePusher sActive;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener mListener;
    private boolean mPushing;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
    }

    public void stopCameraPreview(boolean clearLastFrame) {
    }

    public void stopScreenCapture() {
    }

    public int startPusher(String url) {
        mPushing = true;
        sActive = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPushing && mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", "开始推流");
                    mListener.onPushEvent(PUSH_EVT_PUSH_BEGIN, bundle);
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        mPushing = false;
        if (sActive == this) {
            sActive = null;
        }
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public boolean isPushing() {
        return mPushing;
    }

    public void switchCamera() {
    }

    /** No camera, so no flash light. */
    public boolean turnOnFlashLight(boolean enable) {
        return false;
    }

    public boolean setBeautyFilter(int beautyLevel, int whiteningLevel) {
        return true;
    }

    /** No camera, so no zoom. */
    public int getMaxZoom() {
        return 0;
    }

    public boolean setZoom(int value) {
        return value == 0;
    }
}
