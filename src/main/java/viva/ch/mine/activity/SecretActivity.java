/*
 * Shows the privacy agreement page. It inflates the layout and inserts a toolbar built from a
 * ChModelToolBar, with a fixed title and a back icon, into the root layout. invoke starts the page
 * with no extras.
 */
package viva.ch.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.activity.ChBaseActivity;
import viva.ch.model.ChModelToolBar;
import viva.ch.widget.ChMyToolBar;

/**
 * 隐私协议
 */
public class SecretActivity extends ChBaseActivity{
    private LinearLayout mllActivitySecretRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        initView();
    }

    private void initView() {
        mllActivitySecretRoot = (LinearLayout) findViewById(R.id.ll_activity_secret_root);

        ChModelToolBar toolBarBean = new ChModelToolBar();
        toolBarBean.setTitle("隐私协议");
        toolBarBean.setLeftIcon(R.drawable.ch_back);
        ChMyToolBar toolBar = new ChMyToolBar(this,toolBarBean);
        // Index 0 places the toolbar above the children already defined in the layout.
        mllActivitySecretRoot.addView(toolBar,0);
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context,SecretActivity.class);
        context.startActivity(intent);
    }
}
