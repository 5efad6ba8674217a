/*
 * Stand-in for Tencent live streaming's TXRtmpApi (com.tencent.rtmp), which no registry serves:
 * stopPublishRtmp ends the push of the stand-in pusher that is pushing.
 */
package com.tencent.rtmp;

public class TXRtmpApi {

    private TXRtmpApi() {
    }

    public static void stopPublishRtmp() {
        if (TXLivePusher.sActive != null) {
            TXLivePusher.sActive.stopPusher();
        }
    }
}
