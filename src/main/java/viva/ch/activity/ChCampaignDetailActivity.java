/*
 * Shows one campaign's detail page. It reads a request URL from the launching intent, fetches the
 * campaign JSON on every onResume, and rebuilds the introduce, organizer and related-campaign
 * widgets, the countdown, the type labels and the enroll button from it. A second request loads
 * comments into a ChVenueDetaiComment that is appended after the other widgets. The bottom bar
 * sends comment, collect, enroll and share clicks through onClick, and comment, collect and enroll
 * first send users with register type 1 to ChLoginActivity. mModelCampaignDetail stays null until
 * the first successful parse, so several handlers check it before use.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelCampaignDetail;
import viva.ch.model.ChModelComment;
import viva.ch.model.ChModelCommentDetail;
import viva.ch.model.ChShareModel;
import viva.ch.util.ChCollectionUtil;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChPhoneUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUtility;
import viva.ch.util.Log;
import viva.ch.widget.campaigndetailwidget.ChCampaignDetailCampaignIntroduce;
import viva.ch.widget.campaigndetailwidget.ChCampaignDetailRelevantCampaign;
import viva.ch.widget.campaigndetailwidget.ChCampaignDetailVenueIntroduce;
import viva.ch.widget.venuedetailwidget.ChVenueDetaiComment;

/**
 * 活动详情页
 */

public class ChCampaignDetailActivity extends ChBaseActivity implements View.OnClickListener {

    /**
     * Scrolling container that holds the dynamically built widgets; the root click handler also
     * uses it to dismiss the comment input.
     */
    private LinearLayout  linearLayout;
    private ImageView collectImg;
    private TextView collectTxt;
    private ImageView topImg;
    private LinearLayout comment;
    private LinearLayout collect;
    private LinearLayout enroll;
    private TextView enrollTxt;
    private ImageView back;
    private ImageView share;
    /**
     * Comment list from the last comment request; it is handed to commentView, which owns the list
     * that getMyComment later prepends to.
     */
    private ChModelComment commentModel;
    private ChVenueDetaiComment commentView;
    private TextView campaignType1;
    private TextView campaignType2;
    private TextView campaignType3;
    private TextView campaignCountDown;

    private ChCampaignDetailCampaignIntroduce chCampaignDetailCampaignIntroduce; //活动介绍
    private ChCampaignDetailVenueIntroduce chCampaignDetailVenueIntroduce;    //主办方介绍
    private ChCampaignDetailRelevantCampaign chCampaignDetailRelevantCampaign; //该场地下活动
    /**
     * Starts false and is set true only when a fetched campaign reports userCollStatus "1";
     * doCollect flips it after each collection call.
     */
    private boolean collectStatus=false;//收藏状态

    /**
     * Comes from the intent extra "url", so callers of invoke must put that key in the bundle;
     * setData appends the query string to it.
     */
    private String mUrl;  //传过来的url,  请求用的url为  mUrl+参数

    //页面网络请求得到的model
    private ChModelCampaignDetail mModelCampaignDetail;
    
