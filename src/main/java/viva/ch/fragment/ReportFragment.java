/*
 * Shows a report form in a ReportActivity host: the user picks one of four reasons, then submits a
 * GET request describing what is being reported. The ids it reports on are copied from the host
 * activity in onCreate. onClick records the chosen reason in curSelected and keeps the radio
 * buttons and their text colours in sync. On submit, submitReport builds the URL and sends it
 * asynchronously. The screen finishes immediately, and the result is later shown as a toast on the
 * application context.
 */
package viva.ch.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import viva.ch.R;
import viva.ch.activity.ReportActivity;
import viva.ch.app.VivaApplication;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.Log;
import viva.ch.util.VivaGeneralUtil;

public class ReportFragment extends BaseFragment implements View.OnClickListener {

    private RadioButton rbReportSex;
    private RadioButton rbReportFraud;
    private RadioButton rbReportAbuse;
    private RadioButton rbReportViolence;

    /**
     * Reason code sent as the reason parameter: -1 means nothing is chosen yet, 1 is sex, 2 fraud,
     * 3 abuse and 4 violence, as assigned in onClick.
     */
    private int curSelected;

    /**
     * At most one of these ids drives the request, picked in submitReport in this order:
     * secCommentId, commentId, topicId, uid; isLive changes the type code for comment reports.
     */
    private String topicId;
    private String commentId;
    private String secCommentId;
    private String uid;
    boolean isLive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ReportActivity, otherwise it throws
        // ClassCastException; the values are read once, so later changes on the activity are not
        // seen.
        topicId = ((ReportActivity) getActivity()).topicId;
        commentId = ((ReportActivity) getActivity()).commentId;
        secCommentId = ((ReportActivity) getActivity()).secCommentId;
        uid = ((ReportActivity) getActivity()).uid;
        isLive = ((ReportActivity) getActivity()).isLive;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, null);
        View btn_sbumit = v.findViewById(R.id.report_submit);
        btn_sbumit.setOnClickListener(this);
        View btn_back = v.findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        rbReportSex = (RadioButton) v.findViewById(R.id.report_sex_rb);
        rbReportFraud = (RadioButton) v.findViewById(R.id.report_fraud_rb);
        rbReportAbuse = (RadioButton) v.findViewById(R.id.report_abuse_rb);
        rbReportViolence = (RadioButton) v.findViewById(R.id.report_violence_rb);
        rbReportSex.setOnClickListener(this);
        rbReportFraud.setOnClickListener(this);
        rbReportAbuse.setOnClickListener(this);
        rbReportViolence.setOnClickListener(this);
        // Reset on every view creation, so a recreated view demands a fresh choice before submit
        // is accepted.
        curSelected = -1;
        rbReportSex.setChecked(false);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each radio case first updates the checked state and colours, then stores the matching
        // reason code for submit.
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.report_abuse_rb:
                setViewState(rbReportAbuse);
                curSelected = 3;
                break;
            case R.id.report_fraud_rb:
                setViewState(rbReportFraud);
                curSelected = 2;
                break;
            case R.id.report_sex_rb:
                setViewState(rbReportSex);
                curSelected = 1;
                break;
            case R.id.report_submit:
                // Without a chosen reason (curSelected still -1), only a toast is shown and the
                // screen stays open.
                if (curSelected < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.report_reason_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When offline, the method returns before finish, so the user can retry; when
                // online, the request is sent and the screen closes without waiting for the reply.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    submitReport();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }
                getActivity().finish();
                break;
            case R.id.report_violence_rb:
                setViewState(rbReportViolence);
                curSelected = 4;
                break;
        }
    }

    /**
     * Clears all four buttons before checking the chosen one, so exactly one stays checked
     * whatever grouping the layout uses.
     */
    private void setViewState(RadioButton rdb) {

        rbReportSex.setChecked(false);
        rbReportFraud.setChecked(false);
        rbReportAbuse.setChecked(false);
        rbReportViolence.setChecked(false);
        rdb.setChecked(true);
        setViewTextColor(rdb);
    }

    /**
     * Every button first gets the common colour, then the chosen one gets the highlight colour;
     * called only from setViewState.
     */
    private void setViewTextColor(RadioButton rdb) {
        rbReportSex.setTextColor(Color.parseColor("#333333"));
        rbReportFraud.setTextColor(Color.parseColor("#333333"));
        rbReportAbuse.setTextColor(Color.parseColor("#333333"));
        rbReportViolence.setTextColor(Color.parseColor("#333333"));
        rdb.setTextColor(Color.parseColor("#f03637"));
    }

    /**
     * Builds the URL as the report base URL, then the shared public query string from HttpReq,
     * then type plus id parameters, then reason, and sends it through VivaGeneralUtil.
     */
    private void submitReport() {
        String qParams = null;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(HttpHelper.URL_TOPIC_REPORT);
        Context context = VivaApplication.getAppContext();
        qParams = HttpReq.buildPublicParams(context, qParams, false);
        urlBuilder.append(qParams);

        // Chooses the type code by priority. For example, secCommentId "s1" with commentId "c1"
        // and isLive false appends "&type=3&commentId=c1&secondCommentId=s1". The same ids with
        // isLive true give type 4.
        if (!TextUtils.isEmpty(secCommentId)) {
            if (isLive) {
                urlBuilder.append("&type=" + 4);
                urlBuilder.append("&commentId=");
                urlBuilder.append(commentId);

                urlBuilder.append("&secondCommentId=");
                urlBuilder.append(secCommentId);
            } else {
                urlBuilder.append("&type=" + 3);
                urlBuilder.append("&commentId=");
                urlBuilder.append(commentId);

                urlBuilder.append("&secondCommentId=");
                urlBuilder.append(secCommentId);
            }
        } else if (!TextUtils.isEmpty(commentId)) {
            if (isLive) {
                urlBuilder.append("&type=" + 4);
                urlBuilder.append("&commentId=");
                urlBuilder.append(commentId);
            } else {
                urlBuilder.append("&type=" + 2);
                urlBuilder.append("&commentId=");
                urlBuilder.append(commentId);
            }
        } else if (!TextUtils.isEmpty(topicId)) {
            urlBuilder.append("&type=" + 1);
            urlBuilder.append("&objectId=");
            urlBuilder.append(topicId);
        } else if (!TextUtils.isEmpty(uid)) {
            urlBuilder.append("&type=" + 5);
            urlBuilder.append("&objectId=");
            urlBuilder.append(uid);
        } else
            return;
        // For example, a violence report on topic "t9" ends with "&type=1&objectId=t9&reason=4".
        urlBuilder.append("&reason=" + curSelected);
        String url = urlBuilder.toString();
        Log.d("ReportFragment", "getMessagesStatus---url" + url);
        VivaHttpRequest httpRequest = new VivaHttpRequest(url, VivaHttpRequest.GET);
        httpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse httpResponse) {
                // Outcomes: a non-200 status or an empty body shows the failure toast; a JSON code
                // of 0 shows the success toast; any other code or unparsable JSON shows nothing.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String result = null;
                    result = new String(httpResponse.getBytes());
                    if (TextUtils.isEmpty(result)) {
                        // The toast is posted to the main looper so it runs on the UI thread
                        // whatever thread delivers the callback, and it uses the application
                        // context because the fragment's activity has already finished.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(VivaApplication.getAppContext(),
                                        R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                            }
                        });

                        return;
                    }

                    try {
                        JSONObject jo = new JSONObject(result);
                        // optInt returns 0 when "code" is missing, so a JSON object without that
                        // key also counts as success.
                        if (jo.optInt("code") == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(VivaApplication.getAppContext(),
                                            R.string.topic_report_succeed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; the user gets no toast in this case.
                        e.printStackTrace();
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(VivaApplication.getAppContext(),
                                    R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), httpRequest);
    }
}
