/*
 * An enrollment screen for one campaign. It reads the campaign detail as a JSON string from the
 * intent extra "json" and parses it into mCampaignDetailmodel. It then fills the venue header and
 * up to eight time-slot labels from the first date entry, and lets the user switch dates through a
 * wheel dialog, which rebuilds the slot labels. partyId and ticketNumsLimit always describe the
 * selected slot record: onCreate sets them first, then choose sets them on each slot tap or date
 * change, and the ticket buttons and doEnroll read them. Requesting a verification code starts a
 * 60-second countdown that keeps the code button unclickable until it ends, and confirming posts
 * the form as JSON.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.model.ChModelCampaignEnrollBody;
import viva.ch.model.ChModelEnrollPost;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;
import viva.ch.widget.wheelview.widget.dialog.WheelDialogFragment;

/**
 * 活动报名界面
 */

public class ChCampaignEnrollActivity extends ChBaseActivity implements View.OnClickListener{

    private RelativeLayout relativeLayout;
    private FrameLayout dateChose;
    private TextView getValidate;
    private TextView date;
    private EditText userName;
    private EditText userPhone;

    private ImageView addTicket;
    private ImageView reduceTicket;
    private EditText validate;

    private TextView comfirm;
    /**
     * The selected slot record's id and seat limit. Both stay 0 until onCreate reads the first
     * record, and choose replaces them afterwards.
     */
    private int partyId;
    private int ticketNumsLimit;

    /**
     * The ticket count chosen by the user. The reduce and add branches and choose keep it between
     * 0 and ticketNumsLimit, and each change is copied into ticketNumTV, whose text is what
     * doEnroll sends.
     */
    private int ticketsNum=0;
    /**
     * One countdown instance is built in onCreate and restarted on each successful code request.
     */
    private TimeCount time;// 倒计时

    private ImageView topImg;
    private TextView venueName;
    private TextView venueAddress;
    private TextView time0;
    private TextView time1;
    private TextView time2;
    private TextView time3;
    private TextView time4;
    private TextView time5;
    private TextView time6;
    private TextView time7;
    private LinearLayout linearLayoutScroll;

    /**
     * timeChoses and tvList hold the same eight labels in the same order. Index i of timeChoses
     * displays record i, while tvList is only used to hide every label.
     */
    private List<TextView> timeChoses = new ArrayList<>();
    private List<Integer> partyIdList = new ArrayList<>();
    private List<TextView> tvList = new ArrayList<>();
    private TextView ticketNumTV;

