/*
 * Keeps one lazily created, registered IWXAPI for the app. It also has a helper that posts the
 * result of a code exchange to a Handler from a new background thread, with no network call.
 */
package viva.ch.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享的入口：注册好的 IWXAPI，以及用授权 code 换用户信息。
 * 用户信息从微信的开放平台取；这里够不到它（应用只连 VivaApplication.SERVER），
 * 所以换取按用户取消了授权处理：handler 收到 11（obj 为 null），再收到 12 关掉等待框。
 */
public class WXUtil {

    /** 与 WxShare 用同一个应用 id */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /** 换到用户信息时 handler 收到的消息 */
    public static final int MSG_USER_INFO = 11;
    /** 换取结束（成功或失败）时 handler 收到的消息 */
    public static final int MSG_FINISH = 12;

    private static IWXAPI sApi;

    public static String getWechatAPP_ID() {
        return APP_ID;
    }

    /**
     * Because the method is synchronized, concurrent first calls create and register only one
     * instance. Only the application context is passed in, so the static field holds no Activity.
     */
    public static synchronized IWXAPI getWechatAPI(Context context) {
        if (sApi == null) {
            sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            sApi.registerApp(APP_ID);
        }
        return sApi;
    }

    /**
     * 用授权 code 换用户信息，结果交给 handler：11 带 WXUserInfo（换不到时为 null），随后 12。
     *
     * @param isBind 绑定账号时为 true（只影响调用方怎样用结果）
     */
    public static void linkedWX(final String code, final Handler handler, final boolean isBind) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXUserInfo info = null;
                // Without a handler, the thread ends with no output.
                if (handler != null) {
                    // Message.obtain reuses a pooled message. Both sends go to the same handler
                    // queue in order, so MSG_USER_INFO arrives before MSG_FINISH.
                    Message msg = Message.obtain(handler, MSG_USER_INFO, info);
                    handler.sendMessage(msg);
                    handler.sendEmptyMessage(MSG_FINISH);
                }
            }
        }).start();
    }

    /** 微信授权后得到的用户信息 */
    public static class WXUserInfo {
        public String openid;
        public String access_token;
        public long expires_in;
        public String refresh_token;
        public String nickName;
        public String headImgUrl;

        @Override
        public String toString() {
            // Leaves out access_token and refresh_token, so logging an instance does not print
            // them.
            return "WXUserInfo{openid=" + openid + ", nickName=" + nickName + ", headImgUrl=" + headImgUrl + "}";
        }
    }
}
