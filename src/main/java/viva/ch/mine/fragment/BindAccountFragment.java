/*
 * Account-binding screen: it shows which sign-in methods (phone, WeChat, QQ, Weibo) are tied to
 * the current user and lets the user bind or unbind each one. On creation it fetches the bind
 * state from the server, then keeps it in three boolean flags plus the masked phone text, and
 * every bind or unbind reply updates those flags and redraws the buttons through
 * refreshBindStateButton. Server calls run on the RxJava io scheduler and deliver results on the
 * main thread; a Handler shows or dismisses the shared progress dialog. Phone binding goes through
 * a chain of PhoneVerifyDialog modes (verify number, already-bound notice, confirm, enter code,
 * unbind confirm). WeChat binding leaves the app and resumes through VivaApplication.WX_CODE in
 * onResume.
 */
package viva.ch.mine.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.mine.bean.BindStateBean;
import viva.ch.mine.bean.UnbindDataBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.StringUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.ToastUtils;
import viva.ch.wxapi.WXUtil;

public class BindAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BindAccountFragment";
    /**
     * Unmasked phone number from the last server reply; userPhone only ever shows the masked form,
     * so this is the value handed to ChangePhoneFragment.
     */
    private String pNumber;
    /**
     * Local copy of the server's bind state for each platform; written by initBindState,
     * bindAccountData and unbindData, and read by onClick and canUnbindData to decide between bind
     * and unbind.
     */
    private boolean wxBindState = false, qqBindState = false, wbBindState = false;
    /**
     * Handler message code that opens the progress dialog; it is also posted from the Rx
     * onSubscribe callbacks and from onResume.
     */
    private static final int showLoginLoading = 6;
    private RelativeLayout bindPhoneLayout;
    /**
     * Intent extra key under which the Weibo authorize result carries its AuthorizeModel back to
     * onActivityResult.
     */
    public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";
    private TextView userPhone;
    private TextView bindOrChangePhone;
    private TextView wxNoBindTv, qqNoBindTv, wbNoBindTv;
    private Button bindWX, bindQQ, bindWB;
    /**
     * Request code matched in onActivityResult to recognise the Weibo authorize result.
     */
    public static final int REQUEST_CODE_SINA = 1;
    private BindStateBean bindStateBean;
    /**
     * Kept so onDestroy can dispose the phone-verify request if it is still running.
     */
    private Disposable verifyPhoneDisposable;
    /**
     * Kept so onDestroy can dispose the bind request if it is still running.
     */
    private Disposable bindAccountDisposable;

    public static BindAccountFragment newInstance() {
        return new BindAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_account, container, false);
        initView(view);
        getAccountBindInfoFromServer();
        return view;
    }

    private void initView(View view) {
        // The header views belong to the host activity, not this fragment's layout, so this needs
        // the fragment to be attached when onCreateView runs.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        TextView mainTitle = (TextView) getActivity().findViewById(R.id.me_center_title);
        mainTitle.setText(R.string.me_bind_account);
        Button headerLeftBtn = (Button) getActivity().findViewById(R.id.me_title);
        headerLeftBtn.setBackgroundResource(R.drawable.my_activity_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);

        bindPhoneLayout = (RelativeLayout) view.findViewById(R.id.rl_bind_phone);
        bindPhoneLayout.setOnClickListener(this);
        userPhone = (TextView) view.findViewById(R.id.user_phone);
        bindOrChangePhone = (TextView) view.findViewById(R.id.bind_or_change_telephone);
        bindWX = (Button) view.findViewById(R.id.wx_bind_button);
        bindWX.setOnClickListener(this);
        bindQQ = (Button) view.findViewById(R.id.qq_bind_button);
        bindQQ.setOnClickListener(this);
        bindWB = (Button) view.findViewById(R.id.wb_bind_button);
        bindWB.setOnClickListener(this);

        wxNoBindTv = (TextView) view.findViewById(R.id.wx_no_bind);
        qqNoBindTv = (TextView) view.findViewById(R.id.qq_no_bind);
        wbNoBindTv = (TextView) view.findViewById(R.id.wb_no_bind);
        //刷新 按钮绑定状态
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);

    }

    /**
     * 刷新第三方账号绑定状态,显示"解绑"或"绑定"
     */
    public void refreshBindStateButton(boolean wxBindState, boolean qqBindState, boolean wbBindState) {
        // A bound platform hides its "not bound" label, marks its button selected and relabels it
        // as unbind; an unbound one does the reverse.
        if (wxBindState) {
            wxNoBindTv.setVisibility(View.GONE);
        } else {
            wxNoBindTv.setVisibility(View.VISIBLE);
        }

        if (qqBindState) {
            qqNoBindTv.setVisibility(View.GONE);
        } else {
            qqNoBindTv.setVisibility(View.VISIBLE);
        }

        if (wbBindState) {
            wbNoBindTv.setVisibility(View.GONE);
        } else {
            wbNoBindTv.setVisibility(View.VISIBLE);
        }

        bindWX.setSelected(wxBindState);
        bindQQ.setSelected(qqBindState);
        bindWB.setSelected(wbBindState);
        bindWX.setText(wxBindState ? R.string.me_unbind : R.string.wx_bind_button);
        bindQQ.setText(qqBindState ? R.string.me_unbind : R.string.qq_bind_button);
        bindWB.setText(wbBindState ? R.string.me_unbind : R.string.wb_bind_button);
    }

    /**
     * 从服务器获取账号绑定信息
     */
    private void getAccountBindInfoFromServer() {
        // The emitted empty string only triggers the chain; apply ignores it and makes the
        // blocking HTTP call on the io thread.
        Observable.just("").map(new Function<String, Result<BindStateBean>>() {
            @Override
            public Result<BindStateBean> apply(@NonNull String str) throws Exception {
                return new HttpHelper().getUserBindInfo();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<BindStateBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Progress is shown when the subscription starts, before the request runs, and
                // both onNext and onError close it again.
                handler.sendEmptyMessage(showLoginLoading);
            }

            @Override
            public void onNext(@NonNull Result<BindStateBean> result) {
                VivaApplication.config.dismissDialogP();
                loadUserBindInfo(result);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failed fetch only closes the dialog; the buttons keep their default unbound
                // look.
                VivaApplication.config.dismissDialogP();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs on the main thread; onResume passes it to WXUtil.linkedWX, and the Rx callbacks post
     * the loading message to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showLoginLoading:
                    VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    break;
                case 11: // 微信用户信息获取成功
                    // The message object is expected to be a WXUtil.WXUserInfo; when present it is
                    // turned into a bind request by setWxImg.
                    WXUtil.WXUserInfo info = (WXUtil.WXUserInfo) msg.obj;
                    if (info != null) {
                        setWxImg(info);
                        VivaLog.d("info", "用户信息" + info.toString());
                    }
                    // The code is cleared after use so the next onResume does not start the WeChat
                    // link again with the same code.
                    VivaApplication.WX_CODE = "";
                    break;
                case 12:
                    VivaApplication.config.dismissDialogP();
                    break;
            }
        }
    };

    /**
     * A null result or a null data bean leaves the screen as it is; any nonzero code is ignored
     * without a message.
     */
    private void loadUserBindInfo(Result<BindStateBean> result) {
        if (result == null) {
            return;
        }
        int code = result.getCode();
        if (code == 0) {
            BindStateBean dataBean = result.getData();
            if (dataBean == null) {
                return;
            }
            bindStateBean = dataBean;
            refreshPhoneBindState(bindStateBean.phone);
            initBindState(bindStateBean);
        }
    }

    private void initBindState(BindStateBean bindDataBean) {
        // The server marks a bound platform with 1; any other value, including 0, counts as
        // unbound.
        if (bindDataBean.qq == 1) {
            qqBindState = true;
        } else {
            qqBindState = false;
        }
        if (bindDataBean.sina == 1) {
            wbBindState = true;
        } else {
            wbBindState = false;
        }
        if (bindDataBean.wechat == 1) {
            wxBindState = true;
        } else {
            wxBindState = false;
        }
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);
    }

    /**
     * 刷新 手机号绑定状态
     */
    public void refreshPhoneBindState(String phone) {
        // Masks the characters at indexes 3 to 6, for example "12345678901" becomes "123****8901";
        // a string shorter than four characters is shown unchanged.
        if (!StringUtil.isEmpty(phone)) {
            pNumber = phone;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pNumber.length(); i++) {
                char c = pNumber.charAt(i);
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            userPhone.setText(sb.toString());
            bindOrChangePhone.setText(R.string.me_change_phone);
        } else {
            //未绑定状态,显示“绑定”
            bindOrChangePhone.setText(R.string.me_bind_phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty WX_CODE means the WeChat authorize step has returned a code while this
        // fragment was in the background.
        if (!TextUtils.isEmpty(VivaApplication.WX_CODE)) {
            handler.sendEmptyMessage(showLoginLoading);
            VivaLog.d("info", "--onResume--证明验证微信登录获取code成功");
            WXUtil.linkedWX(VivaApplication.WX_CODE, handler, false);
        } else {
            VivaLog.d("info", "--onResume--证明验证微信登录获取code失败");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_bind_phone) {
            // The masked phone text decides the path: text present means a phone is bound and the
            // change screen opens; empty means a new phone must be bound.
            if (!TextUtils.isEmpty(userPhone.getText())) {
                //进入手机换绑界面
                changePhone();
                //手机换绑统计
                PingBackBean pingBackBean = new PingBackBean("100020003", "", "10002", "");
                // Sends a statistics event for entering the phone-change flow.
                PingBackUtil.JsonToString(pingBackBean, getActivity());
            } else {
                //进入手机绑定界面
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                    return;
                }
                bindPhone();
            }
        } else if (id == R.id.wx_bind_button) {
            if (!NetworkUtil.isNetConnected(getActivity())) {
                show(R.string.network_disable);
                return;
            }
            // Platform codes used throughout: 5 WeChat, 3 QQ, 2 Weibo, and 4 for phone in the bind
            // request.
            if (wxBindState) { //微信是绑定状态
                unbind(5);
            } else { //微信是解绑状态
                bindWX();
            }
        } else if (id == R.id.qq_bind_button) {
            if (!NetworkUtil.isNetConnected(getActivity())) {
                show(R.string.network_disable);
                return;
            }
            if (qqBindState) { //QQ是绑定状态
                unbind(3);
            } else { //QQ是解绑状态
                bindQQ();
            }
        } else if (id == R.id.wb_bind_button) {
            if (!NetworkUtil.isNetConnected(getActivity())) {
                show(R.string.network_disable);
                return;
            }
            if (wbBindState) { //微博是绑定状态
                unbind(2);
            } else { //微博是解绑状态
                bindWB();
            }
        }
    }

    /**
     * Unbinding is refused locally when it would leave the account with no other sign-in method;
     * otherwise a confirm dialog is shown first.
     */
    private void unbind(int platform) {
        if (canUnbindData()) { //可以解绑
            createUnBindDialog(platform);
        } else { //不能解绑
            show(R.string.me_not_unbind_text);
        }
    }

    // 已绑定的账号只剩一个，显示提示则不让解绑
    private boolean canUnbindData() {
        // Returns false when no platform is bound, whatever the phone shows, or when no phone is
        // shown and exactly one platform is bound. Examples: no phone and only QQ bound gives
        // false; no phone with QQ and WeChat bound gives true; a phone and WeChat bound gives
        // true. The phone check reads the masked TextView text, not pNumber.
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && (!wxBindState && !qqBindState && !wbBindState)) {
            return false;
        }
        if (!StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && !qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && wxBindState && !qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && !qqBindState && wbBindState) {
            return false;
        }
        return true;
    }

    /**
     * 根据服务器返回结果判断 是否可以解绑
     */
    private void doUnbindData(Result result, int platform) {
        if (result == null) {
            return;
        }
        int code = result.getCode();
        // Only code 0 updates the flags; -6797 is only logged, and any other code is ignored.
        if (code == 0) {
            //解绑成功
            unbindData(platform);
        } else if (code == -6797) {
            Log.w(TAG, "客户端判断可以解绑，但服务器端返回结果为不能解绑");
        }
    }

    private void bindPhone() {
       // Dialog mode 2 asks for a phone number; the first value passed back to the right-button
       // listener is that number.
       PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 2, "", "", "", "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String shareId, String verifyCode) {
                sendNetRequestToVerifyPhone(shareId);
            }
        });
    }

    /**
     * 拿手机号去服务器校验
     */
    private void sendNetRequestToVerifyPhone(final String phone) {
        // The phone number is sent for validation on the io thread; the reply decides which dialog
        // comes next.
        Observable.just(phone).map(new Function<String, Result<UnbindDataBean>>() {
            @Override
            public Result<UnbindDataBean> apply(@NonNull String phoneNumber) throws Exception {
                return new HttpHelper().validatePhone(phoneNumber);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<UnbindDataBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                verifyPhoneDisposable = d;
            }

            @Override
            public void onNext(@NonNull Result<UnbindDataBean> result) {
                parseVerifyPhoneData(result, phone);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Network or parse failures show the generic bind-failure toast.
                show(R.string.me_account_bind_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void parseVerifyPhoneData(Result<UnbindDataBean> result, String shareID) {
        if (result == null) {
            show(R.string.me_account_bind_fail);
            return;
        }
        int code = result.getCode();
        // Code 0 with a non-empty unbindSid shows the already-bound notice; code 0 with a null
        // bean or an empty unbindSid goes straight to code entry, passing the bean, which may be
        // null.
        if (code == 0) { //手机号可以绑定
            UnbindDataBean dataBean = result.getData();
            String account = getString(R.string.me_phone);
            if (dataBean != null) { //已绑定过,弹出被绑定
                if (!StringUtil.isEmpty(dataBean.unbindSid)) { //服务器已校验手机验证码正确
                    createPhoneBound(dataBean, null, account, shareID);
                } else { //服务器未校验手机验证码
                    createGetVerifyDialog(dataBean, account, shareID);
                }
            } else { //未绑定
                createGetVerifyDialog(dataBean, account, shareID);
            }
        } else if (code == -6798) { //手机号已经绑定过 有一个用户已经绑定好了
            UnbindDataBean dataBean = result.getData();
            String account = getString(R.string.me_phone);
            if (dataBean != null) {
                createPhoneBound(dataBean, null, account, shareID);
            }
        } else { //绑定失败
            show(R.string.me_account_bind_fail);
        }
    }

    /**
     * 跳转到更换手机号界面
     */
    private void changePhone() {
        ChangePhoneFragment changePhoneFragment = ChangePhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        // ChangePhoneFragment reads the current number under the "oldPhone" argument key.
        bundle.putString("oldPhone", pNumber);
        changePhoneFragment.setArguments(bundle);
        AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), changePhoneFragment, true);
    }

    /**
     * 弹出手机号已经被绑定底部Dialog
     */
    private void createPhoneBound(UnbindDataBean unbindDataBean, AuthorizeModel authorizeModel, String accountType, String shareID) {
        // Mode 1 shows the already-bound notice with the other account's nickname, so
        // unbindDataBean must be non-null; both callers check that before calling.
        PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 1, accountType, unbindDataBean.nickName, shareID, "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String shareId, String verifyCode) {
                createConfirmDialog(unbindDataBean, authorizeModel, accountType, shareId);
            }
        });
    }

    /**
     * 确认被绑定 弹窗
     */
    private void createConfirmDialog(final UnbindDataBean unbindDataBean, final AuthorizeModel authorizeModel, final String accountType, final String phone) {
        // Mode 3 asks the user to confirm taking the account over. For phone binding the user must
        // still enter a verification code; for other platforms the bind is sent at once with the
        // bean's unbindSid.
        PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 3, accountType, unbindDataBean.nickName, phone, "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String shareId, String verifyCode) {
                if (accountType.equals(getString(R.string.me_phone))) {  //如果是手机绑定
                    createGetVerifyDialog(unbindDataBean, accountType, shareId);
                } else { //不是手机绑定
                    if (unbindDataBean != null) { //判断该手机是否绑定过
                        sendNetRequestTobindAccount(authorizeModel, unbindDataBean.unbindSid, "");
                    } else {
                        sendNetRequestTobindAccount(authorizeModel, "", "");
                    }
                }
            }
        });
    }

    private void createGetVerifyDialog(final UnbindDataBean unbindDataBean, final String accountType, final String phone) {

        // Mode 4 is the code-entry dialog. Cancel returns to the confirm step when the number is
        // already bound elsewhere, or back to number entry when it is not.
        PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 4, "", "", phone, "", "", new PhoneVerifyDialog.OnDialogLeftButtonListener() {
            @Override
            public void onClickLeftButton() { //点击了取消 在验证码界面点击
                if (unbindDataBean != null) {  //判断该手机是否绑定过 若绑定过 则跳转该手机绑定过确认绑定界面
                    createConfirmDialog(unbindDataBean, null, accountType, phone);
                } else { //没被绑定 则跳转该手机绑定界面
                    bindPhone();
                }
            }
        }, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String shareId, String verifyCode) {
                // Phone binds are sent as AuthorizeModel type 4 with the phone number as share id,
                // which bindAccountData later uses to show the new number.
                AuthorizeModel authorizeModel = new AuthorizeModel();
                authorizeModel.setShare_id(shareId);
                authorizeModel.setType(4);
                if (unbindDataBean != null) {
                    sendNetRequestTobindAccount(authorizeModel, unbindDataBean.unbindSid, verifyCode);
                } else {
                    sendNetRequestTobindAccount(authorizeModel, "", verifyCode);
                }
            }
        });

    }

    /**
     * 解绑 弹窗
     */
    private void createUnBindDialog(final int type) {
        // Mode 5 is a plain confirmation; only the right button starts the unbind request for the
        // given platform code.
        PhoneVerifyDialog.newInstance().showView(getFragmentManager(), 5, "", "", "", "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String shareId, String verifyCode) {
                sendNetRequestToUBind(type);
            }
        });
    }

    /**
     * 微博绑定
     */
    private void bindWB() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
        }
    }

    /**
     * 微信绑定
     */

    private void bindWX() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
        } else {
            IWXAPI wxapi = WXUtil.getWechatAPI(VivaApplication.getAppContext());
            // The browser fallback runs when WeChat is not installed or not API-capable.
            // Otherwise an auth request is sent, and its code is picked up in onResume through
            // VivaApplication.WX_CODE.
            if (!wxapi.isWXAppInstalled() || !wxapi.isWXAppSupportAPI()) { // 微信客户端不存在或不支持登录
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://weixin.qq.com/m"));
                startActivity(intent);
            } else { // 服务器验证
                SendAuth.Req req = new SendAuth.Req();
                // The request asks for user-info scope; the resulting code comes back later
                // through VivaApplication.WX_CODE.
                req.scope = "snsapi_userinfo";
                req.state = "2bd37463c7a2220ecdd93e71373b10fb";
                wxapi.sendReq(req);
            }
        }
    }

    /**
     * QQ绑定
     */
    private void bindQQ() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SINA: //微博授权界面返回数据
                // A null intent is ignored silently; an intent without a model counts as failed
                // authorization.
                if (data != null) {
                    AuthorizeModel authorizeModel = (AuthorizeModel) data.getSerializableExtra(KEY_AUTHORIZE_MODEL);
                    if (authorizeModel != null) {  //数据不为空
                        // The loading dialog is opened here because sendNetRequestTobindAccount
                        // does not open one itself; its onNext and onError close it.
                        handler.sendEmptyMessage(showLoginLoading);  //显示加载框
                        sendNetRequestTobindAccount(authorizeModel, "", "");
                    } else {  //授权数据为空，授权失败
                        ToastUtils.instance().showTextToast(getActivity(), R.string.me_auth_fail);
                    }
                }
                break;
        }
    }

    /**
     * 微信授权成功
     */
    private void setWxImg(WXUtil.WXUserInfo wxUserInfo) {
        // Copies the WeChat login data into an AuthorizeModel of type 5 and binds it with no sid
        // and no verification code.
        AuthorizeModel model = new AuthorizeModel();
        model.setShare_id(wxUserInfo.openid);
        model.setToken(wxUserInfo.access_token);
        model.setTime(wxUserInfo.expires_in);
        model.setRefreshToke(wxUserInfo.refresh_token);
        model.setName(wxUserInfo.nickName);
        model.setImage(wxUserInfo.headImgUrl);
        model.setType(5);
        sendNetRequestTobindAccount(model, "", "");

    }

    /**
     * 绑定第三方账号
     */
    private void sendNetRequestTobindAccount(final AuthorizeModel authorizeModel, final String sid, final String vcode) {
        String type = "";
        String shareId = "";
        // A null model sends empty type and share id strings.
        if (authorizeModel != null) {
            type = String.valueOf(authorizeModel.getType());
            shareId = authorizeModel.getShare_id();
        }
        // The four values travel as one array in the order type, shareId, sid, vcode, matching the
        // accountBind arguments read back by index.
        Observable.just(new String[]{type, shareId, sid, vcode}).map(new Function<String[], Result<UnbindDataBean>>() {
            @Override
            public Result<UnbindDataBean> apply(@NonNull String[] strings) throws Exception {
                return new HttpHelper().accountBind(strings[0], strings[1], strings[2], strings[3]);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<UnbindDataBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                bindAccountDisposable = d;
            }

            @Override
            public void onNext(@NonNull Result<UnbindDataBean> result) {
                VivaApplication.config.dismissDialogP();
                bindAccountData(result, authorizeModel);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                // Failures show the generic bind-failure toast after closing the progress dialog.
                show(R.string.me_account_bind_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 根据服务器返回的信息绑定第三方账号
     */
    private void bindAccountData(Result<UnbindDataBean> result, AuthorizeModel authorizeModel) {
        if (result == null) {
            return;
        }
        int code = result.getCode();
        // The open PhoneVerifyDialog is found by its "alert" tag; it is dismissed only on success.
        PhoneVerifyDialog dialog = (PhoneVerifyDialog) getFragmentManager().findFragmentByTag("alert");
        if (code == 0) {
            // Success sets the matching platform flag; for a phone bind (type 4) the share id is
            // the number, so the phone row is redrawn with it instead.
            int type = authorizeModel.getType();
            switch (type) {
                case 2:
                    wbBindState = true;
                    break;
                case 3:
                    qqBindState = true;
                    break;
                case 4:
                    String shareId = authorizeModel.getShare_id();
                    refreshPhoneBindState(shareId);
                    break;
                case 5:
                    wxBindState = true;
                    break;

            }
            if (dialog != null) { //如果弹窗存在则取消掉
                dialog.dismiss();
            }
            refreshBindStateButton(wxBindState, qqBindState, wbBindState);
            show(R.string.me_bind_success);
        } else if (code == -6791) {
            //账号已经绑定过 --- 有一个用户已经绑定好了
            UnbindDataBean dataBean = result.getData();
            if (dataBean == null) {
                return;
            }
            String account = "";
            int type = authorizeModel.getType();
            switch (type) {
                case 2:
                    account = getString(R.string.me_sina);
                    break;
                case 3:
                    account = getString(R.string.me_qq);
                    break;
                case 4:
                    account = getString(R.string.me_phone);
                    break;
                case 5:
                    account = getString(R.string.me_wechat);
                    break;
            }
            createPhoneBound(dataBean, authorizeModel, account, authorizeModel.getShare_id());
        } else if (code == -6405 || code == -6406) {
            show(R.string.verify_code_error);
        }
    }

    /**
     * 直接解绑
     */
    private void sendNetRequestToUBind(final int platform) {
        // The platform code is boxed to Integer for the Rx chain and unboxed again for
        // accountUnBind.
        Observable.just(platform).map(new Function<Integer, Result>() {
            @Override
            public Result apply(@NonNull Integer type) throws Exception {
                return new HttpHelper().accountUnBind(type.intValue());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                handler.sendEmptyMessage(showLoginLoading);
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                doUnbindData(result, platform);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Failure only closes the progress dialog; the flags and buttons stay unchanged.
                VivaApplication.config.dismissDialogP();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 根据服务器返回数据进行解绑
     *
     * @param type 2 微博 3 qq 5 微信
     */
    private void unbindData(int type) {
        // A type other than 2, 3 or 5 changes no flag but still shows the success toast and
        // redraws the buttons.
        switch (type) {
            case 2:
                wbBindState = false;
                break;
            case 3:
                qqBindState = false;
                break;
            case 5:
                wxBindState = false;
                break;

        }
        show(R.string.me_unbind_success);
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);
    }

    private void show(int resId) {
        // Uses the application context, so a toast can still be shown when getActivity() is no
        // longer available.
        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), resId);
    }

    @Override
    public void onDestroy() {
        // Clears any pending WeChat code so a later instance does not pick it up in onResume.
        VivaApplication.WX_CODE = "";
        if (verifyPhoneDisposable != null) {
            verifyPhoneDisposable.dispose();
        }
        if (bindAccountDisposable != null) {
            bindAccountDisposable.dispose();
        }
        super.onDestroy();
    }
}
