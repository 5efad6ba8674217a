/*
 * Runs a shop screen where the user tries decorations on a header avatar, buys the ones not yet
 * owned with gold, and on leaving saves and wears the chosen ones. init builds the views and
 * adapter, then getPersonInfo reads the local user row and puts the currently worn items on the
 * avatar, while getExpGold and getPropertyItems fetch gold and the item list over HTTP. HTTP
 * callbacks parse on their own thread and post view changes to the main looper. mTryingMiter holds
 * at most one upper and one middle try-on item and is shared by setMiter, cancelItem, the buy
 * handler and showBackDialog. A buy moves items from mBuyItems to mBoughtItems and stores the new
 * gold locally; leaving compares try-ons with the worn items and sends a wear request when they
 * differ.
 */
package viva.ch.fragment.me;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.fragment.me.data.PropertyItemBean;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.CircularImage;
import viva.ch.widget.ToastUtils;

/**
 * Handles taps on the cancel, back and buy views; the adapter also receives this fragment in its
 * constructor.
 */
public class PropertyShopFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PropertyShopFragment";
    /**
     * Key in mTryingMiter for the slot filled by items of type 1.
     */
    private final String MITER_UPPER = "miter_upper";
    /**
     * Key in mTryingMiter for the slot filled by items of any other type.
     */
    private final String MITER_MIDDLE = "miter_middle";
    /**
     * One of three buy response codes that end the buy callback with no message shown.
     */
    private final String BUY_ERROR_CODE = "-4601";

    private RelativeLayout rlMiterBuy;

    private TextView tvTotalGold, tvCancelProperty, tvUpperMiterName, tvMiddleMilterName, tvPersonGold;
    private ImageView ivUpperMilter, ivMiddleMilter;
    /**
     * Static, so the expand state outlives this fragment instance and init applies it again when
     * the view is recreated.
     */
    private static boolean isGroupOneOpen = true;// 分组1的展开标识，默认展开
    private static boolean isGroupTwoOpen = true;// 分组2的展开标识，默认展开

    private PropertyShopAdapter mAdapter;
    private ExpandableListView elListView;
    /**
     * Owned items (isBought true) and not-owned items (isBought false). parsePropertyFromData
     * rebuilds both, and a successful buy moves items from the second list to the first.
     */
    private List<PropertyItemBean> mBoughtItems = new ArrayList<>(), mBuyItems = new ArrayList<>();
    /**
     * Current try-on state: at most one item under MITER_UPPER and one under MITER_MIDDLE.
     */
    private HashMap<String, PropertyItemBean> mTryingMiter = new HashMap<>();
    private View mLayout;
    /**
     * Gold balance that the buy handler checks against the summed price. It is set from the local
     * row, then from the gold endpoint, then from each successful buy response.
     */
    private int mPersonGold = 0, mPersonExp = 0;
    // 黑色背景
    private final String mBackBGColor = "#444444";
    // 黑色提示标题字体
    private final String mBackTitleColor = "#999999";
    // 黑色提示内容字体
    private final String mBackContentColor = "#f3f3f3";
    // 按钮背景颜色
    private final String mBtnBgColor = "#4e4e4e";

    /**
     * Items worn according to the local user row, built by getPersonInfo. Parsing uses them to
     * mark owned items selected, and showBackDialog uses them to tell whether the try-ons changed.
     */
    private PropertyItemBean wearedUpperItem = null, wearedMiddleItem = null;
    /**
     * Unbought items sent in the latest buy request, kept so the success callback knows which
     * items to move into the owned list.
     */
    private PropertyItemBean buyingUpperItem = null, buyingMiddleItem = null;

    private CircleProgressBar mCircleExp;
    private CircularImage ivHeadImage;
    private Dialog mBackPrompt;
    /**
     * Written by showBackDialog and read later by the dialog's continue listener. A slot holding
     * an unbought item or no item stays 0.
     */
    private int upperId, middleId;
    /**
     * Set when the buy button sends the user to log in, so onResume can reload everything once
     * after returning.
     */
    private boolean isChangeLogin = false;
    /**
     * User type from the local row; after a sync, the item list is fetched again only when this is
     * above 1.
     */
    private int mUserType = 0;
    private MeUserInfo mMeInfo;
    private MeHandleFragmentActivity meActivity = null;
    /**
     * True from sending a buy request until its response arrives. While true, both cancel and a
     * second buy are refused.
     */
    private boolean isMitersInBuying = false;

    public static PropertyShopFragment newInstance() {
        return new PropertyShopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Hides the host activity's own header while this screen is shown.
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
        mBackPrompt = null;
        // The host must be a MeHandleFragmentActivity, otherwise this cast throws
        // ClassCastException.
        meActivity = (MeHandleFragmentActivity) getActivity();
        // Reset on each view creation so a flag left from an earlier view does not block buying.
        isMitersInBuying = false;
        mMeInfo = new MeUserInfo();
        return init();
    }

    @Override
    public void onResume() {
        // The back view is disabled when tapped; coming back to this screen enables it again.
        mLayout.findViewById(R.id.me_property_back).setEnabled(true);
        // Runs only once after a login attempt started from the buy button. If the user is still
        // not logged in, nothing is reset.
        if (isChangeLogin) {
            isChangeLogin = false;
            if (isLogin()) {
                // Drops all try-on state, views and both lists, then syncUserInfo reloads the user
                // and items for the new account.
                mTryingMiter.clear();
                rlMiterBuy.setVisibility(View.INVISIBLE);
                tvCancelProperty.setVisibility(View.INVISIBLE);
                tvUpperMiterName.setVisibility(View.INVISIBLE);
                tvMiddleMilterName.setVisibility(View.INVISIBLE);
                tvTotalGold.setText("");
                ivUpperMilter.setVisibility(View.INVISIBLE);
                ivMiddleMilter.setVisibility(View.INVISIBLE);
                mBoughtItems.clear();
                mBuyItems.clear();
                mAdapter.notifyDataSetChanged();
                syncUserInfo();
            }
        }
        super.onResume();

    }

    private View init() {
        // Inflated with no parent; onCreateView returns this view as the fragment root.
        mLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_property_shop, null);
        rlMiterBuy = (RelativeLayout) mLayout.findViewById(R.id.me_property_buy);
        tvTotalGold = (TextView) mLayout.findViewById(R.id.me_property_total_gold);
        tvCancelProperty = (TextView) mLayout.findViewById(R.id.me_property_cancel);
        tvUpperMiterName = (TextView) mLayout.findViewById(R.id.me_property_upper_miter_name);
        tvMiddleMilterName = (TextView) mLayout.findViewById(R.id.me_property_middle_miter_name);
        ivUpperMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_upper_miter);
        ivMiddleMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_middle_milter);
        tvPersonGold = (TextView) mLayout.findViewById(R.id.me_layout_person_gold_number);
        ivHeadImage = (CircularImage) mLayout.findViewById(R.id.me_layout_new_header_image);
        mCircleExp = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_new_header_experience);
        CircleProgressBar mCircleBlack = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_black_circle);
        mCircleBlack.setSignleColor(true, 0x333333);

        elListView = (ExpandableListView) mLayout.findViewById(R.id.me_property_lv);
        // 设置监听事件，记录分组的展开状态
        elListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Flips the stored flag for group 0 or 1. Returning false lets the list do its default
            // expand or collapse, so the flag follows the real state.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 0) {
                    if (isGroupOneOpen) {
                        isGroupOneOpen = false;
                    } else {
                        isGroupOneOpen = true;
                    }
                }
                if (groupPosition == 1) {
                    if (isGroupTwoOpen) {
                        isGroupTwoOpen = false;
                    } else {
                        isGroupTwoOpen = true;
                    }
                }
                return false;
            }
        });

        mAdapter = new PropertyShopAdapter(getActivity(), this);
        elListView.setAdapter(mAdapter);// 添加适配器
        // Applied after setAdapter so the groups exist when expandGroup is called.
        if (isGroupOneOpen == true) {
            elListView.expandGroup(0);
        }
        if (isGroupTwoOpen == true) {
            elListView.expandGroup(1);
        }

        // Stay hidden until setMiter puts an item in a slot.
        rlMiterBuy.setVisibility(View.INVISIBLE);
        tvCancelProperty.setVisibility(View.INVISIBLE);
        tvUpperMiterName.setVisibility(View.INVISIBLE);
        tvMiddleMilterName.setVisibility(View.INVISIBLE);

        mLayout.findViewById(R.id.me_property_cancel).setOnClickListener(this);
        mLayout.findViewById(R.id.me_property_back).setEnabled(true);
        mLayout.findViewById(R.id.me_property_back).setClickable(true);
        mLayout.findViewById(R.id.me_property_back).setFocusable(true);
        mLayout.findViewById(R.id.me_property_buy).setOnClickListener(this);
        mLayout.findViewById(R.id.me_property_back).setOnClickListener(this);
        // 获取个人信息、头像、等级经验
        getPersonInfo();
        getExpGold();
        // 获取道具列表
        getPropertyItems();

        // The head image also comes from the user DAO, besides the content provider load in
        // getPersonInfo.
        UserInfoModel meInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        GlideUtil.loadImage(this, meInfo.getUser_image(), 1.0f, R.drawable.me_miter_default_image, ivHeadImage, null);

        elListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return mLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_property_cancel:
                // Refused while a buy request is in flight, so items about to be moved to the
                // owned list are not dropped from the slots.
                if (isMitersInBuying) {
                    meActivity.showTipMessage(R.string.error_me_shop_in_buying);
                    return;
                }
                cancelItem();
                break;
            case R.id.me_property_back:
                // Disabled to stop repeated taps. onResume or the dialog's cancel paths enable it
                // again.
                mLayout.findViewById(R.id.me_property_back).setEnabled(false);
                showBackDialog();
                break;

            case R.id.me_property_buy:
                // 判断网络连接是否可用
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    ToastUtils.instance().showTextToast(R.string.me_no_network);
                    return;
                }
                // Users who are not logged in get a pingback and the login screen instead of a
                // purchase, and isChangeLogin makes onResume refresh on return.
                if (!isLogin()) {
                    // shop登录按钮点击pingback
                    PingBackBean pingbackBean = new PingBackBean("011090003", "", "01109", "01101");
                    PingBackUtil.JsonToString(pingbackBean, getActivity());
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        isChangeLogin = true;
                        UserLoginActivityNew.invoke(getActivity());
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                    return;
                }
                if (isMitersInBuying) {
                    meActivity.showTipMessage(R.string.error_me_shop_in_buying);
                    return;
                }
                // Sums prices of unbought try-ons only. Example: upper unbought with id "12" and
                // price "30", middle already owned gives upperp 12, middlep 0, totalGold 30. With
                // mPersonGold 20 the balance toast is shown and nothing is sent.
                int totalGold = 0;
                int upperp = 0, middlep = 0;
                // Cleared first so a previous buy's items cannot be moved again by this request's
                // callback.
                buyingUpperItem = null;
                buyingMiddleItem = null;
                PropertyItemBean upperMiter = mTryingMiter.get(MITER_UPPER);
                if (upperMiter != null && !upperMiter.isBought) {
                    // Integer.parseInt throws NumberFormatException if the id or price is not a
                    // plain integer string.
                    upperp = Integer.parseInt(upperMiter.mPropertyId);
                    totalGold += Integer.parseInt(upperMiter.mValue);
                    buyingUpperItem = upperMiter;
                }
                PropertyItemBean middleMiter = mTryingMiter.get(MITER_MIDDLE);
                if (middleMiter != null && !middleMiter.isBought) {
                    middlep = Integer.parseInt(middleMiter.mPropertyId);
                    totalGold += Integer.parseInt(middleMiter.mValue);
                    buyingMiddleItem = middleMiter;
                }
                if (totalGold > mPersonGold) {
                    ToastUtils.instance().showTextToast(R.string.error_me_property_buy_balance);
                    return;
                }
                // When both ids are 0 (no unbought try-on), buyProperty returns without a request.
                buyProperty(upperp, middlep);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否已登录
     *
     * @return true：已登录；false：未登录
     */
    private boolean isLogin() {
        UserInfoModel loginUser = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        if (loginUser == null) {
            return false;
        }
        int userType = loginUser.getUser_type();
        // Only user types 2, 3, 4 and 5 count as logged in; a missing user row counts as not
        // logged in.
        if (userType == 2 || userType == 3 || userType == 4 || userType == 5) {
            return true;
        } else {
            return false;
        }
    }

    private void getProperItems() {
        for (int i = 0; i < 10; i++) {
            PropertyItemBean bean = new PropertyItemBean();
            bean.mName = "miter" + i;
            bean.mValue = i + "";
            bean.mType = 0;
            mBoughtItems.add(bean);
        }

        for (int i = 0; i < 10; i++) {
            PropertyItemBean bean = new PropertyItemBean();
            bean.mName = "miter" + i;
            bean.mValue = i + "";
            bean.mType = 1;
            mBuyItems.add(bean);
        }
    }

    /**
     * 获取道具列表信息
     */
    private void getPropertyItems() {
        // The wait dialog is closed at the start of the response callback, whatever the status
        // code.
        showWaitDialog(R.string.me_property_shop_waiting_notice);
        String url = HttpHelper.URL_PROPERTY_RETRIEVE + HttpReq.buildPublicParams(getActivity(), null, false);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                VivaApplication.config.dismissDialogP();
                int httpCode = response.getResponseCode();
                if (httpCode != 200) {
                    meActivity.showTipMessage(R.string.error_net);
                    return;
                }
                String result = new String(response.getBytes());
                VivaLog.d(TAG, result + "");
                // Parsing runs on the callback thread; only the code that touches views and the
                // adapter is posted to the main looper.
                parsePropertyFromData(result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Worn owned items are put on the avatar again. If such an item is already
                        // in a try-on slot it is removed first, because setMiter takes an item out
                        // of a slot when it is tapped twice.
                        for (PropertyItemBean bean : mBoughtItems) {
                            if (bean.isSelected) {
                                PropertyItemBean upper = mTryingMiter.get(MITER_UPPER);
                                if (upper != null && upper.mPropertyId.equals(bean.mPropertyId)) {
                                    mTryingMiter.remove(MITER_UPPER);
                                } else {
                                    PropertyItemBean middle = mTryingMiter.get(MITER_MIDDLE);
                                    if (middle != null && middle.mPropertyId.equals(bean.mPropertyId)) {
                                        mTryingMiter.remove(MITER_MIDDLE);
                                    }
                                }
                                setMiter(bean);
                            }
                        }
                        // Hands the freshly parsed lists to the adapter.
                        mAdapter.setData(mBoughtItems, mBuyItems);
                    }
                });
            }
        });
        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    /**
     * 道具购买
     */
    private void buyProperty(int upperp, int middlep) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpHelper.URL_PROPERTY_BUY);
        sb.append(HttpReq.buildPublicParams(getActivity(), null, false));
        // Builds the ids list. Example: upperp 12, middlep 34 gives
        // "&goodids=12,34&issave=1&saveids=12,34"; only upperp 12 gives
        // "&goodids=12&issave=1&saveids=12".
        if (upperp > 0 && middlep > 0) {
            sb.append("&goodids=" + upperp + "," + middlep);
            sb.append("&issave=1");
            sb.append("&saveids=" + upperp + "," + middlep);
        } else if (upperp > 0) {
            sb.append("&goodids=" + upperp);
            sb.append("&issave=1");
            sb.append("&saveids=" + upperp);
        } else if (middlep > 0) {
            sb.append("&goodids=" + middlep);
            sb.append("&issave=1");
            sb.append("&saveids=" + middlep);
        } else {
            // Nothing to buy. No request is sent and isMitersInBuying stays false.
            return;
        }

        String type = null;
        String token = null;
        Cursor cursor = null;
        // Type and token come from the local user row. If the row is missing or the query fails,
        // both stay null and their parameters are left off the URL.
        try {
            String mIDString = Login.getLoginId(VivaApplication.getAppContext()) + "";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{mIDString}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    type = cursor.getString(cursor.getColumnIndex("user_type"));
                    token = cursor.getString(cursor.getColumnIndex("login_token"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Set only once the request is certain to be sent, and cleared first thing in the callback
        // on every outcome.
        isMitersInBuying = true;
        if (!TextUtils.isEmpty(type)) {
            sb.append("&type=" + type);
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=" + token);
        }
        String url = sb.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                isMitersInBuying = false;
                int code = response.getResponseCode();
                if (code != 200) {
                    meActivity.showTipMessage(R.string.error_net);
                    return;
                }
                String result = new String(response.getBytes());
                VivaLog.d(TAG, result + "");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    // These three codes end the callback silently, leaving lists, gold and the buy
                    // bar as they were.
                    if (BUY_ERROR_CODE.equals(responseCode) || "-4602".equals(responseCode)
                            || "-4603".equals(responseCode)) {
                        return;
                    }

                    // With code "0", data "-1" shows the low-balance tip, "-2" shows the
                    // already-owned tip, and any other value is taken as the new gold balance.
                    if ("0".equals(responseCode)) {
                        if ("-1".equals(data)) {
                            meActivity.showTipMessage(R.string.error_me_property_buy_balance);
                        } else if ("-2".equals(data)) {
                            meActivity.showTipMessage(R.string.error_me_property_buy_exist);
                        } else {
                            // Example: data "70" sets mPersonGold to 70, and that value is then
                            // shown and stored.
                            mPersonGold = Integer.parseInt(data);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The gold is written to the local row before the detach
                                    // check, so the stored balance updates even if the fragment
                                    // has left its activity.
                                    String user_id = Login.getLoginId(VivaApplication.getAppContext()) + "";
                                    ContentValues values = new ContentValues();
                                    values.put("currency", mPersonGold);
                                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{user_id});
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    rlMiterBuy.setVisibility(View.INVISIBLE);

                                    // Each bought item is flagged owned and inserted at the head
                                    // of the owned list. When both slots were bought, the middle
                                    // item ends up first.
                                    if (buyingUpperItem != null && !buyingUpperItem.isBought) {
                                        buyingUpperItem.isBought = true;
                                        mBoughtItems.add(0, buyingUpperItem);
                                        mBuyItems.remove(buyingUpperItem);
                                    }
                                    if (buyingMiddleItem != null && !buyingMiddleItem.isBought) {
                                        buyingMiddleItem.isBought = true;
                                        mBoughtItems.add(0, buyingMiddleItem);
                                        mBuyItems.remove(buyingMiddleItem);
                                    }
                                    // Shows the new balance and clears the total price now that
                                    // nothing in the slots is unbought.
                                    tvPersonGold.setText(mPersonGold + "");

                                    tvTotalGold.setText("");
                                    mAdapter.setData(mBoughtItems, mBuyItems);
                                    mAdapter.notifyDataSetChanged();

                                    meActivity.showTipMessage(R.string.me_miter_buy_succes);
                                }
                            });

                        }
                    } else {
                        meActivity.showTipMessage(R.string.me_miter_buy_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    /**
     * 道具穿戴
     */
    private void wearProperty(int upperp, int middlep) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpHelper.URL_PROPERTY_WEAR);
        sb.append(HttpReq.buildPublicParams(getActivity(), null, false));
        // A wear request with both ids 0 sends an empty "&goodids=", which asks the server to wear
        // nothing.
        if (upperp > 0 && middlep > 0) {
            sb.append("&goodids=" + upperp + "," + middlep);
        } else if (upperp > 0) {
            sb.append("&goodids=" + upperp);
        } else if (middlep > 0) {
            sb.append("&goodids=" + middlep);
        } else {
            sb.append("&goodids=");
        }

        String type = null;
        String token = null;
        Cursor cursor = null;
        try {
            String mIDString = Login.getLoginId(VivaApplication.getAppContext()) + "";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{mIDString}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    type = cursor.getString(cursor.getColumnIndex("user_type"));
                    token = cursor.getString(cursor.getColumnIndex("login_token"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(type)) {
            sb.append("&type=" + type);
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=" + token);
        }
        String url = sb.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                int code = response.getResponseCode();
                if (code != 200) {
                    meActivity.showTipMessage(R.string.me_miter_wear_failure);
                    return;
                }
                String result = new String(response.getBytes());
                VivaLog.d(TAG, result + "");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("code");
                    String data = jsonObject.getString("data");
                    // These two codes end the callback with no message.
                    if ("-3604".equals(responseCode) || "-3605".equals(responseCode)) {
                        return;
                    }

                    // With code "0", data "-2" is silent, "-1" and "0" show their error tips, and
                    // any other value counts as success.
                    if ("0".equals(responseCode)) {
                        if ("-2".equals(data)) {
                            // -2 不提示
                        } else if ("-1".equals(data)) {
                            meActivity.showTipMessage(R.string.error_me_keep_failure);
                        } else if ("0".equals(data)) {
                            meActivity.showTipMessage(R.string.error_me_nonown_miter);
                        } else {
                            // 通知刷新个人页
                            Intent intent = new Intent("me_refresh_action");
                            intent.putExtra("me_refresh_all", 1);
                            VivaApplication.getAppContext().sendBroadcast(intent);
                            meActivity.showTipMessage(R.string.me_miter_wear_success);
                        }

                    } else {
                        // A failure with any non-zero code is shown only while the user still
                        // counts as logged in.
                        if (isLogin()) {
                            meActivity.showTipMessage(R.string.me_miter_wear_failure);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    private void parsePropertyFromData(String result) {
        // Cleared before parsing. A null result leaves both lists empty, and a JSONException
        // part-way leaves only the items read so far.
        mBoughtItems.clear();
        mBuyItems.clear();
        if (result == null) {
            return;
        }
        try {
            JSONObject respObjcet = new JSONObject(result);
            // Expects data.haveGoods and data.notHaveGoods arrays whose entries carry name, price,
            // img, type and id.
            JSONObject dataObject = respObjcet.getJSONObject("data");
            JSONArray haveArray = dataObject.getJSONArray("haveGoods");
            for (int i = 0; i < haveArray.length(); i++) {
                PropertyItemBean bean = new PropertyItemBean();
                JSONObject json = (JSONObject) haveArray.get(i);
                bean.mName = json.getString("name");
                // The price is read as a long, cast to int and stored as text. Example: 30 gives
                // "30".
                bean.mValue = String.valueOf((int) json.getLong("price"));
                bean.mImageUrl = json.getString("img");
                bean.mType = json.getInt("type");
                bean.mPropertyId = json.getString("id");
                bean.isBought = true;
                // An owned item whose id matches the worn upper or middle item starts out
                // selected, so the main-thread loop in getPropertyItems puts it on the avatar.
                if (wearedUpperItem != null && wearedUpperItem.mPropertyId != null
                        && wearedUpperItem.mPropertyId.equals(bean.mPropertyId)) {
                    bean.isSelected = true;
                } else if (wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null
                        && wearedMiddleItem.mPropertyId.equals(bean.mPropertyId)) {
                    bean.isSelected = true;
                }
                mBoughtItems.add(bean);
            }
            JSONArray notHaveArray = dataObject.getJSONArray("notHaveGoods");
            for (int i = 0; i < notHaveArray.length(); i++) {
                PropertyItemBean bean = new PropertyItemBean();
                JSONObject json = (JSONObject) notHaveArray.get(i);
                bean.mName = json.getString("name");
                bean.mValue = String.valueOf((int) json.getLong("price"));
                bean.mImageUrl = json.getString("img");
                bean.mType = json.getInt("type");
                bean.mPropertyId = json.getString("id");
                bean.isBought = false;
                mBuyItems.add(bean);
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * 设置头像点击事件
     *
     * @param item
     */
    public void setMiter(PropertyItemBean item) {
        // 类型1戴在上方，其余戴在中间
        if (item.mType == 1) {
            PropertyItemBean itemUpper = mTryingMiter.get(MITER_UPPER);
            if (itemUpper != null) {
                itemUpper.isSelected = false;
            }
            mTryingMiter.remove(MITER_UPPER);
            if (itemUpper != null && itemUpper.mPropertyId.equals(item.mPropertyId)) {
                tvUpperMiterName.setVisibility(View.INVISIBLE);
                ivUpperMilter.setVisibility(View.INVISIBLE);
                item.isSelected = false;
            } else {
                mTryingMiter.put(MITER_UPPER, item);
                tvUpperMiterName.setVisibility(View.VISIBLE);
                tvUpperMiterName.setText(item.mName);
                ivUpperMilter.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, item.mImageUrl, 1.0f, ivUpperMilter, null);
            }
        } else {
            PropertyItemBean itemMiddle = mTryingMiter.get(MITER_MIDDLE);
            if (itemMiddle != null) {
                itemMiddle.isSelected = false;
            }
            mTryingMiter.remove(MITER_MIDDLE);
            if (itemMiddle != null && itemMiddle.mPropertyId.equals(item.mPropertyId)) {
                tvMiddleMilterName.setVisibility(View.INVISIBLE);
                ivMiddleMilter.setVisibility(View.INVISIBLE);
                item.isSelected = false;
            } else {
                mTryingMiter.put(MITER_MIDDLE, item);
                tvMiddleMilterName.setVisibility(View.VISIBLE);
                tvMiddleMilterName.setText(item.mName);
                ivMiddleMilter.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, item.mImageUrl, 1.0f, ivMiddleMilter, null);
            }
        }

        // Recomputes the price of unbought try-ons. Example: upper unbought at "30" and middle
        // unbought at "20" show 50 and the buy bar. If both are owned or the slots are empty, the
        // bar is hidden.
        int totalGold = 0;
        boolean buyState = false;
        PropertyItemBean itemUpper = mTryingMiter.get(MITER_UPPER);
        if (itemUpper != null && !itemUpper.isBought) {
            totalGold += Integer.parseInt(itemUpper.mValue);
            buyState = true;
        }
        PropertyItemBean itemMiddle = mTryingMiter.get(MITER_MIDDLE);
        if (itemMiddle != null && !itemMiddle.isBought) {
            totalGold += Integer.parseInt(itemMiddle.mValue);
            buyState = true;
        }
        if (buyState) {
            tvTotalGold.setText(totalGold + "");
            rlMiterBuy.setVisibility(View.VISIBLE);
        } else {
            rlMiterBuy.setVisibility(View.INVISIBLE);
        }

        // The cancel view is shown while either slot holds an item.
        if (itemUpper != null || itemMiddle != null) {
            tvCancelProperty.setVisibility(View.VISIBLE);
        } else {
            tvCancelProperty.setVisibility(View.INVISIBLE);
        }
        // Redraws the list so the selection state of changed items shows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only clears the local try-on state and views. Nothing is sent to the server or written to
     * the local row here.
     */
    private void cancelItem() {
        PropertyItemBean itemUpper = mTryingMiter.get(MITER_UPPER);
        if (itemUpper != null) {
            itemUpper.isSelected = false;
        }

        PropertyItemBean itemMiddle = mTryingMiter.get(MITER_MIDDLE);
        if (itemMiddle != null) {
            itemMiddle.isSelected = false;
        }
        // After clearing, a later back tap sees both slots empty and, if anything was worn, saves
        // and wears nothing.
        mTryingMiter.clear();

        tvTotalGold.setText("");
        tvUpperMiterName.setVisibility(View.INVISIBLE);
        tvMiddleMilterName.setVisibility(View.INVISIBLE);
        rlMiterBuy.setVisibility(View.INVISIBLE);
        tvCancelProperty.setVisibility(View.INVISIBLE);
        ivMiddleMilter.setVisibility(View.INVISIBLE);
        ivUpperMilter.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取个人信息
     */
    private void getPersonInfo() {
        // Loads gold, experience, worn items, head image and user type from the local row for the
        // logged-in id.
        Cursor cursor = null;
        try {
            String mIDString = Login.getLoginId(VivaApplication.getAppContext()) + "";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{mIDString}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mPersonGold = cursor.getInt(cursor.getColumnIndex("currency"));
                    mPersonExp = cursor.getInt(cursor.getColumnIndex("exp_scores"));
                    tvPersonGold.setText(mPersonGold + "");
                    // Worn items are built with price "0" and flagged owned and selected, so they
                    // never add to the buy total.
                    wearedUpperItem = new PropertyItemBean();
                    wearedUpperItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
                    wearedUpperItem.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
                    wearedUpperItem.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
                    wearedUpperItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
                    wearedUpperItem.mValue = "0";
                    wearedUpperItem.isBought = true;
                    wearedUpperItem.isSelected = true;

                    wearedMiddleItem = new PropertyItemBean();
                    wearedMiddleItem.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
                    wearedMiddleItem.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
                    wearedMiddleItem.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
                    wearedMiddleItem.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
                    wearedMiddleItem.mValue = "0";
                    wearedMiddleItem.isBought = true;
                    wearedMiddleItem.isSelected = true;

                    String imageUrl = cursor.getString(cursor.getColumnIndex("user_image"));
                    GlideUtil.loadImage(getActivity(), imageUrl, 1.0f, ivHeadImage, null);
                    mUserType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    // An empty image URL is treated as no item worn in that slot, so setMiter is
                    // not called for it.
                    if (!TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
                        setMiter(wearedUpperItem);
                    }
                    if (!TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
                        setMiter(wearedMiddleItem);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Decides how leaving the screen proceeds by comparing each try-on slot with the worn item in
     * that slot.
     */
    public void showBackDialog() {
        boolean needWear = false;

        upperId = 0;
        middleId = 0;
        boolean isUpperSame = true;
        PropertyItemBean upperMiter = mTryingMiter.get(MITER_UPPER);
        // needWear becomes true when a slot holds an unbought item. An owned try-on puts its id
        // into upperId.
        if (upperMiter != null) {
            if (!upperMiter.isBought) {
                needWear = true;
            } else {
                upperId = Integer.parseInt(upperMiter.mPropertyId);
            }
            // The slot counts as unchanged when its try-on has the worn item's id.
            if (wearedUpperItem != null && wearedUpperItem.mPropertyId != null
                    && wearedUpperItem.mPropertyId.equals(upperMiter.mPropertyId)) {
                isUpperSame = true;
            } else {
                isUpperSame = false;
            }
        } else {
            // With the slot empty, it counts as changed only if something with an image was worn
            // there.
            if (wearedUpperItem != null && !TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
                isUpperSame = false;
            } else {
                isUpperSame = true;
            }
        }
        boolean isMiddleSame = true;
        PropertyItemBean middleMiter = mTryingMiter.get(MITER_MIDDLE);
        if (middleMiter != null) {
            if (!middleMiter.isBought) {
                needWear = true;
            } else {
                middleId = Integer.parseInt(middleMiter.mPropertyId);
            }
            if (wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null
                    && wearedMiddleItem.mPropertyId.equals(middleMiter.mPropertyId)) {
                isMiddleSame = true;
            } else {
                isMiddleSame = false;
            }
        } else {
            if (wearedMiddleItem != null && !TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
                isMiddleSame = false;
            } else {
                isMiddleSame = true;
            }
        }

        // No change in either slot: just go back, finishing the activity when AppUtil.back returns
        // true.
        if (isUpperSame && isMiddleSame) {
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        // Stores the owned try-ons, or cleared slots, in the local row before any wear request.
        saveTableItem(upperMiter, middleMiter);
        // Both slots emptied: the server is asked to wear nothing.
        if (upperMiter == null && middleMiter == null) {
            wearProperty(0, 0);
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        // Every try-on is owned: wear them without asking.
        if (!needWear) {
            wearProperty(upperId, middleId);
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        // Some try-on is unbought. The dialog lets the user stay, or leave wearing only the owned
        // ones. Example: upper owned id 12 and middle unbought gives upperId 12, middleId 0, so
        // continue sends "&goodids=12".
        mBackPrompt = new Dialog(getActivity(), R.style.person_info_dialog);
        mBackPrompt.setContentView(R.layout.me_property_back_dialog);
        WindowManager.LayoutParams p = mBackPrompt.getWindow().getAttributes();  //获取对话框当前的参数值
        // Width is set from the application config width minus 10 and applied through
        // setAttributes.
        p.width = VivaApplication.config.getWidth() - 10;
        mBackPrompt.getWindow().setAttributes(p);     //设置生效
        mBackPrompt.findViewById(R.id.me_miter_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBackPrompt != null) {
                    mBackPrompt.dismiss();
                    mBackPrompt = null;
                }
                mLayout.findViewById(R.id.me_property_back).setEnabled(true);
            }
        });
        mBackPrompt.findViewById(R.id.me_miter_continue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBackPrompt != null) {
                    mBackPrompt.dismiss();
                    mBackPrompt = null;
                }
                wearProperty(upperId, middleId);
                if (AppUtil.back(getFragmentManager())) {
                    getActivity().finish();
                }
            }
        });
        // Closing with the back key acts like the cancel button: the back view is enabled again
        // and the fragment stays.
        mBackPrompt.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mBackPrompt = null;
                mLayout.findViewById(R.id.me_property_back).setEnabled(true);
            }
        });
        mBackPrompt.getWindow().setGravity(Gravity.BOTTOM);
        // Touching outside does not close it, so only the two buttons or the back key do.
        mBackPrompt.setCanceledOnTouchOutside(false);
        mBackPrompt.show();
    }

    private void saveTableItem(PropertyItemBean upperMiter, PropertyItemBean middleMiter) {
        // With no network, nothing is written to the local row.
        if (!NetworkUtil.isNetConnected(getActivity())) {
            return;
        }
        // An empty slot is written as blank id, name and URL with type 0; an owned item writes its
        // own fields. A slot holding an unbought item is left unchanged, matching the 0 id that
        // wearProperty receives for it.
        if (upperMiter == null || upperMiter.isBought) {
            try {
                ContentValues values = new ContentValues();
                if (upperMiter == null) {
                    values.put("miter_up_id", "");
                    values.put("miter_up_name", "");
                    values.put("miter_up_url", "");
                    values.put("miter_up_type", 0);
                } else {
                    values.put("miter_up_id", upperMiter.mPropertyId);
                    values.put("miter_up_name", upperMiter.mName);
                    values.put("miter_up_url", upperMiter.mImageUrl);
                    values.put("miter_up_type", upperMiter.mType);
                }
                String user_id = Login.getLoginId(VivaApplication.getAppContext()) + "";
                getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{user_id});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (middleMiter == null || middleMiter.isBought) {
            try {
                ContentValues values = new ContentValues();
                if (middleMiter == null) {
                    values.put("miter_middle_id", "");
                    values.put("miter_middle_name", "");
                    values.put("miter_middle_url", "");
                    values.put("miter_middle_type", 0);
                } else {
                    values.put("miter_middle_id", middleMiter.mPropertyId);
                    values.put("miter_middle_name", middleMiter.mName);
                    values.put("miter_middle_url", middleMiter.mImageUrl);
                    values.put("miter_middle_type", middleMiter.mType);
                }
                String user_id = Login.getLoginId(VivaApplication.getAppContext()) + "";
                getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{user_id});

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Shows the app-wide progress dialog that the HTTP callbacks later close with dismissDialogP.
     */
    private void showWaitDialog(int resId) {
        VivaApplication.config.showDialogP(resId, getActivity());
    }

    /**
     * 返回连接URL
     *
     * @return 连接
     */
    private String getUrl() {

        // Builds the user-info URL with a thirdname parameter.
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append(HttpHelper.URL_NEW_USER_INFO);
        resultBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
        // Only user types 2, 3 and 5 with a non-empty name send the UTF-8 URL-encoded name; every
        // other case sends "&thirdname=" with no value.
        if (user != null && !TextUtils.isEmpty(user.getUser_name())) {
            if (user.getUser_type() == 2
                    || user.getUser_type() == 3
                    || user.getUser_type() == 5) {
                try {
                    resultBuilder.append("&thirdname=" + URLEncoder.encode(user.getUser_name(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                resultBuilder.append("&thirdname=");
            }
        } else {
            resultBuilder.append("&thirdname=");
        }

        return resultBuilder.toString();
    }

    /**
     * 请求个人信息
     */
    private void syncUserInfo() {
        // Called after a login change. It refreshes the user from the server, then reloads local
        // data and the item list.
        showWaitDialog(R.string.me_shop_sync_message);
        String url = getUrl();
        Log.d("info","请求个人信息getUserInfo---url"+url);

        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                VivaApplication.config.dismissDialogP();
                int responseCode = response.getResponseCode();
                // On a non-200 status the dialog is already closed and nothing is reloaded.
                if (responseCode != 200) {
                    return;
                }
                byte[] result = response.getBytes();
                if (result != null && result.length > 0) {
                    String resultStr = new String(result);
                    Log.d("请求个人信息info", "getUserInfo_content" + resultStr);
                    // The MeUserInfo passed to the parser is not kept by this method.
                    JsonDataParser.parsePersonInfo(resultStr, new MeUserInfo());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     // Runs on the main thread. getPersonInfo reads the
                                                                     // local row again and fills the slots, and items are
                                                                     // fetched again only for user types above 1.
                                                                     getPersonInfo();
                                                                     if (mUserType > 1) {
                                                                         getPropertyItems();
                                                                     }
                                                                 }
                                                             }

                    );

                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    /**
     * 获取经验和金币数量
     */
    public void getExpGold() {

        // Fetches the current gold balance and replaces the locally stored value with it.
        String url = HttpHelper.URL_EXP_GOLD + HttpReq.buildPublicParams(getActivity(), null, false);

        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                int code = response.getResponseCode();
                Log.e("金币经验接口       ", code + "");
                if (code != 200)
                    return;
                // A null body becomes an empty string, so the parse is skipped.
                String result = response.getBytes() != null ? new String(response.getBytes()) : "";
                if (!TextUtils.isEmpty(result)) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String responseCode = jsonObject.getString("code");
                        // Any code other than "0" leaves the gold unchanged.
                        if (!"0".equals(responseCode)) {
                            return;
                        }
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        mMeInfo.mCurrency = dataObject.getInt("currency");
                        ContentValues values = new ContentValues();
                        values.put("currency", mMeInfo.mCurrency);
                        String mIDstring =  Login.getLoginId(VivaApplication.getAppContext()) + "";
                        // The local row and mPersonGold are updated on the callback thread; only
                        // the text view update is posted to the main looper.
                        VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{mIDstring});
                        mPersonGold = mMeInfo.mCurrency;
                        Log.e("金币经验接口       ", mPersonGold + "");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tvPersonGold.setText(String.valueOf(mPersonGold));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }
}
