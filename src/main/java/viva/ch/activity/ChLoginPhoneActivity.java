/*
 * Lets a user sign in with a phone number and an SMS verification code. Tapping the get-code text
 * validates the number, posts a code request and starts a 60-second countdown on that same text. A
 * successful server reply starts a second, Handler-driven countdown that also writes to that text.
 * Tapping login posts the trimmed number and code as a type 4 login, and on a zero result code
 * caches and syncs the returned user info and closes the screen. onDestroy stops both countdowns,
 * and the back key hands control to ChLoginActivity.
 */
package viva.ch.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.model.ChModelToolBar;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUserInforUtil;
import viva.ch.widget.ChMyToolBar;

public class ChLoginPhoneActivity extends ChBaseActivity implements View.OnClickListener {
    private RelativeLayout rl;
    private EditText phoneNum;
    private EditText verification;
    private TextView getVerification;
    private Button login;
    public static final String TAG = "viva.ch.activity.ChLoginPhoneActivity";
    private static int ticketsNum;
    /**
     * Counts down 60 s in 1 s steps while a code request is pending; the same instance is reused
     * for every request.
     */
    private TimeCount time;
    /**
     * Seconds left in the Handler countdown; set back to 60 by startCountBack and again when the
     * countdown passes zero.
     */
    private int countSeconds = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_phone_login);
        // Created once here; onClick starts it, and onError and onDestroy cancel it.
        time = new TimeCount(60000, 1000);
        initView();
    }

    /**
     * Starts this screen without extras, since it reads none.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChLoginPhoneActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        rl= (RelativeLayout) findViewById(R.id.phonelogin_RL);
        phoneNum= (EditText) findViewById(R.id.phonelogin_phoneNum_et);
        verification= (EditText) findViewById(R.id.phonelogin_verification_et);
        getVerification= (TextView) findViewById(R.id.phonelogin_get_verification_tv);
        login= (Button) findViewById(R.id.phonelogin_login);
        getVerification.setOnClickListener(this);
        login.setOnClickListener(this);
        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setLeftIcon(R.drawable.ch_back);
        toolBar.setTitle("验证码登录");
        // The toolbar is added to the root layout at runtime, carrying the back icon and title set
        // above.
        rl.addView(new ChMyToolBar(this,toolBar));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.phonelogin_get_verification_tv:
                String mobileNo=phoneNum.getText().toString();
                // getMobiile both validates and sends the code request, so the countdown starts as
                // soon as the request is dispatched, not when the reply arrives; an invalid number
                // only shows a dialog.
                if(getMobiile(mobileNo)){
                    time.start();
                }
                break;
            case R.id.phonelogin_login:
                login();
                break;
        }

    }

    public void login(){
        // The emptiness checks run on the raw text, so a field of only spaces passes here and
        // becomes empty after the trim below.
        if(TextUtils.isEmpty(phoneNum.getText())){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("手机号码不能为空")
                    .setCancelable(true)
                    .show();
        }else if(TextUtils.isEmpty(verification.getText())){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("验证码不能为空")
                    .setCancelable(true)
                    .show();
        }else{
            final String mPhoneNum=phoneNum.getText().toString().trim();
            String mVerification=verification.getText().toString().trim();

            // Both values are percent-encoded so characters such as & or + cannot alter the query,
            // e.g. a code of 12&3 is sent as 12%263; type=4 matches the authorization type set on
            // success.
            String url = ChUrlHelper.getPhoneLoginUrl() + "&type=4&id=" + Uri.encode(mPhoneNum) + "&code=" + Uri.encode(mVerification);
            RequestParams params = new RequestParams(url);
            params.addHeader("User-Agent", ChUrlHelper.getUA());
            x.http().post(params, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String modelJson) {
                    // A failed parse leaves userInfo null, which falls to the same toast as a
                    // non-zero code.
                    ChModelUserInfo userInfo = ChGsonUtil.jsonToBean(modelJson, ChModelUserInfo.class);
                    AuthorizeModel authorization = new AuthorizeModel();
                    authorization.setType(4);
                    if(userInfo != null && userInfo.getCode() == 0){
                        // User info is cached before it is synchronized, and the screen closes
                        // only after both steps.
                        ChUserInforUtil.cacheUserInfor(ChLoginPhoneActivity.this, userInfo);
                        ChUserInforUtil.synchUserInfo(modelJson, authorization);
                        finish();
                    }else {
                        Toast.makeText(ChLoginPhoneActivity.this,"验证码无效，请重新申请",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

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
        }

    }

    /**
     * Drives the get-code text during the first countdown: each tick disables it and shows whole
     * seconds left, and the finish restores the label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getVerification.setText("获取验证码");
            getVerification.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            getVerification.setClickable(false);
            // Integer division truncates, e.g. 59400 ms remaining shows 59.
            getVerification.setText(millisUntilFinished /1000 + "");
        }
    }

    /**
     * 验证手机号码是否正确
     */
    private boolean getMobiile( String mobiile){
        // The comparison uses the untrimmed text, so spaces are not caught here but fail the
        // pattern check below.
        if("".equals(mobiile)){
            Log.e("tag","mobile="+mobiile);
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("手机号码不能为空")
                    .setCancelable(true)
                    .show();
            return false;
        }else if(!isMobileNO(mobiile)){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("请输入正确的手机号码")
                    .setCancelable(true)
                    .show();
            return false;
        }else {
            Log.e("tag","输入了正确的手机号");
            requestVerifyCode( mobiile);
            return true;
        }

    }

    /**
     * 请求获取验证码
     */
    private void requestVerifyCode(String phoneNo){
        // phoneNo arrives only after isMobileNO matched, so it holds exactly 11 digits and is
        // appended without encoding.
        String url=ChUrlHelper.getVertifyUrl(this) + "&phoneno=" + phoneNo;
        RequestParams params=new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Log.e("tag","jsonObject2"+jsonObject);
                    // getString turns a JSON boolean true into the string "true"; a missing
                    // success or msg key throws into the catch, and then neither the toast nor the
                    // Handler countdown runs.
                    String successState=jsonObject.getString("success");
                    String msg = jsonObject.getString("msg");
                    Log.e("tag","获取验证码=="+msg);
                    if("true".equals(successState)){
                        // This toast appears only when the server reports that the code was sent.
                        Toast.makeText(ChLoginPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        startCountBack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Cancelling the timer and restoring the label and clickability lets the user
                // retry at once instead of waiting out the 60 seconds.
                time.cancel();
                getVerification.setText("获取验证码");
                getVerification.setClickable(true);
                Toast.makeText(ChLoginPhoneActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobileNo) {
        //匹配手机号码
        Pattern p = Pattern.compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|17[135678]|18[0-9])\\d{8}$");
        // The pattern accepts exactly 11 digits: an allowed three-digit prefix followed by eight
        // digits. For example 13812345678 matches, while 15412345678 does not, because 154 is
        // outside 15([0-3]|[5-9]).
        Matcher m = p.matcher(mobileNo);
        System.out.println(m.matches() + "---");
        return m.matches();
    }

    /**开始倒计时**/
    private void startCountBack(){
        // Posting to the UI thread keeps the view update and the Handler start on the main thread,
        // whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping any pending tick first keeps two self-rescheduling chains from counting
                // down together.
                mCountHandler.removeMessages(0);
                countSeconds = 60;
                getVerification.setText(countSeconds + "");
                mCountHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on that
     * thread's looper. Each message decrements and reposts itself one second later: from 60 it
     * shows 59, 58, … 0, and the message after 0 resets the count to 60 and shows the retry label
     * without reposting.
     */
    private Handler mCountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countSeconds > 0) {
                --countSeconds;
                getVerification.setText((countSeconds) + "" );
                mCountHandler.sendEmptyMessageDelayed(0, 1  * 1000);
            } else {
                countSeconds = 60;
                getVerification.setText("请重新获取验证码");
            }
        }

    };


    @Override
    protected void onDestroy() {
        // Clearing the queue ends the self-rescheduling countdown, and cancelling the timer stops
        // its ticks, so neither touches views after destruction.
        mCountHandler.removeCallbacksAndMessages(null);
        time.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key returns to ChLoginActivity instead of the previous screen. Only the back
        // key is marked as handled; other keys go to the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            ChLoginActivity.invoke(this);
            // Finishing after starting ChLoginActivity removes this screen from the back stack.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
