/*
 * Runs the personal settings screen, where the signed-in user changes avatar, nickname, birthday,
 * phone number and address, or logs out. Birthday and address are picked in a two-level list
 * dialog fed by asset JSON files. Across openings the picker shares cityList, cityAdapter, the tab
 * RadioGroup and the remembered second-level indexes. Text watchers on the birthday, phone and
 * address fields send a change to the server once the text reaches a set shape. The nickname goes
 * through submitNickname, and a new avatar goes pick, crop, then upload on a worker thread.
 * Successful changes are written into the ChUserInfor singleton, which is then stored locally as
 * JSON under the key "userinfor".
 */
package viva.ch.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.fragment.ChExitDialogFragment;
import viva.ch.meta.city.ChChildCityName;
import viva.ch.meta.city.ChCityName;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.model.ChModelPutIcon;
import viva.ch.model.ChModelToolBar;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChAppUtil;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChHttpUtil;
import viva.ch.util.ChLocalUtil;
import viva.ch.util.ChPicChooseUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUserInforUtil;
import viva.ch.widget.ChMyToolBar;

/**
 * Receives the clicks of the rows wired in initView; onClick routes each by view id to a picker,
 * the nickname and avatar prompt, phone editing or logout.
 */
public class ChPersonSettingActivity extends ChBaseActivity implements View.OnClickListener{
    private LinearLayout linearLayout;
    private Dialog mPromptDialog;
    private Dialog mNameDialog;
    private TextView mBirthdayTv;
    private EditText mPhonoNumTv;
    private TextView mAddressTv;
    private TextView mCenterTitle;
    private ImageView mHeaderSexIcon;
    private ImageView mHeaderIcon;
    private TextView mHeaderName;
    private EditText mNameEdit;
    /**
     * Request code for the gallery pick; its result starts the crop.
     */
    private final int ME_CAPTURE_IMAGE = 2;
    /**
     * Request code for the crop; its result is decoded and uploaded.
     */
    private  final int ME_IMAGE_CROP = 3;
    /**
     * Edge length in pixels of the square crop output, so avatars come out 150 by 150.
     */
    private final int ME_CAPTURE_SIZE = 150;
    private Bitmap bmp = null;
    private final static int WRITE_PERMISSION = 1;
    private ByteArrayOutputStream baos = null;
    /**
     * Read only in onRequestPermissionsResult, where a non-null value supplies the bitmap shown in
     * the header.
     */
    private Intent imageData = null;
    /**
     * Logout confirmation, created on first use and reused for later taps.
     */
    ChExitDialogFragment dialog;
    private ProgressDialog progressDialog = null;
    /**
     * The open picker dialog, or null when none is open; each place that dismisses it also sets it
     * to null, and handlers test it before use.
     */
    Dialog selectDialog = null;
    /**
     * Created on the first picker opening and reused by later dialogs; it holds whichever level of
     * items is showing.
     */
    CityListAdapter cityAdapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before setData, since setData reads and fills the view fields that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_person_setting);
        initView();
        setData();
        // Asks for storage access at startup; the answer arrives in onRequestPermissionsResult.
        checkPermission();
    }

    /**
     * Fills the header from ChUserInfor, builds both picker lists from the asset files, and copies
     * saved values from ChMineSettingActivity.settingInfor into the fields. Only then does it
     * attach the watchers that upload edits.
     */
    private  void setData(){
        mHeaderName.setText(ChUserInfor.instance().getData().getName());
        Glide.with(ChPersonSettingActivity.this).load(ChUserInfor.instance().getData().getPortrait()).error
                (R.drawable.default_img).into(mHeaderIcon);
        // The picker lists are built from the text the birthday view holds now, before the saved
        // values below are written into it, so any preselection follows this text. Text like
        // "03月15日" splits on "月" into "03" and "15日", and the month is matched by passing "03月"
        // with the suffix restored.
        String Birthday = mBirthdayTv.getText().toString();
        if (!TextUtils.isEmpty(Birthday)) {
            String strBirths[] = null;
            if (Birthday.contains("月")) {
                strBirths = Birthday.split("月");
            }
            if (strBirths != null && strBirths.length > 1) {
                brthdayList_temp.addAll(getCityOrBirthDay(false, (strBirths[0]+"月"), strBirths[1]));
            } else {
                // Text ending in "月" splits to one piece and marks only the month; non-empty text
                // without "月" leaves strBirths null and loads nothing into brthdayList_temp.
                if(strBirths!=null) {
                    brthdayList_temp.addAll(getCityOrBirthDay(false, strBirths[0]+"月", ""));
                }
            }
        }else {
            // Empty text loads the list with nothing checked.
            brthdayList_temp.addAll(getCityOrBirthDay(false, "", ""));
        }

        // Same for the address: "A-B" splits into "A" and "B" to preselect the entry and its sub
        // entry. With more dashes only the first two pieces count, and non-empty text without a
        // dash loads nothing.
        String aAddress= mAddressTv.getText().toString();
        if (!TextUtils.isEmpty(aAddress)) {
            String[] strCities = null;
            if (aAddress.contains("-")) {
                strCities = aAddress.split("-");
            }
            if (strCities != null && strCities.length > 1) {
                cityList_temp.addAll(getCityOrBirthDay(true, strCities[0], strCities[1]));
            } else {
                if(strCities!=null) {
                    cityList_temp.addAll(getCityOrBirthDay(true, strCities[0], ""));
                }
            }
        } else {
            cityList_temp.addAll(getCityOrBirthDay(true, "", ""));
        }

        // settingInfor is a static of ChMineSettingActivity; when it is null the fields keep the
        // text from the layout.
        if(ChMineSettingActivity.settingInfor != null){
            String time = ChMineSettingActivity.settingInfor.getData().getBaseInfo().getBirthday();
            // The stored birthday holds the month in its first two characters and the day after
            // them: "0315" becomes "03月15日". It needs at least two characters for substring(0, 2).
            if(!ChMineSettingActivity.settingInfor.getData().getBaseInfo().getBirthday().equals("")) {
                mBirthdayTv.setText(time.substring(0, 2) + "月" + time.substring(2) + "日");
            }
            mAddressTv.setText(ChMineSettingActivity.settingInfor.getData().getBaseInfo().getArea());
            mHeaderName.setText(ChUserInfor.instance().getData().getName());
            mPhonoNumTv.setText(ChMineSettingActivity.settingInfor.getData().getBaseInfo().getPhone());
        }
        // The watchers are added after the fields are filled above, so loading the saved values
        // sends nothing to the server.
        mBirthdayTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uploads only full dates. "03月15日" gives "03" from 0..2 and "15" from 3..5, sent
                // as "0315". After only a month is picked, the text "03月" has three characters and
                // is skipped. The slicing expects a two-digit month and day.
                if(mBirthdayTv.getText().toString().length()>4) {
                    String str = mBirthdayTv.getText().toString().substring(0, 2)+
                            mBirthdayTv.getText().toString().substring(3, 5);
                    uploadSetting(null, null, null, str);
                }
            }
        });
        mPhonoNumTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int 
                    after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The number is sent only at exactly 11 characters, so a keystroke leaving any
                // other length sends nothing.
                if(mPhonoNumTv.getText().toString().length()==11) {
                    String str = mPhonoNumTv.getText().toString();
                    uploadSetting(str,null,null,null);
                }
            }
        });

        mAddressTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sent once the address has at least five characters, URL-encoded as UTF-8 here
                // before it reaches uploadSetting.
                if(mAddressTv.getText().toString().length()>=5) {
                    try {
                        String address = URLEncoder.encode(mAddressTv.getText().toString(), "UTF-8");
                        uploadSetting(null, null, address, null);
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this catch is
                        // not reached in practice.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up the views, adds the toolbar built from ChModelToolBar as the first child of the
     * root layout, and routes the clickable rows to onClick.
     */
    private void initView(){
        linearLayout = (LinearLayout) findViewById(R.id.personsetting_linearlayout);
        ChModelToolBar model = new ChModelToolBar();
        model.setLeftIcon(R.drawable.ch_back);
        model.setTitle("个人设置");
        ChMyToolBar toolBar = new ChMyToolBar(ChPersonSettingActivity.this, 
                model);
        // Index 0 puts the toolbar above the rows already in the layout.
        linearLayout.addView(toolBar,0);
        mHeaderSexIcon = (ImageView) findViewById(R.id.personal_header_sex);
        mHeaderIcon = (ImageView)findViewById(R.id.personal_header_icon);
        mHeaderSexIcon.setOnClickListener(this);
        findViewById(R.id.personal_name_icon).setOnClickListener(this);
        findViewById(R.id.personal_birthday_layout).setOnClickListener(this);
        findViewById(R.id.personal_phoneno_layout).setOnClickListener(this);
        findViewById(R.id.marker_phoneno).setOnClickListener(this);
        findViewById(R.id.personal_address_layout).setOnClickListener(this);
        findViewById(R.id.personal_logout).setOnClickListener(this);

        mBirthdayTv = (TextView)findViewById(R.id.personal_birthday_tv);
        mAddressTv = (TextView)findViewById(R.id.personal_address_tv);
        mHeaderName = (TextView)findViewById(R.id.personal_header_name);
        mPhonoNumTv = (EditText)findViewById(R.id.personal_phoneno_tv);
        // The phone field shows no cursor until onClick gives it focus.
        mPhonoNumTv.setOnClickListener(this);
        mPhonoNumTv.setCursorVisible(false);
    }

    /**
     * Sends one changed field as a GET request whose URL ChUrlHelper builds; the callers in this
     * class pass one non-null argument and nulls for the rest.
     */
    private void uploadSetting(final String phone, final String nickname, final String area, final String 
            birthday){
        RequestParams params = new RequestParams(ChUrlHelper.getPutSettingUrl(phone, nickname,area, birthday));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A "code" of "0" means success. Any other code returns without a message, and
                    // a missing code throws JSONException, which is only logged.
                    boolean success = "0".equals(jsonObject.getString("code"));
                    if (!success) {
                        return;
                    }
                    // The toast label follows the first non-null argument in the order phone,
                    // nickname, area, birthday; of these only a nickname is also written into
                    // ChUserInfor here.
                    String tip = null;
                    if(phone!=null){
                        tip = "手机号码";
                    }else if(nickname!=null){
                        tip = "昵称";
                        ChUserInfor.instance().getData().setName(nickname);
                    }else if(area!=null){
                        tip = "地址";
                    }else if(birthday!=null){
                        tip = "生日";
                    }
                    // The whole ChUserInfor is serialized with Gson and stored under "userinfor",
                    // so the local copy matches the in-memory one.
                    ChLocalUtil.saveStrToLocal(ChPersonSettingActivity.this, new Gson().toJson(ChUserInfor.instance()), "userinfor", false);
                    Toast.makeText(ChPersonSettingActivity.this, tip+"修改成功", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures show a generic failure toast; the field keeps the
                // edited text.
                Toast.makeText(ChPersonSettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uploads the cropped avatar on a new thread while a modal progress dialog shows, then stores
     * the returned head icon URL and reloads the header image. The uid and token are read here, on
     * the calling thread, before the worker starts.
     */
    private void uploadImage(final byte[] bitmap, final Bitmap mbitmap) {
        ChUserInfor instance = ChUserInfor.instance();
        final String uid = String.valueOf(instance.getData().getUid());
        final String tk = instance.getData().getTk();
        progressDialog = ProgressDialog.show(this, "请稍等...", "正在上传头像...", true);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // The third URL argument is null; ChHttpUtil sends mbitmap to that URL and
                    // returns the response text that Gson maps below.
                    String url = ChUrlHelper.getPutIconUrl(uid, tk, null);
                    String json = ChHttpUtil.sendBitmapToNet(url, mbitmap, "a");
                    ChModelPutIcon iconModel = ChGsonUtil.jsonToBean(json, ChModelPutIcon.class);
                    // A response Gson cannot map leaves the old portrait in place; the dialog is
                    // still dismissed and the header reloads the old image.
                    if (iconModel != null) {
                        ChUserInfor.instance().getData().setPortrait(iconModel.getData().getHeadIcon());
                        ChLocalUtil.saveStrToLocal(ChPersonSettingActivity.this, new Gson().toJson(ChUserInfor.instance()), "userinfor", false);
                    }
                    ChPersonSettingActivity.this.progressDialog.dismiss();
                    // Glide loads into the view on the UI thread, so the reload is posted there
                    // from the worker.
                    ChPersonSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(ChPersonSettingActivity.this).load(ChUserInfor.instance().getData().getPortrait()).error
                                    (R.drawable.default_img).into(mHeaderIcon);
                        }
                    });
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        } catch (Exception e) {
            Toast.makeText(this, "更换头像失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts this screen from any context.
     */
    public static void invoke(Context context){
        Intent intent = new Intent(context, ChPersonSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Ids given to the first-level and second-level tab buttons; initRadioGroup also uses them to
     * place a tab at index 0 or 1 of the row.
     */
    private final static int CITY_ID = 1;
    private final static int CHILD_CITY_ID = 2;
    /**
     * First-level items the picker works on; refilled from one of the two lists below each time a
     * picker opens.
     */
    ArrayList<ChCityName> cityList = new ArrayList<ChCityName>();
    /**
     * The temp lists are built once in setData. cityList gets the same ChCityName objects through
     * addAll, so check flags set in the picker stay on them for the next opening.
     */
    ArrayList<ChCityName> cityList_temp = new ArrayList<ChCityName>();
    ArrayList<ChCityName> brthdayList_temp = new ArrayList<ChCityName>();
    /**
     * Index of the last second-level item picked for the address or the birthday, or -1 when none;
     * clearCheck keeps only that index checked when the picker reopens.
     */
    private int childeCityIndex = -1;
    private int childBirthdayIndex = -1;

    /**
     * Opens the bottom picker for the address when isCity is true and for the birthday otherwise.
     * It restores the level shown from the field text: with both parts present it opens on the
     * matching entry's sub items, else on the first-level list.
     */
    private void selectCityOrBirthDay(final boolean isCity) {
        if (cityList != null) {
            cityList.clear();
            if (isCity)
                cityList.addAll(cityList_temp);
            else
                cityList.addAll(brthdayList_temp);
        }
        selectDialog = new Dialog(this, R.style.person_info_dialog);
        selectDialog.setContentView(R.layout.ch_perisonal_city_select_dailog);
        // Closing with only a first-level pick clears the field and every check flag, so a half
        // choice is not kept. A half choice means an address with no "-" or a birthday with no
        // "日".
        selectDialog.findViewById(R.id.city_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectDialog != null){
                    if(isCity && !mAddressTv.getText().toString().contains("-")){
                        mAddressTv.setText("");
                        clearCheck(-1, -1);
                    }
                    if(!isCity && !mBirthdayTv.getText().toString().contains("日")){
                        mBirthdayTv.setText("");
                        clearCheck(-1, -1);
                    }

                    selectDialog.dismiss();
                    selectDialog = null;
                }
            }
        });

        // The back key runs the same cleanup; returning false lets the dialog still handle the key
        // itself.
        selectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {


                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (selectDialog != null){

                            if(isCity && !mAddressTv.getText().toString().contains("-")){
                                mAddressTv.setText("");
                                clearCheck(-1, -1);
                            }
                            if(!isCity && !mBirthdayTv.getText().toString().contains("日")){
                                mBirthdayTv.setText("");
                                clearCheck(-1, -1);
                            }
                        }
                }
                return false;
            }
        });

        // The dialog spans the full screen width.
        WindowManager.LayoutParams lp = selectDialog.getWindow().getAttributes();
        lp.width = VivaApplication.getWidth() ;
        selectDialog.getWindow().setAttributes(lp);

        TextView cityTitle = (TextView) selectDialog.findViewById(R.id.select_title);
        if(!isCity){
            cityTitle.setText("生日");
        }
        LinearLayout ll = (LinearLayout) selectDialog.findViewById(R.id.city_Linearlayout);
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        // The list area takes 35/54 of the screen height; for example, 1080 pixels high gives 700.
        params.height = (VivaApplication.getHeight() * 35 / 54);
        params.width = VivaApplication.getWidth();
        ll.setLayoutParams(params);
        final RadioGroup rgGroup = (RadioGroup) selectDialog.findViewById(R.id.city_name_contair);
        final ListView listView = (ListView) selectDialog.findViewById(R.id.city_list);
        if (cityAdapter == null) {
            cityAdapter = new CityListAdapter();
        }
        listView.setAdapter(cityAdapter);
        // Position -2 leaves first-level flags as they are. In every entry, each sub item other
        // than the remembered index is unchecked.
        if(isCity){
            clearCheck(-2,childeCityIndex);
            }else {
            clearCheck(-2, childBirthdayIndex);
        }
        if (isCity) {
            String aAddress = mAddressTv.getText().toString();
            String[] strCities = null;
            if (aAddress.contains("-")) {
                strCities = aAddress.split("-");
            }
            String selectStrFirst = aAddress;
            String selectStrSecond = aAddress;
            // For "A-B", the first entry in list order whose name is contained in "A" is used. Its
            // sub items are shown with tabs "A" and "B", and setChildCityData lays down the first
            // tab.
            if (strCities != null && strCities.length > 1) {
                selectStrFirst = strCities[0];
                selectStrSecond = strCities[1];
                boolean flag = false;
                for (ChCityName chCityName : cityList) {
                    if (selectStrFirst.contains(chCityName.getCityname())) {
                        setChildCityData(chCityName, rgGroup);
                        initRadioGroup(selectStrSecond, rgGroup, false, CHILD_CITY_ID);
                        flag = true;
                        break;
                    }
                }
                // No entry matched, so the first-level list is shown under a "请选择" tab.
                if (!flag) {
                    setCityData(cityList);
                    initRadioGroup("请选择", rgGroup, false, CITY_ID);
                }
            } else {
                // Without both parts the picker starts on the first level.
                setCityData(cityList);
                initRadioGroup("请选择", rgGroup, false, CITY_ID);
            }

        }else {
            // The birthday path repeats the address logic with "月" as the separator, restoring "月"
            // on the first part so it can match month names.
            String aBirthday = mBirthdayTv.getText().toString();
            String[] strBirths = null;
            if (aBirthday.contains("月")) {
                strBirths = aBirthday.split("月");
            }
            String selectStrFirst = aBirthday;
            String selectStrSecond = aBirthday;
            if (strBirths != null && strBirths.length > 1) {
                selectStrFirst = strBirths[0]+"月";
                selectStrSecond = strBirths[1];
                boolean flag = false;
                for (ChCityName chCityName : cityList) {
                    if (selectStrFirst.contains(chCityName.getCityname())) {
                        setChildCityData(chCityName, rgGroup);
                        initRadioGroup(selectStrSecond, rgGroup, false, CHILD_CITY_ID);
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    setCityData(cityList);
                    initRadioGroup("请选择", rgGroup, false, CITY_ID);
                }
            } else {
                setCityData(cityList);
                initRadioGroup("请选择", rgGroup, false, CITY_ID);
            }
        }
        // The click handler needs the tab row to add tabs, and isCity to know which field to
        // write.
        listView.setOnItemClickListener(getOnitemClick(rgGroup,isCity));
        selectDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Outside touches do not close the dialog, so it closes through the close button, the back
        // key or a pick.
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.show();
    }

    /**
     * Shows the first-level list by copying it into a fresh list, which the adapter then copies
     * into its own list.
     */
    private void setCityData(ArrayList<ChCityName> list) {
        if (list != null) {
            int length = list.size();
            ArrayList<ChCityName> objects = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                ChCityName city = list.get(i);
                objects.add(city);
            }
            cityAdapter.setCityData(objects);
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the sub items of city and resets the tab row to a single first tab with its name. An
     * entry with no sub list ends the pick at the first level, closing the dialog and emptying the
     * tabs.
     */
    private void setChildCityData(ChCityName city, RadioGroup rgGroup) {
        if (city != null) {
            ArrayList<ChChildCityName> childcitylist = city.getChildcitylist();
            if (childcitylist != null) {
                cityAdapter.setChildCityData(childcitylist);
                cityAdapter.notifyDataSetChanged();
                initRadioGroup(city.getCityname(), rgGroup, true, CITY_ID);
            } else {
                if (selectDialog != null) {
                    selectDialog.dismiss();
                    selectDialog = null;
                    rgGroup.removeAllViews();
                }
            }
        }
    }

    /**
     * Resets check flags in cityList. position is the first-level index to keep checked, and -2
     * leaves first-level flags untouched. childeCityIndex is the sub index kept checked in every
     * entry, and -1 unchecks all sub items.
     */
    private void clearCheck(final int position, final int childeCityIndex) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (cityList != null) {
                    int count = cityList.size();
                    for (int i = 0; i < count; i++) {
                        if (position != -2) {
                            ChCityName cityName = cityList.get(i);
                            if (cityName != null && i != position) {
                                cityName.setIsCheck(false);
                            }
                        }else if(position == -1){
                            ChCityName chCityName = cityList.get(i);
                            if (chCityName != null) {
                                chCityName.setIsCheck(false);
                            }
                        }
                        if (childeCityIndex != -1) {
                            ChCityName city = cityList.get(i);
                            ArrayList<ChChildCityName> childcitylist = city.getChildcitylist();
                            int childCount = childcitylist.size();
                            for (int a = 0; a < childCount; a++) {
                                ChChildCityName childCity = childcitylist.get(a);
                                if (childCity != null && childeCityIndex != a) {
                                    childCity.setIsCheck(false);
                                }
                            }
                        } else if (childeCityIndex == -1) {
                            ChCityName city = cityList.get(i);
                            ArrayList<ChChildCityName> childcitylist = city.getChildcitylist();
                            int childCount = childcitylist.size();
                            for (int a = 0; a < childCount; a++) {
                                ChChildCityName childCity = childcitylist.get(a);
                                if (childCity != null) {
                                    childCity.setIsCheck(false);
                                }
                            }
                        }
                    }
                }
            }
        });
        // run() executes the body on the calling thread, so all flags are updated before
        // clearCheck returns and before the adapter next draws.
        thread.run();
    }

    /**
     * Builds the list click handler. A first-level pick checks that entry, shows its sub items
     * with a "请选择" second tab, and writes its name into the field. A second-level pick records its
     * index, closes the dialog and writes the two-part text, which the field's watcher then
     * uploads.
     */
    private AdapterView.OnItemClickListener getOnitemClick(final RadioGroup city_name_contair,final boolean isCity) {
        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (parent != null) {
                    Object item = parent.getAdapter().getItem(position);
                    if (item != null) {
                        if (item instanceof ChCityName) {
                            final ChCityName city = (ChCityName) item;
                            // Checking this entry first, and then calling clearCheck(position,
                            // -1), keeps it checked while the other entries and all sub items are
                            // unchecked.
                            city.setIsCheck(true);
                            setChildCityData(city, city_name_contair);
                            // 2 is CHILD_CITY_ID, so this adds the second tab after the first one
                            // that setChildCityData laid down.
                            initRadioGroup("请选择", city_name_contair, false, 2);
                            clearCheck(position, -1);
                            if(isCity){
                                mAddressTv.setText(city.getCityname());
                            }else {
                                mBirthdayTv.setText(city.getCityname());
                            }
                        } else if (item instanceof ChChildCityName) {//查看是二级的item点击事件
                            final ChChildCityName childcityName = (ChChildCityName) item;
                            // Other sub items keep their flags here; clearCheck, given the index
                            // saved below, unchecks them when the picker next opens.
                            childcityName.setIsCheck(true);
                            final String childName = childcityName.getChildName();
                            initRadioGroup(childName, city_name_contair, false, 2);
                            if (selectDialog != null) {
                                if(isCity){
                                    // position is the sub item's place in the shown list. It
                                    // matches the index getCityOrBirthDay records for a
                                    // preselected item only when every sub entry has a "subname".
                                    childeCityIndex = position;
                                }else {
                                    childBirthdayIndex = position;
                                }
                                selectDialog.dismiss();
                                selectDialog = null;
                                city_name_contair.removeAllViews();

                                if(isCity) {
                                    if (!TextUtils.isEmpty(childName)) {
                                        String aAddress = mAddressTv.getText().toString();
                                        String citiName = aAddress;
                                        // Keeps the first-level part before "-" and replaces any
                                        // earlier second part; "A-X" with a pick of "Y" gives
                                        // "A-Y".
                                        if (aAddress.contains("-")) {
                                            String[] strCities = aAddress.split("-");
                                            citiName = strCities[0];
                                        }
                                        mAddressTv.setText(citiName + "-" + childName);
                                    }
                                }else {
                                    if (!TextUtils.isEmpty(childName)) {
                                        String aBirthday = mBirthdayTv.getText().toString();
                                        String citiName = aBirthday;
                                        // For the birthday, "03月" splits to "03", so a sub item
                                        // named "15日" gives "03月15日", which the watcher sends as
                                        // "0315".
                                        if (aBirthday.contains("月")) {
                                            String[] strBirths = aBirthday.split("月");
                                            citiName = strBirths[0];
                                        }
                                        mBirthdayTv.setText(citiName + "月" + childName);
                                    }
                                }

                            }
                        } else {
                            // getItem returns an empty string when the adapter has no list; such
                            // an item just closes the dialog.
                            if (selectDialog != null) {
                                selectDialog.dismiss();
                                selectDialog = null;
                                city_name_contair.removeAllViews();
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * Reads city/city.json when isCity is true and city/birthday.json otherwise. Both are UTF-8 JSON
     * arrays of objects with "name" and an optional "sub" array of objects with "subname". An
     * entry named childCity is marked checked. A sub entry equal to childBirth is marked checked
     * only under that entry, and its index goes into childeCityIndex or childBirthdayIndex. A read
     * or parse failure is logged, and the list built so far, or null, is returned.
     */
    private ArrayList<ChCityName> getCityOrBirthDay(boolean isCity,String childCity,String childBirth) {
        InputStreamReader isr = null;
        BufferedReader reader = null;
        // This local list shadows the field cityList; the caller decides which list receives the
        // result.
        ArrayList<ChCityName> cityList = null;
        try {
            if(isCity) {
                isr = new InputStreamReader(getAssets().open("city/city.json"), "UTF-8");
            }else {
                isr = new InputStreamReader(getAssets().open("city/birthday.json"), "UTF-8");
            }
            reader = new BufferedReader(isr);
            String data = null;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, which JSON parsing does not need.
            while ((data = reader.readLine()) != null) {
                builder.append(data);
            }
            JSONArray enArray = new JSONArray(builder.toString());
            builder.setLength(0);
            cityList = new ArrayList<ChCityName>();
            //加载json成数据源
            int length = enArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = enArray.optJSONObject(i);
                if (json != null) {
                    ChCityName city = new ChCityName();
                    if (json.has("name")) {
                        data = json.optString("name");
                        // Preselection matches names exactly here, while the picker matches the
                        // field text by contains.
                        if(data.equals(childCity)){
                            city.setIsCheck(true);
                        }
                        city.setCityname(data);
                    }
                    if (json.has("sub")) {
                        JSONArray jsonArray = json.optJSONArray("sub");
                        if (jsonArray != null) {
                            ArrayList<ChChildCityName> childcitylist = new ArrayList<ChChildCityName>();
                            int childLength = jsonArray.length();
                            for (int a = 0; a < childLength; a++) {
                                JSONObject childCityJson = jsonArray.optJSONObject(a);
                                if (childCityJson != null) {
                                    ChChildCityName childName = new ChChildCityName();
                                    if (childCityJson.has("subname")) {
                                        String childStr = childCityJson.optString("subname");
                                        if(isCity) {
                                            // city.isCheck() is set only from "name", so a sub
                                            // entry is preselected only when its entry's "name"
                                            // equalled childCity.
                                            if (city.isCheck() && childStr.equals(childBirth)) {
                                                childName.setIsCheck(true);
                                                // a counts every sub entry, including ones skipped
                                                // for not being objects or lacking "subname", so it
                                                // can differ from the item's position in
                                                // childcitylist.
                                                childeCityIndex = a;
                                            }
                                        }else {
                                            if (city.isCheck() && childStr.equals(childBirth)) {
                                                childName.setIsCheck(true);
                                                childBirthdayIndex = a;
                                            }
                                        }
                                        childName.setChildName(childStr);
                                        childcitylist.add(childName);
                                        // This plain name list lets the tab click handler find the
                                        // checked entry by sub name.
                                        city.getChildName().add(childStr);
                                    }
                                }

                            }
                            city.setChildcitylist(childcitylist);
                        }
                    }
                    cityList.add(city);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cityList;

    }

    /**
     * The tab row holds the first-level tab at index 0 and the second-level tab at index 1. Adding
     * at index 1 needs the index 0 tab to be there already. With clearFirst true the row is emptied first.
     * An empty title adds and checks nothing.
     */
    private void initRadioGroup(String title, RadioGroup group, boolean clearFirst, int id) {
        if (clearFirst) {
            group.clearCheck();
            group.removeAllViews();
        }
        // The button is inflated even for an empty title, but it is then dropped without being
        // added.
        RadioButton rb = (RadioButton) LayoutInflater.from(this)
                .inflate(R.layout.ch_personal_radio_button, group, false);
        if (!TextUtils.isEmpty(title)) {
            rb.setId(id);
            rb.setText(title);
            rb.setTag(title);
            rb.setOnClickListener(getOnItemClickListener(id));
            // A second-level tab goes at index 1, after the first-level tab at index 0.
            if (id == CHILD_CITY_ID)
                group.addView(rb, 1);
            else if (id == CITY_ID)
                group.addView(rb, 0);
            // The id doubles as the view id, so check(id) selects the tab just added.
            group.check(id);
        }
    }

    /**
     * Builds the tab click handler: the first-level tab shows the whole first-level list again,
     * and the second-level tab shows the sub items of the checked entry.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                radioButton.setChecked(true);
                if (selectId == CITY_ID) {
                    setCityData(cityList);
                } else if (selectId == CHILD_CITY_ID) {
                    String title = null;
                    if (v != null && v instanceof RadioButton) {
                        RadioButton rb = (RadioButton) v;
                        title = rb.getText().toString();
                    }
                    if (!TextUtils.isEmpty(title)) {
                        for (ChCityName city : cityList) {
                            // Uses the first checked entry whose sub names include the tab title,
                            // or the first checked entry when the title is "请选择". Nothing changes
                            // if none matches.
                            if (city.isCheck()&&(city.getChildName().contains(title)||title.equals("请选择"))) {
                                ArrayList<ChChildCityName> childcitylist = city.getChildcitylist();
                                if (childcitylist != null) {
                                    cityAdapter.setChildCityData(childcitylist);
                                    cityAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }

                }
            }
        };
    }

    /**
     * Caches a row's name and check views in its tag, so recycled rows skip findViewById.
     */
    private static class cityViewHolder {
        TextView name;
        ImageView check;
    }

    /**
     * Holds either first-level ChCityName items or second-level ChChildCityName items in one list,
     * and draws each with its name and a check mark.
     */
    private class CityListAdapter extends BaseAdapter {
        private ArrayList<Object> citylist = null;

        /**
         * A null list keeps the old items; otherwise the contents are replaced.
         */
        public void setCityData(ArrayList<ChCityName> list) {
            if (citylist == null) {
                citylist = new ArrayList<Object>();
            }
            if (list != null) {
                citylist.clear();
                citylist.addAll(list);
            }
        }

        public void setChildCityData(ArrayList<ChChildCityName> childcitylist) {
            if (citylist == null) {
                citylist = new ArrayList<Object>();
            }
            if (childcitylist != null) {
                citylist.clear();
                citylist.addAll(childcitylist);
            }
            }
        @Override
        public int getCount() {
            return citylist != null ? citylist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // With no list an empty string is returned, which the click handler treats as neither
            // level.
            return citylist != null ? citylist.get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            cityViewHolder holder;
            if (convertView == null) {
                holder = new cityViewHolder();
                view = LayoutInflater.from(ChPersonSettingActivity.this).inflate(
                        R.layout.ch_dialog_city_item, null, false);
                holder.name = (TextView) view.findViewById(R.id.dlg_city_item_name);
                holder.check = (ImageView) view.findViewById(R.id.dlg_city_check);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (cityViewHolder) view.getTag();
            }
            // getView only runs when getCount is above zero, so citylist is set here.
            Object object = citylist.get(position);
            boolean priv = false;
            String privacyText = "";
            if (object != null) {
                if (object instanceof ChCityName) {
                    ChCityName city = (ChCityName) object;
                    privacyText = city.getCityname();
                    priv = city.isCheck();
                }else if (object instanceof ChChildCityName){
                    ChChildCityName chCity = (ChChildCityName) object;
                    privacyText = chCity.getChildName();
                    priv = chCity.isCheck();
                }
            }
            if (!TextUtils.isEmpty(privacyText))
                holder.name.setText(privacyText);

            // Only the check mark depends on the flag; the text color is black in both branches.
            if (priv) {
                holder.check.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.check.setVisibility(View.GONE);
                holder.name.setTextColor(getResources().getColor(R.color.black));
            }
            return view;
        }
    }

    /**
     * Shows a two-choice prompt: change the avatar, or open a second dialog to edit the nickname.
     */
    private void changeImageAndNickname() {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.ch_me_person_change_dialog);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt closes before the gallery opens.
                if (mPromptDialog != null){
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                getImage();
            }
        });
        mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt closes 100 ms later, while the nickname dialog opens over it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPromptDialog != null){
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }

                    }
                }, 100);
                mNameDialog = new Dialog(ChPersonSettingActivity.this, R.style.person_info_dialog);
                mNameDialog.setContentView(R.layout.ch_me_person_modify_name);
                mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
                String nickname = ChUserInfor.instance().getData().getName();
                mNameEdit.requestFocus();
                mNameEdit.setText(nickname);
                // The cursor goes to the end and then the whole name is selected, so typing
                // replaces it.
                mNameEdit.setSelection(nickname.length());
                mNameEdit.selectAll();
                // Strips a typed space. inner holds the start of the last change. If that start is
                // before the last character, the character there is removed when it is a space;
                // otherwise a trailing space is removed. Typing a space after "ab" gives "ab ",
                // with inner 2 not below 2, so the space at 2 is deleted. The delete fires the
                // watcher again, and it stops once the checked character is not a space.
                mNameEdit.addTextChangedListener(new TextWatcher() {
                    private int inner = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        inner = start;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            if (inner < s.length() - 1) {
                                char c = s.charAt(inner);
                                if (c == ' ') {
                                    s.delete(inner, inner + 1);
                                }
                            } else {
                                int l = s.length() - 1;
                                if (s.charAt(l) == ' ') {
                                    s.delete(l, l + 1);
                                }
                            }
                        }
                    }
                });
                ImageView delete = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNameEdit.setText("");
                    }
                });
                WindowManager.LayoutParams lp = mNameDialog.getWindow().getAttributes();
                // Both dialogs are 10 pixels narrower than the screen.
                lp.width = VivaApplication.getWidth() - 10;
                mNameDialog.getWindow().setAttributes(lp);
                mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNameDialog != null){
                            mNameDialog.dismiss();
                            mNameDialog = null;
                        }
                    }
                });

                mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = mNameEdit.getText().toString();
                        // An empty name is refused with a toast and the dialog stays open.
                        if (name != null && name.length() > 0) {
                            if (mNameDialog != null){
                                mNameDialog.dismiss();
                                mNameDialog = null;
                            }
                            // The header shows the new name at once; submitNickname puts the
                            // stored name back if the server refuses it.
                            mHeaderName.setText(name);
                            submitNickname(name);
                        } else {
                            Toast.makeText(ChPersonSettingActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                mNameDialog.show();

                // After 200 ms the dialog is showing, and the soft keyboard is toggled for the
                // name field.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)

                                mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

                        inputManager.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
                    }

                }, 200);
            }
        });
        mPromptDialog.show();
    }

    /**
     * Posts the new nickname; on success it saves the name in ChUserInfor and local storage, and
     * on failure it restores the header.
     */
    private void submitNickname(final String nickname) {
        RequestParams params = new RequestParams(ChUrlHelper.getPutNickNameUrl(nickname));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                    try {
                        // A response with no "code" counts as success because the default is "0".
                        // A non-JSON response throws, is logged, and also falls through to the
                        // save below.
                        if (!"0".equals(new JSONObject(result).optString("code", "0"))) {
                            mHeaderName.setText(ChUserInfor.instance().getData().getName());
                            Toast.makeText(ChPersonSettingActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ChUserInfor.instance().getData().setName(nickname);
                    ChUserInfor.instance().getData().setName(nickname);
                    ChLocalUtil.saveStrToLocal(ChPersonSettingActivity.this, new Gson().toJson(ChUserInfor.instance()), "userinfor", false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ChUserInfor still holds the old name here, so the header reverts to it.
                mHeaderName.setText(ChUserInfor.instance().getData().getName());
                Toast.makeText(ChPersonSettingActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Opens the gallery for an image; the result returns to onActivityResult with
     * ME_CAPTURE_IMAGE.
     */
    private void getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        if (ChAppUtil.hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ME_CAPTURE_IMAGE);
    }

    /**
     * Chains the avatar flow: a picked image goes to the crop screen, and the crop result is
     * decoded, compressed and uploaded. Results other than RESULT_OK, such as a cancel, are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ME_CAPTURE_IMAGE:
                    if (data != null) {
                        Uri photErrordUri = data.getData();
                        startImageCrop(photErrordUri, ME_CAPTURE_SIZE);
                    }
                    break;
                case ME_IMAGE_CROP:
                    if (data != null) {
                        ByteArrayOutputStream byteArray = null;
                        try {
                            Bitmap mbitmap = null;
                            // On Marshmallow and later, the crop writes to the temp file that
                            // startImageCrop set as EXTRA_OUTPUT; before that, the bitmap comes
                            // back in the "data" extra.
                            if (ChAppUtil.hasMarshmallow()) {
                                mbitmap = BitmapFactory.decodeFile(ChPicChooseUtil.getPicTempFile().getAbsolutePath());
                            } else {
                                mbitmap = data.getParcelableExtra("data");
                            }
                            byteArray = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect.
                            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
                            byte[] mapbyte = byteArray.toByteArray();
                            uploadImage(mapbyte,mbitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (byteArray != null)
                                try {
                                    byteArray.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Asks the system crop activity for a square crop of uri, scaled to size by size pixels, with
     * the result coming back under ME_IMAGE_CROP.
     */
    private void startImageCrop(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (ChAppUtil.hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ChPicChooseUtil.getPicTempFile()));
        }
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent,ME_IMAGE_CROP);
    }

    /**
     * Handles the answer to the storage request from checkPermission. When access is granted and
     * imageData is set, its bitmap is decoded as in onActivityResult and shown in the header; a
     * denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (imageData != null) {
                        try {
                            if (ChAppUtil.hasMarshmallow()) {
                                bmp = BitmapFactory.decodeFile(ChPicChooseUtil.getPicTempFile().getAbsolutePath());
                            } else {
                                bmp = imageData.getParcelableExtra("data");
                            }
                            baos = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] bitmapByte = baos.toByteArray();
                            mHeaderIcon.setImageBitmap(bmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                baos = null;
                            }
                        }

                    }
                } else {
                    Toast.makeText(this, "你必须开启这个权限才能修改头像", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_name_icon:
                changeImageAndNickname();
                break;
            case R.id.personal_birthday_layout:
                selectCityOrBirthDay(false);
                break;
            case R.id.personal_phoneno_layout:
            case R.id.personal_phoneno_tv:
            case R.id.marker_phoneno:
                // The phone row, its marker and the field itself all give the field focus and show
                // the cursor that initView hid.
                mPhonoNumTv.requestFocus();
                mPhonoNumTv.setFocusable(true);
                mPhonoNumTv.setCursorVisible(true);
                break;
            case R.id.personal_address_layout:
                selectCityOrBirthDay(true);
                break;
            case R.id.personal_logout:

                    showQuitDialog();

                break;
        }
    }

    /**
     * Asks the user to confirm logout. The right button posts the login URL with type 1, and on a
     * reply that maps to ChModelUserInfo it caches the returned user, sets integrality to 0 and
     * closes this screen.
     */
    private void showQuitDialog(){
        if (dialog == null) {
            dialog = new ChExitDialogFragment();
        }
        dialog.showView(getSupportFragmentManager(), getString(R.string.setting_logout_message), getString(R.string
                .setting_logout_cancel), getString(R.string.setting_logout_confirm), new ChExitDialogFragment
                .OnButtonListener() {
            @Override
            public void onClickLeft(String value) {

            }

            @Override
            public void onClickRight() {
                RequestParams requestEntity = null;
                try {
                    // URLEncoder.encode of "1" is "1", and UTF-8 is always available, so the catch
                    // is not reached in practice.
                    requestEntity = new RequestParams(ChUrlHelper.getFirstLoginUrl(ChPersonSettingActivity.this) +
                            "&type=" + URLEncoder.encode(String.valueOf(1), 
                                                    "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                requestEntity.addHeader("User-Agent", ChUrlHelper.getUA());
                x.http().post(requestEntity, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        ChModelUserInfo userInfor = ChGsonUtil.jsonToBean(result, ChModelUserInfo.class);
                        // A reply that cannot be mapped leaves this screen open, and request
                        // errors are ignored as well.
                        if (userInfor != null) {
                            ChUserInforUtil.cacheUserInfor(ChPersonSettingActivity.this,
                                    userInfor);
                            if (ChMineSettingActivity.settingInfor != null) {
                                ChMineSettingActivity.settingInfor.getData().getBaseInfo().setIntegrality(0);
                            }
                            AuthorizeModel authorizeModel = new AuthorizeModel();
                            authorizeModel.setType(1);
                            ChUserInforUtil.synchUserInfo(result, authorizeModel);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with code WRITE_PERMISSION when it is not granted; the
     * answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission(){
        int hasWritePermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED && hasWritePermission != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION);

        }
    }
}
