/*
 * Wraps a WebView created in code and tracks the first URL and first title, so reloading and
 * sharing have fallbacks once the page moves on. Touches are watched but never consumed: a short,
 * nearly still press counts as a tap and goes to performTap. Content arrives through
 * setData(html), setData(AdData) or loadUrl, and each optional listener receives one WebViewClient
 * or WebChromeClient event. After removeWebView or destroy the inner view is null, and each method
 * that uses it then does nothing.
 */
package com.solnorix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;

/**
 * A WebView in a frame, for H5 and GIF ads and for the ad landing page. A short tap on the page
 * goes to the click listener (or, for an ad set with setData(AdData) and no listener, opens the
 * ad). The page title is kept for sharing; data set with setmWebViewData is handed to the page
 * through the "android" JavaScript object (getData()).
 */
public class CustomerWebView extends FrameLayout {

	/**
	 * Null once removeWebView runs; each method checks it before use.
	 */
	private WebView mWebView;
	private AdData mAdData;
	/**
	 * The first URL given to loadUrl that does not start with about:, kept for load and
	 * getCurrentUrl.
	 */
	private String mInitUrl;
	/**
	 * The first non-empty title the page reports; later titles do not replace it.
	 */
	private String mHomeTitle;
	private String mWebViewData;

	private OnWebViewClickListener mClickListener;
	private OnWebViewOverrideListener mOverrideListener;
	private OnWebViewChrome mChromeListener;
	private OnReceivedErrorListener mErrorListener;

	/**
	 * Time and position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a scroll
	 * or a hold.
	 */
	private long mDownMillis;
	private float mDownX;
	private float mDownY;

	public CustomerWebView(Context context) {
		super(context);
		init(context);
	}

