/*
 * Builds a bottom sheet that lists app stores and opens this app's store page in whichever store
 * the user taps. Each constructor runs init. init inflates the list into a separate,
 * non-cancelable inner dialog held in myDialog, routes every entry to one shared
 * DialogClickListener, hides entries whose store package is not installed, and pins the window
 * near the bottom of the screen. A tap maps the view id to a store package and calls goAppStore,
 * which tries a market details intent limited to that package and falls back to a web intent if
 * starting it throws.
 */
package viva.ch.fragment.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.util.ChMapUtil;

/**
 * init sets content only on myDialog and never on this outer dialog, so the store list appears
 * only when myDialog itself is shown.
 */
public class ChAppUpdateDialog extends Dialog {
    public Dialog myDialog;
    private Activity mActivity;

    /**
     * Only this constructor sets mActivity. goAppStore starts every store or browser intent
     * through the dialog's context.
     */
    public ChAppUpdateDialog(@NonNull Activity context) {
        super(context);
        this.mActivity = context;
        init();
    }

    /**
     * mActivity stays null through this constructor and the protected one below.
     */
    public ChAppUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected ChAppUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // The inner dialog takes this dialog's context plus its own style, so the outer dialog's
        // theme does not shape the sheet.
        myDialog = new Dialog(getContext(), R.style.BottomDialogStyle);
        // With cancelable false, neither the back key nor an outside tap closes the sheet; only
        // code can dismiss it.
        myDialog.setCancelable(false);
        View dialogFragment = LayoutInflater.from(getContext()).inflate(R.layout.ch_update_go_appstore, null);

        DialogClickListener dialogClickListener = new DialogClickListener();
        // yingyongbao has no install check below, so it is always listed; tapping it without that
        // store installed lands in goAppStore's fallback.
        TextView yingyongbao = (TextView) dialogFragment.findViewById(R.id.appstore_chose_yingyongbao);
        TextView shich360 = (TextView) dialogFragment.findViewById(R.id.appstore_chose_360);
        TextView huawei = (TextView) dialogFragment.findViewById(R.id.appstore_chose_huawei);
        TextView sougou = (TextView) dialogFragment.findViewById(R.id.appstore_chose_sougou);
        TextView wandoujia = (TextView) dialogFragment.findViewById(R.id.appstore_chose_wandoujia);
        TextView chuizi = (TextView) dialogFragment.findViewById(R.id.appstore_chose_chuizi);
        TextView oppo = (TextView) dialogFragment.findViewById(R.id.appstore_chose_oppo);
        TextView lenovo = (TextView) dialogFragment.findViewById(R.id.appstore_chose_lenovo);
        TextView anzhi = (TextView) dialogFragment.findViewById(R.id.appstore_chose_anzhi);
        yingyongbao.setOnClickListener(dialogClickListener);
        shich360.setOnClickListener(dialogClickListener);
        huawei.setOnClickListener(dialogClickListener);
        sougou.setOnClickListener(dialogClickListener);
        wandoujia.setOnClickListener(dialogClickListener);
        chuizi.setOnClickListener(dialogClickListener);
        oppo.setOnClickListener(dialogClickListener);
        lenovo.setOnClickListener(dialogClickListener);
        anzhi.setOnClickListener(dialogClickListener);

        // Installed stores are checked once, at construction; a store installed later appears only
        // in a dialog built after that.
        if (!ChMapUtil.isAppAvilible(getContext(), "com.qihoo.appstore")) {
            shich360.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_360).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.huawei.appmarket")) {
            huawei.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_huawei).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.sogou.appmall")) {
            sougou.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_sougou).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.wandoujia.phoenix2")) {
            wandoujia.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_wandoujia).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.smartisan.appstore")) {
            chuizi.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_chuizi).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.oppo.market")) {
            oppo.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_oppo).setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(), "com.lenovo.leos.appstore")) {
            lenovo.setVisibility(View.GONE);
            dialogFragment.findViewById(R.id.line_lenovo).setVisibility(View.GONE);
        }
        // anzhi is the only entry hidden without a matching divider line.
        if (!ChMapUtil.isAppAvilible(getContext(), "com.hiapk.marketpho")) {
            anzhi.setVisibility(View.GONE);
        }

        myDialog.setContentView(dialogFragment);
        //大小及弹出位置
        Window dialogWindow = myDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); //获取屏幕尺寸
        // A display 1080 px wide gives 1080 * 0.95 = 1026 px, and the cast truncates any fraction.
        lp.width = (int) (d.getWidth() * 0.95); //宽度为屏幕的95%
        // With bottom gravity, y lifts the sheet 20 px above the bottom edge instead of moving it
        // down.
        lp.y = 20; //底部与屏幕的距离
        dialogWindow.setAttributes(lp);

    }

    /**
     * The empty body adds nothing to data, so this dialog offers no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }


    private void goAppStore(String pkgname) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=viva.ch");
            intent.setData(uri);
            // setPackage limits resolution to the chosen store; if that package cannot handle the
            // intent, startActivity throws and the catch runs.
            intent.setPackage(pkgname);
            getContext().startActivity(intent);
        } catch (Exception exception) {
            // store app could not be opened: fall back to the web page
            Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // This call sits outside the try, so a failure to open the web page propagates out of
            // goAppStore and onClick.
            getContext().startActivity(intent);
        }
    }

    private class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Ids that match no case fall through and do nothing; each package here must match the
            // install check in init for its entry to be visible.
            switch (v.getId()) {
                case R.id.appstore_chose_yingyongbao:
                    goAppStore("com.tencent.android.qqdownloader");
                    break;
                case R.id.appstore_chose_360:
                    goAppStore("com.qihoo.appstore");
                    break;
                case R.id.appstore_chose_huawei:
                    goAppStore("com.huawei.appmarket");
                    break;
                case R.id.appstore_chose_sougou:
                    goAppStore("com.sogou.appmall");
                    break;
                case R.id.appstore_chose_wandoujia:
                    goAppStore("com.wandoujia.phoenix2");
                    break;
                case R.id.appstore_chose_chuizi:
                    goAppStore("com.smartisan.appstore");
                    break;
                case R.id.appstore_chose_oppo:
                    goAppStore("com.oppo.market");
                    break;
                case R.id.appstore_chose_lenovo:
                    goAppStore("com.lenovo.leos.appstore");
                    break;
                case R.id.appstore_chose_anzhi:
                    goAppStore("com.hiapk.marketpho");
                    break;
            }
        }
    }
}
