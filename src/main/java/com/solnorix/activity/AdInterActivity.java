/*
 * Shows an interstitial ad full screen and closes it after a timeout. forward starts it with the
 * AdData as a serializable extra; onCreate reads that, schedules the timed close and fills the
 * container with a GIF web view, a clickable image or an H5 web view according to style_code.
 * Tapping the image opens the detail screen through AdManager, and a click in the H5 view sets
 * mIsPaused so the timer no longer closes the ad. onDestroy drops pending timer callbacks and
 * tears down the web view, and H5 pages can upload images through pending callback fields answered
 * in onActivityResult.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import java.io.File;

public class AdInterActivity extends Activity {

    /**
     * Must match the literal key used in forward.
     */
    private static final String INTENT_AD_DATA = "intent_ad_data";
    
    protected Handler mHandler = new Handler();

    /**
     * Set only by a click in the H5 view; once true the scheduled close does nothing.
     */
    private boolean mIsPaused = false;

    // 插屏容器view
    private LinearLayout mContainerLayout;

    private RelativeLayout mCloseLayout;

    private CustomerWebView mWebView = null;

    private AdData mAdData;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraFilePath;
    private final int REQUEST_CODE = 1;
    private final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(this,"ad_layout_inter_view"));
        AppConfigUtils.showBlackBackground(this);
        mContainerLayout = (LinearLayout) findViewById(Utils.getId(this,"layout_container"));
        mCloseLayout = (RelativeLayout) findViewById(Utils.getId(this,"layout_close"));
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Without ad data no timer is set and nothing is shown, so only the close button or back
        // ends the screen.
        if (getIntent() != null) {
            mAdData = (AdData) getIntent().getSerializableExtra(INTENT_AD_DATA);
        }
        if (mAdData != null) {
            // second is in seconds: 5 gives 5000 ms, and 0 or below keeps the 15000 ms default.
            int delayTime = 15 * 1000;
            if (mAdData != null && mAdData.second > 0) {
                delayTime = mAdData.second * 1000;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPaused) {
                        close();
                    }
                }
            }, delayTime);
        } else {
            return;
        }
        // Without a style code or content the timer still runs but the container stays empty.
        if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)) return;
        final String code = mAdData.style_code;
        if (mAdData.content == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Codes other than GIF, IMG and H5 add no view.
        if (code.equals("GIF")) {
            CustomerWebView webView = new CustomerWebView(this);
            mWebView = webView;
            String path = AdApi.getInstance(this).getImageUrl(mAdData);
            if (!StringUtils.getInstance().isNullOrEmpty(path)) {
                // The GIF is wrapped in generated HTML; its click listener is empty, so taps do
                // nothing, and an empty path leaves a blank web view.
                String html = Utils.getGifHtml(this, path, true);
                webView.setData(html, new CustomerWebView.OnWebViewClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
            }
            mContainerLayout.addView(webView, params);
        } else if (code.equals("IMG")) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the image style opens the detail screen on tap.
            Utils.setImageUrl(this, AdApi.getInstance(this).getImageUrl(mAdData), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardDetail();
                }
            });
            mContainerLayout.addView(imageView, params);
        } else if (code.equals("H5")) {
            // The GIF or H5 view is kept in mWebView, so it is torn down in onDestroy.
            mWebView = new CustomerWebView(this);
            // The H5 view loads from the ad data itself rather than from a URL.
            mWebView.setData(mAdData);
            mWebView.setListener(new CustomerWebView.OnWebViewClickListener() {
                @Override
                public void onClick() {
                    mIsPaused = true;
                }
            });
            mWebView.setOnWebChromeClient(new CustomerWebView.OnWebViewChrome() {
                    @Override
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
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
            mContainerLayout.addView(mWebView, params);
        }
    }

    private void forwardDetail() {
        // Hands the ad and the interstitial share listener to AdManager, which opens the detail
        // screen.
        AdManager.getInstance(this).forwardAdDetail(this,mAdData,AdManager.getInstance(this).getInterShareListener(),false);
    }

    private void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks keeps the delayed close from running after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            // The page is paused, blanked and stopped before the view is removed.
            mWebView.pause();
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.removeWebView();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Entry point: passes the ad as a serializable extra that onCreate reads back.
     */
    public static void forward(Context context, AdData data) {
        Intent intent = new Intent(context, AdInterActivity.class);
        intent.putExtra("intent_ad_data", data);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same rules as the detail screen: data only on an OK result, the camera file when OK
        // comes without data.
        if (requestCode == REQUEST_CODE) {
            if (mUploadMessage != null) {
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
                mUploadMessage.onReceiveValue(result);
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
                // An existing camera file is used whenever no result was found, whatever the
                // result code.
                if (result == null) {
                    File file = new File(mCameraFilePath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                    }
                }
                // The array holds exactly one element, or is null when nothing was chosen.
                Uri[] results = result == null ? null : new Uri[]{result};
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * The camera joins the image picker only while external storage is mounted.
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
     * Records a new time-named photo path in DCIM/browser-photos for onActivityResult to read.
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
}
