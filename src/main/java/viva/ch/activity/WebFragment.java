/*
 * Shows one WebView, built in code, that loads the "url" argument when one is given, and destroys
 * it together with the fragment's view.
 */
package viva.ch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示参数 "url" 指向的网页（帮助中心的本地页面），页内链接仍在本页打开.
 */
public class WebFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        if (args != null && args.getString("url") != null) {
            mWebView.loadUrl(args.getString("url"));
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // destroy frees the WebView's resources; nulling the field lets a later onCreateView
            // build a fresh one.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
