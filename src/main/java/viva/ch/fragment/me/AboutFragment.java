/*
 * Shows the About screen inside the host activity's "me" area. onCreateView reuses the activity's
 * header views for the title and back button, and prints the app version from
 * VivaApplication.sVersion. Taps go to onClick: the website row logs a pingback and opens a web
 * page, and the launcher icon drives a tap counter kept in clickCount and mLastClickTime. copy
 * puts text on the clipboard and shows a dialog whose confirm button passes a package name to
 * openApp, which starts that app's first launcher activity.
 */
package viva.ch.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.fragment.BaseFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Package info found by the latest openApp call; written and read only within that call.
     */
    PackageInfo pi;
    /**
     * Largest gap, in milliseconds of uptime, between two icon taps for the second tap to extend
     * the run.
     */
    private static final long MIN_CLICK_INTERVAL = 3000;
    private static final String QQPackageName = "com.tencent.mobileqq";
    private static final String WeiXinPackageName = "com.tencent.mm";
    private static final String QQ = "10000001";
    private static final String WEIXIN = "ExampleMagazine";
    private static final String WEIXIN_SERVICE = "Example-Service";
    private int clickCount = 0;
    private TextView app_version;
    /**
     * Uptime of the previous icon tap; it starts at 0, so the first tap's gap is the whole uptime
     * since boot.
     */
    private long mLastClickTime;
    private Button back_image;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views belong to the host activity's layout, not to this fragment, so the activity
        // must contain me_header, me_center_title and me_title.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.me_center_title)).setText(R.string.me_about);
        back_image = ((Button) getActivity().findViewById(R.id.me_title));
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setVisibility(View.VISIBLE);
        // Inflated with no parent, so the view is returned unattached and the framework adds it to
        // the container.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about, null);
        app_version = ((TextView) layout.findViewById(R.id.app_version));
        app_version.setText("版本号：" + VivaApplication.sVersion);
        layout.findViewById(R.id.rl_app_web).setOnClickListener(this);
        layout.findViewById(R.id.iv_launcher).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume and shown again in onDestroyView, which keeps the two calls
        // paired over the view's lifetime.
        TabHome.hide();
    }

    @Override
    public void onDestroyView() {
        TabHome.show();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_launcher:
                // counts quick successive taps on the icon, restarting after four
                long mLastClickCurrTime = SystemClock.uptimeMillis();
                // Example: taps at uptime 100000 and 101500 give a gap of 1500, under 3000, so the
                // count rises by one; a run's first tap sets it to 0, so its fifth quick tap
                // reaches 4 and resets it to 0.
                long mLastClickTimeDelthttp = ((mLastClickCurrTime - mLastClickTime));
                mLastClickTime = mLastClickCurrTime;
                if (mLastClickTimeDelthttp < MIN_CLICK_INTERVAL) {
                    clickCount += 1;
                    if (4 <= clickCount) {
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                }
                break;
            case R.id.rl_app_web:
                // The event is logged before the page is opened.
                PingBackUtil.JsonToString(new PingBackBean("011140003", "", "01114", ""),
                        getActivity());
                WebActivity.invoke(getActivity(),
                        "http://www.portal.example", "示例官方网站");
                break;
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copy(String content, String packageName, boolean isQq) {
        // Honeycomb (API 11) added android.content.ClipboardManager with ClipData; older devices
        // use android.text.ClipboardManager, which only takes plain text. This guard is why the
        // lint annotations above can silence the API-level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity()
                    .getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity()
                    .getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setText(content);
        }

        // isQq picks the message and the right button's label. Only the right button acts, passing
        // copy's packageName to openApp; the left callback does nothing.
        AlertDialogFragment.newInstance().showView(getFragmentManager(),
                isQq ? "QQ群号复制成功，现在去加入？" : "微信号复制成功，现在去关注？", "取消", isQq ? "加入" : "关注",
                new AlertDialogFragment.OnButtonListener() {

                    @Override
                    public void onClickRight() {

                        openApp(packageName);
                    }

                    @Override
                    public void onClickLeft(String mInputText) {

                    }
                });
    }

    private void openApp(String packageName2) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; a
            // toast is shown and the method ends before any intent is built.
            pi = getActivity().getPackageManager().getPackageInfo(packageName2, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.instance().showTextToast("未安装此应用");
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (pi != null)
            resolveIntent.setPackage(pi.packageName);
        // Lists launcher activities of that package only; if there are none, ri is null and
        // nothing is started.
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(packageName, className);

            // NEW_TASK starts the app in its own task, and RESET_TASK_IF_NEEDED returns that task
            // to its root as a home-screen launch would.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            getActivity().startActivity(intent);
        }
    }
}
