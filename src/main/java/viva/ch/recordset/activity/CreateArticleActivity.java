/*
 * Runs a full-screen article editor whose content comes from an editing fragment, with a bottom
 * bar offering back, preview and publish. The Article from the launching intent gets its edit URL
 * from its status, the login id and the URL-encoded nickname, and that URL is handed to the
 * fragment. The fragment reports results back through the public methods (saveFinish,
 * publishFinish, setArticleId, verifyIsEditPage, showPageError, upLoadStart/upLoadOver). The
 * activity then posts EventBus events and finishes. The flags isUploading, currentPageMode,
 * isErrorPage, saveFinish and isShowFail, plus a 3-second timer, coordinate back navigation with
 * the save that leaving triggers.
 */
package viva.ch.recordset.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.meta.Login;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.Article;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.fragment.RecordSetEditTextPaeFragemnt;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.AndroidBug5497Workaround;
import viva.ch.widget.ToastUtils;

public class CreateArticleActivity extends BaseFragmentActivity implements View.OnClickListener, PicChooseUtil.onCompressCompletedListener {
    /**
     * These mode values match the numbers the page script uses, and currentPageMode always holds
     * one of them.
     */
    public static final int PAGE_MODE_PREVIEW = 0;//js 0 预览
    public static final int PAGE_MODE_EDIT = 1;//js 1 编辑
    private LinearLayout bottomMenuBar;
    private RelativeLayout mProgressLayout;
    private ImageView backBtn;
    private TextView preview;
    private TextView publish;
    /**
     * Starts true, so until showPageError(false) arrives, back leaves directly instead of asking
     * the page to save.
     */
    private boolean isErrorPage=true;
    private RecordSetEditTextPaeFragemnt recordSetEditTextPaeFragemnt;
    private int currentPageMode;//0 1
    /**
     * Set by upLoadStart and cleared by upLoadOver; while true, back asks for confirmation and
     * preview or publish only shows a toast.
     */
    private boolean isUploading = false;
    /**
     * Holds the URL-encoded nickname, or stays empty when no user info exists; it is appended to
     * the edit URL.
     */
    private String userName = "";
    /**
     * Reset to false each time the timer starts and set true by saveFinish(); the timer's onFinish
     * reads it to decide whether the save took too long.
     */
    private boolean saveFinish = false;

    /**
     * Set when the timer shows the slow-save dialog; while true, saveFinish() records completion
     * but shows nothing, and the dialog's left button clears it.
     */
    private boolean isShowFail = false;
    private Article article;
    /**
     * Guards against restarting the countdown while one is already running.
     */
    private boolean timeIsStart = false;
    private CountDownTimer timer;

    /**
     * The context must be a FragmentActivity, because it is cast for both the dialog and
     * startActivityForResult. When the user agreement still has to be shown, the editor opens only
     * after the dialog's right button is pressed. Request code 0 lets the caller get a result
     * through onActivityResult.
     */
    public static void  invoke(final Context context, Article article) {
        if (LoginUtil.isShowUserAgreement(context)) {
            RecordSetDialog.newInstance().showView(((FragmentActivity) context).getSupportFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet albumSet) {
                    Intent intent = new Intent(context, CreateArticleActivity.class);
                    intent.putExtra("article", article);
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            });
        } else {
            Intent intent = new Intent(context, CreateArticleActivity.class);
            intent.putExtra("article", article);
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen window features are requested before super.onCreate and
        // setContentView, since window features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_article);
        // The layout workaround installed here is released in onDestroy through clearListener.
        AndroidBug5497Workaround.ins(this);
        Intent intent = getIntent();
        article = new Article();
        if (intent != null) {
            // Whenever an intent exists, its "article" extra replaces the empty default Article.
            article = (Article) intent.getSerializableExtra("article");
        }

        // The editor always opens in edit mode; preview is entered only through the preview
        // button.
        currentPageMode = PAGE_MODE_EDIT;

        // initView must run before the fragment is created, because it rewrites the article's edit
        // URL that the next line reads.
        initView();
        recordSetEditTextPaeFragemnt = RecordSetEditTextPaeFragemnt.invoke("", article.getEditurl(), 0, null);
        AppUtil.replaceFrament_NoAnimation(R.id.container, getSupportFragmentManager(), recordSetEditTextPaeFragemnt, false);
    }

