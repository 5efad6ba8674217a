/*
 * Shows an ad's landing page in a web view under a navigation bar with back, close and share
 * buttons, and answers image-upload requests from the page. onCreate inflates a layout found by
 * name, then initViews wires the buttons and initData reads the current ad and share listeners
 * from the AdManager singleton, picks a URL and loads it. The activity therefore shows whatever
 * AdManager holds when it starts, and close clears those share listeners again. A file chooser
 * opened by the page parks its callback in a field until onActivityResult hands back a gallery or
 * camera image and clears it.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import java.io.File;

public class AdDetailActivity extends Activity {

    private RelativeLayout mNavLayout;

    private TextView mBackTv;

    private TextView mCloseTv;

    private TextView mShareTv;
    private CustomerWebView mWebView;

    private LinearLayout mNetworkErrorLayout;

    private TextView mNetWorkErrorRefresh;

    private OnAppShareListener mAppShareListener;

    private OnShareListener mShareListener;

    private AdData mAdData;

    private String mUrl;

    /**
     * Pending upload callbacks; a non-null value means a chooser is open, and the chooser hooks
     * return early so a second request meanwhile is ignored.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set by createCameraIntent and read in onActivityResult to find the photo the camera app was
     * told to write.
     */
    private String mCameraFilePath;
    /**
     * Shared by both startActivityForResult calls and checked in onActivityResult.
     */
    private final int REQUEST_CODE = 1;
    private final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(this, "ad_dialog_webview"));
        initViews();
        initData();
        AppConfigUtils.showBlackBackground(this);
    }

    private void initViews() {
        mNavLayout = (RelativeLayout) findViewById(Utils.getId(this,"layout_nav"));
        mBackTv = (TextView) findViewById(Utils.getId(this,"tv_back"));
        mCloseTv = (TextView) findViewById(Utils.getId(this,"tv_close"));
        mShareTv = (TextView) findViewById(Utils.getId(this,"tv_share"));
        mWebView = (CustomerWebView) findViewById(Utils.getId(this,"webview"));
        mNetworkErrorLayout = (LinearLayout) findViewById(Utils.getId(this,"layout_error"));
        mNetWorkErrorRefresh = (TextView) findViewById(Utils.getId(this,"net_error_flush_text"));
        // Refresh only swaps the error layout back for the web view and reloads when a network is
        // available; otherwise it just shows a toast.
        mNetWorkErrorRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(AdDetailActivity.this)) {
                    mWebView.setVisibility(View.VISIBLE);
                    mNetworkErrorLayout.setVisibility(View.GONE);
                    mWebView.load();
                } else {
                    Toast.makeText(AdDetailActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first and reveals the close button, since the user
                // has left the first page; with no history it closes the screen.
                if (null != mWebView && mWebView.canGoBack()) {
                    mWebView.goBack();
                    mCloseTv.setVisibility(View.VISIBLE);
                } else {
                    close();
                }
            }
        });
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-level listener wins over the ad-level one and gets title, image,
                // description and URL read from the page; mIsShareHomePage picks the initial URL
                // and home title instead of the current page's.
                if (mAppShareListener != null) {
                    String imgPath = mWebView.getShareHeadImg();
                    String content = mWebView.getShareDescription();
                    String shareUrl = null;
                    String shareTitle = null;
                    if (AdManager.getInstance(AdDetailActivity.this).mIsShareHomePage) {
                        shareUrl = mWebView.getInitUrl();
                        shareTitle = mWebView.getHomeTile();
                    } else {
                        shareUrl = mWebView.getCurrentUrl();
                        shareTitle = mWebView.getShareTitle();
                    }
                    mAppShareListener.onShare(shareTitle,imgPath,content,shareUrl);
                } else if (mShareListener != null) {
                    // The ad-level listener is only called when there is ad data to hand it.
                    if (mAdData != null) {
                        mShareListener.onShare(mAdData);
                    }
                }
            }
        });
        // The nav bar, and with it every button, is hidden when AdManager asks for it.
        if (AdManager.getInstance(this).mIsHiddenNav) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mNavLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mAppShareListener = AdManager.getInstance(this).mCurrentAppShareListener;
        mShareListener = AdManager.getInstance(this).mCurrentShareListener;
        mAdData = AdManager.getInstance(this).mCurrentAdData;
        // Share shows when either listener is set, but mIsHiddenShare overrides that and always
        // hides it.
        if (mShareListener == null && mAppShareListener == null) {
            mShareTv.setVisibility(View.GONE);
        } else {
            mShareTv.setVisibility(View.VISIBLE);
        }
        if (AdManager.getInstance(this).mIsHiddenShare) {
            mShareTv.setVisibility(View.GONE);
        }
        // android_info is assigned after target, so it wins when both are set: target "a.com" and
        // android_info "b.com" load "b.com".
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.target)) {
            mUrl = mAdData.target;
        }
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.android_info)) {
            mUrl = mAdData.android_info;
        }
        // android_url goes to the web view separately and never becomes mUrl.
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.android_url)) {
            mWebView.setmWebViewData(mAdData.android_url);
        }
        // With no URL nothing is loaded and the page stays blank.
        if (!StringUtils.getInstance().isNullOrEmpty(mUrl)) {
            if (!mUrl.startsWith("http")&&!mUrl.startsWith("https")) {
                mUrl = "http://" + mUrl;
            }
            mWebView.loadUrl(mUrl);
        }
        mWebView.setOverrideListener(new CustomerWebView.OnWebViewOverrideListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load the link itself; the close button appears
                // once a link differs from the first URL.
                if (!StringUtils.getInstance().isNullOrEmpty(url) && !StringUtils.getInstance().isNullOrEmpty(mUrl) && !url.equals(mUrl)) {
                    mCloseTv.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        mWebView.setOnWebChromeClient(new CustomerWebView.OnWebViewChrome() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Keep the callback and open the chooser; onActivityResult must answer it or the
                // page keeps waiting.
                if (mUploadMessage != null) return;
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(), REQUEST_CODE);
            }
            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {
                if (mFilePathCallback != null) return;
                mFilePathCallback = filePathCallback;
                startActivityForResult(createDefaultOpenableIntent(), REQUEST_CODE);
            }
        });
        mWebView.setReceivedErrorListener(
                new CustomerWebView.OnReceivedErrorListener() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
                        // A load error hides the page behind the error layout until the refresh
                        // button swaps them back.
                        mWebView.setVisibility(View.GONE);
                        mNetworkErrorLayout.setVisibility(View.VISIBLE);
                    }
        });
    }

    /**
     * Clearing the listeners stops a later detail screen from reusing them; the web view is
     * destroyed after finish() is requested.
     */
    private void close() {
        AdManager.getInstance(this).mCurrentShareListener = null;
        AdManager.getInstance(this).mCurrentAppShareListener = null;
        finish();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: history first, then close.
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            mCloseTv.setVisibility(View.VISIBLE);
        } else {
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the callback that is pending is answered; a result comes from data when the result
        // is OK and data is present.
        if (requestCode == REQUEST_CODE) {
            if (mUploadMessage != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // An OK result with no data means the camera app wrote to mCameraFilePath, so that
                // file becomes the result if it exists.
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                mUploadMessage.onReceiveValue(result);
                // Clearing the field lets the page open another chooser.
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // Here an existing camera file is used whenever no result was found, whatever the
                // result code.
                if (result == null) {
                    File file = new File(mCameraFilePath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                    }
                }
                // The array holds exactly one element. With no result the callback gets null.
                Uri[] results = result == null ? null : new Uri[]{result};
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Builds a chooser whose main intent picks images; the camera is offered as an extra option
     * only while external storage is mounted.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            chooser = createChooserIntent(createCameraIntent());
        } else {
            chooser = new Intent(Intent.ACTION_CHOOSER);
        }
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    /**
     * Each call names a new photo after the current time in milliseconds inside
     * DCIM/browser-photos and records its path for onActivityResult.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }


    /**
     * Only forwards to the superclass; the web view is not paused here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
