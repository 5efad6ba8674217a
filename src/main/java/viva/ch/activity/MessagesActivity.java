package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.message.MessageSystemFragment;
import viva.ch.fragment.message.MessageTopicsFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.network.HttpHelper;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

/**
 * 消息Activity页
 */
public class MessagesActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = MessagesActivity.class.getSimpleName();

    private ViewPager messageViewPager;
    private Button btnBack;
    private RadioButton rbTopic, rbSystem;//消息类型切换
    private TextView tvTopicNum, tvSystemNum; //未读消息数量标记
    private TextView tvCleanAll; //清除未读标记

    private MessageTopicsFragment topicFragment;
    private MessageSystemFragment systemFragment;
    private MessageAdapter messageAdapter;

    private LinearLayout topBar;
    private String fromAction;
    private boolean isFromPush;
    private int mFrom;

    private static final int TOTAL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate when the app was not running. finish uses it, with isFromPush,
        // to decide whether to open the interest page.
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        Intent intent = getIntent();
        isFromPush = intent.getBooleanExtra("content_open_from_push", false);
        mFrom = intent.getIntExtra("FROM", 0);
        btnBack = (Button) findViewById(R.id.message_back);
        tvCleanAll = (TextView) findViewById(R.id.message_clean_all);
        tvCleanAll.setOnClickListener(this);
        // Stays disabled until setMsgNum finds unread messages.
        tvCleanAll.setClickable(false);
        messageViewPager = (ViewPager) findViewById(R.id.message_vp);
        rbTopic = (RadioButton) findViewById(R.id.message_topic_rb);
        rbSystem = (RadioButton) findViewById(R.id.message_system_rb);
        tvTopicNum = (TextView) findViewById(R.id.message_topic_num);
        tvSystemNum = (TextView) findViewById(R.id.message_sys_num);
        topBar = (LinearLayout) findViewById(R.id.message_tag_bar_ll);

        btnBack.setOnClickListener(this);
        rbTopic.setOnClickListener(this);
        rbSystem.setOnClickListener(this);
        messageViewPager.setOnPageChangeListener(this);
        // The adapter constructor creates both fragments and stores them in this activity's
        // fields. cleanAllStates relies on them being non-null.
        messageAdapter = new MessageAdapter(getSupportFragmentManager(), TOTAL);
        messageViewPager.setAdapter(messageAdapter);
        // Keeps both pages alive so neither tab's fragment is destroyed when switching.
        messageViewPager.setOffscreenPageLimit(2);

        //  从内容转换摆动点进入
        if (mFrom == 0) {
            rbTopic.setChecked(true);
            messageViewPager.setCurrentItem(0);
        }
        //  从系统消息转换摆动点进入
        if (mFrom == 1) {
            rbSystem.setChecked(true);
            messageViewPager.setCurrentItem(1);
        }
    }

    /**
     * 静态方法<br>
     * 用法：MessagesActivity.invoke(context, bundle);
     */
    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, MessagesActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_back://返回

                finish();

                break;
            case R.id.message_topic_rb:
                // The tabs are kept mutually exclusive by unchecking the other one in code.
                rbSystem.setChecked(false);
                messageViewPager.setCurrentItem(0);
                PingBackUtil.JsonToString(new PingBackBean("011950004", "", "01195", "01195"), this);
                break;
            case R.id.message_system_rb:
                rbTopic.setChecked(false);
                // ViewPager clamps an index at or past the count to count - 1. With TOTAL = 2 this
                // lands on page 1, the system tab.
                messageViewPager.setCurrentItem(2);
                PingBackUtil.JsonToString(new PingBackBean("011950005", "", "01195", "01195"), this);
                break;
            case R.id.message_clean_all://清除全部标记已读
                cleanAllStates();
                PingBackUtil.JsonToString(new PingBackBean("011950006", "", "01195", "01195"), this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class MessageAdapter extends FragmentStatePagerAdapter {

        private int mTotal;

        public MessageAdapter(FragmentManager fm, int mTotal) {
            super(fm);
            this.mTotal = mTotal;
            topicFragment = new MessageTopicsFragment();
            systemFragment = new MessageSystemFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested because getCount returns TOTAL = 2. Any other
            // position yields null.
            BaseFragment fragment = null;
            switch (position) {
                case 0: //话题
                    fragment = topicFragment;
                    break;
                case 1://系统
                    fragment = systemFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTotal;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both tabs are cleared first so swiping leaves exactly one checked.
        rbTopic.setChecked(false);
        rbSystem.setChecked(false);
        switch (position) {
            case 0:
                rbTopic.setChecked(true);
                break;
            case 1:
                rbSystem.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * //标记全部已读
     */
    public void cleanAllStates() {
        // The server call runs on its own thread and is not awaited. The local state below is
        // cleared whether or not it succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper helper = new HttpHelper();
                helper.markRead(2, 0, "");
            }
        }).start();
        // A fragment's adapter is null until that fragment has built its list.
        if (topicFragment.adapter != null) {
            topicFragment.adapter.isReadAll = true;
            topicFragment.adapter.notifyDataSetChanged();
        }
        if (systemFragment.adapter != null) {
            systemFragment.adapter.isReadAll = true;
            systemFragment.adapter.notifyDataSetChanged();
        }
        // The counts are zeroed before setMsgNum, which then hides both badges and disables
        // clean-all.
        VivaApplication.config.setSysMsgCount(0);
        VivaApplication.config.setDynamicMessageCount(0);
        setMsgNum();
    }

    /**
     * 设置消息数量与状态
     */
    public void setMsgNum() {
        int topicNum = VivaApplication.config.getDynamicMessageCount();
        int systemNum = VivaApplication.config.getSysMsgCount();
        if (topicNum > 0) {
            tvTopicNum.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the badge: 150 shows "99+", 42 shows "42".
            if (topicNum > 99) {
                tvTopicNum.setText("99+");
            } else {
                tvTopicNum.setText(topicNum + "");
            }
        } else
            tvTopicNum.setVisibility(View.GONE);

        if (systemNum > 0) {
            tvSystemNum.setVisibility(View.VISIBLE);
            if (systemNum > 99) {
                tvSystemNum.setText("99+");
            } else {
                tvSystemNum.setText(systemNum + "");
            }
        } else
            tvSystemNum.setVisibility(View.GONE);
        // Clean-all is enabled only while at least one count is positive.
        if (topicNum > 0 || systemNum > 0) {
            tvCleanAll.setClickable(true);
            tvCleanAll.setTextColor(getResources().getColor(R.color.message_item_temple5_name_selector));
        } else {
            tvCleanAll.setClickable(false);
            tvCleanAll.setTextColor(Color.parseColor("#c8c8c8"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 88 && VivaApplication.config.getUserType() > 1) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Both flags are cleared before super.finish, so a repeated finish does not open the
        // interest page twice.
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        super.finish();
        // Called after super.finish so the closing animation is suppressed.
        overridePendingTransition(0, 0);
    }

}