    private void initView() {
        bottomMenuBar = (LinearLayout) findViewById(R.id.bottom_menu_bar);
        backBtn = (ImageView) findViewById(R.id.menu_back);
        preview = (TextView) findViewById(R.id.menu_preview);
        publish = (TextView) findViewById(R.id.menu_publish);
        backBtn.setOnClickListener(this);
        preview.setOnClickListener(this);
        publish.setOnClickListener(this);

        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_container);
        mProgressLayout.setVisibility(View.GONE);

        if (VivaApplication.getUser(this) != null && VivaApplication.getUser(this).getmUserInfo() != null) {
            userName = VivaApplication.getUser(this).getmUserInfo().getNickName();
        }
        try {
            // Only non-empty names are encoded, so a missing nickname adds "&userName=" with no
            // value.
            if (!StringUtil.isEmpty(userName)) {
                userName = URLEncoder.encode(userName, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (article != null) {
            // Status 0 builds a fresh create URL, and 1, 2 and 4 extend the existing edit URL; any
            // other status keeps the URL unchanged. For example, an edit URL "…?id=5" with status
            // 1, login id 42 and nickname "Tom" becomes "…?id=5&uid=42&userName=Tom".
            switch (article.getStatus()) {
                case 0:
                    // The login id is appended directly after the create base URL, with no
                    // parameter name added here.
                    article.setEditurl(HttpHelper.URL_GET_CREATE_ARTICLE_URL + Login.getLoginId(this) + "&userName=" + userName);
                    break;
                case 1:
                    article.setEditurl(article.getEditurl() + "&uid=" + Login.getLoginId(this) + "&userName=" + userName);
                    break;
                case 2:
                case 4:
                    article.setEditurl(article.getEditurl() + "&uid=" + Login.getLoginId(this) + "&userName=" + userName);
                    // Statuses 2 and 4 also relabel the publish button with the update text.
                    publish.setText(R.string.menu_publish_update_str);
                    break;
            }
        }

    }

    public RecordSetEditTextPaeFragemnt getRecordSetEditTextPaeFragemnt() {
        return recordSetEditTextPaeFragemnt;
    }

    @Override
    public void onClick(View view) {
        PingBackBean pb = null;
        switch (view.getId()) {
            case R.id.menu_back:
                AndroidUtil.hideSoftInput(this, backBtn);
                // During an upload, back asks for confirmation, and confirming finishes the
                // activity without waiting for the upload.
                if (isUploading) {
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, getString(R.string.create_article_is_uploading), null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            finish();
                        }
                    });
                } else if (currentPageMode == PAGE_MODE_PREVIEW) {
                    // Leaving preview restores edit mode, shows the preview button again, switches
                    // the fragment back and records a pingback, so it does not exit the page.
                    currentPageMode = PAGE_MODE_EDIT;
                    preview.setVisibility(View.VISIBLE);
                    if(recordSetEditTextPaeFragemnt != null){
                        recordSetEditTextPaeFragemnt.clickEdit();
                    }
                    pb = new PingBackBean("10008015", "", "10008", "");
                } else {
                    //页面加载失败时，文章失败按钮处理  多次返回失败
                    if (isErrorPage) {
                        // On an error page there is nothing to save: when AppUtil.back returns
                        // true the activity finishes without posting an event. The return skips
                        // the pingback step.
                        if (AppUtil.back(getSupportFragmentManager())) {
                            saveOrPublishSuccessToMessage(false,false);
                        }
                        return;
                    }

                    if (recordSetEditTextPaeFragemnt != null) {
                        // The timer starts before pageis() so that a save reply missing after 3
                        // seconds triggers the slow-save dialog.
                        startTime();
                        recordSetEditTextPaeFragemnt.pageis();
                    }
                }
                break;
            case R.id.menu_preview:
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available1);
                    // Offline clicks return early, so no mode change or pingback happens.
                    return;
                }else if (isUploading) {
                    ToastUtils.instance().showTextToast(R.string.create_article_not_click_preview);
                } else {
                    // Hiding the preview button in preview mode keeps the user from entering
                    // preview twice; back reverses both changes.
                    currentPageMode = PAGE_MODE_PREVIEW;
                    preview.setVisibility(View.GONE);
                    if(recordSetEditTextPaeFragemnt != null){
                        recordSetEditTextPaeFragemnt.clickPreview();
                    }
                    pb = new PingBackBean("10008015", "", "10008", "");
                }
                break;
            case R.id.menu_publish:
                if (!NetworkUtil.isNetConnected(this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available1);
                    return;
                }else if (isUploading) {
                    ToastUtils.instance().showTextToast(R.string.create_article_not_click_publish);
                } else {
                    if (recordSetEditTextPaeFragemnt != null) {
                        // Publishing continues in the fragment; the actual clickPublish call is
                        // made later from setArticleId.
                        recordSetEditTextPaeFragemnt.rtnph();
                    }

                }
                break;
        }
        // Only the back-to-edit and preview branches set pb; publish pingbacks are sent from
        // setArticleId instead.
        if (pb != null) {
            PingBackUtil.JsonToString(pb, this);
        }
    }

    public void publishFinish(String publishStatus) {
        // A successful publish still counts as failed when no article id has been stored by
        // setArticleId. Statuses 2 and 4 show the update message and the rest show the publish
        // message; both success paths post events and finish.
        if (publishStatus.equals("success")) {
            if (StringUtil.isEmpty(article.getId())) {
                ToastUtils.instance().showTextToast(R.string.create_article_publish_fail);
            } else if (article.getStatus() == 4 || article.getStatus() == 2) {
                saveOrPublishSuccessToMessage(true,true);
                ToastUtils.instance().showTextToast(R.string.update_success);
            } else {
                saveOrPublishSuccessToMessage(true,true);
                ToastUtils.instance().showTextToast(R.string.publish_success);
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.create_article_publish_fail);
        }
    }

    public void saveFinish(String saveStatus) {
        // The flag is set first, even when the result is ignored, so a pending timer will not show
        // its dialog afterwards.
        saveFinish = true;
        if (isShowFail) {
            return;
        }
        // "success" shows a toast, posts the save events and finishes; "fail" opens the retry
        // dialog; "inaction" just finishes. Any other string only sets the flag.
        if (saveStatus.equals("success")) {
            ToastUtils.instance().showTextToast(R.string.create_article_save_success);
            saveOrPublishSuccessToMessage(true,false);
        } else if (saveStatus.equals("fail")) {
            showSaveFail(getResources().getString(R.string.create_article_save_fail));
        }else if (saveStatus.equals("inaction")) {
            saveOrPublishSuccessToMessage(false,false);
        }
    }

    public void showSaveFail(String message) {
        // Dialog mode 1 with two buttons: the left one closes the dialog and clears isShowFail so
        // later save results are shown again. The right one leaves the page when AppUtil.back
        // returns true.
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, message, new RecordSetDialog.OnDialogLeftButtonListener() {
            @Override
            public void onClickLeftButton() {
                isShowFail = false;
            }
        }, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
                if (AppUtil.back(getSupportFragmentManager())) {
                    saveOrPublishSuccessToMessage(false,false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isUploading) {
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, "视频/音频正在上传中，确认放弃上传继续操作？", null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet albumSet) {
                    finish();
                }
            });
        } else if (currentPageMode == PAGE_MODE_PREVIEW) {
            currentPageMode = PAGE_MODE_EDIT;
            preview.setVisibility(View.VISIBLE);
            if(recordSetEditTextPaeFragemnt != null){
                recordSetEditTextPaeFragemnt.clickEdit();
            }
            PingBackBean pb = new PingBackBean("10008015", "", "10008", "");
            PingBackUtil.JsonToString(pb, this);

        } else {
            //页面加载失败时，文章失败按钮处理  多次返回失败
            if (isErrorPage) {
                if (AppUtil.back(getSupportFragmentManager())) {
                    saveOrPublishSuccessToMessage(false,false);
                }
                return;
            }

            if (recordSetEditTextPaeFragemnt!=null) {
                startTime();
                recordSetEditTextPaeFragemnt.pageis();
            }
        }
    }

    /**
     * The fragment reports load failure here; the flag decides whether leaving asks the page to
     * save first.
     */
    public void showPageError(boolean isError) {
        if (isError) {
            isErrorPage=true;
        } else {
            isErrorPage=false;
        }
    }

    /**
     * The progress layout is hidden in initView and nothing in this class shows it again, so this
     * only re-hides it.
     */
    public void hiddenProgressBar() {
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the fragment reference makes late upload callbacks and hideLoading skip the
        // fragment.
        if(recordSetEditTextPaeFragemnt != null){
            recordSetEditTextPaeFragemnt = null;
        }
        // Cancelling the timer stops onFinish from opening a dialog on a destroyed activity.
        if (timer!=null) {
            timer.cancel();
            timer=null;
        }
        AndroidBug5497Workaround.ins(this).clearListener();
    }

    public void verifyIsEditPage(String is) {
        // Double quotes are stripped before comparing, so a reply of "\"on\"" becomes "on" and
        // keeps the editor open; any other value finishes without an event.
        if (is.replace("\"", "").equals("on")) {
            recordSetEditTextPaeFragemnt.keepon();
        } else {
            saveOrPublishSuccessToMessage(false,false);
        }
    }

    public void setArticleId(String articleId) {
        Log.e("webview", "article" + articleId);
        // Quotes are stripped as in verifyIsEditPage. The id is stored before clickPublish so that
        // publishFinish later finds a non-empty id.
        articleId = articleId.replace("\"", "");
        article.setId(articleId);
        if(recordSetEditTextPaeFragemnt != null){
            recordSetEditTextPaeFragemnt.clickPublish();
        }
        PingBackBean pb = null;
        // In edit mode, statuses 2 and 4 send the update event with the article id in extra e1002,
        // and other statuses send the plain publish event. In preview mode the preview-publish
        // event is sent with the id.
        switch (currentPageMode) {
            case PAGE_MODE_EDIT:
                if (article.getStatus() == 4 || article.getStatus() == 2) {
                    pb = new PingBackBean("10008017", "", "10008", "");
                    PingBackExtra extra = new PingBackExtra();
                    if (article != null) {
                        extra.setMap("e1002", article.getId());
                    } else {
                        extra.setMap("e1002", "");
                    }
                    pb.setJsonBeanExtra(extra);
                } else {
                    pb = new PingBackBean("10008016", "", "10008", "");
                }
                break;
            case PAGE_MODE_PREVIEW:
                pb = new PingBackBean("10009001", "", "10009", "");
                PingBackExtra extra = new PingBackExtra();
                if (article != null) {
                    extra.setMap("e1002", article.getId());
                } else {
                    extra.setMap("e1002", "");
                }
                pb.setJsonBeanExtra(extra);
                break;
        }
        if (pb != null) {
            PingBackUtil.JsonToString(pb, this);
        }

    }

    public void upLoadStart() {
        isUploading = true;
    }

    public void upLoadOver() {
        isUploading = false;
    }

    /**
     * A false succe just finishes. On success the status picks the events: 0 posts 10001, 1 and 4
     * post 10002, and 2 posts 10009 only when publishing and then 10002. Other statuses post
     * nothing. Every path ends in finish().
     */
    private void saveOrPublishSuccessToMessage(boolean succe,boolean isPublish) {
        if (succe) {
            switch (article.getStatus()) {
                case 0:
                    EventBus.getDefault().post(new VivaApplicationEvent<Intent>(10001));
                    finish();
                    break;
                case 1:
                    EventBus.getDefault().post(new VivaApplicationEvent<Intent>(10002));
                    finish();
                    break;
                case 2:
                    if (isPublish) {
                        EventBus.getDefault().post(new VivaApplicationEvent<Intent>(10009));
                    }
                    EventBus.getDefault().post(new VivaApplicationEvent<Intent>(10002));
                    finish();
                    break;
                case 4:
                    EventBus.getDefault().post(new VivaApplicationEvent<Intent>(10002));
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }else {
            finish();
        }
    }

    @Override
    public void onCompressCompleted(byte[] data, int returnDataIndex) {
        /**
         * 选中照片的返回
         */
        PicChooseUtil.uploadPic(this, data, returnDataIndex, getOnHttpCallback());
    }

    /**
     * Success requires HTTP 200, a non-empty body and a JSON "code" equal to "0". The first
     * element of the "data" array is then passed to the fragment as the image URL and the temp
     * picture file is deleted. Every path, success or failure, hides the loading view and clears
     * isUploading; failures also show the upload-failed tip.
     */
    private VivaHttpRequest.OnHttpCallback getOnHttpCallback() {
        return new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] bytes = response.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        String data = new String(bytes);
                        try {
                            JSONObject object = new JSONObject(data);
                            if ("0".equals(object.getString("code"))) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                // Only index 0 is read, so any further URLs in the array are
                                // ignored.
                                String url = jsonArray.getString(0);
                                Log.w("TAG", "给h5传的url：" + url);
                                if (recordSetEditTextPaeFragemnt != null) {
                                    recordSetEditTextPaeFragemnt.onReceiveUrl(url);
                                }
                                hideLoading();
                                upLoadOver();
                                PicChooseUtil.deletePicTempFile();
                            } else {
                                hideLoading();
                                PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                                upLoadOver();
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                            upLoadOver();
                            e.printStackTrace();
                        }
                    } else {
                        hideLoading();
                        PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                        upLoadOver();
                    }
                } else {
                    hideLoading();
                    PicChooseUtil.showTipMessage(CreateArticleActivity.this, R.string.record_set_upload_failed);
                    upLoadOver();
                }
            }
        };
    }


    private void hideLoading() {
        // Hiding the fragment's loading view is posted to the UI thread, so the HTTP callback can
        // call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordSetEditTextPaeFragemnt != null) {
                    recordSetEditTextPaeFragemnt.hideLoading();
                }
            }
        });
    }

    public void showDeleteText() {
        // Only the right (confirm) button triggers deletion; dismissing the dialog leaves the text
        // as it is.
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, getString(R.string.create_article_delete_text), null, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet albumSet) {
                recordSetEditTextPaeFragemnt.confirmDelete();
            }
        });
    }

    /**
     * The timer is created once and reused. A call while it is running does nothing, so repeated
     * back presses do not extend the 3-second window. For example, if saveFinish arrives at 1.2 s,
     * onFinish at 3 s only clears timeIsStart. If nothing arrives by then, isShowFail is set and
     * the slow-save dialog appears, and a later result is then silenced until the left button
     * clears the flag.
     */
    public void startTime() {
        if (timer == null) {
            // 3000 ms total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
            timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {
                }
                @Override
                public void onFinish() {
                    timeIsStart = false;
                    if (!saveFinish) {
                        isShowFail = true;
                        showSaveFail(getResources().getString(R.string.create_article_save_loading));
                    }
                }
            };
        }
        if (!timeIsStart) {
            timeIsStart = true;
            saveFinish = false;
            timer.start();
        }
    }

}
