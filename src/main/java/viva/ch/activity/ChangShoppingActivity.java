/*
 * Hosts the shopping web page in a full-screen WebView, opening the URL passed in the "url" extra.
 * Link taps are caught by VsWebViewClient and loaded in the same view, but only while the network
 * is connected. Every intercepted URL is recorded in loadHistoryUrls. The progress container is
 * hidden when a page finishes or fails, and a failure on any page other than the start URL reloads
 * the start URL. The on-screen back button walks back through the WebView history, while the
 * hardware back key closes the screen at once. Enter and exit transitions are both suppressed.
 */
package viva.ch.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import viva.ch.R;
import viva.ch.network.NetworkUtil;

/**  
 * 类描述：畅购商城
 */
public class ChangShoppingActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private WebSettings settings;
    private WebView mWebView;
    public static final String VERSION = "1.0";
    private String referencsUrl;
    private int progress;
    private TextView titleName;
    protected static Boolean ifRefresh = false;
    private String url;
    private static boolean isFirstLoad = true;
    private Timer timer;
    private ViewGroup mProgressBarContainer;
    
    /**
     * Holds the start URL first and then each URL passed to shouldOverrideUrlLoading, in order,
     * duplicates included.
     */
    private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A (0, 0) transition removes the entry animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_vshopping);
        // This field is also the fallback that onReceivedError reloads, so it must keep the start
        // URL for the life of the activity.
        url = this.getIntent().getStringExtra("url");
        mProgressBarContainer = (ViewGroup) findViewById(R.id.vshopping_progress_container);
        findViewById(R.id.vshopping_back_textView).setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("畅购商城");
        mWebView = (WebView) findViewById(R.id.vshopping_webview);
        settings = mWebView.getSettings();
       
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);// 缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true);
        // 加载缓存否则在线
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportMultipleWindows(false);
        settings.setSaveFormData(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 启用插件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // SDK_INT > FROYO means API level 9 and up; older devices keep the default plugin
            // state.
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        // 滚动条在WebView内侧显示
        mWebView.setScrollbarFadingEnabled(true);
        // 滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置WebView cache
        mWebView.setDrawingCacheEnabled(true);
        // App cache, database and DOM storage are all enabled, so pages can keep data locally
        // between visits.
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true); // 打开数据库缓存
        settings.setDomStorageEnabled(true); // HTML5

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(url);
        loadHistoryUrls.add(url);
        mWebView.setWebViewClient(new VsWebViewClient());
    }

    /**
     * 对畅购商城,特殊加载
     * */
    protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
        // Returning true while offline consumes the navigation, so the current page stays and no
        // error page is shown.
        if(!NetworkUtil.isNetConnected(this)) {
            return true;
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * All navigation from links passes through this client, since shouldOverrideUrlLoading always
     * returns true by way of shouldOverrideUrlByDuiba.
     */
    class VsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadHistoryUrls.add(url);
            return shouldOverrideUrlByDuiba(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Hiding the container on finish and also on error means a failed load does not leave the
         * indicator showing.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBarContainer.setVisibility(View.GONE);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Here url is the activity's start url, not failingUrl. An error on any other page
            // reloads the entry page.
            if (failingUrl != null && !failingUrl.equals(url)) {
                mWebView.loadUrl(url);
            }
            mProgressBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the latest load percentage, from 0 to 100, in the progress field.
     */
    class VsWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progress = newProgress;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up and finishes right away, ignoring WebView history,
        // unlike the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleaned up after super.onDestroy. The null check keeps the block from
        // running twice.
        super.onDestroy();
        if (mWebView != null) {
            // Loading a blank page and then stopping clears the content before the view is
            // detached, destroyed and the reference is dropped.
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.vshopping_back_textView:
        case R.id.vshopping_order_imageView:
            // Both ids share this branch: go back one page if the WebView has history, otherwise
            // close the activity.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            break;
        }
    }

    public void finish() {
        super.finish();
        // Calling overridePendingTransition right after super.finish replaces the exit animation
        // with none.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
