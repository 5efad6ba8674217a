/*
 * Shows article pages in a WebView and links page JavaScript to native code in both directions.
 * Page scripts signal the app by navigating to pseudo-URLs that contain a marker such as
 * "js-imgInfo", with arguments separated by "____". Every navigation goes through
 * CustomWebViewClient into overrideUrl, which splits the URL and calls the matching
 * ArticleJsHandler method. The first time progress reaches 100, loadArticleJs injects helper
 * scripts, and one second later passes user data and ad data into the page. Load state is shared
 * through mContext, eCoed, isLoadFinish and shareUrl, so setArticleJsHandler should run before
 * loading begins.
 */
package viva.ch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.IOException;
import java.net.URLEncoder;

import viva.ch.activity.ArticleActivity;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.fragment.RecordSetPageFragment;
import viva.ch.util.CommonUtils;
import viva.ch.util.StringUtil;

public class CustomArticleWebView  extends WebView {
	
	/**
	 * Context given to the constructor. It is cleared when the view is detached, so any callback
	 * that runs after that must expect null.
	 */
	private Context mContext;
	
	/**
	 * Receives the decoded bridge calls. While it is null, overrideUrl still consumes every js-
	 * URL but does nothing with it.
	 */
	private  ArticleJsHandler articleJsHandler;
	
	/**从js中处理到的分享图的url*/
	private String shareUrl;
	
    public CustomArticleWebView(Context context) {
        super(context);
        mContext = context;
        initializeOptions();
    }

