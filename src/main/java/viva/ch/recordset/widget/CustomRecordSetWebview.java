/*
 * WebView for record-set pages that sets up JavaScript, caching and its own WebViewClient and
 * WebChromeClient when it is built. Native code talks to the page by loading javascript: URLs
 * through js(), and reads values back through evaluateJavascript in getDataFromH5. Each error-free
 * page load calls loaded(), which hands the page the public parameters, user data and the values
 * from setIdAndTypeAndArtType. It then runs a script that reports the first image as a fake
 * navigation, which shouldOverrideUrlLoading catches to fill shareUrl. errorCode is reset when a
 * page starts, set on an error, and reported to LoadPageFinishListener when the page finishes.
 */
package viva.ch.recordset.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import org.json.JSONObject;

import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;

/**
 * 文集页面、文集编辑页和写文章页的 WebView：页面通过 ArticleJsHandler（"Android"）回调客户端，
 * 客户端通过 javascript: 调用页面的函数（保存、预览、发表、字号、添加文章等）。
 * 页面加载结束或出错时通知 LoadPageFinishListener；页面选文件时交给 OnOpenFileListener 打开选择器。
 */
public class CustomRecordSetWebview extends WebView {

	/**
	 * 页面加载结果：status 为 true 表示加载完成，errorCode 非 0 表示出错
	 */
	public interface LoadPageFinishListener {
		void status(boolean status, int errorCode);
	}

	/**
	 * 页面要求选择文件，结果由 onActivityResult 交回
	 */
	public interface OnOpenFileListener {
		void openFile(ValueCallback uploadMsg, Intent chooserIntent);
	}

	/**
	 * getDataFromH5 取得的页面返回值（JSON 编码的字符串，如 "\"on\""）
	 */
	public interface GetDataFromH5Listener {
		/** pageis()：是否还在编辑页 */
		void isEditPage(String content);

		/** rtnph()：发表的文章 id */
		void getArticleId(String articleId);
	}

	private Context mContext;
	private ArticleJsHandler articleJsHandler;
	private LoadPageFinishListener mLoadPageFinishListener;
	private OnOpenFileListener mOnOpenFileListener;
	private GetDataFromH5Listener mGetDataFromH5Listener;
	/**
	 * The pending file-chooser callback. It must be answered exactly once, so it is cleared after
	 * each answer, and an older one gets null when a new chooser opens.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	/** 从页面取得的分享图地址 */
	private String shareUrl;
	private String type;
	private String tagid;
	/** 页面内容类型（封面、目录、文章……） */
	private int artType;
	/** 页面用途：文集页、编辑页、写文章页 */
	private int pageType;
	/**
	 * Stays 0 while a page loads without error. onReceivedError sets it to a nonzero value, and
	 * onPageStarted resets it.
	 */
	private int errorCode;

	public CustomRecordSetWebview(Context context) {
		super(context);
		mContext = context;
		initializeOptions();
	}

