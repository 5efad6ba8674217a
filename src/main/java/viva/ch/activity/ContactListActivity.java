/*
 * Runs a contact picker: it loads the current user's community users over the network in a
 * background task, lists them in a RecyclerView with floating section headers and a side index
 * bar, and hands the checked contacts back to the caller. Contacts chosen earlier arrive in the
 * "selected_contacts" extra and seed the adapter's selection. The commit button is enabled only
 * while the selection is non-empty. mDatas is shared by the adapter, the SuspensionDecoration and
 * the IndexBar, so each reload passes the new list to all of them.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.adapter.ContactsAdapter;
import viva.ch.bean.CommunityUserListModel;
import viva.ch.bean.CommunityUserModel;
import viva.ch.bean.ContactsInfo;
import viva.ch.indexLib.IndexBar.widget.IndexBar;
import viva.ch.indexLib.suspension.DividerItemDecoration;
import viva.ch.indexLib.suspension.SuspensionDecoration;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.widget.CircularProgress;

public class ContactListActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private static final String TAG = "zxt";
    private TextView tvLoadingInfo;

    private TextView mBackBtn;
    private TextView mCommitBtn;

    private LinearLayout mLoadFailed;
    private ScrollView mBlankPage;
    private TextView mBtnRefresh;

    private CircularProgress mLoadingView;

    private RecyclerView mRv;
    private ContactsAdapter mAdapter;
    private List<ContactsInfo> mDatas = new ArrayList<>();
    private LinearLayoutManager mManager;

    private static final String INDEX_STRING_TOP = "↑";

    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        Serializable serializable = getIntent().getSerializableExtra("selected_contacts");
        List<ContactsInfo> contacts = null;
        if (serializable != null) {
            // Unchecked cast: an extra that is Serializable but not a List would throw
            // ClassCastException here.
            contacts = (List<ContactsInfo>) serializable;
        }

        mBackBtn = (TextView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mCommitBtn = (TextView) findViewById(R.id.tv_commit_btn);
        mCommitBtn.setOnClickListener(this);

        // Sets the starting state of the commit button before any adapter callback can fire. A
        // missing or empty extra gives grey text and no clicks, since there is nothing yet to
        // commit.
        if (contacts == null || contacts.size() == 0) {
            mCommitBtn.setTextColor(getResources().getColor(R.color.color_ADADAD));
            mCommitBtn.setClickable(false);
        } else {
            mCommitBtn.setTextColor(getResources().getColor(R.color.at_commit_btn_selector));
            mCommitBtn.setClickable(true);
        }

        mLoadFailed = (LinearLayout) findViewById(R.id.ll_load_failed);
        mLoadingView = (CircularProgress) findViewById(R.id.cp_loading_view);
        tvLoadingInfo = (TextView) findViewById(R.id.tv_loading_info);
        mBlankPage = (ScrollView) findViewById(R.id.sv_blank_page);
        mBtnRefresh = (TextView) findViewById(R.id.discover_net_error_flush_text);
        mBtnRefresh.setOnClickListener(this);

        mRv = (RecyclerView) findViewById(R.id.rv);
        // The manager is kept in a field because the IndexBar needs it to scroll the list to a
        // tapped letter.
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        //adapter
        mAdapter = new ContactsAdapter(this, mDatas);
        // The adapter reports the current count of checked contacts after each change. Any count
        // above zero enables commit, and zero disables it again.
        mAdapter.setOnSelecteListener(new ContactsAdapter.OnSelecteListener() {
            @Override
            public void onSelect(int selectedSum) {
                if (selectedSum > 0) {
                    mCommitBtn.setTextColor(getResources().getColor(R.color.at_commit_btn_selector));
                    mCommitBtn.setClickable(true);
                } else {
                    mCommitBtn.setTextColor(getResources().getColor(R.color.color_ADADAD));
                    mCommitBtn.setClickable(false);
                }
            }
        });
        // Passes null when the intent had no extra, so the adapter starts with nothing checked.
        mAdapter.setSelectedContacts(contacts);
        mRv.setAdapter(mAdapter);

        //如果add两个，那么按照先后顺序，依次渲染。
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mDatas));
        mRv.addItemDecoration(new DividerItemDecoration(this, 1));

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(false) //设置不需要真实的索引
                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager

        // Starts the first load. The empty String array is only there to fill the varargs, because
        // doInBackground ignores its params.
        AppUtil.startTask(new RequestCommunityusersTask(), new String[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_btn:

                // Records a pingback event before the result is built.
                PingBackUtil.JsonToString(new PingBackBean("012090001","","01209",""),this);
                List<ContactsInfo> selectedContacts = mAdapter.getSelectedContacts();
                Intent intent = new Intent();
                intent.putExtra("selected_contacts", (Serializable) selectedContacts);
                // Result code 100 rather than RESULT_OK, so the caller has to match on 100 to read
                // "selected_contacts".
                setResult(100, intent);
                finish();

                // finish() only schedules the close and does not return, so these lines still run
                // and clear the list references held here and in the adapter.
                mDatas = null;
                mAdapter.setDatas(null);

                break;
            case R.id.back:
                finish();
                break;
            case R.id.discover_net_error_flush_text:
                // Retry from the error page builds a new task, since an AsyncTask instance can be
                // executed only once.
                AppUtil.startTask(new RequestCommunityusersTask(), new String[0]);
                break;
        }

    }

    /**
     * On message 1, pushes the current mDatas into the adapter and the decoration and redraws the
     * index bar. Unlike onPostExecute, it does not give the index bar new source data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mAdapter.setDatas(mDatas);
                    mAdapter.notifyDataSetChanged();
                    mIndexBar.invalidate();
                    mDecoration.setmDatas(mDatas);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The return value encodes three outcomes for onPostExecute: null means the request failed, an
     * empty list means there are no users, and a non-empty list replaces the shown data.
     */
    class RequestCommunityusersTask extends AsyncTask<String, Void, List<ContactsInfo>> {

        private Context context;

        @Override
        protected void onPreExecute() {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startSpinning();
            tvLoadingInfo.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ContactsInfo> doInBackground(String... params) {
            HttpHelper httpHelper = new HttpHelper();
            Result<CommunityUserListModel> result = httpHelper.getMycommunityusers();

            // A missing response or any non-zero code counts as failure, so the error page is
            // shown rather than the blank page.
            if (result == null || result.getCode() != 0) {
                return null;
            }

            CommunityUserListModel communityUserList = result.getData();
            List<CommunityUserModel> communityUserListList = null;
            // The middle condition assigns the list while it checks it, so the loop below reads
            // the same reference that was tested.
            if (communityUserList != null
                    && (communityUserListList = communityUserList.getCommunityUserList()) != null
                    && communityUserListList.size() > 0) {
                ArrayList<ContactsInfo> users = new ArrayList<>(communityUserListList.size());
                for (CommunityUserModel userModel : communityUserListList) {
                    // Each community user entry is reduced to its embedded ContactsInfo, keeping
                    // the server's order.
                    users.add(userModel.getUser());
                }
                return users;
            } else {
                // An empty list, not null, so an account with no users gets the blank page instead
                // of the error page.
                return new ArrayList<ContactsInfo>(0);
            }
        }

        @Override
        protected void onPostExecute(List<ContactsInfo> result) {
            // The loading indicator is hidden on every outcome, before any branch runs.
            mLoadingView.stopSpinning();
            mLoadingView.setVisibility(View.GONE);
            tvLoadingInfo.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {//更新list
                mLoadFailed.setVisibility(View.GONE);
                mBlankPage.setVisibility(View.GONE);
                // Replaces the shared reference. The adapter, index bar and decoration each hold
                // the old list until their setters below are called.
                mDatas = result;
                mIndexBar.setmSourceDatas(mDatas);//传入数据源

                mAdapter.setDatas(mDatas);
                mAdapter.notifyDataSetChanged();
                mIndexBar.invalidate();//重绘IndexBar
                mDecoration.setmDatas(mDatas);//更新到RecyclerView中使用
                return;
            }
            // The failure layout holds the refresh button that starts a new load through onClick.
            if (result == null) {//failed
                mLoadFailed.setVisibility(View.VISIBLE);
            } else {//blank page;
                mBlankPage.setVisibility(View.VISIBLE);
            }
        }
    }

}
