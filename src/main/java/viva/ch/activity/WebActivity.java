/*
 * Shows a web page inside an in-app WebView with back, forward and refresh buttons, and provides
 * static launchers. The four-argument invoke overload puts "title" and "url" extras into the
 * Intent. onCreate reads those extras, configures the WebView and loads the URL. When each page
 * finishes, the back and forward buttons are enabled to match the WebView history. A static ad
 * flag set by setIfAd is used up on the next finished page to record an ad task. The other two
 * invoke overloads do not open this activity; they pass the URL to GetAd with a share listener
 * that fills any empty share field with a default.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnorix.listeners.OnAppShareListener;

import viva.ch.R;
import viva.ch.ad.AdShareActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;

/**
 * 加载网页
 */
public class WebActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Has the same value as the literal "url" that onCreate and invoke use, so a change here must
	 * be made there too.
	 */
	public static final String KEY_URL = "url";
	private WebView mWebView;
	private TextView title;
	private ViewGroup mProgressBarContainer;
	/**
	 * Static, so it is shared by every instance: setIfAd sets it, and the next onPageFinished in
	 * any instance clears it.
	 */
	private static boolean isAdLink;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.web_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.meiwu_progress_container);
		WebSettings settings = mWebView.getSettings();

		String titleContent = getIntent().getStringExtra("title");
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		mWebView.setWebChromeClient(new ChromeClient());
		// This subclass calls super first, so ViewClient still hides the progress container. It
		// then mirrors the history state onto the buttons, which are assigned below before loadUrl
		// runs.
		mWebView.setWebViewClient(new ViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view.canGoBack()) {
					btnLeft.setEnabled(true);
				} else {
					btnLeft.setEnabled(false);
				}
				if (view.canGoForward()) {
					btnRight.setEnabled(true);
				} else {
					btnRight.setEnabled(false);
				}
				// The flag is cleared before the post so that redirects or later pages count the
				// ad task only once.
				if(isAdLink) {
					isAdLink = false;
					// The Handler is created on the main thread, so the count runs on the UI
					// thread about 300 ms after the page finishes.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							CommonUtils.getCommonInstance().countTask(WebActivity.this, CommonUtils.TaskType.task_advertisment);
						}
					}, 300);
				}
			}
			
		});
		// A null or empty title leaves the title view at whatever visibility the layout gives it.
		if (titleContent != null && !"".equals(titleContent)) {
			title.setVisibility(View.VISIBLE);
			title.setText(titleContent);
		}
		btnLeft = (TextView) findViewById(R.id.browserBtnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setEnabled(false);

		btnRight = (TextView) findViewById(R.id.browserBtnRight);
		btnRight.setOnClickListener(this);
		btnRight.setEnabled(false);

		btnRefersh = (TextView) findViewById(R.id.browserBtnRefersh);
		btnRefersh.setOnClickListener(this);

		// Reads the extra written by the four-argument invoke.
		String url = getIntent().getStringExtra("url");
		mWebView.loadUrl(url);

	}

	@Override
	protected void onStop() {
		// Closes any task prompt dialog, which countTask may have shown, before the activity
		// stops.
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy tears down the rest of the activity.
		mWebView.destroy();
		super.onDestroy();
	}

	public void finish() {
		mWebView.clearMatches();
		// 停止加载，防止释放掉该webview的页面还在后台加载
		mWebView.stopLoading();
		// Loading a blank page replaces the current document, so its scripts and media stop when
		// the activity closes.
		mWebView.loadUrl("about:blank");

		super.finish();
	}

	/**
	 * When no user is logged in, the URL and type go to the login screen. Otherwise two parameters
	 * are appended with "&", which assumes url already has a query string; for example "…?id=1"
	 * becomes "…?id=1&installversion=<sVersion>&uid=<login id>".
	 */
	public static void invoke(Context context, String url, int type) {

		if (!VivaApplication.config.isLogin()) {
			UserLoginActivityNew.invoke((Activity) context, url, type);
		} else {
			StringBuilder adUrl = new StringBuilder(url);
			adUrl.append("&installversion=");
			adUrl.append(VivaApplication.sVersion);
			adUrl.append("&");
			adUrl.append("uid=");
			adUrl.append(Login.getLoginId(context));
			String adUrls = adUrl.toString();
			// toString already produced an independent String, so clearing the builder does not
			// change adUrls.
			adUrl.setLength(0);
			Log.w("TAG", "adUrl:" + adUrls);
			GetAd.instance().forwardAdDetailFromApp(context, adUrls,
					new OnAppShareListener() {

						@Override
						public void onShare(String title, String image,
								String content, String link) {
							// Each empty field falls back to a default: content to the configured
							// ad text, image to the app icon, title to a fixed string, and link to
							// the original url without the appended parameters.
							ShareModel share = new ShareModel(1);
							if (!TextUtils.isEmpty(content)) {
								share.content = content;
							} else {
								share.content = VivaApplication.config.adShareDefaultContent;
							}
							if (!TextUtils.isEmpty(image)) {
								share.imageUrl = image;
							} else {
								share.imageUrl = VivaApplication.config.AppIcon;
							}
							if (!TextUtils.isEmpty(title)) {
								share.title = title;
							} else {
								share.title = "来自朝阳文化云的分享";
							}
							if (!TextUtils.isEmpty(link)) {
								share.link = link;
							} else {
								share.link = url;
							}
							AdShareActivity.instance(context, share);

						}
					}, false, CommonUtils.showShareBtn(url));
		}

	}

	/**
	 * Works like the overload above, but with no login check and no extra query parameters.
	 */
	public static void invoke(Context context, String url, String img) {
		GetAd.instance().forwardAdDetailFromApp(context, url,
				new OnAppShareListener() {

					@Override
					public void onShare(String title, String image,
							String content, String link) {
						ShareModel share = new ShareModel(1);
						if (!TextUtils.isEmpty(content)) {
							share.content = content;
						} else {
							share.content = VivaApplication.config.adShareDefaultContent;
						}
						if (!TextUtils.isEmpty(image)) {
							share.imageUrl = image;
						} else {
							share.imageUrl = VivaApplication.config.AppIcon;
						}
						if (!TextUtils.isEmpty(title)) {
							share.title = title;
						} else {
							share.title = "来自朝阳文化云的分享";
						}
						if (!TextUtils.isEmpty(link)) {
							share.link = link;
						} else {
							share.link = url;
						}
						AdShareActivity.instance(context, share);

					}
				}, false, CommonUtils.showShareBtn(url));
	}
	
	/**
	 * This is the only overload that actually starts WebActivity.
	 */
	public static void invoke(Context context, String url, String title, boolean isOpenMap) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			context.startActivity(intent);
	}
	/**
	 * 设置是否为广告链接
	 * @param isLink
	 */
	public static void setIfAd(boolean isLink) {
		isAdLink = isLink;
	}

	/**
	 * Only forwards progress to the default implementation.
	 */
	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	private class ViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links ending in .apk go to the system through ACTION_VIEW; returning true keeps the
			// WebView on the current page.
			if (url.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
				view.getContext().startActivity(intent);
				return true;
			}

			// A page can close this activity by navigating to any URL that contains this marker.
			if (url.contains("viva:action:close")) {
				WebActivity.this.finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The shown code only ever hides the progress container, once a page finishes or
			// fails.
			mProgressBarContainer.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBarContainer.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError sslError) {
			// Cancelling means a page with a certificate error is not loaded.
			sslErrorHandler.cancel();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browserBtnLeft:
			// The enabled state reflects the history as of the last onPageFinished.
			if (btnLeft.isEnabled()) {
				mWebView.goBack();
			}
			break;

		case R.id.browserBtnRight:
			if (btnRight.isEnabled()) {
				mWebView.goForward();
			}
			break;

		case R.id.browserBtnRefersh:
			mWebView.reload();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * These are set in onCreate and read by the onPageFinished callback.
	 */
	private TextView btnLeft;
	private TextView btnRight;
	private TextView btnRefersh;

}