	public CustomRecordSetWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeOptions();
	}

	private void initializeOptions() {
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(true);
		setWebViewClient(new RecordSetWebViewClient());
		setWebChromeClient(new RecordSetWebChromeClient());
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		// When offline at construction time, pages come from the cache when present. The mode does
		// not follow later connectivity changes unless setCacheModel is called.
		settings.setCacheMode(NetworkUtil.isNetConnected(mContext) ? WebSettings.LOAD_DEFAULT
				: WebSettings.LOAD_CACHE_ELSE_NETWORK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an https page load some http content instead of blocking all
			// of it. The setting exists only on API 21 and up.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * 内容有更新时（true）不使用缓存，否则按网络状态使用缓存
	 */
	public void setCacheModel(boolean noCache) {
		if (noCache) {
			getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			getSettings().setCacheMode(NetworkUtil.isNetConnected(mContext) ? WebSettings.LOAD_DEFAULT
					: WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	public void setIdAndTypeAndArtType(String type, String tagid, int artType, int pageType) {
		this.type = type;
		this.tagid = tagid;
		this.artType = artType;
		this.pageType = pageType;
	}

	public void setArticleJsHandler(ArticleJsHandler articleJsHandler) {
		this.articleJsHandler = articleJsHandler;
		// The bridge is added only on API 17 and up, so on older versions the page gets no Android
		// object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(articleJsHandler, "Android");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Removes interface names that some WebView versions register on their own, leaving
			// "Android" as the only added name.
			removeJavascriptInterface("searchBoxJavaBridge_");
			removeJavascriptInterface("accessibility");
			removeJavascriptInterface("accessibilityTraversal");
		}
	}

	public void setLoadPageFinishListener(LoadPageFinishListener listener) {
		mLoadPageFinishListener = listener;
	}

	public void setOnOpenFileListener(OnOpenFileListener listener) {
		mOnOpenFileListener = listener;
	}

	public void setGetDataFromH5Listener(GetDataFromH5Listener listener) {
		mGetDataFromH5Listener = listener;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	private void js(String script) {
		try {
			// Runs the script in the current page. Failures are only printed.
			loadUrl("javascript:" + script);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String quote(String s) {
		// Backslashes are escaped before single quotes; in the other order, the backslash added
		// for a quote would be doubled. For example, it'b becomes it\'b. Null becomes empty.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
	}

	/** 页面加载完成后告诉页面客户端的公共参数和用户信息 */
	private void loaded() {
		try {
			// The result starts with "?". Its values are left unencoded because the whole string
			// is encoded once below.
			StringBuilder sb = new StringBuilder(HttpReq.buildPublicParams(mContext, null, false));
			Login user = VivaApplication.getUser(mContext);
			if (user != null && user.getmUserInfo() != null) {
				sb.append("&nickname=").append(user.getmUserInfo().getNickName());
				sb.append("&headicon=").append(user.getmUserInfo().getUser_image());
			}
			sb.append("&isLogin=").append(VivaApplication.config.isLogin() ? 1 : 0);
			sb.append("&type=").append(type).append("&tagid=").append(tagid);
			sb.append("&artType=").append(artType).append("&pageType=").append(pageType);
			// URLEncoder output has no quotes or backslashes, so the encoded string sits inside
			// the single-quoted argument without further escaping.
			js("loaded('" + URLEncoder.encode(sb.toString(), "UTF-8") + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadReadIdJs(String readId) {
		js("readId('" + quote(readId) + "')");
	}

	/**
	 * 把刚发出的评论交给页面显示
	 */
	public void loadAppToH5(String commentId, String content, String contentMeta, CommentModel reply) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", commentId);
			json.put("content", content);
			json.put("contentMeta", contentMeta);
			json.put("uid", Login.getLoginId(mContext));
			Login user = VivaApplication.getUser(mContext);
			if (user != null && user.getmUserInfo() != null) {
				json.put("nickName", user.getmUserInfo().getNickName());
				json.put("headIcon", user.getmUserInfo().getUser_image());
			}
			// A top-level comment gets lvl 1. A reply takes the lvl of the comment it replies to.
			json.put("lvl", reply == null ? 1 : reply.lvl);
			if (reply != null) {
				json.put("replyId", reply.id);
				json.put("replyUid", reply.uid);
				json.put("replyName", reply.name);
			}
			// replaceAll turns URLEncoder's '+' for a space into %20, so "a b" becomes "a%20b". A
			// literal '+' is already encoded as %2B, so it is not affected.
			js("apptoh5_cnt('" + URLEncoder.encode(json.toString(), "UTF-8").replaceAll("\\+", "%20") + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadJparea() {
		js("Jparea()");
	}

	public void APPtoH5_followAll() {
		js("APPtoH5_followAll()");
	}

	public void APPtoH5_stopVideoAudio() {
		js("APPtoH5_stopVideoAudio()");
	}

	/** 收起字号设置框 */
	public void loadFontFrameDisappearing() {
		js("fontFrameDisappearing()");
	}

	/** 打开字号设置框 */
	public void loadEditFontNumber() {
		js("editFontNumber()");
	}

	public void loadAddArticleJs() {
		js("addArticle()");
	}

	public void loadSaveJs() {
		js("save()");
	}

	public void loadDeleteArticleJs() {
		js("deleteArticle()");
	}

	public void preview() {
		js("preview()");
	}

	public void publish() {
		js("publish()");
	}

	/** 关闭预览，回到编辑 */
	public void closepvw() {
		js("closepvw()");
	}

	public void keepon() {
		js("keepon()");
	}

	public void confirmDelete() {
		js("confirmDelete()");
	}

	/**
	 * 执行页面函数取返回值：which 为 0 交给 isEditPage，1 交给 getArticleId
	 */
	public void getDataFromH5(String script, final int which) {
		// evaluateJavascript exists from API 19. Below that level the listener is never called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (mGetDataFromH5Listener == null) {
					return;
				}
				// Any other value of which is ignored.
				if (which == 0) {
					mGetDataFromH5Listener.isEditPage(value);
				} else if (which == 1) {
					mGetDataFromH5Listener.getArticleId(value);
				}
			}
		});
	}

	/**
	 * 文件选择器的结果交回页面
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFilePathCallback == null) {
			return;
		}
		Uri[] result = null;
		// A cancelled or empty result passes null to the page, which ends the pending selection.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// A single pick arrives in getData. Multiple picks arrive in ClipData, one Uri per
			// item.
			if (data.getData() != null) {
				result = new Uri[] {data.getData()};
			} else if (data.getClipData() != null) {
				result = new Uri[data.getClipData().getItemCount()];
				for (int i = 0; i < result.length; i++) {
					result[i] = data.getClipData().getItemAt(i).getUri();
				}
			}
		}
		mFilePathCallback.onReceiveValue(result);
		// Cleared so that a later result with no pending request is ignored.
		mFilePathCallback = null;
	}

	private class RecordSetWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Catches the navigation made by the share-image script: "img.jpg____shareImg" keeps
			// "img.jpg". Returning true cancels that navigation, so the page stays.
			if (url.contains("____shareImg")) {
				shareUrl = url.split("____")[0];
				return true;
			}
			if (url.startsWith("tel:")) {
				mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				return true;
			}
			// http and https links open in WebActivity instead of this view. Links with other
			// schemes reach the return false below and load here.
			if (URLUtil.isNetworkUrl(url)) {
				// 站外链接在新页面打开
				WebActivity.invoke(view.getContext(), url, (String) null);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			errorCode = 0;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// An about:blank load skips both the scripts and the listener.
			if ("about:blank".equals(url)) {
				return;
			}
			// loaded() and the share-image script run only when no error occurred since
			// onPageStarted.
			if (errorCode == 0) {
				loaded();
				// 取页面第一张图作分享图
				js("(function() { var img = document.getElementsByTagName('img')[0]; if (img) {document.location = img.src + '____shareImg';}})()");
			}
			if (mLoadPageFinishListener != null) {
				mLoadPageFinishListener.status(errorCode == 0, errorCode);
			}
		}

		@Override
		public void onReceivedError(WebView view, int code, String description, String failingUrl) {
			// A code of 0 is mapped to -1 so the error still counts as nonzero.
			errorCode = code == 0 ? -1 : code;
			super.onReceivedError(view, code, description, failingUrl);
		}

		/** SSL 错误时拒绝加载 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	private class RecordSetWebChromeClient extends WebChromeClient {

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (mOnOpenFileListener == null) {
				// Returning false declines the request, so filePathCallback is not kept.
				return false;
			}
			if (mFilePathCallback != null) {
				// An earlier chooser that was never answered is completed with null before it is
				// replaced.
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;
			// createIntent builds the chooser Intent from the page's file-chooser parameters.
			mOnOpenFileListener.openFile(filePathCallback, fileChooserParams.createIntent());
			return true;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only GONE stops media. INVISIBLE leaves playback to the page.
		if (visibility == View.GONE) {
			APPtoH5_stopVideoAudio();
		}
	}
}
