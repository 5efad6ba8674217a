/*
 * Runs the vote flow in one container. onCreate shows a VoteFragment for the id from the intent,
 * and showResult later swaps in a VoteResultFragment that carries the vote JSON as a string.
 * setVoteTitle lets the fragments set the header text.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import viva.ch.R;
import viva.ch.fragment.vote.VoteFragment;
import viva.ch.fragment.vote.VoteResultFragment;

/**
 * 投票页：先显示投票（VoteFragment），投过之后显示结果（VoteResultFragment）。
 */
public class VoteActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String KEY_VOTE_ID = "vote_id";

    private String mVoteId;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        mVoteId = getIntent().getStringExtra(KEY_VOTE_ID);
        mTitle = (TextView) findViewById(R.id.vote_title);
        findViewById(R.id.vote_back).setOnClickListener(this);
        // Only on a fresh start; after recreation the manager restores the fragment that was
        // showing, and replacing it here would reset the page to voting.
        if (savedInstanceState == null) {
            show(VoteFragment.newInstance(mVoteId));
        }
    }

    private void show(Fragment fragment) {
        // commitAllowingStateLoss lets a result that arrives after state has been saved still swap
        // fragments without throwing; that swap can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.vote_container, fragment)
                .commitAllowingStateLoss();
    }

    public void setVoteTitle(String title) {
        mTitle.setText(title);
    }

    /** 投票完成或已投过：换成结果页 */
    public void showResult(JSONObject vote) {
        // A result that arrives while the page is closing is dropped; vote must be non-null past
        // this point.
        if (isFinishing()) {
            return;
        }
        show(VoteResultFragment.newInstance(mVoteId, vote.toString()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vote_back) {
            finish();
        }
    }

    public static void invoke(Context context, String voteId) {
        Intent intent = new Intent(context, VoteActivity.class);
        intent.putExtra(KEY_VOTE_ID, voteId);
        // A context that is not an activity needs NEW_TASK to start one.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
