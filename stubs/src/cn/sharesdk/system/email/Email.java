/*
 * Stand-in for ShareSDK's Email platform (cn.sharesdk.system.email), which no registry serves.
 * See cn.sharesdk.framework.Platform: its shares and sign-ins answer as cancelled.
 */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    @Override
    public String getName() {
        return NAME;
    }
}
