/*
 * Holds one signed-in user's session in memory: the user id, session id, user type and profile,
 * the subscribed and self-selected channel lists, the discovery page sets and banner, and upgrade
 * info. The public constructor parses a login response, writes the id and session to default
 * SharedPreferences and the profile to the user DAO, and rebuilds the subscription list from
 * "tagLibs" and "videoTags". createLoginFromFile rebuilds the same state from preferences and the
 * database instead. Every subscription factory goes through sCache, keyed "id_type_userId", so
 * repeated calls hand back one shared Subscription object whose fields are refreshed in place.
 * subscribe and unSubscribe change the in-memory lists at once and write the database either at
 * once or after a 100 ms Handler delay; commitUserSubCache uploads queued subscriptions and clears
 * the queue only on success.
 */
package viva.ch.meta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.VivaLog;

public class Login implements Serializable{

    private static final long serialVersionUID = 13234664574L;

    /** 用戶提交參數 */
    public String tagname;
    /**
     * Filled from the login response's "live" field with optInt, so a non-numeric value gives 0.
     */
    public int live;
    /**
     * Comes from the response "uid" or from the "lastId" preference, and is the user part of every
     * cache key built from this object's own id.
     */
    int uid;
    String sid;
    int subCount;

    /** 發現頁面拼接的數據 */
    ArrayList<SubscriptionSet> discoverDetailSubscriptionData ;
    /** 發現頁面精編數據 */
    ArrayList<SubscriptionSet> subscriptionData ;
    /** 訂閱頁面已訂閱數據 */
    ArrayList<Subscription> mScriptions;
    /** 訂閱頁面自選數據 */
    private ArrayList<Subscription> mSelfScriptions = new ArrayList<Subscription>();
    /** 用戶信息 */
    UserInfoModel mUserInfo;
    private TopicBlock bannerBlock;
    /** 用户类型 */
    int user_type;
    /**
     * Only set in createLoginFromFile, from the stored user record; a Login built from a login
     * response leaves it at 0.
     */
    int defHotCount;
    /** app 升级更新信息 */
    UpdateInfoModel updateInfoModel;

    /**
     * Maps "id_type_userId" to a single shared Subscription; for example id 5, type 1, user 42
     * gives key "5_1_42". Because callers receive the cached object, a change made through one
     * list shows up in every other list holding it.
     */
    private HashMap<String,Subscription> sCache = new HashMap<String, Subscription>();

    /**
     * Called only by createLoginFromFile, which then fills every field from storage.
     */
    private Login() {
    }

    public ArrayList<Subscription> getmScriptions() {
        return mScriptions;
    }
    /**
     * 构造一个订阅
     *
     * @param id
     *            频道id
     * @param type
     *            频道类型
     * @param user_id
     *            用户id
     * @return 订阅
     */
    public Subscription newSubscription(int id, int type, int user_id) {
        // Passing an empty name means a cached subscription keeps whatever name it already has.
        return newSubscription(id, type, user_id, "");
    }

    /**
     * 构造一个订阅
     *
     * @param id
     *            频道id
     * @param type
     *            频道类型
     * @param user_id
     *            用户id
     * @param name
     *            名称
     * @return
     */
    public Subscription newSubscription(int id, int type, int user_id,
                    String name) {
        // The cache is re-created whenever it is null, so the lookups below never dereference
        // null.
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        String key = id + "_" + type + "_" + user_id;
        // On a hit only the name can change, and only when a non-empty name is given; id, type and
        // user are already fixed by the key. The cached instance is returned, not a copy.
        if (sCache.containsKey(key)) {
            Subscription tmp = sCache.get(key);
            if (!TextUtils.isEmpty(name))
                tmp.setName(name);
            return sCache.get(key);
        }
        // On a miss a new object is filled from the arguments and stored, so the next call with
        // the same triple returns this instance.
        Subscription sc = new Subscription();
        sc.setId(id);
        sc.setType(type);
        sc.setUser_id(user_id);
        if (!TextUtils.isEmpty(name))
            sc.setName(name);
        sCache.put(key, sc);
        return sc;
    }

    /**
     * 构造一个自媒体订阅
     *
     * @param topic
     *            频道
     * @return
     */
    public Subscription newSelfMediaSubscription(TopicItem topic) {
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        // The literal "_10_" puts type 10 in the key, so this shares entries with any other
        // factory called with type 10 and the same user. For example, topic id 77 and uid 42 give
        // "77_10_42".
        String key = topic.getId() + "_10_" + getUid();
        if (sCache.containsKey(key)) {
            Subscription tmp = sCache.get(key);
            // On a hit the cover and name are always overwritten from the topic. The subscriber
            // count is only copied when the cached count is 0, so a non-zero count already held is
            // kept.
            tmp.setCoverUrl(topic.getImg());
            if (tmp.getSubcount() == 0)
                tmp.setSubcount(topic.getSubCount());
            tmp.setName(topic.getTitle());

            return tmp;
        }
        Subscription sc = new Subscription(topic);
        sCache.put(key, sc);
        return sc;
    }

