/*
 * Opens a YouzanBrowser store page for the logged-in user. onCreate builds the views, configures
 * the WebView and then calls loadData. If the device is online, loadData starts an HttpData task
 * that fetches the page URL. A success result registers the current user through YouzanSDK, and
 * only when registration succeeds does the URL load. A failed fetch or no network shows the error
 * layout, whose retry button starts the fetch again. Back steps through page history before
 * closing, and share events from the page open ShareMenuFragment.
 */
package viva.ch.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.NetworkUtils;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import viva.ch.R;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;

public class YouzanActivity extends BaseFragmentActivity {
	private TextView mBackTv;
	private TextView mCloseTv;
	private TextView mShareTv;

	/**
	 * 网络不可用时的界面
	 */
	private LinearLayout mNetworkErrorLayout;

	/**
	 * 网络不可用时的重试按钮
	 */
	private TextView mNetWorkErrorRefresh;

	private YouzanBrowser webview;
	/**
	 * Kept so that onDestroy can cancel the task that is running.
	 */
	private HttpData dataHttp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youzan);
		initView();
		initWebViewSetting();
		loadData();
	}

	private void loadData() {
		// When offline no task is started; the user recovers with the retry button in the error
		// layout.
		if (NetworkUtil.isNetConnected(this)) {
			getData();
		} else {
			mNetworkErrorLayout.setVisibility(View.VISIBLE);
			Toast.makeText(YouzanActivity.this, "暂无网络，请稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getData() {
		// Each call replaces the reference, so onDestroy cancels only the most recent task.
		dataHttp = new HttpData();
		AppUtil.startTask(dataHttp);
	}

	public static void invoke(Context context) {
		Intent intent = new Intent(context, YouzanActivity.class);
		context.startActivity(intent);
	}

	// 初始化控件
	private void initView() {
		mBackTv = (TextView) findViewById(R.id.tv_back);
		mCloseTv = (TextView) findViewById(R.id.tv_close);
		mShareTv = (TextView) findViewById(R.id.tv_share);
		webview = (YouzanBrowser) findViewById(R.id.webview);
		mShareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtil.hideSoftInput(YouzanActivity.this, null);
				webview.sharePage();
			}
		});
		mNetworkErrorLayout = (LinearLayout) findViewById(R.id.layout_error);
		mNetWorkErrorRefresh = (TextView) findViewById(R.id.net_error_flush_text);
		mNetWorkErrorRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The error layout is hidden as soon as the task starts; if the fetch then fails,
				// onPostExecute shows it again.
				if (NetworkUtils.isNetworkAvailable(YouzanActivity.this)) {
					getData();
					mNetworkErrorLayout.setVisibility(View.GONE);
				} else {
					Toast.makeText(YouzanActivity.this, "暂无网络，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the user has stepped back, the close button appears so they can leave in
				// one tap instead of walking the whole history.
				if (webview.pageCanGoBack()) {
					webview.pageGoBack();
					if (!mCloseTv.isShown()) {
						mCloseTv.setVisibility(View.VISIBLE);
					}
				} else {
					finish();
				}
			}
		});

		mCloseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebViewSetting() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		} else {
			settings.setSupportZoom(false);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
		// 设置缓存策略,无网络优先使用缓存,不然使用默认缓存策略
		if (NetworkUtils.isNetworkAvailable(this)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		// 开启应用缓存
		settings.setAppCacheEnabled(true);
		// The app cache is kept under the app's internal files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		settings.setAppCachePath(cacheDirPath);

		// 设置可以支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		// 启用数据库
		settings.setDatabaseEnabled(true);
		// 启用定位并设置定位的数据库路径
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(getFilesDir().getPath());

		// 开启DomStorage缓存
		settings.setDomStorageEnabled(true);

		// removeJavascriptInterface needs API 11 or later, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
			webview.removeJavascriptInterface("accessibility");
			webview.removeJavascriptInterface("accessibilityTraversal");
		}
		// The chosen file comes back through onActivityResult, which hands the same requestCode to
		// the browser.
		webview.setOnChooseFileCallback(new YouzanBrowser.OnChooseFile() {
			@Override
			public void onWebViewChooseFile(Intent intent, int requestCode)
					throws ActivityNotFoundException {
				YouzanActivity.this.startActivityForResult(intent, requestCode);
			}
		});
		webview.subscribe(new ShareDataEvent() {
			@Override
			public void call(IBridgeEnv iBridgeEnv,
							 GoodsShareModel goodsShareModel) {
				ShareModel shareModel = new ShareModel(1);
				shareModel.link = goodsShareModel.getLink();
				// Only http or https image URLs are used; any other value leaves the ShareModel's
				// default imageUrl.
				if (URLUtil.isNetworkUrl(goodsShareModel.getImgUrl()))
					shareModel.imageUrl = goodsShareModel.getImgUrl();
				shareModel.content = goodsShareModel.getDesc();
				shareModel.title = goodsShareModel.getTitle();
				ShareMenuFragment.newInstance(shareModel, null).show(getSupportFragmentManager());
			}
		});
	}

	/**
	 * Looks up the stored user by login id and registers the id, nickname and user name. On
	 * failure only a toast appears and the page is not loaded, and the method needs a stored user
	 * record for the current login.
	 */
	private void invokeAsyncRegister(final String url) {
		UserInfoModel user = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(this));
		YouzanUser youzanUser = new YouzanUser();
		youzanUser.setUserId(String.valueOf(user.getId()));
		youzanUser.setNickName(user.getNickName());
		youzanUser.setUserName(user.getUser_name());
		YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
			@Override
			public void onFailed(QueryError queryError) {
				Toast toast = Toast.makeText(YouzanActivity.this,
						queryError.getMsg(), Toast.LENGTH_SHORT);
				toast.show();
			}

			@Override
			public void onSuccess() {
				webview.loadUrl(url);
				webview.hideTopbar(true);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, and the browser decides from requestCode whether it belongs
		// to a file choice.
		webview.isReceiveFileForWebView(requestCode, data);
	}

	@Override
	public void onBackPressed() {
		// Same behaviour as the on-screen back button.
		if (webview.pageCanGoBack()) {
			webview.pageGoBack();
			if (!mCloseTv.isShown()) {
				mCloseTv.setVisibility(View.VISIBLE);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The null check covers finish being called before initView has assigned the browser.
		if (webview != null) {
			webview.stopLoading();
			webview.loadUrl("about:blank");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataHttp != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the result
			// never touches views after destroy.
			dataHttp.cancel(true);
			dataHttp = null;
		}
	}

	private class HttpData extends
			AsyncTask<Void, Void, Result<String>> {

		@Override
		protected Result<String> doInBackground(Void... arg0) {
			HttpHelper http = new HttpHelper();
			return http.getYouZan();
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			// Result code 0 is treated as success, and its data is the page URL to load.
			if (result != null && result.getCode() == 0) {
				String url = result.getData();
				invokeAsyncRegister(url);
			} else {
				mNetworkErrorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
