package viva.ch.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.adapter.CommunitySquareAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunityMessageList;
import viva.ch.meta.community.CommunitySquareAllModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.KeyboardListenRelativeLayout;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;

/**
 * Serves as its own touch, scroll, click and Handler callback: touch closes the input bar, scroll
 * drives paging and the tab holder, and click handles the retry and send buttons.
 */
public class CommunityHomepPageFragement extends BaseFragment implements
        View.OnTouchListener, AbsListView.OnScrollListener, View.OnClickListener, ScrollTabHolder, Handler.Callback {
    /**
     * Rows include the optional header and any footer views, so getCount and the positions used in
     * adjustScroll count them too.
     */
    public ExpandableListView listView;
    View view;
    private Context mAppContext;
    private Handler mHandler;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private View errorView;
    private CircularProgress mProgressBar;
    private View mProgressView;
    private View noView, nullView;
    private TextView mCommentLoad;
    private View mFootView;
    private long loadTime = 0;
    /**
     * Oldest timestamp of the loaded data as reported by the server; 0 asks for the first page,
     * and each non-empty load-more page advances it.
     */
    private long ot = 0;
    /**
     * Set by MyHttpTask when the first page is empty or has fewer than 8 posts; while true,
     * scrolling to the end requests nothing.
     */
    private boolean isFinish = false;
    /**
     * Cleared by loadMore and restored when MyLoadMoreHttpTask finishes, so at most one load-more
     * request runs at a time. MyHttpTask's failure path also uses it, so the error footer is
     * inflated only once per run of failures.
     */
    private boolean enableLoad = true;
    private EditText mComment_Edit;
    private TextView mComment_Comment;
    RestoreBroadCast restoreBroadCast;
    /**
     * HOMEPAGE and HOMEPAGETWO name the SharedPreferences files that hold the unsent draft for
     * post replies (keyed by communityID) and for comment replies (keyed by twoID); content holds
     * the last text read from the edit box.
     */
    String content = "", HOMEPAGE = "COMMUNITYHOMEPAGE", HOMEPAGETWO = "COMMUNITYHOMEPAGETWO";
    /**
     * Backing list of post groups. MyHttpTask replaces it with the server list and builds a new
     * adapter over it, load-more appends to it and CommitTask swaps single entries, each followed
     * by notifyDataSetChanged.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
    CommunitySquareAdapter ad;
    /**
     * Read from the fragment arguments and sent with every page request; userType 1 selects the
     * other empty-feed layout. userUid stays -1 only when there are no arguments, because a
     * missing key in a present bundle reads as 0.
     */
    private int userType = 0, userUid = -1;
    /**
     * Set when showInput has asked for the keyboard; the keyboard callback for state -3 uses it to
     * reveal the input bar once and then clears it.
     */
    Boolean mInputShow = false;

    private RelativeLayout mComment_Count_l;
    private RelativeLayout input_layout;
    /**
     * Set by casting the host activity, and only when isFromTaCommunity is true; every use below
     * is guarded by isFromTaCommunity or by a null check.
     */
    TaCommunityActivity taCommunityActivity = null;
    String communityID;
    /**
     * commentID selects the reply level, 1 for a reply to a post and 2 for a reply to a comment,
     * and with it the draft file, the mention list and the commit arguments. selNum decides
     * whether the list is scrolled when the bar opens.
     */
    int commentID = 0, selNum = 0;
    /**
     * Name shown in the reply hint and sent as the reply target for second-level commits.
     */
    String userNAME = "";
    int userID = 0;
    /**
     * Set only by the first-level showInput; addAtNickName builds its empty-text hint from it.
     */
    String userName = "";
    /**
     * Layout that reports keyboard state changes; its measured height also enters the scroll
     * offset.
     */
    KeyboardListenRelativeLayout comment_menu;

    /**
     * 软键盘弹出或隐藏
     */
    private boolean mIsHideKeyBorad = false;
    /**
     * clickTwo holds the communityID whose post reply is open and clickThree the twoID whose
     * comment reply is open, so a second tap on the same target closes the bar instead;
     * HideInputManager resets both to empty. twoID keys comment-reply drafts, and
     * communityCommentId is sent as the parent comment id.
     */
    String nikeName, tagID = "", clickTwo = "", clickThree = "", twoID, communityCommentId = "";
    Boolean isFromTaCommunity = true;
    /**
     * mPos is the group index in allsa that CommitTask rewrites; mChildPosition and mObjectType
     * are kept so setCommentText can reopen the same reply.
     */
    int mPos, mChildPosition, mObjectType;
    /**
     * lastVisibleIndex and totcl are refreshed by onScroll and compared in onScrollStateChanged;
     * mPosition is the page index passed on to the tab holder.
     */
    private int lastVisibleIndex, totcl, mPosition;

    /**
     * While true, the text watcher neither saves drafts nor looks for '@'; the state -3 keyboard
     * callback clears it and HideInputManager sets it again.
     */
    private Boolean mHideInput = true;

    /**
     * Optional listener set through setListener; onScroll forwards every scroll event to it.
     */
    private ScrollTabHolder mTabHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.community_homepage, container, false);
        // The handler is bound to the main thread; handleMessage consumes nothing, so it is used
        // only for postDelayed runnables.
        mHandler = new Handler(this);
        // The receiver reloads the first page on each TACOMMUNITY_NOTIFY broadcast. It is
        // registered with the activity and has to be unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
        this.restoreBroadCast = new RestoreBroadCast();
        getActivity().registerReceiver(this.restoreBroadCast, intentFilter);
        listView = (ExpandableListView) view
                .findViewById(R.id.community_homepage_ListView);
        // Without arguments the defaults stand: userType 0, userUid -1 and isFromTaCommunity true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userType = bundle.getInt("userType");
            userUid = bundle.getInt("uid");
            isFromTaCommunity = bundle.getBoolean("isFromTaCommunity", true);
        }
        // onPostExecute runs on the main thread after onCreateView returns, so listView and the
        // views found below exist by the time the result arrives.
        AppUtil.startTask(new MyHttpTask());

        if (isFromTaCommunity) {
            // The cast assumes the host is TaCommunityActivity whenever isFromTaCommunity is true,
            // which includes the default when no flag is passed.
            taCommunityActivity = (TaCommunityActivity) getActivity();
            // Added before setAdapter below, which older platform versions require for header
            // views.
            listView.addHeaderView(initHeader(0));
        }

        // mAppContext was set in onAttach. This loading footer is attached to the list only by
        // MyHttpTask, when the first page has 8 or more posts.
        mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);

        listView.setGroupIndicator(null);
        // A first load that succeeds with posts replaces both allsa and ad, so this adapter may be
        // short-lived.
        ad = new CommunitySquareAdapter(mAppContext, CommunityHomepPageFragement.this, allsa);
        listView.setAdapter(ad);
        // Returning true consumes group clicks so groups never collapse; groups are expanded
        // explicitly after each adapter or page change.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Touches on the list close the input bar, and scroll events drive paging.
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        mProgressView = view.findViewById(R.id.sign_progressbar);

        input_layout = ((RelativeLayout) view.findViewById(R.id.vcomm_content_input));
        mComment_Count_l = (RelativeLayout) view.findViewById(R.id.comment_menu_commit_num_l);
        // The count badge is hidden and the send button shown; the whole bar starts hidden until a
        // reply is requested.
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) view.findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) view.findViewById(R.id.comment_menu_layout);
        mComment_Edit.setLongClickable(true);

        // At this point commentID is 0 and communityID is null, so the draft lookup uses the
        // HOMEPAGE file.
        setCommentBar();

        input_layout.setVisibility(View.GONE);

        return view;
    }

    /**
     * Runs before onCreateView, so mAppContext and both stored measurements are ready there; a
     * stored value above 0 keeps getKeyboardHeight from measuring again.
     */
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        this.mAppContext = activity;
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(mAppContext);
        mTop = SharedPreferencesUtil.getTopHeight(mAppContext);
    }

    @Override
    public void onResume() {
        // Closes any open input bar and resets the reply toggles each time the fragment resumes.
        HideInputManager();
        super.onResume();
    }

    /**
     * Wires the send button, edit box and keyboard listener once per view. The gray button style
     * marks an empty draft, and afterTextChanged switches to the active style.
     */
    private void setCommentBar() {
        mComment_Comment.setOnClickListener(this);
        mComment_Comment.setBackgroundResource(R.drawable.channel_default);
        mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
        String commentContent;
        // Comment-reply drafts live under twoID in HOMEPAGETWO, post-reply drafts under
        // communityID in HOMEPAGE.
        if (commentID == 2)
            commentContent = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).getString(twoID, null);
        else
            commentContent = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).getString(communityID, null);
        if (!TextUtils.isEmpty(commentContent)) {
            mComment_Edit.setText(commentContent);
            mComment_Edit.setSelection(commentContent.length());
        } else {
            mComment_Edit.setSelection(0);
        }

        mComment_Comment.setOnClickListener(this);
        mComment_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus closes the bar fully, which also resets the toggle fields.
                if (!hasFocus) {
                    HideInputManager();
                }
            }
        });

        comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // State -3: if showInput armed mInputShow, the bar becomes visible once, the
                    // window geometry is measured and setCanBack(true) goes to the host. With
                    // mIsHideKeyBorad now true, the next showInput or copyUserComment call closes
                    // the bar instead of opening it, and with mHideInput false, typing saves
                    // drafts.
                    case -3:
                        if (mInputShow) {
                            input_layout.setVisibility(View.VISIBLE);
                            mInputShow = false;
                            getKeyboardHeight();

                            if (isFromTaCommunity)
                                taCommunityActivity.setCanBack(true);
                        }

                        mIsHideKeyBorad = true;
                        mHideInput = false;
                        break;

                    // State -2: a visible bar is hidden, mInputShow is armed so the next state -3
                    // reveals it again, and setCanBack(false) goes to the host.
                    case -2:
                        if (!mInputShow) {
                            input_layout.setVisibility(View.GONE);
                            mInputShow = true;

                            if (isFromTaCommunity)
                                taCommunityActivity.setCanBack(false);
                        }

                        mIsHideKeyBorad = false;
                        break;

                    default:
                        break;
                }

            }
        });

        mComment_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing counts only after state -3 cleared mHideInput: the send button turns
                // active, the draft file is rewritten and an '@' just typed opens the contact
                // picker.
                if (!mHideInput) {
                    mComment_Comment.setTextColor(Color.WHITE);
                    mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);

                    reSaveCommentText();
                    atAction(mComment_Edit.getText());
                }
                // Blank or whitespace-only text goes back to the gray style and the reply hint,
                // even when the branch above has just styled it active.
                if (s.toString().trim().isEmpty()) {
                    mComment_Comment.setBackgroundResource(R.drawable.channel_default);
                    mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
                    mComment_Edit.setHint("回复" + userNAME + ":");
                }
            }
        });

        mComment_Edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down of delete, isDeleteChar is set so the text watcher does not treat
                // the change as a new '@'; key up clears it. When the character before the caret
                // is the U+2005 that ends each inserted mention, the whole mention is removed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isDeleteChar = true;
                        int selectionStart = mComment_Edit.getSelectionStart();
                        String text = mComment_Edit.getText().toString();
                        if (selectionStart > 0 && "\u2005".equals(text.substring(selectionStart - 1, selectionStart))) {
                            List<ContactsInfo> list = getContactList(commentID);
                            // No mentions are stored for this level, so the key is left to the
                            // edit box.
                            if (list == null)
                                return false;
                            // Example: text "hi @Ann" plus U+2005 with the caret at 8, nick "Ann"
                            // found at 4, gives end 3 + 4 + 1 = 8; "Ann" and the separator (4 to
                            // 8) are deleted and the contact dropped, then the key event deletes
                            // the '@' at 3 as usual.
                            for (ContactsInfo info : list) {
                                int start = text.indexOf(info.getNickName());
                                int end = info.getNickName().length() + start + 1;
                                if (end == selectionStart) {
                                    list.remove(info);
                                    mComment_Edit.getText().delete(start, end);
                                    // Stops after one removal; going on with the for-each after
                                    // list.remove could throw ConcurrentModificationException.
                                    break;
                                }
                            }
                        }
                        Log.d("onKey", mComment_Edit.getText());
                    } else {
                        isDeleteChar = false;
                    }
                }
                // Returning false lets the edit box apply the delete itself.
                return false;
            }
        });
    }

    /**
     * Clears the whole file before writing, so each file holds at most one draft, the one for the
     * current target; the other level's file is left alone.
     */
    private void reSaveCommentText() {
        if (commentID == 2) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).edit();
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(twoID, content);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).edit();
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(communityID, content);
            editor.commit();
        }
    }

    // 获取软键盘高度
    int keyboardHeight = 0, mTop = 0;

    /**
     * Measures once: r is the window's visible frame, whose top and height are cached in the
     * fields and persisted; later calls keep the stored values as long as they are above 0.
     */
    private void getKeyboardHeight() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        if (mTop <= 0) {
            mTop = r.top;
            SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
        }

        if (keyboardHeight <= 0) {
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
        }
    }

    /**
     * Opens the bar for a post reply, or closes it when mIsHideKeyBorad is set or the same post is
     * tapped again. With selNum 0 or less it only shows the bar; otherwise it also resets the
     * adapter, expands all groups, selects the post and scrolls it by the keyboard offset.
     */
    public void showInput(int selNum, int mPos, String communityID, String nikeName, String tagID, String userName, int mObejectType) {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }

        // CommitTask and setCommentText read these fields later, so they are stored before any
        // branch below.
        this.selNum = selNum;
        this.userName = userName;
        this.userNAME = userName;
        clickThree = "";
        this.communityID = communityID;
        this.tagID = tagID;
        this.mPos = mPos;
        this.mObjectType = mObejectType;
        this.nikeName = nikeName;
        // commentID 1 selects the HOMEPAGE draft and the level-1 mention list; clickThree is
        // cleared so a later comment reply opens rather than toggles.
        commentID = 1;
        // A second call for the post already open falls to the else branch and closes the bar.
        if (!clickTwo.equals(this.communityID)) {
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                replyUserComment(mPos, -1);
                return;
            }

            if (isFromTaCommunity)
                taCommunityActivity.setCanBack(false);
            if (selNum <= 0) {
                input_layout.setVisibility(View.VISIBLE);
                mComment_Edit.requestFocus();
                String commentContent = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).getString(this.communityID, null);
                // A pending contact selection (tempList) is merged into the stored draft instead
                // of restoring the draft as it is.
                if (tempList != null) {
                    addAtNickName(commentContent);
                } else if (!TextUtils.isEmpty(commentContent)) {
                    mComment_Edit.setText(commentContent);
                    mComment_Edit.setSelection(commentContent.length());
                } else {
                    mComment_Edit.setHint("回复" + this.userName + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                if (!mIsHideKeyBorad) {
                    // toggleSoftInput flips the keyboard state; it is skipped while
                    // mIsHideKeyBorad is set.
                    InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                // Marks this post as open so the next call for it closes the bar.
                clickTwo = this.communityID;
                return;
            }

            // Setting the adapter again resets the list before every group is expanded and the
            // post's first child row is selected.
            listView.setAdapter(ad);
            for (int i = 0; i < ad.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            listView.setSelectedChild(mPos, 0, true);
            // Posted to the main looper so the scroll runs after the pending layout. Example
            // without the keyboard flag: keyboardHeight 800, bar height 100, mTop 50 and top bar
            // 90 give y = -800 + 100 + 50 + 50 - 90 = -690, which scrollVertical passes on as 690.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float height = 0;
                    if (isFromTaCommunity)
                        height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                    if (!mIsHideKeyBorad)
                        scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - height));
                    else
                        scrollVertical(listView, getActivity(), (int) (-keyboardHeight + height));
                }
            });
            input_layout.setVisibility(View.VISIBLE);
            mComment_Edit.requestFocus();
            String commentContent = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).getString(this.communityID, null);

            if (tempList != null) {
                addAtNickName(commentContent);
            } else if (!TextUtils.isEmpty(commentContent)) {
                mComment_Edit.setText(commentContent);
                mComment_Edit.setSelection(commentContent.length());
            } else {
                mComment_Edit.setHint("回复" + this.userName + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            clickTwo = this.communityID;
        } else {
            HideInputManager();
        }
    }

    // 二级评论
    public void showInput(int childPosition, int mPos, String nikeName,
                          String userNAME, int userID, String twoID, String cid, String comID, int objectType) {
        // selNum becomes the row count including header and footers, so replyUserComment takes the
        // scrolling path for comment replies whenever the list has rows.
        this.selNum = listView.getCount();
        // commentID 2 selects HOMEPAGETWO drafts and the level-2 mention list; clearing clickTwo
        // lets a later post reply open rather than toggle.
        commentID = 2;
        clickTwo = "";
        this.mObjectType = objectType;
        this.mChildPosition = childPosition;
        this.mPos = mPos;
        this.nikeName = nikeName;
        this.userNAME = userNAME;
        this.userID = userID;
        this.twoID = twoID;
        this.communityID = cid;
        this.communityCommentId = comID;

        // A different twoID opens the bar; the same twoID reopens it only when pooos shows a
        // different group and child, and otherwise closes it.
        if (!clickThree.equals(this.twoID)) {
            // pooos joins group and child indexes as text, e.g. group 3 and child 1 give "31".
            pooos = mPos + "" + childPosition;

            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                // The child index is passed one higher, as in the setSelectedChild calls, where
                // post replies select child 0.
                replyUserComment(mPos, childPosition + 1);
                return;
            }

            if (isFromTaCommunity)
                taCommunityActivity.setCanBack(false);
            listView.setAdapter(ad);
            for (int i = 0; i < ad.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            listView.setSelectedChild(mPos, childPosition + 1, true);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float height = 0;
                    if (isFromTaCommunity)
                        height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                    if (!mIsHideKeyBorad)
                        scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - height));
                    else
                        scrollVertical(listView, getActivity(), (int) (-keyboardHeight + height));
                }
            });
            input_layout.setVisibility(View.VISIBLE);
            mComment_Edit.requestFocus();

            String commentContent = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).getString(this.twoID, null);
            if (tempList != null) {
                addAtNickName(commentContent);
            } else if (!TextUtils.isEmpty(commentContent)) {
                mComment_Edit.setText(commentContent);
                mComment_Edit.setSelection(commentContent.length());
            } else {
                mComment_Edit.setHint("回复" + userNAME + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            clickThree = this.twoID;
        } else {
            // Same twoID on a different row: the bar reopens and the draft is restored without
            // merging tempList.
            if (!pooos.equals(mPos + "" + childPosition)) {
                pooos = mPos + "" + childPosition;
                if (isFromTaCommunity)
                    taCommunityActivity.setCanBack(false);
                listView.setAdapter(ad);
                for (int i = 0; i < ad.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }

                listView.setSelectedChild(mPos, childPosition + 1, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        float height = 0;
                        if (isFromTaCommunity)
                            height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                        if (!mIsHideKeyBorad)
                            scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - height));
                        else
                            scrollVertical(listView, getActivity(), (int) (-keyboardHeight + height));
                    }
                });

                input_layout.setVisibility(View.VISIBLE);
                mComment_Edit.requestFocus();

                String commentContent = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).getString(this.twoID, null);

                if (!TextUtils.isEmpty(commentContent)) {
                    mComment_Edit.setText(commentContent);
                    mComment_Edit.setSelection(commentContent.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mHideInput = true;
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                clickThree = this.twoID;
            } else {
                HideInputManager();
            }
        }
    }

    /**
     * Jumps to the first row, which is the header when one was added.
     */
    public void toUp() {
        listView.setSelection(0);
    }

    /**
     * Last group and child pair opened for a comment reply, compared when the same twoID is tapped
     * again.
     */
    String pooos = "";

    /**
     * Header height comes from the app config, and touching the header closes the input bar.
     */
    private View initHeader(int type) {
        View header = LayoutInflater.from(mAppContext).inflate(R.layout.vcomm_list_header, listView, false);
        VivaApplication.config.setNullLayoutHeight(header);
        header.setOnTouchListener(this);
        return header;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the list or header closes the bar; returning false keeps normal scrolling
        // and clicks.
        HideInputManager();
        return false;
    }

    /**
     * Resets all open-bar state (focus, keyboard, visibility, mInputShow, mIsHideKeyBorad,
     * mHideInput and both toggles), so the next showInput call starts fresh; the edit text and the
     * drafts are kept.
     */
    public void HideInputManager() {
        mComment_Edit.clearFocus();
        if (mComment_Edit != null)
            ((InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        input_layout.setVisibility(View.GONE);

        mInputShow = false;
        mIsHideKeyBorad = false;

        mHideInput = true;
        clickTwo = "";
        clickThree = "";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling stops with the last row visible, no finish flag and no request
        // running. Example: first visible 10 and visible count 5 give lastVisibleIndex 15, equal
        // to a total of 15 rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && !isFinish && enableLoad) {
            if (NetworkUtil.isNetConnected(mAppContext)) {
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                loadMore();
            } else {
                // Offline: after 100 ms the footer returns to its idle text and a toast reports no
                // network; nothing is requested.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);

                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                }, 100);
            }
        }
    }

    /**
     * Clears enableLoad before starting, so further idle events are ignored until the task's
     * onPostExecute sets it back.
     */
    private void loadMore() {
        enableLoad = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mPosition tells the holder which page scrolled.
        if (mTabHolder != null) {
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }

        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public void setListener(ScrollTabHolder scrollTab) {
        mTabHolder = scrollTab;
    }

    /**
     * Keeps this list in step with a scroll height shared through the tab holder: row 1, the first
     * after the header, is placed scrollHeight pixels from the top. With scrollHeight 0 and the
     * header already off-screen nothing moves; with ishide set and row 2 or later first, the
     * earlier first row and its top are restored afterwards.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean ishide) {
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        int mFirstVisiblePosition = listView.getFirstVisiblePosition();
        // Local, shadowing the mTop field; holds the current first child's top offset.
        int mTop = 0;
        View view = listView.getChildAt(0);
        if (view != null) {
            mTop = view.getTop();
        }
        this.listView.setSelectionFromTop(1, scrollHeight);
        if (ishide && mFirstVisiblePosition > 1)
            this.listView.setSelectionFromTop(mFirstVisiblePosition, mTop);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the shared list on detach; a new view fills it again through MyHttpTask.
        if (allsa != null)
            allsa.clear();
    }

    @Override
    public void onDestroyView() {
        // All four draft files are wiped so drafts do not outlive this view, and the receiver
        // registered in onCreateView is released before the view goes.
        mComment_Edit.setText("");
        getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME", Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().unregisterReceiver(this.restoreBroadCast);
        super.onDestroyView();
    }

    /**
     * Removes the loading footer first, because a successful reload may add mFootView again.
     */
    public class RestoreBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFootView != null) {
                listView.removeFooterView(mFootView);
            }
            AppUtil.startTask(new MyHttpTask());
        }
    }

    /**
     * Fetches the page older than ot. Success needs code 0, data and a nonzero old timestamp; a
     * non-empty page is appended, ot advances and all groups are expanded. Every outcome stops the
     * spinner and resets the footer text, only a failed request shows the network toast, and an
     * empty page leaves ot and isFinish as they were.
     */
    public class MyLoadMoreHttpTask extends
            AsyncTask<Object, Void, Result<CommunityMessageList>> {

        public MyLoadMoreHttpTask() {
        }

        @Override
        protected Result<CommunityMessageList> doInBackground(
                final Object... objects) {

            return new HttpHelper().getCommunityHomePage(ot, 0, userType, userUid);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            if (result != null && result.getData() != null
                    && result.getCode() == 0
                    && result.getData().getOldTimeStamp() != 0) {
                if (result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() > 0) {
                    ot = result.getData().getOldTimeStamp();
                    allsa.addAll(result.getData().getCommunitySquareAllModels());
                    ad.notifyDataSetChanged();
                    for (int i = 0; i < ad.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }

                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                } else if (result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() <= 0) {

                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                }

            } else if (result != null && result.getCode() == 0) {

                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);

            } else {

                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);

                ToastUtils.instance().showTextToast(R.string.network_disable);
            }
            // Restored on every path, re-enabling the next load-more.
            enableLoad = true;
        }

    }

    /**
     * Fetches the first page with timestamp 0 and rebuilds the list from it.
     */
    class MyHttpTask extends AsyncTask<String, Void, Result<CommunityMessageList>> {
        @Override
        protected Result<CommunityMessageList> doInBackground(String... params) {
            return new HttpHelper().getCommunityHomePage(0, 0, userType, userUid);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            // Skips the update while mAppContext is unset.
            if (mAppContext == null) {
                return;
            }
            if (result != null && result.getData() != null
                    && result.getCode() == 0) {
                // Success resets paging: ot for load-more, enableLoad, and any earlier error,
                // filler or empty footer is removed before new ones are added.
                ot = result.getData().getOldTimeStamp();
                mProgressView.setVisibility(View.GONE);
                enableLoad = true;
                if (errorView != null) {
                    listView.removeFooterView(errorView);

                }
                if (nullView != null) {
                    listView.removeFooterView(nullView);

                }

                if (noView != null)
                    listView.removeFooterView(noView);

                CommunityMessageList data = result.getData();
                if (data == null) {
                    data = new CommunityMessageList();
                }
                // An empty post list shows the empty-feed footer and stops paging. Its padding
                // fills the rest of the screen: config height 1920, view 400, min header 150 and
                // density 3 give 1920 - 400 - 150 - 60 = 1310.
                if (data.getCommunitySquareAllModels() != null && data.getCommunitySquareAllModels().size() <= 0) {

                    allsa.clear();
                    ad.notifyDataSetChanged();

                    if (userType == 1)
                        noView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
                    else
                        noView = LayoutInflater.from(mAppContext).inflate(R.layout.community_homepage_null_layout, null, false);

                    if (isFromTaCommunity) {
                        // isAdded guards getResources, which needs an attached fragment.
                        if (isAdded()) {
                            noView.measure(0, 0);
                            int mHight = (int) (VivaApplication.config.getHeight() - noView.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height)
                                    - 20 * VivaApplication.config.getDensity());
                            noView.setPadding(0, 0, 0, mHight);
                        }
                    } else {
                        // Outside TaCommunityActivity the footer is pushed down by three
                        // min-header heights instead.
                        int mHight = (int) (getResources().getDimension(R.dimen.min_header_height) * 3);
                        noView.setPadding(0, mHight, 0, 0);
                    }

                    listView.addFooterView(noView);

                    isFinish = true;
                    return;
                } else {
                    isFinish = false;
                }
                // A non-empty result replaces allsa and the adapter outright, so anything appended
                // before is dropped.
                allsa = data.getCommunitySquareAllModels();
                ad = new CommunitySquareAdapter(mAppContext, CommunityHomepPageFragement.this, allsa);
                listView.setAdapter(ad);
                for (int i = 0; i < ad.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }

                // With 1 to 7 posts there is no next page: the loading footer goes, and in
                // TaCommunityActivity an invisible filler footer pads the list to screen height
                // when myHight is positive.
                if (allsa.size() > 0 && allsa.size() < 8) {
                    listView.removeFooterView(mFootView);
                    ad.notifyDataSetChanged();

                    if (isFromTaCommunity) {
                        int mHight = myHight();
                        if (mHight > 0) {
                            nullView = LayoutInflater.from(mAppContext).inflate(R.layout.community_tahomepage_null_layout, null, false);
                            nullView.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
                            nullView.measure(0, 0);
                            nullView.setVisibility(View.INVISIBLE);
                            nullView.setPadding(0, 0, 0, mHight);
                            listView.addFooterView(nullView);
                        }
                    }

                    isFinish = true;
                } else
                    listView.addFooterView(mFootView);
            } else {

                // Failure: the progress view goes and an existing error footer is shown again; a
                // new one is inflated and added only while enableLoad is still true, after which
                // enableLoad stays false until a later success.
                mProgressView.setVisibility(View.GONE);
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (enableLoad) {
                    enableLoad = false;
                    errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed, null, false);
                    if (isFromTaCommunity) {
                        if (isAdded()) {
                            errorView.measure(0, 0);
                            int mHight = (int) (VivaApplication.config.getHeight() - errorView.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height)
                                    - 20 * VivaApplication.config.getDensity());
                            errorView.setPadding(0, 0, 0, mHight);
                        }
                    } else {
                        int mHight = (int) (getResources().getDimension(R.dimen.min_header_height) * 3);
                        errorView.setPadding(0, mHight, 0, 0);
                    }
                    // Taps on the error image or text are routed to onClick, which retries.
                    netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
                    netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
                    netConnectionFailedImg.setOnClickListener(CommunityHomepPageFragement.this);
                    netReflushText.setOnClickListener(CommunityHomepPageFragement.this);
                    listView.addFooterView(errorView);
                }

            }
        }
    }

    /**
     * Estimates how much screen the loaded rows leave free by measuring each group and child view
     * unconstrained through the adapter, then subtracting the rows, one min-header height and 20
     * dp from the config height. Example: 1920 - 1500 - 150 - 60 = 210 with density 3; a result of
     * 0 or less means the rows already fill the screen.
     */
    private int myHight() {
        int rowsHeight = 0;
        int groupCount = ad.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            int childrenHeight = 0;
            for (int h = 0; h < ad.getChildrenCount(i); h++) {
                View view = ad.getChildView(i, h, true, null, listView);
                view.measure(0, 0);
                childrenHeight = childrenHeight + view.getMeasuredHeight();
            }
            View view = ad.getGroupView(i, true, null, listView);
            view.measure(0, 0);
            rowsHeight = rowsHeight + view.getMeasuredHeight() + childrenHeight;
        }

        float height = 0;
        // Without an attached fragment the header height is taken as 0.
        if (isAdded())
            height = getResources().getDimension(R.dimen.min_header_height);
        return (int) (VivaApplication.config.getHeight() - rowsHeight - height - 20 * VivaApplication.config.getDensity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry: hides the error footer, shows the progress view and reloads the first
                // page; the host activity also reloads its user info.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    errorView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new MyHttpTask());
                    if (taCommunityActivity != null) {
                        taCommunityActivity.reloadUserInfo();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.comment_menu_commit:
                // Records a pingback event for the send tap.
                PingBackUtil.JsonToString(new PingBackBean("011730005", "", "01167", ""), mAppContext);
                content = mComment_Edit.getText().toString();
                String sends = String.valueOf(content);
                // Blank text is refused with a toast; otherwise CommitTask receives the text and
                // the current level, fixed at this moment.
                if (TextUtils.isEmpty(content.trim()) || sends == null) {
                    ToastUtils.instance().showTextToast(
                            R.string.input_comment_articlecotent);
                    break;
                }
                AppUtil.startTask(new CommitTask(content, commentID));
                break;
            default:
                break;
        }
    }

    /**
     * Posts one reply and updates the local model. commentID is fixed at construction, while the
     * reply target fields are read from the fragment when doInBackground and onPostExecute run.
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        String commentContent, commentMeta = "";
        int commentID;
        long commitTime;
        DialogFragment dialog;

        public CommitTask(String commentContent, int commentID) {
            this.commentContent = commentContent;
            this.commentID = commentID;
        }

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            try {
                // Mention metadata is built from this level's contacts; an error while building it
                // leaves commentMeta empty and the comment is still posted.
                List<ContactsInfo> contactsInfos = getContactList(commentID);
                if (contactsInfos != null && contactsInfos.size() > 0) {
                    commentMeta = StringUtil.getContentMeta(contactsInfos, commentContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Comment replies send 3 with the reply user and the parent comment id; post replies
            // send 2 with empty reply fields. communityID fills both id arguments.
            if (commentID == 2)
                return new HttpHelper().commitComment(CommunityHomepPageFragement.this.communityID, mObjectType + "", nikeName, commentContent, "", "", "", "", 3,
                        CommunityHomepPageFragement.this.communityID, CommunityHomepPageFragement.this.userID, CommunityHomepPageFragement.this.userNAME, communityCommentId, commentMeta);
            else
                return new HttpHelper().commitComment(CommunityHomepPageFragement.this.communityID, mObjectType + "", nikeName, commentContent, "", "", "", "", 2,
                        CommunityHomepPageFragement.this.communityID, 0, "", "", commentMeta);
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (dialog != null) {
                // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after
                // the activity has saved its state.
                dialog.dismissAllowingStateLoss();
            }
            if (result != null && result.getCode() == 0) {

                // Success: the bar closes and this level's draft file is cleared before the post's
                // group is rebuilt locally.
                HideInputManager();
                if (commentID == 2)
                    getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).edit().clear().commit();
                else
                    getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).edit().clear().commit();

                CommunitySquareAllModel sa = new CommunitySquareAllModel();
                CommunityCommentInfo com = new CommunityCommentInfo();
                List<CommentList> occ = new ArrayList<CommentList>();
                CommentList cl = new CommentList();
                cl.setNickName(nikeName);
                cl.setCommunityCommentId(communityID);
                // The text is read back from the edit box, which is cleared only at the end of
                // this branch.
                cl.setCommentContent(mComment_Edit.getText().toString());
                cl.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                cl.setReplyName(userNAME);
                cl.setReplyUid(userID);
                // Grade is the level plus one: 2 for post replies, 3 for comment replies.
                cl.setGrade(commentID + 1);
                // occ is the post's existing comment list, reused. At most 10 are kept: with 10
                // entries index 9 is removed, then the new comment goes first.
                occ = allsa.get(mPos).getCommunityCommentInfo().getCommentList();
                if (occ.size() > 9)
                    occ.remove(9);
                // commentMeta is a comma-separated list of userId:pos:id triples; parts that do
                // not split into exactly three are skipped, and a bad number stops parsing but
                // keeps the triples already read.
                if (!TextUtils.isEmpty(commentMeta)) {
                    List<CommentListNewModel.ContentMeta> contentMetas = new ArrayList<CommentListNewModel.ContentMeta>(3);
                    String[] split = commentMeta.split(",");
                    try {
                        for (String s : split) {
                            String[] parts = s.split(":");
                            if (parts.length == 3) {
                                int userId = Integer.parseInt(parts[0]);
                                int pos = Integer.parseInt(parts[1]);
                                long ID = Long.parseLong(parts[2]);
                                contentMetas.add(new CommentListNewModel.ContentMeta(userId, pos, ID));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    cl.setContentMeta(contentMetas);
                }
                // Mentions are used up once posted.
                removeContactList(commentID);
                occ.add(0, cl);
                com.setCommentList(occ);
                // The post is replaced by a new model sharing its object, user and like info, with
                // the comment count raised by one.
                com.setCommentCount(allsa.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
                sa.setCommentObject(allsa.get(mPos).getCommentObject());
                sa.setCommunityUser(allsa.get(mPos).getCommunityUser());
                sa.setLikeInfo(allsa.get(mPos).getLikeInfo());
                sa.setCommunityCommentInfo(com);
                allsa.remove(mPos);
                allsa.add(mPos, sa);
                ad.notifyDataSetChanged();
                mComment_Edit.setText("");
            } else if (result != null && result.getCode() == -1605) {

                // For server code -1605 the bar closes, the draft is dropped and the commentbanned
                // message is shown; -1611 below does the same with the commentcannot message.
                HideInputManager();
                if (commentID == 2)
                    getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).edit().clear().commit();
                else
                    getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).edit().clear().commit();

                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                HideInputManager();
                if (commentID == 2)
                    getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).edit().clear().commit();
                else
                    getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).edit().clear().commit();

                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else {
                // Any other outcome keeps the bar state, the draft and the mentions, and only
                // shows a toast.
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    /**
     * Long-press menu for a post: copy its text, reply to it, or report it; with isCanCopy true,
     * reply and report are hidden. While mIsHideKeyBorad is set, the call only closes the input
     * bar.
     */
    public void copyUserComment(final int pos, final int groupPosition,
                                final String nikename, Boolean isCanCopy) {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        TextView mCopyLine, mReplyLine;
        TextView mJubao;
        mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        // Dialog width is the configured width less 10 pixels.
        lp.width =VivaApplication.config.getWidth() -10 ;
        mPromptDialog.getWindow().setAttributes(lp);
        mReplyLine = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        mCopyLine = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        mJubao = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (isCanCopy) {
            mReplyLine.setVisibility(View.GONE);
            mJubao.setVisibility(View.GONE);
        }

        mCopyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // The framework clipboard with ClipData exists from Honeycomb on; older versions
                // use the text-only clipboard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", allsa.get(groupPosition).getCommentObject().getContent()));
                } else {
                    // 得到剪贴板管理器
                    android.text.ClipboardManager cmbs = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmbs.setText(allsa.get(groupPosition).getCommentObject().getContent());
                }
                ToastUtils.instance().showTextToast(mAppContext, R.string.copy_line);
            }
        });
        mReplyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // Reopens the bar as a post reply; pos is passed as selNum, so a value of 0 or
                // less shows the bar without scrolling.
                showInput(pos, groupPosition, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), nikename, allsa.get(groupPosition).getCommentObject().getTagId(), allsa.get(groupPosition).getCommunityUser().getNickName(), allsa.get(groupPosition).getCommentObject().getObjectType());
            }
        });
        mJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle b = new Bundle();
                // A post report carries an empty second-level id.
                b.putString("report_comment_id", allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
                b.putString("report_second_comment_id", "");
                ReportActivity.invoke(mAppContext, b, allsa.get(groupPosition).getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }

    /**
     * Same menu for a single comment: copy copies cum, reply opens a comment reply with pos as the
     * child index, and report adds that comment's id from the post's comment list.
     */
    public void copyUserComment(final int pos, final int groupPosition,
                                final String nikename, final String userNAME,
                                final int userID, final String twoID,
                                final String comID, final String cum, Boolean isCanCopy) {
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        TextView mCopyLine, mReplyLine;
        TextView mJubao;
        mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width =VivaApplication.config.getWidth() -10 ;
        mPromptDialog.getWindow().setAttributes(lp);
        mReplyLine = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        mCopyLine = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        mJubao = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (isCanCopy) {
            mReplyLine.setVisibility(View.GONE);
            mJubao.setVisibility(View.GONE);
        }

        mCopyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", cum));
                } else {
                    // 得到剪贴板管理器
                    android.text.ClipboardManager cmbs = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmbs.setText(cum);
                }
                ToastUtils.instance().showTextToast(mAppContext, R.string.copy_line);
            }
        });
        mReplyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                showInput(pos, groupPosition, nikename, userNAME, userID, twoID, allsa.get(groupPosition).getCommentObject().getCommunityMessageId(), comID, allsa.get(groupPosition).getCommentObject().getObjectType());
            }
        });
        mJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle b = new Bundle();
                b.putString("report_comment_id", allsa.get(groupPosition).getCommentObject().getCommunityMessageId());
                // pos indexes the post's comment list directly here.
                b.putString("report_second_comment_id", allsa.get(groupPosition).getCommunityCommentInfo().getCommentList().get(pos).getCommunityCommentId());
                ReportActivity.invoke(mAppContext, b, allsa.get(groupPosition).getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }

    /**
     * Used when a reply is requested while mIsHideKeyBorad is set and text is pending: a single
     * item labelled with the reply hint. Cancelling closes the bar; tapping reopens it for the
     * stored target as showInput does, with commentID picking the draft file.
     */
    private void replyUserComment(final int groupPosition, final int child) {
        TextView mCopyLine;
        mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPromptDialog = null;
                HideInputManager();
            }
        });
        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width =VivaApplication.config.getWidth() -10;
        mPromptDialog.getWindow().setAttributes(lp);
        mCopyLine = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        mCopyLine.setText("回复" + userNAME + ":");

        mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                if (isFromTaCommunity)
                    taCommunityActivity.setCanBack(false);

                // selNum 0 or less: the bar is shown without touching the list.
                if (selNum <= 0) {
                    input_layout.setVisibility(View.VISIBLE);
                    mComment_Edit.requestFocus();
                    String commentContent = "";
                    if (commentID == 2)
                        commentContent = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).getString(twoID, null);
                    else
                        commentContent = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).getString(communityID, null);

                    if (!TextUtils.isEmpty(commentContent)) {
                        mComment_Edit.setText(commentContent);
                        mComment_Edit.setSelection(commentContent.length());
                    } else {
                        mComment_Edit.setHint("回复" + userNAME + ":");
                        mHideInput = true;
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }
                    if (!mIsHideKeyBorad) {
                        InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    mInputShow = true;
                    // The toggle matching the level is set, so a second tap on the same target
                    // closes the bar.
                    if (commentID == 2)
                        clickThree = twoID;
                    else
                        clickTwo = communityID;
                    return;
                }

                listView.setAdapter(ad);
                for (int i = 0; i < ad.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }

                // child -1 marks a post reply and selects the post's first child row; otherwise
                // child is already the shifted row index.
                if (child == -1) {
                    listView.setSelectedChild(groupPosition, 0, true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            float height = 0;
                            if (isFromTaCommunity)
                                height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                            if (!mIsHideKeyBorad)
                                scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - height));
                            else
                                scrollVertical(listView, getActivity(), (int) (-keyboardHeight + height));
                        }
                    });
                } else {
                    listView.setSelectedChild(groupPosition, child, true);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            float height = 0;
                            if (isFromTaCommunity)
                                height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                            if (!mIsHideKeyBorad)
                                scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - height));
                            else
                                scrollVertical(listView, getActivity(), (int) (-keyboardHeight + height));
                        }
                    });
                }
                input_layout.setVisibility(View.VISIBLE);
                mComment_Edit.requestFocus();

                String commentContent = "";
                if (commentID == 2)
                    commentContent = getActivity().getSharedPreferences(HOMEPAGETWO, Context.MODE_PRIVATE).getString(twoID, null);
                else
                    commentContent = getActivity().getSharedPreferences(HOMEPAGE, Context.MODE_PRIVATE).getString(communityID, null);

                if (!TextUtils.isEmpty(commentContent)) {
                    mComment_Edit.setText(commentContent);
                    mComment_Edit.setSelection(commentContent.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }
                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                mInputShow = true;
                if (commentID == 2)
                    clickThree = twoID;
                else
                    clickTwo = communityID;
            }
        });

        mPromptDialog.show();
    }

    /**
     * One dialog reference shared by all menus; each click handler dismisses and nulls it before
     * acting.
     */
    private Dialog mPromptDialog;

    // scrolls the list through its hidden trackMotionScroll method
    public void scrollVertical(ListView listView, Activity activity, int y) {
        if (listView == null) {
            return;
        }
        // The method is searched on the runtime class and then its superclasses, since ListView
        // subclasses inherit it rather than declare it.
        Method method = getDeclaredMethod(listView, "trackMotionScroll", int.class, int.class);
        method.setAccessible(true);
        try {
            // Both deltas are -y, so a y of -690 from the callers becomes 690.
            method.invoke(listView, -y, -y);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from the object's runtime class up to, but not including, Object and returns the first
     * declaration found, whatever its access; returns null when no class declares that name with
     * those parameter types.
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    /**
     * @ 联系人 start
     */
    private boolean isDeleteChar = false;
    /**
     * Set by setCommentText and consumed by addAtNickName; while non-null, showInput merges it
     * into the draft.
     */
    private List<ContactsInfo> tempList; // 选中的联系人（暂存数据）
    /**
     * Contacts from the last selection that still need their text inserted, filled by setContent
     * and cleared by addAtNickName.
     */
    private List<ContactsInfo> tempContactsList; // 选中的联系人（暂存数据）
    /**
     * Caret position just after the '@' that opened the picker; setContent moves it back for each
     * removal before it.
     */
    private int cursorIndex;
    /**
     * Stored mentions per level, keyed by commentID 1 or 2.
     */
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3); // 选中的联系人
    /**
     * Level active when the picker opened, so setCommentText reopens the matching showInput
     * overload.
     */
    private int tempCommentID = -1;

    /**
     * @作用 点击「@」弹出联系人选择框
     **/
    private void atAction(Editable s) {
        Log.d("atAction", isDeleteChar);
        // A deletion or a programmatic rewrite sets isDeleteChar, so no picker opens for it; the
        // flag is cleared at the end either way.
        if (!isDeleteChar) {
            int cursorPosition = mComment_Edit.getSelectionStart();
            if (s.length() > 0 && s.length() >= cursorPosition) {
                char charAt = 0;
                // The character before the caret is checked; with the caret at 0 the first
                // character is used instead.
                if (cursorPosition > 0) {
                    charAt = s.charAt(cursorPosition - 1);
                } else {
                    charAt = s.charAt(0);
                }
                if (charAt == "@".charAt(0)) {
                    // Caret position and level are remembered so the returned selection is
                    // inserted there and reopens the same reply.
                    cursorIndex = mComment_Edit.getSelectionStart();
                    tempCommentID = commentID;
                    Log.d("ArticleCommentBar——afterTextChanged", "commentID:" + commentID);
                    Intent intent = new Intent(getActivity(), ContactListActivity.class);
                    List<ContactsInfo> contactsInfoList = getContactList(commentID);
                    if (contactsInfoList == null)
                        contactsInfoList = new ArrayList<ContactsInfo>(0);
                    else if (contactsInfoList.size() > 0) {
                        // Contacts whose "@name" plus U+2005 no longer appears in the text are
                        // dropped before the list goes to the picker. The list is the stored one,
                        // so the map entry is pruned too, and i-- keeps the loop on the element
                        // moved into the freed slot.
                        String text = mComment_Edit.getText().toString();
                        for (int i = 0; i < contactsInfoList.size(); i++) {
                            ContactsInfo contactsInfo = contactsInfoList.get(i);
                            if (!text.contains("@" + contactsInfo.getNickName() + "\u2005")) {
                                contactsInfoList.remove(contactsInfo);
                                i--;
                            }
                        }
                    }
                    intent.putExtra("selected_contacts", (Serializable) contactsInfoList);
                    startActivityForResult(intent, 100);
                }
            }
        }
        isDeleteChar = false;
    }

    /**
     * Takes the contacts chosen in the picker and after 100 ms reopens the reply that launched it,
     * through the overload matching tempCommentID and the reply fields saved then; the pending
     * tempList makes that call merge them into the draft. isDeleteChar stays true across the
     * rewrite so the inserted '@' characters do not reopen the picker.
     */
    public void setCommentText(List<ContactsInfo> contactsInfos) {
        tempList = contactsInfos;
        Log.d("setCommentText", tempList != null ? tempList.size() : "null");
        isDeleteChar = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("tempCommentID", tempCommentID);
                if (tempCommentID != 2) {
                    showInput(selNum, mPos, communityID, nikeName, tagID, userNAME, mObjectType);
                } else {
                    showInput(mChildPosition, mPos, nikeName, userNAME, userID, twoID, communityID, communityCommentId, mObjectType);
                }
                isDeleteChar = false;
            }
        }, 100);
    }

    private void addAtNickName(String articleContent) {
        StringBuilder comment_str;
        if (!TextUtils.isEmpty(articleContent))
            comment_str = new StringBuilder(articleContent);
        else {
            comment_str = new StringBuilder("");
        }
        comment_str = setContent(tempList, comment_str);
        // tempList is consumed here, so the next showInput restores drafts as they are.
        tempList = null;

        if (tempContactsList != null && tempContactsList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (ContactsInfo info : tempContactsList) {
                sb.append("@" + info.getNickName() + "\u2005");
            }
            if (cursorIndex >= 0 && cursorIndex <= comment_str.length())
                comment_str.insert(cursorIndex, sb.toString());
            else
                comment_str.append(sb.toString());

            tempContactsList = null;

            mComment_Edit.setText(comment_str);
            mComment_Edit.setSelection(cursorIndex + sb.length());
            reSaveCommentText();
        } else if (!TextUtils.isEmpty(comment_str.toString())) {
            mComment_Edit.setText(comment_str.toString());
            mComment_Edit.setSelection(cursorIndex);
            reSaveCommentText();
        } else {
            mComment_Edit.setHint("回复" + userName + ":");
            mHideInput = true;
            mComment_Edit.setText("");
            mComment_Edit.setSelection(0);
        }
    }

    /**
     * Reconciles the picker's full selection atList with the stored mentions of the current level
     * and edits the draft in builder, moving cursorIndex back for each removal before it. Contacts
     * not stored yet, or stored under another nickname, go to tempContactsList for insertion, and
     * atList then becomes the stored list. An empty or null selection removes every stored mention
     * from the text and the map.
     */
    private StringBuilder setContent(List<ContactsInfo> atList, StringBuilder builder) {
        Log.d("setContent", cursorIndex + ":" + builder);
        List<ContactsInfo> commentList = getContactList(commentID);//评论列表里的@信息
        if (atList != null && atList.size() > 0) {
            if (commentList == null)
                commentList = new ArrayList<ContactsInfo>(0);

            tempContactsList = new ArrayList<ContactsInfo>(3);
            List<ContactsInfo> updateContactsList = null;

            for (ContactsInfo info : atList) {
                // contains and equals decide identity here; a match whose nickname changed is
                // inserted again and its old text is removed below.
                if (!commentList.contains(info)) {
                    tempContactsList.add(info);
                } else {
                    for (ContactsInfo el : commentList) {
                        if (el.equals(info) && !el.getNickName().equals(info.getNickName())) {
                            tempContactsList.add(info);
                            if (updateContactsList == null)
                                updateContactsList = new ArrayList<ContactsInfo>(3);

                            updateContactsList.add(el);

                            Log.d("update_nickname-1", info.getNickName());
                            break;
                        }
                    }
                }
            }

            if (tempContactsList.size() > 0) {
                // Removes the '@' that opened the picker: with the caret at or past the end the
                // last character goes, inside the text the one before the caret, and at 0 the
                // first.
                if (cursorIndex != 0 && cursorIndex >= builder.length()) {
                    builder.delete(builder.length() - 1, builder.length());
                    cursorIndex = builder.length();
                } else if (cursorIndex > 0) {
                    builder.delete(cursorIndex - 1, cursorIndex);
                    cursorIndex -= 1;
                } else {
                    builder.delete(cursorIndex, 1);
                    cursorIndex = 0;
                }
            }

            // Contacts deselected in the picker lose their text; a removal before the caret moves
            // cursorIndex back by the mention's length.
            for (ContactsInfo info : commentList) {
                if (!atList.contains(info)) {
                    String s = "@" + info.getNickName() + "\u2005";
                    String nickName = s;
                    int startIndex = builder.indexOf(nickName);
                    builder.delete(startIndex, startIndex + nickName.length());
                    if (startIndex < cursorIndex)
                        cursorIndex -= nickName.length();
                }
            }

            if (updateContactsList != null) {
                for (ContactsInfo info : updateContactsList) {
                    String s = "@" + info.getNickName() + "\u2005";
                    String nickName = s;
                    int startIndex = builder.indexOf(nickName);
                    if (startIndex != -1) {
                        builder.delete(startIndex, startIndex + nickName.length());
                        if (startIndex < cursorIndex)
                            cursorIndex -= nickName.length();
                    }
                    Log.d("update_nickname-2", builder);
                }
            }
            // The picker's selection replaces the stored list for this level.
            removeContactList(commentID);
            saveContactList(atList, commentID);
        } else if (commentList != null && commentList.size() > 0) {
            for (ContactsInfo info : commentList) {
                String s = "@" + info.getNickName() + "\u2005";
                String nickName = s;
                int startIndex = builder.indexOf(nickName);
                if (startIndex != -1) {
                    builder.delete(startIndex, startIndex + nickName.length());
                    if (startIndex < cursorIndex)
                        cursorIndex -= nickName.length();
                }
            }
            removeContactList(commentID);
        }
        return builder;
    }

    /**
     * Returns the stored list itself, or null when this level has none; callers that remove from
     * it change the map entry.
     */
    private List<ContactsInfo> getContactList(int commentID) {
        return atContactsListMap.get(commentID);
    }

    private void removeContactList(int commentID) {
        atContactsListMap.remove(commentID);
    }

    /**
     * A null list is ignored, leaving any existing entry.
     */
    private void saveContactList(List<ContactsInfo> contactsInfoList, int commentID) {
        if (contactsInfoList == null) {
            return;
        }
        atContactsListMap.put(commentID, contactsInfoList);
    }

    /**
     * 联系人 end
     **/

    @Override
    public void hideHeader() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages unhandled; the handler here only runs posted runnables.
        return false;
    }

    /**
     * The paged scroll callback from ScrollTabHolder does nothing here; plain scroll events arrive
     * through the four-argument onScroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

    }
}
