/*
 * Shows one comic's detail page: the cover, metadata, a sortable chapter list and a read button
 * that resumes from a saved reading record. onCreate restores the saved sort order and decides
 * whether to start ComicDownloadService. initData then renders any cached detail JSON and starts
 * HttpTask for fresh data; both paths end in onSucced, which fills the header, loads the chapter
 * list and works out the resume target. A "ComicDownloadService" broadcast opens a bottom download
 * popup. Closing that popup in any way stores a closed flag in shared preferences, and onResume
 * and screen-on only restart the service while that flag is false.
 */
package viva.ch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import viva.ch.R;
import viva.ch.adapter.ComicDetailAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.Login;
import viva.ch.meta.comic.Chapter;
import viva.ch.meta.comic.Comic;
import viva.ch.meta.comic.ComicDetailModel;
import viva.ch.meta.comic.ComicDownLoad;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.receiver.ScreenListener;
import viva.ch.service.ComicDownloadService;
import viva.ch.util.AppUtil;
import viva.ch.util.ComicDownLoadUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.ScreenManager;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ListViewForScrollView;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.ViewAllShowLinearLayout;

/**
 * 漫画详情页
 */
public class ComicPageActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * initData reads cached detail JSON from FileUtil under this prefix followed by the comic id.
     */
    public static String LOCALXMLNAME = "comicpage_xml_";
    /**
     * Latest detail fetch; it is cancelled before a retry starts a new one and again in onDestroy.
     */
    private HttpTask httpTask;
    private View mProgressBarContainer;
    private ScreenListener mScreenListener;
    public PopupWindow popupwindow;
    private ScrollView scrollview;
    //根视图
    private View parent;
    private Button btnBack;
    private LayoutInflater inflater;
    private Button btnDownLoad, btnDownColse;
    /**
     * isFromComicListActivity is true when ComicDownloadService was already running when
     * isStartService checked; while it is false, leaving the page stops the service. isClose
     * mirrors the stored popup-closed flag, isFirst lets the first onResume skip work onCreate
     * already did, and isReverse says whether mlist is shown in reversed order.
     */
    private boolean isFromComicListActivity, isClose, isFirst, isReverse;
    private LinearLayout netFailedLayout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * currentTime and preCurrentTime are compared by isStartService. chapteridRead and
     * positionRead are the target of the read button and are set by GetReadInfo.
     */
    private String localData, currentTime, preCurrentTime, IMEI, comicId, tagId, chapteridRead;
    private boolean isFromZQ;
    private int positionRead, mTagType;
    private Intent intentService;
    /*漫画详情列表数据*/
    private ComicDetailModel comment;
    /**
     * The same list instance is handed to the adapter in initView and is only changed in place
     * (clear, addAll, reverse), so the adapter sees every change after notifyDataSetChanged.
     */
    private ArrayList<Chapter> mlist;
    private Comic comicInfo;
    private ArrayList<ComicDownLoad> comicDownLoadList;
    private ViewAllShowLinearLayout allShowView;
    private ListViewForScrollView listView;
    private ComicDetailAdapter adapter;
    private ImageView imgCover, imgOrder, imgOrdergone;
    private boolean isregisterReceiver;
    private RelativeLayout btnRela, btnGoneRela, comic_page_top;
    private TextView tv, tvName, tvAutorName, tvTime, tvNew, tvType, tvDesc, view_top, startRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        // The inflated root is kept in parent because initPopWindowView anchors the download popup
        // to it.
        parent = inflater.inflate(R.layout.activity_comicpage, null);
        parent.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(parent);
        Intent intent = getIntent();
        if (intent != null) {
            comicId = intent.getStringExtra("comicId");
            if (intent.hasExtra("tagId"))
                tagId = intent.getStringExtra("tagId");
            if (intent.hasExtra("tagType")) {
                mTagType = intent.getIntExtra("tagType", 0);
            } else {
                mTagType = 0;
            }
            isFromZQ = intent.getBooleanExtra("isFromZQ", false);
        }
        // This is only a default; isStartService overwrites it before any code reads it.
        isFromComicListActivity = true;
        isregisterReceiver = false;
        // initView must run before the order restore below, because that step sets backgrounds on
        // imgOrder and imgOrdergone.
        initView();

        // 读取保存的章节排序方式
        if (FileUtil.instance().getComicXml("ComicComicPageOrder" + comicId) != null) {
            byte[] bytes = FileUtil.instance().getComicXml("ComicComicPageOrder" + comicId);
            // If decoding fails, str stays empty, does not equal "true", and the list falls back
            // to ascending order.
            String str = "";
            try {
                str = new String(bytes, VivaHttpRequest.CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (str.equals("true")) {
                isReverse = true;
                imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
            } else {
                isReverse = false;
                imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
            }
        } else {
            isReverse = false;
            imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
            imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
        }
        // The service decision is made before initData, so a broadcast from the service can arrive
        // once the receiver is registered below.
        isStartService();
        initData();
        // The first onResume, which follows right after onCreate, sees this flag and skips the
        // refresh that this method has just done.
        isFirst = true;
        //为listView设置条目点击事件
        listView.setOnItemClickListener(itemClickListener);
        registerReceiver();
        //开启监听锁屏事件
        registerScreenListenerReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which mHomeKeyEventReceiver uses
        // to detect a Home press.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ScreenManager.addActivityPage(this);
        CommonUtils.getCommonInstance().getTaskData(this);
    }

    /**
     * 是否需要开启漫画下载服务
     */
    private void isStartService() {
        // If the service is already running, this page starts nothing and later leaves it running
        // when the user goes back.
        if (ComicDownLoadUtil.isServiceRunning(this, "viva.ch.service.ComicDownloadService")) {
            isFromComicListActivity = true;
        } else {
            isFromComicListActivity = false;
            //获取保存的时间
            preCurrentTime = SharedPreferencesUtil.getComicCurrentTime(this);
            isClose = SharedPreferencesUtil.getComicClose(this);
            currentTime = DateUtil.getCurrentTime();
            //开启服务intent
            intentService = new Intent(this, ComicDownloadService.class);
            // No stored time means the service starts. A stored value equal to the current one
            // starts it only while the popup-closed flag is false. Any other stored value starts
            // it whatever the flag says. The stored time is refreshed whenever the service is
            // started.
            if (preCurrentTime.isEmpty()) {
                SharedPreferencesUtil.setComicCurrentTime(this, currentTime);
                startService(intentService);
            } else {
                if (preCurrentTime.equals(currentTime)) {
                    if (!isClose) {
                        //开启服务
                        startService(intentService);
                        SharedPreferencesUtil.setComicCurrentTime(this, currentTime);
                    }
                } else {
                    //开启服务
                    startService(intentService);
                    SharedPreferencesUtil.setComicCurrentTime(this, currentTime);
                }

            }
        }

    }

    /**
     * Sets the read button and the resume target from saved reading records, falling back to the
     * first row of mlist at position 0. It needs mlist filled, so it runs after onSucced has
     * loaded the chapters and again on each later onResume.
     */
    private void GetReadInfo() {
        // 获取手机标识符
        IMEI = DeviceUtil.getIMEI(this);
        // 获取登录ID
        String loginId = Login.getLoginId(this) + "";
        comicDownLoadList = ComicDownLoadUtil.getData(this);
        if (comicDownLoadList != null && comicDownLoadList.size() > 0) {
            for (int i = 0; i < comicDownLoadList.size(); i++) {
                // A record belongs to this reader if either its device id or its user id matches.
                // The first such record for this comic wins: it sets "继续阅读" and returns at once.
                // Every record checked before it reset the button to the fallback.
                if (comicDownLoadList.get(i).getIMEI().equals(IMEI) || loginId.equals(comicDownLoadList.get(i).getUserId())) {
                    if (comicDownLoadList.get(i).getComicId().equals(comicId)) {
                        chapteridRead = comicDownLoadList.get(i).getChapterId();
                        positionRead = comicDownLoadList.get(i).getPosition();
                        startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter_blue);
                        startRead.setText("继续阅读");
                        return;
                    } else {
                        // mlist.get(0) is the first row in display order, so with isReverse set
                        // the fallback is the last chapter. If mlist is empty, chapteridRead keeps
                        // whatever value it had before.
                        if (mlist != null && mlist.size() > 0) {
                            chapteridRead = mlist.get(0).getId();
                        }
                        positionRead = 0;
                        startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
                        startRead.setText("开始阅读");
                    }
                } else {
                    if (mlist != null && mlist.size() > 0) {
                        chapteridRead = mlist.get(0).getId();
                    }
                    positionRead = 0;
                    startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
                    startRead.setText("开始阅读");
                }
            }
        } else {
            if (mlist != null && mlist.size() > 0) {
                chapteridRead = mlist.get(0).getId();
            }

            positionRead = 0;
            startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
            startRead.setText("开始阅读");
        }
    }

    /***
     * 加载数据
     */
    private void initData() {
        // Cached content is shown at once with no spinner. The network fetch below still runs
        // whenever there is a connection.
        if (FileUtil.instance().getXml(LOCALXMLNAME + comicId) != null) {
            mProgressBarContainer.setVisibility(View.GONE);
            byte[] bytes = FileUtil.instance().getXml(LOCALXMLNAME + comicId);
            try {
                localData = new String(bytes, VivaHttpRequest.CHARSET_UTF8);
                JSONObject jso = new JSONObject(localData);
                Result<ComicDetailModel> response = new Result<ComicDetailModel>();
                response.setCode(jso.getInt("code"));
                // Only code 0 is parsed. With any other code, comment stays null and the spinner
                // stays hidden until the fetch finishes.
                if (response.getCode() == 0) {
                    response.setData(new ComicDetailModel(jso));
                    comment = response.getData();
                    onSucced();
                }
            } catch (Exception e) {
                // Any decode or JSON failure falls back to showing the spinner and waiting for the
                // network result.
                mProgressBarContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressBarContainer.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        if (NetworkUtil.isNetConnected(this)) {
            httpTask = new HttpTask();
            AppUtil.startTask(httpTask, comicId);
        } else {
            // When offline with no parsed data, the retry layout is shown. When cached data was
            // rendered, it stays on screen and only a toast reports the missing network.
            if (adapter == null || comment == null) {
                mProgressBarContainer.setVisibility(View.GONE);
                onError();
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }
    }

    /**
     * 数据请求成功
     */
    private void onSucced() {
        // 刷新漫画详情内容
        comicInfo = comment.getComicInfo();
        GlideUtil.loadImage(this, comicInfo.getCover(), 0.1f, 0, imgCover, null);
        String name = "";
        // isEnd equal to 1 appends "(完)" to the title. For example, a finished comic named "A"
        // shows "A(完)".
        if (comicInfo.getIsEnd() == 1) {
            name = comicInfo.getName() + "(完)";
        } else {
            name = comicInfo.getName();
        }
        tvName.setText(name);
        tvAutorName.setText(comicInfo.getAuthorName());
        tvTime.setText(DateUtil.parserComicTimeLongToMD(comicInfo.getLastTime()));
        // isNew 2 shows a green "(全新)", isNew 1 shows a red "(更新)", and any other value hides the
        // label.
        if (comicInfo.getIsNew() == 2) {
            tvNew.setTextColor(Color.parseColor("#3cca44"));
            tvNew.setVisibility(View.VISIBLE);
            tvNew.setText("(全新)");
        } else if (comicInfo.getIsNew() == 1) {
            tvNew.setTextColor(Color.parseColor("#f03737"));
            tvNew.setVisibility(View.VISIBLE);
            tvNew.setText("(更新)");
        } else {
            tvNew.setVisibility(View.GONE);
        }
        tvType.setText(comicInfo.getThemes());
        tvDesc.setText(comicInfo.getDescription());

        // 刷新章节内容
        mlist.clear();
        mlist.addAll(comment.getChapterList());
        // The shared static chapter list gets the server order before the display reversal below,
        // so it does not depend on the user's sort choice. onDestroy clears it.
        if (VivaApplication.listChapter.size() > 0) {
            VivaApplication.listChapter.clear();
        }
        VivaApplication.listChapter.addAll(mlist);
        if (isReverse) {
            Collections.reverse(mlist);
        }
        adapter.notifyDataSetChanged();
        // This must come after mlist is filled, because the read-button fallback reads
        // mlist.get(0).
        GetReadInfo();
        // The show/hide listener is attached again on every successful load, cached or fetched.
        initShowOrGoneView();
        netFailedLayout.setVisibility(View.GONE);
        allShowView.setVisibility(View.VISIBLE);
    }

    /**
     * 请求失败
     */
    private void onError() {
        // Whether or not cached text was read, the content is replaced by the retry layout. Its
        // image and text both lead to the retry branch in onClick.
        if (StringUtil.isEmpty(localData)) {
            netFailedLayout.setVisibility(View.VISIBLE);
            mProgressBarContainer.setVisibility(View.GONE);
            allShowView.setVisibility(View.GONE);
        } else {
            netFailedLayout.setVisibility(View.VISIBLE);
            mProgressBarContainer.setVisibility(View.GONE);
            allShowView.setVisibility(View.GONE);
        }
    }

    /**
     * listView 的条目点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mlist in its current display order, which matches the adapter rows,
            // and that index is passed on to the reader.
            String chapteridread = mlist.get(position).getId();
            ComicPictureActivity.invoke(ComicPageActivity.this, chapteridread, "15", false, tagId, comicId, comicInfo, position, mTagType + "", isFromZQ);
            // Tapping a chapter while the popup shows counts as closing it. The flag is stored and
            // the receiver dropped, so later service broadcasts no longer reopen it. Here the
            // popup field itself is not cleared.
            if (popupwindow != null && popupwindow.isShowing()) {
                popupwindow.dismiss();
                SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                if (isregisterReceiver) {
                    unregisterReceiver();
                }
            }
        }
    };


    /**
     * 初始化页面上的view
     */
    private void initView() {
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        btnBack = (Button) findViewById(R.id.activity_comicpage_back);
        allShowView = (ViewAllShowLinearLayout) findViewById(R.id.view_all_show);
        mProgressBarContainer = findViewById(R.id.progress_container);
        netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        listView = (ListViewForScrollView) findViewById(R.id.listview);
        comic_page_top = (RelativeLayout) findViewById(R.id.comic_page_top);
        btnGoneRela = (RelativeLayout) findViewById(R.id.comicpage_btn_top_relagone);
        btnRela = (RelativeLayout) findViewById(R.id.comicpage_btn_top_rela);
        tv = (TextView) findViewById(R.id.comicpage_btn_top);
        imgCover = (ImageView) findViewById(R.id.view_item_comic_cover);
        tvName = (TextView) findViewById(R.id.view_item_comic_title);
        tvAutorName = (TextView) findViewById(R.id.view_item_comic_author);
        tvTime = (TextView) findViewById(R.id.view_item_comic_time);
        tvNew = (TextView) findViewById(R.id.view_item_comic_isnew);
        tvType = (TextView) findViewById(R.id.view_item_comic_type);
        tvDesc = (TextView) findViewById(R.id.view_item_comic_desc);
        imgOrder = (ImageView) findViewById(R.id.comicpage_btn_order);
        imgOrdergone = (ImageView) findViewById(R.id.comicpage_btn_order_gone);
        view_top = (TextView) findViewById(R.id.comicpage_view);
        startRead = (TextView) findViewById(R.id.view_item_comic_btn_read);
        btnBack.setOnClickListener(this);
        imgOrder.setOnClickListener(this);
        imgOrdergone.setOnClickListener(this);
        startRead.setOnClickListener(this);

        /*初始化listview的内容*/
        mlist = new ArrayList<Chapter>();
        adapter = new ComicDetailAdapter(this, mlist);
        listView.setAdapter(adapter);
        view_top.setBackgroundColor(Color.parseColor("#30aaaaaa"));
        btnGoneRela.setBackgroundColor(Color.parseColor("#f5f5f5"));
        btnRela.setBackgroundColor(Color.parseColor("#ffffff"));
        comic_page_top.setBackgroundColor(Color.parseColor("#ffffff"));
        Drawable d = getResources().getDrawable(R.drawable.comic_chapter_listselector);//selector
        listView.setSelector(d);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        tvName.setTextColor(Color.parseColor("#444444"));
        tvAutorName.setTextColor(Color.parseColor("#888888"));
        tvTime.setTextColor(Color.parseColor("#888888"));
        tvType.setTextColor(Color.parseColor("#888888"));
        tvDesc.setTextColor(Color.parseColor("#aaaaaa"));
        tv.setTextColor(Color.parseColor("#aaaaaa"));
    }

    /**
     * 初始化滑动时要显示/隐藏的view
     */
    private void initShowOrGoneView() {
        // The top bar btnRela and the scroll view are handed to allShowView, and its callbacks
        // toggle btnGoneRela. That second bar has its own order button, imgOrdergone, which
        // onClick keeps in sync with imgOrder.
        allShowView.initData(btnRela, (ScrollView) findViewById(R.id.scrollview), new ViewAllShowLinearLayout.ViewSwitchListener() {

            @Override
            public void onViewShow() {
                btnGoneRela.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewGone() {
                btnGoneRela.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first unregisters the popup receiver and stops the service if this page started it.
        // If the popup is showing, back only closes it and stores the closed flag; a second back
        // finishes the page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isregisterReceiver) {
                    unregisterReceiver();
                }
                if (!isFromComicListActivity) {
                    stopService(intentService);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    isClose = true;
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // true is returned for every key, so all key-up events are consumed here, not only Back.
        return true;
    }

    @Override
    public void finish() {
        // Every finish, whether from Back, the back button or elsewhere, broadcasts
        // "viva_task_sync" first.
        Intent i = new Intent();
        i.setAction("viva_task_sync");
        sendBroadcast(i);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button follows the same steps as the Back key in onKeyUp.
            case R.id.activity_comicpage_back:
                if (isregisterReceiver) {
                    unregisterReceiver();
                }
                if (!isFromComicListActivity) {
                    stopService(intentService);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    isClose = true;
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                } else {
                    finish();
                }
                break;
            case R.id.comicpage_btn_order:
            case R.id.comicpage_btn_order_gone:
                // The chosen order is stored as the text "true" or "false" under the same key that
                // onCreate reads back, and both order buttons are switched together.
                if (isReverse) {
                    imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                    imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
                    isReverse = false;
                    FileUtil.instance().saveComicXml("ComicComicPageOrder" + comicId, "false");
                } else {
                    imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                    imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
                    isReverse = true;
                    FileUtil.instance().saveComicXml("ComicComicPageOrder" + comicId, "true");
                }
                // Reversing in place flips the current order, because mlist always holds exactly
                // the displayed order.
                Collections.reverse(mlist);
                adapter.notifyDataSetChanged();
                break;
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Any fetch still running is cancelled so that only the new task's result reaches
                // onPostExecute.
                if (NetworkUtil.isNetConnected(this)) {
                    if (httpTask != null)
                        httpTask.cancel(true);
                    httpTask = new HttpTask();
                    AppUtil.startTask(httpTask, comicId);
                    netFailedLayout.setVisibility(View.GONE);
                    mProgressBarContainer.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            // The download button dismisses the popup and stores the closed flag, opens
            // WebActivity on a fixed page, stops the service and sends a pingback event.
            case R.id.pop_comic_down_btn: {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                }
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://www.u17.com/z/app/mobile/changdu_index.html");
                startActivity(intent);
                stopService(new Intent(this, ComicDownloadService.class));
                PingBackUtil.JsonToString(new PingBackBean("011740003", "", "01174", ""), this);
                break;
            }
            // The receiver is dropped and the service stopped only when the popup is actually
            // showing. The pingback is sent either way.
            case R.id.pop_comic_down_btnclose:
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                    unregisterReceiver();
                    stopService(new Intent(this, ComicDownloadService.class));
                }
                PingBackUtil.JsonToString(new PingBackBean("011740004", "", "01174", ""), this);
                break;
            // Uses the values set by GetReadInfo. If there are no chapters and no matching record,
            // chapteridRead is still null when passed on.
            case R.id.view_item_comic_btn_read:
                ComicPictureActivity.invoke(this, chapteridRead, "15", false, tagId, comicId, comicInfo, positionRead, mTagType + "", isFromZQ);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume except the first, which directly follows onCreate.
        if (isFirst) {
            isFirst = false;
        } else {
            // 读取开始阅读的章节ID
            GetReadInfo();
            if (!isregisterReceiver) {
                registerReceiver();
            }
            isClose = SharedPreferencesUtil.getComicClose(this);
            // The service is restarted only if it is not running and the popup has not been
            // closed, the same rule onScreenOn uses.
            if (!ComicDownLoadUtil.isServiceRunning(this, "viva.ch.service.ComicDownloadService") && !isClose) {
                if (intentService == null)
                    intentService = new Intent(this, ComicDownloadService.class);
                startService(intentService);
            }

            // If the closed flag was set while this page was away but the popup is still showing,
            // it is dismissed and the receiver dropped.
            if (isClose) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                    if (isregisterReceiver) {
                        unregisterReceiver();
                    }
                }
            }

        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // The action must match the one checked in broadcastReciver.onReceive. Setting the flag is
        // what lets the unregister calls elsewhere know there is something to remove.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ComicDownloadService");
        registerReceiver(broadcastReciver, filter);
        isregisterReceiver = true;
    }

    /**
     * 取消注册广播
     */
    private void unregisterReceiver() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so the flag guards repeated calls from the many close paths.
        if (broadcastReciver != null && isregisterReceiver) {
            unregisterReceiver(broadcastReciver);
        }
        isregisterReceiver = false;
    }

    /**
     * 广播
     */
    private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast rebuilds the popup through initPopWindowView.
            if (intent.getAction().equals("ComicDownloadService")) {
                //开启界面
                initPopWindowView();

            }
        }
    };

    /**
     * 漫画下载浮层的布局
     */
    public void initPopWindowView() {
        // Any showing popup is dismissed first, so the field always refers to the single popup on
        // screen.
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }
        View customView = inflater.inflate(R.layout.view_popwindow_comic_download, null);
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnDownLoad = (Button) customView.findViewById(R.id.pop_comic_down_btn);
        btnDownColse = (Button) customView.findViewById(R.id.pop_comic_down_btnclose);
        TextView tv = (TextView) customView.findViewById(R.id.pop_comic_down_tvsize);
        // The size label is fixed text and does not depend on the comic.
        tv.setText("7.5M");
        btnDownLoad.setOnClickListener(this);
        btnDownColse.setOnClickListener(this);

        // With outside touches disabled, tapping elsewhere does not close the popup; only its
        // buttons, Back, Home, screen-off, a chapter tap or resuming with the closed flag set
        // close it.
        popupwindow.setOutsideTouchable(false);
        // The popup is anchored to the page root and pinned to the bottom edge across the full
        // width.
        popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 监听手机的锁屏和开屏事件
     */
    private void registerScreenListenerReceiver() {
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {
                // Turning the screen on re-reads the closed flag and restarts the service under
                // the same rule as onResume.
                isClose = SharedPreferencesUtil.getComicClose(ComicPageActivity.this);

                if (!ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this, "viva.ch.service.ComicDownloadService") && !isClose) {
                    if (intentService == null)
                        intentService = new Intent(ComicPageActivity.this, ComicDownloadService.class);
                    startService(intentService);
                }
            }

            @Override
            public void onScreenOff() {

                // Turning the screen off stops the service, and if the popup is showing it is
                // treated as closed: the flag is stored and the receiver dropped.
                if (ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this, "viva.ch.service.ComicDownloadService")) {
                    if (intentService == null)
                        intentService = new Intent(ComicPageActivity.this, ComicDownloadService.class);
                    stopService(intentService);
                }
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                    if (isregisterReceiver) {
                        unregisterReceiver();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate are removed here. The popup receiver is only
        // removed if it is still registered.
        if (isregisterReceiver) {
            unregisterReceiver();
        }
        mScreenListener.unregisterListener();
        unregisterReceiver(mHomeKeyEventReceiver);
        if (httpTask != null) {
            httpTask.cancel(true);
        }
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }
        // The static chapter list filled by onSucced is emptied so other screens do not see this
        // comic's chapters after the page is gone.
        VivaApplication.listChapter.clear();
        super.onDestroy();
    }

    /**
     * 监听Home键
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Only SYSTEM_HOME_KEY is compared in onReceive. SYSTEM_REASON names the extra that holds
        // the reason.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A Home press is handled like screen-off: the service is stopped and a showing
                // popup is closed with the flag stored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (ComicDownLoadUtil.isServiceRunning(ComicPageActivity.this, "viva.ch.service.ComicDownloadService")) {
                        if (intentService == null)
                            intentService = new Intent(ComicPageActivity.this, ComicDownloadService.class);
                        stopService(intentService);
                    }
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        SharedPreferencesUtil.setComicClose(ComicPageActivity.this, true);
                        if (isregisterReceiver) {
                            unregisterReceiver();
                        }
                    }

                }
            }
        }
    };


    /**
     * Fetches the comic detail off the main thread. AppUtil.startTask passes the comic id as the
     * first argument. The result is delivered on the main thread to onSucced or onError.
     */
    class HttpTask extends AsyncTask<Object, Void, Result<ComicDetailModel>> {

        @Override
        protected Result<ComicDetailModel> doInBackground(Object... arg0) {
            // The single argument must be the comic id String; any other type fails this cast.
            String intentId = (String) arg0[0];
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getComicDetail(intentId);
        }

        @Override
        protected void onPostExecute(Result<ComicDetailModel> response) {
            mProgressBarContainer.setVisibility(View.GONE);
            // A null response, missing data or a nonzero code all go to onError, which hides the
            // content even when cached data had already been rendered.
            if (response == null || response.getData() == null || response.getCode() != 0) {
                onError();
            } else {
                comment = response.getData();
                onSucced();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
