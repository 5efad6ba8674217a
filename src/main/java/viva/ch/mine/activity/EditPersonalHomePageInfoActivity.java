/*
 * Lets the user edit the profile fields of a MeUserInfo passed in through invoke: avatar,
 * background image, nickname, sex and intro. Taps reach onClick, which opens dialogs or image
 * pickers. Nickname and sex changes update the model and the view at once and are broadcast over
 * EventBus. Avatar and background go through a chain of activity results: pick, then crop, then
 * compress. After that, onCompressCompleted uploads the bytes, and the HTTP callbacks store the
 * returned URL in the user table, cache the bytes on external storage and post events on the main
 * thread. The meUserInfo field is shared by all of these steps.
 */
package viva.ch.mine.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.mine.bean.EventData;
import viva.ch.mine.bean.SexBean;
import viva.ch.mine.fragment.ChangeSexDialog;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.store.VivaDBContract;
import viva.ch.util.CommonUtils;
import viva.ch.util.FileUtil;
import viva.ch.util.FileUtils;
import viva.ch.util.MD5Util;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CustomCircleImageView;
import viva.ch.widget.ToastUtils;

/**
 * 编辑个人主页信息
 */
public class EditPersonalHomePageInfoActivity extends BaseFragmentActivity implements View.OnClickListener, PicChooseUtil.onCompressCompletedListener {
    private Button backBtn;
    private TextView title;
    /**
     * Profile being edited, read from the launching intent. The dialogs, upload callbacks and
     * onEvent all change it in place, so later edits see earlier ones.
     */
    private MeUserInfo meUserInfo;

    /**
     * Request codes for the four activity results. Each pick code leads to its crop code, and each
     * crop code leads to compression.
     */
    private final static int GET_HEAD_ICON_CODE = 0;
    private final static int CROP_HEAD_ICON_CODE = 1;
    private final static int GET_BACKGROUND_FROM_ALBUM_CODE = 2;
    private final static int CROP_BACKGROUND_CODE = 3;

    /**
     * Used both as the square crop output size and as the compressed avatar width.
     */
    private final static int HEAD_ICON_OUTPUT_X = 150;
    private final static String FILE_HEAD_ICON_NAME = "headIcon.jpg";


    /**
     * The ratio 360:183 shapes the background crop aspect, and the two values are also passed as
     * the crop output size.
     */
    private final static int BACKGROUND_WIDTH = 360;
    private final static int BACKGROUND_HEIGTH = 183;

    private CustomCircleImageView personalInfoIcon;
    private TextView personalInfoBackground;
    private TextView personalInfoNickName;
    private TextView personalInfoSex;
    private TextView personalInfoIntro;
    /**
     * Local avatar file, replaced on every save because the file name is fixed.
     */
    private File mHeadIconFile;

