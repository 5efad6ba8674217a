/*
 * Runs a two-phase password reset that reuses the same two EditTexts and one confirm button. In
 * the first phase the user enters a phone number and taps the get-code TextView. getMobiile
 * validates the number and calls requestVerifyCode, and vertifyCheck then sends the number and the
 * entered code to the server. Once the server accepts, the fields become new-password and
 * confirm-password inputs and the button label changes, so the next click reaches changePassword
 * instead. changePassword posts the phone number and code saved in phoneNum and vertifyCode, so
 * vertifyCheck must succeed first. The get-code label is updated by two countdowns that both write
 * its text: the TimeCount timer and mCountHandler.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

public class ChGetPasswordActivity extends ChBaseActivity implements View.OnClickListener {


    /**
     * Seconds left for the mCountHandler countdown. The handler resets it to 60 when it reaches 0,
     * and startCountBack also resets it to 60.
     */
    private int countSeconds = 60;

    private EditText phoneNumEt;
    private EditText vertifyEt;
    private Button comfireBt;
    private TextView getVertifyTV;
    private RelativeLayout relativeLayout;
    private static int ticketsNum;

    /**
     * Holds the phone number and code accepted in vertifyCheck. The fields are cleared afterwards,
     * so changePassword needs these saved values.
     */
    private String phoneNum;
    private String vertifyCode;

    /**
     * A 60-second timer with 1-second ticks, started in onClick. While it ticks, the get-code
     * TextView cannot be clicked.
     */
    private TimeCount time;
    /**
     * Each message lowers countSeconds, shows it and re-posts itself after 1 s. Starting from 60,
     * the label shows 59 down to 0, and the next message resets the count to 60 and shows the
     * retry text instead of re-posting.
     */
    private Handler mCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(countSeconds > 0) {
                countSeconds--;
                getVertifyTV.setText(String.valueOf(countSeconds));
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countSeconds = 60;
                getVertifyTV.setText("请重新获取验证码");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_getpassword);
        // Created before initView so that onClick can start it as soon as the views have
        // listeners.
        time=new TimeCount(60000,1000);
        initView();
    }

    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.getpassword_RL);
        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setLeftIcon(R.drawable.ch_back);
        toolBar.setTitle("密码找回");
        ChMyToolBar toolbar = new ChMyToolBar(this,toolBar);
        relativeLayout.addView(toolbar);
        phoneNumEt = (EditText) findViewById(R.id.getpassword_phoneNum_et);
        vertifyEt = (EditText) findViewById(R.id.getpassword_verification_et);
        getVertifyTV = (TextView) findViewById(R.id.getpassword_get_verification_tv);
        comfireBt = (Button) findViewById(R.id.getpassword_comfire_btn);
        phoneNumEt.addTextChangedListener(new TextChangListener());
        getVertifyTV.setOnClickListener(this);
        comfireBt.setOnClickListener(this);
        // Both fields start with phone-style numeric input. vertifyCheck switches them to password
        // input for the second phase.
        phoneNumEt.setInputType(InputType.TYPE_CLASS_PHONE);
        vertifyEt.setInputType(InputType.TYPE_CLASS_PHONE);

    }

    public static void invoke(Context context){
        Intent intent = new Intent(context, ChGetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getpassword_get_verification_tv:
                // The timer starts only when getMobiile accepted the number and sent the request.
                // The response arrives later, so if the request fails, onError cancels the timer.
                if(getMobiile(phoneNumEt.getText().toString())){

                    time.start();//开始计时
                }
                break;
            case R.id.getpassword_comfire_btn:
                // The phase is read from the button label: "下一步" runs verification, and any other
                // label, such as "完成" set after verification, runs the password change.
                if(comfireBt.getText().toString().equals("下一步")){
                    vertifyCheck();
                }else{
                    changePassword();
                }
                break;

        }
    }

    private void vertifyCheck(){
        // TextUtils.isEmpty checks only for zero length, so input made of spaces passes here and
        // is sent to the server.
        if(TextUtils.isEmpty(phoneNumEt.getText())){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(vertifyEt.getText())){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        phoneNum = phoneNumEt.getText().toString();
        vertifyCode = vertifyEt.getText().toString();
        // GET request carrying phoneno and phonecode as query parameters, plus the User-Agent from
        // ChUrlHelper.
        RequestParams rp = new RequestParams(ChUrlHelper.getVertifyCheckUrl());
        rp.addQueryStringParameter("phoneno", phoneNum);
        rp.addQueryStringParameter("phonecode", vertifyCode);
        rp.addHeader("User-Agent",ChUrlHelper.getUA());
        x.http().get(rp, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The fields are cleared and switched to password entry only when the server
                // answers code 0.
                try {
                    // Unparsable JSON or a missing "code" key throws JSONException, which is only
                    // printed, so the screen stays in the first phase without a toast.
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("tag", "jsonObject2" + jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The same two EditTexts are reused as new-password and confirm-password
                        // inputs. They are masked, cleared and given new hints.
                        phoneNumEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        vertifyEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        phoneNumEt.setText("");
                        vertifyEt.setText("");
                        phoneNumEt.setFocusable(true);
                        phoneNumEt.setHint("新密码");
                        vertifyEt.setHint("确认密码");
                        getVertifyTV.setVisibility(View.GONE);
                        // This label change is what routes the next onClick to changePassword.
                        comfireBt.setText("完成");
                    } else {
                        Toast.makeText(ChGetPasswordActivity.this, "验证失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChGetPasswordActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void changePassword(){
        if(TextUtils.isEmpty(phoneNumEt.getText())){
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(vertifyEt.getText())){
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = phoneNumEt.getText().toString();
        String confirmNewpassword = vertifyEt.getText().toString();
        // The passwords are compared with exact equals, so case and spaces count: "abc" and "abc "
        // are rejected.
        if(confirmNewpassword == null|| newPassword == null || !confirmNewpassword.equals(newPassword)){
            Toast.makeText(ChGetPasswordActivity.this, "两次输入密码必须一致，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        // POST body: phone and code come from the values saved in vertifyCheck, and password comes
        // from the first field.
        RequestParams rp = new RequestParams(ChUrlHelper.getChangePasswordUrl());
        rp.addBodyParameter("phone", phoneNum);
        rp.addBodyParameter("password", newPassword);
        rp.addBodyParameter("code", vertifyCode);
        x.http().post(rp, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("tag", "jsonObject2" + jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Code 0 closes this screen. Any other code shows a toast and leaves the
                        // fields as they are for another try.
                        finish();
                    }else{
                        Toast.makeText(ChGetPasswordActivity.this, "密码重置失败", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ChGetPasswordActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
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
     * Returns true only after the code request has been sent. onClick relies on this to decide
     * whether to start the timer.
     */
    private boolean getMobiile(String mobiles) {
        // Only an exact empty string is caught here. Input made of spaces falls through to
        // isMobileNO, which rejects it.
        if ("".equals(mobiles)) {
            Log.e("tag", "mobile=" + mobiles);
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isMobileNO(mobiles)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.e("tag","输入了正确的手机号");
        requestVerifyCode(mobiles);
        return true;
    }

    /**
     * POSTs the number as a query-string parameter phoneno. The progress hooks of ProgressCallback
     * are left empty.
     */
    private void requestVerifyCode(String phoneNum) {
        String vertifyUrl = ChUrlHelper.getVertifyUrl(this);
        RequestParams requestParams = new RequestParams(vertifyUrl);
        requestParams.addQueryStringParameter("phoneno", phoneNum);
        x.http().post(requestParams, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("tag","jsonObject2"+jsonObject);
                    int code = jsonObject.getInt("code");
                    if(code == 0 ){
                        Toast.makeText(ChGetPasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // Starts the handler countdown only after the server confirms that the
                        // code was sent.
                        startCountBack();

                    }else{
                        Toast.makeText(ChGetPasswordActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // CountDownTimer.cancel does not call onFinish, so the label and clickability are
                // restored here by hand.
                time.cancel();
                getVertifyTV.setText("获取验证码");
                getVertifyTV.setClickable(true);
                Toast.makeText(ChGetPasswordActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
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
    }



    public static boolean isMobileNO(String mobileNums) {
        // Accepts exactly 11 digits: a listed 3-digit prefix followed by any 8 digits.
        // "13812345678" matches, "15412345678" fails because 15 takes only 0-3 or 5-9, and a
        // 10-digit number fails the length.
        Pattern p = Pattern.compile("^(13[0-9]|15([0-3]|[5-9])|14[579]|17[135678]|18[0-9])\\d{8}$");
        Matcher m = p.matcher(mobileNums);
        // Matcher.matches resets the matcher on each call, so this call and the return give the
        // same result.
        System.out.println(m.matches()+"---");
        return m.matches();
    }

    /**
     * Posted to the UI thread because it touches views.
     */
    private void startCountBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing any queued message first stops repeated successful requests from
                // running two chains that would count down twice as fast.
                mCountHandler.removeMessages(0);
                countSeconds = 60;
                getVertifyTV.setText("" + countSeconds);
                mCountHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Attached only to phoneNumEt in initView, so it runs on edits to the first field. It sets the
     * button's enabled state before each change.
     */
    private class TextChangListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (phoneNumEt.getText().toString() != null && vertifyEt.getText().toString() != null){
                comfireBt.setEnabled(true);
            }else{
                comfireBt.setEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Back opens ChLoginActivity and closes this screen. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChLoginActivity.invoke(this);
            finish();
            // Returning true consumes the back key, so the default back handling does not also
            // finish the screen a second time.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //计时器
    class TimeCount extends CountDownTimer {
        /**
         * millisInFuture is the total run time and countDownInterval the tick spacing, both in
         * milliseconds, for example 60000 and 1000 from onCreate.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long l) {
            getVertifyTV.setClickable(false);
            // l is the remaining time in milliseconds. Integer division truncates, so 59,400 ms
            // left shows "59".
            getVertifyTV.setText(l / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability after the full 60 seconds.
            getVertifyTV.setText("获取验证码");
            getVertifyTV.setClickable(true);

        }
    }


}
