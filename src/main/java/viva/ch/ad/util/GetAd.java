/*
 * Wraps one AdManager from the ad SDK behind a lazily built singleton, feeding it app data and
 * handing back its views, ad lists and share fields. The constructor creates the manager and
 * installs an image loader that routes SDK image requests to GlideUtil. initAdSdk or
 * initAdSdkAppId must run once before ads are requested. Both build the request parameters with
 * getUserInfo, which uses getAllChannelStr for the subscribed channels. Most wrappers that use the
 * manager fall back to null, false, nothing, or true for getEnterHome, once destory has dropped
 * it. The class also reaches into AdShareActivity to open or close the share screen for an ad.
 */
package viva.ch.ad.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solnorix.constant.AdConstant;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnLoadImageListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.ad.AdShareActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.StringUtil;

public class GetAd {

    public static final int REFRESH = 3;
    public static final int GET_REFRESH_DATA_SUCCESS = 2;

    public static final String FEED = "FEED";

    public static final String MAG_INTER = "MAG_INTER";

    public static final String F_OPEN = "F_OPEN";
    public static final String H_OPEN = "H_OPEN";

    public static final String INTER = "INTER";
    public static final String HEAT = "HEAT";
    public static final String WORDS = "WORDS";
    public static final String BIZ_DIRECT = "BIZ_DIRECT";
    public static final String HEAD_NAME = "HEAD_NAME";

    public static final String FOOT_BAN = "FOOT_BAN";

    public static final String T_FOCUS = "T_FOCUS";

    public static final String GET_FEED_AD_INDEX = "6";

    /**
     * Static, so destory can drop it and the next instance() call builds a fresh manager in the
     * constructor.
     */
    private static AdManager mAM;

    private static GetAd mGetAd;
    /**
     * Plain holders set and read by callers; nothing in this class fills them.
     */
    private List<AdData> mHotViewList;
    private List<AdData> mBannerViewList;

    private GetAd() {
        mAM = AdManager.getInstance(VivaApplication.getAppContext());

        mAM.setOnLoadImageListener(new OnLoadImageListener() {

            @Override
            public void loadImage(Context context, File file, ImageView image, int size, int placeId, int scaleId) {
                GlideUtil.loadImage(context, file, image, size, placeId, scaleId);
            }

            // Without a description the image gets placeholder 0; with one it uses the
            // color_0b000000 resource instead.
            @Override
            public void loadImage(Context context, ImageView image, int type, String url, String desc) {
                if (StringUtil.isEmpty(desc)) {
                    GlideUtil.loadImage(context, url, 1.0F, 0, image, null);
                } else {
                    GlideUtil.loadImage(context, url, 1.0F, R.color.color_0b000000, image, null);
                }
            }
        });
    }

    public static GetAd instance() {
        if (mGetAd == null) {
            mGetAd = new GetAd();
        }
        return mGetAd;
    }

    /**
     * Drops both static references, so the guarded wrappers become no-ops until instance() is
     * called again, which creates a new AdManager.
     */
    public void destory() {
        if (mAM != null) {
            mAM = null;
        }
        if (mGetAd != null) {
            mGetAd = null;
        }
    }

    public void initAdSdk(String appId) {
        if (mAM == null) return;
        // The shared initSDKCount counter lets only the first call of this method or
        // initAdSdkAppId through, since both bump it before initializing. Initialization runs
        // inside the Runnable handed to AppUtil.startUnnOnmerImportTask.
        if (VivaApplication.config.initSDKCount != 0) return;
        VivaApplication.config.initSDKCount++;

        AppUtil.startUnnOnmerImportTask(new Runnable() {
            @Override
            public void run() {
                mAM.initAdSDK(AdConstant.AdApiEnd.API_ENDPOINT_URL,
                        getUserInfo(), new AdManager.OnInitResultListener() {

                    @Override
                    public void onResult(boolean arg0, String arg1) {
                    }
                }, "chaoyang");
                mAM.setAdScreenMode(0);
            }
        });
    }

