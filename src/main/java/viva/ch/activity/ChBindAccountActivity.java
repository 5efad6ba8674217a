/*
 * Shows the bind-account screen, which adds only a back-icon toolbar titled 绑定账号 in front of the
 * views declared in its layout.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.model.ChModelToolBar;
import viva.ch.widget.ChMyToolBar;

public class ChBindAccountActivity extends ChBaseActivity {
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_bind_account);
        initView();
    }

    private void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.bind_account_linearlayout);
        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setLeftIcon(R.drawable.ch_back);
        toolBar.setTitle("绑定账号");
        ChMyToolBar toolBarView = new ChMyToolBar(this, toolBar);
        // Index 0 puts the toolbar above every child the layout declares.
        linearLayout.addView(toolBarView, 0);
    }


    /**
     * Starts the screen from any Context with an intent that carries no data.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChBindAccountActivity.class);
        context.startActivity(intent);
    }
}
