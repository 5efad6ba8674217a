/*
 * Fetches the current user's subscribed magazines on a new thread, marks those with a local
 * bookmark as read, and compares the newest unread update time with a stored tab time. The result
 * is saved as the mag_broadcast_key tab flag and sent as the viva.ch.mag_broadcast_final
 * broadcast, with true when newer unread issues exist.
 */
package viva.ch;

import android.content.Context;

import java.util.ArrayList;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.me.sub.SubDataNew;
import viva.ch.meta.me.sub.SubNew;
import viva.ch.meta.me.sub.Sub_Model;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.SharedPreferencesUtil;

/**
 * 实现获取当前登录人我的订阅书的更新情况并进行保存
 */

public class VIVAMethod {

    private static VIVAMethod mVIVAMethod = null;
    private VIVAMethod() {}

    /**
     * Lazily creates the one shared instance on the first call; the class holds no other state.
     */
    public static VIVAMethod instance() {
        if (mVIVAMethod == null) {
            mVIVAMethod = new VIVAMethod();
        }
        return mVIVAMethod;
    }

    /**
     *获取当前用户订阅更新的期刊
     * @param context
     */
    public void getNewMag(Context context) {
        if(context != null) {
            // The user id is read on the calling thread before the network thread starts; a null
            // context falls back to the application context for both the lookup and the request.
            final int userID = VivaApplication.getUser(context).getUid();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestMeSubNumAndSave(context,userID);
                }
            }).start();

        } else {
            final int userID = VivaApplication.getUser(VivaApplication.getAppContext()).getUid();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestMeSubNumAndSave(VivaApplication.getAppContext(),userID);
                }
            }).start();
        }
    }

    private void requestMeSubNumAndSave(Context context,int userID) {
        HttpHelper mHttpHelper = new HttpHelper();
        // Each level of the result is null-checked, so a failed request or an empty payload ends
        // here without changing the flag or sending a broadcast.
        Result<Sub_Model> mResult = mHttpHelper.getSubModel();
        final ArrayList<SubNew> mSubModels = new ArrayList<>();
        if(mResult != null) {
            Sub_Model mSub_Model = mResult.getData();
            if(mSub_Model != null) {
                SubDataNew mSubDataNew = mSub_Model.getSubDataNew();
                if(mSubDataNew != null) {
                    mSubModels.addAll(mSubDataNew.getNewList());
                    chckedReadType(context,mSubModels);
                }
            }
        }
    }


    /**
     * *检测阅读状态是否是最新的
     * @param mContext
     * @param models
     */
    private void chckedReadType(Context mContext,ArrayList<SubNew> models) {
        // Only unread magazines count toward the newest update time. Example: unread lastUpdate
        // 100 and 250 plus a bookmarked one at 400 give 250; a stored tab time of 200 sets the
        // flag and broadcasts true, while 300 clears it. An empty or fully read list leaves 0.
        int mallLastUpDateTime = 0;
        for (int i = 0; i < models.size();i++) {
            SubNew mSubNew = models.get(i);
            // The user record is looked up again for each magazine; its id keys the bookmark
            // lookup.
            UserInfoModel mUserinfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext));
            // A bookmark value above -1 for this user and magazine id counts as read.
            if (SharedPreferencesUtil.getBookmark(mContext, mUserinfo.getId(), mSubNew.getMagId() + "") > -1) {
                mSubNew.setReadType(true);
            } else {
                int lastUpdate = mSubNew.getLastUpdate();
                if(mallLastUpDateTime <= lastUpdate) {
                    mallLastUpDateTime = lastUpdate;
                }
            }
        }
        /***比较最新订阅刊物时间和本地记录时间***/
        if(mallLastUpDateTime > SharedPreferencesUtil.getTabMagazineTime(mContext)) {
            VivaApplication.config.setTabIsNeedShow("mag_broadcast_key",true);
            VivaApplication.getInstance().sendMineBroadCast(true,"viva.ch.mag_broadcast_final");
        } else {
            VivaApplication.config.setTabIsNeedShow("mag_broadcast_key",false);
            VivaApplication.getInstance().sendMineBroadCast(false,"viva.ch.mag_broadcast_final");
        }
    }
}
