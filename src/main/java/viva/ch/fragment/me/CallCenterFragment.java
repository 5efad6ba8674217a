/*
 * Shows the customer-service screen. onCreateView fills the host activity's header and wires five
 * views of the inflated layout to onClick. The phone icon copies the text held in its view tag and
 * confirms with a toast. Two views log a pingback and pass a fixed id to copy, whose dialog can
 * then launch the matching app through openApp. Two rows open web pages, and only one of them logs
 * a pingback first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.activity.WebActivity;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.fragment.BaseFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

public class CallCenterFragment extends BaseFragment implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 3000;
    /**
     * Set by openApp from a successful package lookup and used in the same call.
     */
    PackageInfo pi;
    /**
     * Each package constant is handed to openApp together with the id copied beside it in onClick:
     * QQ with QQPackageName, WEIXIN_SERVICE with WeiXinPackageName.
     */
    private static final String QQPackageName = "com.tencent.mobileqq";
    private static final String WeiXinPackageName = "com.tencent.mm";
    private static final String QQ = "10000001";
    private static final String WEIXIN = "ExampleMagazine";
    private static final String WEIXIN_SERVICE = "Example-Service";
    private int clickCount = 0;
    /**
     * Kept as a field because onClick reads its tag.
     */
    private ImageView ivCallPhone;
    private long mLastClickTime;
    private Button back_image;

    public static CallCenterFragment newInstance() {
        return new CallCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header views come from the host activity, which must contain me_header,
        // me_center_title and me_title.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.me_center_title)).setText("客服中心");
        back_image = (Button) getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setVisibility(View.VISIBLE);
        // fragment_call_center must contain all five ids wired below.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_call_center, null);
        ivCallPhone = (ImageView) layout.findViewById(R.id.iv_phone_icon);
        layout.findViewById(R.id.iv_wx_icon).setOnClickListener(this);
        layout.findViewById(R.id.rl_with_qq).setOnClickListener(this);
        layout.findViewById(R.id.rl_with_wb).setOnClickListener(this);
        layout.findViewById(R.id.rl_with_xq).setOnClickListener(this);
        ivCallPhone.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the show call in onDestroyView.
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
            case R.id.iv_phone_icon:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity()
                            .getSystemService(getActivity().CLIPBOARD_SERVICE);
                    // The text copied is the view's tag, so iv_phone_icon must carry a String tag,
                    // or the cast fails. Both clipboard paths copy the same text.
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", (String) ivCallPhone.getTag()));
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity()
                            .getSystemService(getActivity().CLIPBOARD_SERVICE);
                    cmb.setText((String) ivCallPhone.getTag());
                }
                // Uses the activity as context and the copy_line string resource as the message.
                ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
                break;
            case R.id.iv_wx_icon:
                PingBackUtil.JsonToString(new PingBackBean("011140004", "", "01114", ""),
                        getActivity());
                // isQq false gives the dialog its follow wording, and confirming launches
                // WeiXinPackageName.
                copy(WEIXIN_SERVICE, WeiXinPackageName, false);
                break;
            case R.id.rl_with_qq:
                PingBackUtil.JsonToString(new PingBackBean("011140005", "", "01114", ""),
                        getActivity());
                // isQq true selects the join wording, and confirming launches QQPackageName.
                copy(QQ, QQPackageName, true);
                break;
            case R.id.rl_with_wb:
                PingBackUtil.JsonToString(new PingBackBean("011140002", "", "01114", ""),
                        getActivity());
                WebActivity.invoke(getActivity(), "http://weibo.example/1000000001", "示例官方微博");
                break;
            // Unlike the other rows, this one logs no pingback before the page opens.
            case R.id.rl_with_xq:
                WebActivity.invoke(getActivity(),
                        "https://buluo.example/p/barindex.html?bid=100001&from=", "兴趣部落");
                break;
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copy(String content, String packageName, boolean isQq) {
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity()
                    .getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity()
                    .getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setText(content);
        }

        // The dialog appears after the clipboard write, so the text is already copied even if the
        // user cancels; only the right button does anything more.
        AlertDialogFragment.newInstance().showView(getFragmentManager(),
                isQq ? "QQ群号复制成功，现在去加入？" : "微信号复制成功，现在去关注？", "取消", isQq ? "加入" : "关注",
                new AlertDialogFragment.OnButtonListener() {

                    @Override
                    public void onClickRight() {

                        // packageName is the parameter of copy, captured by the anonymous
                        // listener.
                        openApp(packageName);
                    }

                    @Override
                    public void onClickLeft(String mInputText) {

                    }
                });
    }

    private void openApp(String packageName2) {
        try {
            // A missing package throws NameNotFoundException, which shows a toast and returns
            // before any intent is built.
            pi = getActivity().getPackageManager().getPackageInfo(packageName2, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.instance().showTextToast("未安装此应用");
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // pi is non-null after a lookup that succeeded, so the filter limits the query to that
        // package.
        if (pi != null)
            resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity is used; an empty list means nothing is started.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);// chuanjian
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(packageName, className);

            // NEW_TASK starts the app in its own task, and RESET_TASK_IF_NEEDED brings that task
            // to its root as a home-screen launch would.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            getActivity().startActivity(intent);
        }
    }
}
