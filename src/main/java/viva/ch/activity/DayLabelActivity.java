/*
 * Shows one day's signature card with its cover, date, lunar date, quote and author. The data
 * comes from the "calendar" extra when a caller picked a day, otherwise from the cached
 * VivaApplication.config.dailySignatureData, otherwise from GetDailySignatureTask, whose result
 * arrives in taskFinished. Each path ends in bind, which also stores mData. Sharing needs mData:
 * it passes the card's window position and size, together with a ShareModel built from the same
 * data, to ShareMenuFragment.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.bean.CalendarBean;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.ShareModel;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.tasks.GetDailySignatureTask;
import viva.ch.tasks.TaskCallBack;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

/**
 * 日签：当天的封面、日期、农历、一句话与作者；分享时截取日签卡片（ShareMenuFragment 按坐标截图）。
 * 数据取自已缓存的 VivaApplication.config.dailySignatureData，没有时向服务器请求。
 */
public class DayLabelActivity extends BaseFragmentActivity implements View.OnClickListener, TaskCallBack {

    public static final String TAG = "DayLabelActivity";
    /**
     * invoke without a day puts null under this key, which reads back as null and falls through to
     * the cached data.
     */
    private static final String EXTRA_CALENDAR = "calendar";

    private View mCard;
    private ImageView mCover;
    private TextView mDate;
    private TextView mLunar;
    private TextView mContent;
    private TextView mAuthor;
    /**
     * Null until bind runs; the share button checks it.
     */
    private CalendarBean mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_label);
        mCard = findViewById(R.id.day_label_card);
        mCover = (ImageView) findViewById(R.id.day_label_cover);
        mDate = (TextView) findViewById(R.id.day_label_date);
        mLunar = (TextView) findViewById(R.id.day_label_lunar);
        mContent = (TextView) findViewById(R.id.day_label_content);
        mAuthor = (TextView) findViewById(R.id.day_label_author);
        findViewById(R.id.day_label_back).setOnClickListener(this);
        findViewById(R.id.day_label_share).setOnClickListener(this);
        CalendarBean chosen = (CalendarBean) getIntent().getSerializableExtra(EXTRA_CALENDAR);
        if (chosen != null) {
            bind(chosen);
        } else if (VivaApplication.config.dailySignatureData != null) {
            bind(VivaApplication.config.dailySignatureData);
        } else if (NetworkUtil.isNetConnected(this)) {
            AppUtil.startTask(new GetDailySignatureTask(this));
        } else {
            // Offline with no data, the card stays empty and share only shows the wait message.
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        }
    }

    @Override
    public void taskFinished(Result result) {
        // A result that arrives after the screen began closing is dropped.
        if (isFinishing()) {
            return;
        }
        // Anything but code 0 with a CalendarBean payload is treated like a network failure.
        if (result != null && result.getCode() == 0 && result.getData() instanceof CalendarBean) {
            bind((CalendarBean) result.getData());
        } else {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        }
    }

    private void bind(CalendarBean data) {
        mData = data;
        mDate.setText(data.date);
        // lunar must be non-null here; every '#' becomes a space.
        mLunar.setText(data.lunar.replace("#", " ")); // 年#月日, as the calendar rows split it
        mContent.setText(data.content);
        // An empty author leaves the line blank instead of showing a lone dash.
        mAuthor.setText(TextUtils.isEmpty(data.autor) ? "" : "—— " + data.autor);
        // Without a cover URL the image view is left as it is.
        if (!TextUtils.isEmpty(data.coverUrl)) {
            GlideUtil.loadImage(this, data.coverUrl, 1.0F, 0, mCover, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.day_label_back) {
            finish();
        } else if (id == R.id.day_label_share) {
            if (mData == null) {
                ToastUtils.instance().showTextToast(this, R.string.wait_loading_content);
                return;
            }
            // Null fields become empty strings, so the share model carries no null text.
            ShareModel model = new ShareModel(ShareModel.SHARE_TYPE_CUT_FIGURE);
            model.setId(String.valueOf(mData.id));
            model.title = mData.date == null ? "" : mData.date;
            model.content = mData.content == null ? "" : mData.content;
            model.imageUrl = mData.coverUrl == null ? "" : mData.coverUrl;
            model.link = mData.url == null ? "" : mData.url;
            int[] location = new int[2];
            // Fills location with the card's left and top in window coordinates; with the card's
            // width and height they mark the area the share menu captures.
            mCard.getLocationInWindow(location);
            ShareMenuFragment.newInstance(model, TAG, location[0], location[1], mCard.getWidth(),
                    mCard.getHeight()).show(getSupportFragmentManager());
        }
    }

    public static void invoke(Context context) {
        invoke(context, null);
    }

    /** 打开某一天的日签（日签列表中点选的那一天）。 */
    public static void invoke(Context context, CalendarBean calendar) {
        Intent intent = new Intent(context, DayLabelActivity.class);
        intent.putExtra(EXTRA_CALENDAR, calendar);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
