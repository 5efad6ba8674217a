/*
 * Runs the settings screen: it shows the app version, the cache size and the profile completion
 * fetched from the server, and its rows open profile editing, login, SecretActivity or the about
 * screen, or clear the cache. Views are bound once in onCreate. onResume refreshes the local
 * figures and requests the settings again, so the values update each time the screen returns. The
 * fetched settings are stored in the static settingInfor, and onClick reads it to decide whether
 * profile editing may open.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.mine.activity.SecretActivity;
import viva.ch.model.ChModelSettingInfor;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChAPKVersionUtil;
import viva.ch.util.ChCacheClearUtil;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 个人中心的设置activity
 */
public class ChMineSettingActivity extends ChBaseActivity implements View.OnClickListener {
    private ToggleButton isPush;
    private ToggleButton systemPush;

    /**
     * 四个RelativeLayout,修改资料,账号绑定等一系列设置模块
     */
    private RelativeLayout personSetting, accountBind, clearCache, about;
    ///显示当前版本的空间
    private TextView currentVersion;
    //提示显示：当前版本
    private RelativeLayout currentVersionRL;
    //提示信息的文本
    private TextView cacheNum, completion;
    //带设置的全部内容
    private LinearLayout linearlayout;
    //封装设置信息的model类
    public static ChModelSettingInfor settingInfor;

    /**
     * The row that opens SecretActivity.
     */
    private RelativeLayout rlAppSecret;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_mine_setting);
        // initView must finish before onResume, which writes into the views it binds.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the cache size and the completion are shown fresh
        // after, for example, coming back from profile editing.
        setData();
        initSettingInfor();
    }

    /**
     * 显示版本，显示缓存
     */
    private void setData() {
        // The version name gets a V prefix, so 2.1 shows as V2.1.
        currentVersion.setText("V" + ChAPKVersionUtil.getVersionName(this));
        // If reading the cache size throws, the stack trace is printed and the cache label keeps
        // its previous text.
        try {
            cacheNum.setText("可清除缓存" + ChCacheClearUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示设置界面中的数据
     */
    private void initSettingInfor() {
        // All four arguments are null, so the settings URL is built with none of its fields given.
        // The request is a GET carrying the app's User-Agent header.
        RequestParams params = new RequestParams(ChUrlHelper.getPutSettingUrl(null, null, null, null));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("tag", "success=" + s);
                // settingInfor is static and shared by every instance. It stays null until the
                // first success, and onClick checks it before opening profile edit. A response
                // without data or base info is ignored.
                ChModelSettingInfor infor = ChGsonUtil.jsonToBean(s, ChModelSettingInfor.class);
                if (infor == null || infor.getData() == null || infor.getData().getBaseInfo() == null) {
                    return;
                }
                settingInfor = infor;
                // Integrality is shown as a whole percentage, so 75 becomes "75%".
                int intcompletion = settingInfor.getData().getBaseInfo().getIntegrality();
                completion.setText(String.valueOf(intcompletion) + "%");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged. settingInfor keeps any value from an earlier success, so
                // onClick may still allow profile editing.
                Log.i("tag", "onError=" + throwable.toString());

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        ////带设置的全部内容
        linearlayout = (LinearLayout) findViewById(R.id.minesetting_linearlayout);
        rlAppSecret = (RelativeLayout) findViewById(R.id.rl_app_secret);
        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setTitle("设置");
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        LinearLayout mToolBar = new ChMyToolBar(this, chModelToolBar);
        linearlayout.addView(mToolBar, 0);
        ///修改资料,账号绑定等一系列设置模块
        personSetting = (RelativeLayout) findViewById(R.id.setting_account_bind_layout);
        // personSetting is bound to setting_account_bind_layout and accountBind to
        // setting_readsetting_layout, and onClick's profile case is keyed on the first of those
        // ids.
        accountBind = (RelativeLayout) findViewById(R.id.setting_readsetting_layout);
        isPush = (ToggleButton) findViewById(R.id.setting_remind_checkbox);
        systemPush = (ToggleButton) findViewById(R.id.setting_system_remind_checkbox);

        clearCache = (RelativeLayout) findViewById(R.id.setting_clear_layout);
        cacheNum = (TextView) findViewById(R.id.setting_clear_total);
        completion = (TextView) findViewById(R.id.setting_completion_tv);//提示信息的文本
        about = (RelativeLayout) findViewById(R.id.setting_about_layout);
        //显示当前版本的空间
        currentVersion = (TextView) findViewById(R.id.setting_current_version);
        //提示显示：当前版本
        currentVersionRL = (RelativeLayout) findViewById(R.id.setting_about_layout);

        // Each listener routes to onClick, which switches on the view id. An id with no case falls
        // to default and does nothing.
        rlAppSecret.setOnClickListener(this);
        personSetting.setOnClickListener(this);
        accountBind.setOnClickListener(this);
        isPush.setOnClickListener(this);
        systemPush.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        // currentVersionRL is the same setting_about_layout view as about, so this listener is
        // what opens the about screen.
        currentVersionRL.setOnClickListener(this);

    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMineSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_app_secret:
                SecretActivity.invoke(this);
                break;
            // Register type 1 always goes to login. Any other type opens profile editing only
            // after settingInfor has loaded, and otherwise shows a no-network toast. For example,
            // type 2 with settingInfor still null reaches the third branch.
            // ChUserInfor.instance().getData() must not be null here.
            case R.id.setting_account_bind_layout:
                //没有登录不能修改设置
                if (ChUserInfor.instance().getData().getRegisterType() != 1 && settingInfor != null) {
                    ChPersonSettingActivity.invoke(this);
                } else if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    ChLoginActivity.invoke(this);
                } else if (settingInfor == null) {
                    Toast.makeText(this, "暂无网络，请稍后重试", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.setting_clear_layout:
                //清除数据的回调函数
                ChCacheClearUtil.clearAllCache(this, new ChCacheClearUtil.ShowClearResultListener() {
                    @Override
                    public void Clear(boolean result) {
                        // Only a successful clear resets the label to 0.0M. On failure the old
                        // size stays until the next onResume recalculates it.
                        if (result) {
                            cacheNum.setText("可清除缓存" + "0.0M");
                        }
                    }
                });
                break;
            case R.id.setting_about_layout:
             ChAboutActivity.invoke(this);
                break;
            default:
                break;
        }
    }
}
