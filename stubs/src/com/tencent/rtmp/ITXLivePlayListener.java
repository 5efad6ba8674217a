/*
 * Stand-in for Tencent live streaming's ITXLivePlayListener (com.tencent.rtmp), which no registry
 * serves: player events (event code and a Bundle of values) and network status.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
