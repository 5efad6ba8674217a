/*
 * Shows a panel, overlaid on the activity's content, where the user picks one of four Tab
 * backgrounds, numbered 1 to 4. showSettingPanel adds the fragment and pushes it on the back
 * stack. onCreateView wires the views and slides the panel in, and onResume marks the stored
 * choice. Each tap on an option saves the number to SharedPreferencesUtil and broadcasts it.
 * Tapping the empty area calls close, which pops the back stack, and onDestroyView sends one
 * pingback for the stored choice if the user picked anything.
 */
package viva.ch.fragment.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.SharedPreferencesUtil;

/**
 * 更改Tab页背景
 * 
 */
public class BackgroundSettingFragment extends BaseFragment implements
		View.OnClickListener, Animation.AnimationListener {
	private static final String TAG = "BackgroundSettingFragment";
	private ViewGroup mLayout;
	private LinearLayout mContentPanel;
	private View mEmptyPanel;
	private ImageView mBlack;
	private ImageView mWhite;

	private ImageView mBlack1;

	private ImageView mBlack2;

	private View mEmptyPanelBottom;
	/**
	 * Holds 1 for the day view, 2 for black, 3 for black1 and 4 for black2, and stays 0 until
	 * onResume reads the stored value.
	 */
	int selectedBackground = 0;

	/**
	 * Becomes true after any of the four options is tapped, and gates the pingback in
	 * onDestroyView.
	 */
	Boolean isClicked = false;

	public static void showSettingPanel(boolean withAnim,
			FragmentManager fm, Context context,String activity) {
		BackgroundSettingFragment panel = new BackgroundSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_SHOW_ANIM, withAnim);
		bundle.putString("activity", activity);
		panel.setArguments(bundle);
		FragmentTransaction ft = fm.beginTransaction();
		// The panel is added to android.R.id.content so it covers the whole content area, and the
		// back-stack entry lets close() or the back key remove it.
		ft.add(android.R.id.content, panel);
		ft.addToBackStack(null);
		ft.commit();
	}

	public static final String KEY_SHOW_ANIM = "anim";
	private OnBackGroundChangedListener mOnBackGroundChangedListener;

	public interface OnBackGroundChangedListener {
		void onBackGroundChange(boolean withAnim, int color);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement the interface, the field is left null instead of
		// throwing.
		try {
			mOnBackGroundChangedListener = (OnBackGroundChangedListener) activity;
		} catch (ClassCastException e) {
			mOnBackGroundChangedListener = null;
		}
	};

	public void onDetach() {
		super.onDetach();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.changebackground,
				container, false);
		mContentPanel = (LinearLayout) mLayout
				.findViewById(R.id.change_background_panel);
		mEmptyPanel = mLayout.findViewById(R.id.change_background_empty);
		mEmptyPanelBottom = mLayout.findViewById(R.id.change_background_bottom);
		// The content panel slides in from the bottom, and because this fragment is the listener,
		// onAnimationEnd runs when the slide finishes.
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_in);
		anim.setAnimationListener(this);
		mContentPanel.startAnimation(anim);
		mEmptyPanel.setVisibility(View.VISIBLE);
		// The overlay is visible but its background is fully transparent, so it shows nothing yet
		// still receives the taps that close the panel.
		mEmptyPanel.getBackground().setAlpha(0);
		// A listener on the content panel makes it take taps itself, which land in onClick's
		// default case instead of reaching the overlay behind it and closing the panel.
		mContentPanel.setOnClickListener(this);
		mEmptyPanel.setOnClickListener(this);
		mEmptyPanelBottom.setOnClickListener(this);
		mBlack = (ImageView) mLayout.findViewById(R.id.change_background_black);
		mWhite = (ImageView) mLayout.findViewById(R.id.change_background_day);
		mBlack1 = (ImageView) mLayout
				.findViewById(R.id.change_background_black1);
		mBlack2 = (ImageView) mLayout
				.findViewById(R.id.change_background_black2);
		mBlack.setOnClickListener(this);
		mWhite.setOnClickListener(this);
		mBlack1.setOnClickListener(this);
		mBlack2.setOnClickListener(this);
		return mLayout;
	}

	/**
	 * 背景选中图案随之改变
	 * 
	 */
	@Override
	public void onResume() {
		// Re-reading the stored value on every resume keeps the check mark in line with what is
		// saved. For example, a stored 3 puts the select drawable on mBlack1 and clears the other
		// three, while a value outside 1 to 4 leaves all four images unchanged.
		selectedBackground = SharedPreferencesUtil
				.getChangeBackgound(getActivity());
		switch (selectedBackground) {
		case 1:
			mWhite.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(null);
			break;
		case 2:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(null);
			break;
		case 3:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack2.setImageDrawable(null);
			break;
		case 4:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));

		default:
			break;
		}
		super.onResume();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Returns early when no overlay view exists.
		if (null == mEmptyPanel) {
			return;
		}
		// The fade-in runs only when the overlay is not yet visible, and onCreateView makes it
		// visible before the slide-in starts.
		if (mEmptyPanel.getVisibility() != View.VISIBLE) {
			mEmptyPanel.setVisibility(View.VISIBLE);
			Animation hideanim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.bg_fade_in);
			mEmptyPanel.startAnimation(hideanim);
			mEmptyPanelBottom.startAnimation(hideanim);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		// Each option tap moves the select drawable to the tapped view, records its number and
		// saves and broadcasts it. For example, tapping change_background_black2 gives 4.
		switch (v.getId()) {
		case R.id.change_background_black:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(null);
			selectedBackground = 2;
			dataReportingBackground(2);
			isClicked = true;
			break;
		case R.id.change_background_black1:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack2.setImageDrawable(null);
			selectedBackground = 3;
			dataReportingBackground(3);
			isClicked = true;
			break;
		case R.id.change_background_black2:
			mWhite.setImageDrawable(null);
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			selectedBackground = 4;
			dataReportingBackground(4);
			isClicked = true;
			break;
		case R.id.change_background_day:
			mWhite.setImageDrawable(getResources().getDrawable(
					R.drawable.download_background_select));
			mBlack.setImageDrawable(null);
			mBlack1.setImageDrawable(null);
			mBlack2.setImageDrawable(null);
			selectedBackground = 1;
			dataReportingBackground(1);
			isClicked = true;

			break;
		// The empty overlay and the bottom strip both close the panel.
		case R.id.change_background_empty:
			close();
			break;
		case R.id.change_background_bottom:
			close();
			break;
		default:
			break;
		}

	}

	public void close() {
		// Popping the back stack removes this fragment, because showSettingPanel pushed it. An
		// app-wide broadcast with a boolean extra follows.
		getFragmentManager().popBackStack();
		Intent intent = new Intent();
		intent.setAction("asss");
		intent.putExtra("ass", true);
		VivaApplication.getInstance().sendBroadcast(intent);
	}

	@Override
	public void onDestroyView() {
		// The value is read back from preferences rather than from the field, and 1 to 4 map to b1
		// to b4 under key e76. Any other value sends the bean with an empty extra.
		if (isClicked) {
			int pikcolor = SharedPreferencesUtil.getChangeBackgound(getActivity());
			PingBackBean mPingBackBean = new PingBackBean("011170009", "", "01117", "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			switch (pikcolor) {
			case 1:
				pingBackExtra.setMap("e76", "b1");

				break;
			case 2:
				pingBackExtra.setMap("e76", "b2");

				break;
			case 3:
				pingBackExtra.setMap("e76", "b3");

				break;
			case 4:
				pingBackExtra.setMap("e76", "b4");
				break;

			default:
				break;
			}

			mPingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(mPingBackBean, getActivity());
		}
		super.onDestroyView();
	}

	/**
	 * The saved value comes from the selectedBackground field, not from the parameter. Every
	 * caller sets the field to the same number first, so the stored value and the broadcast extra
	 * "ba" agree.
	 */
	private void dataReportingBackground(int color) {
		SharedPreferencesUtil.setChangeBackgound(getActivity(),
				selectedBackground);
		Intent intent = new Intent();
		intent.setAction("background");
		intent.putExtra("ba", color);
		VivaApplication.getInstance().sendBroadcast(intent);
	}
}
