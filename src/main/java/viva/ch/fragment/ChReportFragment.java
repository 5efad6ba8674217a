/*
 * Lets the user report a comment. One of four reason buttons sets a code from 1 to 4, and submit
 * posts the comment id, that code and the comment type to the report URL, then closes the host
 * activity without waiting for the reply. The arguments Bundle supplies the id, content and type
 * in onCreate. When the server answers with code "0", a toast on the application context confirms
 * the report.
 */
package viva.ch.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.network.NetworkUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 评论举报
 */
public class ChReportFragment extends BaseFragment implements View.OnClickListener {

    private RadioButton rbReportSex, rbReportFraud, rbReportAbuse, rbReportViolence;
    private String commentId;   // 评论ID
    private String commentContent;  // 评论内容
    private String type;    // 评论类型
    private String uid;

    /**
     * -1 means no reason has been picked yet; 1 to 4 is the reason code sent to the server.
     */
    private int curSelected;    // 记录当前被选中的reason

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getInt returns 0 when the key is missing, so type becomes "0".
        type = String.valueOf(bundle.getInt("type"));
        commentId = bundle.getString("commentId");
        commentContent = bundle.getString("commentContent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_fragment_report, null);


        view.findViewById(R.id.report_submit).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        rbReportSex = (RadioButton) view.findViewById(R.id.report_sex_rb);
        rbReportFraud = (RadioButton) view.findViewById(R.id.report_fraud_rb);
        rbReportAbuse = (RadioButton) view.findViewById(R.id.report_abuse_rb);
        rbReportViolence = (RadioButton) view.findViewById(R.id.report_violence_rb);

        rbReportSex.setOnClickListener(this);
        rbReportFraud.setOnClickListener(this);
        rbReportAbuse.setOnClickListener(this);
        rbReportViolence.setOnClickListener(this);

        // Reset on each view creation, so a recreated view needs a fresh choice before submit.
        curSelected = -1;
        rbReportSex.setChecked(false);
        return view;

    }


    @Override
    public void onClick(View v) {
        // Each reason button both updates the checked state and stores its code, for example fraud
        // sets 2.
        switch (v.getId()) {
            case R.id.report_sex_rb:
                setViewState(rbReportSex);
                curSelected = 1;
                break;
            case R.id.report_fraud_rb:
                setViewState(rbReportFraud);
                curSelected = 2;
                break;
            case R.id.report_abuse_rb:
                setViewState(rbReportAbuse);
                curSelected = 3;
                break;
            case R.id.report_violence_rb:
                setViewState(rbReportViolence);
                curSelected = 4;
                break;
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.report_submit:
                // Submitting with no reason (-1) only shows an error toast and keeps the screen
                // open.
                if (curSelected < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.report_reason_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        // The POST is asynchronous and the activity closes at once; the callback
                        // uses no views of this fragment.
                        submitReport();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * 选中指定的举报原因
     *
     * @param view
     */
    private void setViewState(RadioButton view) {
        // Unchecks all four and then checks the chosen one, so exactly one stays checked.
        rbReportSex.setChecked(false);
        rbReportFraud.setChecked(false);
        rbReportAbuse.setChecked(false);
        rbReportViolence.setChecked(false);

        view.setChecked(true);

        setViewTextColor(view);
    }

    private void setViewTextColor(RadioButton view) {
        // Every button goes back to the plain colour before the chosen one gets the highlight
        // colour.
        rbReportSex.setTextColor(Color.parseColor("#333333"));
        rbReportFraud.setTextColor(Color.parseColor("#333333"));
        rbReportAbuse.setTextColor(Color.parseColor("#333333"));
        rbReportViolence.setTextColor(Color.parseColor("#333333"));

        view.setTextColor(Color.parseColor("#f03637"));
    }


    /**
     * 评论举报提交
     */
    private void submitReport() {
        // The reason goes in as text, so picking fraud sends "2".
        String url = ChUrlHelper.getCommentReportUrl(commentId, String.valueOf(curSelected), type);
        RequestParams params = new RequestParams(url);
        // The application context is captured because the activity finishes right after the
        // request starts, and the toast must still be shown after that.
        final Context appContext = getActivity().getApplicationContext();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException when "code" is absent, which is caught below;
                    // any code other than "0" shows nothing.
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        Toast.makeText(appContext, "举报成功", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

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
