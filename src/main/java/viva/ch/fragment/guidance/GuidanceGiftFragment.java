/*
 * Shows a two-page swipeable image guide inside a ChGuidanceExActivity and returns to that
 * activity's showHome when the user taps or flings left on the last page, or clicks one of the
 * exit views handled in onClick. Creating the view stores GUIDE_VERSION as an int under
 * "guideVersion" in default shared preferences, builds the pager with the inner adapter and sends
 * pager touches through a GestureDetector. The adapter inflates a separate layout for the final
 * page and tags each page with its position so it can be removed later. A static instance from
 * getInstance is reused until clearData resets it.
 */
package viva.ch.fragment.guidance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import viva.ch.R;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.fragment.BaseFragment;
import viva.ch.home.UpdateHuodongActivity;
import viva.ch.util.Log;

public class GuidanceGiftFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "GuidanceGiftFragment";
	
	/**
	 * Written by saveGuideVersion each time the view is created.
	 */
	public static final int GUIDE_VERSION = 1;

	private ChGuidanceExActivity mGuidanceExActivity;
	private ViewPager mViewPager;
	/**
	 * Two pages, so index 1 is the last page that the tap, fling and last-layout checks look for.
	 */
	private int[] guildArray = { R.drawable.guide_01, R.drawable.guide_02 };
	/**
	 * Cached by getInstance and cleared by clearData whenever the guide is left.
	 */
	private static GuidanceGiftFragment mInstance;
	private GestureDetector gd;
	
	private static final boolean isShowUpdateActivity = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needed before onCreateView, which saves the guide version through this reference and
		// calls showHome on it from the gesture callbacks.
		mGuidanceExActivity = (ChGuidanceExActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_gradence_gift, null);
		mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_gradence_gift_pager);
		mViewPager.setAdapter(new ViewPagerAdapter());
		saveGuideVersion(mGuidanceExActivity);
		gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int currentId = mViewPager.getCurrentItem();
				// Taps on earlier pages do nothing here; the ViewPager handles them because false
				// is returned.
				if (currentId == guildArray.length - 1) {
					mGuidanceExActivity.showHome();
					clearData();
				}
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {

			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {

			}
			// 用户按下屏幕就会触发；
			public boolean onDown(MotionEvent e) {
				Log.i("niaho", e.toString());

				return false;
			}
			//甩屏
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int currentId = mViewPager.getCurrentItem();
				if (currentId == guildArray.length - 1){
					// Both limits must hold: for example a 150-pixel leftward move at velocityX
					// -800 exits, while the same move at -300 only pages normally.
					if (e2.getX() - e1.getX() < -100 && velocityX < -500) {
						mGuidanceExActivity.showHome();
						clearData();
					} else {
						return false;
					}
				} else {
					return false;
				}
				// True is returned only after the guide has been left.
				return true;
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Passing back the detector's result lets the ViewPager keep its own swiping
				// whenever the callbacks return false.
				return gd.onTouchEvent(motionEvent);
			}

		});
		return rootView;
	}
	
	private void saveGuideVersion(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("guideVersion", GUIDE_VERSION);
		editor.apply();
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guildArray.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// With two images, only position 1 gets the last-page layout.
			if (position == guildArray.length - 1) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_last_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.gradence_last_item_imageview);
				iv.setImageBitmap(getImg(guildArray[position]));

			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.gradence_image_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.gradence_image_item_imageview);
				imageView.setImageBitmap(getImg(guildArray[position]));
			}

			// The tag is the lookup key used by destroyItem.
			view.setTag(position);
			mViewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Walks the children and removes the first one whose tag equals the position; untagged
			// children are skipped.
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view.getTag() != null) {
					if (Integer.parseInt(view.getTag().toString()) == position) {
						container.removeView(view);
						break;
					}
				}
			}
		}

	}

	public static GuidanceGiftFragment getInstance() {
		if (mInstance == null) {
			mInstance = new GuidanceGiftFragment();
		}
		return mInstance;
	}

	public void clearData() {
		mInstance = null;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param resId
	 */
	private Bitmap getImg(int resId) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 halves memory per pixel compared with ARGB_8888, and inSampleSize 1 means no
		// downscaling.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// 获取资源图片
		opts.inSampleSize = 1;
		InputStream is = getActivity().getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				// Runs even if decoding fails; an IOException on close is ignored.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.gradence_last_item_imageview:
		case R.id.gradence_last_item_imageview_one:
		case R.id.gradence_last_item_togift_imageview:
			mGuidanceExActivity.showHome();
			clearData();
			break;
		// Opens UpdateHuodongActivity with request code 0 and stays on the guide instead of
		// calling showHome.
		case R.id.activity:
			Intent intent = new Intent(getActivity(), UpdateHuodongActivity.class);
			startActivityForResult(intent, 0);
			break;
		// Leaves the guide exactly like the last-page image clicks above.
		case R.id.enter:
			mGuidanceExActivity.showHome();
			clearData();
			break;
		default:
			break;
		}
	}
}