    private ChModelCampaignDetail mCampaignDetailmodel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_campaign_enroll);

        //接收详情的数据
        String detailModel = getIntent().getExtras().getString("json");
        // The launching intent must carry the "json" extra. invoke passes its bundle through
        // unchanged, and this line runs outside the try below.
        mCampaignDetailmodel = ChGsonUtil.jsonToBean(detailModel,ChModelCampaignDetail.class);

        //初始化计时器
        time = new TimeCount(60000, 1000);

        // The steps in this try need a party list with at least one entry that has at least one
        // record, plus numeric timestamp and limit strings. Any exception is swallowed by the
        // empty catch, and the remaining setup is skipped.
        try {
            initView();

            //时间初始化
            String time = mCampaignDetailmodel.getData().getPartyList().get(0).getDateTimeStamp();
            long t = Long.parseLong(time);
            int month = ChTimeUtil.getTimeDetail(t, "month");
            int data = ChTimeUtil.getTimeDetail(t, "day");

            // Both branches produce the unpadded number, so month 3 and day 7 display as 3月7日.
            String monthStr = month > 9 ? month + "" : "" + month;
            String dataStr = data > 9 ? data + "" : "" + data;

            date.setText(monthStr + "月" + dataStr + "日");
            time0.setBackgroundResource(R.drawable.ch_campagin_enroll_allday);

            //票数限制初始化
            partyId = mCampaignDetailmodel.getData().getPartyList().get(0).getRecords().get(0).getId();
            ticketNumsLimit = Integer.parseInt(mCampaignDetailmodel.getData().getPartyList().get(0).getRecords().get(0).getNumlimit());
            // This must follow initView, because the venue views are looked up there.
            setData(mCampaignDetailmodel);
        }catch (Exception e){

        }
    }

    /**
     * 场地信息填充数据设置
     * @param campaignDetailModel
     */
    private void setData(ChModelCampaignDetail campaignDetailModel){
        // Glide loads the rally image into the header and shows default_img if loading fails.
        Glide.with(this).load(campaignDetailModel.getData().getRally().getImgs())
                .error(R.drawable.default_img)
                .into(topImg);
        venueName.setText(campaignDetailModel.getData().getRally().getName());
        venueAddress.setText(campaignDetailModel.getData().getRally().getAddress());
    }

    /**
     * 初始化
     */
    private void initView() {

        relativeLayout = (RelativeLayout) findViewById(R.id.campaign_enroll_LL);
        linearLayoutScroll = (LinearLayout) findViewById(R.id.campaign_enroll_scroll_LL);

        //初始化组件
        dateChose = (FrameLayout) findViewById(R.id.campaign_enroll_date_chose);
        date = (TextView) findViewById(R.id.campaign_enroll_date);
        userName = (EditText) findViewById(R.id.campaign_enroll_username);
        userPhone = (EditText) findViewById(R.id.campaign_enroll_userphone);
        reduceTicket = (ImageView) findViewById(R.id.campaign_enroll_reduce_ticket);
        ticketNumTV = (TextView) findViewById(R.id.campaign_enroll_ticket_num);
        addTicket = (ImageView) findViewById(R.id.campaign_enroll_add_ticket);
        validate = (EditText) findViewById(R.id.campaign_enroll_validate_num);
        getValidate = (TextView) findViewById(R.id.campaign_enroll_get_validate);
        comfirm = (TextView) findViewById(R.id.compaign_enroll_comfirm);

        // The activity handles clicks for the date row, both ticket buttons, the code button and
        // confirm. The slot labels get their own listeners in setDateChose.
        dateChose.setOnClickListener(this);

        reduceTicket.setOnClickListener(this);
        addTicket.setOnClickListener(this);
        getValidate.setOnClickListener(this);
        comfirm.setOnClickListener(this);

        ticketNumTV.setText(ticketsNum+"");
        getValidate.setText("获取验证码");

        //场地
        topImg = (ImageView) findViewById(R.id.campaign_enroll_topImg);
        venueName = (TextView) findViewById(R.id.campaign_enroll_venue_name);
        venueAddress = (TextView) findViewById(R.id.campaign_enroll_venue_address);

        //自定义toolbar
        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setTitle("活动报名");
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        // The toolbar is inserted at index 0 so it comes before the existing children of the root
        // layout.
        relativeLayout.addView(new ChMyToolBar(this, chModelToolBar),0);

        //时间
        time0 = (TextView) findViewById(R.id.campaign_enroll_allday);
        time0.setVisibility(View.VISIBLE);
        time1 = (TextView) findViewById(R.id.campaign_enroll_one);
        time2 = (TextView) findViewById(R.id.campaign_enroll_two);
        time3 = (TextView) findViewById(R.id.campaign_enroll_three);
        time4 = (TextView) findViewById(R.id.campaign_enroll_four);
        time5 = (TextView) findViewById(R.id.campaign_enroll_five);
        time6 = (TextView) findViewById(R.id.campaign_enroll_six);
        time7 = (TextView) findViewById(R.id.campaign_enroll_seven);
        // Order matters here, because setDateChose maps record i to timeChoses.get(i). Only eight
        // labels exist, so a ninth record would make get(i) throw.
        timeChoses.add(time0);
        timeChoses.add(time1);
        timeChoses.add(time2);
        timeChoses.add(time3);
        timeChoses.add(time4);
        timeChoses.add(time5);
        timeChoses.add(time6);
        timeChoses.add(time7);

        // This runs inside onCreate's try and depends on mCampaignDetailmodel already being
        // parsed.
        setDateChose(mCampaignDetailmodel.getData().getPartyList().get(0));
    }

    /**
     * Hides all eight labels, then shows one per record of the given date entry as "HH:MM-HH:MM"
     * and binds a tap to choose that record. When it is called again for another date, the reused
     * labels get their text and listeners replaced.
     */
    private void setDateChose(final ChModelCampaignDetail.DataBean.PartyListBean partyList){

        // tvList is filled only on the first call, so repeated calls do not add the labels again.
        if(tvList.size() == 0){
            tvList.add(time0);
            tvList.add(time1);
            tvList.add(time2);
            tvList.add(time3);
            tvList.add(time4);
            tvList.add(time5);
            tvList.add(time6);
            tvList.add(time7);
        }

        //先把所有labelGone了
        for (TextView textView : tvList){
            textView.setVisibility(View.GONE);
        }

        for(int i = 0; i < partyList.getRecords().size(); i++){
            TextView textView = timeChoses.get(i);
            textView.setVisibility(View.VISIBLE);
            long time0 = Long.parseLong(partyList.getRecords().get(i).getStartDate());
            long time1 = Long.parseLong(partyList.getRecords().get(i).getEndDate());

            partyIdList.add(partyList.getRecords().get(i).getId());

            textView.setText(getShowTime(time0) + "-" + getShowTime(time1));
            // The index is copied into a final local so the anonymous listener captures the value
            // for this iteration.
            final int pos = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a slot picks its record.
                    choose(partyList.getRecords().get(pos));
                }
            });
        }

    }

    /**
     * Pads hour and minute to two digits each, so hour 9 and minute 5 give "09:05" and hour 14 and
     * minute 30 give "14:30". Each branch calls ChTimeUtil again instead of reusing an earlier
     * result.
     */
    private String getShowTime(long time){
        return (ChTimeUtil.getTimeDetail(time, "hour") > 9 ?
                (ChTimeUtil.getTimeDetail(time, "minute") > 9 ?
                        ChTimeUtil.getTimeDetail(time, "hour") + ":" + ChTimeUtil.getTimeDetail(time, "minute") :
                        ChTimeUtil.getTimeDetail(time, "hour") + ":0" + ChTimeUtil.getTimeDetail(time,
                        "minute")) : (ChTimeUtil.getTimeDetail(time, "minute") > 9 ?
                        "0" + ChTimeUtil.getTimeDetail(time, "hour") + ":" + ChTimeUtil.getTimeDetail(time,
                                "minute") :
                        "0" + ChTimeUtil.getTimeDetail(time, "hour") + ":0" + ChTimeUtil.getTimeDetail
                                (time, "minute")));
    }

    /**
     * Callers must put the campaign detail JSON under the key "json" in the bundle, because
     * onCreate reads it from there.
     */
    public static void invoke(Context context,Bundle bundle){
        Intent intent = new Intent(context, ChCampaignEnrollActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.campaign_enroll_date_chose:
                showDatePickerDialog();
                break;
            case R.id.campaign_enroll_reduce_ticket:
                // Reduce does nothing at zero, so the count never goes negative.
                if(ticketsNum == 0){
                    break;
                }
                ticketsNum--;
                ticketNumTV.setText(ticketsNum+"");
                break;
            case R.id.campaign_enroll_add_ticket:
                // The check reads the displayed count, which equals ticketsNum because every
                // change updates both. With a limit of 2 and the display at 2, the toast shows and
                // the count stays at 2.
                if(Integer.parseInt(ticketNumTV.getText().toString())>=ticketNumsLimit){
                    Toast.makeText(this,"已达到最大票数限制",Toast.LENGTH_LONG).show();
                }else{
                    ticketsNum++;
                    ticketNumTV.setText(ticketsNum+"");
                }
                break;
            case R.id.campaign_enroll_get_validate:
                // Only the length is checked: any 11-character input is sent.
                if(userPhone.getText().toString().length() != 11){
                    //提示用户手机号有误
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                } else {
                    requestVerifyCode(userPhone.getText().toString());
                }
                break;
            case R.id.compaign_enroll_comfirm:
                doEnroll();
                break;
            default:
                break;
        }

    }

    /**
     * Validates the name, then the phone, then the ticket count, then the code. The first failure
     * shows a toast and returns before any request is made. Once all pass, it builds a JSON body
     * with the current partyId, the rally id and the user id, and posts it.
     */
    private void doEnroll(){
        ChModelEnrollPost chModelEnrollPost = new ChModelEnrollPost();
        // ChUserInfor must already hold user data here, otherwise getData() cannot supply the uid.
        chModelEnrollPost.setUserId(String.valueOf(ChUserInfor.instance().getData().getUid()));
        if(TextUtils.isEmpty(userName.getText())||userName.getText().toString() == null){
            Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        chModelEnrollPost.setName(userName.getText().toString());
        if(TextUtils.isEmpty(userPhone.getText())){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(userPhone.getText().length()!=11){
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        chModelEnrollPost.setPhoneNo(userPhone.getText().toString());
        // The zero check compares the displayed text with "0".
        if("0".equals(ticketNumTV.getText().toString())){
            Toast.makeText(this,"票数不能为0",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(validate.getText())||validate.getText().toString() == null){
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        //校验通过
        ChModelCampaignEnrollBody chModelCampaignEnrollBody = new ChModelCampaignEnrollBody();
        chModelCampaignEnrollBody.setName(userName.getText().toString());
        chModelCampaignEnrollBody.setNums(ticketNumTV.getText().toString());
        chModelCampaignEnrollBody.setPartyId(partyId+"");
        chModelCampaignEnrollBody.setPhoneNo(userPhone.getText().toString());
        chModelCampaignEnrollBody.setRallyId(String.valueOf(mCampaignDetailmodel.getData().getRally().getId()));
        chModelCampaignEnrollBody.setUserId(String.valueOf(ChUserInfor.instance().getData().getUid()));
        chModelCampaignEnrollBody.setCode(validate.getText().toString());

        String campaignEnrollContent = new Gson().toJson(chModelCampaignEnrollBody);

        RequestParams campaignEnrollParams = new RequestParams(ChUrlHelper.getCampaignEnrollUrl());
        // setAsJsonContent makes xUtils send bodyContent as a JSON request body instead of form
        // fields.
        campaignEnrollParams.setAsJsonContent(true);
        campaignEnrollParams.setBodyContent(campaignEnrollContent);
        x.http().post(campaignEnrollParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                try {
                    Log.i("code","result=="+result);
                    JSONObject object = new JSONObject(result);
                    // The response must contain "code" and "message". The message is always
                    // toasted, only code "0" closes the screen, and a missing key throws
                    // JSONException, which is caught and printed.
                    String code = object.getString("code");

                    Toast.makeText(ChCampaignEnrollActivity.this, object.getString("message"), Toast
                            .LENGTH_SHORT).show();
                    if (code.equals("0")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, so the user sees no toast.
                Log.d("enroll","报名出错=="+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("enroll","报名取消");
            }

            @Override
            public void onFinished() {
                Log.d("enroll","报名动作结束");
            }
        });
    }

    /**
     * The wheel dialog gets the whole model as JSON under "dialog_wheel" and cannot be dismissed
     * with back or an outside touch. The right button returns a date string such as "5月12日".
     */
    private void showDatePickerDialog (){
        Bundle bundle = new Bundle ();
        bundle.putBoolean("dialog_back", false);
        bundle.putBoolean("dialog_cancelable", false);
        bundle.putBoolean("dialog_cancelable_touch_out_side", false);
        bundle.putString("dialog_left", "取消");
        bundle.putString("dialog_right", "确定");
        Gson gson = new Gson();
        String model = gson.toJson(mCampaignDetailmodel);
        bundle.putString("dialog_wheel", model);
        WheelDialogFragment wheelDialogFragment = (WheelDialogFragment) WheelDialogFragment.newInstance(WheelDialogFragment.class,
                bundle);
        wheelDialogFragment.setWheelDialogListener(new WheelDialogFragment.OnWheelDialogListener () {
            @Override
            public void onClickLeft(DialogFragment fragment, String value) {
                fragment.dismiss();
            }

            @Override
            public void onClickRight(DialogFragment fragment, String value) {
                fragment.dismiss();
                //联动
                date.setText(value);

                // For example, "5月12日" split on 月 gives "5" and "12日", and splitting the second
                // part on 日 gives "12", so the result is month 5, day 12. Any other shape makes
                // the index or parseInt throw.
                String[] dateSp = value.split("月");
                String[] realDay = dateSp[1].split("日");

                int month = Integer.parseInt(dateSp[0]);
                int data = Integer.parseInt(realDay[0]);

                refreshPartyList(month,data);
            }

            @Override
            public void onValueChanged(DialogFragment fragment, String value) {
                Log.i("", "current value: " + value);
            }
        });
        wheelDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Selects every date entry whose timestamp matches the given month and day; the year is not
     * compared. For each match it picks the first record and rebuilds the labels. If nothing
     * matches, the selection and the labels stay as they were.
     */
    private void refreshPartyList(int month,int data){
        for(ChModelCampaignDetail.DataBean.PartyListBean partyListBean : mCampaignDetailmodel.getData().getPartyList()){
            long time = Long.parseLong(partyListBean.getDateTimeStamp());
            int monthTime = ChTimeUtil.getTimeDetail(time, "month");
            int dateTime = ChTimeUtil.getTimeDetail(time, "day");
            if(monthTime == month&&dateTime==data){
                // choose runs before setDateChose, and both expect the entry to have at least one
                // record.
                choose(partyListBean.getRecords().get(0));
                setDateChose(partyListBean);
            }

        }
    }

    /**
     * Picks a party record: its id and ticket limit are what the add button and doEnroll use, and
     * the current ticket count is lowered to the new limit if needed.
     */
    private void choose(ChModelCampaignDetail.DataBean.PartyListBean.RecordsBean record){
        partyId = record.getId();
        ticketNumsLimit = Integer.parseInt(record.getNumlimit());
        // For example, if the limit drops from 5 to 2 while 4 tickets are chosen, the count
        // becomes 2 and the display is updated.
        if(ticketsNum > ticketNumsLimit){
            ticketsNum = ticketNumsLimit;
            ticketNumTV.setText(ticketsNum+"");
        }
    }

    /**
     * Searches the records of the date entry at position and sets ticketNumsLimit from the record
     * whose id equals ticketNums. If no record matches, the limit is unchanged.
     */
    private void limiteTicket(int ticketNums,int position){

        for (ChModelCampaignDetail.DataBean.PartyListBean.RecordsBean recordsBean : mCampaignDetailmodel.getData()
                .getPartyList().get(position).getRecords()){
            if(ticketNums==recordsBean.getId()){
                ticketNumsLimit = Integer.parseInt(recordsBean.getNumlimit());
            }
        }

    }

    /**
     * Gives all eight slot labels the default time background.
     */
    private void resetAllDate(){
        for(int i = 0;i < timeChoses.size();i++){
            timeChoses.get(i).setBackgroundResource(R.drawable.ch_campaign_enroll_time);
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(String phoneNo){
        // The phone number is appended as the phoneno query parameter to the URL that ChUrlHelper
        // builds.
        RequestParams verifyRequest = new RequestParams(ChUrlHelper.getVertifyUrl(this)+"&phoneno="+phoneNo);
        x.http().post(verifyRequest, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsObject = new JSONObject(s);
                    String code = jsObject.getString("code");
                    // The countdown starts only when the server returns code "0"; any other code
                    // shows the failure toast.
                    if("0".equals(code)){
                        time.start();
                    }else{
                        Toast.makeText(ChCampaignEnrollActivity.this,"获取验证码失败，请稍后重试",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(ChCampaignEnrollActivity.this,"获取验证码失败，请稍后重试",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * When the countdown ends, the button's text, clickability and black background are
         * restored, so the user can request a code again.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            getValidate.setText("获取验证码");
            getValidate.setClickable(true);
            getValidate.setBackgroundResource(R.drawable.ch_validate_bg_black);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // On each tick, about once a second, the button shows the whole seconds left and stays
            // unclickable. For example, 59999 ms left displays "59s".
            getValidate.setBackgroundResource(R.drawable.ch_validate_bg_gray);
            getValidate.setClickable(false);
            getValidate.setText(millisUntilFinished / 1000+"s");
        }
    }

}
