/*
 * Shows one record-set page in a web view created in code and, for video articles, a player view
 * above it. onCreateView builds the web view and wires its page-finish callback, then setData
 * reads the arguments stored by invoke, builds the page URL and starts loading. A progress
 * container sits over the page: the load callback hides it on success, and onError fills it with a
 * retry view whose clicks rebuild the same URL and load again. mContentState records how loading
 * went and gates loadReadId. onDestroyView tears the web view down and reports the time between
 * onStart and onStop.
 */
package viva.ch.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.CommentModel;
import viva.ch.meta.article.NewsModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.bean.RecordSetBean;
import viva.ch.recordset.widget.CustomRecordSetWebview;
import viva.ch.util.AndroidUtil;
import viva.ch.util.BitmapUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VideoHelper;
import viva.ch.widget.ToastUtils;

public class RecordSetPageFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used as the context for every view, toast and ad call; several methods
	 * cast it to RecordSetActivity.
	 */
	private Activity mContext;

	private CustomRecordSetWebview webview;

	private LinearLayout prgressContent;

	private String recordId;

	private RecordSetBean bean;

	/**
	 * Set only by initVideo, so it stays null for pages that are not video articles, and the
	 * player calls in zoomIn and setUserVisibleHint are skipped.
	 */
	private VivaPlayerView mVivaPlayerView;
	private VivaVideo mVivaVideo;
	/**
	 * startTime is stamped in onStart and stopTime in onStop; onDestroyView reports their
	 * difference in milliseconds.
	 */
	private long startTime;
	private long stopTime;
	private String tagid;
	private String tagType;
	AdView adBannerView;
	/**
	 * Stays 0 until onSuccess reads it from the news metadata.
	 */
	private long uid;

	/**
	 * Passed to the web view in setData as the last argument of setIdAndTypeAndArtType.
	 */
	public static final int RECORDSET_PAGE = -3;

	/**
	 * Starts at 1; the load callback sets 2 when the load failed with error code 0, 3 when it
	 * failed with another code, and 4 on success for non-article pages. onSuccess also sets 4.
	 * Only state 4 lets loadReadId run its script.
	 */
	private int mContentState = 1;

	private LinearLayout layout;

	private boolean isCreate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recordpage, container, false);
		initView(view);
		setData(view);
		return view;
	}

	private void initView(View view) {

		// The web view is built here instead of in the layout, so this container is cleared first
		// and the new view fills it.
		layout = (LinearLayout) view.findViewById(R.id.recordset_webview);

		prgressContent = (LinearLayout) view.findViewById(R.id.recordset_progress_container);
		layout.removeAllViews();
		webview = new CustomRecordSetWebview(mContext);
		layout.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webview.setBackgroundColor(getResources().getColor(R.color.transparent1));
		webview.setLoadPageFinishListener(new CustomRecordSetWebview.LoadPageFinishListener() {
			@Override
			public void status(final boolean status, final int errorCode) {
				// The callback can arrive after the view is torn down; isDestroy or a null
				// container stops it touching views.
				if (isDestroy || prgressContent == null) {
					return;
				}
				// getHandler returns null while the container is not attached to a window; the
				// result is then dropped.
				final Handler handler = prgressContent.getHandler();
				if (handler != null) {
					if (status && errorCode == 0) {
						// After 100 ms the web view is shown and the overlay hidden. Article pages
						// keep their state here and reach 4 only through onSuccess.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								if (webview != null && !webview.isShown()) {
									webview.setVisibility(View.VISIBLE);
								}
								prgressContent.setVisibility(View.GONE);
								if (bean != null && !RecordSetActivity.isArticleType(bean.getType())) {
									mContentState = 4;
								}
							}
						}, 100);
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (errorCode == 0) {
									mContentState = 2;
								} else {
									onError();
									mContentState = 3;
								}

							}
						}, 0);
					}
				}
			}
		});
	}

	private void loadUrl(String url) {
		/*
		 * 先判断网络是否可用, 不可用时显示重新加载
		 */
		if (!NetworkUtil.isNetConnected(mContext)) {
			ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
			onError();
			return;
		}
		if (!StringUtil.isEmpty(url)) {
			webview.loadUrl(url);
		} else {
			// 链接为空时显示错误
			onError();
		}
	}

	/**
	 * Needs the arguments written by invoke, under the keys "bean", "recordId" and "isCreate". A
	 * null bean shows the error view and nothing loads.
	 */
	private void setData(View view) {
		Bundle bundle = getArguments();
		bean = (RecordSetBean) bundle.getSerializable("bean");
		recordId = bundle.getString("recordId", "");
		isCreate = bundle.getBoolean("isCreate");
		if (bean == null) {
			onError();
			return;
		}
		// The bean's change flag is passed to the web view as its cache mode.
		if (bean.isChange()) {
			webview.setCacheModel(true);
		} else {
			webview.setCacheModel(false);
		}
		ArticleJsHandler jsHandler = new ArticleJsHandler((FragmentActivity) mContext);
		if (mContext != null && mContext instanceof RecordSetActivity) {
			tagid= ((RecordSetActivity) mContext).getTagId(bean.getTagid());
		}

		tagType = String.valueOf(bean.getType());
		webview.setIdAndTypeAndArtType(tagType, tagid, bean.getType(), RECORDSET_PAGE);
		// Article types load the decorated URL from getUrl and may add a video player. Other types
		// append editmode and installversion: with isCreate true, "a/b" becomes
		// "a/b?editmode=1&installversion=" plus sVersion, and "a/b?x=1" becomes
		// "a/b?x=1&editmode=1&installversion=" plus sVersion.
		if (RecordSetActivity.isArticleType(bean.getType())) {
			jsHandler.setmArticleId(bean.getId());
			jsHandler.setSource(bean.getAuthor());
			jsHandler.setTagid(tagid);
			jsHandler.setTagType(tagType);
			jsHandler.setFragment(this);
			webview.setArticleJsHandler(jsHandler);
			loadUrl(getUrl(bean.getUrl()));
			initVideo(bean, view);
		} else {
			webview.setArticleJsHandler(jsHandler);
			jsHandler.setRecordId(recordId);
			StringBuilder sb = new StringBuilder(bean.getUrl());
			if (bean.getUrl().contains("?")) {
				sb.append("&editmode=" + (isCreate?1:0));
			} else {
				sb.append("?" + "editmode=" + (isCreate?1:0));
			}
			sb.append("&installversion=").append(VivaApplication.sVersion);
			loadUrl(sb.toString());
			sb.setLength(0);
		}
		// The read is reported whether or not the page loads.
		new HttpHelper().reportRead(bean.getId(), String.valueOf(bean.getType()), "");
	}

	/**
	 * Does anything only for VIDEO_ARTICLE beans that have a video URL; the VivaVideo is built
	 * once and kept.
	 */
	private void initVideo(RecordSetBean bean, View view) {
		if (bean != null && !StringUtil.isEmpty(bean.getVideoUrl()) && bean.getType() == RecordSetActivity.VIDEO_ARTICLE) {
			if (mVivaVideo == null) {
				mVivaVideo = new VivaVideo();
				mVivaVideo.videoCoverUrl = bean.getImg();
				mVivaVideo.videoDuration = DateUtil.parserTimeLongToHMS(bean.getVideoDuration());
				mVivaVideo.videoSource = bean.getVideoUrl();
				mVivaVideo.videoTitle = bean.getTitle();
			}
			if (mVivaVideo != null) {
				Window windowObject = getActivity().getWindow();
				mVivaPlayerView = (VivaPlayerView) view.findViewById(R.id.recordset_playerview);
				// The player is 200 dp tall, and the progress container and web view get the same
				// 200 dp top margin so they start below it.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						Utils.dip2px(mContext, 200.0F));
				mVivaPlayerView.setLayoutParams(params);
				mVivaPlayerView.setVisibility(View.VISIBLE);
				mVivaPlayerView.setPosition(VivaPlayerInstance.getCurrentPosition());
				FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				progressParams.topMargin = Utils.dip2px(mContext, 200.0F);
				prgressContent.setLayoutParams(progressParams);

				LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				webviewParams.topMargin = Utils.dip2px(mContext, 200.0F);
				webview.setLayoutParams(webviewParams);

				VivaPlayerView mCurrentPlayerView = VivaPlayerInstance.mCurrentPlayerView;
				VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo, mContext, mCurrentPlayerView, windowObject,false,false,bean.getId());
			}
		}
	}

	/**
	 * Returns null for an empty URL, and loadUrl then shows the error view. Otherwise it adds w,
	 * half the screen width (a 1080-pixel screen gives w=540), then installversion, a font-size
	 * part after "#" and a background-colour part.
	 */
	private String getUrl(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.contains("?")) {
			sb.append("&w=" + DeviceUtil.getScreenWidth(mContext) / 2);
		} else {
			sb.append("?" + "w=" + DeviceUtil.getScreenWidth(mContext) / 2);
		}
		sb.append("&installversion=").append(VivaApplication.sVersion);
		sb.append("&changeFontSize" + "#" + VivaApplication.config.getDefaultFontSize(mContext));
		sb.append("&changeWhite" + "&changeBackground" + CommonUtils.getArticleThemeBackGroundColor(mContext));
		String articleUrl = sb.toString();
		sb.setLength(0);
		return articleUrl;
	}

	/**
	 * Shows the read animation only when the activity says this bean is the current item and
	 * countTask returns false. Also records the uid and sets mContentState to 4, which enables
	 * loadReadId.
	 */
	public void onSuccess(NewsModel model) {
		if ((((RecordSetActivity) mContext)).isCurrentItem(bean, true)) {
			if (!CommonUtils.getCommonInstance().countTask(mContext, CommonUtils.TaskType.task_read)) {
				if (mContext != null && mContext instanceof RecordSetActivity) {
					((RecordSetActivity) mContext).showRecordsetAnimation(CommonUtils.CommonAction.common_read);
				}
			}
		}
		if (model != null && model.getNewsMeta() != null) {
			uid = model.getNewsMeta().getUid();
		}
		mContentState = 4;
		if (bean != null && !StringUtil.isEmpty(bean.getVideoUrl()) && bean.getType() == RecordSetActivity.VIDEO_ARTICLE) {
			BitmapUtil.getVideoShareImg(mVivaVideo.videoCoverUrl,bean.getId());
		}
	}

	public long getUid() {
		return uid;
	}

	/**
	 * Swaps whatever the container holds for the network-error view and makes it visible; both
	 * clickable parts of that view route to onClick for a retry.
	 */
	private void onError() {
		if (isDestroy) {
			return;
		}
		prgressContent.removeAllViews();
		if (!prgressContent.isShown()) {
			prgressContent.setVisibility(View.VISIBLE);
		}
		// 添加网络错误提示
		View errorView = LayoutInflater.from(mContext).inflate(R.layout.net_connection_failed, prgressContent, false);
		ImageView errorImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
		TextView errorText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
		errorImg.setOnClickListener(this);
		errorText.setOnClickListener(this);
		prgressContent.setBackgroundColor(getResources().getColor(R.color.color_white));
		prgressContent.addView(errorView);

		// The top padding is density times 43.3, cut to an int (density 3 gives 129). Every
		// tagType except "4" also adds the header-experience dimension.
		if (String.valueOf(4).equals(tagType)) {
			prgressContent.setPadding(0, (int) (VivaApplication.config.getDensity() * 43.3), 0, 0);
		} else {
			prgressContent.setPadding(0, (int) (VivaApplication.config.getDensity() * 43.3) + (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);
		}


	}

	/**
	 * Returns "" when there is no tag id, no ad, or a JSON error. Tag types "1" and "4" both look
	 * up the channel "1.<tagid>". With no tag type, CommonUtils.getTagType(tagid) gives the
	 * prefix.
	 */
	public String getAdData() {
		List<AdData> ads = null;
		int adChannelType = 0;
		if (!TextUtils.isEmpty(tagType) && !TextUtils.isEmpty(tagid)) {
			if (tagType.equals(String.valueOf(1)) || tagType.equals(String.valueOf(4))) {
				adChannelType = 1;
			}
			String adTagType = tagType;
			if (adChannelType == 1) {
				adTagType = "1";
			}
			ads = GetAd.instance().getAdDataByChannelAndTypeV2(mContext, adTagType + "." + tagid,"FOOT_BAN");
		} else if (!TextUtils.isEmpty(tagid)) {
			ads = GetAd.instance().getAdDataByChannelAndTypeV2(mContext, CommonUtils.getTagType(tagid) + "." + tagid,"FOOT_BAN");
		}

		if (ads != null && ads.size() > 0 && ads.get(0) != null) {
			AdData adData = ads.get(0);
			if (adData != null) {
				// The banner view is built before the JSON is returned, so click() has a view to
				// act on.
				createAd(adData);
				JSONObject jsonObject = new JSONObject();
				int width = adData.width;
				int height = adData.height;
				int adViewWidth = 640;
				int adViewHeight = 250;
				// With no size, height is (640 minus twice dip2px(25)) times 0.390625; if
				// dip2px(25) is 50 that is 540 × 0.390625 = 210. Otherwise the width is the screen
				// width less both margins and the height keeps the ad's aspect ratio: a screen
				// width of 1080 with 50-pixel margins gives 980, and a 600×300 ad gives 980 / 2.0
				// = 490.
				if (height == 0 || width == 0) {
					// 没有尺寸时按 640x250 的比例计算高度
					adViewWidth = 640;
					adViewHeight = (int) ((640 - AndroidUtil.dip2px(mContext, 25) * 2.0F) * 0.390625);
				} else {
					adViewWidth = VivaApplication.config.getWidth() - AndroidUtil.dip2px(mContext, 25) * 2;
					adViewHeight = (int) (adViewWidth / ((double) width / (double) height));
				}

				try {
					jsonObject.put("width", adViewWidth);
					jsonObject.put("height", adViewHeight);
					// H5 maps to type 2 and IMG or GIF to type 1; any other style code leaves out
					// "type".
					if (adData.style_code.equals("H5")) {
						jsonObject.put("type", 2);
					} else if (adData.style_code.equals("IMG") || adData.style_code.equals("GIF")) {
						jsonObject.put("type", 1);
					}
					// content.url wins. Otherwise fileName is joined to basePath, or used alone
					// when basePath is empty. With no file name the JSON is returned without
					// "url".
					if (!StringUtil.isEmpty(adData.content.url)) {
						jsonObject.put("url", adData.content.url);
						return jsonObject.toString();
					}else if (!StringUtil.isEmpty(adData.content.fileName) && !StringUtil.isEmpty(adData.basePath)) {
						jsonObject.put("url", buildResUrl(adData.basePath, adData.content.fileName));
						return jsonObject.toString();
					} else if (StringUtil.isEmpty(adData.basePath) && !StringUtil.isEmpty(adData.content.fileName)) {
						jsonObject.put("url", buildResUrl("", adData.content.fileName));
						return jsonObject.toString();
					}
					return jsonObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}

	private void createAd(AdData adData) {
		adBannerView = AdView.getAdViewByAdViewType(mContext,adData.type);
		if(adBannerView!=null){
			adBannerView.setAdData(adData);
			adBannerView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(mContext, adData);
				}
				@Override
				public void onJumpApp(Context context, AdData adData) {
						TopicItemClickUtil.adOnClick(mContext, adData, "");
				}
			});
			adBannerView.create();
		}
	}

	/**
	 * Does nothing until getAdData has created a banner view.
	 */
	public void click(){
		if(adBannerView!=null){
			adBannerView.handlerClick(false);
		}
	}

	/**
	 * The path and file name are joined with no separator, so resPath must end in one if it is
	 * needed.
	 */
	private String buildResUrl(String resPath, String fileName) {
		// 如果路径和名字都空，不进行拼接
		if (StringUtil.isEmpty(resPath) && StringUtil.isEmpty(fileName)) {
			return "";
		}
		String result;
		if (StringUtil.isEmpty(resPath)) {
			result = Uri.parse(fileName).buildUpon().build().toString();
		} else {
			result = Uri.parse(resPath + fileName).buildUpon().build().toString();
		}

		return result;
	}

	public void setHot() {
		if (mContext != null && mContext instanceof RecordSetActivity) {
			((RecordSetActivity) mContext).showRecordsetAnimation(CommonUtils.CommonAction.common_heat);
		}
		PingBackUtil.JsonToString(new PingBackBean("011210004", "",
				"01121", ""), mContext);
	}

	/**
	 * Scripts sent before the page is in state 4 are dropped, not queued.
	 */
	public void loadReadId(String readId) {
		if (mContentState == 4 && webview != null) {
			webview.loadReadIdJs(readId);
		}
	}

	/**
	 * Clears the error view and shows the overlay; the page-finish callback hides it again after a
	 * successful reload.
	 */
	public void reload() {
		if (webview != null) {
			prgressContent.removeAllViews();
			webview.reload();
			prgressContent.setVisibility(View.VISIBLE);
		}
	}

	public String getShareUrl() {
		if (webview != null) {
			return webview.getShareUrl();
		}
		return null;
	}

	public void loadAppToH5(String comment_state, String comment_count, String identity, CommentModel mCommentModel) {
		if (webview != null) {
			webview.loadAppToH5(comment_state, comment_count, identity, mCommentModel);
		}
	}

	public void loadJparea() {
		if (webview != null) {
			webview.loadJparea();
		}
	}

	public void zoomIn() {
		if (mVivaPlayerView != null) {
			mVivaPlayerView.zoomIn();
		}
	}

	public void loadAPPtoH5_followAll() {
		if (webview != null) {
			webview.APPtoH5_followAll();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopTime= System.currentTimeMillis();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(bean != null && 103==bean.getType()){
			 layout.measure(0, 0);
			 layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(webview!=null){
			webview.APPtoH5_stopVideoAudio();
		}
	}

	public int getmContentState() {
		return mContentState;
	}

	/**
	 * Stores its arguments under the keys that setData reads.
	 */
	public static RecordSetPageFragment invoke(RecordSetBean bean, String recordId,boolean isCreate) {
		RecordSetPageFragment recordSetPageFragment = new RecordSetPageFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCreate",isCreate);
		bundle.putString("recordId", recordId);
		bundle.putSerializable("bean", bean);
		recordSetPageFragment.setArguments(bundle);
		return recordSetPageFragment;
	}

	@Override
	public void onDestroyView() {
		// The listener is removed first so a late page-finish callback cannot post work against
		// views that are being torn down.
		if (webview != null) {
			webview.setLoadPageFinishListener(null);
		}
		if (prgressContent != null) {
			prgressContent.removeAllViews();
		}

		if (webview != null && layout != null) {
			// The web view is removed from its parent, stopped and pointed at about:blank before
			// destroy. Exceptions are swallowed so the rest of the teardown still runs.
			try {
				layout.removeAllViews();
				webview.stopLoading();
				webview.loadUrl("about:blank");
				webview.removeAllViews();
				webview.destroy();
				webview = null;
			} catch (Exception e) {
			}
		}
		super.onDestroyView();
		adBannerView = null;

		// Only article types report reading time. The event id depends on whether the activity's
		// type is 2, and the extras carry the record id, bean id and stopTime minus startTime.
		if (bean != null && RecordSetActivity.isArticleType(bean.getType())) {
			String aid= ((RecordSetActivity) mContext).getType() == 2?"00090004":"00091002";
			PingBackBean pingBackBean = new PingBackBean(aid,"","10013","");
			PingBackExtra pingBackExtra = new  PingBackExtra();
			pingBackExtra.setMap("e1002",recordId);
			pingBackExtra.setMap("e1003",bean != null ? bean.getId() : "");
			pingBackExtra.setMap("e1007",String.valueOf(stopTime-startTime));
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean,mContext);
		}
	}

	@Override
	public void onDestroy() {
		// Only a fragment that built a video releases the shared player instance.
		if (mVivaVideo != null) {
			VivaPlayerInstance.onViewDestroy();

		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		startTime= System.currentTimeMillis();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape marks the detail page as full screen and hides the system UI; portrait clears
		// both full-screen flags. Both hide the overlay.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isDetailPageFullScreen = true;
			VideoHelper.hideSystemUi(mContext,null);
			prgressContent.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen=false;
			VideoHelper.isDetailPageFullScreen = false;
			prgressContent.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			// Retrying while offline only shows a toast and leaves the error view in place.
			if (!NetworkUtil.isNetConnected(mContext)) {
				ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
				return;
			}
			if (bean != null) {
				if (prgressContent != null) {
					prgressContent.removeAllViews();
					// The error view is replaced by the loading view, and the padding onError
					// added is reset to zero.
					View progressView = LayoutInflater.from(mContext).inflate(R.layout.loading_layout, prgressContent,false);
					prgressContent.addView(progressView);
					prgressContent.setPadding(0, 0, 0, 0);
					prgressContent.setVisibility(View.VISIBLE);
				}
				if (RecordSetActivity.isArticleType(bean.getType())) {
					loadUrl(getUrl(bean.getUrl()));
				} else {
					String separator = bean.getUrl().contains("?") ? "&" : "?";
					loadUrl(bean.getUrl() + separator + "editmode=" + (isCreate?1:0) + "&installversion=" + VivaApplication.sVersion);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page stops being visible, its player is closed, the shared player instance is
		// released, and web audio and video are stopped. Each is checked for null because this can
		// run before the views exist.
		if (!isVisibleToUser) {
			if (mVivaPlayerView != null) {
				mVivaPlayerView.close();

				VivaPlayerInstance.onViewDestroy();
			}
			if(webview!=null){
				webview.APPtoH5_stopVideoAudio();
			}
		}
	}

}
