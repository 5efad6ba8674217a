/*
 * Shows the results of a vote from the JSON string stored under "vote" in the arguments, so the
 * fragment should be built with newInstance. onCreateView parses the questions with
 * VoteFragment.parseTitles. For each question it adds a title line. For each option it then adds a
 * text line with the option's count and percentage and a horizontal ProgressBar filled to that
 * percentage.
 */
package viva.ch.fragment.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.vote.VoteInputModel;
import viva.ch.meta.vote.VoteInputTitleModel;

/**
 * 投票结果：每题的各选项票数与所占比例（一题内的票数合计为 100%）。
 */
public class VoteResultFragment extends BaseFragment {

    /**
     * "voteId" is stored here, but onCreateView reads only "vote".
     */
    public static VoteResultFragment newInstance(String voteId, String voteJson) {
        VoteResultFragment fragment = new VoteResultFragment();
        Bundle args = new Bundle();
        args.putString("voteId", voteId);
        args.putString("vote", voteJson);
        fragment.setArguments(args);
        return fragment;
    }

    /** 一个选项占本题票数的百分比（四舍五入），本题无票时为 0 */
    public static int percent(int count, int total) {
        if (total <= 0) {
            return 0;
        }
        // Rounded separately, so the shares need not add up to 100: three options with 1 vote each
        // give 1×100/3 = 33.33 → 33 each, 99 in all, while 2 of 3 gives 66.67 → 67.
        return Math.round(count * 100f / total);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vote, container, false);
        // The results are built at once from the arguments, so the loading indicator of the shared
        // layout is hidden.
        view.findViewById(R.id.vote_progress).setVisibility(View.GONE);
        TextView desc = (TextView) view.findViewById(R.id.vote_desc);
        desc.setText(R.string.vote_result_title);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.vote_content);
        try {
            JSONObject vote = new JSONObject(getArguments().getString("vote"));
            List<VoteInputTitleModel> titles = VoteFragment.parseTitles(vote);
            for (VoteInputTitleModel title : titles) {
                TextView titleView = new TextView(getActivity());
                titleView.setText(title.getTitle());
                titleView.setTextSize(16);
                titleView.setPadding(0, 24, 0, 8);
                content.addView(titleView);
                // The whole question's total is summed before any option is drawn, because every
                // percentage is taken against it; a question with no votes gives 0% for every
                // option.
                int total = 0;
                for (VoteInputModel input : title.getVoteInputModels()) {
                    total += input.getCount();
                }
                for (VoteInputModel input : title.getVoteInputModels()) {
                    int p = percent(input.getCount(), total);
                    TextView option = new TextView(getActivity());
                    option.setText(input.getName() + "  " + input.getCount() + " 票  " + p + "%");
                    content.addView(option);
                    ProgressBar bar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
                    // With max 100 the rounded percentage is used directly as progress.
                    bar.setMax(100);
                    bar.setProgress(p);
                    content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, views already added stay, the rest is skipped, and the view is
            // still returned.
            e.printStackTrace();
        }
        return view;
    }
}
