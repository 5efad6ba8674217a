/*
 * Collects feedback text and an optional contact, then sends them on a background task. onClick
 * validates the input, disables the commit button and starts CommitTask with content and contact
 * as its two parameters. CommitTask's onPostExecute re-enables the button, then finishes the
 * activity on code 0 or shows a timeout toast otherwise.
 */
package viva.ch.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

/**
 * 填写意见反馈（内容和联系方式）并提交；提交成功后关闭页面.
 */
public class FeedBackInputFragment extends BaseFragment implements View.OnClickListener {

    private EditText mContent;
    private EditText mContact;
    private View mCommit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feedback_input, container, false);
        mContent = (EditText) view.findViewById(R.id.feedback_input_content);
        mContact = (EditText) view.findViewById(R.id.feedback_input_contact);
        mCommit = view.findViewById(R.id.feedback_input_commit);
        mCommit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.feedback_input_commit) {
            return;
        }
        String content = mContent.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_null_to_warn);
        } else if (content.trim().length() < 5) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
        } else if (!NetworkUtil.isNetConnected(getActivity())) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
        } else {
            // The button stays disabled until onPostExecute, so repeated taps cannot send the same
            // feedback twice while the request runs.
            mCommit.setEnabled(false);
            // The untrimmed content is sent. params[0] is the content and params[1] the contact,
            // in the order doInBackground reads them.
            AppUtil.startTask(new CommitTask(), content, mContact.getText().toString());
        }
    }

    class CommitTask extends AsyncTask<String, Void, Result<Void>> {
        @Override
        protected Result<Void> doInBackground(String... params) {
            // The middle argument is passed as null.
            return new HttpHelper().CommitFeedBack(params[0], null, params[1]);
        }

        @Override
        protected void onPostExecute(Result<Void> result) {
            // The fragment may have been detached while the request ran; without an activity there
            // is nothing to toast or finish.
            if (getActivity() == null) {
                return;
            }
            mCommit.setEnabled(true);
            // Only a non-null result with code 0 counts as success. A null result and any non-zero
            // code both show the timeout message.
            if (result != null && result.getCode() == 0) {
                ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
                getActivity().finish();
            } else {
                ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
            }
        }
    }
}
