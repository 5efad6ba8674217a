/*
 * Lets the user pick an installed map app to navigate to a stored point. Every constructor runs
 * init, which builds a second Dialog, hides each option whose app package is not installed, and
 * sizes that window. It shows the window at once unless none of the four apps is present, in which
 * case it shows only a toast. Option clicks pass the stored latitude, longitude and title to the
 * matching ChMapUtil jump method. This object holds the context and the target, while myDialog is
 * what appears on screen.
 */
package viva.ch.fragment.map;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.ch.R;
import viva.ch.util.ChMapUtil;

public class ChMapChoseDialog extends Dialog {

    /**
     * The window the user sees; init creates and shows it, and the listener and dismissDialog
     * close it.
     */
    private Dialog myDialog;
    private float mLat,mLng;
    private String mTitle;

    public ChMapChoseDialog(@NonNull Context context,float lat,float lng,String title) {
        super(context);
        // The target is stored before init so the click listener reads the final values.
        this.mLat = lat;
        this.mLng = lng;
        this.mTitle = title;
        init();
    }

    /**
     * These constructors leave mLat and mLng at 0 and mTitle null, and those values would reach
     * the jump methods.
     */
    public ChMapChoseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected ChMapChoseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        myDialog = new Dialog(getContext(), R.style.BottomDialogStyle);
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.ch_map_dialog_go_map_app, null);
        DialogClickListener listener = new DialogClickListener();
        TextView google = (TextView) dialogView.findViewById(R.id.map_chose_google);
        TextView baidu = (TextView) dialogView.findViewById(R.id.map_chose_baidu);
        TextView gaode = (TextView) dialogView.findViewById(R.id.map_chose_gaode);
        TextView tenxun = (TextView) dialogView.findViewById(R.id.map_chose_tenxun);
        TextView cancel = (TextView) dialogView.findViewById(R.id.map_chose_cancel);
        google.setOnClickListener(listener);
        baidu.setOnClickListener(listener);
        gaode.setOnClickListener(listener);
        tenxun.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        // Each check hides one option separately, so any mix of the four may remain visible.
        if (!ChMapUtil.isAppAvilible(getContext(),"com.baidu.BaiduMap")){
            baidu.setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(),"com.autonavi.minimap")){
            gaode.setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(),"com.google.android.apps.maps")) {
            google.setVisibility(View.GONE);
        }
        if (!ChMapUtil.isAppAvilible(getContext(),"com.tencent.map")) {
            tenxun.setVisibility(View.GONE);
        }

        //将布局设置给Dialog
        myDialog.setContentView(dialogView);
        Window dialogWindow = myDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 95% of the display width, for example 1080px gives 1026px, and y lifts the
        // window 20px off the bottom given the BOTTOM gravity.
        lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.95);
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        // The same four package checks again: the toast appears only when all four are missing,
        // otherwise the chooser shows.
        if (!ChMapUtil.isAppAvilible(getContext(),"com.tencent.map") &&
                !ChMapUtil.isAppAvilible(getContext(),"com.baidu.BaiduMap") &&
                !ChMapUtil.isAppAvilible(getContext(),"com.autonavi.minimap") &&
                !ChMapUtil.isAppAvilible(getContext(),"com.google.android.apps.maps")) {
            Toast.makeText(getContext(), "您的手机未安装地图", Toast.LENGTH_LONG).show();
        }else {
            myDialog.show();
        }
    }
    private class DialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the cancel option dismisses myDialog; the map options just hand off the target.
            switch (v.getId()) {
                case R.id.map_chose_google:
                    ChMapUtil.JumpToGoogleMap(getContext(),mLat, mLng,mTitle);
                    break;
                case R.id.map_chose_baidu:
                    ChMapUtil.JumpToBaiDuMap(getContext(),mLat, mLng,mTitle);
                    break;
                case R.id.map_chose_gaode:
                    ChMapUtil.JumpToGaoDeMap(getContext(),mLat, mLng,mTitle);
                    break;
                case R.id.map_chose_tenxun:
                    ChMapUtil.JumpToTenxunMap(getContext(),mLat, mLng,mTitle);
                    break;
                case R.id.map_chose_cancel:
                    Log.i("dialog", "取消按键");
                    myDialog.dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    private void dismissDialog() {
        // The guard makes repeated or early calls harmless when the chooser is absent or already
        // hidden.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }


    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }
}
