/*
 * Shows a row of three icons that start ShareSDK third-party login for Sina Weibo, WeChat and QQ.
 * Each click drops any stored authorization, checks that the client app is installed, and
 * authorizes. A listener turns the SDK's complete, error and cancel callbacks into Messages for
 * the static handler, which on success passes the platform's user id and exported account JSON to
 * disposeResult. getTKUID then posts the id and a numeric type to the server; a response with code
 * 0 stores tk and uid in the ChUserInfor singleton and local storage. putIconAndName then uploads
 * the avatar and nickname in turn and finishes the hosting Activity.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.model.ChModelLoginQQ;
import viva.ch.model.ChModelLoginWeiBo;
import viva.ch.model.ChModelLoginWeiXin;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChLocalUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUserInforUtil;

public class ChThirdPartyLogin extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "viva.ch.widget.ChThirdPartyLogin";

    private ImageView weibo;
    private ImageView weixin;
    private ImageView qq;

    /**
     * Static, so shared by every instance and by all the static callbacks; each constructor
     * overwrites it, and toasts, URL building, local saves and the final finish all use the most
     * recently built widget's context.
     */
    private static Context mContext;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that initializes this class. Routing the SDK callbacks through sendMessage runs the login
     * chain on that thread. what selects the platform (10 Weibo, 100 QQ, 101 WeChat) and arg1 the
     * outcome (1 success, 2 error, 3 cancel); arg2 holds the SDK action code but is never read.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:
                    // Only outcome 1 continues the login; errors and cancels are only logged, so
                    // the user stays on the screen.
                    switch (msg.arg1) {
                        case 1:// 成功
                            Log.i("login", "新浪登录：授权成功！");
                            // obj is the Platform passed to onComplete; its database gives the
                            // user id and, through exportData, the stored account fields as JSON
                            // for disposeResult to parse.
                            Platform platform = (Platform) msg.obj;
                            if (platform != null) {
                                String userId = platform.getDb().getUserId();
                                Log.i("login", "userId==" + userId);

                                String json = platform.getDb().exportData();
                                // The string "2" marks Weibo; it is the key in disposeResult and,
                                // parsed to an int, the type sent to the server and used to cast
                                // the model back.
                                disposeResult(userId, json, "2");
                            }
                            break;
                        case 2:
                            Log.i("login", "新浪登录：登录失败！");
                            break;
                        case 3:
                            Log.i("login", "新浪登录：取消授权！");
                            break;
                    }
                    break;
                case 100:
                    switch (msg.arg1) {
                        case 1:// 成功
                            Log.i("login", "qq登录：授权成功！");
                            Platform platform = (Platform) msg.obj;
                            if (platform != null) {
                                String userId = platform.getDb().getUserId();
                                String json = platform.getDb().exportData();
                                // QQ uses type "3" throughout the chain.
                                disposeResult(userId, json, "3");
                            }
                            break;
                        case 2:
                            Log.i("login", "qq登录：登录失败！");
                            break;
                        case 3:
                            Log.i("login", "qq登录：取消授权！");
                            break;
                    }
                    break;
                case 101:
                    switch (msg.arg1) {
                        case 1:// 成功
                            Log.i("login", "微信登录：授权成功！");
                            Platform platform = (Platform) msg.obj;
                            if (platform != null) {
                                String userId = platform.getDb().getUserId();
                                String json = platform.getDb().exportData();
                                // WeChat uses type "5" throughout the chain.
                                disposeResult(userId, json, "5");
                            }
                            break;
                        case 2:
                            Log.i("login", "微信登录：登录失败！");
                            break;
                        case 3:
                            Log.i("login", "微信登录：取消授权！");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Parses the exported JSON into the model class that matches the type and passes the model to
     * getTKUID. Example: type "5" parses a ChModelLoginWeiXin and calls getTKUID(5, model, id). A
     * type other than "2", "3" or "5" matches no case, so nothing is sent.
     */
    private static void disposeResult(String id, String json, String type) {
        switch (type) {
            case "2":
                ChModelLoginWeiBo weiBoModel = ChGsonUtil.jsonToBean(json, ChModelLoginWeiBo.class);
                getTKUID(Integer.valueOf(type), weiBoModel, id);
                break;
            case "3":
                ChModelLoginQQ qqModel = ChGsonUtil.jsonToBean(json, ChModelLoginQQ.class);
                getTKUID(Integer.valueOf(type), qqModel, id);
                break;
            case "5":
                ChModelLoginWeiXin weiXinModel = ChGsonUtil.jsonToBean(json, ChModelLoginWeiXin.class);
                getTKUID(Integer.valueOf(type), weiXinModel, id);
                break;
        }
    }

    /**
     * Exchanges the platform user id for the app's tk and uid. With type 3 the request URL ends in
     * "&type=3". The model is kept only to read icon and nickname after success, so its runtime
     * class must match type or the cast in onSuccess throws.
     */
    private static void getTKUID(final int type, final Object model, String id) {
        String url = ChUrlHelper.getThirdPartLoginUrl(mContext, id) + "&type=" + type;
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The type is copied only for 2, 3 and 5; any other value leaves the
                // AuthorizeModel default.
                AuthorizeModel authorizeModel = new AuthorizeModel();
                switch (type) {
                    case 2:
                        authorizeModel.setType(2);
                        break;
                    case 3:
                        authorizeModel.setType(3);
                        break;
                    case 5:
                        authorizeModel.setType(5);
                        break;
                    default:
                        break;
                }
                ChModelUserInfo userInfo = ChGsonUtil.jsonToBean(result, ChModelUserInfo.class);
                // A response that does not parse, or one whose code is not 0, counts as a failed
                // login: a toast is shown and the return stops the avatar and nickname uploads.
                if(userInfo!=null&&userInfo.getCode()==0) {
                    ChUserInfor userInfor = ChUserInfor.instance();
                    userInfor.getData().setTk(userInfo.getData().getTk());
                    userInfor.getData().setUid(userInfo.getData().getUid());
                    // The whole singleton is serialized and saved under the key "userinfor" before
                    // synchUserInfo runs, so the stored copy already holds the new tk, uid and
                    // register type.
                    userInfor.getData().setRegisterType(type);
                    String json = new Gson().toJson(userInfor);
                    ChLocalUtil.saveStrToLocal(mContext, json, "userinfor",false);
                    ChUserInforUtil.synchUserInfo(result,authorizeModel);
                } else {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This runs only when code is 0, so putIconAndName uses the tk and uid just
                // stored in ChUserInfor.
                switch (type) {
                    case 2:
                        ChModelLoginWeiBo weiBo = (ChModelLoginWeiBo) model;
                        String weiBoIcon = weiBo.getIcon();
                        String weiBoNickName = weiBo.getNickname();
                        putIconAndName(type, weiBoIcon, weiBoNickName);
                        break;
                    case 3:
                        ChModelLoginQQ qq = (ChModelLoginQQ) model;
                        String qqIcon = qq.getIcon();
                        String qqNickName = qq.getNickname();
                        putIconAndName(type, qqIcon, qqNickName);
                        break;
                    case 5:
                        ChModelLoginWeiXin weiXin = (ChModelLoginWeiXin) model;
                        String weiXinIcon = weiXin.getIcon();
                        String weiXinNickName = weiXin.getNickname();
                        putIconAndName(type, weiXinIcon, weiXinNickName);
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure gives the same toast as a rejected code, and no
                // profile upload follows.
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uploads the avatar, then the nickname, as two chained requests. The icon URL is built from
     * the uid and tk just stored by getTKUID. The nickname request starts only inside the icon
     * request's onSuccess, so the order is fixed.
     */
    private static void putIconAndName(int type, String icon, final String nickName) {
        ChUserInfor dataBean = ChUserInfor.instance();
        String tk = dataBean.getData().getTk();
        final int uid = dataBean.getData().getUid();
        final String url = ChUrlHelper.getPutIconUrl(String.valueOf(uid), tk, icon);
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        final String finalIcon = icon;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChUserInfor dataBean = ChUserInfor.instance();
                // The portrait changes only in memory here; it reaches local storage only when the
                // nickname request also succeeds and the singleton is saved below.
                dataBean.getData().setPortrait(finalIcon);
                String nickUrl = ChUrlHelper.getPutNickNameUrl(nickName);
                RequestParams params = new RequestParams(nickUrl);
                params.addHeader("User-Agent", ChUrlHelper.getUA());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Once both uploads succeed, the name is set, the whole singleton with the
                        // new portrait is saved, the user attributes are synced, and the host
                        // closes. The cast needs mContext to be an Activity.
                        ChUserInfor dataBean = ChUserInfor.instance();
                        dataBean.getData().setName(nickName);
                        String json = new Gson().toJson(dataBean);
                        ChLocalUtil.saveStrToLocal(mContext, json, "userinfor",false);
                        //改变用户属性
                        ChUserInforUtil.synchUserAttribute(nickName, finalIcon);
                        ((Activity) mContext).finish();
                    }

                    // If the nickname upload fails, the new portrait stays only in memory and the
                    // Activity is not finished.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            // If the icon upload fails, the nickname request is never sent and the login screen
            // stays open without any message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * inflate with this as root attaches the layout and returns this view. mContext is set before
     * initView, so a later click can rely on it.
     */
    public ChThirdPartyLogin(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.ch_third_party_login, this);
        mContext = context;
        initView(view);
    }

    /**
     * The three ids must exist in ch_third_party_login; if one is missing, findViewById returns
     * null and setOnClickListener throws.
     */
    private void initView(View view) {
        weibo = (ImageView) view.findViewById(R.id.weibo_IV);
        weixin = (ImageView) view.findViewById(R.id.weixin_IV);
        qq = (ImageView) view.findViewById(R.id.qq_IV);
        weibo.setOnClickListener(this);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each icon starts the flow for its own platform; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.weibo_IV:
                weiboLogin();
                break;
            case R.id.weixin_IV:
                weixinLogin();
                break;
            case R.id.qq_IV:
                qqLogin();
                break;
        }
    }

    /**
     * Removing an account that is still valid forces a fresh authorization on every click instead
     * of reusing a cached token, so onComplete always brings current account data. If the client
     * app is missing, only a toast is shown and no listener is set.
     */
    private static void weiboLogin() {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(false);
        if(weibo.isAuthValid()){
            weibo.removeAccount(true);
        }
        boolean isWeibo = weibo.isClientValid();
        if(isWeibo){
            // The listener is set before authorize so every outcome is caught. Each callback posts
            // what 10 with arg1 naming the outcome and obj the Platform.
            weibo.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Message message = new Message();
                    message.what = 10;
                    message.arg1 = 1;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    // Unlike WeChat and QQ, Weibo also toasts directly from its success and cancel
                    // callbacks.
                    Toast.makeText(mContext, "授权成功" + platform, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Message message = new Message();
                    message.what = 10;
                    message.arg1 = 2;
                    message.arg2 = i;
                    message.obj = platform;

                    handler.sendMessage(message);

                    Log.i("weiboLogin", "授权错误==throwable" + throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Message message = new Message();
                    message.what = 10;
                    message.arg1 = 3;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Toast.makeText(mContext, "取消授权", Toast.LENGTH_SHORT).show();
                }
            });
            // authorize returns at once; the result arrives later through the listener set above.
            weibo.authorize();
        }else{
            Toast.makeText(mContext,"您的手机未安装微博客户端",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same steps as weiboLogin, but posts what 101 and only logs instead of showing
     * toasts.
     */
    private void weixinLogin() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.SSOSetting(false);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        boolean isWeiXin = wechat.isClientValid();
        if (isWeiXin) {
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Message message = new Message();
                    message.what = 101;
                    message.arg1 = 1;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("login", "授权成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Message message = new Message();
                    message.what = 101;
                    message.arg1 = 2;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("login", "授权错误==throwable" + throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Message message = new Message();
                    message.what = 101;
                    message.arg1 = 3;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("login", "授权取消");
                }
            });
            // The outcome arrives asynchronously through the listener; nothing after this call
            // waits for it.
            wechat.authorize();
        } else {
            Toast.makeText(mContext, "您的手机未安装微信客户端", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Follows the same steps as weiboLogin, but posts what 100, which the handler maps to type
     * "3".
     */
    private void qqLogin() {
        Platform qqLogin = ShareSDK.getPlatform(QQ.NAME);
        qqLogin.SSOSetting(false);
        if (qqLogin.isAuthValid()) {
            qqLogin.removeAccount(true);
        }
        boolean isQQ = qqLogin.isClientValid();
        if (isQQ) {
            qqLogin.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 1;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("qqLogin", "授权成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 2;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("qqLogin", "授权错误");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Message message = new Message();
                    message.what = 100;
                    message.arg1 = 3;
                    message.arg2 = i;
                    message.obj = platform;
                    handler.sendMessage(message);
                    Log.i("qqLogin", "授权取消");
                }
            });
            // As with the other platforms, the result reaches the handler only through the
            // listener callbacks.
            qqLogin.authorize();
        } else {
            Toast.makeText(mContext, "您的手机未安装QQ客户端", Toast.LENGTH_SHORT).show();
        }

    }
}
