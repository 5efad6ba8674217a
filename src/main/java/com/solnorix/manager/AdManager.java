package com.solnorix.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.api.AdApi;
import com.solnorix.constant.AdConstant;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnLoadImageListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdMagView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the ad SDK. initAdSDK loads the ad list of the app from the ad service
 * (AdApi's endpoint + "/list"); the views then pick their ads from that list by type and channel.
 * Material that is not in the list is fetched per ad with getRemoteAdData ("/ad"). The detail
 * screens read their inputs from the public fields below.
 */
public class AdManager {

	/** 广告列表一次最多取的条数 */
	private static final int AD_LIST_SIZE = 100;
	/** 热启动开屏的间隔，分钟 */
	private static final int OPEN_DATA_INTERVAL = 5;

	private static AdManager sInstance;
	public static AudioManager mAudioManager;

	private Context mContext;
	private final Gson mGson = new Gson();
	private volatile List<AdData> mAdList;
	private String mAppId;
	private int mAdScreenMode = AdConstant.AdScreenMode.AD_DAY_MODE;
	private boolean mInterValid = true;
	private boolean mIsEnterHome = false;
	private OnLoadImageListener mOnLoadImageListener;
	private OnShareListener mInterShareListener;
	private OnShareListener mCurrentMediaShareListener;
	private AdHotView mCurrentHotView;

	// 焦点图去重：当前频道与已上报的计划
	private final List<String> mCurrentFocusChannels = new ArrayList<String>();
	private final List<String> mCurrentFocusPlanIds = new ArrayList<String>();
	private long mCurrentClearTime = 0;

	// AdDetailActivity 读取的当前落地页参数
	public AdData mCurrentAdData;
	public OnShareListener mCurrentShareListener;
	public OnAppShareListener mCurrentAppShareListener;
	public boolean mIsShareHomePage = false;
	public boolean mIsHiddenNav = false;
	public boolean mIsHiddenShare = false;

	private AdManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized AdManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdManager(context);
		}
		return sInstance;
	}

	public interface OnInitResultListener {
		void onResult(boolean success, String msg);
	}

	/**
	 * Sets the endpoint and the common parameters, then loads the ad list. Does network work, so
	 * it runs on a background thread.
	 */
	public void initAdSDK(String apiEnd, List<NameValuePair> userInfo, OnInitResultListener listener, String appId) {
		mAppId = appId;
		AdApi.getInstance(mContext).setApiEnd(apiEnd);
		setUserInfo(userInfo);
		boolean ok = loadAdList(mContext);
		if (listener != null) {
			listener.onResult(ok, ok ? "" : "ad list not loaded");
		}
	}

	/** The common parameters of every request: the app's user info, the app id and the device info. */
	public void setUserInfo(List<NameValuePair> userInfo) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (userInfo != null) {
			params.addAll(userInfo);
		}
		if (!StringUtils.getInstance().isNullOrEmpty(mAppId)) {
			params.add(new BasicNameValuePair("appId", mAppId));
		}
		params.addAll(AdApi.getInstance(mContext).getUserInfoParams());
		AdApi.getInstance(mContext).setParams(params);
	}

	private ArrayList<NameValuePair> commonParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : AdApi.getInstance(mContext).getParams().entrySet()) {
			params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return params;
	}

	/** Reads the "data" of the service's answer ({"code":0,"data":...}); null on an error code. */
	private static Object answerData(String response) {
		if (StringUtils.getInstance().isNullOrEmpty(response)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code", -1) != 0) {
				return null;
			}
			return json.opt("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean loadAdList(Context context) {
		try {
			ArrayList<NameValuePair> params = commonParams();
			params.add(new BasicNameValuePair("pageSize", String.valueOf(AD_LIST_SIZE)));
			String response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context,
					AdApi.getInstance(context).buildApiUrl("/list"), params,
					"adlist");
			Object data = answerData(response);
			if (data instanceof JSONArray) {
				AdData[] ads = mGson.fromJson(data.toString(), AdData[].class);
				mAdList = new ArrayList<AdData>(Arrays.asList(ads));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** A "type.id" channel matches an ad whose tag is empty, "all" or lists that channel. */
	private static boolean matchChannel(AdData ad, String channel) {
		if (StringUtils.getInstance().isNullOrEmpty(ad.tag) || ad.tag.equals("all")) {
			return true;
		}
		if (StringUtils.getInstance().isNullOrEmpty(channel)) {
			return false;
		}
		for (String t : ad.tag.split(",")) {
			if (t.trim().equals(channel)) {
				return true;
			}
		}
		return false;
	}

	private List<AdData> adsOf(String type, String channel) {
		List<AdData> result = new ArrayList<AdData>();
		List<AdData> all = mAdList;
		if (all == null || StringUtils.getInstance().isNullOrEmpty(type)) {
			return result;
		}
		for (AdData ad : all) {
			if (ad != null && type.equals(ad.type) && (channel == null || matchChannel(ad, channel))) {
				result.add(ad);
			}
		}
		return result;
	}

	public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channel, String type) {
		return adsOf(type, channel);
	}

	/** Insert-page ads of one magazine, in page order. */
	public List<AdData> getMagData(Context context, String magId) {
		List<AdData> list = adsOf("MAG_INTER", magId == null ? "" : magId);
		Collections.sort(list, new Comparator<AdData>() {
			@Override
			public int compare(AdData a, AdData b) {
				return a.mag_page - b.mag_page;
			}
		});
		return list;
	}

	public List<AdData> getVideoPauseData() {
		return adsOf("PAUSE_IMG", null);
	}

	public List<AdData> getFVideoData() {
		return adsOf("F_VIDEO", null);
	}

	public List<AdData> getEVideoData() {
		return adsOf("E_VIDEO", null);
	}

	/** The open-screen ad, looked up off the main thread (the list is loaded first if needed). */
	public void getOpenView(final Context context, final OnGetDataListener listener) {
		new AsyncTask<Void, Void, AdData>() {
			@Override
			protected AdData doInBackground(Void... params) {
				if (mAdList == null) {
					loadAdList(context);
				}
				List<AdData> list = adsOf("F_OPEN", null);
				return list.isEmpty() ? null : list.get(0);
			}

			@Override
			protected void onPostExecute(AdData ad) {
				if (listener != null) {
					listener.onGetData(ad);
				}
			}
		}.execute();
	}

	/**
	 * Fetches the ad's material from the service and copies it into adData; then hands adData to
	 * handler (AdView.CACHE_IMAGE) so its image can be cached.
	 */
	public void getRemoteAdData(final Context context, final AdData adData, final Handler handler) {
		if (adData == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> params = commonParams();
					params.add(new BasicNameValuePair("id", String.valueOf(adData.planId)));
					if (!StringUtils.getInstance().isNullOrEmpty(adData.space)) {
						params.add(new BasicNameValuePair("pid", adData.space));
					}
					String response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context,
							AdApi.getInstance(context).buildApiUrl("/ad"), params, "");
					Object data = answerData(response);
					if (!(data instanceof JSONObject)) {
						return;
					}
					AdData remote = mGson.fromJson(data.toString(), AdData.class);
					if (remote.content != null) {
						adData.content = remote.content;
					}
					if (!StringUtils.getInstance().isNullOrEmpty(remote.basePath)) {
						adData.basePath = remote.basePath;
					}
					if (!StringUtils.getInstance().isNullOrEmpty(remote.style_code)) {
						adData.style_code = remote.style_code;
					}
					if (handler != null) {
						handler.obtainMessage(AdView.CACHE_IMAGE, adData).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Reports one play of a video ad (as a show). */
	public void playReport(final AdData adData) {
		if (adData == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdView.uploadClickOrShow(mContext, adData.planId + "", adData.space, "0", "", true,
						null, adData.ip);
			}
		}).start();
	}

	private static String landingUrl(AdData adData) {
		if (adData == null) {
			return null;
		}
		if (!StringUtils.getInstance().isNullOrEmpty(adData.android_info)) {
			return adData.android_info;
		}
		return adData.target;
	}

	/** Whether a tap on the ad would open something. */
	public boolean forwardAdDetailWithoutAction(Context context, AdData adData, boolean isByUi) {
		return adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.action_code)
				&& !StringUtils.getInstance().isNullOrEmpty(landingUrl(adData));
	}

	/**
	 * Opens the ad: a target in JSON form is a page of the app (handed to onJumpApp); a DOWN ad
	 * opens its target outside; any other goes to the landing page AdDetailActivity.
	 */
	public boolean forwardAdDetail(Context context, AdData adData, OnShareListener shareListener, boolean isHiddenShare) {
		if (context == null || !forwardAdDetailWithoutAction(context, adData, false)) {
			return false;
		}
		String url = landingUrl(adData).trim();
		if (url.startsWith("{")) {
			if (shareListener == null) {
				return false;
			}
			shareListener.onJumpApp(context, adData);
			return true;
		}
		if ("DOWN".equals(adData.action_code)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		mCurrentAdData = adData;
		mCurrentShareListener = shareListener;
		mCurrentAppShareListener = null;
		mIsShareHomePage = false;
		mIsHiddenNav = false;
		mIsHiddenShare = isHiddenShare;
		startDetail(context);
		return true;
	}

	/** Opens one of the app's own web pages in the ad landing screen; custom is handed to the page. */
	public boolean forwardAdDetailFromApp(Context context, String url, OnAppShareListener shareListener,
			boolean isApplyTitle, boolean isBackReapply, boolean isShareHomePage, String custom) {
		if (context == null || StringUtils.getInstance().isNullOrEmpty(url)) {
			return false;
		}
		AdData adData = new AdData();
		adData.target = url;
		adData.android_url = custom;
		mCurrentAdData = adData;
		mCurrentShareListener = null;
		mCurrentAppShareListener = shareListener;
		mIsShareHomePage = isShareHomePage;
		mIsHiddenNav = false;
		mIsHiddenShare = false;
		startDetail(context);
		return true;
	}

	private void startDetail(Context context) {
		Intent intent = new Intent(context, AdDetailActivity.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Shows the interstitial (its own screen, AdInterActivity) when one is due; the screen is not a
	 * view, so nothing is handed back.
	 */
	public AdView showInterView(Context context, OnShareListener listener) {
		if (!mInterValid) {
			return null;
		}
		List<AdData> list = adsOf("INTER", null);
		if (list.isEmpty()) {
			return null;
		}
		mInterShareListener = listener;
		AdInterActivity.forward(context, list.get(0));
		return null;
	}

	public OnShareListener getInterShareListener() {
		return mInterShareListener;
	}

	public boolean getInterValid() {
		return mInterValid;
	}

	public void setInterValid(boolean interValid) {
		mInterValid = interValid;
	}

	/** The heat-button ad of a channel, or null. */
	public AdView getHotView(Context context, String channel, AdHotView.OnShowPopupListener popupListener,
			AdHotView.OnHotAdViewListener hotViewListener) {
		List<AdData> list = adsOf("HEAT", channel == null ? "" : channel);
		if (list.isEmpty()) {
			return null;
		}
		AdHotView view = new AdHotView(context);
		view.setAdData(list.get(0));
		view.create();
		view.setListener(popupListener, hotViewListener);
		return view;
	}

	/** Called by AdHotView when it shows its popup, so dismissPopupWindow can close it. */
	public void setCurrentHotView(AdHotView view) {
		mCurrentHotView = view;
	}

	public void dismissPopupWindow() {
		if (mCurrentHotView != null) {
			mCurrentHotView.dismissPopupWindow();
			mCurrentHotView = null;
		}
	}

	public AdView getMagView(Context context, AdData adData) {
		if (adData == null) {
			return null;
		}
		AdMagView view = new AdMagView(context);
		view.setAdData(adData);
		view.create();
		return view;
	}

	public String getShareTitle(AdData ad) {
		return ad == null || ad.content == null ? null : ad.content.title;
	}

	public String getShareImgUrl(AdData ad) {
		return AdApi.getInstance(mContext).getImageUrl(ad);
	}

	public String getShareUrl(AdData ad) {
		return landingUrl(ad);
	}

	public OnShareListener getCurrentMediaShareListener() {
		return mCurrentMediaShareListener;
	}

	public void setCurretMediaShareListener(OnShareListener listener) {
		mCurrentMediaShareListener = listener;
	}

	public void setOnLoadImageListener(OnLoadImageListener listener) {
		mOnLoadImageListener = listener;
	}

	public OnLoadImageListener getOnLoadImageListener() {
		return mOnLoadImageListener;
	}

	public void setAdScreenMode(int mode) {
		mAdScreenMode = mode;
	}

	public boolean isNightMode() {
		return mAdScreenMode == AdConstant.AdScreenMode.AD_NIGHT_MODE;
	}

	public boolean getIsEnterHome() {
		return mIsEnterHome;
	}

	public void setEnterHome(boolean isEnterHome) {
		mIsEnterHome = isEnterHome;
	}

	/** Minutes the app must stay in the background before the open-screen ad shows again. */
	public int getOpenDataInterval() {
		return OPEN_DATA_INTERVAL;
	}

	// ---- 焦点图去重 ----

	public void setCurrentClearTime() {
		mCurrentClearTime = System.currentTimeMillis();
	}

	public long getCurrentClearTime() {
		return mCurrentClearTime;
	}

	public void addCurrentFocusChannel(String tag, int index) {
		if (!mCurrentFocusChannels.contains(tag)) {
			mCurrentFocusChannels.add(Math.min(Math.max(index, 0), mCurrentFocusChannels.size()), tag);
		}
	}

	public void addCurrentFocusPlanId(String planId) {
		if (!mCurrentFocusPlanIds.contains(planId)) {
			mCurrentFocusPlanIds.add(planId);
		}
	}

	public List<String> getCurrentFocusChannels() {
		return mCurrentFocusChannels;
	}

	public List<String> getCurrentFocusPlanIds() {
		return mCurrentFocusPlanIds;
	}

	public void moveToLast(String tag) {
		if (mCurrentFocusChannels.remove(tag)) {
			mCurrentFocusChannels.add(tag);
		}
	}

	public void clearCurrentFocusPlanId() {
		mCurrentFocusPlanIds.clear();
	}

	public void clearCurrentFocusChannels() {
		mCurrentFocusChannels.clear();
	}

	/** Drops the loaded ads and the instance; the next getInstance starts afresh. */
	public void exitAdSDK() {
		dismissPopupWindow();
		mAdList = null;
		synchronized (AdManager.class) {
			sInstance = null;
		}
	}
}