    /**
     * Starts this screen with the profile stored under the extra key userInfo. initData reads the
     * same key back, so the two must change together.
     */
    public static void invoke (Context context, MeUserInfo meUserInfo) {
        Intent intent = new Intent(context, EditPersonalHomePageInfoActivity.class);
        intent.putExtra("userInfo", meUserInfo);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before initData because setUserInfoView writes into them. The EventBus
        // registration made here is undone in onDestroy.
        setContentView(R.layout.activity_edit_personal_home_page_info);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    /**
     * Leaves meUserInfo null when the intent lacks the extra, and then no view is filled.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            meUserInfo = (MeUserInfo) intent.getSerializableExtra("userInfo");
        }
        if (meUserInfo != null) {
            setUserInfoView(meUserInfo);
        }
    }

    /**
     * An empty nickname or avatar URL leaves the layout defaults in place. The intro aligns left
     * when it has text and right when it is empty, the same rule onEvent applies later.
     */
    private void setUserInfoView(MeUserInfo meUserInfo) {

        if (!TextUtils.isEmpty(meUserInfo.mNickname)) {
            personalInfoNickName.setText(meUserInfo.mNickname);
        }

        if (!TextUtils.isEmpty(meUserInfo.mImgUrl)) {
            GlideUtil.loadCustomUserImg(EditPersonalHomePageInfoActivity.this
                    , meUserInfo.mImgUrl, 1.0F, personalInfoIcon, meUserInfo.mType);
        }

        if (!TextUtils.isEmpty(meUserInfo.getSummary())) {
            personalInfoIntro.setText(meUserInfo.getSummary());
            personalInfoIntro.setGravity(Gravity.LEFT);
        } else {
            personalInfoIntro.setGravity(Gravity.RIGHT);
        }

        setSex();
    }

    /**
     * Maps sex ids 0 to 5 to their labels, and any other value leaves the label unchanged.
     * Requires meUserInfo to be set.
     */
    private void setSex() {
        switch (meUserInfo.getSex()) {
            case 0://女
                personalInfoSex.setText("女");
                break;
            case 1://男
                personalInfoSex.setText("男");
                break;
            case 2://外星人
                personalInfoSex.setText("外星人");
                break;
            case 3://喵星人
                personalInfoSex.setText("喵星人");
                break;
            case 4://汪星人
                personalInfoSex.setText("汪星人");
                break;
            case 5://秘密
                personalInfoSex.setText("秘密");
                break;
        }
    }

    /**
     * Every editable row, plus the back button, is routed to this activity's onClick.
     */
    private void initView() {
        backBtn = (Button) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);

        title = (TextView) findViewById(R.id.me_center_title);
        title.setText(R.string.personal_info_title_str);

        personalInfoIcon = (CustomCircleImageView) findViewById(R.id.personal_info_icon);
        personalInfoBackground = (TextView) findViewById(R.id.personal_info_background);
        personalInfoNickName = (TextView) findViewById(R.id.personal_info_nickname);
        personalInfoSex = (TextView) findViewById(R.id.personal_info_sex);
        personalInfoIntro = (TextView) findViewById(R.id.personal_info_intro);

        personalInfoIcon.setOnClickListener(this);
        personalInfoBackground.setOnClickListener(this);
        personalInfoNickName.setOnClickListener(this);
        personalInfoSex.setOnClickListener(this);
        personalInfoIntro.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The sex and intro cases read meUserInfo without a null check, so they assume initData
        // found a profile. Only the nickname case checks.
        switch (v.getId()) {
            case R.id.me_title://返回
                this.finish();
                break;
            case R.id.personal_info_icon://更换头像
                changeHeadIcon();
                break;
            case R.id.personal_info_background://更换背景
                changeBackground();
                break;
            case R.id.personal_info_nickname://昵称
                // The rename dialog opens only when a nickname already exists, and a null albumSet
                // from the dialog changes nothing. On confirm, the model, then the label, then
                // event 10012 (uid plus new name) are updated in that order.
                if (meUserInfo != null && !StringUtil.isEmpty(meUserInfo.mNickname)) {
                    RecordSetDialog.newInstance()
                            .showView(getSupportFragmentManager(), 3, meUserInfo.mNickname, null
                                    , new RecordSetDialog.OnDialogRightButtonListener() {
                                        @Override
                                        public void onClickRightButton(AlbumSet albumSet) {
                                            if (albumSet != null) {
                                                meUserInfo.mNickname = albumSet.getCreateName();

                                                personalInfoNickName.setText(albumSet.getCreateName());
                                                //更新用户信息
                                                EventBus.getDefault().post(new VivaApplicationEvent<>(10012, new EventData(meUserInfo.getUid(), albumSet.getCreateName())));
                                            }
                                        }
                                    });
                }
                break;
            case R.id.personal_info_sex://性别
                // The dialog starts from the current sex id. The choice is written to the model
                // before setSex redraws the label, then posted as event 10015.
                ChangeSexDialog.newInstance().showView(getSupportFragmentManager(), meUserInfo.getSex(), new ChangeSexDialog.OnDialogButtonListener() {
                    @Override
                    public void onClickButton(SexBean sexBean) {
                        meUserInfo.setSex(sexBean.getSexId());
                        setSex();
                        //更新用户信息
                        EventBus.getDefault().post(new VivaApplicationEvent<>(10015, new EventData(meUserInfo.getUid(), sexBean.getSexId())));

                    }
                });
                break;
            case R.id.personal_info_intro://简介
                // The intro is edited in another activity. This screen refreshes it only when
                // event 10016 for the same uid arrives in onEvent.
                PersonalIntroActivity.invoke(this, meUserInfo.getUid(), meUserInfo.getSummary());
                break;
        }
    }

    private void changeHeadIcon() {
        // When the result comes back with no data intent, onActivityResult falls back to
        // PicChooseUtil's camera or crop URI instead.
        Intent intent = PicChooseUtil.createOpenPicIntent("image/*", EditPersonalHomePageInfoActivity.this, PicChooseUtil.getPicTempFile());
        startActivityForResult(intent, GET_HEAD_ICON_CODE);
    }

