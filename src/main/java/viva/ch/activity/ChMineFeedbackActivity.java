/*
 * Hosts the feedback screen: it reuses the activity_me_setting layout and places
 * FeedBackFragment.newInstance(false) in that layout's frame through AppUtil, without animation.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.fragment.me.FeedBackFragment;
import viva.ch.util.AppUtil;

/**
 * ✩ 个人中心的反馈activity
 */

public class ChMineFeedbackActivity extends ChBaseActivity {
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting);

        // Runs on every onCreate, recreation included, and hands AppUtil the container id and the
        // support fragment manager.
        AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
                getSupportFragmentManager(), FeedBackFragment.newInstance(false), false);
    }

    /**
     * Opens this screen with no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMineFeedbackActivity.class);
        context.startActivity(intent);
    }
}
