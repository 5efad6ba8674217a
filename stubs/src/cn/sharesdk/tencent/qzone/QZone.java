/*
 * Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), which no registry serves.
 * See cn.sharesdk.framework.Platform: its shares and sign-ins answer as cancelled.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
