/*
 * Provides phone-and-password login and links to the other login and recovery screens. initView
 * adds a toolbar and a ChThirdPartyLogin widget to the root layout in code. On a click, the login
 * button posts the credentials. A response with code 0 caches the user info, records the code on
 * ChUserInfor, syncs the data and closes the screen. Each other link opens its target screen and
 * then finishes this one, so it leaves the back stack.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.model.ChModelToolBar;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUserInforUtil;
import viva.ch.util.ChWidgetUtil;
import viva.ch.widget.ChMyToolBar;
import viva.ch.widget.ChThirdPartyLogin;

public class ChLoginActivity extends ChBaseActivity implements View.OnClickListener {
    private EditText account;
    private EditText password;
    private TextView login;
    private TextView getPasswordBack;
    private TextView register;
    private TextView phoneLogin;
    private RelativeLayout loginRL;
    public final static String TAG = "viva.ch.activity.ChLoginActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_login);
        initView();
    }


    private void initView() {
        loginRL = (RelativeLayout) findViewById(R.id.login_RL);
        ChModelToolBar toolBarModel = new ChModelToolBar();
        toolBarModel.setLeftIcon(R.drawable.ch_back);
        toolBarModel.setTitle("登录");
        ChMyToolBar toolBar = new ChMyToolBar(this,toolBarModel);
        loginRL.addView(toolBar);

        login = (TextView) findViewById(R.id.login_login_btn);
        register = (TextView) findViewById(R.id.login_register_tv);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        phoneLogin = (TextView) findViewById(R.id.login_phonelogin);
        phoneLogin.setOnClickListener(this);
        getPasswordBack = (TextView) findViewById(R.id.login_getpasswordback_TV);
        getPasswordBack.setOnClickListener(this);
        account = (EditText) findViewById(R.id.login_account_et);
        password = (EditText) findViewById(R.id.login_password_et);

        ChThirdPartyLogin tp_login = new ChThirdPartyLogin(this);
        // Wrap-content params, a bottom margin of ChWidgetUtil.dip2px(this, 66), and rules for
        // bottom alignment and centring. The same params are given both to setLayoutParams and to
        // addView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0, ChWidgetUtil.dip2px(this,66));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tp_login.setLayoutParams(params);
        loginRL.addView(tp_login,params);
    }

    public static void invoke(Context context){
        Intent intent = new Intent(context, ChLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_login_btn:
                // Only zero-length fields are refused. Text made of spaces is sent to the server
                // as entered.
                if(TextUtils.isEmpty(account.getText()) || TextUtils.isEmpty(password.getText())){
                    Toast.makeText(this, "账号或者密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // POST body with phone and password, and the same User-Agent header that
                // ChUrlHelper supplies for the other requests.
                RequestParams rp = new RequestParams(ChUrlHelper.getPasswordLoginUrl());
                rp.addBodyParameter("phone", account.getText().toString());
                rp.addBodyParameter("password", password.getText().toString());
                rp.addHeader("User-Agent", ChUrlHelper.getUA());
                x.http().post(rp, new Callback.ProgressCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ChModelUserInfo userInfo = null;
                        // A type of 4 is handed to synchUserInfo together with the raw response.
                        AuthorizeModel type = new AuthorizeModel();
                        type.setType(4);
                        userInfo = ChGsonUtil.jsonToBean(result, ChModelUserInfo.class);
                        // A null from jsonToBean or any non-zero code leads to the same failure
                        // toast as a network error.
                        if (userInfo != null && userInfo.getCode() == 0) {
                            // The order is: cache the parsed user info, record the code on the
                            // ChUserInfor singleton, sync the raw result, and only then close the
                            // screen.
                            ChUserInforUtil.cacheUserInfor(ChLoginActivity.this, userInfo);
                            ChUserInfor.instance().setCode(userInfo.getCode());
                            ChUserInforUtil.synchUserInfo(result, type);
                            finish();
                        }else{
                            Toast.makeText(ChLoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(ChLoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }
                });
                break;
            case R.id.login_phonelogin:
                ChLoginPhoneActivity.invoke(ChLoginActivity.this);
                // Each link finishes this screen after opening its target. ChGetPasswordActivity
                // reopens this screen with its back key.
                finish();
                break;
            case R.id.login_getpasswordback_TV:
                ChGetPasswordActivity.invoke(this);
                finish();
                break;
            case R.id.login_register_tv:
                // The register link opens ChGetPasswordActivity, the same screen as the
                // password-recovery link.
                ChGetPasswordActivity.invoke(this);
                finish();
                break;
            default:
                break;
        }

    }


}
