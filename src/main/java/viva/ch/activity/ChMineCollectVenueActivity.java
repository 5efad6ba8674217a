/*
 * Shows the collected venues by placing a toolbar and one ChCollectVenueFragment in the root
 * LinearLayout, and invoke opens the screen with no extras.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.fragment.collect.ChCollectVenueFragment;
import viva.ch.model.ChModelToolBar;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 收藏的场馆activity
 */

public class ChMineCollectVenueActivity extends ChBaseActivity{
    private LinearLayout linearLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_collect_venue);
        initView();
    }

    private void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.collect_venue_LL);
        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        chModelToolBar.setTitle("收藏的场馆");
        // Index 0 puts the toolbar ahead of the fragment added next.
        linearLayout.addView(new ChMyToolBar(this, chModelToolBar), 0);
        //添加Fragment
        if (getSupportFragmentManager().findFragmentById(R.id.collect_venue_LL) == null) {
            // The fragment is added only when none is found, so a fragment restored on recreation
            // is not duplicated below the toolbar.
            getSupportFragmentManager().beginTransaction().add(R.id.collect_venue_LL, new ChCollectVenueFragment()).commit();
        }

    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMineCollectVenueActivity.class);
        context.startActivity(intent);
    }
}
