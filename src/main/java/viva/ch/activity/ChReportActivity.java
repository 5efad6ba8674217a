/*
 * Hosts the comment report screen: it inflates its layout and, on first creation only, adds a
 * ChReportFragment whose arguments are the launching intent's extras. invoke builds that intent
 * from the caller's bundle.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.ch.R;
import viva.ch.fragment.ChReportFragment;

/**
 * 评论举报：承载 ChReportFragment，启动时的 bundle（type、commentId、commentContent）作为它的参数
 */
public class ChReportActivity extends ChBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_report);

        // After a restore, the fragment manager re-creates the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ChReportFragment fragment = new ChReportFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.ch_report_container, fragment).commit();
        }
    }

    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChReportActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
