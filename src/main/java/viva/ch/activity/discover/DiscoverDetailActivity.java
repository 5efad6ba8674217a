/*
 * Shows one subscription set, passed in through the launching intent, as a list of its child
 * subscriptions laid out three per row, each with a subscribe checkbox. initView reads the set and
 * its id, then searchMagId either fetches that id from the server or reuses cached data. The HTTP
 * callback stores the result on the user object and routes a flag through runOnMainThread, which
 * rebuilds the title, the row list and the adapter on the UI thread. Subscribe toggles update the
 * row, the user's subscription sets and the intent's set, and finish copies the intent set's flags
 * back into the user's sets. EventBus events with id 10020 also update those flags.
 */
package viva.ch.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.bean.EventData;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.ToastUtils;

/**
 * Screen activity; the intent's set (subSet), the cached detail sets (mLocalData) and the
 * displayed children (list) are shared state that the network callback, the adapter and the click
 * listeners all read and mutate.
 */
public class DiscoverDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView filter;
    private TextView discover_title;
    private RelativeLayout discover_header;
    /**
     * Filled only by getGridViewData; the adapter reads list, not this field.
     */
    private ArrayList<SubscriptionSet> magData;
    private ListView listView;
    private Adapter adapter;
    private LinearLayout loading;
    /**
     * Screen width in pixels, read once in initView and used by calImageView to size every cover
     * image.
     */
    private int width;

    private TextView reFreshTv;
    private ImageView netConnectionFailedImg;
    private View viewFailed;
    /**
     * Set from the intent extra; its children are mutated in place by subscribe clicks and events,
     * and finish copies their flags into the user's sets.
     */
    SubscriptionSet subSet;
    private String name;
    private  Context context;

    /**
     * Set id restored from saved state; onCreate compares it with id to decide whether to restore
     * the saved title.
     */
    public int mSearchId;

    /**
     * These three are final fields with constant initializers, so they count as constant
     * expressions and can be used as case labels in runOnMainThread's switch.
     */
    private final int showProgressFlag = 1;
    private final int showNull = 3;
    private final int loadFragment = 5;

    private int id;
    /**
     * Detail sets read back from the user object after a fetch; null until the first fetch
     * finishes, which makes searchMagId go to the network.
     */
    ArrayList<SubscriptionSet> mLocalData;
    /**
     * Flat list of subscriptions shown by Adapter, three per row; replaced wholesale before each
     * setList call.
     */
    private ArrayList<Subscription> list;
    /**
     * Extra key under which invoke stores the set; initView reads the same literal, so both must
     * stay equal.
     */
    public static final String DETAIL_KEY = "discovery_detail";

    /**
     * Starts this screen for the given set; the set travels as a Serializable extra, so the
     * activity works on a deserialized instance rather than the caller's object.
     */
    public static void invoke(Context context, SubscriptionSet set) {
        Intent intent = new Intent(context, DiscoverDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DETAIL_KEY, set);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Type codes for calImageView: MEDIA gives a square image, any other value (MAG included) a
     * portrait one.
     */
    public static final int MAG = 1;
    public static final int MEDIA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_detail);
        context = this;
        String savedName = null;
        // On recreation the saved id and title are read back; with no saved state mSearchId stays
        // 0.
        if (savedInstanceState != null) {
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            savedName = savedInstanceState.getString("name");
        }
        // initView must run before the title check, because it sets id from the intent.
        initView();
        // The saved title is applied only when the restored id matches the intent's id. Without
        // saved state both are 0 only when the intent carries no set, and then the title becomes a
        // blank space.
        if (mSearchId == id) {
            if (!TextUtils.isEmpty(savedName)) {
                setTitle(savedName);
            } else {
                setTitle(" ");
            }
        }
        // Starts the first load; registration with EventBus follows so onEvent can update subSet's
        // children.
        searchMagId();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        findViewById(R.id.discover_to_search).setOnClickListener(DiscoverDetailActivity.this);
        findViewById(R.id.discover_back).setOnClickListener(DiscoverDetailActivity.this);

        // Binds views and reads the intent set; listeners are attached to the back button, the
        // search button and both retry controls.
        filter = (ImageView) findViewById(R.id.filter);
        discover_title = (TextView) findViewById(R.id.discover_title);
        discover_header = (RelativeLayout) findViewById(R.id.discover_header);
        listView = (ListView) findViewById(R.id.detail_list);
        loading = (LinearLayout) findViewById(R.id.discover_detail_loading_layout);
        width = getResources().getDisplayMetrics().widthPixels;

        Intent intent = getIntent();
        // Reads the extra under the same key that invoke uses; a missing extra leaves subSet null
        // and id 0.
        subSet = (SubscriptionSet) intent.getSerializableExtra("discovery_detail");
        if (subSet != null)
            id = subSet.getId();
        if (subSet != null && !TextUtils.isEmpty(subSet.getName()))
            discover_title.setText(subSet.getName());

        viewFailed = findViewById(R.id.view_connection_failed);
        reFreshTv = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        reFreshTv.setOnClickListener(this);
        // The failure view starts hidden and is shown only by failt.
        viewFailed.setVisibility(View.GONE);

    }

    /**
     * Loads the set from the network unless local data is already present.
     */
    private void searchMagId() {
        if (mLocalData == null) {
            getData(id);
        } else {
            initActivity();
        }
    }

    /**
     * Finds the cached set whose id matches this screen's id. If the config's memory key for id is
     * not set, the data is fetched again; otherwise the matching set's children become the list
     * and the adapter is rebuilt. mLocalData must be non-null here, which searchMagId and both
     * callers in runOnMainThread ensure.
     */
    public void initActivity() {
        int searchId = id;
        SubscriptionSet temSet = null;
        for (SubscriptionSet set : mLocalData) {
            if (searchId != set.getId()) {
                continue;
            }
            temSet = set;
            break;
        }

        if (!VivaApplication.config.getAllMemKey(id)) {
            getData(id);
        } else {
            // With the key set but no matching set, nothing is rebuilt and the current list stays
            // on screen.
            if (temSet != null) {
                list = (ArrayList<Subscription>) temSet.getChildren();
                setList();
            }
        }
    }

    /**
     * Looks up the set with this screen's id among the given sets and shows its name, also storing
     * it in name so onSaveInstanceState can keep it; with no match or an empty name the title
     * becomes a single space.
     */
    public void setTitle(ArrayList<SubscriptionSet> ssSet) {
        SubscriptionSet setO = null;
        for (SubscriptionSet set : ssSet) {
            if (id != set.getId()) {
                continue;
            }
            setO = set;
            break;
        }
        if (setO != null && !TextUtils.isEmpty(setO.getName())) {
            discover_title.setText(setO.getName());
            name = setO.getName();
        } else {
            discover_title.setText(" ");
        }
    }

    /**
     * Shows value, or a single space when value is null or empty.
     */
    public void setTitle(String value) {
        if (!TextUtils.isEmpty(value))
            discover_title.setText(value);
        else
            discover_title.setText(" ");
    }

    /**
     * Requests the set with the given sort id and reports the outcome through runOnMainThread:
     * only a 200 response whose body parses as a JSON object holding a "data" array leads to
     * loadFragment; every other path leads to showNull.
     */
    private void getData(final int sortId) {

        // The progress view is shown before the request is queued and hidden by whichever of the
        // two outcome branches runs.
        runOnMainThread(showProgressFlag);
        StringBuilder url = new StringBuilder();

        url.append(HttpHelper.URL_MAG_ZAZHIHUI_MORE);
        // Example: sortId 12 gives the base URL followed by "sortid=12&" and then the task
        // parameters.
        url.append("sortid=" + sortId + "&");
        url.append(HttpReq.addTaskParams(this, -1, -1));

        VivaHttpRequest request = new VivaHttpRequest(url.toString(), VivaHttpRequest.GET);
        // The request has already copied the string, so clearing the builder does not affect it.
        url.setLength(0);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] bytes = response.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        // The body is decoded with the platform default charset.
                        String resultJson = new String(bytes);
                        if (!TextUtils.isEmpty(resultJson)) {
                            try {
                                JSONObject json = new JSONObject(resultJson);
                                if (json.has("data")) {
                                    // getJSONArray throws when "data" is not an array; the catch
                                    // below then routes to showNull.
                                    JSONArray dataJArray = json.getJSONArray("data");
                                    if (dataJArray != null) {
                                        // Stores the array on the user object under this sort id;
                                        // loadFragment reads it back from there rather than from
                                        // this array.
                                        VivaApplication.getUser(context).setDiscoverDetailData(dataJArray, context, sortId);
                                        runOnMainThread(loadFragment);
                                    } else {
                                        runOnMainThread(showNull);
                                    }
                                } else {
                                    runOnMainThread(showNull);
                                }
                            } catch (JSONException e) {
                                runOnMainThread(showNull);
                                e.printStackTrace();
                            }
                        } else {
                            runOnMainThread(showNull);
                        }
                    } else {
                        runOnMainThread(showNull);
                    }
                } else {
                    runOnMainThread(showNull);
                }

            }
        });
        // Sent with the application context, so the request does not hold the activity itself.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);

    }

    /**
     * Runs the UI update for a flag on the main thread. The callback may arrive off the main
     * thread, so a short-lived thread posts the work through runOnUiThread; an unknown flag does
     * nothing.
     */
    public void runOnMainThread(final int flag) {
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (flag) {
                            case showProgressFlag:
                                showProgress();
                                break;
                            case showNull:
                                // Failure path: clears the stored detail data for this id by
                                // passing null, then reads back whatever detail sets remain.
                                VivaApplication.getUser(context).setDiscoverDetailData(null, context, id);
                                mLocalData = VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
                                setTitle(mLocalData);

                                SubscriptionSet set = null;
                                for (SubscriptionSet subscriptionSet : mLocalData) {
                                    if (id != subscriptionSet.getId()) {
                                        continue;
                                    }
                                    set = subscriptionSet;
                                    break;
                                }
                                // With no matching set or no children, an empty list is shown, so
                                // getCount returns 0.
                                if (set == null || set.getChildren() == null) {
                                    ArrayList<Subscription> list = new ArrayList<>();
                                    DiscoverDetailActivity.this.list = list;
                                } else {
                                    DiscoverDetailActivity.this.list = (ArrayList<Subscription>) set.getChildren();
                                }
                                setList();
                                // Clears the memory key for id, so a later initActivity (for
                                // example after retry) fetches again instead of trusting the
                                // cache.
                                VivaApplication.config.setMemKey(id, false);
                                hideProgress();
                                failt();
                                break;
                            case loadFragment:
                                mLocalData = VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
                                // Copies subscribed flags from the intent's set into the freshly
                                // fetched set with the same id, so a toggle made earlier on this
                                // screen is not overwritten by the server copy.
                                updateChrildSub(mLocalData, subSet, id);
                                setTitle(mLocalData);
                                // initActivity checks the memory key for id before the next line
                                // sets it to true.
                                initActivity();
                                VivaApplication.config.setMemKey(id, true);
                                hideProgress();
                                // Restores the list in case an earlier failure had hidden it.
                                viewFailed.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * When the device reports a connection, only a toast appears and the list stays visible;
     * without a connection the failure view replaces the list.
     */
    private void failt() {


        if (NetworkUtil.isNetConnected(DiscoverDetailActivity.this)) {
            ToastUtils.instance().showTextToast(DiscoverDetailActivity.this, R.string.network_not_available);
        } else {
            viewFailed.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public void showProgress() {

        // Visibility is changed only when it differs, so repeated calls do nothing.
        if ((loading != null) && (loading.getVisibility() != View.VISIBLE)) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if ((loading != null) && (loading.getVisibility() != View.GONE)) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is built on every call, so it always reads the current list field.
     */
    private void setList() {
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    /**
     * Handles back, search and the two retry controls, which share one branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_back:
                finish();
                break;
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Retry works only with a connection: it hides the failure view and runs
                // searchMagId, which refetches if no data has been cached yet and otherwise goes
                // through initActivity.
                if (NetworkUtil.isNetConnected(DiscoverDetailActivity.this)) {
                    viewFailed.setVisibility(View.GONE);
                    searchMagId();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.discover_to_search:
                SearchActivity.invoke(this, null, null, null);
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The copy of subSet's flags into the user's sets is posted to the main looper, so it runs
     * after finish returns; EventBus is unregistered here, which leaves onDestroy's check to skip
     * a second unregister.
     */
    @Override
    public void finish() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                updateChrildSub(subSet);
            }
        });
        super.finish();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Guarded because finish may already have unregistered this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Shows the subscriptions three per row; each row reads the subscribed flag at bind time, so
     * notifyDataSetChanged is enough to refresh the checkboxes after flags change.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the item count divided by three, rounded up: 7 items give 7 % 3 = 1, so
            // 7 / 3 + 1 = 3 rows; 6 items give exactly 2.
            if (list == null || list.size() == 0) {
                return 0;
            }
            // three items per row
            if (list.size() % 3 == 0) {
                return list.size() / 3;
            } else {
                return list.size() / 3 + 1;
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so no row
            // carries stale listeners or checkbox state.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_discover_detail_mag_item,
                    null);

            ImageView left = (ImageView) convertView.findViewById(R.id.left_mag);
            TextView left_title = (TextView) convertView.findViewById(R.id.left_mag_title);
            TextView left_desc = (TextView) convertView.findViewById(R.id.left_mag_desc);
            final CheckBox left_cb = (CheckBox) convertView.findViewById(R.id.left_mag_sub);
            // Type 1 is not MEDIA, so each cover gets the portrait size.
            calImageView(left, 1);
            RelativeLayout middleLayout = (RelativeLayout) convertView.findViewById(R.id.middle);
            ImageView middle = (ImageView) convertView.findViewById(R.id.middle_mag);
            TextView middle_title = (TextView) convertView.findViewById(R.id.middle_mag_title);
            TextView middle_desc = (TextView) convertView.findViewById(R.id.middle_mag_desc);
            final CheckBox middle_cb = (CheckBox) convertView.findViewById(R.id.middle_mag_sub);
            calImageView(middle, 1);
            RelativeLayout rightLayout = (RelativeLayout) convertView.findViewById(R.id.right);
            ImageView right = (ImageView) convertView.findViewById(R.id.right_mag);
            TextView right_title = (TextView) convertView.findViewById(R.id.right_mag_title);
            TextView right_desc = (TextView) convertView.findViewById(R.id.right_mag_desc);
            final CheckBox right_cb = (CheckBox) convertView.findViewById(R.id.right_mag_sub);
            calImageView(right, 1);


            // The left cell always holds an item, because getCount only counts rows that start
            // inside the list.
            final Subscription subscription = list.get(position * 3);
            GlideUtil.loadImage(DiscoverDetailActivity.this, subscription.getLogo(), 0.1f, 0, left, null);
            left_title.setText(subscription.getName());
            left.setOnClickListener(getOnClickListener(subscription));
            left_desc.setText(subscription.getSubcount()
                    + getResources().getString(R.string.sub_count));
            // The checkbox listener receives the same view and description objects, so a click can
            // update this row directly without rebinding.
            left_cb.setOnClickListener(getOnSubListener(subscription, left_cb, left_desc,
                    position * 3));
            if (subscription.isIssubscribed())
                left_cb.setChecked(true);
            else
                left_cb.setChecked(false);

            // Middle and right cells exist only if their index is in range; for 7 items, row 2 has
            // left index 6 while index 7 is out of range, so the middle and right cells become
            // INVISIBLE. INVISIBLE keeps their space, so the left cell keeps its width.
            if (position * 3 + 1 < list.size()) {
                middleLayout.setVisibility(View.VISIBLE);
                final Subscription middleSubscription = list.get(position * 3 + 1);
                GlideUtil.loadImage(DiscoverDetailActivity.this, middleSubscription.getLogo(), 0.1f, 0, middle, null);
                middle_title.setText(middleSubscription.getName());
                middle.setOnClickListener(getOnClickListener(middleSubscription));
                middle_desc.setText(middleSubscription.getSubcount()
                        + getResources().getString(R.string.sub_count));
                middle_cb.setOnClickListener(getOnSubListener(middleSubscription, middle_cb,
                        middle_desc, (position * 3) + 1));
                if (middleSubscription.isIssubscribed())
                    middle_cb.setChecked(true);
                else
                    middle_cb.setChecked(false);
            } else {
                middleLayout.setVisibility(View.INVISIBLE);
            }
            if (position * 3 + 2 < list.size()) {
                rightLayout.setVisibility(View.VISIBLE);
                final Subscription rightSubscription = list.get(position * 3 + 2);
                GlideUtil.loadImage(DiscoverDetailActivity.this, rightSubscription.getLogo(), 0.1f, 0, right, null);
                right_title.setText(rightSubscription.getName());

                right.setOnClickListener(getOnClickListener(rightSubscription));
                right_desc.setText(rightSubscription.getSubcount()
                        + getResources().getString(R.string.sub_count));
                right_cb.setOnClickListener(getOnSubListener(rightSubscription, right_cb, right_desc,
                        (position * 3) + 2));
                if (rightSubscription.isIssubscribed())
                    right_cb.setChecked(true);
                else
                    right_cb.setChecked(false);
            } else {
                rightLayout.setVisibility(View.INVISIBLE);
            }
            return convertView;

        }
    }

    protected void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    /**
     * Copies the user's detail sets into magData when they exist.
     */
    private void getGridViewData() {
        ArrayList<SubscriptionSet> user = VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
        if (user != null) {
            magData = user;
        }
    }

    /**
     * Opens the page for a tapped cover: type 10 opens the personal home page with 20 and true,
     * type 1 opens InterestActivity, and any other type opens the personal home page with the
     * subscription's type, user id and 2.
     */
    private View.OnClickListener getOnClickListener(final Subscription subscription) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (subscription.getType() == 10) {

                    PersonalHomePageActivity.invoke(DiscoverDetailActivity.this,
                            subscription.getId(), 20, true);
                }
                else if (subscription.getType() == 1) {
                    InterestActivity.invoke(context,
                            subscription.getId(), subscription.getType(),
                            subscription.getUser_id(), 1, "");
                } else {

                    PersonalHomePageActivity.invoke(context, subscription.getId(), subscription.getType(),
                            subscription.getUser_id(), 2);
                }

            }
        };
    }

    /**
     * Toggles the subscription for one cell. A CheckBox flips itself on click, so each branch sets
     * it explicitly from the result: it stays flipped only when subscribe or unSubscribe returns
     * 1, and is set back otherwise. The position argument is not read.
     */
    private View.OnClickListener getOnSubListener(final Subscription subscription,
                                             final CheckBox checkBox, final TextView desc, int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!subscription.isIssubscribed()) {
                    int i = VivaApplication.getUser(context).subscribe(subscription,
                            DiscoverDetailActivity.this, getSupportFragmentManager());
                    if (i == 1) {
                        checkBox.setChecked(true);
                        // After a local success the change is sent to the server in a background
                        // task; the local record is deleted only if the server call reports
                        // success and the subscription is currently not subscribed.
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                if (new HttpHelper().submitSub(subscription).getData() && !subscription.isIssubscribed()) {
                                    DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, Login.getLoginId(context));
                                }
                            }
                        });
                        // The shown count is updated locally by one, without a reload.
                        subscription.setSubcount(subscription.getSubcount() + 1);
                        desc.setText(subscription.getSubcount()
                                + getString(R.string.sub_count));
                        // Mirrors the new flag into the intent's set, which finish later copies
                        // into the user's sets and which loadFragment uses when merging fetched
                        // data.
                        for (Object object : subSet.getChildren()) {
                            if(object != null && object instanceof Subscription){
                                Subscription subscription1 = (Subscription) object;
                                if(subscription1.getId() == subscription.getId()){
                                    subscription1.setIssubscribed(subscription.isIssubscribed());
                                }
                            }

                        }
                    } else {
                        checkBox.setChecked(false);
                    }
                    // The source data is updated to true here only when the call succeeded, and to
                    // false in the other branch whatever the call returned.
                    updateSourceData(subscription, i == 1);

                    // Logs the action. Type 1 and type 10 use different event codes and keys, and
                    // e51 is "1" here for subscribe and "0" in the unsubscribe branch; other types
                    // send the base event with no extra fields.
                    PingBackBean pingbackbean = new PingBackBean("00021008", "", "", "");
                    PingBackExtra extra = new PingBackExtra();

                    if (subscription.getType() == 1) {

                        extra.setMap("e53", String.valueOf(subscription.getId()));
                        extra.setMap("e44", subscription.getName());
                        extra.setMap("e61", "0");
                        extra.setMap("e66", subscription.getType() + "");
                        extra.setMap("e51", "1");
                    } else if (subscription.getType() == 10) {
                        pingbackbean = new PingBackBean("00021017", "", "01164", "");
                        extra.setMap("e48", subscription.getId() + "");
                        extra.setMap("e44", subscription.getName());
                        extra.setMap("e51", "1");
                        extra.setMap("e83", "1");
                    }
                    pingbackbean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(pingbackbean, context);

                } else {
                    int i;
                    // Unsubscribe path, mirroring the subscribe path, with the count lowered by
                    // one.
                    i = VivaApplication.getUser(context).unSubscribe(subscription, context);
                    if (i == 1) {
                        checkBox.setChecked(false);
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                if (new HttpHelper().submitSub(subscription).getData() && !subscription.isIssubscribed()) {
                                    DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, Login.getLoginId(context));
                                }
                            }
                        });
                        subscription.setSubcount(subscription.getSubcount() - 1);
                        // A count that falls below zero is shown as "0": a count of 0 becomes -1
                        // and the text reads 0.
                        if (subscription.getSubcount() < 0) {
                            desc.setText("0" + getString(R.string.sub_count));
                        } else {
                            desc.setText(subscription.getSubcount() + getString(R.string.sub_count));
                        }
                        for (Object object : subSet.getChildren()) {
                            if(object != null && object instanceof Subscription){
                                Subscription subscription1 = (Subscription) object;
                                if(subscription1.getId() == subscription.getId()){
                                    subscription1.setIssubscribed(subscription.isIssubscribed());
                                }
                            }

                        }
                    } else {
                        checkBox.setChecked(true);

                    }
                    // The unsubscribe branch always passes false, whether or not the call
                    // succeeded.
                    updateSourceData(subscription, false);

                    PingBackBean pingbackbean = new PingBackBean("00021008", "", "", "");
                    PingBackExtra extra = new PingBackExtra();

                    if (subscription.getType() == 1) {

                        extra.setMap("e53", String.valueOf(subscription.getId()));
                        extra.setMap("e44", subscription.getName());
                        extra.setMap("e61", "0");
                        extra.setMap("e66", subscription.getType() + "");
                        extra.setMap("e51", "0");
                    } else if (subscription.getType() == 10) {
                        pingbackbean = new PingBackBean("00021017", "", "01164", "");
                        extra.setMap("e48", subscription.getId() + "");
                        extra.setMap("e44", subscription.getName());
                        extra.setMap("e51", "0");
                        extra.setMap("e83", "1");
                    }
                    pingbackbean.setJsonBeanExtra(extra);
                    PingBackUtil.JsonToString(pingbackbean, context);

                }

            }
        };
    }

    /**
     * Sizes a cover from the screen width: on a 1080-pixel screen the width is (int) 302.4 = 302,
     * and the portrait height is (int) (302 * 1.33) = 401; MEDIA would give 302 by 302.
     */
    private void calImageView(ImageView iView, int type) {

        ViewGroup.LayoutParams lp = iView.getLayoutParams();
        if (type == MEDIA) {
            lp.width = (int) ((float) width * 0.28);
            lp.height = lp.width;

        } else {
            lp.width = (int) ((float) width * 0.28);
            lp.height = (int) ((float) lp.width * 1.33);

        }
        iView.setLayoutParams(lp);

    }

    /**
     * Sets the flag for this subscription in each of the user's top-level sets; a failure to read
     * them is logged and treated as no data.
     */
    private void updateSourceData(Subscription subscription, boolean issuscribed) {
        ArrayList<SubscriptionSet> data;
        try {
            data = VivaApplication.getUser(this).getSubscriptionSet();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            SubscriptionSet set = data.get(i);
            if (set == null) {
                continue;
            }
            // Each top-level set is searched separately, so a matching id in several top-level
            // sets is updated in each one.
            updateChrildSub(set, subscription, issuscribed);
        }
    }

    /**
     * Recursive search for the subscription by id. The type of the first child decides whether the
     * children are treated as nested sets or as subscriptions, so each level is assumed to hold
     * one kind. Returns true at the first match, which stops the search in that tree.
     */
    private boolean updateChrildSub(SubscriptionSet set, Subscription subscription, boolean issubscribe) {
        if (set.getChildren() != null && set.getChildren().size() > 0) {
            if (set.getChildren().get(0) instanceof SubscriptionSet) {
                for (int i = 0; i < set.getChildren().size(); i++) {
                    if (updateChrildSub((SubscriptionSet) set.getChildren().get(i), subscription, issubscribe)) {
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < set.getChildren().size(); i++) {
                    if (((Subscription) set.getChildren().get(i)).getId() == subscription.getId()) {
                        ((Subscription) set.getChildren().get(i)).setIssubscribed(issubscribe);
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Copies the flags of the given set's subscriptions into the user's top-level set with the
     * same id; only the first top-level match is updated, and each subscription stops at its first
     * id match.
     */
    private void updateChrildSub(SubscriptionSet set) {
        ArrayList<SubscriptionSet> list = VivaApplication.getUser(this).getSubscriptionSet();
        if (set == null || list == null) {
            return;
        }

        for (SubscriptionSet ssSet : list) {
            if (set.getId() == ssSet.getId()) {
                for (Object object : set.getChildren()) {
                    if(object != null && object instanceof Subscription){
                        for (Object o : ssSet.getChildren()) {
                            if (((Subscription) object).getId() == ((Subscription) o).getId()) {
                                ((Subscription) o).setIssubscribed(((Subscription) object).isIssubscribed());
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Copies flags the other way: from the given set into the set in list whose id equals id.
     * Nothing happens when no set matches or the matching set has no children.
     */
    private void updateChrildSub(ArrayList<SubscriptionSet> list, SubscriptionSet set, int id) {

        SubscriptionSet ssSet = null;
        for (SubscriptionSet subscriptionSet : list) {
            if (subscriptionSet.getId() != id) {
                continue;
            }
            ssSet = subscriptionSet;
            break;
        }
        if (ssSet == null || ssSet.getChildren() == null) {
            return;
        }
        for (Object object : ssSet.getChildren()) {
            if(object != null && object instanceof Subscription){
                for (Object object2 : set.getChildren()) {
                    if(object2 != null && object2 instanceof Subscription){
                        if (((Subscription) object).getId() == ((Subscription) object2).getId()) {
                            ((Subscription) object).setIssubscribed(((Subscription) object2).isIssubscribed());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current id is saved under "mSearchId" and compared with the intent's id in onCreate;
        // name holds the last title set from fetched data.
        outState.putInt("mSearchId", id);
        outState.putString("name", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the same values again after onStart; onCreate has already used them for the
            // title.
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            name = savedInstanceState.getString("name");
        }
    }

    /**
     * Handles application events with id 10020 carrying EventData: every child of subSet whose id
     * equals the event's uid takes the event's subscribed flag. The list on screen is not redrawn
     * here; onResume refreshes it.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {

        if (event == null) {
            return;
        }

        if (event.getEventId() == 10020) {
            Object data = event.getData();
            if(subSet != null && (data instanceof EventData)){
                if(data == null){
                    return;
                }
                int id = ((EventData)data).getUid();
                for (Object object : subSet.getChildren()) {
                    if(object != null && object instanceof Subscription){
                        Subscription subscription1 = (Subscription) object;
                        if(subscription1.getId() == id){
                            subscription1.setIssubscribed(((EventData)data).getIsSubscribed());
                        }
                    }
                }
            }

        }
    }

}
