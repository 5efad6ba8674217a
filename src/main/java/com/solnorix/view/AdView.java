/*
 * Provides the base view for every ad type, along with the impression and click reporting they
 * share. The constructor inflates the layout the subclass names, and setAdData stores the ad and,
 * for most types, attaches tap detection. create then decides through needRefresh whether to
 * report an impression. refresh sends that report and any third-party impression links on a
 * background thread, and may ask AdManager for remote data whose image mCacheImageHandler
 * preloads. handlerClick reports clicks the same way before routing them, and the static helpers
 * build and send the HTTP GET requests. setAdData must come before create, since both read
 * mAdData.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class AdView extends RelativeLayout {
	protected Context mContext;
	protected AdData mAdData;
	protected OnCustomerClickListener mCustomerClickListener;
	/**
	 * Message code that mCacheImageHandler acts on. Any other what value is ignored.
	 */
	public static final int CACHE_IMAGE = 0;
	protected View mRootView;
	/**
	 * Holds a copy of the style code taken in setAdData, or null when the data is null.
	 */
	protected String mAdStyleCode;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * view.
	 */
	protected Handler mHandler = new Handler();
	
	public AdView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Return a layout resource id. A value of 0 or less skips inflation and leaves mRootView null,
	 * so setAdData then attaches no touch handling.
	 */
	protected abstract int getContentLayout();
	
	/**
	 * Called from both constructors, so subclass overrides of getContentLayout run before the
	 * subclass's own field initializers.
	 */
	private void initView() {
		if(getContentLayout() > 0) {
			mRootView = View.inflate(mContext, getContentLayout(), null);
			addView(mRootView);
		}
	}
	
	protected OnShareListener mShareListener;
	
	public void setAdData(AdData adData) {
		mAdData = adData;
		mAdStyleCode = mAdData != null ? mAdData.style_code : null;
		if(mRootView == null) {
			return;
		}
		if(mAdData == null) {
			return;
		}
		if(StringUtils.getInstance().isNullOrEmpty(mAdData.type)) {
			return;
		}
		// Focus ads get no tap detection here.
		if(mAdData.type.equals("T_FOCUS")) {
			return;
		}
		mRootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					mDownMillis = System.currentTimeMillis();
					mDownX = event.getX();
					mDownY = event.getY();
					// Consuming ACTION_DOWN is needed to receive the matching UP or CANCEL of the
					// same gesture.
					return true;
				} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Movement is measured from the down point recorded above, so a drag that ends
					// near where it started still counts as a tap.
					float mMoveX = Math.abs(mDownX - event.getX());
					float mMoveY = Math.abs(mDownY - event.getY());
					// A tap is under 500 ms with less than 20 px of movement on each axis.
					// ACTION_CANCEL ends the gesture without counting as a click.
					if(action == MotionEvent.ACTION_UP && System.currentTimeMillis() - mDownMillis < 500
							&& mMoveX < 20 && mMoveY < 20) {
						handlerClick(false);
					}
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	public AdData getAdData() {
		return mAdData;
	}
	
	public void setShareListener(OnShareListener listener) {
		mShareListener = listener;
	}
	
	public void setCustomerClickListener(OnCustomerClickListener customerClickListener) {
		mCustomerClickListener = customerClickListener;
	}
	
	public void show() {
		
	}
	
	
	public void start() {
		
	}
	
	public void stop() {
		
	}
	
	public void resume() {
		
	}
	
	public void pause() {
		
	}
	
	/**
	 * Reports the impression only when needRefresh allows it. Otherwise it does nothing.
	 */
	public void create() {
		if(needRefresh()) {
			refresh();
		}
	}
	
	/**
	 * Returns true (report the impression) for missing data, a missing type or any non-focus ad.
	 * For a T_FOCUS ad with a tag, AdManager keeps shared lists of current channels and plan ids.
	 * If either list is empty, both get the ad and the clear time is reset. A known tag is moved
	 * to last, and the method returns false only if the plan id is also known. For an unknown tag,
	 * both lists are cleared first when more than 6000 ms have passed since the last clear.
	 * Exceptions are logged, and the method falls through to true.
	 */
	private boolean needRefresh() {
		try {
			if(mAdData == null) {
				return true;
			}
			if(StringUtils.getInstance().isNullOrEmpty(mAdData.type))
				return true;
			if(mAdData.type.equals("T_FOCUS") && !StringUtils.getInstance().isNullOrEmpty(mAdData.tag)) {
				String tag = mAdData.tag;
				String planId = String.valueOf(mAdData.planId);
				if(StringUtils.getInstance().isNullOrEmpty(tag)
						|| StringUtils.getInstance().isNullOrEmpty(planId)) {
					AdManager.getInstance(mContext).setCurrentClearTime();
					if(!StringUtils.getInstance().isNullOrEmpty(tag)) {
						AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
					}
					if(!StringUtils.getInstance().isNullOrEmpty(planId)) {
						AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
					}
					return true;
				}
				List<String> tagsList = AdManager.getInstance(mContext).getCurrentFocusChannels(); 
				List<String> planIdsList = AdManager.getInstance(mContext).getCurrentFocusPlanIds();
				if(tagsList == null || tagsList.size() == 0 
						|| planIdsList == null || planIdsList.size() == 0) {
					AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
					AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
					AdManager.getInstance(mContext).setCurrentClearTime();
					return true;
				}
				if(tagsList.contains(tag)) {
					AdManager.getInstance(mContext).moveToLast(tag);
					if(planIdsList.contains(planId)) {
						// Same channel and same plan already counted, so no duplicate impression
						// is reported.
						return false;
					}
					AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
					return true;
				}
				// 6 * 1000 = 6000 ms. A new channel seen within this window joins the existing
				// lists instead of replacing them.
				if(System.currentTimeMillis() - AdManager.getInstance(mContext).getCurrentClearTime() > 6 * 1000) {
					AdManager.getInstance(mContext).setCurrentClearTime();
					AdManager.getInstance(mContext).clearCurrentFocusPlanId();
					AdManager.getInstance(mContext).clearCurrentFocusChannels();
				}
				AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
				AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	/**
	 * Reports the show with source "0" and the ad's own IP, falling back to the device IP. It then
	 * pings each third-party impression link. Any exception on the thread is swallowed.
	 */
	private void refresh() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String deviceIp = mAdData.ip;
					uploadClickOrShow(mContext,mAdData.planId + "", mAdData.space,"0","",true,AppConfigUtils.getAndroidId(mContext),
							StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
					if(!StringUtils.getInstance().isNullOrEmpty(mAdData.imp_link)) {
						if(mAdData.imp_link.contains("*viva*")) {
							// split takes a regex, so the asterisks are escaped. For example,
							// "a*viva*b" yields "a" and "b", each pinged separately.
							String impLinks[] = mAdData.imp_link.split("\\*viva\\*");
							for(String s : impLinks) {
								thirdPartyRefresh(mContext,s,StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
							}
						} else {
							thirdPartyRefresh(mContext,mAdData.imp_link,StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
						}
					}
				} catch (Exception e) {
					
				}
			}
		}).start();
		// Ads with a special id stop after the impression report and never fetch remote data.
		if(mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.special_id)) {
			return;
		}
		if(mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.space) && !StringUtils.getInstance().isNullOrEmpty(mAdData.type)
				&& !mAdData.type.equals("MAG_INTER") && !mAdData.type.equals("F_OPEN") 
				&& StringUtils.getInstance().isNullOrEmpty(mAdData.special_id) && StringUtils.getInstance().isNullOrEmpty(mAdData.code)) {
			// AdManager receives mCacheImageHandler so the image of the fetched ad can be
			// preloaded.
			AdManager.getInstance(mContext).getRemoteAdData(mContext, mAdData,mCacheImageHandler);
		}
	}
	
	/**
	 * Maps five type strings to concrete views. An empty or unknown type yields null.
	 */
	public static AdView getAdViewByAdViewType(Context context,String adViewType) {
		if(StringUtils.getInstance().isNullOrEmpty(adViewType))
			return null;
		if(adViewType.equals("F_OPEN")) {
			return new AdOpenView(context);
		} else if(adViewType.equals("FEED")) {
			return new AdFeedView(context);
		} else if(adViewType.equals("T_FOCUS")) {
			return new AdFocusView(context);
		} else if(adViewType.equals("FOOT_BAN")) {
			return new AdFootBannerView(context);
		} else if(adViewType.equals("MAG_INTER")) {
			return new AdMagView(context);
		}
		return null;
	}
	
	//广告点击
		public boolean handlerClick(boolean isByUi) {
			if(mAdData == null) {
				return false;
			}
			if(StringUtils.getInstance().isNullOrEmpty(mAdData.type))
				return false;
			if(StringUtils.getInstance().isNullOrEmpty(mAdData.action_code))
				return false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String deviceIp = mAdData.ip;
						uploadClickOrShow(mContext,mAdData.planId + "",mAdData.space, "0","",false,AppConfigUtils.getAndroidId(mContext),
								StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
						if(!StringUtils.getInstance().isNullOrEmpty(mAdData.clk_link)) {
							if(mAdData.clk_link.contains("*viva*")) {
								// Click links use the same "*viva*" separator as the impression
								// links.
								String clkLinks[] = mAdData.clk_link.split("\\*viva\\*");
								for(String s : clkLinks) {
									thirdPartyRefresh(mContext,s,StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
								}
							} else {
								thirdPartyRefresh(mContext,mAdData.clk_link,StringUtils.getInstance().isNullOrEmpty(deviceIp) ? AppConfigUtils.getDeviceIp(mContext) : deviceIp);
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
			
			if(mCustomerClickListener != null) {
				mCustomerClickListener.onCustomerClick(mAdData);
				return true;
			}
			
			if(!StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) && mAdData.style_code.equals("MP4")) {
				if(!isByUi) {
					return false;
				}
			}
			return AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData,mShareListener,false);
		}
		
		/**
		 * Source "1" needs apiPath, while source "0" needs both planId and space. The request
		 * starts from AdApi's shared parameters and is not sent if there are none. source, planId,
		 * pid (the space), androidid and ip are then added when non-empty.
		 */
		public static boolean uploadClickOrShow(Context context,String planId,String space,String source,String apiPath, boolean isShow,String androidId,String deviceIp) {
			if(context == null)
				return false;
			if(StringUtils.getInstance().isNullOrEmpty(source))
				return false;
			if(source.equals("1") && StringUtils.getInstance().isNullOrEmpty(apiPath))
				return false;
			if(source.equals("0") && (StringUtils.getInstance().isNullOrEmpty(planId) || StringUtils.getInstance().isNullOrEmpty(space))) {
				return false;
			}
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			ConcurrentHashMap<String, String> map = AdApi.getInstance(context).getParams();
			if(map != null && map.size() > 0) {
				for(Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					paramsList.add(new BasicNameValuePair(key, value));
				}
			}
			if(paramsList.size() == 0)
				return false;
			paramsList.add(new BasicNameValuePair("source", source));
			if(!StringUtils.getInstance().isNullOrEmpty(planId)) {
				paramsList.add(new BasicNameValuePair("planId", planId));
			}
			if(!StringUtils.getInstance().isNullOrEmpty(space)) {
				paramsList.add(new BasicNameValuePair("pid", space));
			}
			if(!StringUtils.getInstance().isNullOrEmpty(androidId)) {
				paramsList.add(new BasicNameValuePair("androidid", androidId));
			}
			if(!StringUtils.getInstance().isNullOrEmpty(deviceIp)) {
				paramsList.add(new BasicNameValuePair("ip", deviceIp));
			}
			
			try {
				// source "0" uses the fixed show/click paths, otherwise the given path
				String url = apiPath;
				if(isShow) {
					if(source.equals("0")) {
						url = "/show";
					}
				} else {
					if(source.equals("0")) {
						url = "/click";
					}
				}
				
				// Returns true only when the GET returns a non-empty body. Exceptions are logged
				// and give false.
				String response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, AdApi.getInstance(context).buildApiUrl(url), paramsList, "");
				if(!StringUtils.getInstance().isNullOrEmpty(response)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Calls an absolute third-party URL as given, after replacing every "vivaip" token with
		 * the device IP. An empty IP argument falls back to the device IP, and the URL stays
		 * unchanged if that is empty too. For example, ip=vivaip in the query becomes ip= followed
		 * by that address. Returns true on a non-empty response.
		 */
		public static boolean thirdPartyRefresh(Context context,String apiUrl,String deviceIp) {
			if(context == null)
				return false;
			if(StringUtils.getInstance().isNullOrEmpty(apiUrl))
				return false;
			try {
				if(StringUtils.getInstance().isNullOrEmpty(deviceIp)) {
					deviceIp = AppConfigUtils.getDeviceIp(context);
				}
				if(!StringUtils.getInstance().isNullOrEmpty(deviceIp)) {
					apiUrl = apiUrl.replace("vivaip", deviceIp);
				}
				String response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, apiUrl, null, "");
				if(!StringUtils.getInstance().isNullOrEmpty(response)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * True only when splash_theme is exactly "half".
		 */
		public boolean isHalfOpenTheme() {
			if(mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.splash_theme) 
					&& mAdData.splash_theme.equals("half")) {
				return true;
			}
			return false;
		}
		
		
		/**
		 * Written on ACTION_DOWN and read on UP to decide whether a gesture counts as a tap.
		 */
		private long mDownMillis = 0;
		private float mDownX;
		private float mDownY;
		/**
		 * When set, it replaces the default forwarding in handlerClick and in the web-view clicks
		 * of AdSpecialHeadView.
		 */
		public interface OnCustomerClickListener {
			public void onCustomerClick(AdData adData);
		}
		
		/**
		 * Runs on the looper of the thread that built the view. For a CACHE_IMAGE message carrying
		 * AdData, it loads the ad's image on a new thread, so the download stays off the handler's
		 * thread.
		 */
		private Handler mCacheImageHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AdView.CACHE_IMAGE:
					if(msg.obj != null) {
						final AdData adData = (AdData) msg.obj;
						if(adData != null) {
							final String imageUrl = AdApi.getInstance(mContext).getImageUrl(adData);
							if(!StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
								new Thread(new Runnable() {
									@Override
									public void run() { 
										ImageUtils.loadImage(mContext, imageUrl);
									}
								}).start();
							}
						}
					}
					
					break;

				}
			};
		};
}
