/*
 * Opens a news article from the url extra in a WebView with JavaScript enabled. onCreate reads the
 * url, inflates the layout and only then loads the page, because setData needs both the url and
 * the view.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import viva.ch.R;

/**
 * 资讯详情
 */

public class ChConsultDetailActivity extends ChBaseActivity {

    private WebView webView;
    private String mUrl;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        setData();
    }

    private void setData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mUrl = bundle.getString("url");
    }

    private void initView() {
        setContentView(R.layout.ch_activity_consult_detail);
        webView = (WebView) findViewById(R.id.consult_webview);

    }

    public static void invoke(Context mContext, Bundle bundle) {
        Intent intent = new Intent(mContext, ChConsultDetailActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
