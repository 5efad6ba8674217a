/*
 * Hosts one of several "me" screens in R.id.activity_me_setting_framelayout, chosen by the
 * toIndexView extra that invoke sets. onCreate reads the index and toView places the matching
 * fragment, sending a pingback for some of them. Back handling, from the title view or the system
 * back key, goes through AppUtil.back and finishes only when that returns true, except that a
 * fragment tagged property_shop is left to show its own back dialog. It also listens for theme
 * changes from ArticleSettingFragment.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.article.ArticleSettingFragment;
import viva.ch.fragment.me.FeedBackFragment;
import viva.ch.fragment.me.MyCollectionFragment;
import viva.ch.fragment.me.PropertyShopFragment;
import viva.ch.fragment.me.SigneCalendarFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.widget.ToastUtils;

/**
 * 设置、意见反馈act
 */
public class MeHandleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,ArticleSettingFragment.OnThemeChangedListener {


    /**
     * Defaults to 0 when the extra is absent; 0 has no case in toView, so the container stays
     * empty.
     */
    private int toIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁用所有转场动画
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_me_setting);
        VivaApplication.config.count =1;
        toIndex = getIntent().getIntExtra("toIndexView", 0);
        findViewById(R.id.me_title).setOnClickListener(this);
        toView(toIndex);
    }

    private void toView(int position) {
        // Indexes 1, 2, 4 and 6 replace the container's content, while 3 adds PropertyShopFragment
        // under the tag property_shop, which onBackPressed looks up; any other value, such as 5,
        // shows nothing.
        switch (position) {
            case 1:
                PingBackUtil.JsonToString(new PingBackBean("011090008", "", "01109", "01119"), this);
                MyCollectionFragment fragment = new MyCollectionFragment();
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), fragment, false);
                break;
            case 2:
                SigneCalendarFragment signeFragment = SigneCalendarFragment.instance();
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), signeFragment, false);
                break;
            case 3:
                AppUtil.addFramentWithTag(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), PropertyShopFragment.newInstance(), false, "property_shop");
                break;
            case 4:
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), HelpCenterFragment.newInstance(), false);
                PingBackUtil.JsonToString(new PingBackBean("011100011", "", "01110", ""), this);
                break;
            case 6:
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), FeedBackFragment.newInstance(false), false);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition is suppressed too, matching
        // onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                // Follows the same rule as the last branch of onBackPressed, but also hides the
                // soft keyboard before closing when a view holds focus.
                if (AppUtil.back(getSupportFragmentManager())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
                break;
        }
    }

    public static void invoke(Context context,int toIndex) {
        Intent intent = new Intent(context,MeHandleFragmentActivity.class);
        intent.putExtra("toIndexView", toIndex);
        context.startActivity(intent);
    }


    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so it is bound to the main looper; showTipMessage can therefore be called from
     * another thread and the toast still appears on the main thread.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String messgae = (String) msg.obj;
            ToastUtils.instance().showTextToast(messgae);
        }

    };

    public void showTipMessage(int stringId) {
        String message = getResources().getString(stringId);
        Message msg = Message.obtain();
        msg.obj = message;
        tipHandler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // While the property shop fragment is attached, back never finishes here; the decision is
        // left to its showBackDialog.
        if(getSupportFragmentManager().findFragmentByTag("property_shop")!=null){
            PropertyShopFragment fragment = ((PropertyShopFragment)getSupportFragmentManager().findFragmentByTag("property_shop"));
            fragment.showBackDialog();
        }else {
            if (AppUtil.back(getSupportFragmentManager())) {
                finish();
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNightMode) {
        // The night-mode flag is stored (also where the screens read it) before restartSelf runs.
        VivaApplication.config.setNightMode(isNightMode);
        SharedPreferencesUtil.setTheme(isNightMode);
        // The argument 4 is the same index toView uses for HelpCenterFragment.
        restartSelf(4);
    }
}
