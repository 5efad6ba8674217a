/*
 * Stand-in for the Youzan shop SDK's YouzanBrowser (com.youzan.sdk.web.plugin), which no registry
 * serves: a WebView. sharePage() hands the subscribed ShareDataEvents the page's address and title;
 * a page's file input goes to the OnChooseFile callback as a GET_CONTENT intent, and its result
 * comes back through isReceiveFileForWebView.
 */
package com.youzan.sdk.web.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private static final int REQUEST_CHOOSE_FILE = 0x7a01;

    public interface OnChooseFile {
        void onWebViewChooseFile(Intent intent, int requestCode) throws ActivityNotFoundException;
    }

    private final List<ShareDataEvent> mShareEvents = new ArrayList<ShareDataEvent>();
    private OnChooseFile mOnChooseFile;
    private ValueCallback<Uri[]> mFileCallback;

    public YouzanBrowser(Context context) {
        this(context, null);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                if (mOnChooseFile == null) {
                    return false;
                }
                mFileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                mOnChooseFile.onWebViewChooseFile(intent, REQUEST_CHOOSE_FILE);
                return true;
            }
        });
    }

    public void setOnChooseFileCallback(OnChooseFile onChooseFile) {
        mOnChooseFile = onChooseFile;
    }

    /** Hands a chosen file back to the page; false when the result is not for this browser. */
    public boolean isReceiveFileForWebView(int requestCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || mFileCallback == null) {
            return false;
        }
        mFileCallback.onReceiveValue(data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null);
        mFileCallback = null;
        return true;
    }

    public void subscribe(ShareDataEvent event) {
        mShareEvents.add(event);
    }

    public void sharePage() {
        GoodsShareModel data = new GoodsShareModel(getUrl(), getTitle(), getTitle(), null);
        IBridgeEnv env = new IBridgeEnv() {
        };
        for (ShareDataEvent event : mShareEvents) {
            event.call(env, data);
        }
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    public void pageGoBack() {
        goBack();
    }

    /** The shop's pages here have no top bar of their own to hide. */
    public void hideTopbar(boolean hide) {
    }
}