    public void initAdSdkAppId(String appId) {
        if (mAM == null) return;
        if (VivaApplication.config.initSDKCount != 0) return;
        VivaApplication.config.initSDKCount++;

        // Unlike initAdSdk, this initializes on the calling thread and gets the endpoint through
        // getapiEnd, which also logs it. The result callback ignores both the success flag and the
        // message.
        mAM.initAdSDK(getapiEnd(), getUserInfo(), new AdManager.OnInitResultListener() {

            @Override
            public void onResult(boolean arg0, String arg1) {
            }
        }, "chaoyang");
        mAM.setAdScreenMode(0);
    }

    public String getapiEnd() {
        Log.i("adURL", AdConstant.AdApiEnd.API_ENDPOINT_URL);
        return AdConstant.AdApiEnd.API_ENDPOINT_URL;
    }

    public boolean getInterValid() {
        return mAM == null ? false : mAM.getInterValid();
    }

    public void setInterValid(boolean isInterValid) {
        if (mAM == null) return;
        mAM.setInterValid(isInterValid);
    }

    public AdView showInterView(Context context, OnShareListener listener) {
        return mAM == null ? null : mAM.showInterView(context, listener);
    }

    /**
     * Reports true when the manager is gone, where the other getters fall back to false or null.
     */
    public boolean getEnterHome() {
        return mAM == null ? true : mAM.getIsEnterHome();
    }

    public void setEnterHome(boolean isEnterHome) {
        if (mAM == null) return;
        mAM.setEnterHome(isEnterHome);
    }

    public void setAdScreenMode(int mode) {
        if (mAM == null) return;
        mAM.setAdScreenMode(mode);
    }

    public void setUserInfo() {
        if (mAM == null) return;
        mAM.setUserInfo(getUserInfo());
    }

    /**
     * Example: a manager value of 5 gives 5 * 60 * 1000 = 300000.
     */
    public int getOpenDataInterval() {
        // 分钟转毫秒
        return mAM.getOpenDataInterval() * 60 * 1000;
    }

    public void setmHotViewList(List<AdData> mHotViewList) {
        this.mHotViewList = mHotViewList;
    }

    public List<AdData> getmHotViewList() {
        return mHotViewList;
    }

    public void setmBannerViewList(List<AdData> mBannerViewList) {
        this.mBannerViewList = mBannerViewList;
    }

    public List<AdData> getmBannerViewList() {
        return mBannerViewList;
    }