    public CustomArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initializeOptions();
    }

    /**
     * Set by setIdAndType and appended to the query string passed to loaded(). Until they are set,
     * string concatenation appends the text "null".
     */
    private String tagid ;
    private String type ;
    
    /**分享图片的标志，如果是分享图片，则特殊处理*/
    public final String shareImgMssage = "____shareImg";
    
    /**
     * Dropping the context here makes the null-checked activity callbacks below skip their work
     * after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	mContext = null;
    }
    
    /**
     * Called from both constructors after mContext is assigned. The cache path below dereferences
     * it, so the order matters.
     */
    public void initializeOptions() {
        // Scroll bars are drawn over the content, outside the padding
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true); 
        setScrollbarFadingEnabled(true);
    	this.setWebViewClient(new CustomWebViewClient());
    	setWebChromeClient(new mWebChromeClient());
    	WebSettings mSettings = this.getSettings();
    	
    	// Below API 19 images start disabled. loadArticleJs enables them once progress first
    	// reaches 100.
    	if (Build.VERSION.SDK_INT >= 19) {
    		mSettings.setLoadsImagesAutomatically(true);
		} else {
    		mSettings.setLoadsImagesAutomatically(false);
		}
    	//js支持
    	mSettings.setJavaScriptEnabled(true);
    	mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    	mSettings.setUseWideViewPort(true);
    	mSettings.setLoadWithOverviewMode(true);
    	//不显示缩放控件
    	mSettings.setBuiltInZoomControls(false);
    	//添加优先级
    	mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    	//根据网络状态选择缓存模式
    	if(NetworkUtil.isNetConnected(mContext)){
    		mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	} else {
    		mSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	}

    	// The database and the app cache share one directory under the app's private files
    	// directory.
    	String dir = mContext.getFilesDir().getAbsolutePath() + "/webcache";
    	mSettings.setDatabasePath(dir);
    	mSettings.setAppCachePath(dir);
    	mSettings.setAllowFileAccess(true);
    	mSettings.setAppCacheEnabled(true);
    	//webview支持数据库
    	mSettings.setDatabaseEnabled(true); 
    	//启用DOM storage
    	mSettings.setDomStorageEnabled(true); 
    	// The condition is strictly greater than 21, so this applies from API 22 up.
    	if (Build.VERSION.SDK_INT > 21) {
    		//兼容模式下允许部分http与https混合内容
    		mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    	} 
    }
    
    /**通过加载url覆写添加js调用事件*/
    public boolean overrideUrl(WebView view, String url,ArticleJsHandler articleJsHandler) {
    	// Markers are tested with contains in a fixed order, so the first match wins.
    	// Integer.parseInt on a non-number throws; shouldOverrideUrlLoading catches that. The
    	// result is true on every path, so the WebView never navigates by itself: network links
    	// are loaded explicitly or handed to WebActivity, and anything else unmatched is simply
    	// dropped.
    	boolean ret = true;
    	if(url.contains("js-imgInfo")){
			if(null != articleJsHandler){
				// Pauses the shared player before handing off. The hot, articleInfo, app*, rynum,
				// h5toapp_cnt, shareImg, qrcode and Pagesbr branches do not pause it.
				VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				if (splits.length > 2) {
					// Example: "js-imgInfo____2____a.jpg,b.jpg" splits into
					// ["js-imgInfo","2","a.jpg,b.jpg"], giving img_info(2, {"a.jpg","b.jpg"}). An
					// empty index, as in "js-imgInfo________a.jpg", falls back to 0.
					int position = TextUtils.isEmpty(splits[1])? 0 : Integer.parseInt(splits[1]);
					String src[] = splits[2].split(",");
					articleJsHandler.img_info(position,src);
				}
			}
    	}else if (url.contains("js-onurl")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
    			String[] splits = url.split("____");
    			if (splits.length > 1) {
    				articleJsHandler.onurl(splits[1]);
    			}
    		}
    	} else if (url.contains("js-fromjp")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
    			String[] splits = url.split("____");
    			if (splits.length > 2) {
    				articleJsHandler.fromjp(splits[1], splits[2]);				
    			}
    		}
    	} else if (url.contains("js-openurl")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				if (splits.length > 1) {
					articleJsHandler.open_url(splits[1]);
				}
    		}
    	} else if (url.contains("js-video")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				if (splits.length > 3) {
					articleJsHandler.v5_video(splits[1], splits[2], splits[3]);
				}
    		}
    	} else if (url.contains("js-getVideoUrl")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
    			String[] splits = url.split("____");
    			if (splits.length > 1) {
    				articleJsHandler.getVideoUrl(splits[1]);
    			}
    		}
    	} else if (url.contains("js-shareBtn")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				// The type must be present and non-empty before parsing. A non-numeric value
				// throws and is caught by the caller.
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.shareBtn(Integer.parseInt(splits[1]));
				}
    		}
    	} else if (url.contains("js-hot")) {
    		if(null != articleJsHandler){
				String[] splits = url.split("____");
				// Same numeric guard as shareBtn. This branch does not pause the player.
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.hot(Integer.parseInt(splits[1]));
				}
    		}
    	} else if (url.contains("js-articleInfo")) {
    		if(null != articleJsHandler){
				String[] splits = url.split("____");
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.articleInfo(splits[1]);
				}
    		}
    	} else if (url.contains("js-homepage")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.homepage(splits[1]);
				}
    		}
    	} else if (url.contains("js-interfix")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
				String[] splits = url.split("____");
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.interfix(splits[1]);
				}
    		}
    	} else  if (url.contains("js-clickad")) {
    		if(null != articleJsHandler){
    			VivaPlayerInstance.onViewPause();
    			articleJsHandler.clickad();
    		}
    	} else if (url.contains("js-appList")) {
    		if(null != articleJsHandler){
				articleJsHandler.appList();
    		}
    	} else if (url.contains("js-appTop")) {
    		if(null != articleJsHandler){
				articleJsHandler.appTop();
    		}
    	} else if (url.contains("js-appLike")) {
    		if(null != articleJsHandler){
				articleJsHandler.appLike();
    		}
    	} else if (url.contains("js-rynum")) {
    		if(null != articleJsHandler){
				String[] splits = url.split("____");
				if(splits.length > 1 && !StringUtil.isEmpty(splits[1])){
					articleJsHandler.rynum(Integer.parseInt(splits[1]));
				}
    		}
    	}  else if (url.contains("js-h5toapp_cnt")) {
    		if(null != articleJsHandler){
    			String[] splits = url.split("____");
    			if(splits.length > 1){
    				articleJsHandler.h5toapp_cnt(splits[1]);
    			}
    		}
    	} else if (url.contains("____shareImg")) {
    		// splits[0] is everything before the first separator, which is the first image's src.
    		// A handler must be set even though it is never called here.
    		if(null != articleJsHandler){
    			String[] splits = url.split("____");
    			shareUrl = splits[0];
    		}
    	} else if (url.contains("js-qrcode")) {
    		if(null != articleJsHandler){
    			String[] splits = url.split("____");
    			if(splits.length > 1){
    				articleJsHandler.qrcode(splits[1]);
    			}
    		}
    	} else if (url.contains("js-Pagesbr")) {
    		if(null != articleJsHandler){
    			String[] splits = url.split("____");
    			if(splits.length > 3){
    				articleJsHandler.pagesbr(splits[1],splits[2],splits[3]);
    			}
    		}
    	} else if (url.startsWith("tel:")) {
    		// ACTION_DIAL only opens the dialer with the number filled in. It needs mContext,
    		// which is null after detach.
    		Uri uri = Uri.parse(url); 
    		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    		mContext.startActivity(intent);
    	} else if (URLUtil.isNetworkUrl(url)) {
    		if (!url.contains("____shareImg")) {    			
    			// Pages whose URL contains "404.html" always load in place. Other links load in
    			// place only after enableJump(true); otherwise they open in WebActivity.
    			if (url.contains("404.html")) {
    				view.loadUrl(url);
    			} else {
    				if(mEnableJump){
    					view.loadUrl(url);
    				}else{
    					VivaPlayerInstance.onViewPause();
    					WebActivity.invoke(view.getContext(), url, null);
    				}
    			}
			} 
		}
    	return ret;
    }
    
    /**
     * Makes the 100% branch of onProgressChanged run once per load. Only reloadWebView resets it;
     * loading a new URL does not.
     */
    private boolean isLoadFinish = false;
    /**
     * Immediate work: enable images, run the first-image script that reports shareUrl, and define
     * setViewMode and changeFont. Delayed work, posted on latestHandler to run after 1000 ms:
     * define the bridge wrappers, call loaded(), and send ad data. Any exception in the delayed
     * block skips its remaining steps.
     */
    public void loadArticleJs(Handler latestHandler,WebView view,final ArticleJsHandler handler){
    	latestHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		    	try {
					// On API 17 and up, the wrappers call the "Android" interface that
					// setArticleJsHandler registers only on those versions. Below 17, the scripts
					// come from the handler's set* methods instead, and nothing is injected if the
					// handler is null.
					if (Build.VERSION.SDK_INT >= 17) {
			    		loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
						loadUrl("javascript:function openurl(url){Android.open_url(url);}");
						loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
						loadUrl("javascript:function fromjp(id, name){Android.fromjp(id, name);}");
						loadUrl("javascript:function onurl(url){Android.onurl(url);}");
						loadUrl("javascript:function shareBtn(type){Android.shareBtn(type);}");
						loadUrl("javascript:function hot(hot){Android.hot(hot);}");
						loadUrl("javascript:function articleInfo(json){Android.articleInfo(json);}");
						loadUrl("javascript:function homepage(id){Android.homepage(id);}");
						loadUrl("javascript:function interfix(articleid){Android.interfix(articleid);}");
						loadUrl("javascript:function clickad(){Android.clickad();}");
						loadUrl("javascript:function rynum(count){Android.rynum(count);}");
						loadUrl("javascript:function h5toapp_cnt(json){Android.h5toapp_cnt(json);}");
						loadUrl("javascript:function appList(){Android.appList();}");
						loadUrl("javascript:function appTop(){Android.appTop();}");
						loadUrl("javascript:function appLike(json){Android.appLike();}");
						loadUrl("javascript:function qrcode(url){Android.qrcode(url);}");
						loadUrl("javascript:function pagesbr(id,name,type){Android.pagesbr(id,name,type)}");
					} else {
						if (null != handler) {
							loadUrl(handler.setVideo());
							loadUrl(handler.setOpenUrl());
							loadUrl(handler.setImgInfo());
							loadUrl(handler.setFromJp());
							loadUrl(handler.setOnurl());
							loadUrl(handler.setShareBtn());
							loadUrl(handler.setHot());
							loadUrl(handler.setHomepage());
							loadUrl(handler.setArticleInfo());
							loadUrl(handler.setInterfix());
							loadUrl(handler.setClickad());
							loadUrl(handler.setRynum());
							loadUrl(handler.setH5ToApp_Cnt());
							loadUrl(handler.setAppLike());
							loadUrl(handler.setAppTop());
							loadUrl(handler.setAppList());
							loadUrl(handler.setQrcode());
							loadUrl(handler.setPagesbr());
						}
					}
					// The whole query string is encoded as one value, so the page receives
					// "isLogin%3D1" for "isLogin=1" and must decode it. URLEncoder turns spaces
					// into "+". isLogin is 1 or 0, taken from the app config.
					loadUrl("javascript:loaded('" + URLEncoder.encode(
							HttpReq.buildPublicParams(mContext, null, false) + "&headicon=" + //
							VivaApplication.getUser( mContext).getmUserInfo().getUser_image() + "&appid=" + "YOUR_APP_ID" +// 
							"&nickname=" + VivaApplication.getUser(mContext).getmUserInfo().getNickName() + "&isLogin=" + // 
							(VivaApplication.config.isLogin() ? 1 : 0) + "&type=" + type + "&tagid=" + tagid,"UTF-8") + "')");
					// ArticleActivity supplies ad data directly, and RecordSetActivity supplies it
					// through the handler's fragment. Other hosts get no newad call.
					if (mContext != null) {
						if (mContext instanceof ArticleActivity) {
							loadUrl("javascript:newad('" + ((ArticleActivity) mContext).getAdData() + "')");
						} else if (mContext instanceof RecordSetActivity) {
							RecordSetPageFragment fragment = handler.getFragment();
							if (fragment != null) {
								loadUrl("javascript:newad('" + fragment.getAdData() + "')");
							}
						}
					}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
			}
		}, 1000);
    	// This is where images deferred before API 19 in initializeOptions are switched on.
    	if (view != null && !view.getSettings().getLoadsImagesAutomatically()) {
    		view.getSettings().setLoadsImagesAutomatically(true);
    	}
        try{
			// Navigates the page to its first image's src plus "____shareImg". overrideUrl stores
			// that as shareUrl and returns true, so the article stays on screen.
			loadUrl("javascript:(function() { var img = document.getElementsByTagName('img')[0].src; document.location = img+'____shareImg'})()");
			// Mode '1' calls changeBlack; any other value calls changeWhite. changeBlack,
			// changeWhite and changeFontSize must already be defined by the page.
			loadUrl("javascript:function setViewMode(mode) {switch (mode) {case '1':changeBlack();break;case '0':default:changeWhite();break;}}");
			loadUrl("javascript:function changeFont(size) {changeFontSize(size);}");
        }catch (Exception e) {
        	e.printStackTrace();
		} 
    }
    
    /**
     * Last error code from onReceivedError, reset to 0 in onPageStarted. A nonzero value makes
     * onProgressChanged skip all completion work.
     */
    private int eCoed;
    
    private class CustomWebViewClient extends WebViewClient {
    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A parse failure, such as "js-hot____abc", still returns true, so the malformed URL
    		// is never loaded.
    		try {
    			return overrideUrl(view, url, articleJsHandler);
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
    	}
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		super.onLoadResource(view, url);
    	}

    	@Override
    	public void onPageFinished(WebView view,String url) {
    		super.onPageFinished(view, url);
			// Content state 3 is set by onReceivedError. In that state the error screen is shown;
			// otherwise the progress views are hidden.
			if (!isFinish()) {
				if (mContext != null) {
					if (mContext != null && mContext instanceof ArticleActivity) {
						if (((ArticleActivity) mContext).getmContetnState() == 3) {
							((ArticleActivity) mContext).onError();
						} else {
							((ArticleActivity) mContext).hidemProgressBarContainer();
							((ArticleActivity) mContext).hidemProgressView();
						}
					}
				}
			}
    	}
    	/**
    	 * Clears any error from the previous load so the new page's progress is handled.
    	 */
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    		eCoed = 0;
    	};
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The load is stopped and the view blanked so only the activity's error screen
			// remains. State 3 is then read in onPageFinished and onProgressChanged. eCoed is
			// recorded for every host.
			if (mContext != null && mContext instanceof ArticleActivity) {
				view.stopLoading();
				view.clearView();
				((ArticleActivity) mContext).onError();
				((ArticleActivity) mContext).setmContentState(3);
			}
			eCoed = errorCode;
    		super.onReceivedError(view, errorCode, description, failingUrl);
		}
		/**SSL错误时拒绝加载*/
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		 /*
		   * 字体文件使用本地assets中的资源
		   */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The default implementation of the request-based overload forwards here. Limiting
			// this branch to APIs 11–20 leaves newer versions to the overload below. If the asset
			// fails to open, super's response is returned.
			WebResourceResponse r = super.shouldInterceptRequest(view, url);
			if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 21) {
				if (url.contains("FZSSJW.TTF")) {
				try {
						r = new WebResourceResponse("application/octet-stream", "UTF-8",
							mContext.getAssets().open("fonts/FZSSJW.TTF"));
					} catch (IOException e) {
						e.printStackTrace();
	           	}
			}
			} 
			return r;
		}
		@TargetApi(21)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// Serves the bundled font for any request URL containing its file name. On an
			// IOException the default response from super is used.
			WebResourceResponse r = super.shouldInterceptRequest(view, request);
			if (request.getUrl().toString().contains("FZSSJW.TTF")) {
				try {
					r = new WebResourceResponse("application/octet-stream", "UTF-8",
							mContext.getAssets().open("fonts/FZSSJW.TTF"));
				 } catch (IOException e) {
	                e.printStackTrace();
	            }
			}
			return r;
		}
    }
    
    /**
     * Turns progress callbacks into completion handling: error detection, script injection, and
     * activity state updates.
     */
    private class mWebChromeClient extends WebChromeClient {
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		super.onProgressChanged(view, newProgress);
    		// Later steps are skipped after detach or finish, once an error state is set and a
    		// share URL has been captured, or while an error code is recorded.
    		if (mContext == null || isFinish()) {
    			return ;
    		}
        	if (mContext instanceof ArticleActivity && ((ArticleActivity) mContext).getmContetnState() == 3 && !StringUtil.isEmpty(shareUrl)) {
        		return ;
        	}
        	if (eCoed != 0) {
        		return ;
        	}

        	// Above 95%, an ArticleActivity host hides its progress early, unless the title marks
        	// a failed page, in which case the error screen is shown instead.
        	if (newProgress > 95) {
        		if (mContext != null && mContext instanceof ArticleActivity) {
        			if (view != null && !TextUtils.isEmpty(view.getTitle()) && 
	        				(view.getTitle().contains("找不到网页") || view.getTitle().contains("Error"))) { // 加载失败页面的标题
	        			view.stopLoading();
	        			view.clearView();
		            	if (mContext != null && mContext instanceof ArticleActivity) {
		            		((ArticleActivity) mContext).onError();
		            	}
	        			return;
	        		}
        			((ArticleActivity) mContext).hidemProgressBarContainer();
        			((ArticleActivity) mContext).hidemProgressView();
        		}
        	}
        	// Runs once per load. It repeats the error-title check, then injects scripts, then
        	// marks the activity's content state as 2.
        	if (newProgress >= 100 && !isLoadFinish) {        		
        		isLoadFinish = true;
        		
        		if (view != null && !TextUtils.isEmpty(view.getTitle()) && 
        				(view.getTitle().contains("找不到网页") || view.getTitle().contains("Error"))) { // 加载失败页面的标题
        			if (view != null) {
        				view.stopLoading();
        				view.clearView();
        			}
	            	if (mContext != null && mContext instanceof ArticleActivity) {
	            		((ArticleActivity) mContext).onError();
	            	}
        			return;
        		}
        		// getHandler() is the view's UI-thread handler while the view is attached, so the
        		// delayed injection runs on the main thread.
        		loadArticleJs(getHandler(), view, articleJsHandler);
		    	if (mContext != null && mContext instanceof ArticleActivity) {
	        			((ArticleActivity) mContext).hidemProgressBarContainer();
		                ((ArticleActivity) mContext).hidemProgressView();				
		                // Only when offline, the saved font size and theme background are applied
		                // to the page directly. Exceptions here are ignored.
		                if (!NetworkUtil.isNetConnected(mContext)) {
		                	try {
			                	loadUrl("javascript:changeFontSize('"+ 
			                			  VivaApplication.config.getDefaultFontSize(mContext) + "')");
			                	loadUrl("javascript:changeBackground('"+ 
				                			  CommonUtils.getArticleThemeBackGroundColor(mContext) + "')");
							} catch (Exception e) {
							}
		                }
				((ArticleActivity) mContext).setmContentState(2);
			}
    		}
    		return ;
    	}
    }
    /**
     * Returns false for any host that is not ArticleActivity, and after detach.
     */
    private boolean isFinish() {
		if (mContext != null && (mContext instanceof ArticleActivity)) {
			return ((ArticleActivity) mContext).isFinish();
		}
		return false;
    }
    /**
     * The handler is exposed as "Android" only on API 17 and up, matching the wrappers in
     * loadArticleJs. The three removed names are interfaces that older system WebViews add on
     * their own.
     */
    public void setArticleJsHandler(ArticleJsHandler articleJsHandler){
    	this.articleJsHandler = articleJsHandler;
		if (Build.VERSION.SDK_INT >= 17) {
			this.addJavascriptInterface(articleJsHandler, "Android");
		}
		if (Build.VERSION.SDK_INT >= 11) {
			this.removeJavascriptInterface("searchBoxJavaBridge_");
			this.removeJavascriptInterface("accessibility");
			this.removeJavascriptInterface("accessibilityTraversal");
		}
    }
    
    /**
     * Example: "a+b" is sent as apptoh5_cnt('a%20b'). Any other characters in json are passed
     * unchanged.
     */
    public void loadAppToH5(String json) {
    	try {
    		String url = "javascript:apptoh5_cnt('"+json.replaceAll("\\+", "%20")+"')";
    		loadUrl(url);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Afterwards, a pingback is recorded only when the host is ArticleActivity, whatever happened
     * to the script call.
     */
    public void loadJparea() {
    	try {
    		loadUrl("javascript:Jparea()");
    	} catch (Exception e) {
    		e.printStackTrace();
		}
  
		if (mContext != null && mContext instanceof ArticleActivity) {
    		PingBackBean bean = new PingBackBean("011210005", "","01121", "01124");
    		PingBackUtil.JsonToString(bean, mContext);
    	}
    }
    
    public String getShareUrl() {
    	return shareUrl;
    }

    public void setIdAndType(String type, String tagid) {
    	this.tagid = tagid;
    	this.type = type;
    }
    
    /**
     * 设置网络链接是否在当前webview中直接打开。
     * @param enable void
     */
    public void enableJump(boolean enable){
    	mEnableJump = enable;
    }
    /**
     * Defaults to false, so links open in WebActivity until enableJump(true) is called.
     */
    boolean mEnableJump = false;
    public void vanish() {
    	try {
			loadUrl("javascript:vanish()");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void APPtoH5_followAll() {
		try {
			loadUrl("javascript:APPtoH5_followAll()");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Also called from onVisibilityChanged when this view or an ancestor becomes GONE.
     */
    public void APPtoH5_stopVideoAudio() {
    	try {
			loadUrl("javascript:APPtoH5_stopVideoAudio()");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Clearing isLoadFinish first makes the 100% branch, and with it the script injection, run
     * again for the reloaded page.
     */
    public void reloadWebView() {
    	isLoadFinish = false;
    	reload();
    }
    /**
     * Widens the inherited protected method to public so other classes can read the scrollable
     * content height in pixels.
     */
    @Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	// Only GONE stops page media; INVISIBLE leaves playback running.
    	if (visibility == View.GONE) {
    		APPtoH5_stopVideoAudio();
    	}
    }
}
