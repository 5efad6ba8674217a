/*
 * Shows the signed-in user's profile tab and sends taps on its entries to other activities. Each
 * onResume starts a GET request for the profile, parses the reply into the shared mMeInfo object,
 * and posts the score and two header overlay images to the main looper. In the same pass, setData
 * fills the name and avatar straight from the ChUserInfor singleton. The click handler treats
 * registerType 1 from that singleton as the guest state: most entries then show a toast instead of
 * opening their activity, and only settings and feedback open either way. getUrl builds the
 * request URL from the stored user record for the current login id.
 */
package viva.ch.fragment.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.ch.R;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChMineCampaignActivity;
import viva.ch.activity.ChMineCollectCampaignActivity;
import viva.ch.activity.ChMineCollectContentActivity;
import viva.ch.activity.ChMineCollectTopicActivity;
import viva.ch.activity.ChMineCollectVenueActivity;
import viva.ch.activity.ChMineSettingActivity;
import viva.ch.activity.ChMyCommentActivity;
import viva.ch.activity.FeedbackActivity;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.TaskAcitvity;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.Login;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.BrowsingHistoryActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.VivaGeneralUtil;

public class ChMineFragment extends ChBaseFragment implements View.OnClickListener {
    private TextView campaignGetMore;
    private Button campaignJoin, campaignEnroll, campaignCancel, campaignUnJoin;
    private LinearLayout collectCampaign, collectVenue, collectContext, collectTopic;
    private RelativeLayout comment, task, shop, history, setting, feedback;
    /**
     * Filled by JsonDataParser.parsePersonInfo on each successful profile response and read by the
     * Runnable posted to the main looper. One instance is created per view creation and reused on
     * every resume after that.
     */
    private MeUserInfo mMeInfo;
    private ImageView headIV;
    private TextView userName;
    private TextView score;
    /**
     * Overlay images on the header. Each is shown and loaded only when the matching URL in mMeInfo
     * is non-empty, and hidden otherwise.
     */
    private ImageView me_layout_new_header_upper_miter;
    private ImageView me_layout_new_header_middle_milter;

