/*
 * Shows the paged comments for one object, named by the "id" and "type" extras, with a comment bar
 * at the bottom for posting. onCreate may show rows passed in the "model" extra at once, then
 * calls load(1). Scrolling to the end at rest loads the next page while isMore is set and no load
 * is running. Tapping a comment opens its reply page, and tapping a reply opens a prompt whose
 * reply option fills the mReply fields. CommitTask then posts either a top-level comment or a
 * reply under a top comment. A successful post clears the saved draft and reloads page 1. Unsent
 * text is saved per object id on pause and restored when the bar is built.
 */
package viva.ch.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.article.AllCommentFragement;
import viva.ch.article.CommentAdapter;
import viva.ch.bean.ContactsInfo;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.ToastUtils;

/**
 * 一篇文章（或图集、杂志页、漫画章节）的全部评论：分页列表、底部评论栏，点评论进入它的回复页
 * （AllCommentFragement，会回写本页的行），点回复弹出回复/复制/举报。
 */
public class CommentActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String TAG = "CommentActivity";
    private static final String PREF_INPUT = "comment_activity_input";
    /**
     * Sent with each request; a page that returns fewer rows than this ends paging by setting
     * isMore to false.
     */
    private static final int PAGE_SIZE = 10;

    private String mObjectId;
    private String mObjectType;
    private String mPageId;
    private String mTitle;
    private String mTagId;
    private String mMagId;
    private String mPageNo;
    private String mSname;
    private int mFrom;
    private boolean isFromSelfMedia;

    /** AllCommentFragement 直接改这里的行并刷新 mAdapter */
    public List<CommentListNewModelItem> commentListNewModelItems = new ArrayList<CommentListNewModelItem>();
    public CommentAdapter mAdapter;

    private ExpandableListView mListView;
    private TextView mEmptyView;
    private ArticleCommentBar mCommentBar;
    /**
     * The last page merged into the list; it changes only when a load succeeds, so a failed
     * next-page request is retried with the same number.
     */
    private int mPage = 1;
    /**
     * Total count from the server, shown on the comment bar by refreshList.
     */
    private int mTotal;
    /**
     * Set when a task starts and cleared in onPostExecute; it blocks overlapping next-page loads
     * and keeps the empty view hidden meanwhile.
     */
    private boolean isLoading;
    private boolean isMore = true;

    /** 回复目标：为空时评论文章本身 */
    private String mReplyId = "";
    private String mReplyName = "";
    private int mReplyUid;
    /**
     * A non-empty value switches CommitTask to reply mode; clearReply resets it to null after a
     * successful post.
     */
    private String mReplyFsid;

    /**
     * The open reply/copy/report dialog, kept so dismissPrompt can close it when an option is
     * chosen or in onDestroy.
     */
    private Dialog mPromptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        Intent intent = getIntent();
        mObjectId = intent.getStringExtra("id");
        mObjectType = intent.getStringExtra("type");
        mPageId = intent.getStringExtra("pageId");
        mTitle = intent.getStringExtra("title");
        mTagId = intent.getStringExtra("tagId");
        mMagId = intent.getStringExtra("magId");
        mPageNo = intent.getStringExtra("pageNo");
        mSname = intent.getStringExtra("sname");
        // The source code defaults to 1 and is handed on to the reply page.
        mFrom = intent.getIntExtra("from", 1);
        isFromSelfMedia = intent.getBooleanExtra("isFromSelfMedia", false);
        // Defaults to true, so preview rows are skipped unless the caller passes false, as the
        // magazine invoke always does.
        boolean update = intent.getBooleanExtra("update", true);
        boolean showSoft = intent.getBooleanExtra("showsoft", false);
        CommentListNewModel model = (CommentListNewModel) intent.getSerializableExtra("model");

        findViewById(R.id.comment_back).setOnClickListener(this);
        mEmptyView = (TextView) findViewById(R.id.comment_empty);
        mListView = (ExpandableListView) findViewById(R.id.comment_list);
        mAdapter = new CommentAdapter(this, commentListNewModelItems, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CommentListNewModelItem item = commentListNewModelItems.get(groupPosition);
                // The row counts as mine only when it has a community user whose uid equals the
                // logged-in id.
                boolean isMe = item.getCommunityUser() != null
                        && item.getCommunityUser().getUid() == Login.getLoginId(CommentActivity.this);
                AllCommentFragement.invoke(CommentActivity.this, CommentActivity.this, groupPosition, item, mFrom,
                        isMe, mObjectType);
                // Returning true consumes the click, so the group does not collapse; refreshList
                // keeps every group expanded.
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the last row visible; isMore
                // and isLoading stop it after the end or while a request is running.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && isMore && !isLoading) {
                    load(mPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setCommentBar();

        // The caller's preview rows show at once unless the caller asks for a fresh list.
        if (model != null && !update && model.getListNewModelItems() != null) {
            commentListNewModelItems.addAll(model.getListNewModelItems());
            refreshList();
        }
        load(1);
        if (showSoft) {
            // Opens the keyboard on the comment bar straight away when the caller asked for it.
            mCommentBar.showInput();
        }
    }

    private void setCommentBar() {
        ViewGroup container = (ViewGroup) findViewById(R.id.comment_bar_container);
        container.removeAllViews();
        mCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, container, false);
        container.addView(mCommentBar);
        mCommentBar.setData(0, mObjectId, 0, this, "#FFFFFF");
        SharedPreferences pref = getSharedPreferences(PREF_INPUT, MODE_PRIVATE);
        // The same key that onPause writes and a successful post removes, so each object keeps its
        // own draft.
        String draft = pref.getString(String.valueOf(mObjectId), "");
        if (!TextUtils.isEmpty(draft)) {
            mCommentBar.getEditText().setText(draft);
        }
        mCommentBar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
            @Override
            public void setCommentOnClickListener(int vid) {
                if (vid == R.id.comment_menu_commit) {
                    commit();
                }
            }
        });
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
        // Every group is expanded after each change, so replies show under their comments without
        // a tap.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        // The empty view shows only when there are no rows and no load is running.
        mEmptyView.setVisibility(commentListNewModelItems.isEmpty() && !isLoading ? View.VISIBLE : View.GONE);
        mCommentBar.setCount(mTotal);
    }

    private void load(int page) {
        // When offline it shows a toast and returns without setting isLoading, so a later scroll
        // can try again.
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        isLoading = true;
        AppUtil.startTask(new ListTask(page), new Void[0]);
    }

    private class ListTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
        private final int page;

        ListTask(int page) {
            this.page = page;
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return new HttpHelper().getCommentList(mObjectId, mObjectType, String.valueOf(page),
                    String.valueOf(PAGE_SIZE), 0);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            // Cleared before the finishing check, so the flag does not stay set if the screen is
            // closing.
            isLoading = false;
            if (isFinishing()) {
                return;
            }
            if (result != null && result.getData() != null) {
                List<CommentListNewModelItem> items = result.getData().getListNewModelItems();
                // Page 1 replaces all rows, including any preview rows from onCreate; later pages
                // append.
                if (page == 1) {
                    commentListNewModelItems.clear();
                }
                mPage = page;
                mTotal = result.getData().getCommentCount();
                commentListNewModelItems.addAll(items);
                // With PAGE_SIZE 10, a page of 10 rows keeps isMore true and the next scroll asks
                // for mPage + 1; a page of 7 rows stops paging.
                isMore = items.size() >= PAGE_SIZE;
            } else if (page > 1) {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            refreshList();
        }
    }

    private void commit() {
        // When not logged in, login starts and the typed text stays in the bar.
        if (!LoginUtil.isLogin(this)) {
            LoginUtil.loginMethod(this);
            return;
        }
        String content = mCommentBar.getContent();
        // Null, empty or whitespace-only text is rejected with a toast.
        if (content == null || TextUtils.isEmpty(content.trim())) {
            ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            return;
        }
        AppUtil.startTask(new CommitTask(content, mCommentBar.getAtContactsList()), new Void[0]);
        PingBackUtil.JsonToString(new PingBackBean("011730001", "", mPageId == null ? "" : mPageId, ""), this);
    }

    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        private final String content;
        private final List<ContactsInfo> atContactsList;
        /**
         * Shown in onPreExecute; dismissAllowingStateLoss lets it close even after the activity
         * has saved its state.
         */
        private DialogFragment dialog;

        CommitTask(String content, List<ContactsInfo> atContactsList) {
            this.content = content;
            this.atContactsList = atContactsList;
        }

        @Override
        protected void onPreExecute() {
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            String contentMeta = "";
            // Mention metadata is built only when the bar returned an at-contacts list; otherwise
            // an empty string is sent.
            if (atContactsList != null) {
                contentMeta = StringUtil.getContentMeta(atContactsList, content);
            }
            // Read from the current user; commit has already checked the login before starting
            // this task.
            String nickName = VivaApplication.getUser(CommentActivity.this).getmUserInfo().getNickName();
            // Without a reply target the comment goes to the object itself with empty reply
            // fields. With one, mReplyFsid takes the object id's place and the reply uid, name and
            // id are sent.
            if (TextUtils.isEmpty(mReplyFsid)) {
                return new HttpHelper().commitComment(mObjectId, mObjectType, nickName, content, mTitle, mMagId,
                        mPageNo, mSname, 1, mTagId, 0, "", "", contentMeta);
            }
            return new HttpHelper().commitComment(mReplyFsid, mObjectType, nickName, content, mTitle, mMagId,
                    mPageNo, mSname, 3, mTagId, mReplyUid, mReplyName, mReplyId, contentMeta);
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // On code 0 it hides the keyboard, clears the text and its saved draft, drops the
            // reply target and mentions, then reloads page 1 so the new comment shows.
            if (result != null && result.getCode() == 0) {
                mCommentBar.HideInputManager();
                mCommentBar.clearText();
                getSharedPreferences(PREF_INPUT, MODE_PRIVATE).edit().remove(String.valueOf(mObjectId)).apply();
                clearReply();
                if (atContactsList != null) {
                    atContactsList.clear();
                }
                load(1);
            } else if (result != null && result.getCode() == -1605) {
                mCommentBar.clearText();
                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                mCommentBar.clearText();
                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else {
                // Any other code, or a null result, keeps the text so the user can send it again.
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    private void clearReply() {
        mReplyFsid = null;
        mReplyId = "";
        mReplyName = "";
        mReplyUid = 0;
        // The empty hint removes the reply prompt that the reply option set.
        mCommentBar.getEditText().setHint("");
    }

    /**
     * 点了某条回复（CommentMClickableListener 标记 4）：弹出回复、复制、举报；自己的回复只能复制。
     */
    public void copyUserComment(int childPosition, int groupPosition, String nikename, final String userName,
            final int userId, final String twoid, final String communityID, final String communityCommentId,
            final String content, Boolean isMe) {
        mPromptDialog = new Dialog(this, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        // A null isMe counts as not mine; for the user's own reply only the copy option remains.
        if (isMe != null && isMe) {
            reply.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        }
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPrompt();
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("simple text", content));
                ToastUtils.instance().showTextToast(CommentActivity.this, R.string.copy_line);
            }
        });
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPrompt();
                // The reply goes under the top comment (communityID) to the reply's author.
                mReplyFsid = communityID;
                mReplyId = communityCommentId;
                mReplyName = userName;
                mReplyUid = userId;
                // The hint names the target; commit keeps posting in reply mode until a successful
                // post calls clearReply.
                mCommentBar.getEditText().setHint("回复" + userName + ":");
                mCommentBar.showInput();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPrompt();
                Bundle bundle = new Bundle();
                // The report screen receives the top comment id and the reply's id under these two
                // keys.
                bundle.putString("report_comment_id", communityID);
                bundle.putString("report_second_comment_id", communityCommentId);
                ReportActivity.invoke(CommentActivity.this, bundle, "");
            }
        });
        mPromptDialog.show();
    }

    private void dismissPrompt() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            // Nulling the field makes a second call, for example from onDestroy after an option
            // was chosen, do nothing.
            mPromptDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The unsent text is kept per object until it is sent or the article is closed.
        if (mCommentBar != null) {
            getSharedPreferences(PREF_INPUT, MODE_PRIVATE).edit()
                    .putString(String.valueOf(mObjectId), mCommentBar.getContent()).apply();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity goes away so its window is not leaked.
        dismissPrompt();
        super.onDestroy();
    }

    /** 清掉保存的未发送评论（文章页关闭时） */
    public static void clearUserInput(Context context) {
        if (context != null) {
            // Removes every saved draft for all objects, not just one.
            context.getSharedPreferences(PREF_INPUT, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * 文章、图集、漫画：id、类型、页面编号（打点用）、标题、标签、首屏已有的评论、来源（2 图集，4 漫画 …）、
     * update 为 true 时不先显示 model 中的评论。
     */
    public static void invoke(Context context, String id, String type, String pageId, String title, String tagId,
            CommentListNewModel model, int from, boolean update) {
        // magId, pageNo and sname stay unset here, so commits from this path send them as null.
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("pageId", pageId);
        intent.putExtra("title", title);
        intent.putExtra("tagId", tagId);
        intent.putExtra("model", model);
        intent.putExtra("from", from);
        intent.putExtra("update", update);
        context.startActivity(intent);
    }

    /**
     * 杂志页：id、类型、标题、杂志 id、页码、来源名、是否直接弹出输入法、标签、首屏评论、来源、是否自媒体。
     */
    public static void invoke(Context context, String id, String type, String title, String magId, String pageNo,
            String sname, boolean showsoft, String tagId, CommentListNewModel model, int from,
            boolean isFromSelfMedia) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        // pageId is fixed for magazine pages, and update is always false, so any rows in model
        // show at once.
        intent.putExtra("pageId", "01129");
        intent.putExtra("title", title);
        intent.putExtra("magId", magId);
        intent.putExtra("pageNo", pageNo);
        intent.putExtra("sname", sname);
        intent.putExtra("showsoft", showsoft);
        intent.putExtra("tagId", tagId);
        intent.putExtra("model", model);
        intent.putExtra("from", from);
        intent.putExtra("update", false);
        intent.putExtra("isFromSelfMedia", isFromSelfMedia);
        context.startActivity(intent);
    }
}
