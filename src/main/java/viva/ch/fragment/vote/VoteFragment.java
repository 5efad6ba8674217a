/*
 * Loads one vote by id, builds a RadioGroup of choices for each question and submits the chosen
 * option ids. onCreateView starts VoteTask without options to fetch the vote, and its
 * onPostExecute calls bind. bind either hands a vote already answered to VoteActivity or fills the
 * description and question groups. onClick needs a logged-in user and an answer in every group,
 * then starts VoteTask with a comma-separated id list whose reply goes to VoteActivity.showResult.
 */
package viva.ch.fragment.vote;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.VoteActivity;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.vote.VoteInputModel;
import viva.ch.meta.vote.VoteInputTitleModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.LoginUtil;
import viva.ch.widget.ToastUtils;

/**
 * 一次投票：说明与各题（VoteInputTitleModel），每题单选一个选项（VoteInputModel），全部选好后提交。
 * 已投过（voted）或提交成功后交给 VoteActivity 显示结果。
 */
public class VoteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "voteId" argument in onCreateView; when it is empty or missing, nothing is
     * loaded.
     */
    private String mVoteId;
    private TextView mDesc;
    private LinearLayout mContent;
    private Button mSubmit;
    private View mProgress;
    private final List<VoteInputTitleModel> mTitles = new ArrayList<VoteInputTitleModel>();
    /**
     * Holds one group per question, in the same order as mTitles; onClick reads each group's
     * checked id.
     */
    private final List<RadioGroup> mGroups = new ArrayList<RadioGroup>();

    /**
     * The id is kept in the arguments so that onCreateView can read it back.
     */
    public static VoteFragment newInstance(String voteId) {
        VoteFragment fragment = new VoteFragment();
        Bundle args = new Bundle();
        args.putString("voteId", voteId);
        fragment.setArguments(args);
        return fragment;
    }

    /** "titles" 数组中的每一项为一题 */
    public static List<VoteInputTitleModel> parseTitles(JSONObject vote) throws JSONException {
        List<VoteInputTitleModel> list = new ArrayList<VoteInputTitleModel>();
        JSONArray array = vote.optJSONArray("titles");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new VoteInputTitleModel(array.getJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVoteId = getArguments() == null ? null : getArguments().getString("voteId");
        View view = inflater.inflate(R.layout.fragment_vote, container, false);
        mDesc = (TextView) view.findViewById(R.id.vote_desc);
        mContent = (LinearLayout) view.findViewById(R.id.vote_content);
        mSubmit = (Button) view.findViewById(R.id.vote_submit);
        mProgress = view.findViewById(R.id.vote_progress);
        mSubmit.setOnClickListener(this);
        // Without an id or a network, the spinner is hidden and a network toast is shown instead
        // of loading.
        if (TextUtils.isEmpty(mVoteId) || !NetworkUtil.isNetConnected(getActivity())) {
            mProgress.setVisibility(View.GONE);
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        } else {
            // A null options value makes the task fetch the vote rather than submit.
            AppUtil.startTask(new VoteTask(null), new Void[0]);
        }
        return view;
    }

    private void bind(JSONObject vote) throws JSONException {
        // The title is set only when the host is VoteActivity.
        if (getActivity() instanceof VoteActivity) {
            ((VoteActivity) getActivity()).setVoteTitle(vote.optString("title"));
        }
        // A vote the user has already answered skips the form and shows the results at once.
        if (vote.optBoolean("voted")) {
            ((VoteActivity) getActivity()).showResult(vote);
            return;
        }
        mDesc.setText(vote.optString("desc"));
        mTitles.clear();
        mTitles.addAll(parseTitles(vote));
        // mGroups is cleared together with the views, so onClick never reads groups left from an
        // earlier bind.
        mGroups.clear();
        mContent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (VoteInputTitleModel title : mTitles) {
            TextView titleView = new TextView(getActivity());
            titleView.setText(title.getTitle());
            titleView.setTextSize(16);
            titleView.setPadding(0, 24, 0, 8);
            mContent.addView(titleView);
            RadioGroup group = new RadioGroup(getActivity());
            for (VoteInputModel input : title.getVoteInputModels()) {
                RadioButton button = new RadioButton(getActivity());
                // The option id becomes the button id, so getCheckedRadioButtonId in onClick
                // returns the option id to submit.
                button.setId(input.getId());
                button.setText(input.getName());
                group.addView(button);
            }
            mContent.addView(group);
            mGroups.add(group);
        }
        // With no questions there is nothing to submit, so the button is hidden.
        mSubmit.setVisibility(mTitles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.vote_submit) {
            return;
        }
        // A user who is not logged in is sent to login and nothing is submitted on this tap.
        if (!LoginUtil.isLogin(getActivity())) {
            LoginUtil.loginMethod(getActivity());
            return;
        }
        StringBuilder options = new StringBuilder();
        for (RadioGroup group : mGroups) {
            int checked = group.getCheckedRadioButtonId();
            // RadioGroup returns -1 when nothing is checked, so one unanswered question stops the
            // submit.
            if (checked == -1) {
                ToastUtils.instance().showTextToast(R.string.vote_choose_option);
                return;
            }
            // Ids are joined with commas and no trailing comma: answers 12, 7 and 30 give
            // "12,7,30".
            if (options.length() > 0) {
                options.append(',');
            }
            options.append(checked);
        }
        // The button stays disabled until onPostExecute re-enables it, so one tap sends one
        // submit.
        mSubmit.setEnabled(false);
        AppUtil.startTask(new VoteTask(options.toString()), new Void[0]);
    }

    /** options 为空时读取投票，否则提交 */
    private class VoteTask extends AsyncTask<Void, Void, Result<JSONObject>> {
        private final String options;

        VoteTask(String options) {
            this.options = options;
        }

        @Override
        protected Result<JSONObject> doInBackground(Void... params) {
            if (options == null) {
                return new HttpHelper().getVote(mVoteId);
            }
            return new HttpHelper().submitVote(mVoteId, options);
        }

        @Override
        protected void onPostExecute(Result<JSONObject> result) {
            // All view work is skipped once the fragment is destroyed or detached.
            if (isDestroy || getActivity() == null) {
                return;
            }
            mProgress.setVisibility(View.GONE);
            // The button is re-enabled on every outcome, errors included, so the user can try
            // again.
            mSubmit.setEnabled(true);
            if (result == null || result.getData() == null) {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
                return;
            }
            try {
                // One task class handles both calls; options tells whether this reply is the vote
                // itself or the submit result.
                if (options == null) {
                    bind(result.getData());
                } else {
                    ((VoteActivity) getActivity()).showResult(result.getData());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.instance().showTextToast(R.string.data_error);
            }
        }
    }
}