    /**
     * 构造一个订阅
     *
     * @param id
     *            频道id
     * @param type
     *            频道类型
     * @param user_id
     *            用户id
     * @param jobj
     *            json数据
     * @return
     */
    public Subscription newSubscription(int id, int type, int user_id,
                    JSONObject jobj) {
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        String key = id + "_" + type + "_" + user_id;
        if (sCache.containsKey(key)) {
            // optInt returns 0 when "subCount" is missing, so a response without it leaves the
            // cached count unchanged; on a hit nothing else is refreshed.
            if (jobj.optInt("subCount") != 0)
                sCache.get(key).setSubcount(jobj.optInt("subCount"));
            return sCache.get(key);
        }
        // Unlike the JSON overload below, this builds the object with the third constructor
        // argument fixed to true.
        Subscription sc = new Subscription(jobj, user_id, true);
        sCache.put(key, sc);
        return sc;
    }

    /**
     * 构造一个订阅
     *
     * @param jobj
     *            json数据
     * @param uid
     *            用户id
     * @param type
     *            推荐类型
     * @param context
     *            上下文
     * @return
     */
    public Subscription newSubscription(JSONObject jobj, int uid, boolean type,
                    Context context) {
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        try {
            // getInt throws when "id" or "type" is absent or not numeric; the catch below logs it
            // and the method returns null.
            int tmpId = jobj.getInt("id");
            int tmpType = jobj.getInt("type");
            if (tmpId == 2075 && tmpType == 8 && uid == 2158397) {
                System.err.println("");
            }
            String key = tmpId + "_" + tmpType + "_" + uid;

            // On a hit logo, name and count are overwritten with optString and optInt results, so
            // fields missing from this JSON become "" or 0 rather than being kept.
            if (sCache.containsKey(key)) {
                Subscription tmp = sCache.get(key);
                tmp.setLogo(jobj.optString("logo"));
                tmp.setName(jobj.optString("name"));
                tmp.setSubcount(jobj.optInt("subCount"));

                return tmp;
            }
            Subscription sc = new Subscription(jobj, uid, type);
            sCache.put(key, sc);
            return sc;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造登录订阅
     *
     * @param jobj
     *            json数据
     * @param uid
     *            用户id
     * @param type
     *            推荐类型
     * @param context
     *            上下文
     * @return
     */
    public Subscription newSubscriptionLogin(JSONObject jobj, int uid,
                    boolean type, Context context) {

        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        try {
            // The key uses the id and type from the JSON and the uid argument, so the same channel
            // under another uid gets its own entry.
            int tmpId = jobj.getInt("id");
            int tmpType = jobj.getInt("type");
            String key = tmpId + "_" + tmpType + "_" + uid;

            if (sCache.containsKey(key)) {
                // On a hit only name, specialType and specialIndex are refreshed; logo and count
                // keep their cached values, and missing fields become "" or 0.
                Subscription tmp = sCache.get(key);
                tmp.setName(jobj.optString("name"));
                tmp.setSpecialType(jobj.optInt("specialType"));
                tmp.setSpecialIndex(jobj.optInt("specialIndex"));

                return tmp;
            }
            Subscription sc = new Subscription(jobj, uid, type);
            sCache.put(key, sc);
            return sc;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造周刊缓存订阅
     *
     * @param jobj
     *            json数据
     * @param uid
     *            用户id
     * @param type
     *            推荐类型
     * @param context
     *            上下文
     * @return
     */
    public Subscription newMagazine(JSONObject jobj, int uid, boolean type,
                    Context context) {
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();
        // The key is fixed to "-2_1_" plus the uid (uid 42 gives "-2_1_42") and the cache is never
        // checked. Each call therefore replaces the entry with a new object, and holders of the
        // previous object keep the old one.
        String key = "-2_1_" + uid;
        Subscription sc = new Subscription(jobj, uid, type);
        sCache.put(key, sc);
        return sc;

    }

    /**
     * 创建用户
     *
     * @param context
     *            上下文
     * @return 用户
     */
    public static Login createLoginFromFile(Context context) {
        // uid must be set before getUserInfo, which loads the user record by login.uid. The sid,
        // hot count and subscriber count are then copied from that record, so the record must
        // exist or getmUserInfo() returns null and these lines throw.
        Login login = new Login();
        login.uid = Login.getLoginId(context);
        login.user_type = Login.getUserType(context);
        login = Login.getUserInfo(login);
        login.sid = login.getmUserInfo().getSid();
        login.defHotCount = login.getmUserInfo().getDefHotCount();
        login.subCount = login.getmUserInfo().getUser_sub_count();
        // 从数据库获取所有订阅数据
        login = Login.getSubscriptionFormDB(login, context);
        return login;
    }

    /**
     * 更新数据库中订阅数量
     *
     * @param context
     *            上下文
     * @param result
     *            订阅数量的增减值
     */
    public void updateSubCount(Context context, int result) {
        // The argument is a delta added to the stored count. For example, a stored 5 with result
        // -1 gives 4. That value is written to the application's user object, to the cached user
        // model and to the database row.
        result += DAOFactory.getUserDAO().getUser(Login.getLoginId(context))
                        .getUser_sub_count();
        VivaApplication.getUser(context).setSubCount(result);
        DAOFactory.getUserDAO().getUser(Login.getLoginId(context))
                        .setUser_sub_count(result);
        DAOFactory.getUserDAO().updateUserSub(Login.getLoginId(context),
                        result);
    }

    /**
     * 从数据库获取订阅缓存
     *
     * @param context
     *            上下文
     * @return
     */
    public static ArrayList<Subscription> searchSubscribeAction(Context context) {
        // Returns the subscriptions queued in the local cache table for the user id currently
        // stored in preferences.
        ArrayList<Subscription> sc = DAOFactory.getSubscriptionDAO()
                        .getAllCache(Login.getLoginId(context));
        return sc;
    }

    /**
     * 从数据库获取用户信息
     *
     * @param login
     * @return
     */
    private static Login getUserInfo(Login login) {
        // Depends on login.uid having been set by the caller first.
        login.setmUserInfo(DAOFactory.getUserDAO().getUser(login.uid));
        return login;
    }

    /**
     * 从数据库获取所有订阅数据
     *
     * @param login
     * @param context
     *            上下文
     * @return
     */
    private static Login getSubscriptionFormDB(Login login, Context context) {

        login.setmSubScription(DAOFactory.getSubscriptionDAO()
                        .getMySubscription(Login.getLoginId(context), login));

        return login;
    }

    /**
     * 批量提交未上传的订阅
     *
     * @param context
     *            上下文
     */
    public static void commitUserSubCache(Context context) {
        VivaLog.d("CommonUtils", "Login: commitUserSubCache()");

        // The queued, not yet uploaded subscriptions for the current user.
        ArrayList<Subscription> sc = Login.searchSubscribeAction(context);

        if (sc.size() > 0) {

            // Only the first item with getIsVivaCity() == 1 is split out. The break right after
            // remove ends the for-each before it could touch the changed list, which would
            // otherwise throw ConcurrentModificationException. Any further city items stay in sc
            // and are sent with the plain ones.
            ArrayList<Subscription> cityTmp = new ArrayList<Subscription>();
            for (Subscription item : sc) {
                if (item.getIsVivaCity() == 1) {
                    cityTmp.add(item);
                    sc.remove(item);
                    break;
                }
            }

            // submit subscription
            boolean plainDone = true;
            // plainDone starts as true, so when only a city item is queued the city upload alone
            // decides whether the cache is cleared.
            if (sc.size() > 0) {
                VivaLog.d("CommonUtils", "Login: no city. submit data");
                plainDone = new HttpHelper().submitSub(sc).getData();
                // If the plain upload fails nothing is deleted, and every queued item is sent
                // again on the next call.
                if (plainDone && cityTmp.size() <= 0) {
                    VivaLog.d("CommonUtils", "Login:no city. clear database");
                    DAOFactory.getSubscriptionDAO().deleteAllCache(
                                    Login.getLoginId(context));
                    return;
                }
            }

            // The city item is sent on its own with the second submitSub argument set to false. If
            // either upload fails, deleteAllCache is skipped, so plain items that were already
            // accepted are also resent next time.
            if (cityTmp.size() > 0) {
                VivaLog.d("CommonUtils", "Login: has city. submit data");
                // A successful city upload clears the whole per-user cache only when the plain
                // items above were also sent.
                if (new HttpHelper().submitSub(cityTmp, false).getData() && plainDone) {
                    VivaLog.d("CommonUtils", "Login: has city. clear database");
                    DAOFactory.getSubscriptionDAO().deleteAllCache(
                                    Login.getLoginId(context));
                }
            }
        }
    }

    /**
     * 批量提交未上传的订阅
     */
    public static void commitUserSubWithTask() {

        // Hands the upload to AppUtil.startUnImportTask and uses the application context, so the
        // caller needs no Context of its own.
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                commitUserSubCache(VivaApplication.getAppContext());
            }
        });
    }

    /**
     * 设置訂閱頁面二級數據
     * @param jsonArray
     * @param context
     * @param typeId
     */
    public synchronized void setDiscoverDetailData(JSONArray jsonArray,Context context, int typeId){

        // A null array has the same effect as an empty one: the first detail set whose id equals
        // typeId loses its children and its count is set to 0. If no set matches, nothing changes.
        if(jsonArray == null){

            for(int i=0; i<getDiscoverDetailSubscriptionSet().size();i++){
                SubscriptionSet sub = getDiscoverDetailSubscriptionSet().get(i);

                if(sub.getId() == typeId){
                    sub.setChildren(null);
                    sub.setChildCount(0);
                    return;

                }

            }
            return;
        }
        if(jsonArray.length() >0 ){
            try {

                // All subscriptions are built through the cached factory before the target set is
                // searched. They are therefore created and cached even when no detail set has this
                // typeId.
                ArrayList<Subscription> addSubscriptions = new ArrayList<Subscription>();


                for (int j = 0; j< jsonArray.length(); j++){

                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    Subscription sub = newSubscription(jsonObject, uid, false, context);
                    addSubscriptions.add(sub);
                }

                // Only the first set with a matching id receives the list, and its child count is
                // set to the list size, for example 3 for a three-element array.
                for(int i=0; i<getDiscoverDetailSubscriptionSet().size();i++){
                    SubscriptionSet sub = getDiscoverDetailSubscriptionSet().get(i);

                    if(sub.getId() == typeId){
                        sub.setChildren(addSubscriptions);
                        sub.setChildCount(addSubscriptions.size());
                        return;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {

                for(int i=0; i<getDiscoverDetailSubscriptionSet().size();i++){
                    SubscriptionSet sub = getDiscoverDetailSubscriptionSet().get(i);
                    if(sub.getId() == typeId){

                        sub.setChildren(null);
                        sub.setChildCount(0);
                        return;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    public synchronized void setNewDiscoverData(JSONObject jsonObject, Context context) {
        // The detail list is cleared only when the main list is non-empty, so the two lists are
        // reset together.
        if(getSubscriptionSet()!= null && getSubscriptionSet().size()> 0){

            getSubscriptionSet().clear();
            getDiscoverDetailSubscriptionSet().clear();
        }
        // The banner's items are nulled only when it has any; the block itself is replaced below
        // only if the response carries "banner".
        if(getMagBannerList() != null && getMagBannerList().getCount() > 0){
            getMagBannerList().setTopicItems(null);
        }

        if (jsonObject.has("hotMag")) {// 精品六边形数据

            try {

                // The "hotMag" object gives one set with code 1001. It is built twice so the main
                // and detail lists hold separate objects, and setDiscoverDetailData can change a
                // detail set's children without changing the main one.
                JSONObject jsHotArray = jsonObject.getJSONObject("hotMag");

                Log.d("info", "setHotMagList--id \t " + uid);
                if (jsHotArray != null  ) {

                    // Going through getSubscriptionSet guarantees the field is non-null before
                    // add.
                    subscriptionData = getSubscriptionSet();
                    SubscriptionSet sub = new SubscriptionSet(jsHotArray, uid, this, context, 1001);
                    SubscriptionSet detailSub = new SubscriptionSet(jsHotArray, uid, this, context, 1001);
                    subscriptionData.add(sub);
                    getDiscoverDetailSubscriptionSet().add(detailSub);

                    Log.d("info", "~subscriptionData \t " + subscriptionData.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("mtlist")) {// 自媒体数据

            try {

                // Each "mtlist" element gives a pair of sets with code 1000, appended after the
                // hot set. Both lists stay index-aligned: one hot entry plus 3 mtlist entries
                // makes 4 sets in each, with the hot set at index 0.
                JSONArray jsMagArray = jsonObject.getJSONArray("mtlist");

                Log.d("info", "setMtlist--id \t " + uid);
                if (jsMagArray != null  ) {

                    subscriptionData = getSubscriptionSet();


                    // A failure on one element ends the loop in the catch below, but the sets
                    // added before it stay in both lists.
                    for (int i = 0; i < jsMagArray.length(); i++) {

                        JSONObject jMagObject = jsMagArray.getJSONObject(i);
                        SubscriptionSet sub = new SubscriptionSet(jMagObject, uid, this, context, 1000);
                        SubscriptionSet detailSub = new SubscriptionSet(jMagObject, uid, this, context, 1000);
                        subscriptionData.add(sub);
                        getDiscoverDetailSubscriptionSet().add(detailSub);
                    }

                    Log.d("info", "~subscriptionData \t " + subscriptionData.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("banner")) {// 九宫格数据
            try {
                JSONObject bannerObject = jsonObject.getJSONObject("banner");
                if (bannerObject != null) {
                    // The banner block is built from the "banner" object with a null second
                    // argument and stored through setMagBannerList.
                    bannerBlock = new TopicBlock(bannerObject, null);
                    setMagBannerList(bannerBlock);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    public TopicBlock getMagBannerList() {
        return bannerBlock;
    }

    public void setMagBannerList(TopicBlock magbannerList) {
        this.bannerBlock = magbannerList;
    }


    /**
     * 获取用户id
     *
     * @param context
     *            上下文
     * @return
     */
    public static int getLoginId(Context context) {

        // A null context falls back to the application context. When no id has been saved the
        // stored default is 0.
        if (context == null) {
            context = VivaApplication.getAppContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastId", 0);
    }
    /**
     * 获取应用版本是否第一次运行
     *
     * @return
     */
    public static boolean getIsFirstToVersionApp(Context context) {
        // The key is "v" followed by the version string, so each app version has its own flag. The
        // default of true means a version reads as first run until setIsFirstToVersionApp stores
        // false.
        StringBuffer key = new StringBuffer("v");
        key.append(VivaApplication.getInstance().getAppVerison());
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key.toString(), true);
    }

    /**
     * 设置应用版本运行
     *
     */
    public static void setIsFirstToVersionApp(Context context) {
        StringBuffer key = new StringBuffer("v");
        key.append(VivaApplication.getInstance().getAppVerison());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        pref.edit().putBoolean(key.toString(), false).commit();

    }

    /**
     * 获取用户类型
     *
     * @param context
     * @return
     */
    public static int getUserType(Context context) {

        if (context == null) {
            context = VivaApplication.getAppContext();
        }
        // Reads the user record for the stored login id and returns its type, so a record must
        // exist for that id.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(getLoginId(context));
        return user.getUser_type();
    }

    /**
     * 设置第三方认证
     *
     * @param authorizeModel
     * @param lastId
     */
    private static void setAuthModel(AuthorizeModel authorizeModel, int lastId) {

        // 游客登录
        if (authorizeModel.getType() == 1) {
            // When the model's type is 1 it is left untouched and no user record is read.
            return;
        }
        // Otherwise every field is replaced from the stored record for lastId, including the type
        // itself, so the type passed in is overwritten.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(lastId);
        authorizeModel.setType(user.getUser_type());
        authorizeModel.setShare_id(user.getShare_id());
        authorizeModel.setName(user.getUser_name());
        authorizeModel.setImage(user.getUser_image());
        authorizeModel.setToken(user.getUser_assesstoken());
        authorizeModel.setTime(user.getUser_expires_in());
    }

    /**
     * 构造登录用户
     *
     * @param jsonObject
     * @param context
     *            上下文
     * @param authorizeModel
     */
    public Login(JSONObject jsonObject, Context context, AuthorizeModel authorizeModel) {

        // The previous login id is read before parsing so it can be written back to preferences if
        // the JSON turns out malformed.
        int preLogin = getLoginId(context);
        VivaApplication.config.setPreLoginId(preLogin);
        synchronized (this) {

            // With null JSON the object stays empty: uid 0, mScriptions null and no user info.
            if (jsonObject != null) {
                try {
                    // 获取用户信息
                    UserInfoModel userInfoModel = new UserInfoModel();
                    // The type is read before setAuthModel may change authorizeModel, so user_type
                    // keeps the value passed in.
                    user_type = authorizeModel.getType();
                    userInfoModel.setUser_type(user_type);
                    VivaApplication.config.setUserType(user_type);
                    // Each login starts a fresh list, so subscriptions of a previous session are
                    // not carried into this object.
                    mScriptions = new ArrayList<Subscription>();

                    // The new id is saved to preferences at once because later steps, such as
                    // cleanMySub, look up the user through getLoginId(context).
                    if (jsonObject.has("uid")) {
                        uid = jsonObject.getInt("uid");
                        userInfoModel.setId(uid);
                        saveLoginId(uid, context);
                    }

                    // With no share id the authorize model is filled from the stored record for
                    // the new uid, and the user info gets no share id. Otherwise the given share
                    // id is stored on the user info.
                    if (TextUtils.isEmpty(authorizeModel.getShare_id())) {
                        setAuthModel(authorizeModel, uid);
                    } else {
                        userInfoModel.setShare_id(authorizeModel.getShare_id());
                    }

                    // The session id is kept in the field, on the user info and in the
                    // "lastSessionId" preference.
                    if (jsonObject.has("sid")) {
                        sid = jsonObject.getString("sid");
                        userInfoModel.setSid(sid);
                        saveSessionId(sid, context);
                    }
                    if (jsonObject.has("subCount")) {
                        subCount = jsonObject.getInt("subCount");
                        userInfoModel.setUser_sub_count(subCount);
                    }
                    // An empty token is ignored, so the model keeps its default token.
                    if (jsonObject.has("loginToken")) {
                        String loginToken = jsonObject.getString("loginToken");
                        if (!TextUtils.isEmpty(loginToken)) {
                            userInfoModel.setLoginToken(loginToken);
                        }
                    }
                    if (jsonObject.has("isUpdate")) {
                        boolean isUpdate = jsonObject.getBoolean("isUpdate");
                        userInfoModel.setUpdate(isUpdate);
                    }


                    if (jsonObject.has("hasGiftPacks")) {
                        boolean hasGiftPacks = jsonObject.getBoolean("hasGiftPacks");
                        userInfoModel.setHasGiftPacks(hasGiftPacks);
                    }

                    // nickName holds the "nickName" value and falls back to "name" when that is
                    // missing or empty. The same local is reused below to name self-media
                    // subscriptions.
                    String nickName = "";
                    if (jsonObject.has("nickName")) {

                        nickName = jsonObject.getString("nickName");
                        if (!TextUtils.isEmpty(nickName)) {
                            userInfoModel.setNickName(nickName);
                        }
                    }
                    if (TextUtils.isEmpty(nickName) && jsonObject.has("name")) {
                        nickName = jsonObject.getString("name");
                        if (!TextUtils.isEmpty(nickName)) {
                            userInfoModel.setNickName(nickName);
                        }
                    }
                    String user_image = "";
                    // Same fallback for the avatar: "headIcon" first, then "portrait" when the
                    // first is missing or empty.
                    if (jsonObject.has("headIcon")) {
                        user_image = jsonObject.getString("headIcon");
                        if (!TextUtils.isEmpty(user_image)) {
                            userInfoModel.setUser_image(user_image);
                        }

                    }

                    if ( TextUtils.isEmpty(user_image) && jsonObject.has("portrait")) {
                        user_image = jsonObject.getString("portrait");
                        if (!TextUtils.isEmpty(user_image)) {
                            userInfoModel.setUser_image(user_image);
                        }

                    }
                    // optInt turns a non-numeric "doc" or "docsProtocolRead" into 0 instead of
                    // throwing.
                    if(jsonObject.has("doc")){
                        int doc=jsonObject.optInt("doc");
                        userInfoModel.setDoc(doc);
                    }
                    if(jsonObject.has("docsProtocolRead")){
                        int docsProtocolRead=jsonObject.optInt("docsProtocolRead");
                        userInfoModel.setDocsProtocolRead(docsProtocolRead);
                    }
                    // The user is saved before subscriptions are handled, so the getUser(uid)
                    // lookups in the DB-fallback branch below see this record.
                    mUserInfo = userInfoModel;
                    //~保存用户信息到数据库中
                    DAOFactory.getUserDAO().addOrUpdateUser(userInfoModel);
                    if (jsonObject.has("tagName")) {
                        tagname = jsonObject.optString("tagName");
                    }

                    // With a non-empty "tagLibs" the user's local subscriptions are wiped and
                    // rebuilt from the response; an empty array loads them from the database
                    // instead. If the key is absent, neither happens and mScriptions stays empty.
                    if (jsonObject.has("tagLibs")) {
                        JSONArray array = jsonObject.getJSONArray("tagLibs");

                        // 处理完用户信息，开始组装已订阅数据
                        if (array != null && array.length() > 0) {

                            // 获取已订阅标签数据，并重新装配
                            //~清空本地订阅数据
                            cleanMySub(context);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Goes through the login factory, so an entry already cached for
                                // this id, type and uid is reused and only its name and special
                                // fields are refreshed.
                                Subscription sc = newSubscriptionLogin(item, uid,
                                                true, context);
                                sc.setIssubscribed(true);
                                sc.getIsVivaCity();
                                // For specialIndex 2 the name becomes tagname when one was given,
                                // else the nickname when non-empty; with tagname empty and
                                // nickname "abc" the name becomes "abc".
                                if (sc.getSpecialIndex() == 2) {// 自媒体
                                    if (StringUtil.isEmpty(tagname)) {
                                        if (!StringUtil.isEmpty(nickName)) {
                                            sc.setName(nickName);
                                        }
                                    } else {
                                        sc.setName(tagname);
                                    }
                                }
                                mScriptions.add(sc);
                                //~保存用户订阅信息到数据库
                                DAOFactory.getSubscriptionDAO().addSubscription(
                                                sc, uid);

                            }

                        } else {
                            // The stored list for uid becomes mScriptions. Empty names on
                            // specialIndex 2 entries are filled from the stored nickname, and each
                            // entry is registered with putSubscription, which never replaces an
                            // entry already cached.
                            mScriptions = DAOFactory.getSubscriptionDAO().getMySubscription(uid);

                            for(Subscription item:mScriptions){
                                item.getIsVivaCity();
                                if (item.getSpecialIndex() == 2) {// 自媒体
                                    if(TextUtils.isEmpty(item.getName())){
                                        UserInfoModel user = DAOFactory.getUserDAO().getUser(uid);
                                        item.setName(user.getNickName());
                                    }
                                }
                                putSubscription(item);
                            }

                        }
                    }
                    if (jsonObject.has("videoTags")) {{
                        // Video tags are appended only when contains() finds no equal entry. Since
                        // the factory returns cached instances, a tag with the same id, type and
                        // uid as a "tagLibs" entry is the same object and is skipped. These
                        // entries are not marked subscribed here.
                        JSONArray array = jsonObject.getJSONArray("videoTags");
                        if (array != null && array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                Subscription sc = newSubscriptionLogin(array.optJSONObject(i), uid, true, context);
                                if(!mScriptions.contains(sc)){
                                    mScriptions.add(sc);
                                    //~保存用户订阅信息到数据库
                                    DAOFactory.getSubscriptionDAO().addSubscription(sc, uid);
                                }
                            }
                        }
                    }

                    }

                    // Upgrade details are kept only when "upgradeInfo" is present; otherwise
                    // updateInfoModel stays null.
                    if (jsonObject.has("upgradeInfo")) {
                        JSONObject upJobj = jsonObject.getJSONObject("upgradeInfo");
                        if (upJobj != null) {
                            updateInfoModel = new UpdateInfoModel(upJobj);
                        }
                    }
                    // The raw "funcSwitch" string is stored through SharedPreferencesUtil without
                    // being parsed here.
                    if(jsonObject.has("funcSwitch")){
                        String funcSwitch=jsonObject.getString("funcSwitch");
                        SharedPreferencesUtil.setFuncSwitch(funcSwitch);
                    }
                    if(jsonObject.has("live")){
                        live=jsonObject.optInt("live");
                    }

                } catch (JSONException e) {
                    // Only the "lastId" preference is restored. The saved session id, the user row
                    // and the fields set before the failure are left as they are.
                    saveLoginId(preLogin, context);
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * 构造一个订阅操作
     *
     * @param sc
     *            订阅
     * @param activity
     *            活动
     * @param fm
     *            fragment
     * @return 是否成功
     */
    public synchronized int subscribe(final Subscription sc, Activity activity,
                    FragmentManager fm) {

        // The flag is set at once, while the two database writes run 100 ms later on a Handler.
        // new Handler() needs a Looper on the calling thread, and the Runnable reads the login id
        // when it runs rather than now.
        sc.setIssubscribed(true);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 将订阅添加到数据库
                DAOFactory.getSubscriptionDAO().addSubscription(sc, getLoginId(VivaApplication.getAppContext()));

                // 更新订阅信息
                DAOFactory.getSubscriptionDAO().changeSubscription(sc, getLoginId(VivaApplication.getAppContext()));

            }
        }, 100);
        // 如果已订阅数据中包含此项 则替换
        if (mScriptions.contains(sc))
            mScriptions.set(mScriptions.indexOf(sc), sc);
        else
            mScriptions.add(sc);
        // 将自媒体添加至自选数组
        if (sc.getType() == 10) {
            if (mSelfScriptions.contains(sc))
                mSelfScriptions.set(mSelfScriptions.indexOf(sc), sc);
            else
                mSelfScriptions.add(sc);
        }
        return 1;

    }

    /**
     * 构造一个取消订阅操作
     *
     * @param sc
     *            订阅
     * @param context
     *            上下文
     * @return 是否成功
     */
    public synchronized int unSubscribe(final Subscription sc, final Context context) {
        // 类型 1 与 8 以外的订阅直接退订
        if (sc.getType() != 1 && sc.getType() != 8) {

            // For types other than 1 and 8, every entry with the same id is removed whatever its
            // type; i-- compensates for the shift after a removal. With ids [3,5,3] and sc id 3,
            // the list becomes [5].
            for (int i = 0; i < this.mScriptions.size(); i++) {
                if (mScriptions.get(i).getId() == sc.getId()) {
                    mScriptions.remove(mScriptions.get(i));
                    i--;
                }
            }
            sc.setIssubscribed(false);
            // 添加至自选数组
            if (mSelfScriptions.contains(sc))
                mSelfScriptions.set(mSelfScriptions.indexOf(sc), sc);
            else
                mSelfScriptions.add(sc);
            // The database update and delete are deferred by 100 ms, as in subscribe.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 更新订阅信息
                    DAOFactory.getSubscriptionDAO().changeSubscription(sc, getLoginId(VivaApplication.getAppContext()));
                    DAOFactory.getSubscriptionDAO().deleteSubscription(sc, getLoginId(VivaApplication.getAppContext()));

                }
            }, 100);

            return 1;

        } else {// 类型 1 在没有剩余订阅时不予退订

            // For types 1 and 8 the stored count is read first. A type 1 item with a count of 0 or
            // less returns 1 with nothing changed, while type 8 is always removed. Removal here
            // uses equals and drops only the first match, and the database writes are immediate.
            int currentCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(getLoginId(context));
            if (sc.getType() == 1 && currentCount <= 0) {
                return 1;
            } else {
                this.mScriptions.remove(sc);
                sc.setIssubscribed(false);

                // ~更新订阅信息
                DAOFactory.getSubscriptionDAO().changeSubscription(sc, getLoginId(context));
                DAOFactory.getSubscriptionDAO().deleteSubscription(sc, getLoginId(context));
                return 1;
            }
        }
    }

    public int unSubscribeGuidance(Subscription sc, Context context) {
        // Removes from the application's current user object, which may be a different Login than
        // this one; the database writes follow at once.
        VivaApplication.getUser(context).getmSubScription().remove(sc);
        // ~更新订阅信息
        sc.setIssubscribed(false);
        DAOFactory.getSubscriptionDAO().changeSubscription(sc, getLoginId(context));
        // ~删除关系数据
        DAOFactory.getSubscriptionDAO().deleteSubscription(sc, getLoginId(context));
        return 1;
    }

    public boolean unSubscribeList(final ArrayList<Subscription> scList, final Context context) {

        // Each item is first dropped from the application user's list in memory, then both
        // database writes run once for the whole list.
        for (Subscription sc : scList) {

            unSubscribeItem(sc, context);
        }

        // ~更新订阅信息

        return DAOFactory.getSubscriptionDAO().changeSubscription(scList, getLoginId(context))
                        && DAOFactory.getSubscriptionDAO().deleteSubscription(scList, getLoginId(context));
    }

    private void unSubscribeItem(Subscription sc, Context context) {
        // City items are matched by id alone and only the first match is removed; unlike other
        // items, they are not added to the self-selected list.
        if (sc.getIsVivaCity() == 1) {
            final ArrayList<Subscription> temList = VivaApplication.getUser(context).getmSubScription();
            for (int i = 0; i < temList.size(); i++) {
                Subscription tem_sc = temList.get(i);
                if (sc.getId() == tem_sc.getId()) {

                    VivaApplication.getUser(context).getmSubScription().remove(i);
                    break;
                }
            }
        } else {
            // Other items are removed by equals and then placed in the self-selected list with
            // replace-or-add.
            VivaApplication.getUser(context).getmSubScription().remove(sc);
            if (mSelfScriptions.contains(sc)) {
                mSelfScriptions.set(mSelfScriptions.indexOf(sc), sc);
            } else {

                mSelfScriptions.add(sc);
            }
        }
        sc.setIssubscribed(false);
    }

    /**
     * 收藏
     *
     * @param collected
     *            收藏标识
     * @param context
     *            上下文
     */
    public boolean collect(boolean collected, Context context) {
        // Stores the collect flag on the user record for the id currently in preferences and
        // returns the DAO's result.
        return DAOFactory.getUserDAO().updateUserCollect((collected), Login.getLoginId(context));
    }

    /**
     * 清空本地订阅数据
     *
     * @param context
     */
    public void cleanMySub(Context context) {
        // Deletes every stored subscription for the id currently in preferences, which is why the
        // constructor saves the new uid before calling this.
        DAOFactory.getSubscriptionDAO().deleteAllSubByUser(Login.getLoginId(context));
    }

    /**
     * 保存用户id
     *
     * @param id
     * @param context
     */
    private void saveLoginId(int id, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so getLoginId sees the new id right after this returns.
        pref.edit().putInt("lastId", id).commit();

    }

    /**
     * 保存session
     *
     * @param sessionId
     * @param context
     */
    private void saveSessionId(String sessionId, Context context) {
        if (context == null) {
            context = VivaApplication.getAppContext();
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString("lastSessionId", sessionId).commit();
    }

    /**
     * 获取session
     *
     * @param context
     */
    public static String getSessionId(Context context) {
        if (context == null) {
            context = VivaApplication.getAppContext();
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // "0" is returned when no session has been saved.
        return pref.getString("lastSessionId", "0");
    }

    /**
     * 获取发现界面二级数据
     * @return
     */
    public ArrayList<SubscriptionSet> getDiscoverDetailSubscriptionSet() {
        // Lazily created so callers and setNewDiscoverData never receive null.
        if(discoverDetailSubscriptionData == null){
            discoverDetailSubscriptionData = new ArrayList<SubscriptionSet>();
        }
        return discoverDetailSubscriptionData;
    }
    /**
     * 设置发现界面二级数据
     * @param subscriptionData
     */
    public void setDiscoverDetailSubscriptionSet(ArrayList<SubscriptionSet> subscriptionData) {
        this.discoverDetailSubscriptionData = subscriptionData;
    }


    /**
     * 获取发现界面数据
     * @return
     */
    public ArrayList<SubscriptionSet> getSubscriptionSet() {
        // Same lazy creation for the main discovery list; setSubscriptionSet may replace it with
        // any list, including null.
        if(subscriptionData == null){
            subscriptionData = new ArrayList<SubscriptionSet>();
        }
        return subscriptionData;
    }
    /**
     * 设置订阅集合
     *
     * @param subscriptionData
     */
    public void setSubscriptionSet(ArrayList<SubscriptionSet> subscriptionData) {
        this.subscriptionData = subscriptionData;
    }

    /**
     * 获取自选数据
     * @return
     */
    public ArrayList<Subscription> getmSelfScriptions() {
        // Re-created when null, for example after setmSelfScriptions(null).
        if(mSelfScriptions == null){
            mSelfScriptions = new ArrayList<Subscription>();
        }
        return mSelfScriptions;
    }
    /**
     * 设置自选数据
     */
    public void setmSelfScriptions(ArrayList<Subscription> mSelfScriptions) {
        this.mSelfScriptions = mSelfScriptions;
    }
    /**
     * 获取用户信息
     * @return
     */
    public UserInfoModel getmUserInfo() {
        return mUserInfo;
    }

    /**
     * 设置用户信息
     * @param mUserInfo
     */
    public void setmUserInfo(UserInfoModel mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
    /**
     * 获取已订阅数据
     * @return
     */
    public ArrayList<Subscription> getmSubScription() {
        // Unlike the lazy getters above, this can return null for a Login built from null JSON.
        return mScriptions;
    }

    /**
     * 设置已订阅数据
     * @param mSubScription
     */
    public void setmSubScription(ArrayList<Subscription> mSubScription) {
        this.mScriptions = mSubScription;
    }

    public int getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getDefHotCount() {
        return defHotCount;
    }

    public UpdateInfoModel getUpdateInfoModel() {
        return updateInfoModel;
    }

    public void setUpdateInfoModel(UpdateInfoModel updateInfoModel) {
        this.updateInfoModel = updateInfoModel;
    }

    public void putSubscription(Subscription sc){
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();

        // The key uses the object's own user id, not this Login's uid. An existing entry is kept
        // and sc is ignored, so earlier factory results stay shared.
        String key = sc.getId()+"_"+sc.getType()+"_"+sc.getUser_id();
        if (sCache.containsKey(key)){
            return;
        }
        sCache.put(key,sc);
    }
    /**
     * 更新缓存
     * @param sc
     */
    public void updateSubscriptionCache(Subscription sc) {
        if (sCache == null)
            sCache = new HashMap<String, Subscription>();

        String key = sc.getId()+"_"+sc.getType()+"_"+sc.getUser_id();
        // Unlike putSubscription, this always makes sc the cached instance, so later factory calls
        // with the same id, type and user return sc.
        if (sCache.containsKey(key)){
            sCache.remove(key);
        }
        sCache.put(key,sc);
    }
}
