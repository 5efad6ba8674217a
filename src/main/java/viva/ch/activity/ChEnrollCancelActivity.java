/*
 * Lets the user cancel an enrollment. The record arrives as JSON in the json extra, and the screen
 * asks for confirmation and a reason; submit stays disabled until a reason option is chosen.
 * doSubmit sends the record, party, user, reason text and reason type, with status -1, as a JSON
 * PUT to the punch url. Reply code 0 closes the screen, and any other code shows the server's
 * message.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelMineCampaign;
import viva.ch.model.ChModelPunch;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

public class ChEnrollCancelActivity extends ChBaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RelativeLayout linearLayout;
    private TextView name;
    private RadioGroup radioGroup;
    private EditText editText;
    private Button btn;
    /**
     * Enrollment record parsed from the json extra; its name fills the prompt, and its id and
     * partyId go into the request.
     */
    private ChModelMineCampaign.DataBean.RecordsBean mModel;
    private RadioButton checkedRadioButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData and initView, and initData runs first because the
        // prompt reads mModel's name.
        setContentView(R.layout.ch_activity_enroll_cancel);
        initData();
        initView();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // The caller must put the record as a JSON string under the json key.
        mModel = ChGsonUtil.jsonToBean(extras.getString("json"), ChModelMineCampaign.DataBean.RecordsBean.class);
    }

    private void initView() {
        linearLayout = (RelativeLayout) findViewById(R.id.enroll_cancel_linearlayout);
        ChModelToolBar model = new ChModelToolBar();
        model.setTitle("取消报名");
        model.setLeftIcon(R.drawable.ch_back);
        ChMyToolBar toolBar = new ChMyToolBar(this, model);
        linearLayout.addView(toolBar, 0);
        name = (TextView) findViewById(R.id.enroll_cancel_name);
        name.setText("您确定取消《" + mModel.getName() + "》的报名吗？");
        radioGroup = (RadioGroup) findViewById(R.id.enroll_cancel_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        editText = (EditText) findViewById(R.id.enroll_cancel_et);
        btn = (Button) findViewById(R.id.enroll_cancel_bt);
        btn.setOnClickListener(this);
        // Starts greyed out and disabled, and only onCheckedChanged enables it, so a submit always
        // follows a reason choice.
        btn.setBackgroundColor(getResources().getColor(R.color.gainsboro));
        btn.setEnabled(false);
    }


    public static void invoke(Context mContext, Bundle bundle) {
        Intent intent = new Intent(mContext, ChEnrollCancelActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        btn.setBackgroundColor(getResources().getColor(R.color.black));
        btn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.enroll_cancel_bt) {
            doSubmit();
        }
    }

    private void doSubmit() {
        String rallyId = String.valueOf(mModel.getId());
        // The uid comes from the ChUserInfor singleton, whose data must already be loaded.
        String userId = String.valueOf(ChUserInfor.instance().getData().getUid());
        String partyId = mModel.getPartyId();
        String cancelReason = editText.getText().toString();
        ChModelPunch model = new ChModelPunch();
        model.setStatus("-1");
        model.setRallyId(rallyId);
        model.setPartyId(partyId);
        model.setUserId(userId);
        model.setCancelReason(cancelReason);
        // Maps the three radio ids to cancel types 1, 2 and 3; any other id leaves the type null,
        // and Gson's default settings leave null fields out of the JSON.
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        String typeText = null;
        switch (checkedRadioButtonId) {
            case R.id.orderBy1:
                typeText = "1";
                break;
            case R.id.orderBy2:
                typeText = "2";
                break;
            case R.id.orderBy3:
                typeText = "3";
                break;
        }
        model.setCancelType(typeText);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        // Sent as a PUT carrying the model as a JSON body and the app User-Agent.
        RequestParams requestParams = new RequestParams(ChUrlHelper.getPunchUrl());
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json);
        x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Code 0 confirms the cancellation and closes the screen; other codes keep the
                    // screen open with the server's message so the user can retry.
                    if (object.getString("code").equals("0")) {
                        Toast.makeText(ChEnrollCancelActivity.this, "活动取消成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ChEnrollCancelActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // An unparseable reply shows the same retry toast as a network error.
                    e.printStackTrace();
                    Toast.makeText(ChEnrollCancelActivity.this, "活动取消出现异常，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                Toast.makeText(ChEnrollCancelActivity.this, "活动取消出现异常，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
