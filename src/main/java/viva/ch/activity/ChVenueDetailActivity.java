/*
 * Shows the detail page for one venue, loaded from a URL that the launching intent carries under
 * "url". onCreate binds the views first. setData then fetches the venue JSON, parses it into
 * venueDetailModel, sets the header image and appends section widgets to venueDetailLL. After that
 * it chains a second request for the comment list. Until the first response arrives
 * venueDetailModel is null, so the share, like, collect and call handlers show a wait toast
 * instead of acting. Like, collect and comment first check the user's register type and open the
 * login screen when it is 1. Posting a comment chains a post and a detail fetch, and the result is
 * inserted at the top of the comment widget.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelComment;
import viva.ch.model.ChModelCommentDetail;
import viva.ch.model.ChModelVenueDetail;
import viva.ch.model.ChModelVenueDetailIntroduce;
import viva.ch.model.ChShareModel;
import viva.ch.util.ChCollectionUtil;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChPhoneUtil;
import viva.ch.util.ChShareUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChUtility;
import viva.ch.widget.venuedetailwidget.ChVenueDetaiComment;
import viva.ch.widget.venuedetailwidget.ChVenueDetailFive;
import viva.ch.widget.venuedetailwidget.ChVenueDetailFour;
import viva.ch.widget.venuedetailwidget.ChVenueDetailSix;
import viva.ch.widget.venuedetailwidget.ChVenueDetailThree;
import viva.ch.widget.venuedetailwidget.ChVenueDetailVideo;

public class ChVenueDetailActivity extends ChBaseActivity implements View.OnClickListener {
    /**
     * Parsed response of the detail request. It stays null until setData succeeds, and most click
     * handlers read it.
     */
    private ChModelVenueDetail venueDetailModel;
    /**
     * Base venue URL taken from the intent. setData appends the distance flag and the common
     * parameters each time it builds a request.
     */
    private String mUrl;
    private ImageView titleBack;
    private ImageView titleShare;
    private ImageView topImg;
    private LinearLayout doLike;
    private LinearLayout doCommentLL;
    private LinearLayout doCollectLL;
    private ImageView collectImg;
    private TextView collectTxt;
    private ImageView likeImg;
    private TextView likeTxt;
    /**
     * These flags start from the server's status strings and then change locally through postLike
     * and doCollect. The click handlers use them to decide what to send.
     */
    private boolean collectStatus = false;
    private boolean likeStatus = false;
    private LinearLayout venueDetailLL;
    /**
     * Created only when the comment request succeeds. getMyComment checks it for null before
     * inserting a new row.
     */
    private ChVenueDetaiComment commentView;
    private LinearLayout buyTicketLL;
    /**
     * Input panel for a new comment. doComment shows it, and it is hidden by hideCommentView or
     * when the edit text loses focus.
     */
    private RelativeLayout commentPart;
    private EditText commentEt;
    private TextView commentSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setData, because the response callback writes into topImg,
        // venueDetailLL and the like and collect views that initView binds.
        setContentView(R.layout.ch_activity_venuedetail);
        initData();
        initView();
        setData();
    }

    private void initData() {
        // invoke always supplies the bundle, and it must contain a "url" string or mUrl stays
        // null.
        mUrl = getIntent().getExtras().getString("url");
    }


    private void setData() {
        // The same query suffix is built again for ChVenueDetailThree, so both use the same
        // request URL.
        RequestParams params = new RequestParams(mUrl + "?calDistanceStatus=1" + ChUrlHelper.getUrlCommonParamter());
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                venueDetailModel = ChGsonUtil.jsonToBean(result, ChModelVenueDetail.class);
                hide404View(ChVenueDetailActivity.this);

                // Only the exact string "1" sets a flag to true; any other value leaves it as it
                // was.
                if(venueDetailModel.getData().getHall().getUserCollStatus().equals("1"))
                    collectStatus = true;
                if(venueDetailModel.getData().getHall().getUserThumpStauts().equals("1"))
                    likeStatus = true;

                // Sections are appended in a fixed order: intro, description, rooms with phone,
                // then the optional rally list and the optional video.
                if (venueDetailLL != null) {
                    ChModelVenueDetailIntroduce fourModel = new ChModelVenueDetailIntroduce();
                    fourModel.setDesc(venueDetailModel.getData().getHall().getRemarks());

                    Glide.with(ChVenueDetailActivity.this).load(venueDetailModel.getData().getHall().getImgs()).error(R.drawable.default_img).into(topImg);

                    venueDetailLL.addView(new ChVenueDetailThree(ChVenueDetailActivity.this, venueDetailModel.getData().getHall(),
                            mUrl + "?calDistanceStatus=1" + ChUrlHelper.getUrlCommonParamter()));
                    venueDetailLL.addView(new ChVenueDetailFour(ChVenueDetailActivity.this, fourModel));
                    venueDetailLL.addView(new ChVenueDetailFive(ChVenueDetailActivity.this, venueDetailModel.getData().getRoomList(),venueDetailModel.getData().getHall().getPhoneNo()));
                    // The rally section is added only when the list is non-null and non-empty.
                    if ((venueDetailModel.getData().getRallyList() != null) && (venueDetailModel.getData().getRallyList().size() != 0)) {
                        venueDetailLL.addView(new ChVenueDetailSix(ChVenueDetailActivity.this, venueDetailModel.getData().getRallyList()));
                    }
                    if (venueDetailModel.getData().getHall().getVideoList() != null && venueDetailModel.getData().getHall().getVideoList().size() != 0) {
                        // Only the first entry of the video list is shown.
                        venueDetailLL.addView(new ChVenueDetailVideo(ChVenueDetailActivity.this, venueDetailModel.getData().getHall().getVideoList().get(0)));
                    }
                    // The collected branch also replaces the label text. When the venue is not
                    // collected, the layout's default icon and text stay.
                    if(likeStatus) {
                        likeImg.setImageResource(R.drawable.islike);
                        likeTxt.setTextColor(getResources().getColor(R.color.collect_color));
                    }
                    else{
                        likeImg.setImageResource(R.drawable.unlike);
                    }
                    if(collectStatus) {
                        collectImg.setImageResource(R.drawable.ch_collect_have);
                        collectTxt.setTextColor(getResources().getColor(R.color.collect_color));
                        collectTxt.setText("已收藏");
                    }
                    // The comment list is requested only after the detail loads because it needs
                    // the hall id. As a result the comment widget always lands after the other
                    // sections.
                    initCommentView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure shows the error view, whose refresh text reruns setData.
                show404View(ChVenueDetailActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void initCommentView(){
        String hallId = String.valueOf(venueDetailModel.getData().getHall().getId());
        // "10001" is a fixed second argument. putComment passes the same value, and doShare uses
        // it as its default action.
        RequestParams commentParams = new RequestParams(ChUrlHelper.getCommentUrl(hallId,"10001"));
        commentParams.addHeader("User-Agent",ChUrlHelper.getUA());
        x.http().get(commentParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChModelComment commentModel = ChGsonUtil.jsonToBean(result,ChModelComment.class);
                // If parsing yields null, no comment widget is created, and getMyComment then has
                // nothing to insert into.
                if(commentModel != null) {
                    commentView = new ChVenueDetaiComment(ChVenueDetailActivity.this ,commentModel);

                    venueDetailLL.addView(commentView);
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
    private void initView() {
        titleBack = (ImageView) findViewById(R.id.venue_detail_IV_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChVenueDetailActivity.this.finish();
            }
        });
        titleShare = (ImageView) findViewById(R.id.venue_detail_IV_share);
        titleShare.setOnClickListener(this);
        topImg = (ImageView) findViewById(R.id.venue_detail_IV_img);
        doLike = (LinearLayout) findViewById(R.id.venue_detail_like);
        doCommentLL = (LinearLayout) findViewById(R.id.venue_detail_comment);
        doCollectLL = (LinearLayout) findViewById(R.id.venue_detail_collect);
        collectImg = (ImageView)findViewById(R.id.venue_detail_collect_img);
        collectTxt = (TextView)findViewById(R.id.venue_detail_collect_txt);
        likeImg = (ImageView)findViewById(R.id.venue_detail_like_img);
        likeTxt = (TextView)findViewById(R.id.venue_detail_like_txt);
        buyTicketLL = (LinearLayout) findViewById(R.id.venue_detail_buy_ticket);


        doLike.setOnClickListener(this);
        doCommentLL.setOnClickListener(this);
        doCollectLL.setOnClickListener(this);
        buyTicketLL.setOnClickListener(this);


        venueDetailLL = (LinearLayout) findViewById(R.id.venue_detail_LL);
        venueDetailLL.setOnClickListener(this);
        commentPart = (RelativeLayout)findViewById(R.id.video_detail_comment_part);
        commentEt = (EditText)findViewById(R.id.comment_editext);
        commentSend = (TextView)findViewById(R.id.comment_input);
        // The send button starts disabled with the inactive background. The watcher below keeps
        // the enabled state and the background matched to whether the text is empty.
        commentSend.setEnabled(false);
        commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
        commentSend.setOnClickListener(this);
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(commentEt.getText())) {
                    commentSend.setEnabled(false);
                    commentSend.setBackgroundResource(R.drawable.ch_article_comment_input);
                } else {
                    commentSend.setEnabled(true);
                    commentSend.setBackgroundResource(R.drawable.ch_article_comment_black);
                }
            }
        });

        commentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loss of focus is handled. hideCommentView makes the field unfocusable,
                // which also leads here.
                if (!hasFocus) {
                    commentPart.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed load reruns the whole detail request.
                setData();
            }
        });
    }

    /**
     * The bundle must carry the "url" string that initData reads.
     */
    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChVenueDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public void onClick(View view) {
        // Handles the views registered with this listener. The back button has its own listener
        // and is not routed here.
        switch (view.getId()) {
            case R.id.venue_detail_IV_share:
                doShare();
                break;
            case R.id.venue_detail_like:
                // Liking is one-way: once likeStatus is true, no request is sent and there is no
                // unlike path.
                if(likeStatus){
                    Toast.makeText(this,"已点赞",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(venueDetailModel == null) {
                    Toast.makeText(this,"请等待页面加载完毕",Toast.LENGTH_SHORT).show();
                    break;
                }
                // A server status of "0" sends the like; any other value is treated as already
                // liked.
                if(venueDetailModel.getData().getHall().getUserThumpStauts().equals("0"))
                    postLike();
                else
                    Toast.makeText(this,"已点赞",Toast.LENGTH_SHORT).show();
                break;
            case R.id.venue_detail_collect:
                if(venueDetailModel == null) {
                    Toast.makeText(this,"请等待页面加载完毕",Toast.LENGTH_SHORT).show();
                    break;
                }
                doCollect();
                break;
            case R.id.venue_detail_comment:
                doComment();
                break;
            case R.id.venue_detail_buy_ticket:
                if(venueDetailModel == null) {
                    Toast.makeText(this,"请等待页面加载完毕",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Dials the hall's phone number from the loaded model through ChPhoneUtil.
                ChPhoneUtil.doPhoneCall(this,venueDetailModel.getData().getHall().getPhoneNo());
                break;
            // Tapping the content area closes the comment panel and the keyboard.
            case R.id.venue_detail_LL:
                hideCommentView();
                break;
            case R.id.comment_input:
                doCommentPut();
                break;
        }
    }

    /**
     * Sends a thumbs request for the hall id with status "1" and thumbsType "1". On success the UI
     * is marked as liked. Errors and cancellation leave the state unchanged.
     */
    private void postLike() {
        // register type 1: not logged in
        if(ChUserInfor.instance().getData().getRegisterType() == 1){
            ChLoginActivity.invoke(this);
        }else{
            RequestParams params = new RequestParams(ChUrlHelper.getLikeUrl());
            params.addHeader("User-Agent",ChUrlHelper.getUA());
            params.addBodyParameter("thumbsId",""+venueDetailModel.getData().getHall().getId());
            Log.i("bbb",""+venueDetailModel.getData().getHall().getId());
            params.addBodyParameter("status","1");
            params.addBodyParameter("thumbsType","1");
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code "0" counts as success. Any other code, or a body that fails to
                        // parse as JSON, leaves likeStatus false so the button can be tapped
                        // again.
                        if(jsonObject.getString("code").equals("0")){
                            likeStatus = true;
                            likeImg.setImageResource(R.drawable.islike);
                            likeTxt.setTextColor(getResources().getColor(R.color.collect_color));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }
    /**
     * Passes the current status and the icon and label views to ChCollectionUtil, which receives
     * them to update.
     */
    private void doCollect() {
        if(ChUserInfor.instance().getData().getRegisterType() == 1){
            ChLoginActivity.invoke(this);
        }else {
            ChCollectionUtil.doVenueCollection(this,collectStatus,venueDetailModel,collectImg,collectTxt);
            // The local flag is flipped as soon as the call returns, without waiting for any
            // result, so the next tap passes the opposite status.
            if (collectStatus)
                collectStatus = false;
            else collectStatus = true;
        }
    }

    /**
     * Opens the input panel with the keyboard for logged-in users. Clearing the text fires the
     * watcher, which disables the send button again.
     */
    private void doComment() {
        if(ChUserInfor.instance().getData().getRegisterType() == 1){
            ChLoginActivity.invoke(this);
        }else {
            commentPart.setVisibility(View.VISIBLE);
            // Focusability must be restored here because hideCommentView turns it off; without
            // this, requestFocus would not take effect.
            commentEt.setFocusable(true);
            commentEt.setFocusableInTouchMode(true);
            commentEt.setText("");
            commentEt.requestFocus(); //请求焦点
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            //显示输入法
            imm.showSoftInput(commentEt, 0);
        }
    }
    /**
     * The panel is hidden before posting. Hiding does not clear the text, so putComment can still
     * read it.
     */
    private void doCommentPut(){
        hideCommentView();
        try {
            putComment();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void hideCommentView() {
        commentPart.setVisibility(View.GONE);

        // Dropping focusability removes focus, which the focus listener also answers by hiding the
        // panel.
        commentEt.setFocusable(false);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active, using the edit
        // text's window token.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(commentEt.getWindowToken(),0);
        }
    }


    /**
     * Builds the share model from hall fields, with the share link built from the hall id. A null
     * or empty action falls back to "10001". Before the model loads, it only shows the wait toast.
     */
    private void doShare() {
        if(venueDetailModel != null) {
            String shareTitle = venueDetailModel.getData().getHall().getName();
            String shareIntro = venueDetailModel.getData().getHall().getRemarks();
            String shareImg = venueDetailModel.getData().getHall().getImgs();
            String videoUrl = ChUrlHelper.getHallShareUrl(venueDetailModel.getData().getHall().getId());
            String shareId = String.valueOf(venueDetailModel.getData().getHall().getId());
            String shareAction = venueDetailModel.getData().getHall().getAction();
            shareAction = (shareAction == null || "".equals(shareAction)) ? "10001" : shareAction;
            ChShareModel shareModel = new ChShareModel(videoUrl,shareImg,shareTitle,shareIntro,shareId,shareAction,"");
            new ChShareUtil().doShare(this,shareModel);
        }
        else {
            Toast.makeText(this,"请等待页面加载完毕",Toast.LENGTH_SHORT).show();
        }
    }

    private void putComment() throws UnsupportedEncodingException {
        // The comment text and the hall name are URL-encoded as UTF-8 into the URL itself, and the
        // post adds no body parameters. doCommentPut catches the encoding exception.
        String url = ChUrlHelper.getDoCommentUrl(String.valueOf(venueDetailModel.getData().getHall().getId()),"10001"
                , URLEncoder.encode(commentEt.getText().toString(),"UTF-8")
                ,URLEncoder.encode(venueDetailModel.getData().getHall().getName(),"UTF-8"));
        RequestParams params = new RequestParams(url);
        params.addHeader("User-Agent",ChUrlHelper.getUA());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" continues. The "data" string is handed to getMyComment to
                    // fetch the saved comment.
                    if("0".equals(jsonObject.getString("code"))){
                        String data = jsonObject.getString("data");
                        getMyComment(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Builds a row from the saved comment's content and uid. The nickname and avatar come from the
     * local user info rather than from the response.
     */
    private void getMyComment(String data) {
        String url = ChUrlHelper.getMyCommentUrl(data);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChModelCommentDetail modelCommentDetailModel = ChGsonUtil.jsonToBean(result,ChModelCommentDetail.class);
                ChModelComment.DataBean dataBean = new ChModelComment.DataBean();
                dataBean.setContent(modelCommentDetailModel.getData().getCommentObject().getContent());
                ChModelComment.DataBean.CommunityUserBean user = new ChModelComment.DataBean.CommunityUserBean();
                user.setNickName(ChUserInfor.instance().getData().getName());
                user.setHeadIcon(ChUserInfor.instance().getData().getPortrait());
                user.setUid(modelCommentDetailModel.getData().getCommunityUser().getUid());
                dataBean.setCommunityUser(user);

                if (commentView != null) {
                    // Inserting at index 0 puts the new comment first. After notifying the
                    // adapter, the list height is recomputed from its children so the added row
                    // fits.
                    commentView.commentModel.getData().add(0,dataBean);
                    commentView.commentAdapter.notifyDataSetChanged();
                    ChUtility.setListViewHeightBasedOnChildren(commentView.listView);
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
}
