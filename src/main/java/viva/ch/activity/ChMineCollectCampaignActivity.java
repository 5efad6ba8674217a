/*
 * Shows the collected activities by placing a toolbar and one ChCollectCampaignFragment in the
 * page's root LinearLayout, and invoke opens the screen with no extras.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.fragment.collect.ChCollectCampaignFragment;
import viva.ch.model.ChModelToolBar;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 我的收藏中的收藏活动
 */

public class ChMineCollectCampaignActivity extends ChBaseActivity {
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_mine_collect_campaign);
        initView();
    }

    private void initView() {
        // 整个页面上面的LinearLayout：完美状态栏
        linearLayout = (LinearLayout) findViewById(R.id.collect_campaign_LL);
        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        chModelToolBar.setTitle("收藏的活动");
        linearLayout.addView(new ChMyToolBar(this, chModelToolBar), 0);
        // When the activity is recreated the fragment manager restores the fragment itself, so
        // this check keeps a second copy out of the same LinearLayout.
        if (getSupportFragmentManager().findFragmentById(R.id.collect_campaign_LL) == null) {
            // The fragment's view is added to the LinearLayout after the toolbar, which was
            // inserted at index 0.
            getSupportFragmentManager().beginTransaction().add(R.id.collect_campaign_LL, new ChCollectCampaignFragment()).commit();
        }
    }


    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMineCollectCampaignActivity.class);
        context.startActivity(intent);
    }
}
