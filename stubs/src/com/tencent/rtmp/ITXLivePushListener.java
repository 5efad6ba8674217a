/*
 * Stand-in for Tencent live streaming's ITXLivePushListener (com.tencent.rtmp), which no registry
 * serves: pusher events (event code and a Bundle with EVT_DESCRIPTION) and network status.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
