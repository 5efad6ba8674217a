/*
 * Shows the task help page in a WebView under a fixed title, and logs a page-view ping through
 * PingBackUtil on open. With a network connection, webView loads the remote page and a loading
 * dialog follows its start and finish. Without one, or when the load reports an error, the second
 * WebView shows a bundled error page instead. finish closes the dialog and destroys both WebViews.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.widget.ToastUtils;

// 任务说明界面

public class TaskInfomationActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Created only when the network is connected, so dismiss and onPageStarted do nothing in the
	 * offline path.
	 */
	LoadingDialogFragment dia;
	
	/**
	 * webView shows the remote page and webView_infomation shows the bundled error page;
	 * loadLocal404 switches which one is visible.
	 */
	WebView webView;
	WebView webView_infomation;
	private Button back_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.user_helper);
		back_image = (Button)findViewById(R.id.any_easy_question_btn);
		back_image.setOnClickListener(this);
		 ((TextView)findViewById(R.id.center_user_title)).setText("任务说明");
		 overridePendingTransition(0, 0);
         PingBackBean bean = new PingBackBean("011090018", "", "01109", "");
         PingBackUtil.JsonToString(bean, TaskInfomationActivity.this);
		 webView = (WebView) findViewById(R.id.user_helper_wb);
		 webView_infomation = (WebView) findViewById(R.id.task_infomation_wb);
		 if (NetworkUtil.isNetConnected(this)) {
			 dia = LoadingDialogFragment.getLoadingDialogInstance();
			 initWebView(webView_infomation);
			 initWebView(webView);
			 webView.setWebViewClient(new HelloWebViewClient());
			 webView_infomation.setWebViewClient(new WebViewInfomationClient());
			 webView.loadUrl("http://static.example/spider/do_not_delete/task_info/mission-android.html");
		 } else {
			 webView_infomation.setWebViewClient(new WebViewInfomationClient());
			 loadLocal404();
		}
	}
	/**
	 * Turns JavaScript on and file access off, and uses overview mode with a wide viewport so the
	 * page is scaled to fit the screen width.
	 */
	private void initWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);// 可用JS
        view.getSettings().setAllowFileAccess(false);//设置不可访问文件
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.any_easy_question_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Keeps link navigation inside the WebView and ties the loading dialog to each page load. A
	 * load error closes the dialog and falls back to the error page.
	 */
	private class HelloWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);// 正在加载
            if (dia != null) {
                dia.show(getSupportFragmentManager(), "loadingdialog");
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
            loadLocal404();
        }
    }
	
	public static void invoke(Context context) {
		Intent in = new Intent();
		in.setClass(context, TaskInfomationActivity.class);
		context.startActivity(in);
	}
	// 加载没有网络 404 错误
	private void loadLocal404() {
		// Moves onto the UI thread, toasts a network error, hides webView and loads the bundled
		// asset page into webView_infomation.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.instance().showTextToast(TaskInfomationActivity.this,
								R.string.guidance_network_error);
						if (webView_infomation != null) {
							webView_infomation.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
							webView_infomation.stopLoading();
							webView_infomation.loadUrl("file:///android_asset/web_file.html");
							dismiss();
						}
					}
				});
			}
		}.start();

	}
	/**
	 * Only keeps navigation inside the error WebView and never touches the loading dialog.
	 */
	private class WebViewInfomationClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
	}

	public void dismiss() {
        if (dia != null) {
            dia.dismissAllowingStateLoss1();
        }
    }
	
	@Override
    public void onBackPressed() {
        finish();
    }
	
	/**
	 * Dismisses the dialog and destroys both WebViews, nulling the fields so later calls skip
	 * them; transitions are suppressed as on open.
	 */
	@Override
    public void finish() {
        super.finish();
        dismiss();
      
        if (webView != null) {
            webView.stopLoading();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        
		if (webView_infomation != null) {
			webView_infomation.stopLoading();
			webView_infomation.destroyDrawingCache();
			webView_infomation.destroy();
			webView_infomation = null;
		}
        overridePendingTransition(0, 0);
    }
}
