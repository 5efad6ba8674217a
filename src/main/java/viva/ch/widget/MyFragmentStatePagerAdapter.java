package viva.ch.widget;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that skips committing its pending page changes once the hosting
 * activity is finishing or destroyed (committing then would throw).
 */
public abstract class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final Activity mActivity;

	public MyFragmentStatePagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		mActivity = activity;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mActivity != null && (mActivity.isFinishing() || mActivity.isDestroyed())) {
			return;
		}
		super.finishUpdate(container);
	}
}
