/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, phone, birthday and region,
 * and offers logout. At startup each field is filled from per-user SharedPreferences, or from the
 * UserSettingModel passed in the intent when preferences are empty. A worker thread parses the
 * region and birthday asset JSON into temporary lists and hands them to the main thread. Birthday
 * and region are picked in a bottom dialog whose list and two radio tabs step from a top-level
 * entry to its children, with check flags kept on shared CityName and ChildCityName objects.
 * Avatar and nickname changes go through picker, crop and HTTP calls whose results reach the UI
 * via main-thread handlers. onPause writes the fields back to preferences and sends them to the
 * server when they differ from the model.
 */
package viva.ch.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youzan.sdk.YouzanSDK;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.db.SqlLiteUtil;
import viva.ch.fragment.AlertDialogFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.city.ChildCityName;
import viva.ch.meta.city.CityName;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.me.UserSettingModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.tasks.PushMessageRegisterTask;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtils;
import viva.ch.util.MD5Util;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.ToastUtils;
import viva.ch.wxapi.WXUtil;

/**
 * Every view registered in findViewByIds reports to onClick. Dialog, adapter and list state are
 * kept in fields so that listeners created in several methods can share them.
 */
public class PersonalSettingsActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Request codes for the gallery pick and the crop activity; onActivityResult matches them to
     * chain pick into crop into upload.
     */
    private final int ME_CAPTURE_IMAGE = 2;
    private final int ME_IMAGE_CROP = 3;
    /**
     * Edge length in pixels passed to the crop activity as both outputX and outputY.
     */
    private final int ME_CAPTURE_SIZE = 150;

    /**
     * Extra key shared by invoke, which writes the model, and onCreate, which reads it back.
     */
    private static final String USER_SETTING_MODE = "usersettingmodel";

    /**
     * Local user row loaded in onCreate. Every preference read and write on this screen is keyed
     * by its id, and successful nickname and avatar uploads update it in place.
     */
    private UserInfoModel userInfo;
    private static final int SEX_STATE_NONE = 0;
    private static final int SEX_STATE_MAN = 1;
    private static final int SEX_STATE_WOMAN = 2;

    private static final String nightTextColor = "#f7f7f7";
    private static final String nightNicknameBG = "#444444";
    private static final String nightBtnBG = "#4e4e4e";

    /**
     * Holds one of the three SEX_STATE values. It is loaded from preferences, cycled by the sex
     * icon and sent to the server from onPause.
     */
    private int currentSexState = SEX_STATE_NONE;

    private Dialog mPromptDialog;
    private Dialog mNameDialog;
    private EditText mNameEdit;
    private ImageView mHeaderSexIcon;
    private ImageView mHeaderIcon;
    private TextView mHeaderName;
    private TextView mCenterTitle;

    private EditText mPhonoNumTv;
    private TextView mBirthdayTv;
    private TextView mAddressTv;

    /**
     * Profile values from the intent; may be null, in which case fields only come from preferences
     * and onPause never uploads.
     */
    private UserSettingModel model;
    /**
     * Starts the screen with the model as a serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, UserSettingModel model) {
        Intent intent = new Intent(context, PersonalSettingsActivity.class);
        intent.putExtra(USER_SETTING_MODE,model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources suppress the window enter animation for this screen.
        overridePendingTransition(0, 0);
        model = (UserSettingModel) getIntent().getSerializableExtra(USER_SETTING_MODE);
        setContentView(R.layout.activity_personal_settings);

        // userInfo must be set before findViewByIds runs, because that method uses its id for
        // every preference lookup and its nickname for the header.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        findViewByIds(model);

        // Runs after findViewByIds so that mHeaderIcon is already bound when loadHeadIcon writes
        // to it.
        loadHeadIcon(userInfo.getUser_image(), null);
    }

    private void loadHeadIcon(String url, final Bundle outBundle) {
        // A user_type above 1 gets the logged-in placeholder or the remote image; type 1 or lower
        // shows the logged-out placeholder whatever the url is.
        if (userInfo.getUser_type() > 1) {
            if (TextUtils.isEmpty(url)) {
                mHeaderIcon.setImageResource(R.drawable.me_default_img_login);
            } else {
                GlideUtil.loadUserImg(this, url, 1.0f, mHeaderIcon, 2);
            }
        } else {
            mHeaderIcon.setImageResource(R.drawable.me_default_img_unlogin);
        }
    }

    /**
     * Built when the activity is constructed, on the main thread, so showTipMessage, addOnMain and
     * the avatar reload use it to move work from worker and HTTP threads onto the UI thread. A
     * message's obj must be the String to toast.
     */
    private Handler tipHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String tip = (String) msg.obj;
            ToastUtils.instance().showTextToast(tip);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        // Empties the picker lists before the activity closes.
        if (cityList != null) cityList.clear();
        if (cityList_temp != null) cityList_temp.clear();
        if (brthdayList_temp != null) brthdayList_temp.clear();
        super.finish();
    }

    /**
     * Binds views and fills phone, address and birthday, each from per-user preferences first and
     * from the model when preferences are empty. Of the three, only a phone taken from the model
     * is written back to preferences here.
     */
    private void findViewByIds(UserSettingModel model) {

        mHeaderSexIcon = (ImageView) findViewById(R.id.personal_header_sex);
        mHeaderIcon = (ImageView) findViewById(R.id.personal_header_icon);
        mHeaderSexIcon.setOnClickListener(this);
        findViewById(R.id.personal_name_icon).setOnClickListener(this);
        findViewById(R.id.personal_birthday_layout).setOnClickListener(this);
        findViewById(R.id.personal_phoneno_layout).setOnClickListener(this);
        findViewById(R.id.marker_phoneno).setOnClickListener(this);
        findViewById(R.id.personal_address_layout).setOnClickListener(this);

        findViewById(R.id.personal_logout).setOnClickListener(this);
        findViewById(R.id.me_title).setOnClickListener(this);

        mBirthdayTv = (TextView) findViewById(R.id.personal_birthday_tv);
        mAddressTv = (TextView) findViewById(R.id.personal_address_tv);
        mHeaderName = (TextView) findViewById(R.id.personal_header_name);

        mPhonoNumTv = (EditText) findViewById(R.id.personal_phoneno_tv);
        mPhonoNumTv.setOnClickListener(this);
        // The cursor stays hidden until one of the phone views is clicked, which onClick handles.
        mPhonoNumTv.setCursorVisible(false);

        String str = SharedPreferencesUtil.getPersonalSettingsPhone(this, userInfo.getId());
        if(!TextUtils.isEmpty(str)){
            mPhonoNumTv.setText(str);
        } else {

            if(model != null){
                if(!TextUtils.isEmpty(model.getPhone())){
                    str = model.getPhone();
                    mPhonoNumTv.setText(str);

                    SharedPreferencesUtil.setPersonalSettingsPhone(str, userInfo.getId());
                }
            }
        }
        // Masks a number longer than 10 characters by keeping characters 0 to 3, inserting four
        // asterisks and keeping characters from index 8 on: 12345678901 becomes 1234****901. The
        // asterisks are what later keep onPause from saving this text as the phone.
        str = mPhonoNumTv.getText().toString();
        if (str.length() > 10) {
            str = str.subSequence(0, 4).toString() + "****" + str.subSequence(8, mPhonoNumTv.length()).toString();
            mPhonoNumTv.setText(str);
        }

        // Address from the model is shown but not stored in preferences here; onPause stores it if
        // it is non-empty.
        str = SharedPreferencesUtil.getPersonalSettingsAddress(this, userInfo.getId());

        if(!TextUtils.isEmpty(str)){

            mAddressTv.setText(str);
        }else {

            if(model != null){

                if(!TextUtils.isEmpty(model.getArea())){
                    str = model.getArea();
                    mAddressTv.setText(str);
                }
            }
        }

        str = SharedPreferencesUtil.getPersonalSettingsBirthday(this, userInfo.getId());

        if(!TextUtils.isEmpty(str)){
            mBirthdayTv.setText(str);
        }else {

            if(model != null){

                if(!TextUtils.isEmpty(model.getBirthday())){
                    str = model.getBirthday();

                    // A model birthday of four or more characters is split after the second one:
                    // 0315 becomes 03月15日. Values of three characters or fewer become an empty
                    // string.
                    if (str.length() > 3) {
                        str = str.substring(0, 2).toString() + "月" + str.substring(2, str.length()).toString() + "日";
                    }else if (str.length()>2 && str.length() < 3){
                        str = str.substring(0, 2).toString() + "月";
                    } else {
                        str = "";
                    }
                    mBirthdayTv.setText(str);
                }
            }
        }
        // Parses both assets off the main thread, passing the current field text so matching
        // entries come back already checked. Results go through addOnMain, so the temp lists only
        // change on the main thread, while getCityOrBirthDay also writes the child index fields
        // from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String brtdayText = mBirthdayTv.getText().toString();
                if (!TextUtils.isEmpty(brtdayText)) {
                    String[] strings=null;
                    // Splitting 03月15日 on 月 gives 03 and 15日, so the month goes back with 月
                    // re-added and the rest is used as the child name. Text without 月 leaves
                    // strings null, and then no birthday list is loaded at all.
                    if (brtdayText.contains("月")) {
                        strings= brtdayText.split("月");
                    }
                    if(strings!=null && strings.length>1){
                        addOnMain(brthdayList_temp, getCityOrBirthDay(false, strings[0]+"月",strings[1]));
                    }else if(strings!=null){
                        addOnMain(brthdayList_temp, getCityOrBirthDay(false, strings[0]+"月",""));
                    }
                }else{
                    addOnMain(brthdayList_temp, getCityOrBirthDay(false, "","")) ;
                }
                String cityText = mAddressTv.getText().toString();
                if (!TextUtils.isEmpty(cityText)) {//北京-昌平区
                    String[] strings=null;
                    // Region text has the shape parent-child, as in 北京-昌平区. A value without a dash
                    // leaves strings null and loads no region list, as in the birthday case.
                    if (cityText.contains("-")) {
                        strings = cityText.split("-");
                    }
                    if(strings!=null && strings.length > 1){
                        addOnMain(cityList_temp, getCityOrBirthDay(true, strings[0],strings[1]));
                    }else if(strings!=null){
                        addOnMain(cityList_temp, getCityOrBirthDay(true, strings[0],""));
                    }
                } else {
                    // With an empty field the list is still loaded, but no entry is pre-checked.
                    addOnMain(cityList_temp, getCityOrBirthDay(true, "", ""));
                }
            }
        }).start();


        mCenterTitle = (TextView) findViewById(R.id.me_center_title);
        mCenterTitle.setText("个人设置");
        // The header shows the nickname as stored; setName, used after a rename, strips whitespace
        // instead.
        mHeaderName.setText(userInfo.getNickName());


        // Sex comes only from preferences. A value outside 0 to 2 shows the default icon and stays
        // in currentSexState, where handleSexStateIconClick leaves it unchanged.
        currentSexState = SharedPreferencesUtil.getPersonalSettingsSex(this, userInfo.getId());
        switch (currentSexState) {
            case SEX_STATE_NONE:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_default);
                break;
            case SEX_STATE_MAN:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_man);
                break;
            case SEX_STATE_WOMAN:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_woman);
                break;
            default:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_default);
                break;
        }
    }

    /**
     * Adds the loaded entries to the target list on the main thread.
     */
    private void addOnMain(final ArrayList<CityName> target, final ArrayList<CityName> items) {
        // Posting instead of adding directly keeps changes to the lists on the same thread that
        // copies them in selectCityOrBirthDay.
        tipHandler.post(new Runnable() {
            @Override
            public void run() {
                target.addAll(items);
            }
        });
    }

    /**
     * Widget triggered click events.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_name_icon:
                changeImageAndNickname();
                break;
            case R.id.personal_header_sex:
                handleSexStateIconClick();
                break;
            // All three phone views put the edit text into typing mode and show the cursor hidden
            // in findViewByIds.
            case R.id.marker_phoneno:
            case R.id.personal_phoneno_layout:
            case R.id.personal_phoneno_tv:
                mPhonoNumTv.requestFocus();
                mPhonoNumTv.setFocusable(true);
                mPhonoNumTv.setCursorVisible(true);
                break;
            case R.id.personal_birthday_layout:
                selectCityOrBirthDay(false);
                break;
            case R.id.personal_address_layout:
                  selectCityOrBirthDay(true);
                break;
            case R.id.personal_logout:
                showQuitDialog();

                // The logout pingback is sent when the dialog opens, whether or not the user then
                // confirms.
                PingBackUtil.JsonToString(new PingBackBean("011100008", "", "01110", ""), PersonalSettingsActivity.this);//登出

                break;
            case R.id.me_title:
                finish();
                break;
            default:
                break;
        }
    }


  /**
   * Current picker dialog. Code that dismisses it sets it to null, and listeners test it for null
   * before touching it.
   */
  Dialog selectDialog=null;
    /**
     * Created on the first opening and reused afterwards; its list is swapped between parent and
     * child entries.
     */
    CityListAdapter cityAdapter=null;
    /**
     * Entries shown in the open dialog, refilled from one of the temp lists on each opening. The
     * lists hold the same objects, so check flags carry over between openings.
     */
    ArrayList<CityName> cityList = new ArrayList<CityName>();
    ArrayList<CityName> cityList_temp = new ArrayList<CityName>();
    ArrayList<CityName> brthdayList_temp = new ArrayList<CityName>();
    /**
     * Position of the last chosen child for region and for birthday, -1 when there is none. It is
     * set by a child click and by getCityOrBirthDay when a preset child matches.
     */
    private int childeCityIndex = -1;
    private int childBirthdayIndex = -1;

    /**
     * Opens the bottom picker, for region when isCity is true and for birthday otherwise. If the
     * field already holds a parent and a child part, the dialog opens on that parent's children
     * with both tabs; otherwise it opens on the top-level list with a single 请选择 tab.
     */
    private void selectCityOrBirthDay(final boolean isCity) {
        // The previous contents are dropped, so the dialog only shows the list for the field being
        // edited.
        if (cityList != null) {
            cityList.clear();
            if (isCity) {
                cityList.addAll(cityList_temp);
            } else {
                cityList.addAll(brthdayList_temp);
            }
        }
        selectDialog = new Dialog(this, R.style.person_info_dialog);
        selectDialog.setContentView(R.layout.perisonal_city_select_dailog);
        selectDialog.findViewById(R.id.city_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectDialog != null) {
                    // Closing with a half choice blanks the field: a region without a dash or a
                    // birthday without 日 is cleared along with every check flag. Both fields are
                    // tested whichever picker is open.
                    if (!mAddressTv.getText().toString().contains("-")){
                        mAddressTv.setText("");
                        clearCheck(-1, -1);
                    }
                    if (!mBirthdayTv.getText().toString().contains("日")){
                        mBirthdayTv.setText("");
                        clearCheck(-1, -1);
                    }
                    selectDialog.dismiss();
                    selectDialog = null;
                }
            }
        });

        selectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The back key does the same blanking. The repeat-count test stops a held key from
                // repeating it, and returning false leaves the key to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (selectDialog != null) {
                        if (!mAddressTv.getText().toString().contains("-")){
                            mAddressTv.setText("");
                            clearCheck(-1, -1);
                        }
                        if (!mBirthdayTv.getText().toString().contains("日")){
                            mBirthdayTv.setText("");
                            clearCheck(-1, -1);
                        }
                    }
                }
                return false;
            }
        });

        WindowManager.LayoutParams params = selectDialog.getWindow().getAttributes();
        // The dialog spans the full configured screen width.
        params.width = VivaApplication.config.getWidth();
        selectDialog.getWindow().setAttributes(params);
        TextView title = (TextView) selectDialog.findViewById(R.id.select_title);
        if (!isCity) {
            title.setText("生日");
        }

        LinearLayout contain4_layout = (LinearLayout) selectDialog.findViewById(R.id.city_Linearlayout);
        ViewGroup.LayoutParams params_4_layout = contain4_layout.getLayoutParams();
        // Sets the list area to 35/54 of the screen height: a 1080-pixel screen gives 1080 * 35 /
        // 54 = 700. Multiplying first matters, because the integer 35 / 54 alone would be 0.
        params_4_layout.height = VivaApplication.config.getHeight() * 35 / 54;
        params_4_layout.width = VivaApplication.config.getWidth();
        contain4_layout.setLayoutParams(params_4_layout);

        final RadioGroup city_name_contair = (RadioGroup) selectDialog.findViewById(R.id.city_name_contair);
        ListView cityListView = (ListView) selectDialog.findViewById(R.id.city_list);
        if (cityAdapter == null) {
            cityAdapter = new CityListAdapter();
        }
        cityListView.setAdapter(cityAdapter);
        // Leaves top-level flags as they are and clears every child flag except the saved index,
        // so only the last chosen child stays marked.
        if (isCity) {
            clearCheck(-2, childeCityIndex);
        } else {
            clearCheck(-2, childBirthdayIndex);
        }
        String[] strings = null;
        //判断当前item内容
        if (isCity) {
            String cityText =mAddressTv.getText().toString();
            if(cityText.contains("-")) {
                strings = cityText.split("-");
            }
        } else {
            String brthdayText = mBirthdayTv.getText().toString();
            if(brthdayText.contains("月")) {
                strings = brthdayText.split("月");
                // Restores the 月 that the split removed, so the first piece can be compared with
                // the entry names.
                strings[0]=strings[0]+"月";
            }
        }

        // 已有选中内容时直接显示其子项
        boolean ischeck=false;
        // Uses the first entry whose name is contained in the field's first piece. A match with a
        // child part opens that entry's children; a match without one, or no match, falls back to
        // the top-level list.
        if (strings != null) {
            for (CityName cityName : cityList) {
                if (strings[0].contains(cityName.getCityname())) {
                    if(strings.length>1)
                    {
                        ischeck=true;
                        setChildCityData(cityName, city_name_contair);
                        initRadioGroup(strings[1], city_name_contair, false, 2);
                    }
                    break;
                }
            }
            if(!ischeck)
            {
                setCityData(cityList);
                initRadioGroup("请选择", city_name_contair, false, 1);
            }
        }
       else {//没有匹配到内容
            setCityData(cityList);
            initRadioGroup("请选择", city_name_contair, false, 1);
        }

        // A new listener is built on each opening, bound to this dialog's tab group and to the
        // field being edited.
        cityListView.setOnItemClickListener(getOnitemClick(city_name_contair, isCity));

        selectDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Touches outside do not close the dialog, so closing always goes through the close button
        // or the back key.
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }

    /**
     * Shows the given top-level list. A null argument leaves the adapter unchanged.
     */
    private void setCityData(ArrayList<CityName> citylist) {
        if (citylist != null) {
            int citySize = citylist.size();
            ArrayList nCityList = new ArrayList();

            for (int i = 0; i < citySize; i++) {
                nCityList.add(citylist.get(i));
            }
            cityAdapter.setCityData(nCityList);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An entry without children ends the selection at that level. The dialog closes, and the
     * caller then skips its initRadioGroup call on the emptied group.
     */
    private void setChildCityData(CityName city, RadioGroup city_name_contair) {
        if (city != null) {
            ArrayList<ChildCityName> childcitylist = city.getChildcitylist();
            // A non-null child list replaces the adapter contents and rebuilds the tab bar with
            // the parent's name as tab 1.
            if (childcitylist != null) {
                cityAdapter.setChildCityData(childcitylist);
                cityAdapter.notifyDataSetChanged();
                initRadioGroup(city.getCityname(), city_name_contair, true, 1);
            } else {
                if (selectDialog != null) {
                    selectDialog.dismiss();
                    selectDialog = null;
                    city_name_contair.removeAllViews();
                }
            }
        }
    }

    /**
     * Resets check flags on the shared CityName and ChildCityName objects on the calling thread,
     * before this call returns. position -2 leaves every top-level flag alone. Any other
     * position clears every top-level entry except that index, and -1 clears them all.
     * childeCityIndex -1 clears every child flag under every entry; any other value clears all
     * child flags except that index, in every entry's child list.
     */
    private void clearCheck(final int position, final int childeCityIndex) {
        new Runnable() {
            @Override
            public void run() {
                if (cityList != null) {
                    // The size is read once, before the loop; the list is not changed while flags
                    // are reset.
                    int size = cityList.size();
                    for (int i = 0; i < size; i++) {
                        if (position != -2) {
                            CityName name = cityList.get(i);
                            if (name != null && i != position) {
                                name.setIsCheck(false);
                            }
                        } else {
                            if (position == -1) {
                                CityName name = cityList.get(i);
                                if (name != null) {
                                    name.setIsCheck(false);
                                }
                            }
                        }
                        // Child flags are reset inside the same loop, entry by entry. An entry
                        // with a null child list is treated as having no children.
                        if (childeCityIndex != -1) {
                            ArrayList<ChildCityName> nameList = cityList.get(i).getChildcitylist();
                            int childSize = nameList == null ? 0 : nameList.size();
                            for (int j = 0; j < childSize; j++) {
                                ChildCityName name = nameList.get(j);
                                if (name != null && childeCityIndex != j) {
                                    name.setIsCheck(false);
                                }
                            }
                        } else {
                            if (childeCityIndex == -1) {
                                ArrayList<ChildCityName> nameList = cityList.get(i).getChildcitylist();
                                int childSize = nameList == null ? 0 : nameList.size();
                                for (int j = 0; j < childSize; j++) {
                                    ChildCityName name = nameList.get(j);
                                    if (name != null) {
                                        name.setIsCheck(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.run();
    }

    /**
     * Handles taps on both list levels by the item's type: a parent opens its children, a child
     * completes the pick, and any other item, such as the empty-string getItem fallback, closes
     * the dialog.
     */
    private AdapterView.OnItemClickListener getOnitemClick(final RadioGroup city_name_contair, final boolean isCity) {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == null) return;
                Adapter adapter = parent.getAdapter();
                Object item = adapter.getItem(position);
                if (item == null) return;
                // Tapping a parent checks it, shows its children and writes only the parent name
                // into the field. The field then lacks a dash, so the close handlers treat a
                // region chosen this way as incomplete.
                if (item instanceof CityName) {
                    CityName cityName = (CityName) item;
                    cityName.setIsCheck(true);
                    setChildCityData(cityName, city_name_contair);
                    // setChildCityData dismisses the dialog and sets it to null when the parent
                    // has no children, so the 请选择 tab is added only if the dialog is still open.
                    if (selectDialog != null) {
                        initRadioGroup("请选择", city_name_contair, false, 2);
                    }
                    // Runs after setIsCheck(true), so this position stays checked while every
                    // other parent and every child is cleared.
                    clearCheck(position, -1);
                    if (isCity) {
                        mAddressTv.setText(cityName.getCityname());
                    } else {
                        mBirthdayTv.setText(cityName.getCityname());
                    }
                } else if (item instanceof ChildCityName) {
                    ChildCityName childCityName = (ChildCityName) item;
                    childCityName.setIsCheck(true);
                    String name = childCityName.getChildName();
                    initRadioGroup(name, city_name_contair, false, 2);
                    // The tapped position becomes the saved child index before the dialog closes
                    // and the field is rewritten.
                    if (selectDialog != null) {
                        if (isCity) {
                            childeCityIndex = position;
                        } else {
                            childBirthdayIndex = position;
                        }
                       selectDialog.dismiss();
                       selectDialog=null;
                       city_name_contair.removeAllViews();
                       if (isCity) {
                            if (!TextUtils.isEmpty(name)) {
                                String cityText = mAddressTv.getText().toString();
                                if(cityText.contains("-")){
                                    String[] cityText_s=cityText.split("-") ;
                                    cityText=cityText_s[0];
                                }

                                // Any existing child part is replaced: 北京 becomes 北京-昌平区, and
                                // 北京-海淀区 also becomes 北京-昌平区, because only the piece before the
                                // dash is kept.
                                mAddressTv.setText(cityText+"-"+ name);
                           }
                        } else {
                            if (!TextUtils.isEmpty(name)) {
                                String brthdayText = mBirthdayTv.getText().toString();
                                if(brthdayText.contains("月")){
                                  String[]   brthdayText_s=brthdayText.split("月") ;
                                    brthdayText=brthdayText_s[0];
                                }
                                // The text before the first 月 is kept, and 月 and the child's name
                                // are appended.
                                mBirthdayTv.setText(brthdayText+"月"+ name);
                            }
                        }
                    }
                } else {
                    // Any item that is neither a parent nor a child closes the dialog and empties
                    // the tab bar.
                    if (selectDialog != null) {
                        selectDialog.dismiss();
                        selectDialog=null;
                        city_name_contair.removeAllViews();
                   }
                }
            }

        };
    }

    /**
     * Parses an asset JSON array of objects with "name" and an optional "sub" array of objects
     * with "subname". An entry is marked checked when its name equals checkedName, and a child when its
     * parent is checked and its subname equals checkedSubname.
     */
    private ArrayList<CityName> getCityOrBirthDay(boolean isCity,String checkedName,String checkedSubname) {
        // Reads the whole asset into one string before parsing and closes the reader in finally.
        // On any failure the error is printed and the method returns the list built so far, or
        // null if parsing never got that far.
        String temp = null;
        InputStreamReader ir = null;
        ArrayList<CityName> citylist = null;
        try {
            if (isCity) {
                ir = new InputStreamReader(getAssets().open("city/city.json"), "UTF-8");
            } else {
                ir = new InputStreamReader(getAssets().open("city/birthday.json"), "UTF-8");
            }
            BufferedReader br = new BufferedReader(ir);
            StringBuilder sb = new StringBuilder();
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            // The StringBuilder is emptied once its text has been handed to the JSON parser.
            JSONArray jsonArray = new JSONArray(sb.toString());
            sb.setLength(0);
            citylist = new ArrayList<>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json == null) continue;
                CityName city = new CityName();
                String cityName="";
                if(json.has("name")){
                    cityName = json.optString("name");
                    // An exact match with checkedName marks the entry. An entry with no name key
                    // keeps an empty name and is never checked.
                    if(cityName.equals(checkedName)){
                        city.setIsCheck(true);
                    }
                    city.setCityname(cityName);
                }
                if(json.has("sub")){
                    JSONArray child_array = json.optJSONArray("sub");
                    if(child_array != null) {
                        ArrayList<ChildCityName> child_list = new ArrayList<ChildCityName>();
                        String childcityName="";
                        int childsize = child_array.length();
                        for(int j = 0; j < childsize; j ++){
                            JSONObject j_son = child_array.optJSONObject(j);
                            if(j_son == null) continue;
                            ChildCityName childname = new ChildCityName();
                            if(j_son.has("subname")){
                                childcityName = j_son.optString("subname");
                                // A child is marked only under a checked parent, and its position
                                // j goes into the shared index field. With duplicate parent names,
                                // a later match overwrites the earlier index.
                                if(city.isCheck()&&childcityName.equals(checkedSubname)){
                                    childname.setIsCheck(true);
                                    if(isCity){
                                        childeCityIndex=j;
                                    }
                                    else
                                    {
                                        childBirthdayIndex=j;
                                    }
                                }

                                 childname.setChildName(childcityName);
                                 child_list.add(childname);
                                 // The name is also added to the parent's name list, which the
                                 // tab-2 lookup in getOnItemClickListener searches.
                                 city.getChildName().add(childcityName);
                            }
                        }
                        city.setChildcitylist(child_list);
                    }
                }
                citylist.add(city);
            }
            return citylist;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return citylist;
    }

    /**
     * tabId is both the button id and its slot. 1 goes to index 0 (parent or "请选择" tab), 2 goes
     * to index 1 (child tab). Adding at index 1 needs a button already at index 0. clearFirst true
     * empties the group first.
     */
    private void initRadioGroup(String city, RadioGroup group, boolean clearFirst, int tabId) {
        // clearCheck runs before removeAllViews so the group drops its checked id along with the
        // old buttons.
        if (clearFirst) {
            group.clearCheck();
            group.removeAllViews();
        }
        View radiobutton = LayoutInflater.from(this).inflate(R.layout.personal_radio_button, group, false);
        RadioButton button = (RadioButton) radiobutton;
        // An empty label adds nothing and checks nothing, although the button has already been
        // inflated.
        if (TextUtils.isEmpty(city)) return;
        button.setId(tabId);
        button.setText(city);
        button.setTag(city);
        button.setOnClickListener(getOnItemClickListener(tabId));
        // Index 1 is a valid insert position only when a button already sits at index 0, which is
        // why tab 2 follows tab 1.
        if (tabId == 2) {
            group.addView(button, 1);
        } else if (tabId == 1) {
            group.addView(button, 0);
        }
        // Checking by id works because each button's id equals its tab number.
        group.check(tabId);
    }

    /**
     * Tab 1 goes back to the top-level list. Tab 2 looks for the checked parent whose child names
     * include the tab text, or any checked parent when the text is 请选择, and shows its children.
     */
    private OnClickListener getOnItemClickListener(final int selectId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton button = (RadioButton) v;
                button.setChecked(true);
                if (selectId == 1) {
                    setCityData(cityList);
                } else if (selectId == 2) {
                    String childcity;
                    if (v != null && v instanceof RadioButton) {
                        childcity = button.getText().toString();
                        if (!TextUtils.isEmpty(childcity)) {
                            for (CityName cityName : cityList) {
                                // Only the first checked parent found is used, so this relies on
                                // earlier clearCheck calls leaving at most one parent checked.
                                if (cityName.isCheck() && (cityName.getChildName().contains(childcity) || childcity.equals("请选择"))) {
                                    ArrayList<ChildCityName> childList = cityName.getChildcitylist();
                                    if (childList != null) {
                                        cityAdapter.setChildCityData(childList);
                                        cityAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Caches a row's two views in its tag so recycled rows skip findViewById.
     */
    private static class cityViewHolder {
        TextView name;
        ImageView check;
    }

    /**
     * Holds CityName or ChildCityName objects in one untyped list, whichever setter ran last. The
     * item click listener tells the two levels apart with instanceof.
     */
    private class CityListAdapter extends BaseAdapter {

        private ArrayList<Object> citylist;

        public void setCityData(ArrayList<CityName> cityList) {
            if (citylist == null)
                citylist = new ArrayList<Object>();
            // A null argument keeps the current contents instead of clearing them.
            if (cityList != null) {
                citylist.clear();
                citylist.addAll(cityList);
            }
        }

        public void setChildCityData(ArrayList<ChildCityName> childcityList) {
            if (citylist == null)
                citylist = new ArrayList<Object>();
            // A null argument keeps the current contents instead of clearing them.
            if (childcityList != null) {
                citylist.clear();
                citylist.addAll(childcityList);
            }
        }

        @Override
        public int getCount() {
            if (citylist != null)
                return citylist.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (citylist != null)
                return citylist.get(position);
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            cityViewHolder holder;
            boolean isCheck = false;
            // Rows are inflated once and then reused through the holder tag.
            if (convertView == null) {
                holder = new cityViewHolder();
                convertView = LayoutInflater.from(PersonalSettingsActivity.this).inflate(R.layout.dialog_city_item, null, false);
                holder.name = (TextView) convertView.findViewById(R.id.dlg_city_item_name);
                holder.check = (ImageView) convertView.findViewById(R.id.dlg_city_check);
                convertView.setTag(holder);
            } else {
                holder = (cityViewHolder) convertView.getTag();
            }
            String Nameitem = "";
            Object item = citylist.get(position);
            if (item != null) {
                if (item instanceof CityName) {
                    CityName itemName = (CityName) item;
                    Nameitem = itemName.getCityname();
                    isCheck = itemName.isCheck();
                } else if (item instanceof ChildCityName) {
                    ChildCityName itemName = (ChildCityName) item;
                    Nameitem = itemName.getChildName();
                    isCheck = itemName.isCheck();
                }
            }
            if (!TextUtils.isEmpty(Nameitem)) {
                holder.name.setText(Nameitem);
            }

            // A checked entry shows the tick and the highlight color; any other entry hides the
            // tick and uses the normal color.
            if (isCheck) {
                holder.check.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.color_caba5f));
            } else {
                holder.check.setVisibility(View.GONE);
                holder.name.setTextColor(getResources().getColor(R.color.color_333333));
            }
            return convertView;
        }
    }

    /**
     * Cycles none, man, woman and back to none, changing the icon with each step.
     */
    private void handleSexStateIconClick() {
        switch (currentSexState) {
            case SEX_STATE_NONE:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_man);
                currentSexState = SEX_STATE_MAN;
                break;
            case SEX_STATE_MAN:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_woman);
                currentSexState = SEX_STATE_WOMAN;
                break;
            case SEX_STATE_WOMAN:
                mHeaderSexIcon.setImageResource(R.drawable.personal_settings_sex_default);
                currentSexState = SEX_STATE_NONE;
                break;
            default:
                break;
        }
        // Stored on every tap. The server only receives the value from onPause, and only when
        // phone, area or birthday differ from the model.
        SharedPreferencesUtil.setPersonalSettingsSex(currentSexState, userInfo.getId());
    }

    /**
     * Created on the first logout click and reused afterwards.
     */
    AlertDialogFragment dialog;

    private void showQuitDialog() {
        if (dialog == null) dialog = new AlertDialogFragment();
        // saveRedsState runs under the current login id before the user confirms; LogoutTask calls
        // restoreRedsState after the new login.
        SharedPreferencesUtil.saveRedsState(this, Login.getLoginId(VivaApplication.getAppContext()) + "");
        dialog.showView(getSupportFragmentManager(),
                getString(R.string.setting_logout_message),
                getString(R.string.setting_logout_cancel),
                getString(R.string.setting_logout_confirm),
                new AlertDialogFragment.OnButtonListener() {
                    @Override
                    public void onClickLeft(String data) {
                    }

                    @Override
                    public void onClickRight() {
                        // Logout works by logging in again with an AuthorizeModel of type 1 inside
                        // LogoutTask. The preference resets and application-level clears below run
                        // right away, before the task finishes.
                        AuthorizeModel model = new AuthorizeModel();
                        model.setType(1);
                        AppUtil.startTask(new LogoutTask(PersonalSettingsActivity.this, model), new String[]{""});
                        SharedPreferencesUtil.setMagazineTime(PersonalSettingsActivity.this, 0L);
                        SharedPreferencesUtil.setTabMagazineTime(PersonalSettingsActivity.this, 0L);
                        SharedPreferencesUtil.setInt(PersonalSettingsActivity.this, 0);
                        VivaApplication.mapName.clear();
                        VivaApplication.listATopic.clear();
                    }
                });
    }

    /**
     * Started through AppUtil.startTask. The progress dialog shown in onPreExecute is dismissed in
     * onPostExecute on both outcomes.
     */
    class LogoutTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private AuthorizeModel authorizeModel;

        public LogoutTask(Context context, AuthorizeModel authorizeModel) {
            this.context = context;
            this.authorizeModel = authorizeModel;
        }

        @Override
        protected void onPreExecute() {
            VivaApplication.config.showDialogP("正在注销登录...", PersonalSettingsActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // With no network the task fails before any account data is touched.
            if (!NetworkUtil.isNetConnected(PersonalSettingsActivity.this))
                return false;
            int userType = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext())).getUser_type();
            // Cleanup for the outgoing account depends on its type: type 2 calls logoutSinaWB with
            // its stored token and ignores the reply, type 5 unregisters the WeChat API, and other
            // types skip this step.
            if (userType == 2) {
                String accessToken = DAOFactory.getUserDAO().getUser(Login.getLoginId(PersonalSettingsActivity.this)).getUser_assesstoken();
                JSONObject json = new HttpHelper().logoutSinaWB(accessToken);
                if (json != null) {
                    String result = json.optString("result");
                    if (result != null) {
                        result.equals("true");
                    }
                }
            } else if (userType == 5) {
                WXAPIFactory.createWXAPI(PersonalSettingsActivity.this, WXUtil.getWechatAPP_ID(), true).unregisterApp();
            }
            Login login;
            // Runs while the old user is still current, before the login call replaces it.
            Login.commitUserSubCache(PersonalSettingsActivity.this);
            viva.ch.network.Result<Login> result = new HttpHelper().login(authorizeModel);
            // Any code other than 0 counts as a failure and leaves the current user in place.
            if (result.getCode() == 0) {
                login = result.getData();
                VivaApplication.setUser(login);

                // The magazine table name is rebuilt from the login id now in effect.
                SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(PersonalSettingsActivity.this);

                VivaLog.e("PersonalSettingsActivity","relogin-----------------------------send regid to viva server");
                // Sends the stored push registration id again under the new login.
                AppUtil.startTask(new PushMessageRegisterTask(), new String[]{"", "", "",
                        SharedPreferencesUtil.getPushRegId(VivaApplication.getAppContext())});
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                // A null context counts as a failure even when the server call succeeded.
                if (context == null) {
                    ToastUtils.instance().showTextToast(R.string.me_logout_fail);
                    return;
                }
                // On success the Youzan session is logged out and a login-changed broadcast goes
                // out before the counters and flags are reset.
                YouzanSDK.userLogout(context);
                VivaApplication.getInstance().loginChangedBroadCast(true);
                ToastUtils.instance().showTextToast(R.string.me_logout_success);

                if (TabHome.tabHomeInstance != null) {
                    TabHome.tabHomeInstance.resetHeart();
                }
                VivaApplication.config.setSysMsgCount(0);
                VivaApplication.config.setDynamicMessageCount(0);
                SharedPreferencesUtil.restoreRedsState(PersonalSettingsActivity.this, Login.getLoginId(VivaApplication.getAppContext()) + "");
                SharedPreferencesUtil.setIsFirstOpenInterest(PersonalSettingsActivity.this, true);
                // The progress dialog is dismissed 500 ms later, and the activity finishes only if
                // AppUtil.back returns true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VivaApplication.config.dismissDialogP();
                        if (AppUtil.back(getSupportFragmentManager()))
                            finish();
                    }
                }, 500);
            } else {
                // On failure the progress dialog closes at once and a failure toast is shown.
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.me_logout_fail);
            }
        }
    }

    /**
     * Shows a two-choice dialog: the image choice leads to getImage, and the nickname choice opens
     * a second dialog for editing.
     */
    private void changeImageAndNickname() {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.me_person_change_dialog);
        WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                getImage();
            }
        });
        mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt closes 100 ms later, while the name dialog is built and shown right
                // away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                    }
                }, 100);
                mNameDialog = new Dialog(PersonalSettingsActivity.this, R.style.person_info_dialog);
                mNameDialog.setContentView(R.layout.me_person_modify_name);
                mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
                String name = userInfo.getNickName();

                // The nickname must be non-null here. Selecting the end and then everything leaves
                // the whole name selected, so typing replaces it.
                mNameEdit.requestFocus();
                mNameEdit.setText(name);
                mNameEdit.setSelection(name.length());
                mNameEdit.selectAll();
                mNameEdit.addTextChangedListener(new TextWatcher() {
                    // Start index of the latest change, recorded in onTextChanged and read in
                    // afterTextChanged.
                    private int inner;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        inner = start;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Starting from ab, a space typed at index 1 gives a b with inner 1, which
                        // is less than 2, so index 1 is deleted. A space typed at the end gives ab
                        // plus a space with inner 2, so the last character is tested and deleted.
                        // Only one position is tested per change, so pasting a b keeps its inner
                        // space.
                        if (s.length() > 0) {
                            if ((inner) < (s.length() - 1)) {
                                if (s.charAt(inner) == ' ') {
                                    s.delete((inner), (inner) + 1);
                                }
                            } else {
                                if (s.charAt(s.length() - 1) == ' ') {
                                    s.delete(s.length() - 1, s.length() - 1 + 1);
                                }
                            }
                        }
                    }
                });
                // The clear icon empties the field but leaves the dialog open.
                ImageView cancel_username_ib = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
                cancel_username_ib.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNameEdit.setText("");
                    }
                });
                WindowManager.LayoutParams params = mNameDialog.getWindow().getAttributes();
                params.width = VivaApplication.config.getWidth() - 10;
                mNameDialog.getWindow().setAttributes(params);
                mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNameDialog != null) {
                            mNameDialog.dismiss();
                            mNameDialog = null;
                        }
                    }
                });
                mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = mNameEdit.getText().toString();
                        // Only empty input is refused here; length, duplicate and banned names are
                        // reported from the server codes in submitNickname.
                        if (name != null && name.length() > 0) {
                            if (mNameDialog != null) {
                                mNameDialog.dismiss();
                                mNameDialog = null;
                            }
                            submitNickname(name);
                        } else {
                            ToastUtils.instance().showTextToast(getResources().getString(R.string.me_nickname_empty));
                        }
                    }
                });

                mNameDialog.show();
                // Runs 200 ms after show so the edit text is attached to the dialog window when
                // the keyboard is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        inputManager.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
                    }
                }, 200);
            }
        });
        mPromptDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode != RESULT_OK)return;

        switch (requestCode) {
            case ME_CAPTURE_IMAGE://image
                if (data != null) {
                    Uri uri = data.getData();
                    // The picked image URI goes straight to the crop activity at 150 pixels; a
                    // null data intent ends the flow.
                    startImageCrop(uri, ME_CAPTURE_SIZE);
                }
                break;
            case ME_IMAGE_CROP:
                if (data != null) {
                    Bitmap bitmap = null;
                    ByteArrayOutputStream output = null;
                    try {
                        // On Marshmallow and later the crop writes to the temp file set as
                        // EXTRA_OUTPUT in startImageCrop, so the bitmap is decoded from that file;
                        // earlier versions take it from the data extra.
                        if(AppUtil.hasMarshmallow()){
                            bitmap = BitmapFactory.decodeFile(PicChooseUtil.getPicTempFile().getAbsolutePath());
                        } else{
                            bitmap = data.getParcelableExtra("data");
                        }

                        output = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect. A null bitmap
                        // throws here, the catch prints it, and no upload happens.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

                        uploadImage(output.toByteArray());

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取图片
     */
    private void getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        //授予临时权限
        if(AppUtil.hasMarshmallow()){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Restricts the picker to images in external media storage; the result comes back under
        // ME_CAPTURE_IMAGE.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ME_CAPTURE_IMAGE);
    }

    /**
     * 图片裁剪
     */
    private void startImageCrop(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //授予临时权限
        if(AppUtil.hasMarshmallow()){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // On Marshmallow and later the output goes to the temp file that onActivityResult
            // reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PicChooseUtil.getPicTempFile()));
        }
        // Asks for a square 1:1 crop scaled to size by size pixels, which is 150 by 150 for the
        // call in onActivityResult.
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, ME_IMAGE_CROP);
    }


    /**
     * Sends the new name as a GET query parameter. On code 0 the name is written to userInfo, the
     * content provider's row for the login id and the application's user object, and the header is
     * updated on the main thread. Other codes and failures turn into toasts through
     * showTipMessage.
     */
    private void submitNickname(final String name) {
        StringBuilder params = new StringBuilder();
        params.append(HttpHelper.URL_CHANGE_NICKNAME);
        params.append(HttpReq.buildPublicParams(this, null, false));
        try {
            // UTF-8 URL encoding turns a b into a+b. If encoding throws, the nickname parameter is
            // left out of the URL.
            params.append("&nickname=" + URLEncoder.encode(name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = params.toString();
        params.setLength(0);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                // A non-200 status and an empty body both show the same generic nickname error.
                if (response.getResponseCode() == 200) {
                    byte[] b = response.getBytes();
                    if (b != null && b.length > 0) {
                        String body = new String(b);
                        VivaLog.d("MeActivityMe", "body: " + body);
                        try {
                            // A missing code or data field throws JSONException, which is only
                            // printed, so no toast appears for a malformed body.
                            JSONObject result = new JSONObject(body);
                            String code = result.getString("code");
                            if ("0".equals(code)) {
                                JSONObject data = result.getJSONObject("data");
                                String nickname = data.getString("nickName");
                                ContentValues values = new ContentValues();
                                userInfo.setNickName(nickname);
                                values.put("nickname", nickname);
                                String uid = Login.getLoginId(PersonalSettingsActivity.this) + "";
                                getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{uid});
                                VivaApplication.getUser(PersonalSettingsActivity.this).getmUserInfo().setNickName(nickname);
                                // View changes are posted to the main looper rather than done
                                // directly inside the HTTP callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setName(userInfo.getNickName());
                                    }
                                });
                                // A taskInfo status of 1 shows the nickname task dialog; any other
                                // status shows nothing.
                                if (data.has("taskInfo")) {
                                    JSONObject json = data.getJSONObject("taskInfo");
                                    int status = json.getInt("status");
                                    if (status == 1) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtils.getCommonInstance().showTaskDialog(PersonalSettingsActivity.this, getResources().getString(R.string.task_change_nickname_tips));
                                            }
                                        });
                                    }
                                }
                            } else if ("-6602".equals(code)) {
                                // Each of these three codes maps to its own message string; every
                                // other code gets the generic error.
                                showTipMessage(R.string.me_nickname_length_exceed);
                            } else if ("-6603".equals(code)) {
                                showTipMessage(R.string.me_nicknmae_same);
                            } else if ("-6604".equals(code)) {
                                showTipMessage(R.string.me_nickname_ban);
                            } else {
                                showTipMessage(R.string.me_net_nickname_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showTipMessage(R.string.me_net_nickname_error);
                    }
                } else {
                    showTipMessage(R.string.me_net_nickname_error);
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(PersonalSettingsActivity.this, request);
    }

    /**
     * Strips all whitespace before display, so a b appears as ab, while userInfo keeps the
     * server's value.
     */
    private void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mHeaderName.setText(name.replaceAll("\\s", ""));
        }
    }

    /**
     * Posts the cropped PNG as multipart form data, with buildUpImamgeParams in the query string
     * and getHeadOfBody building the body.
     */
    private void uploadImage(final byte[] imageBytes) {
        StringBuilder params = new StringBuilder();
        params.append(HttpHelper.URL_CHANGE_IMAGE);
        params.append(HttpReq.buildUpImamgeParams(this, null, false));
        String url = params.toString();
        params.setLength(0);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
        request.addHeader("ENCTYPE", "multipart/form-data");
        // This boundary must match the one getHeadOfBody writes, or the parts cannot be told
        // apart.
        request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
        request.setBody(getHeadOfBody(imageBytes));
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] b = response.getBytes();
                    if (b != null && b.length > 0) {
                        String body = new String(b);
                        try {
                            JSONObject result = new JSONObject(body);
                            String code = result.getString("code");
                            if ("0".equals(code)) {
                                // The avatar file is written to external storage under viva5/stet;
                                // only viva5 is created here when it is missing.
                                File sdCardDir = Environment.getExternalStorageDirectory();
                                File dir1 = new File(sdCardDir, "viva5");
                                if (!dir1.exists()) dir1.mkdir();
                                File dir = new File(dir1, "stet");
                                String path = dir.getAbsolutePath();
                                JSONObject json = result.getJSONObject("data");
                                final String url = json.getString("headIcon");
                                // An empty headIcon counts as a failure before anything is stored.
                                if (TextUtils.isEmpty(url)) {
                                    showTipMessage(R.string.me_net_image_error);
                                    return;
                                }
                                // The file is named by the MD5 of the returned URL, so the same
                                // URL always maps to the same file name.
                                String fileName = MD5Util.getMD5(url);
                                userInfo.setUser_image(url);
                                ContentValues values = new ContentValues();
                                values.put("user_image", url);
                                String uid = Login.getLoginId(PersonalSettingsActivity.this) + "";
                                // The new URL is stored in the content provider's user row, then
                                // in userInfo and the application's user object, before the header
                                // is redrawn.
                                getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{uid});

                                FileUtils.writeBytesToFile(new File(path, fileName), imageBytes);
                                VivaApplication.getUser(PersonalSettingsActivity.this).getmUserInfo().setUser_image(url);
                                // tipHandler runs on the main thread, so the avatar reload happens
                                // there.
                                tipHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadHeadIcon(userInfo.getUser_image(), null);
                                    }
                                });

                                // optJSONObject returns null for a missing or non-object taskInfo,
                                // and that case shows no dialog.
                                if (json.has("taskInfo")) {
                                    JSONObject task = json.optJSONObject("taskInfo");
                                    if (task != null) {
                                        int taskStatus = task.getInt("status");
                                        if (taskStatus == 1) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtils.getCommonInstance().showTaskDialog(PersonalSettingsActivity.this, getResources().getString(R.string.task_set_image_tips));
                                                }
                                            });
                                        }
                                    }
                                }

                            } else {
                                showTipMessage(R.string.me_net_image_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showTipMessage(R.string.me_net_image_error);
                    }
                } else {
                    showTipMessage(R.string.me_net_image_error);
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(PersonalSettingsActivity.this, request);
    }

    /**
     * Builds the multipart body by hand. Each part is a -- boundary line, its headers, a blank
     * line, its value and CRLF; four text parts come first, then the image as a file part, and the
     * body ends with the boundary followed by --.
     */
    private byte[] getHeadOfBody(byte[] b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(baos);
            // DataOutputStream.writeBytes keeps only the low byte of each character, so the part
            // headers and text values must stay single-byte.
            out.writeBytes("--" + "*****" + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"platform\"" + "\r\n");
            out.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");// 设置发送参数编码
            out.writeBytes("\r\n");
            out.writeBytes("android");
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****" + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + "\r\n");
            out.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");// 设置发送参数编码
            out.writeBytes("\r\n");
            out.writeBytes("12dddd");
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****" + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + "\r\n");
            out.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");// 设置发送参数编码
            out.writeBytes("\r\n");
            out.writeBytes("5.5");
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****" + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"uid\"" + "\r\n");
            out.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");// 设置发送参数编码
            out.writeBytes("\r\n");
            out.writeBytes(Login.getLoginId(PersonalSettingsActivity.this) + "");
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****" + "\r\n");
            // The file part has no Content-Type header; the raw PNG bytes follow the blank line
            // directly.
            out.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + "\r\n");
            out.writeBytes("\r\n");
            out.write(b);
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****" + "--" + "\r\n");
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If a write throws partway through, the bytes written so far are still returned.
        return baos.toByteArray();
    }

    /**
     * Resolves the string on the calling thread and hands it to tipHandler, so HTTP callbacks can
     * call it from any thread.
     */
    public void showTipMessage(int resId) {
        String tip = getResources().getString(resId);
        Message msg = Message.obtain();
        msg.obj = tip;
        tipHandler.sendMessage(msg);
    }

    /**
     * Saves the fields to per-user preferences, then compares them with the model and uploads from
     * a worker thread only when the model is non-null and a field differs.
     */
    @Override
    protected void onPause() {

        String phone="",address="",birthday="";
        if(mPhonoNumTv!=null) {
            phone = mPhonoNumTv.getText().toString();
            // The phone is saved only when unmasked and either 11 characters long or empty:
            // 12345678901 and an empty field are stored, while 1234****901 and 123 are not.
            if (phone != null && !phone.contains("*") && (phone.length() == 11 || phone.length() == 0)) {

                SharedPreferencesUtil.setPersonalSettingsPhone(phone, userInfo.getId());
            }
        }
        if(mAddressTv!=null) {
            address = mAddressTv.getText().toString();
            // An empty address or birthday is not written, so the value stored earlier stays in
            // preferences.
            if (!TextUtils.isEmpty(address)) {
                SharedPreferencesUtil.setPersonalSettingsAddress(address, userInfo.getId());
            }
        }
        if(mBirthdayTv!=null) {
            birthday = mBirthdayTv.getText().toString();
            if (!TextUtils.isEmpty(birthday)) {
                SharedPreferencesUtil.setPersonalSettingsBirthday(birthday, userInfo.getId());
            }
        }

        // The flags chain so that birthdayQ ends true only when phone, area and birthday all
        // match. A null model field counts as a match, and a masked phone skips the phone
        // comparison.
        boolean isEqual=true;
        boolean phoneQ=true;
        boolean areaQ=true;
        boolean birthdayQ=true;
        if(model!=null)
        {
            if(model.getPhone()!=null && !phone.contains("*") ) {

                phoneQ=model.getPhone().equals(phone);
            }
            if(model.getArea()!=null )
            {
                areaQ=model.getArea().equals(address) && phoneQ;
            }
            else
            {
                areaQ=phoneQ;
            }
            if(model.getBirthday()!=null )
            {
                birthdayQ= model.getBirthday().equals(birthday) && areaQ;
            }
            else
            {
                birthdayQ=areaQ;
            }
            isEqual=birthdayQ;
        }

        // Sex is not part of the comparison, so a changed sex alone sends nothing.
        if (!isEqual) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The phone is read back from preferences rather than the field, so a masked
                    // display never reaches the server. The sex and the two text fields are read
                    // when the thread runs.
                    String phone = SharedPreferencesUtil.getPersonalSettingsPhone(PersonalSettingsActivity.this, userInfo.getId());
                    new HttpHelper().SetOrGetUserinfo(currentSexState, mBirthdayTv.getText().toString(),
                            mAddressTv.getText().toString(), phone, "", "", "", "", true);
                }
            }).start();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
