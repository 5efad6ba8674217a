package com.solnorix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 直播主播的身份认证页（服务端网页）。认证通过后页面跳到推流地址（rtmp://），由此打开推流界面.
 */
public class LivePushPersonalVerifyActivity extends Activity {

	private static final String URL = "url";

	private WebView mWebView;

	public static void forward(Context context, String url) {
		Intent intent = new Intent(context, LivePushPersonalVerifyActivity.class);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the rtmp address itself; any other
				// address returns false and loads in place.
				if (url != null && url.startsWith("rtmp://")) {
					LivePushActivity.forward(LivePushPersonalVerifyActivity.this, url, 0, false, null);
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(mWebView);
		String url = getIntent().getStringExtra(URL);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