    /**
     * Builds area, channel, optional userId and version pairs in that order. userId is added only
     * for a nonzero login id, so a logged-out user sends three pairs.
     */
    public List<NameValuePair> getUserInfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("area", VivaApplication.config.getCurrentCity()));
        params.add(new BasicNameValuePair("channel", getAllChannelStr()));
        int loginId = Login.getLoginId(VivaApplication.getAppContext());
        if (loginId != 0) {
            params.add(new BasicNameValuePair("userId", loginId + ""));
        }
        params.add(new BasicNameValuePair("version", VivaApplication.sVersion));
        return params;

    }

    /**
     * Returns null unless the manager exists and channel is non-empty, contains a dot, and does
     * not contain 631589 anywhere in its text.
     */
    public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channel, String misplayKey) {

        if (mAM == null) return null;
        if (StringUtil.isEmpty(channel)) return null;
        if (!channel.contains(".")) return null;
        if (channel.contains(String.valueOf(631589))) return null;
        return mAM.getAdDataByChannelAndTypeV2(context, channel, misplayKey);
    }

    public List<AdData> getMagData(Context context, String channel) {
        if (mAM == null) return null;
        return mAM.getMagData(context, channel);
    }

    public AdView getHotView(Context context, String imgUrl, AdHotView.OnShowPopupListener popupListener, AdHotView.OnHotAdViewListener hotViewListener) {
        return mAM == null ? null : mAM.getHotView(context, imgUrl, popupListener, hotViewListener);
    }

    public AdView getMagView(Context context, AdData adData) {
        return mAM == null ? null : mAM.getMagView(context, adData);
    }

    public AdManager getAdManager() {
        return mAM == null ? null : mAM;
    }

    // shareinterface参数用于分享
    public boolean forwardAdDetail(Context context, AdData adData, OnShareListener shareinterface) {
        if (mAM == null) return false;
        return mAM.forwardAdDetail(context, adData, shareinterface, false);
    }

    // Passes the current user's login state and profile to the ad detail page as JSON
    public boolean forwardAdDetailFromApp(Context context, String url, OnAppShareListener shareinterface,
                                          boolean isApplyTitle, boolean isBackReapply) {

        if (mAM == null) return false;

        JSONObject custom = new JSONObject();

        // meUser is filled from the stored profile, while huser is looked up only to decide
        // whether nickname, avatar and level are added.
        MeUserInfo meUser = new MeUserInfo();
        DAOFactory.getUserDAO().getDbUserInfo(meUser);
        UserInfoModel huser = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        try {
            custom.put("login", VivaApplication.config.isLogin());
            custom.put("userId", Login.getLoginId(context));
            if (huser != null) {
                custom.put("nickname", meUser.mNickname);
                custom.put("avatar", meUser.mImgUrl);
                custom.put("level", "" + meUser.mLevel);
            }

        } catch (JSONException e) {
            // A JSON failure is only printed, so any keys already put are still sent.
            e.printStackTrace();
        }
        // The JSON text and CommonUtils.shareHomePage(url) go to the manager along with the
        // caller's two flags.
        return mAM.forwardAdDetailFromApp(context, url, shareinterface, isApplyTitle, isBackReapply, CommonUtils.shareHomePage(url), custom.toString());
    }

    // Subscriptions joined as "type.id", comma-separated
    public String getAllChannelStr() {
        ArrayList<Subscription> subScription = VivaApplication.getUser(VivaApplication.getAppContext()).getmSubScription();

        // A null or empty list returns an empty string, while a non-empty list whose entries are
        // all null falls through to the -1.-4 default below. Example: entries (type 1, id 12),
        // null, (type 2, id 7) give 1.12,2.7.
        if (subScription == null || subScription.isEmpty()) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < subScription.size(); i++) {
            Subscription scription = subScription.get(i);
            // Null entries add nothing, and a comma goes only between appended entries.
            if (scription == null) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(scription.getType() + "." + scription.getId());
        }

        String freeChannels = sb.toString().trim();

        if (TextUtils.isEmpty(freeChannels)) {
            freeChannels = "-1.-4";
            return freeChannels;
        }

        return freeChannels;
    }

    public ShareModel adDataToShareModel(AdData adData) {
        if (adData == null) return null;
        // Null ad data gives null. Title, image and link come from the manager and are null when
        // it is gone, while content is always the configured default.
        ShareModel sm = new ShareModel(1);
        sm.title = getShareTitle(adData);
        sm.imageUrl = getShareImgUrl(adData);
        sm.link = getShareUrl(adData);
        sm.content = VivaApplication.config.adShareDefaultContent;
        return sm;
    }

    public void adShare(Context context, AdData adData) {
        AdShareActivity.instance(context, adData);
    }

    public String getShareTitle(AdData ad) {
        return mAM == null ? null : mAM.getShareTitle(ad);
    }

    public String getShareImgUrl(AdData ad) {
        return mAM == null ? null : mAM.getShareImgUrl(ad);
    }

    public String getShareUrl(AdData ad) {
        return mAM == null ? null : mAM.getShareUrl(ad);
    }

    public void closeAdWindow() {
        // Acts only while an AdShareActivity is registered in its static field. It pops that
        // activity's framework back stack while entries remain, then finishes it, which clears the
        // field.
        if (AdShareActivity.instance != null) {

            while (AdShareActivity.instance.getFragmentManager().getBackStackEntryCount() > 0) {
                AdShareActivity.instance.getFragmentManager().popBackStack();
            }
            AdShareActivity.instance.finish();
        }
    }

    public void dismissPopupWindow() {
        if (mAM == null) return;
        mAM.dismissPopupWindow();
    }

    /**
     * Shuts down the SDK through the manager but keeps the references; destory is the separate
     * step that drops them.
     */
    public void exitAdSDK() {
        if (mAM == null) return;
        mAM.exitAdSDK();
    }
}
