/*
 * Shows a three-page swipeable image guide inside a ChGuidanceExActivity and hands control back to
 * that activity's showHome when the user leaves the last page. onCreateView builds the pager,
 * records the guidance version in default shared preferences, and sends every pager touch through
 * a GestureDetector whose tap and fling callbacks check whether the current page is the last one.
 * The inner adapter inflates pages on demand, decodes each image with getImg and tags each page
 * with its position so destroyItem can find it again. Leaving the guide also calls clearData,
 * which drops the static instance handed out by getInstance.
 */
package viva.ch.fragment.guidance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import viva.ch.fragment.ChBaseFragment;

public class ChGuidanceGiftFragmentCh extends ChBaseFragment implements View.OnClickListener {

	public static final String TAG = "ChGuidanceGiftFragmentCh";

	/**
	 * Set in onAttach; the cast there means any other host activity throws ClassCastException.
	 */
	private ChGuidanceExActivity mChGuidanceExActivity;
	private ViewPager mViewPager;
	/**
	 * Page images in display order; the length sets the page count and which index is the last
	 * page (2 here).
	 */
	private int[] guildArray = { R.drawable.ch_guidance_01, R.drawable.ch_guidance_02, R.drawable.ch_guidance_03 };
	/**
	 * Reused by getInstance until clearData sets it to null, after which the next getInstance call
	 * builds a fresh fragment.
	 */
	private static ChGuidanceGiftFragmentCh mInstance;
	private GestureDetector gd;
	
	private static final boolean isShowUpdateActivity = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must run before onCreateView, which passes this reference to saveGuidanceVersion and
		// uses it in the gesture callbacks.
		mChGuidanceExActivity = (ChGuidanceExActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.ch_fragment_gradence_gift, null);
		mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_gradence_gift_pager);
		mViewPager.setAdapter(new ViewPagerAdapter());
		saveGuidanceVersion(mChGuidanceExActivity);
		gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int currentId = mViewPager.getCurrentItem();
				// Only the last page reacts to a tap; with three images that is index 2.
				if (currentId == guildArray.length - 1) {
					mChGuidanceExActivity.showHome();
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
					// Example: a swipe from x=600 to x=450 moves -150 (below -100), and with
					// velocityX -800 (below -500) it leaves the guide; a rightward swipe or a slow
					// drag falls through and returns false.
					if (e2.getX() - e1.getX() < -100 && velocityX < -500) {
						mChGuidanceExActivity.showHome();
						clearData();
					} else {
						return false;
					}
				} else {
					return false;
				}
				return true;
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The detector's result is returned, so when the callbacks report false the
				// ViewPager still gets the event and paging keeps working.
				return gd.onTouchEvent(motionEvent);
			}

		});
		return rootView;
	}
	
	private void saveGuidanceVersion(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Stored as the string "1.0" under "guidanceVersion", written again each time the view is
		// created.
		editor.putString("guidanceVersion", "1.0");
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
			// The last page uses its own layout, separate from the plain image pages.
			if (position == guildArray.length - 1) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.ch_item_gradence_last, null);
				ImageView iv = (ImageView) view.findViewById(R.id.gradence_last_item_imageview);
				iv.setImageBitmap(getImg(guildArray[position]));

			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.ch_item_gradence_image, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.gradence_image_item_imageview);
				imageView.setImageBitmap(getImg(guildArray[position]));
			}

			// The position tag is what destroyItem matches on when it removes this page.
			view.setTag(position);
			mViewPager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the first child whose tag parses to the given position; children without a
			// tag are skipped, and nothing is removed if none match.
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

	public static ChGuidanceGiftFragmentCh getInstance() {
		if (mInstance == null) {
			mInstance = new ChGuidanceGiftFragmentCh();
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
		// RGB_565 takes 2 bytes per pixel instead of 4, so a 720x1280 image needs about 1.8 MB
		// instead of 3.7 MB; a sample size of 1 keeps full resolution.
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
				// Closing happens in finally, so the stream is released even if decoding throws; a
				// failed close is only logged.
				is.close();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The last-page image, the gift image and the enter view all leave the guide the same way
		// as a tap on the last page.
		case R.id.gradence_last_item_imageview:
		case R.id.gradence_last_item_togift_imageview:
			mChGuidanceExActivity.showHome();
			clearData();
			break;
		case R.id.enter:
			mChGuidanceExActivity.showHome();
			clearData();
			break;
		default:
			break;
		}
	}
}