    public ChMineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_fragment_mine, container, false);
        // Created before initView and before any onResume, so syncUserInfo always has an object to
        // parse into.
        mMeInfo = new MeUserInfo();
        // Loads the stored user record for the login id at this moment into the userInfo field.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // The request is asynchronous, so the score and overlay images change later, after this
        // method returns. setData below reads only local state and fills the name and avatar at
        // once.
        syncUserInfo();
        super.onResume();
        setData();

    }

    //    设置用户数据
    private void setData() {
        ChUserInfor instance = ChUserInfor.instance();
        // registerType 1 is handled as the guest state: the name shows a fixed label and the
        // avatar a local drawable. onClick compares the name text with this same label to decide
        // whether to open login, so the two strings must stay identical.
        if(instance.getData().getRegisterType()==1){
            userName.setText("未登录");
            headIV.setImageResource(R.drawable.ch_default_head);
        }else {
            userName.setText(instance.getData().getName());
            // Any other type loads the portrait URL with Glide and falls back to default_head when
            // loading fails.
            Glide.with(getContext()).load(instance.getData().getPortrait()).error(R.drawable.default_head).into(headIV);
        }
    }

    private void initView(View view) {
        headIV = (ImageView) view.findViewById(R.id.mine_head_IV);
        me_layout_new_header_upper_miter = (ImageView) view.findViewById(R.id.me_layout_new_header_upper_miter);
        me_layout_new_header_middle_milter = (ImageView) view.findViewById(R.id.me_layout_new_header_middle_milter);
        campaignGetMore = (TextView) view.findViewById(R.id.mine_campaign_getmore);
        campaignJoin = (Button) view.findViewById(R.id.mine_campaign_join);
        campaignEnroll = (Button) view.findViewById(R.id.mine_campaign_enroll);
        campaignCancel = (Button) view.findViewById(R.id.mine_campaign_cancel);
        campaignUnJoin = (Button) view.findViewById(R.id.mine_campaign_unjoin);
        collectCampaign = (LinearLayout) view.findViewById(R.id.mine_collect_campaign);
        collectVenue = (LinearLayout) view.findViewById(R.id.mine_collect_venue);
        collectContext = (LinearLayout) view.findViewById(R.id.mine_collect_context);
        collectTopic = (LinearLayout) view.findViewById(R.id.mine_collect_topic);
        comment = (RelativeLayout) view.findViewById(R.id.mine_comment);
        task = (RelativeLayout) view.findViewById(R.id.mine_task);
        shop = (RelativeLayout) view.findViewById(R.id.mine_shop);
        history = (RelativeLayout) view.findViewById(R.id.mine_history);
        setting = (RelativeLayout) view.findViewById(R.id.mine_setting);
        feedback = (RelativeLayout) view.findViewById(R.id.mine_feedback);
        userName = (TextView) view.findViewById(R.id.mine_username);
        score = (TextView) view.findViewById(R.id.mine_score);
        score.setTextColor(Color.rgb(0, 0, 0));
        // Every clickable view sends its clicks to this fragment's onClick, which dispatches on
        // the view id.
        userName.setOnClickListener(this);
        headIV.setOnClickListener(this);
        campaignGetMore.setOnClickListener(this);
        campaignGetMore.setOnClickListener(this);
        campaignJoin.setOnClickListener(this);
        campaignEnroll.setOnClickListener(this);
        campaignCancel.setOnClickListener(this);
        campaignUnJoin.setOnClickListener(this);
        collectCampaign.setOnClickListener(this);
        collectVenue.setOnClickListener(this);
        collectContext.setOnClickListener(this);
        collectTopic.setOnClickListener(this);
        comment.setOnClickListener(this);
        task.setOnClickListener(this);
        shop.setOnClickListener(this);
        history.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_username:
                // Opens login only while the name still shows the guest label written by setData.
                // A tap on a real user name does nothing.
                if(userName.getText().toString().equals("未登录")){
                    ChLoginActivity.invoke(getActivity());
                }
                break;
            // Each case below, except settings and feedback, repeats the same guard: with
            // registerType 1 a long toast is shown and nothing opens.
            case R.id.mine_campaign_getmore:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    // The five campaign entries open the same activity and differ only in the int
                    // passed: 0 for getmore, 1 for join, 2 for enroll, 3 for cancel and 4 for
                    // unjoin.
                    ChMineCampaignActivity.invoke(getActivity(), 0);
                }
                break;
            case R.id.mine_campaign_join:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCampaignActivity.invoke(getActivity(), 1);
                }
                break;
            case R.id.mine_campaign_enroll:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCampaignActivity.invoke(getActivity(), 2);
                }
                break;
            case R.id.mine_campaign_cancel:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCampaignActivity.invoke(getActivity(), 3);
                }
                break;
            case R.id.mine_campaign_unjoin:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCampaignActivity.invoke(getActivity(), 4);
                }
                break;
            case R.id.mine_collect_campaign:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCollectCampaignActivity.invoke(getActivity());
                }
                break;
            case R.id.mine_collect_venue:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCollectVenueActivity.invoke(getActivity());
                }
                break;
            case R.id.mine_collect_context:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCollectContentActivity.invoke(getActivity());
                }
                break;
            case R.id.mine_collect_topic:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMineCollectTopicActivity.invoke(getActivity());
                }
                break;
            case R.id.mine_comment:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    ChMyCommentActivity.invoke(getActivity());
                }
                break;
            case R.id.mine_task:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    TaskAcitvity.invoke(getActivity());
                }
                break;
            case R.id.mine_shop:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    MeHandleFragmentActivity.invoke(getActivity(), 3);
                }
                break;
            case R.id.mine_history:
                if (ChUserInfor.instance().getData().getRegisterType() == 1) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                } else {
                    BrowsingHistoryActivity.invoke(getActivity());
                }
                break;
            // Settings and feedback open without the registerType check.
            case R.id.mine_setting:
                ChMineSettingActivity.invoke(getActivity());
                break;
            case R.id.mine_feedback:
                FeedbackActivity.invoke(getActivity());
                break;


        }
    }

    /**
     * Looks up the stored user for the current login id through the application context, so the
     * lookup does not need an attached activity. Returns false when no record exists, and true
     * only for user_type 2, 3, 4 or 5.
     */
    private boolean isLogin() {
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        if (user == null) {
            return false;
        }
        int type = user.getUser_type();
        if (type == 2
                || type == 3
                || type == 4
                || type == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stored user record read in onCreateView for the login id at that time. Nothing here reloads
     * it on resume.
     */
    UserInfoModel userInfo;

    /**
     * Sends a GET for the profile and returns at once; the callback updates the views later. A
     * response without status 200, or with an empty body, is ignored, so the score and overlays
     * keep what they showed before.
     */
    private void syncUserInfo() {
        String url = getUrl();
        Log.d("info", "请求个人信息getUserInfo---url" + url);
        VivaHttpRequest testObj = new VivaHttpRequest(url, VivaHttpRequest.GET);
        testObj.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] data = response.getBytes();
                    if (data != null && data.length > 0) {
                        // Decodes the body with the platform default charset.
                        String content = new String(data);
                        Log.d("请求个人信息info", "getUserInfo_content" + content);
                        JsonDataParser.parsePersonInfo(content, mMeInfo);
                        // View updates are posted to the main looper, so the widgets are touched
                        // on the UI thread whichever thread delivers the response.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have left its activity while the request ran.
                                if (getActivity() == null) {
                                    return;
                                }
                                // The score text is the mCurrency value followed by a fixed
                                // suffix.
                                score.setText(mMeInfo.mCurrency + "积分");
                                // Visibility is set in both branches because the same views
                                // persist across resumes. An overlay shown after one response is
                                // hidden again if a later response has no URL for it.
                                if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
                                    me_layout_new_header_upper_miter.setVisibility(View.VISIBLE);
                                    Glide.with(getContext()).load(mMeInfo.mUpper.mImageUrl).error(R.drawable.default_head).into(me_layout_new_header_upper_miter);
                                } else {
                                    me_layout_new_header_upper_miter.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
                                    me_layout_new_header_middle_milter.setVisibility(View.VISIBLE);
                                    Glide.with(getContext()).load(mMeInfo.mMiddle.mImageUrl).error(R.drawable.default_head).into(me_layout_new_header_middle_milter);
                                } else {
                                    me_layout_new_header_middle_milter.setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                }
            }
        });

        // Sent with the application context rather than the activity.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), testObj);
    }

    /**
     * Passes the flag and the current activity to the shared dialog helper on the application
     * config.
     */
    private void showWaitDialog(int flushNet) {
        VivaApplication.config.showDialogP(flushNet, getActivity());
    }

    /**
     * Builds the URL as the profile base URL, then the public parameters from HttpReq, then a
     * thirdname parameter. The thirdname parameter is present on every normal return, though its
     * value may be empty.
     */
    private String getUrl() {
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        StringBuilder url = new StringBuilder();
        url.append(HttpHelper.URL_NEW_USER_INFO);
        url.append(HttpReq.buildPublicParams(getActivity(), null, false));
        if (user != null && !TextUtils.isEmpty(user.getUser_name())) {
            // Only user_type 5, 3 or 2 sends the URL-encoded user name. Any other type, a missing
            // record or an empty name sends thirdname with no value. For example, the name "a b"
            // becomes "&thirdname=a+b".
            if (user.getUser_type() == 5
                    || user.getUser_type() == 3
                    || user.getUser_type() == 2) {
                try {
                    url.append("&thirdname=" + URLEncoder.encode(user.getUser_name(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UTF-8 is a charset every Java platform must support. If encoding still
                    // threw, the URL would be returned without any thirdname parameter.
                    return url.toString();
                }
            } else {
                url.append("&thirdname=");
            }
        } else {
            url.append("&thirdname=");
        }
        return url.toString();
    }

}
