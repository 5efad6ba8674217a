/*
 * Shows the settings fragment in a container with window transitions turned off on both entry and
 * exit. Tapping the title lets AppUtil.back handle the fragment stack and closes the screen only
 * when it returns true.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.ch.R;
import viva.ch.fragment.me.SettingFragment;
import viva.ch.util.AppUtil;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	SettingFragment setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0, 0 turns off the opening animation; finish() does the same for the closing
		// one, after super.finish().
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_me_setting);
		setting = new SettingFragment();
		AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
				getSupportFragmentManager(), setting, false);
		findViewById(R.id.me_title).setOnClickListener(this);
	}
	@Override
	public void finish() {
		super.finish(); 
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.me_title) {
			// Finishes only when AppUtil.back returns true.
			if (AppUtil.back(getSupportFragmentManager())) {
				finish();
				
			}
		}

	}

	public static void invoke(final Context ctx) {
		ctx.startActivity(new Intent(ctx, SettingActivity.class));
	}
}
