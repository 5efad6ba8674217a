/*
 * A singleton holds request data for the process: a caller-supplied parameter map, a device and
 * screen parameter list built once in the constructor, and an API endpoint prefix. setParams
 * replaces the map and saves it to cache as JSON on a background thread. Helper methods build API
 * and resource URLs and pick image or media URLs from an AdData.
 */
package com.solnorix.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdApi
{
	/**
	 * Created lazily by the first getInstance call, which keeps that caller's context; contexts
	 * passed later are ignored.
	 */
	private static AdApi sInstance;
	private Context mContext;
	/**
	 * getParams returns this live map, so callers see later replacements and can change it
	 * directly.
	 */
	private ConcurrentHashMap<String, String> mAllParams = new ConcurrentHashMap<String, String>();
	private ArrayList<NameValuePair> mUserInfoParams;
	private String API_ENDPOINT_URL;
	
	protected AdApi(Context context)
	{
		mContext = context;
		mUserInfoParams = new ArrayList<NameValuePair>();
		buildUserInfo();
	}
	
	public void setParams(final ArrayList<NameValuePair> params)
	{
		// A null or empty list keeps the current map, but the map is still saved. Pairs with a
		// null or empty name or value are dropped, and a repeated name keeps its last value.
		if(params != null && params.size() > 0)
		{
			mAllParams.clear();
			for(NameValuePair nameValuePair : params)
			{
				if(nameValuePair != null)
				{
					String name = nameValuePair.getName();
					String value = nameValuePair.getValue();
					boolean nameIsNullOrEmpty = StringUtils.getInstance().isNullOrEmpty(name);
					boolean valueIsNullOrEmpty = StringUtils.getInstance().isNullOrEmpty(value);
					if(!nameIsNullOrEmpty && !valueIsNullOrEmpty)
					{
						mAllParams.put(name, value);
					}
				}
			}
		}
		saveParamsToLocal();
	}
	
	public void setParams(HashMap<String, String> params)
	{
		if(params != null && params.size() > 0)
		{
			mAllParams.clear();
			mAllParams.putAll(params);
		}
		saveParamsToLocal();
	}
	
	private void saveParamsToLocal()
	{
		// An empty map writes nothing, so any earlier cached file stays as it was.
		if(mAllParams != null && mAllParams.size() > 0)
		{
			Thread thread = new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					Gson gson = new Gson();
					// Serialises the shared map when the thread runs, not when it is started, so
					// it captures whatever the map holds at that moment.
					String json = gson.toJson(mAllParams);
					if(!StringUtils.getInstance().isNullOrEmpty(json))
					{
						FileUtils.saveStringToCache(mContext, "params", json);
					}
				}
			});
			thread.start();
		}
	}
	
	public ConcurrentHashMap<String, String> getParams()
	{
		return mAllParams;
	}
	
	public static AdApi getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new AdApi(context);
		return sInstance;
	}
	
	public void setApiEnd(String apiEnd)
	{
		// A null or empty value is ignored and the previous endpoint is kept.
		if (!StringUtils.getInstance().isNullOrEmpty(apiEnd))
		{
			API_ENDPOINT_URL = apiEnd;
		}
	}
	
	public String buildApiUrl(String url)
	{
		// Joined with no separator, so either the endpoint must end with "/" or url must start
		// with one.
		return Uri.parse(API_ENDPOINT_URL + url).buildUpon().build().toString();
	}
	
	private String buildResUrl(String basePath, String fileName)
	{
		String url = "";
		boolean isNullOrEmptyBasePath = StringUtils.getInstance().isNullOrEmpty(basePath);
		boolean isNullOrEmptyFileName = StringUtils.getInstance().isNullOrEmpty(fileName);
		// Returns "" when both parts are null or empty; without a base path, fileName alone is
		// parsed.
		if(!isNullOrEmptyBasePath || !isNullOrEmptyFileName)
		{
			if(isNullOrEmptyBasePath)
			{
				url = Uri.parse(fileName).buildUpon().build().toString();
			}
			else
			{
				url = Uri.parse(basePath + fileName).buildUpon().build().toString();
			}
		}
		return url;
	}

	private void buildUserInfo()
	{
		// Read once when the singleton is created, so later device or network changes are not
		// reflected in this list.
		mUserInfoParams.add(new BasicNameValuePair("os", AppConfigUtils.getOs()));
		mUserInfoParams.add(new BasicNameValuePair("osv", AppConfigUtils.getOsVersion(mContext)));
		mUserInfoParams.add(new BasicNameValuePair("car", AppConfigUtils.getCar(mContext)));
		mUserInfoParams.add(new BasicNameValuePair("net", AppConfigUtils.getNet(mContext)));
		mUserInfoParams.add(new BasicNameValuePair("sdkv", "7.6"));
		mUserInfoParams.add(new BasicNameValuePair("androidimei", AppConfigUtils.getImei(mContext)));
		mUserInfoParams.add(new BasicNameValuePair("w", String.valueOf(AppConfigUtils.getScreenWidth())));
		mUserInfoParams.add(new BasicNameValuePair("h", String.valueOf(AppConfigUtils.getScreenHeight())));
		AppConfigUtils.getUa(mContext);
	}
	
	public ArrayList<NameValuePair> getUserInfoParams()
	{
		return mUserInfoParams;
	}

	public String getImageUrl(AdData adData)
	{
		if (adData == null || adData.content == null)
			return null;
		// MP4 ads use the cover file. Other ads prefer a direct url over fileName, and null is
		// returned when neither is set.
		if (adData.style_code.equals("MP4"))
		{
			return buildResUrl(adData.basePath, adData.content.coverFile);
		}
		else
		{
			if (!StringUtils.getInstance().isNullOrEmpty(adData.content.url)) return adData.content.url;

			if (!StringUtils.getInstance().isNullOrEmpty(adData.content.fileName))
			{
				return buildResUrl(adData.basePath, adData.content.fileName);
			}
		}
		return null;
	}

	public String getMediaUrl(Context mContext, AdData adData)
	{
		if (adData == null || adData.content == null) return null;
		String result = null;
		if (!StringUtils.getInstance().isNullOrEmpty(adData.content.url))
		{
			result =  adData.content.url;
		}
		// When fileName and basePath are both set, their plain concatenation overrides
		// content.url.
		if (!StringUtils.getInstance().isNullOrEmpty(adData.content.fileName) && !StringUtils.getInstance().isNullOrEmpty(adData.basePath))
		{
			result =  adData.basePath + adData.content.fileName;
		}
		return result;
	}
	
}
