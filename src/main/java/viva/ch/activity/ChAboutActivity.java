/*
 * Shows an about screen with the app's version name and a check-update row, and offers an update
 * when cached user data marks one as available. initView builds the toolbar and wires the row to
 * onClick. onClick reads the upgrade info held by the ChUserInfor singleton rather than querying
 * anything at click time. A confirmed prompt hands over to ChAppUpdateDialog; otherwise a toast
 * reports the app as current.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.fragment.appupdate.ChAppUpdateDialog;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChAPKVersionUtil;
import viva.ch.widget.ChMyToolBar;

public class ChAboutActivity extends ChBaseActivity implements View.OnClickListener {
    private RelativeLayout relativeLayout;
    private TextView versionName;
    private RelativeLayout checkUpdate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_about);
        initView();
    }

    private void initView() {
        relativeLayout = (RelativeLayout) findViewById(R.id.about_linearlayout);
        versionName = (TextView) findViewById(R.id.about_version_name);
        checkUpdate = (RelativeLayout) findViewById(R.id.about_check_update);
        checkUpdate.setOnClickListener(this);
        // The version name comes from the installed package through ChAPKVersionUtil and gets a
        // "V" prefix, so a version of 2.1.0 shows as V2.1.0.
        String version = ChAPKVersionUtil.getVersionName(this);
        versionName.setText("V" + version);

        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setTitle("关于");
        toolBar.setLeftIcon(R.drawable.ch_back);
        // Index 0 places the generated toolbar before every child declared in the layout, so it
        // renders at the top of the container.
        relativeLayout.addView(new ChMyToolBar(this, toolBar), 0);
    }


    /**
     * Starts this screen from any Context with an intent carrying no extras, so the screen needs
     * no input.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_check_update:
                // Relies on the upgrade info already cached in user data; the same object supplies
                // the message shown in the prompt below.
                if (ChUserInfor.instance().getData().getUpgradeInfoVo().isIsUpd() == true) {
                    new AlertDialog.Builder(this)
                            .setTitle("更新提示")
                            .setMessage(ChUserInfor.instance().getData().getUpgradeInfoVo().getMsg()).setCancelable(true)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing confirm opens the separate update dialog, while the prompt
                            // itself closes as any AlertDialog button press does.
                            ChAppUpdateDialog updateDialog = new ChAppUpdateDialog(ChAboutActivity.this);
                            updateDialog.myDialog.setCancelable(true);
                            updateDialog.myDialog.show();
                        }
                    }).create().show();
                } else {
                    Toast.makeText(ChAboutActivity.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }
}
