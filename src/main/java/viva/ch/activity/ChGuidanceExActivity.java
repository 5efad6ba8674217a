/*
 * Serves as the entry screen. It exits at once when VivaApplication reports the app as running;
 * otherwise it starts LoginTask in the background, manages the launcher shortcut, and then shows
 * either the guide fragment or ChTabActivity. The shortcut is re-created when the versionCode
 * stored in SharedPreferences is older than the installed one. Every exit path goes through the
 * overridden finish(), which clears VivaApplication.isAppRunning. A result returned from a started
 * activity always leads to the home screen.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.guidance.ChGuidanceGiftFragmentCh;
import viva.ch.service.LoginTask;
import viva.ch.util.AppUtil;
import viva.ch.util.ChGuideShowJudgementUtil;
import viva.ch.util.ChVivaAppConfigUtils;

public class ChGuidanceExActivity extends ChBaseActivity {

    /**
     * Used as the name of the SharedPreferences file that stores the shortcut version.
     */
    public static final String first_tip = "first_time_start";
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChVivaAppConfigUtils.getAndroidId(this);
        // Because finish() is overridden below, this early exit also sets
        // VivaApplication.isAppRunning to false.
        if (VivaApplication.isAppRunning()) {
            finish();
            return;
        }
        // LoginTask gets the application context and an empty argument array.
        AppUtil.startTask(new LoginTask(getApplicationContext()), new String[0]);

        createShortCut();
        showNext();
    }


    public void showHome() {
        Intent intent = new Intent(this, ChTabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 用于创建桌面图标
     */
    private void createShortCut() {
        //向SharedPreferences中保存数据
        SharedPreferences mPreferences = getSharedPreferences(first_tip, Context.MODE_PRIVATE);

        // Key "shortcut" stores the versionCode at which the shortcut was last created, and 0
        // means never.
        int mVersion = mPreferences.getInt("shortcut", 0);
        // Stays 0 if the package lookup throws. Then 0 is stored, and a later launch takes the
        // first branch again.
        int version = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stored 0 adds the shortcut and stores the current version. Stored 12 with installed 13
        // removes both shortcut forms, re-adds and stores 13. Stored 13 with installed 13 does
        // nothing.
        if (mVersion == 0) {
            this.addShortcut();
            mPreferences.edit().putInt("shortcut", version).apply();
        } else if (mVersion < version) {
            this.delShortcut_old();
            this.delShortcut();
            this.addShortcut();

            mPreferences.edit().putInt("shortcut", version).apply();
        }

    }

    /**
     * 添加桌面图标
     */
    private void addShortcut() {
        // Uses the launcher's install-shortcut broadcast action. The "duplicate" extra set to
        // false asks the launcher not to add a second copy.
        Intent installShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //快捷方式名称
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        installShortcut.putExtra("duplicate", false); //不允许重复创建

        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets this activity, so tapping it runs the same onCreate flow.
        myIntent.setClassName(this, getClass().getName());
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ch_ic_launcher);
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        //发送广播
        sendBroadcast(installShortcut);
    }

    /**
     * 删除桌面图标
     */
    private void delShortcut() {
        // Carries the same name and the same target intent, including category and flags, that
        // addShortcut installs.
        Intent delShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        //快捷方式名称
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.setClassName(this, getClass().getName());
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);

        //发送广播
        sendBroadcast(delShortcut);
    }

    /**
     * 删除桌面图标
     */
    private void delShortcut_old() {
        // This removal request carries only the shortcut name, with no target intent attached to
        // the broadcast.
        Intent delShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        //快捷方式名称
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.setClassName(this, getClass().getName());

        //发送广播
        sendBroadcast(delShortcut);
    }


    private void showNext() {

        if (ChGuideShowJudgementUtil.isNeedShowGuide(this)) {
            showGuide();
        } else {
            // showHome starts ChTabActivity and finishes this activity, so no layout is ever set
            // on this path.
            showHome();
            return;
        }

    }

    private void showGuide() {
        setContentView(R.layout.ch_activity_guidance_ex);
        // The fragment goes into R.id.guidance, the same id that onBackPressed uses to find it.
        getSupportFragmentManager().beginTransaction().add(R.id.guidance,ChGuidanceGiftFragmentCh.getInstance()).commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. Back closes the screen only while the guide
        // fragment is visible; otherwise the press is ignored.
        ChGuidanceGiftFragmentCh fragment = (ChGuidanceGiftFragmentCh)
                getSupportFragmentManager().findFragmentById(R.id.guidance);
        if (fragment != null && fragment.isVisible()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Clears the app-wide running flag before finishing. showHome, onBackPressed and the early
        // exit in onCreate all pass through here.
        VivaApplication.isAppRunning = false;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored, so any returning result opens the home screen.
        showHome();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops anything still queued on mHandler so that nothing runs after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    public static void invoke(Context context){
        Intent intent = new Intent(context, ChGuidanceExActivity.class);
        context.startActivity(intent);
    }

}