    //评论
    private EditText commentEt;
    private TextView commentSend;
    private RelativeLayout commentPart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is expected to be non-null here, which holds when the activity is started
        // through invoke with a bundle.
        mUrl = getIntent().getExtras().getString("url");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate makes the page refresh whenever the user comes
        // back, for example from the enroll or login screen.
        setData();
    }

    private void initView() {

        setContentView(R.layout.ch_activity_campaign_detail);

        linearLayout = (LinearLayout) findViewById(R.id.campaign_detail_LL);

        topImg = (ImageView) findViewById(R.id.campaign_detail_IV_img);
        comment = (LinearLayout) findViewById(R.id.campaign_detail_LL_comment);
        collect = (LinearLayout) findViewById(R.id.campaign_detail_LL_collect);
        collectImg = (ImageView) findViewById(R.id.campaign_detail_collect_img);
        collectTxt = (TextView) findViewById(R.id.campaign_detail_collect_txt);
        enroll = (LinearLayout) findViewById(R.id.campaign_detail_LL_enroll);

        enrollTxt = (TextView) findViewById(R.id.campaign_detail_TV_enroll);
        back = (ImageView) findViewById(R.id.campaign_detail_IV_back);
        share = (ImageView) findViewById(R.id.campaign_detail_IV_share);

        campaignType1=  (TextView) findViewById(R.id.campaign_detail_type1);
        campaignType2 =(TextView) findViewById(R.id.campaign_detail_type2);
        campaignType3 =(TextView) findViewById(R.id.campaign_detail_type3);

        campaignCountDown = (TextView) findViewById(R.id.campaign_detail_countdown);

        //监听事件
        comment.setOnClickListener(this);
        collect.setOnClickListener(this);
        enroll.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        commentPart = (RelativeLayout) findViewById(R.id.video_detail_comment_part);
        commentEt = (EditText) findViewById(R.id.comment_editext);
        commentSend = (TextView) findViewById(R.id.comment_input);
        // The send button starts disabled with the grey background; the watcher below re-enables
        // it once the input has text.
        commentSend.setEnabled(false);
        commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
        commentSend.setOnClickListener(this);
        commentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Checks the whole field after each edit, so clearing the text disables sending
				// again and swaps the background back.
				if(TextUtils.isEmpty(commentEt.getText())){
					commentSend.setEnabled(false);
					commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
				}else{
					commentSend.setEnabled(true);
					commentSend.setBackgroundResource(R.drawable.ch_article_comment_black);
				}
			}
		});
        commentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus (for example after hideCommentView makes the field unfocusable)
                // collapses the input panel.
                if(!hasFocus) {
                    commentPart.setVisibility(View.GONE);
                }
            }
        });
        //网络数据错误点击刷新
        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same request after a failure; onError had shown the error view, and
                // a success hides it again.
                setData();
            }
        });
    }

    private void setData() {
        // calDistanceStatus=1 is sent on every load, and the same full URL is later passed to the
        // campaign introduce widget.
        RequestParams params = new RequestParams(mUrl+"?calDistanceStatus=1" + ChUrlHelper.getUrlCommonParamter());
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The parse result may be null, and every later use of the model is guarded
                // against that.
                mModelCampaignDetail = ChGsonUtil.jsonToBean(result, ChModelCampaignDetail.class);

                //判断该活动是否被收藏
                if(mModelCampaignDetail != null && mModelCampaignDetail.getData().getRally().getUserCollStatus().equals("1")){
                    collectStatus =true;
                }
                // Called on every success so that a retry after an earlier onError removes the
                // error view.
                ChCampaignDetailActivity.super.hide404View(ChCampaignDetailActivity.this);

                // Because setData runs on each onResume, the widgets from the previous load are
                // removed first; otherwise every return to the page would stack another copy. The
                // check uses the introduce widget as a marker that a previous load added views.
                if (null!= chCampaignDetailCampaignIntroduce) {
                    linearLayout.removeView(chCampaignDetailCampaignIntroduce);
                    linearLayout.removeView(chCampaignDetailVenueIntroduce);
                    linearLayout.removeView(chCampaignDetailRelevantCampaign);
                    linearLayout.removeView(commentView);
                }

                if (mModelCampaignDetail != null) {
                    //初始化活动介绍
                    chCampaignDetailCampaignIntroduce = new ChCampaignDetailCampaignIntroduce(ChCampaignDetailActivity.this, mModelCampaignDetail.getData().getRally(), mUrl+"?calDistanceStatus=1" + ChUrlHelper.getUrlCommonParamter());
                    //初始化主办方介绍
                    chCampaignDetailVenueIntroduce = new ChCampaignDetailVenueIntroduce(ChCampaignDetailActivity.this, mModelCampaignDetail.getData().getRally().getRemarks());
                    //该活动播放场地下活动
                    chCampaignDetailRelevantCampaign = new ChCampaignDetailRelevantCampaign(ChCampaignDetailActivity.this, mModelCampaignDetail.getData().getRallyList());
                    //设置top图
                    try{
                        // Concatenating with "" passes a String to Glide even when getImgs() is
                        // null; the finally block adds the widgets whether or not the load throws.
                        Glide.with(ChCampaignDetailActivity.this).load(""+mModelCampaignDetail.getData().getRally().getImgs()).error(R.drawable.default_img).into(topImg);
                    }catch(Exception e ){
                        e.printStackTrace();
                    }finally {
                        linearLayout.addView(chCampaignDetailCampaignIntroduce);
                        linearLayout.addView(chCampaignDetailVenueIntroduce);


                        // The related-campaign widget is still built on each load but only
                        // attached when the list has entries.
                        if( mModelCampaignDetail.getData().getRallyList().size()>0){
                            linearLayout.addView(chCampaignDetailRelevantCampaign);
                        }
                        // Only the collected state is drawn here; the uncollected icon and text
                        // are whatever the layout or an earlier collection call left.
                        if (collectStatus) {
                            collectImg.setImageResource(R.drawable.ch_collect_have);
                            collectTxt.setText("已收藏");
                            collectTxt.setTextColor(getResources().getColor(R.color.collect_color));
                        }
                    }


                    //添加评论内容
                    initCommentView();
                    //计算倒计时
                    long countDownTime= Long.parseLong(mModelCampaignDetail.getData().getRally().getExpirationTimestamp());
                    // Treated as seconds remaining. For 90061: hour = 25, which is 24 or more, so
                    // the text shows 25/24 = 1 day. For 5000: hour = 1, restSeconds = 1400, min =
                    // 23, sec = 20. The text is set once per load and does not tick.
                    long tempTime = countDownTime;
                    long hour = tempTime/3600;
                    if(hour>=24){
                        long day = hour/24;
                        campaignCountDown.setText("报名倒计时："+day+"天");
                    }else{
                        long restSeconds = tempTime-hour*3600;
                        long min = restSeconds/60;
                        long sec= restSeconds%60;
                        campaignCountDown.setText("报名倒计时："+hour+"时"+min+"分"+sec+"秒");
                    }
					
                    //设置活动type显示
                    if(mModelCampaignDetail.getData().getRally().getRallyTypeNames().size()==3){
                        campaignType1.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(0));
                        campaignType2.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(1));
                        campaignType3.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(2));
                    }else if(mModelCampaignDetail.getData().getRally().getRallyTypeNames().size()==2){
                        campaignType1.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(0));
                        campaignType2.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(1));
                        campaignType3.setVisibility(View.GONE);
                    }else if(mModelCampaignDetail.getData().getRally().getRallyTypeNames().size()==1){
                        campaignType1.setText(mModelCampaignDetail.getData().getRally().getRallyTypeNames().get(0));
                        campaignType2.setVisibility(View.GONE);
                        campaignType3.setVisibility(View.GONE);
                    }
					
                    //设置活动报名状态
                    int type  =-1;
                    // The string code is first mapped to an int; an unknown code leaves type at
                    // -1, so neither switch changes the button.
                    String typetemp = mModelCampaignDetail.getData().getRally().getCanbeRegStatus();
                    switch(typetemp){
                        case "0": type = 0;break; //可报名
                        case "1": type = 1;break; //已报名
                        case "2": type = 2;break; //报名已过期
                        case "3": type = 3;break; //报名人数已达上线
                        case "4": type = 4;break; //未报名 -》 不能报名
                        default:break;
                    }
                    switch(type){
                        case 0: enrollTxt.setText("立即报名");break;
                        case 1: //已报名
                            enrollTxt.setText("已报名");
                            // For registered, ended or full campaigns the button is disabled only
                            // when sign-up goes through the app; with applicant "unneed" it stays
                            // clickable so onClick can place the phone call.
                            if (!mModelCampaignDetail.getData().getRally().getApplicant().equals("unneed")) {
                                enroll.setClickable(false);
                            }
                            break;
                        case 2: //报名时间结束
                            enrollTxt.setText("报名结束");
                            if (!mModelCampaignDetail.getData().getRally().getApplicant().equals("unneed")) {
                                enroll.setClickable(false);
                            }
                            break;
                        case 3:  //报名名额已满
                            enrollTxt.setText("报名已满");
                            if (!mModelCampaignDetail.getData().getRally().getApplicant().equals("unneed")) {
                                enroll.setClickable(false);
                            }
                            break;
                        case 4: //活动报名暂未开始
                            // Code 4 shows the same label as code 0; doEnroll tells the two apart
                            // and shows a not-yet-open toast for code 4.
                            enrollTxt.setText("立即报名");
                            break;
                        default:break;
                    }
					
                    // Applied after the status switch, so for applicant "unneed" the
                    // ask-the-organizer label replaces whatever the status chose.
                    if (mModelCampaignDetail.getData().getRally().getApplicant().equals("unneed")) {
                        enrollTxt.setText("详询主办方");
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Any failure of the detail request swaps in the error view, whose refresh text
                // calls setData again.
                ChCampaignDetailActivity.super.show404View(ChCampaignDetailActivity.this);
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
     * 初始化评论
     */
    private void initCommentView() {

        // The campaign id and the type value 10002 select the comment list; putComment posts with
        // the same 10002 value.
        String campaignId = String.valueOf(mModelCampaignDetail.getData().getRally().getId());
        String url = ChUrlHelper.getCommentUrl(campaignId,"10002");
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent", ChUrlHelper.getUA());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                commentModel = ChGsonUtil.jsonToBean(result, ChModelComment.class);
                // A failed parse or a failed request leaves the page with no comment view, and
                // getMyComment then has nothing to prepend to.
                if (commentModel != null) {
                    commentView = new ChVenueDetaiComment(ChCampaignDetailActivity.this, commentModel);
                    linearLayout.addView(commentView);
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

    /**
     * The bundle must carry the "url" string read in onCreate.
     */
    public static void invoke(Context mContext, Bundle bundle) {

        Intent intent = new Intent(mContext, ChCampaignDetailActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campaign_detail_LL_comment:
                doComment();
                break;
            case R.id.campaign_detail_LL_collect:
                doCollect();
                break;
            case R.id.campaign_detail_LL_enroll:
                Log.i("aaa","点击了包名按钮");
                // Campaigns whose applicant is "unneed" are handled by a phone call to the rally's
                // number instead of the enroll flow; before the model loads, the click falls
                // through to doEnroll, which shows a wait toast.
                if (mModelCampaignDetail != null && mModelCampaignDetail.getData().getRally().getApplicant().equals("unneed")){
                    ChPhoneUtil.doPhoneCall(ChCampaignDetailActivity.this,mModelCampaignDetail.getData().getRally().getPhoneNo());
                }else{
                    doEnroll();
                }
                break;
            case R.id.campaign_detail_IV_back:
                finish();
                break;
            case R.id.campaign_detail_IV_share:
                doShare();
                break;
            // Tapping the content area outside the input closes the comment panel and the
            // keyboard.
            case R.id.campaign_detail_LL://隐藏评论,键盘
                hideCommentView();
                break;

            case R.id.comment_input://提交评论
                doCommentPut();
                break;

        }

    }

    private void hideCommentView()
    {
        commentPart.setVisibility(View.GONE);
        // Making the field unfocusable drops its focus, which also fires the focus listener that
        // hides the panel.
        commentEt.setFocusable(false);
		//关闭软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without arguments asks whether any view is using the input method, so hiding
        // is only attempted when a keyboard may be showing.
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        }
    }

    /**
     * 点击评论，回复，弹出评论框，弹出输入法操作
     */
    private void doComment()
    {
        // Register type 1 is routed to the login screen; every other type may comment.
        if (ChUserInfor.instance().getData().getRegisterType() == 1) { //只能未登录

            ChLoginActivity.invoke(this);
        } else {
            commentPart.setVisibility(View.VISIBLE);
            // hideCommentView made the field unfocusable, so focusability has to be restored
            // before requestFocus, or the request fails and the keyboard would not attach to the
            // field.
            commentEt.setFocusable(true);
            commentEt.setFocusableInTouchMode(true);
            // Clearing the text also disables the send button through the text watcher.
            commentEt.setText("");
            commentEt.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentEt, 0);
        }
    }

    /**
     * 点击评论点击框内发布按钮或者发布框外按钮，发布评论
     */
    private void doCommentPut()
    {
		//关闭软键盘
        hideCommentView();
		//发送评论
        try {
            putComment();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击报名按钮，进入填写报名信息界面
     */
    private void doEnroll() {

        if (ChUserInfor.instance().getData().getRegisterType() == 1) { //只能未登录

            ChLoginActivity.invoke(this);
        } else {

            if(null == mModelCampaignDetail){
                Toast.makeText(this, "请等待数据加载完毕", Toast.LENGTH_LONG).show();
                return;
            }

            // Code 4 means sign-up has not opened yet, and only a toast is shown.
            if (mModelCampaignDetail.getData().getRally().getCanbeRegStatus().equals("4")) {

                Toast.makeText(this, "活动报名未开始", Toast.LENGTH_LONG).show();
            } else {

                if(null != mModelCampaignDetail){

                    // The whole detail model is serialized with Gson and passed as the "json"
                    // extra, so the enroll screen works on a snapshot of this load.
                    String json = new Gson().toJson(mModelCampaignDetail);

                    Bundle bundle = new Bundle();

                    bundle.putString("json",json);

                    ChCampaignEnrollActivity.invoke(this,bundle);
                }

            }

        }
    }

    /**
     * 点击了收藏，取消收藏，收藏或者取消收藏
     */
    private void doCollect() {

        if (ChUserInfor.instance().getData().getRegisterType() == 1) { //只能未登录

            ChLoginActivity.invoke(this);
        } else {
            // The current state is passed before being flipped, so the utility sees the state the
            // user is changing from; the flag is toggled locally without waiting for a server
            // result.
            ChCollectionUtil.doCampaignCollection(this, collectStatus, mModelCampaignDetail, collectImg, collectTxt);

            if (collectStatus) {
                collectStatus = false;
            } else {
                collectStatus = true;
            }
        }

    }
    /**
     * 添加评论
     */
    private void putComment() throws UnsupportedEncodingException {
        // Sending is blocked until a detail load has succeeded, because the id and name come from
        // the model.
        if (null == mModelCampaignDetail) {
            Toast.makeText(this, "请等待数据加载完毕", Toast.LENGTH_LONG).show();
            return;
        }

        // The comment text and the campaign name are URL-encoded as UTF-8 because the helper
        // builds them into the request URL; encode declares UnsupportedEncodingException, which
        // doCommentPut catches.
        String url = ChUrlHelper.getDoCommentUrl(String.valueOf(mModelCampaignDetail.getData().getRally().getId()),"10002", URLEncoder.encode(commentEt.getText().toString(),"UTF-8"),URLEncoder.encode(mModelCampaignDetail.getData().getRally().getName(),"UTF-8"));
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of "0" marks success, and data then holds the new comment's id, which
                    // is used to fetch the stored comment. Other codes are ignored without a
                    // message.
                    if("0".equals(jsonObject.getString("code"))){
                        String commentID = jsonObject.getString("data");
                        getMyComment(commentID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only transport-level failures show the failure toast; a reply with a non-zero
                // code or invalid JSON shows nothing.
                Toast.makeText(ChCampaignDetailActivity.this, "评论发布失败", Toast.LENGTH_SHORT).show();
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
     * 分享
     */
    private void doShare() {
        if(mModelCampaignDetail != null){
            String title = mModelCampaignDetail.getData().getRally().getName();
            String content = mModelCampaignDetail.getData().getRally().getRemarks();
            String imgUrl = mModelCampaignDetail.getData().getRally().getImgs();
            String sourceID = String.valueOf(mModelCampaignDetail.getData().getRally().getId());
            String sourceType = mModelCampaignDetail.getData().getRally().getAction();

            // An empty or missing action falls back to the same 10002 value used for the comment
            // requests.
            if(null==sourceType||"".equals(sourceType))
            {
                sourceType="10002";
            }
            String shareUrl = ChUrlHelper.getRallyShareUrl(mModelCampaignDetail.getData().getRally().getId());

            // The last constructor argument is passed as an empty string.
            ChShareModel shareModel = new ChShareModel(shareUrl, imgUrl, title, content, sourceID, sourceType, "");
            new ChShareUtil().doShare(this,shareModel);
        }else{

            Toast.makeText(this,"请等待页面刷新完毕",Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Fetches the comment just created by putComment and inserts it at the top of the visible
     * list, so the user sees it without reloading every comment. The request is sent without the
     * User-Agent header that the other requests add.
     */
    private void getMyComment(String commentId)
    {
        String url = ChUrlHelper.getMyCommentUrl(commentId);

        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                ChModelCommentDetail modelCommentDetail = ChGsonUtil.jsonToBean(result, ChModelCommentDetail.class);
                if (modelCommentDetail == null) {
                    return;
                }

                ChModelComment.DataBean dataBean = new ChModelComment.DataBean();

                dataBean.setContent(modelCommentDetail.getData().getCommentObject().getContent());
                dataBean.setId(modelCommentDetail.getData().getCommentObject().getCommunityMessageId());

                ChModelComment.DataBean.CommunityUserBean userBean = new ChModelComment.DataBean.CommunityUserBean();
                userBean.setNickName(modelCommentDetail.getData().getCommunityUser().getNickName());
                // The head icon comes from the locally stored user's portrait rather than from the
                // fetched comment.
                userBean.setHeadIcon(ChUserInfor.instance().getData().getPortrait());
                userBean.setUid(modelCommentDetail.getData().getCommunityUser().getUid());

                dataBean.setCommunityUser(userBean);
                // Checked only after building the bean, because the comment view exists only if
                // initCommentView's request succeeded.
                if (commentView == null) {
                    return;
                }
                // Index 0 puts the new comment first; the adapter is notified and the list view is
                // passed to setListViewHeightBasedOnChildren, which is given the list's new size.
                commentView.commentModel.getData().add(0, dataBean);

                commentView.commentAdapter.notifyDataSetChanged();
                ChUtility.setListViewHeightBasedOnChildren(commentView.listView);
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
}
