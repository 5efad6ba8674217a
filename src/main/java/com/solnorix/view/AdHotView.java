/*
 * Shows an ad image that doubles as a press target and turns its touches into three events for the
 * host: a tap, and the start and end of a long press. setAdData installs the touch listener on the
 * root view. A DOWN posts mLongPressRunnable on mHandler; if that runnable fires before UP or
 * CANCEL, it raises onLongClickStart and opens the popup through showPopupWindow. A tap on the
 * popup closes it and calls handlerClick(true), and stop cancels any pending long press and closes
 * the popup.
 */
package com.solnorix.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * Heat-button (HEAT) ad: the ad's image stands in for the article's heat button. A press of
 * 500 ms or more is a long press (onLongClickStart … onLongClickEnd) and pops the ad up; a
 * shorter tap is reported as onClick. A tap on the popup opens the ad.
 */
public class AdHotView extends AdView {
	/**
	 * Delay between ACTION_DOWN and the long-press runnable; an UP that arrives sooner removes the
	 * runnable, so the press counts as a tap.
	 */
	private static final int LONG_PRESS_MILLIS = 500;

	private ImageView mHotIv;
	/**
	 * The popup currently on screen, or null; showPopupWindow closes any earlier one first, so at
	 * most one is held.
	 */
	private PopupWindow mPopupWindow;
	private OnShowPopupListener mPopupListener;
	private OnHotAdViewListener mHotViewListener;
	/**
	 * Set only by mLongPressRunnable and reset by each DOWN; UP or CANCEL read it to choose
	 * onLongClickEnd over onClick, then clear it.
	 */
	private boolean mIsLongPress = false;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			mIsLongPress = true;
			if (mHotViewListener != null) {
				mHotViewListener.onLongClickStart();
			}
			showPopupWindow();
		}
	};

	public AdHotView(Context context) {
		super(context);
	}

	public AdHotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_hot_view");
	}

	public void setListener(OnShowPopupListener popupListener, OnHotAdViewListener hotViewListener) {
		mPopupListener = popupListener;
		mHotViewListener = hotViewListener;
	}

	@Override
	public void setAdData(AdData adData) {
		super.setAdData(adData);
		if (mRootView == null) {
			return;
		}
		// the heat button's own press handling replaces the plain tap of AdView
		mRootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mIsLongPress = false;
					// Returning true for DOWN keeps this listener receiving the rest of the
					// gesture; without it no UP or CANCEL would arrive here.
					mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_MILLIS);
					return true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Removing the callback stops a press released before the delay from later
					// turning into a long press. A CANCEL that was not a long press reports
					// nothing, so a gesture taken by a parent is not counted as a tap.
					mHandler.removeCallbacks(mLongPressRunnable);
					if (mIsLongPress) {
						mIsLongPress = false;
						if (mHotViewListener != null) {
							mHotViewListener.onLongClickEnd();
						}
					} else if (action == MotionEvent.ACTION_UP && mHotViewListener != null) {
						mHotViewListener.onClick();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void create() {
		super.create();
		mHotIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_hot"));
		if (mAdData != null) {
			Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData), mHotIv, false);
		}
	}

	/** The popup shows the ad (GIF theme in a web view, else an image); a tap opens the ad. */
	public void showPopupWindow() {
		// A null window token means the view is not attached, and showing a popup against it would
		// fail, so nothing is shown.
		if (mAdData == null || getWindowToken() == null) {
			return;
		}
		dismissPopupWindow();
		String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
		View content;
		if (mAdData.content != null && "gif".equals(mAdData.content.theme)) {
			CustomerWebView webView = new CustomerWebView(mContext);
			webView.setData(Utils.getGifHtml(mContext, url, true), new CustomerWebView.OnWebViewClickListener() {
				@Override
				public void onClick() {
					openFromPopup();
				}
			});
			content = webView;
		} else {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Utils.setImageUrl(mContext, url, imageView, false);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openFromPopup();
				}
			});
			content = imageView;
		}
		int size = Utils.dip2px(mContext, 240);
		// Square popup, 240 dp a side; the last argument makes it focusable.
		mPopupWindow = new PopupWindow(content, size, size, true);
		// A background, even a fully transparent one, lets setOutsideTouchable close the popup
		// when a touch lands outside it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		try {
			mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the half-built popup is dropped, and neither the manager nor the popup
			// listener is told.
			mPopupWindow = null;
			return;
		}
		AdManager.getInstance(mContext).setCurrentHotView(this);
		if (mPopupListener != null) {
			mPopupListener.onPopupShow(content);
		}
	}

	private void openFromPopup() {
		// The popup is closed first, so it is gone before handlerClick runs.
		dismissPopupWindow();
		handlerClick(true);
	}

	public void dismissPopupWindow() {
		if (mPopupWindow != null) {
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so a second call does nothing.
			mPopupWindow = null;
		}
	}

	@Override
	public void stop() {
		super.stop();
		// Without this, a press held while the view stops could still fire the runnable and open a
		// popup afterwards.
		mHandler.removeCallbacks(mLongPressRunnable);
		dismissPopupWindow();
	}

	public interface OnShowPopupListener {
		void onPopupShow(View view);
	}

	public interface OnHotAdViewListener {
		void onLongClickStart();

		void onLongClickEnd();

		void onClick();
	}
}
