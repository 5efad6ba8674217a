/*
 * Stand-in for Tencent live streaming's TXLivePlayConfig (com.tencent.rtmp), which no registry
 * serves: player settings, taken and without effect.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {

    public void enableAEC(boolean enable) {
    }
}