    private void changeBackground() {
        // Picks straight from the media store gallery, with no camera option for the background.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GET_BACKGROUND_FROM_ALBUM_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored at every step, so the chain simply stops there.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_HEAD_ICON_CODE:// 获取头像
                    Uri uri = data == null ? PicChooseUtil.getUriFromCameraOrCropResultIntent(this) : PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                    // Requests a 1:1 crop with a 150 by 150 output.
                    PicChooseUtil.cropPic(this, uri, 1, 1, HEAD_ICON_OUTPUT_X, HEAD_ICON_OUTPUT_X, CROP_HEAD_ICON_CODE);//调用系统裁剪
                    break;
                case CROP_HEAD_ICON_CODE://裁剪头像
                    Uri utiForCrop = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    // Integer math: a stored 1:1 aspect gives 150 * 1 / 1 = 150, and a 4:3 aspect
                    // would give 150 * 3 / 4 = 112 after truncation.
                    int height = HEAD_ICON_OUTPUT_X * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    // The 0 passed here matches the avatar case in onCompressCompleted.
                    PicChooseUtil.compressPic(this, utiForCrop, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 0, HEAD_ICON_OUTPUT_X, height);//压缩裁剪后的圖片
                    break;
                case GET_BACKGROUND_FROM_ALBUM_CODE://从相册选择背景
                    Uri backgroundUri = data == null ? PicChooseUtil.getUriFromCameraOrCropResultIntent(this) : PicChooseUtil.getUriFromAlbumResultIntent(this, data);
                    // The crop aspect is screen width by width * 183 / 360. On a 1080 pixel wide
                    // screen that is 1080 by 197640 / 360 = 549.
                    int widthTemp = VivaApplication.config.getWidth();
                    PicChooseUtil.cropPic(this, backgroundUri, widthTemp, widthTemp * BACKGROUND_HEIGTH / BACKGROUND_WIDTH, BACKGROUND_WIDTH, BACKGROUND_HEIGTH, CROP_BACKGROUND_CODE);//调用系统裁剪
                    break;
                case CROP_BACKGROUND_CODE://裁剪背景
                    Uri croppedBackgroundUri = PicChooseUtil.getUriFromCameraOrCropResultIntent(this);
                    int imageWidth = 700;
                    // Compressed width is fixed at 700. With the 1080:549 aspect above, height is
                    // 700 * 549 / 1080 = 355 after truncation.
                    int imageHeight = imageWidth * PicChooseUtil.getAspectY() / PicChooseUtil.getAspectX();
                    // The 1 here matches the background case in onCompressCompleted.
                    PicChooseUtil.compressPic(this, croppedBackgroundUri, PicChooseUtil.getPathFromCameraOrCropResultIntent(), false, 0, 1, imageWidth, imageHeight);//壓縮裁剪后的圖片
                    break;
            }
        }
    }

    /**
     * Receives the compressed bytes and starts the matching upload, and codes other than 0 and 1
     * are ignored. The avatar is saved locally whether or not the upload later succeeds.
     */
    @Override
    public void onCompressCompleted(byte[] result, int originRequestCode) {
        // originRequestCode: 0 = head icon, 1 = background
        switch (originRequestCode) {
            case 0:
                PicChooseUtil.uploadPic(this, result, 0, getHeadPortraitOnHttpCallback(result));
                saveHeadIconToLocal(result);
                break;
            case 1:
                PicChooseUtil.uploadPic(this, result, 1, getBackgroundOnHttpCallback(result));
                break;
        }
    }

    /**
     * 本地保存用户头像
     */
    private void saveHeadIconToLocal(byte[] result) {
        // An IOException here is only printed, and the avatar upload already started is
        // unaffected.
        mHeadIconFile = new File(FileUtil.instance().getImgDir(), FILE_HEAD_ICON_NAME);
        try {
            FileUtil.saveFile(mHeadIconFile, result, 0, result.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传背景回调
     */
    private VivaHttpRequest.OnHttpCallback getBackgroundOnHttpCallback(final byte[] data) {
        // Builds the callback for the background upload. It keeps the uploaded bytes so they can
        // be cached under the URL the server returns.
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse vivaHttpResponse) {
                // A non-200 status, an empty body, a code other than "0" or an empty url each end
                // in the same error toast. Missing JSON keys throw JSONException, which is only
                // printed and shows no toast.
                if (vivaHttpResponse.getResponseCode() == 200) {
                    byte[] bytes = vivaHttpResponse.getBytes();
                    if (bytes == null || bytes.length <= 0) {
                        ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                        return;
                    }
                    String json = new String(bytes);

                    try {
                        JSONObject jsonObjectTemp = new JSONObject(json);
                        String code = jsonObjectTemp.getString("code");
                        if ("0".equals(code)) {
                            // The viva5 folder is created if absent. The cache file is named by
                            // the MD5 of the returned URL, so the same URL always maps to the same
                            // file.
                            File sd = Environment.getExternalStorageDirectory();
                            File fp = new File(sd, "viva5");
                            if (!fp.exists()) {
                                fp.mkdir();
                            }
                            File fImgFile = new File(fp, "stet");
                            final String absolutePath = fImgFile.getAbsolutePath();
                            JSONObject jsonObjectData = jsonObjectTemp.getJSONObject("data");
                            final String url = jsonObjectData.getString("url");

                            if (TextUtils.isEmpty(url)) {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                                return;
                            }

                            String md5_url = MD5Util.getMD5(url);

                            ContentValues cv = new ContentValues();
                            cv.put("password", url);
                            String user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
                            EditPersonalHomePageInfoActivity.this.getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?", new String[]{user_id});

                            File file = new File(absolutePath, md5_url);

                            FileUtils.writeBytesToFile(file, data);

                            // The event is posted through the main looper so subscribers that
                            // touch views run on the UI thread, whichever thread delivers this
                            // callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(10014, new EventData(meUserInfo.getUid() , url)));
                                }
                            });

                        } else {
                            ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                }
            }
        };
    }

    /**
     * 上传头像
     *
     * @param data 图片
     */
    private VivaHttpRequest.OnHttpCallback getHeadPortraitOnHttpCallback(final byte[] data) {
        // Builds the callback for the avatar upload. On success it reads the URL from
        // data.headIcon instead of data.url, also updates the cached login user, and may show a
        // task dialog.
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse vivaHttpResponse) {

                // Failure handling matches the background callback: each bad status, body, code or
                // URL shows the error toast, and a JSONException is only printed.
                if (vivaHttpResponse.getResponseCode() == 200) {
                    byte[] bytes = vivaHttpResponse.getBytes();
                    if (bytes == null || bytes.length <= 0) {
                        ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                        return;
                    }
                    String json = new String(bytes);

                    try {
                        JSONObject jsonObjectTemp = new JSONObject(json);
                        String code = jsonObjectTemp.getString("code");
                        if ("0".equals(code)) {
                            File sd = Environment.getExternalStorageDirectory();
                            File fp = new File(sd, "viva5");
                            if (!fp.exists()) {
                                fp.mkdir();
                            }
                            File fImgFile = new File(fp, "stet");

                            final String absolutePath = fImgFile.getAbsolutePath();

                            JSONObject jsonObjectData = jsonObjectTemp.getJSONObject("data");
                            final String url = jsonObjectData.getString("headIcon");

                            if (TextUtils.isEmpty(url)) {
                                ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                                return;
                            }

                            String md5_url = MD5Util.getMD5(url);

                            ContentValues cv = new ContentValues();
                            // Stores the new avatar URL in the user row whose user_id equals the
                            // current login id, turned into a string for the selection argument.
                            cv.put("user_image", url);
                            String user_id = "" + Login.getLoginId(VivaApplication.getAppContext());
                            EditPersonalHomePageInfoActivity.this.getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?", new String[]{user_id});


                            // Keeps the in-memory login user in step with the database row. This
                            // is skipped when no user or user info is loaded.
                            Login login = VivaApplication.getUser(EditPersonalHomePageInfoActivity.this);
                            if (login != null && login.getmUserInfo() != null) {
                                login.getmUserInfo().setUser_image(url);
                            }

                            File file = new File(absolutePath, md5_url);

                            FileUtils.writeBytesToFile(file, data);

                            // Glide loading and the event post both run on the main looper. Event
                            // 10013 carries the uid and the new URL.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.loadCustomUserImg(EditPersonalHomePageInfoActivity.this, url, 1.0F, personalInfoIcon, meUserInfo.mType);
                                    EventBus.getDefault().post(new VivaApplicationEvent<>(10013, new EventData(meUserInfo.getUid(), url)));
                                }
                            });

                            // taskInfo is optional, and only status 1 shows the task dialog. If
                            // taskInfo has no status, getInt throws JSONException after the avatar
                            // updates above have already finished.
                            if (jsonObjectData.has("taskInfo")) {
                                JSONObject taskInfo = jsonObjectData.getJSONObject("taskInfo");
                                if (taskInfo.getInt("status") == 1) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtils.getCommonInstance().showTaskDialog(EditPersonalHomePageInfoActivity.this, getResources().getString(R.string.task_set_image_tips));
                                        }
                                    });
                                }
                            }
                        } else {
                            ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_image_error);
                }

            }
        };
    }

    /**
     * Handles only event 10016, and only when its data is EventData whose uid matches the profile
     * being edited. The new summary replaces the model and the label and reapplies the alignment
     * rule from setUserInfoView.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) return;
        switch (event.getEventId()) {
            case 10016://签名刷新
                Object data = event.getData();
                if (data != null && data instanceof EventData) {
                    EventData eventData = (EventData) data;
                    int uid = eventData.getUid();
                    String eventStr = eventData.getEventStr();
                    if (meUserInfo.getUid() == uid) {
                        meUserInfo.setSummary(eventStr);
                        personalInfoIntro.setText(eventStr);
                        if (!TextUtils.isEmpty(eventStr)) {
                            personalInfoIntro.setGravity(Gravity.LEFT);
                        } else {
                            personalInfoIntro.setGravity(Gravity.RIGHT);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so onEvent stops receiving events as the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