	public CustomerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init(Context context) {
		mWebView = new WebView(context);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode lets a page made for a wider screen scale down to the
		// view's width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Page scripts reach PageBridge as window.android.
		mWebView.addJavascriptInterface(new PageBridge(), "android");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mOverrideListener != null) {
					return mOverrideListener.shouldOverrideUrlLoading(view, url);
				}
				// Returning false lets the WebView load the URL itself.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mErrorListener != null) {
					mErrorListener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		mWebView.setWebChromeClient(new ChromeClient());
		mWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mDownMillis = System.currentTimeMillis();
					mDownX = event.getX();
					mDownY = event.getY();
				} else if (action == MotionEvent.ACTION_UP) {
					if (System.currentTimeMillis() - mDownMillis < 500
							&& Math.abs(mDownX - event.getX()) < 20 && Math.abs(mDownY - event.getY()) < 20) {
						performTap();
					}
				}
				// the page still gets every touch
				return false;
			}
		});
		addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** A tap: the click listener, else (an ad with no listener) the ad's landing page. */
	public void performTap() {
		// A click listener always wins; the ad fallback applies only when setData(AdData) stored
		// an ad. With neither, a tap does nothing.
		if (mClickListener != null) {
			mClickListener.onClick();
		} else if (mAdData != null) {
			AdManager.getInstance(getContext()).forwardAdDetail(getContext(), mAdData, null, false);
		}
	}

	/** HTML of its own (a GIF page); listener gets the taps. */
	public void setData(String html, OnWebViewClickListener listener) {
		// The listener is replaced even when the HTML is empty and nothing loads.
		mClickListener = listener;
		if (mWebView != null && !StringUtils.getInstance().isNullOrEmpty(html)) {
			// A null base URL loads the HTML as a data page.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	/** An H5 ad: its page is content.url, else basePath + fileName. */
	public void setData(AdData adData) {
		// Stored before the checks, so taps and share data use the ad even when no URL loads.
		mAdData = adData;
		if (adData == null || adData.content == null) {
			return;
		}
		String url = AdApi.getInstance(getContext()).getMediaUrl(getContext(), adData);
		if (!StringUtils.getInstance().isNullOrEmpty(url)) {
			loadUrl(url);
		}
	}

	public void setListener(OnWebViewClickListener listener) {
		mClickListener = listener;
	}

	public void setOverrideListener(OnWebViewOverrideListener listener) {
		mOverrideListener = listener;
	}

	public void setOnWebChromeClient(OnWebViewChrome listener) {
		mChromeListener = listener;
	}

	public void setReceivedErrorListener(OnReceivedErrorListener listener) {
		mErrorListener = listener;
	}

	/** Data for the page, read there with android.getData(). */
	public void setmWebViewData(String data) {
		mWebViewData = data;
	}

	public void loadUrl(String url) {
		if (mWebView == null || url == null) {
			return;
		}
		// Only the first such URL is kept, so later navigation does not move the fallback.
		if (mInitUrl == null && !url.startsWith("about:")) {
			mInitUrl = url;
		}
		mWebView.loadUrl(url);
	}

	/** Loads the current page again, or the first one. */
	public void load() {
		if (mWebView == null) {
			return;
		}
		String url = mWebView.getUrl();
		// Falls back to the first URL when the WebView has no current one yet.
		if (StringUtils.getInstance().isNullOrEmpty(url)) {
			url = mInitUrl;
		}
		if (!StringUtils.getInstance().isNullOrEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	public boolean canGoBack() {
		return mWebView != null && mWebView.canGoBack();
	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}
	}

	public void pause() {
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	public void stopLoading() {
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	/** Takes the WebView out of the frame and destroys it. */
	public void removeWebView() {
		if (mWebView != null) {
			removeView(mWebView);
			// Destroyed only after it is removed from the frame; the field is cleared so later
			// calls skip it.
			mWebView.destroy();
			mWebView = null;
		}
	}

	public void destroy() {
		removeWebView();
	}

	public String getInitUrl() {
		return mInitUrl;
	}

	public String getCurrentUrl() {
		String url = mWebView == null ? null : mWebView.getUrl();
		// A null or empty current URL falls back to mInitUrl, which may itself be null.
		return StringUtils.getInstance().isNullOrEmpty(url) ? mInitUrl : url;
	}

	/** Title of the first page loaded. */
	public String getHomeTile() {
		return mHomeTitle;
	}

	public String getShareTitle() {
		String title = mWebView == null ? null : mWebView.getTitle();
		// The current title, or the first title when the page reports none.
		return StringUtils.getInstance().isNullOrEmpty(title) ? mHomeTitle : title;
	}

	public String getShareDescription() {
		// The ad's title wins when present; otherwise this falls back through getShareTitle.
		if (mAdData != null && mAdData.content != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.content.title)) {
			return mAdData.content.title;
		}
		return getShareTitle();
	}

	public String getShareHeadImg() {
		// Null when no ad was set through setData(AdData).
		return mAdData == null ? null : AdApi.getInstance(getContext()).getImageUrl(mAdData);
	}

	private class PageBridge {
		@JavascriptInterface
		public String getData() {
			// WebView calls bridge methods on its own background thread, not the UI thread; a null
			// value reaches the page as an empty string.
			return mWebViewData == null ? "" : mWebViewData;
		}
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (mHomeTitle == null && !StringUtils.getInstance().isNullOrEmpty(title)) {
				mHomeTitle = title;
			}
		}

		// called by old WebViews (before 5.0) through reflection
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (mChromeListener != null) {
				mChromeListener.openFileChooser(uploadMsg, acceptType, capture);
			} else {
				// Without a listener the request is answered with null, meaning no file, so the
				// page is not left waiting.
				uploadMsg.onReceiveValue(null);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (mChromeListener == null) {
				// Returning false leaves the request to the WebView; returning true means the
				// listener now owns filePathCallback and must answer it.
				return false;
			}
			String[] types = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
			String acceptType = types != null && types.length > 0 ? types[0] : "";
			String capture = fileChooserParams != null && fileChooserParams.isCaptureEnabled() ? "*" : "";
			mChromeListener.onShowFileChooser(filePathCallback, acceptType, capture);
			return true;
		}
	}

	public interface OnWebViewClickListener {
		void onClick();
	}

	public interface OnWebViewOverrideListener {
		boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	public interface OnWebViewChrome {
		void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

		void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);
	}

	public interface OnReceivedErrorListener {
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	}
}
