/*
 * Stand-in for Tencent live streaming's TXLivePushConfig (com.tencent.rtmp), which no registry
 * serves: pusher settings. The stand-in pusher has no camera or encoder, so they are taken and
 * have no effect.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {

    public void setAutoAdjustBitrate(boolean enable) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setFrontCamera(boolean front) {
    }

    public void enableAEC(boolean enable) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseImg(int time, int fps) {
    }

    public void setPauseFlag(int flag) {
    }

    public void setCustomModeType(int type) {
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel) {
    }

    public void setTouchFocus(boolean touchFocus) {
    }
}
