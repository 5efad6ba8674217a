/*
 * Shows the community square feed as an expandable list of messages whose groups are kept
 * expanded, and lets the user reply to a message or to one of its replies, with @-mentions. The
 * first page comes from MyHttpTask, keyed on newTimeStamp. Older pages come from
 * MyLoadMoreHttpTask, keyed on oldTimeStamp. Each successful page is serialized to a cache file,
 * which initLocalFile reads back when the device is offline. Tapping a row calls showInput or
 * copyUserComment, which store the reply target in shared fields (communityID, twoID, commentID,
 * mPos and others); the input bar, the draft store and CommitTask read those fields later. Unsent
 * drafts live per target in two shared-preference files, and picked @ contacts live per commentID
 * in atContactsListMap until a commit uses them.
 */
package viva.ch.fragment.community;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.os.Handler.Callback;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.CommunitySquareAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.fragment.BaseFragment;
import viva.ch.home.CommunityActivity;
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
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircularProgress;
import viva.ch.widget.KeyboardListenRelativeLayout;
import viva.ch.widget.ScrollTabHolder;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XExpandableListView;
import viva.ch.widget.XExpandableListView.IXListViewListener;

/**
 * Community Square Fragement
 *
 */
public class CommunitySquareFragement extends BaseFragment implements OnTouchListener, OnScrollListener, OnClickListener,
        ScrollTabHolder, IXListViewListener, Callback {
    /**
     * ListView
     */
    public XExpandableListView listView;
    /**
     * the adapater
     */
    CommunitySquareAdapter adapter;
    /**
     * the context
     */
    private Context mAppContext;
    /**
     * app main view
     */
    View view;
    /**
     * comment textview
     */
    private TextView mComment_Comment;
    /**
     * Refresh label in the failure layout; a click on it or on the failure image retries the
     * first-page load through onClick.
     */
    private TextView netReflushText;
    /**
     * Time the most recent items of new and old
     */
    private long oldTimeStamp = 0, newTimeStamp = 0;
    /**
     * edit comment content
     */
    String content = "";
    /**
     * current comment info
     */
    String userNAME = "";
    /**
     * User id of the second-level reply target, set only by the second-level showInput; CommitTask
     * sends it as the reply uid and stores it on the local reply row.
     */
    int userID = 0;
    /**
     * Name of the first-level reply target; addAtNickName reads it for the reply hint when the
     * merged text comes out empty.
     */
    String userName = "";
    /**
     * comment edit
     */
    private EditText mComment_Edit;
    /**
     * default view
     */
    private LinearLayout mDefaultView;
    /**
     * handler
     */
    private Handler mHandler;
    /**
     * community activity
     */
    CommunityActivity activity = null;
    /**
     * loading time
     */
    private long loadTime = 0;
    /**
     * is need scroll?
     */
    private boolean isNeedScroll = false;
    /**
     * shared preferences names for the comment drafts
     */
    String SQUARE = "COMMUNITYSQUARE";
    /**
     * Preference file for second-level drafts keyed by twoID; SQUARE holds first-level drafts
     * keyed by communityID.
     */
    String SQUARETWO = "COMMUNITYSQUARETWO";
    /**
     * community square model
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
    /**
     * new broadcast information
     */
    CommunityBroadCast communityBroadCast;
    /**
     * comment layout
     */
    KeyboardListenRelativeLayout comment_menu;
    /**
     * Container of the reply bar. It is VISIBLE only while a reply is being written and is toggled
     * opposite to the TabHome tab bar.
     */
    private RelativeLayout input_layout;
    /**
     * the commented message ID
     */
    String communityID;
    /**
     * second-level comment key of the draft
     */
    String twoID;
    /**
     * cursor position of the typed @
     */
    private int cursorIndex;
    /**
     * Comment-count area of the shared comment bar, hidden for good in onCreateView because this
     * screen only writes replies.
     */
    private RelativeLayout mComment_Count_l;
    /**
     * Spinner in the load-more footer; it spins while MyLoadMoreHttpTask runs and is hidden in
     * every outcome of that task.
     */
    private CircularProgress mProgressBar;
    private View mProgressView;
    private View mFootView;
    private TextView mCommentLoad;
    private ImageView netConnectionFailedImg;
    /**
     * At most one prompt dialog is held at a time; each click handler dismisses it and nulls the
     * field before acting.
     */
    private Dialog mPromptDialog;
    private ScrollTabHolder mTabHolder;
    /**
     * Page index of this fragment, passed on with every scroll event forwarded to mTabHolder.
     */
    private int mPosition;
    /**
     * the layout of failed
     */
    private RelativeLayout failed_layout;
    /**
     * Set by onRefresh so the idle event that ends a pull gesture does not also start a load-more;
     * onScrollStateChanged clears it after every scroll-state change.
     */
    private boolean isPullRefrsh = false;
    /**
     * True once a page shorter than the load-more threshold has arrived, which stops further
     * load-more requests until a fresh first page resets it.
     */
    private boolean isFinish = false;
    /**
     * Gate for load-more: false while MyLoadMoreHttpTask is running and after the failure view is
     * shown, true again after each successful first page or finished load-more.
     */
    private boolean enableLoad = true;
    /**
     * Tracks whether the reply bar was opened; the keyboard-state listener flips it to decide
     * which branch takes effect.
     */
    Boolean mInputShow = false;
    /**
     * Key under which FileUtil stores the serialized feed list that readSquareFile loads.
     */
    String cacheFileId = "community_square_cache";
    /**
     * Total item count from the latest onScroll, compared with lastVisibleIndex to detect the
     * list's end.
     */
    private int totcl;
    /**
     * tag id
     */
    String tagID = "";
    /**
     * reset input
     */
    String clickThree = "";
    /**
     * communityID of the open first-level reply. Tapping the same message again while it matches
     * closes the bar instead of reopening it; HideInputManager clears it.
     */
    String clickTwo = "";
    /**
     * Reply level: 1 for a message (first level), 2 for a reply to a comment. It selects the draft
     * file, the mention-list key and the commitComment arguments.
     */
    int commentID = 0;
    /**
     * child position in the comment list
     */
    int mChildPosition;
    /**
     * Row selector used by the first-level showInput and replyUserComment; a value of zero or less
     * opens the bar without scrolling the list.
     */
    int selNum = 0;
    int mObjectType;
    /**
     * Comment id sent by CommitTask for second-level replies, filled by the second-level
     * showInput.
     */
    String communityCommentId = "";
    /**
     * Set true by the keyboard listener's -3 branch and false by its -2 branch and by
     * HideInputManager. While it is true, showInput and copyUserComment close the bar instead of
     * opening anything.
     */
    private boolean mIsHideKeyBorad = false;
    /**
     * While true, afterTextChanged skips restyling, draft saving and @ detection, so text set by
     * code does not count as typing; the -3 keyboard branch sets it false.
     */
    private Boolean mHideInput = true;
    /**
     * Keyboard height and window top inset, loaded from preferences in onAttach and measured once
     * by getKeyboardHeight when still zero or less; the scroll offsets in showInput use both.
     */
    int keyboardHeight = 0;
    int mTop = 0;
    /**
     * Index just past the last visible row (first visible plus visible count), computed in
     * onScroll.
     */
    private int lastVisibleIndex;
    /**
     * Group and child positions of the open second-level reply joined as text, e.g. group 1 child
     * 2 gives "12"; it tells a tap on another row of the same twoID from a repeat tap.
     */
    String pooos = "";
    int lastVisibleItem = 0;
    /**
     * Group index in allsa of the reply target; CommitTask rebuilds that group after a successful
     * commit.
     */
    int mPos;
    String nikeName;

    /**
     * Contacts picked for @-mention, keyed by commentID (1 or 2) so the two reply levels keep
     * separate lists.
     */
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
    /**
     * Contact list returned by the picker through setCommentText; the next showInput passes it to
     * addAtNickName, which consumes it and sets it back to null.
     */
    private List<ContactsInfo> tempList;
    /**
     * Contacts that setContent finds newly added (or renamed), for which addAtNickName must insert
     * fresh @ tags.
     */
    private List<ContactsInfo> tempContactsList;
    /**
     * Suppresses @ detection for one text change after a delete key press or a text change made by
     * code; atAction clears it each time it runs.
     */
    private boolean isDeleteChar = false;
    /**
     * commentID at the moment @ was typed, so setCommentText reopens the matching showInput
     * overload after the picker returns.
     */
    private int tempCommentID = -1;


    /**
     * Inflates the layout, wires the list, footer, failure view and reply bar, then either loads
     * the cached feed (offline) or starts the first network page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.community_square, container, false);
        mHandler = new Handler(this);
        // The receiver is registered per view and unregistered in onDestroyView; the two calls
        // must stay paired or the broadcast will reach a destroyed view.
        IntentFilter intentFilter = new IntentFilter("community_notify");
        communityBroadCast = new CommunityBroadCast();
        getActivity().registerReceiver(communityBroadCast, intentFilter);

        listView = (XExpandableListView) view.findViewById(R.id.community_square_ListView);
        getArguments();
        listView.setIsCommunity(true);

        // The footer is inflated once and is added or removed as pages arrive; mAppContext is
        // already set by onAttach at this point.
        mFootView = LayoutInflater.from(mAppContext).inflate(
                R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView
                .findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView
                .findViewById(R.id.comment_footer_progress);

        listView.setGroupIndicator(null);
        // The adapter reads allsa directly, so later appends only need notifyDataSetChanged;
        // MyHttpTask replaces both together when it swaps in a new list.
        adapter = new CommunitySquareAdapter(mAppContext, this, allsa);
        listView.setAdapter(adapter);
        // Consuming every group click keeps the groups from collapsing, because the code expands
        // all groups after every data change and relies on them staying open.
        listView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true; // 不点击展开
            }
        });

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // The list's own pull-to-load stays off; onScrollStateChanged drives load-more and uses
        // mFootView as the footer.
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);

        mDefaultView = (LinearLayout) view.findViewById(R.id.activity_community_default_view);
        failed_layout = (RelativeLayout) view.findViewById(R.id.activity_community_failed);
        netConnectionFailedImg = (ImageView) view
                .findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view
                .findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mProgressView = view.findViewById(R.id.sign_progressbar);

        activity = (CommunityActivity) getActivity();
        input_layout = (RelativeLayout) view
                .findViewById(R.id.vcomm_content_input);
        mComment_Count_l = (RelativeLayout) view
                .findViewById(R.id.comment_menu_commit_num_l);
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) view
                .findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) view
                .findViewById(R.id.comment_menu_edit);
        mComment_Edit.setBackgroundResource(R.drawable.channel_default);
        comment_menu = (KeyboardListenRelativeLayout) view
                .findViewById(R.id.comment_menu_layout);
        mComment_Edit.setLongClickable(true);

        // Restores any saved draft and installs the text, key, focus and keyboard listeners before
        // the bar is hidden.
        setCommentBar();
        input_layout.setVisibility(View.GONE);

        // Offline start reads the cache file. Otherwise it requests the first page with type 1 and
        // a visible loading indicator.
        if (!NetworkUtil.isNetConnected(mAppContext)) {
            initLocalFile();
        } else {
            AppUtil.startTask(new MyHttpTask(1, false));
        }
        return view;
    }

    /**
     * Ignores pos and always selects the first group.
     */
    @Override
    public void setListViewPos(int pos) {
        listView.setSelectedGroup(0);
    }

    /**
     * Stores the activity as the context used by onCreateView and reads the cached keyboard height
     * and top inset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAppContext = activity;
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(mAppContext);
        mTop = SharedPreferencesUtil.getTopHeight(mAppContext);
    }

    @Override
    public void onResume() {
        // Hides any open reply bar and keyboard each time the fragment comes back.
        HideInputManager();
        super.onResume();
    }

    /**
     * Greys out the send button, restores the draft for the current target, then installs the
     * focus, keyboard-state, text and delete-key listeners on the reply bar.
     */
    @SuppressLint("NewApi")
    private void setCommentBar() {
        mComment_Comment.setBackgroundResource(R.drawable.channel_default);
        mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
        String content;
        // The draft file follows the reply level: level 2 reads SQUARETWO by twoID, any other
        // level reads SQUARE by communityID.
        if (commentID == 2) {
            content = getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE)
                    .getString(twoID, null);
        } else {
            content = getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE)
                    .getString(communityID, null);
        }

        // A saved draft is restored with the cursor at its end; no draft leaves the cursor at 0.
        if (!TextUtils.isEmpty(content)) {
            mComment_Edit.setText(content);
            mComment_Edit.setSelection(content.length());
        } else {
            mComment_Edit.setSelection(0);
        }

        mComment_Comment.setOnClickListener(this);

        mComment_Edit
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus closes the bar and keyboard and resets the delete flag so a
                        // later @ is detected again.
                        if (!hasFocus) {
                            HideInputManager();
                            isDeleteChar = false;
                        }
                    }
                });

        comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // keyboard state codes reported by KeyboardListenRelativeLayout
                switch (state) {
                    // In this branch, when the bar was marked open, the bar is shown, the tab bar
                    // hidden and the keyboard size measured. mIsHideKeyBorad is always set, and
                    // mHideInput is cleared, which lets afterTextChanged act on typing.
                    case -3:
                        if (mInputShow) {
                            input_layout.setVisibility(View.VISIBLE);
                            TabHome.hide();

                            mInputShow = false;
                            activity.setCanBack(true);
                            getKeyboardHeight();
                        }
                        mIsHideKeyBorad = true;
                        mHideInput = false;
                        break;
                    // In this branch, when the bar was not marked open, the bar is hidden and the
                    // tab bar shown, with a second show and adapter refresh posted to the main
                    // looper so they run after the current event; mIsHideKeyBorad is cleared
                    // either way.
                    case -2:
                        if (!mInputShow) {
                            input_layout.setVisibility(View.GONE);
                            TabHome.show();

                            mInputShow = true;
                            activity.setCanBack(false);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TabHome.show();
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                        mIsHideKeyBorad = false;
                        break;
                }
            }
        });


        mComment_Edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user typing reaches this block (see mHideInput): it turns the send button
                // active, saves the draft on every change, then checks for a freshly typed @.
                if (!mHideInput) {
                    mComment_Comment.setTextColor(Color.WHITE);
                    mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
                    reSaveCommentText();
                    atAction(mComment_Edit.getText());
                }

                // Whitespace-only text returns the button to its grey state and shows the reply
                // hint built from the target name.
                if (s.toString().trim().isEmpty()) {
                    mComment_Comment.setBackgroundResource(R.drawable.channel_default);
                    mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
                    mComment_Edit.setHint("回复" + userNAME + ":");
                }
            }
        });

        mComment_Edit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles the delete key so that a whole @ mention is removed at once rather than
                // one character at a time.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Flags the coming text change as a deletion so atAction will not mistake
                        // an exposed @ for a new one.
                        isDeleteChar = true;

                        int selectionStart = mComment_Edit.getSelectionStart();
                        String content = mComment_Edit.getText().toString();
                        // Each inserted mention ends with U+2005, so that character before the
                        // cursor marks a mention end. The first contact whose name plus separator
                        // ends at the cursor is deleted and dropped from the list. Example: "hi
                        // @Ann" + U+2005 with the cursor at 8 gives indexOf("Ann") = 4 and end 4 +
                        // 3 + 1 = 8, so 4..8 is deleted.
                        if (selectionStart > 0 && "\u2005".equals(content.substring(selectionStart - 1, selectionStart))) {
                            List<ContactsInfo> list = getContactList(commentID);
                            if (list == null) {
                                return false;
                            }
                            for (ContactsInfo info : list) {
                                String name = info.getNickName();
                                int nameIndex = content.indexOf(name);
                                int nameEndIndex = nameIndex + name.length() + 1;
                                if (nameEndIndex == selectionStart) {
                                    list.remove(info);
                                    mComment_Edit.getText().delete(nameIndex, nameEndIndex);
                                    break;
                                }
                            }
                        }

                        viva.ch.util.Log.d("ArticleCommentBar——onKey", mComment_Edit.getText());

                    } else {
                        isDeleteChar = false;
                    }
                }
                // Returning false lets the EditText still process the key after a mention was
                // removed.
                return false;
            }
        });
    }


    /**
     * Saves the current text as the only draft in the file for this level, under the current
     * target key.
     */
    @SuppressLint("NewApi")
    private void reSaveCommentText() {
        if (commentID == 2) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE).edit();
            // clear() wipes every other key in the file first, so each file holds one draft at a
            // time and switching targets drops the previous draft.
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(twoID, content);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE).edit();
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(communityID, content);
            editor.commit();
        }
    }

    /**
     * get keyboardHeight
     */
    private void getKeyboardHeight() {
        // Measures the visible window frame and stores its top and height in preferences, each
        // only while the cached value is still zero or less.
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        if (mTop <= 0) {
            mTop = r.top;
            SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
        } else {
            int keyboardHeight = this.keyboardHeight;
        }
    }

    /**
     * reply to a community message
     */
    public void showInput(int selNum, int mPos, String communityID,
                          String nikeName, String tagID, String userName, int mObjectType) {
        // While the keyboard flag is set, any tap on a message just closes the bar.
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;

        }
        this.selNum = selNum;
        this.userName = userName;
        this.userNAME = userName;
        clickThree = "";
        this.communityID = communityID;
        this.mObjectType = mObjectType;
        this.tagID = tagID;
        this.mPos = mPos;
        this.nikeName = nikeName;
        // First-level reply: clickThree is reset so a later second-level tap is not treated as a
        // repeat.
        commentID = 1;

        // A second tap on the message whose bar is already open falls to the else branch and
        // closes it.
        if (!clickTwo.equals(communityID)) {
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                replyUserComment(mPos, -1);
                return;
            }
            activity.setCanBack(false);

            // The adapter is set again and every group expanded before selecting child 0 of group
            // mPos; the scroll is posted so it runs after the list has laid out.
            if (selNum > 0) {
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setSelectedChild(mPos, 0, true);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Offset with the keyboard measured: -keyboardHeight + bar height + 2 *
                        // mTop - top bar + tab height. Example: 800, 120, 60, 96 and 100 give -800
                        // + 120 + 120 - 96 + 100 = -556.
                        float top_bar_height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                        float tab_height = TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                        if (!mIsHideKeyBorad) {
                            listView.scrollVertical(listView, getActivity(),
                                    (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - top_bar_height + tab_height));
                        } else {
                            listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + top_bar_height));
                        }
                    }
                });
            }
            input_layout.setVisibility(View.VISIBLE);
            TabHome.hide();
            mComment_Edit.requestFocus();
            // A pending picker result (tempList) takes priority over the draft and is merged in by
            // addAtNickName; otherwise the draft is restored or the field is emptied and shows the
            // hint.
            String content = getActivity()
                    .getSharedPreferences(SQUARE, Service.MODE_PRIVATE)
                    .getString(communityID, null);
            if (tempList != null) {
                addAtNickName(content);
            } else if (!TextUtils.isEmpty(content)) {
                mComment_Edit.setText(content);
                mComment_Edit.setSelection(content.length());
            } else {
                mComment_Edit.setHint("回复" + userName + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            // The soft keyboard is toggled only when the keyboard flag says it is not already up.
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            // Remembers this message so the next tap on it closes the bar.
            clickTwo = communityID;

        } else {
            HideInputManager();
        }
    }

    /**
     * reply to a second-level comment
     */
    public void showInput(int mChildPosition, int mPos, String nikeName,
                          String mUserNAME, int mUserId, String mUserID,
                          String mCommunityID, String mCommunityCommentId, int mObjectType) {
        // 点击二级评论
        selNum = this.listView.getCount();
        // Second-level reply: clickTwo is reset so the next tap on a message opens rather than
        // closes, and every target field is overwritten before the branch runs.
        commentID = 2;
        clickTwo = "";
        this.mObjectType = mObjectType;
        this.mChildPosition = mChildPosition;
        this.mPos = mPos;
        this.nikeName = nikeName;
        this.userNAME = mUserNAME;
        this.userID = mUserId;
        this.twoID = mUserID;
        this.communityID = mCommunityID;
        this.communityCommentId = mCommunityCommentId;
        // Three cases: a new twoID opens the bar; the same twoID at a different group/child pair
        // reopens it at the new row; the same twoID at the same row closes it.
        if (!clickThree.equals(twoID)) {

            pooos = mPos + "" + mChildPosition;
            // This overload has no early return for the keyboard flag, so with the keyboard
            // flagged and text typed it shows replyUserComment's confirm dialog instead; the child
            // index is passed one higher, matching the row selected below.
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
                replyUserComment(mPos, mChildPosition + 1);
                return;
            }
            activity.setCanBack(false);
            listView.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            // Selects child mChildPosition + 1 in group mPos, the same one-higher index that
            // replyUserComment receives.
            listView.setSelectedChild(mPos, mChildPosition + 1, true);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float top_bar_height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                    float tab_height = TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                    if (!mIsHideKeyBorad) {
                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - top_bar_height + tab_height));
                    } else {
                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + top_bar_height));
                    }
                }
            });

            input_layout.setVisibility(View.VISIBLE);
            TabHome.hide();
            mComment_Edit.requestFocus();
            // Second-level drafts come from SQUARETWO keyed by the target user id in twoID.
            String content = getActivity()
                    .getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE)
                    .getString(twoID, null);
            if (tempList != null) {
                addAtNickName(content);
            } else if (!TextUtils.isEmpty(content)) {
                mComment_Edit.setText(content);
                mComment_Edit.setSelection(content.length());
            } else {
                mComment_Edit.setHint("回复" + userNAME + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            clickThree = twoID;

        } else if (!pooos.equals(mPos + "" + mChildPosition)) {
            pooos = mPos + "" + mChildPosition;

            activity.setCanBack(false);

            listView.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            listView.setSelectedChild(mPos, mChildPosition + 1, true);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float top_bar_height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                    float tab_height = TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                    if (!mIsHideKeyBorad) {
                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - top_bar_height + tab_height));
                    } else {
                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + top_bar_height));
                    }
                }
            });


            input_layout.setVisibility(View.VISIBLE);
            TabHome.hide();
            mComment_Edit.requestFocus();
            String content = getActivity()
                    .getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE)
                    .getString(twoID, null);
            if (tempList != null) {
                addAtNickName(content);
            } else if (!TextUtils.isEmpty(content)) {
                mComment_Edit.setText(content);
                mComment_Edit.setSelection(content.length());
            } else {
                mComment_Edit.setHint("回复" + userNAME + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
            }
            if (!mIsHideKeyBorad) {
                InputMethodManager imm = (InputMethodManager) mAppContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mInputShow = true;
            clickThree = twoID;

        } else {
            HideInputManager();
        }
    }

    /**
     * Builds the empty list header, sized by the shared config; taps on it route to this
     * fragment's click and touch handlers.
     */
    private View initHeader(int height) {
        View headerlly = LayoutInflater.from(mAppContext).inflate(R.layout.vcomm_list_header, listView, false);
        VivaApplication.config.setNullLayoutHeight(headerlly);
        headerlly.findViewById(R.id.vcomm_lv_empty_header).setOnClickListener(this);
        headerlly.setOnTouchListener(this);
        return headerlly;
    }

    /**
     * scroll to the top and refresh
     */
    public void toUp(Boolean refreshOther) {
        // Shows the loading state and jumps to the top before deciding whether to actually reload.
        listView.startLoading();

        if (mFootView != null)
            listView.removeFooterView(mFootView);
        listView.setSelection(0);
        long now = System.currentTimeMillis();
        // Reloads at most once per 60 000 ms. Example: loadTime 1 000 000 and now 1 030 000 differ
        // by 30 000, so only the indicators are stopped after 500 ms.
        if (now - loadTime < 60 * 1000) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);
            return;
        }
        loadTime = now;

        // Type 0 is the request type also used by the broadcast receiver, while onCreateView and
        // pull refresh use type 1. The square refresh time is stamped, and the other circles'
        // times are stamped only when refreshOther is true.
        AppUtil.startTask(new MyHttpTask(0, false));
        activity.setSquareRefrenceTime(System.currentTimeMillis());
        if (refreshOther) {
            activity.setFriendsRefrenceTime(System.currentTimeMillis());//刷新好友圈
            activity.setMasterRefrenceTime(System.currentTimeMillis());//刷新达人圈
            activity.setTopicRefrenceTime(System.currentTimeMillis());//刷新话题圈
        }
    }

    @Override
    public void onRefresh(XExpandableListView view) {
        // Marks the pull so the idle event that ends the gesture does not start load-more.
        isPullRefrsh = true;
        long now = System.currentTimeMillis();
        // Shares the 60-second throttle with toUp via loadTime, but stops the indicators at once
        // instead of after a delay.
        if (now - loadTime < 60 * 1000) {//快速刷新，仅在最上端显示刷新icon，不做事情。
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        loadTime = now;

        if (mFootView != null) {
            listView.removeFooterView(mFootView);
        }
        // Pull refresh passes isPullLoading true so onPreExecute does not start a second loading
        // indicator; the topic circle's time is not stamped here.
        AppUtil.startTask(new MyHttpTask(1, true));
        activity.setSquareRefrenceTime(System.currentTimeMillis());
        activity.setFriendsRefrenceTime(System.currentTimeMillis());//刷新好友圈
        activity.setMasterRefrenceTime(System.currentTimeMillis());//刷新达人圈
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list or header closes the reply bar; returning false keeps scrolling
        // and row clicks working.
        HideInputManager();
        return false;
    }

    /**
     * hide the input bar and the soft keyboard
     */
    public void HideInputManager() {
        // Resets the whole reply-bar state: back key allowed, focus and keyboard gone, bar hidden,
        // tabs shown, flags reset.
        activity.setCanBack(true);
        mComment_Edit.clearFocus();
        if (mComment_Edit != null) {
            AndroidUtil.hideSoftInput(mAppContext, mComment_Edit);
        }
        input_layout.setVisibility(View.GONE);
        TabHome.show();
        mInputShow = false;
        mIsHideKeyBorad = false;
        mHideInput = true;
        // Clearing both repeat markers means the next tap on any target opens its bar instead of
        // closing it.
        clickTwo = "";
        clickThree = "";
    }

    /**
     * Starts load-more when scrolling stops at the bottom, then clears the pull-refresh marker.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // load more when the list stops at the bottom
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

            // lastVisibleIndex equals totcl only when the last row is on screen. Example: first 10
            // plus 6 visible of 16 total gives 16 == 16. Finished feeds, pull gestures and running
            // loads are excluded.
            if (lastVisibleIndex == totcl && !isFinish && !isPullRefrsh && enableLoad) {
                listView.stopRefresh();
                listView.stopLoadMore();
                if (NetworkUtil.isNetConnected(mAppContext)) {
                    mCommentLoad.setText(R.string.dataloading);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    loadMore();

                } else {
                    // Offline: after 100 ms the footer goes back to its idle text and a no-network
                    // toast shows.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mCommentLoad.setText(R.string.loadmoretext_comment);
                            ToastUtils.instance().showTextToast(
                                    R.string.network_disable);

                        }
                    }, 100);
                }
            }
        }
        isPullRefrsh = false;
    }

    /**
     * load more
     */
    private void loadMore() {
        // Closes the gate before starting the task so repeated idle events cannot start parallel
        // loads; the task reopens it when done.
        enableLoad = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Scroll events are forwarded to the tab holder with this fragment's page position.
        if (mTabHolder != null) {
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
        totcl = totalItemCount;
        // Index just past the last visible row. isNeedScroll is true only when there are more rows
        // than fit on screen.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;

        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setListener(ScrollTabHolder scrollTabHolder) {
        mTabHolder = scrollTabHolder;
    }

    /**
     * Aligns the list with the shared tab header height when pages are switched.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void adjustScroll(int scrollHeight, boolean isAnimation) {
        // A zero height with the list already past its first row means nothing needs moving.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        int offset = 0;
        int firstVisibleItem = listView.getFirstVisiblePosition();
        View firstView = listView.getChildAt(0);
        if (null != firstView) {
            offset = firstView.getTop();
        }
        // Places row 2 at scrollHeight pixels from the top. When animating and the list was past
        // row 2, the earlier position and offset are put back, e.g. row 5 at -30 returns to row 5
        // at -30.
        listView.setSelectionFromTop(2, scrollHeight);
        if (isAnimation) {
            if (firstVisibleItem > 2) {
                listView.setSelectionFromTop(firstVisibleItem, offset);
            }
        }
    }

    /**
     * Empties the field and clears the draft files (the two used here plus two further
     * comment-draft files), then unregisters the receiver registered in onCreateView.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        mComment_Edit.setText("");
        getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", Service.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", Service.MODE_PRIVATE).edit().clear().commit();
        getActivity().unregisterReceiver(communityBroadCast);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send button: logs a ping-back event, rejects blank text with a toast, otherwise
            // commits with the current text and reply level.
            case R.id.comment_menu_commit:
                PingBackBean mPingBackBean = new PingBackBean("011730005",
                        "", "01167", "");
                PingBackUtil.JsonToString(mPingBackBean, mAppContext);

                content = mComment_Edit.getText().toString();
                String link = String.valueOf(content);
                if (TextUtils.isEmpty(content.trim()) || link == null) {
                    ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
                    return;
                }
                // The task copies the text and level now, but reads the other target fields
                // (communityID, mPos and the like) from the fragment when it runs.
                AppUtil.startTask(new CommitTask(content, commentID));
                break;

            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry from the failure view: hides it, shows the progress view and reloads the
                // first page as a pull load.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new MyHttpTask(1, true));
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }

    /**
     * show the reply / copy / report dialog for a community message
     */
    public void copyUserComment(final int childPosition, final int groupPosition, final String nikeName, Boolean isLastOrUnfinish) {
        // Opens the reply/copy/report dialog for a message; while the keyboard flag is set it only
        // closes the bar.
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        LayoutParams params = mPromptDialog.getWindow().getAttributes();
        // The dialog is widened to the screen width from the shared config minus 10 px.
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        TextView replay = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentreplyTextView);
        TextView copy = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentcopyTextView);
        TextView report = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentreportTextView);
        // 隐藏回复和举报
        if (isLastOrUnfinish) {
            // For rows flagged last or unfinished only the copy action remains.
            replay.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        }
        copy.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // 获取到系统粘贴板
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // API 11 and later use the content ClipboardManager with a ClipData; older
                    // versions use the text ClipboardManager. Both copy the message's content.
                    ClipboardManager clipboard = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", allsa.get(groupPosition).getCommentObject()
                            .getContent());
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(allsa.get(groupPosition).getCommentObject()
                            .getContent());
                }
                ToastUtils.instance().showTextToast(mAppContext, R.string.copy_line);
            }
        });
        replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // Opens a first-level reply with childPosition as selNum and groupPosition as
                // mPos, taking the message id, tag id, object type and author nickname from the
                // group's model.
                showInput(
                        childPosition,
                        groupPosition,
                        allsa.get(groupPosition)
                                .getCommentObject()
                                .getCommunityMessageId(),
                        nikeName, allsa.get(groupPosition)
                                .getCommentObject().getTagId(), allsa
                                .get(groupPosition)
                                .getCommunityUser()
                                .getNickName(),
                        allsa.get(groupPosition)
                                .getCommentObject()
                                .getObjectType());
            }
        });
        report.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // A message report sends its message id with an empty second-level id.
                Bundle bundle = new Bundle();
                bundle.putString("report_comment_id", allsa
                        .get(groupPosition).getCommentObject()
                        .getCommunityMessageId());
                bundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(mAppContext, bundle, allsa.get(
                        groupPosition).getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }

    /**
     * show the reply / copy / report dialog for a second-level comment
     */
    public void copyUserComment(final int mChildPosition, final int mPosition,
                                final String nikeName, final String userName, final int userId,
                                final String userID, final String nikeNames, final String concents, Boolean isLastOrUnfinish) {
        // Same dialog for a second-level comment. Copy uses the concents argument, reply opens the
        // second-level reply, and report sends both ids.
        if (mIsHideKeyBorad) {
            HideInputManager();
            return;
        }
        mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        LayoutParams params = mPromptDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        TextView replay = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentreplyTextView);
        TextView copy = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentcopyTextView);
        TextView report = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentreportTextView);
        // 隐藏回复和举报
        if (isLastOrUnfinish) {
            replay.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        }
        copy.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // 获取到系统粘贴板
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", concents);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(concents);
                }
                ToastUtils.instance().showTextToast(mAppContext, R.string.copy_line);
            }
        });
        replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                // The value passed as nikeNames becomes communityCommentId, which CommitTask sends
                // with a second-level reply; the message id is taken from group mPosition.
                showInput(
                        mChildPosition,
                        mPosition,
                        nikeName,
                        userName,
                        userId,
                        userID,
                        allsa.get(mPosition)
                                .getCommentObject()
                                .getCommunityMessageId(), nikeNames, allsa.get(mPosition).getCommentObject().getObjectType());
            }
        });
        report.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }


                Bundle bundle = new Bundle();
                bundle.putString("report_comment_id", allsa.get(
                        mPosition).getCommentObject()
                        .getCommunityMessageId());
                // The second-level id comes from the comment at mChildPosition in the group's
                // comment list.
                bundle.putString("report_second_comment_id", allsa
                        .get(mPosition).getCommunityCommentInfo()
                        .getCommentList().get(mChildPosition)
                        .getCommunityCommentId());
                ReportActivity.invoke(mAppContext, bundle, allsa.get(
                        mPosition).getCommentObject().getObjectId());
            }
        });
        mPromptDialog.show();
    }


    /**
     * Confirm dialog shown when a reply target is tapped while the keyboard is up and text is
     * typed. Its copy row is relabelled as "reply to <name>", and cancelling closes the bar.
     */
    private void replyUserComment(final int mPos, final int mChildPosition) {
        mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPromptDialog = null;
                HideInputManager();
            }
        });
        LayoutParams params = mPromptDialog.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        reply.setText("回复" + userNAME + ":");
        mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mPromptDialog) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }

                activity.setCanBack(false);

                // With no row selector the bar just reopens with the draft for the current level
                // and the soft keyboard shown, and the repeat marker for that level is set; the
                // list is left unscrolled.
                if (selNum <= 0) {

                    input_layout.setVisibility(View.VISIBLE);
                    TabHome.hide();
                    mComment_Edit.requestFocus();
                    String content;
                    if (commentID == 2) {
                        content = getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE)
                                .getString(twoID, null);
                    } else {
                        content = getActivity()
                                .getSharedPreferences(SQUARE, Service.MODE_PRIVATE)
                                .getString(communityID, null);
                    }
                    if (!TextUtils.isEmpty(content)) {
                        mComment_Edit.setText(content);
                        mComment_Edit.setSelection(content.length());
                    } else {
                        mComment_Edit.setHint("回复" + userNAME + ":");
                        mHideInput = true;
                        mComment_Edit.setText("");
                        mComment_Edit.setSelection(0);
                    }

                    if (!mIsHideKeyBorad) {
                        AndroidUtil.showSoftInput(activity, mComment_Edit);
                    }
                    mInputShow = true;
                    if (commentID == 2) {
                        clickThree = twoID;
                    } else {
                        clickTwo = communityID;
                    }


                    return;
                }
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                // -1 marks a first-level target, which selects child 0; second-level callers pass
                // an index already raised by one. The scroll offset here also adds the category
                // bar height.
                if (mChildPosition == -1) {
                    listView.setSelectedChild(mPos, 0, true);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            float top_bar_height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                            float category_height = mAppContext.getResources().getDimension(R.dimen.homepage_category_bar_height);
                            float tab_height = TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                            if (!mIsHideKeyBorad) {
                                listView.scrollVertical(listView, getActivity(),
                                        (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - top_bar_height + tab_height + category_height));
                            } else {
                                listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + top_bar_height));
                            }
                        }
                    });

                } else {
                    listView.setSelectedChild(mPos, mChildPosition, true);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            float top_bar_height = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                            float category_height = mAppContext.getResources().getDimension(R.dimen.homepage_category_bar_height);
                            float tab_height = TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                            if (!mIsHideKeyBorad) {
                                listView.scrollVertical(listView, getActivity(),
                                        (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - top_bar_height + tab_height + category_height));
                            } else {
                                listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + top_bar_height));
                            }
                        }
                    });

                }

                input_layout.setVisibility(View.VISIBLE);
                TabHome.hide();
                mComment_Edit.requestFocus();
                String content;
                if (commentID == 2) {
                    content = getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE)
                            .getString(twoID, null);
                } else {
                    content = getActivity()
                            .getSharedPreferences(SQUARE, Service.MODE_PRIVATE)
                            .getString(communityID, null);
                }
                // This path reads the same draft as above, but does not set mHideInput when the
                // draft is empty.
                if (!TextUtils.isEmpty(content)) {
                    mComment_Edit.setText(content);
                    mComment_Edit.setSelection(content.length());
                } else {
                    mComment_Edit.setHint("回复" + userNAME + ":");
                    mComment_Edit.setText("");
                    mComment_Edit.setSelection(0);
                }

                if (!mIsHideKeyBorad) {
                    InputMethodManager imm = (InputMethodManager) mAppContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                mInputShow = true;
                // Sets the repeat marker for the reply level, so a further tap on the same target
                // closes the bar.
                if (commentID == 2) {
                    clickThree = twoID;
                } else {
                    clickTwo = communityID;
                }
            }
        });

        mPromptDialog.show();
    }

    /**
     * Cache the list to a file with Java serialization
     *
     * @param allsa
     */
    @SuppressWarnings("finally")
    private void writeSquareFile(List<CommunitySquareAllModel> allsa) {
        // Serializes the list into memory and hands the bytes to FileUtil under cacheFileId; if
        // writing throws, the stack trace is printed and the bytes gathered so far are still
        // saved.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayOutputStream array_bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream bous = new ObjectOutputStream(bos);
            ObjectOutputStream arrs_bous = new ObjectOutputStream(array_bos);
            bous.writeObject(allsa);

            bous.flush();
            bous.close();

            arrs_bous.flush();

            bous.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtil.instance().saveXml(cacheFileId, bos.toByteArray());
    }

    /**
     * Reads the cached list back. Null means there is no file or it failed to read, as opposed to
     * an empty list.
     */
    @SuppressWarnings("unchecked")
    private List<CommunitySquareAllModel> readSquareFile() {
        List<CommunitySquareAllModel> mlists = new ArrayList<CommunitySquareAllModel>();
        byte[] buffer = FileUtil.instance().getXml(cacheFileId);
        if (buffer == null) {
            return null;
        }

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
            // Deserialization goes through FileUtil's CheckedObjectInputStream rather than a plain
            // ObjectInputStream.
            ObjectInputStream bins = new FileUtil.CheckedObjectInputStream(bis);
            mlists = (List<CommunitySquareAllModel>) bins.readObject();
            bins.close();
            return mlists;
        } catch (IOException e) {
            viva.ch.util.Log.w("IOException", e.toString());

        } catch (ClassNotFoundException e) {
            viva.ch.util.Log.w("ClassNotFoundException", e.toString());

        }
        return null;
    }

    /**
     * initial local disk
     */
    @SuppressWarnings({"unchecked", "null"})
    public void initLocalFile() {
        // Offline start: loads the cached feed into allsa, or shows the failure view when there is
        // none.
        List<CommunitySquareAllModel> lists = readSquareFile();
        if (null == lists) {
            // enableLoad flips to false here, so the failure view is switched on only the first
            // time and load-more stays blocked.
            if(enableLoad) {
                enableLoad = false;
                mProgressView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
            }
            return;
        }
        allsa.addAll(lists);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setPullLoadEnable(false);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.removeFooterView(mFootView);
        // Fewer than 20 list rows is treated as the whole feed, so isFinish blocks load-more.
        if (listView.getCount() < 20) {
            listView.removeFooterView(mFootView);
            adapter.notifyDataSetChanged();
            isFinish = true;
        }
    }

    /**
     * get the boolean isNeedScroll
     *
     * @return
     */
    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    @Override
    public boolean isRefreshing() {
        // Counts as refreshing during a pull or while the list is within 10 px of its top.
        return listView.mPullRefreshing || getScrollY() < 10;
    }

    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        // Estimated scroll distance, assuming every row is as tall as the first visible one.
        // Example: first visible 3, top -40 and height 200 give 40 + 600 = 640.
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Loads the newest page. On success it replaces the whole list, adapter and cache; on failure
     * it shows a toast or the failure view depending on whether rows are already shown.
     */
    public class MyHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>> {

        /**
         * Request type passed to the server unchanged: 1 for start-up, pull and retry, 0 for toUp
         * and the broadcast.
         */
        int manual = 1;
        boolean isPullLoading = false;

        public MyHttpTask(int type, boolean isPullLoading) {
            manual = type;
            this.isPullLoading = isPullLoading;
        }

        @Override
        protected void onPreExecute() {
            if (null != listView) {
                // A pull refresh already shows its own indicator, so only other loads start one
                // here.
                if (!isPullLoading) {
                    listView.startLoading();
                }
            }
        }

        @Override
        protected Result<CommunityMessageList> doInBackground(Object... arg0) {
            // Asks for items newer than newTimeStamp, which is 0 before the first successful page.
            return new HttpHelper().getCommunitySquare(
                    0, newTimeStamp, manual);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            // Success requires a result, data and code 0; every other outcome goes to the final
            // else.
            if (null != result && result.getData() != null
                    && result.getCode() == 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                mProgressView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.GONE);

                // A page without a model list just stops the indicators and keeps the current rows
                // and timestamps.
                if (null == result.getData()
                        .getCommunitySquareAllModels()) {
                    return;
                }
                // Both timestamps advance with each good page; oldTimeStamp is where load-more
                // continues.
                enableLoad = true;
                oldTimeStamp = result.getData().getOldTimeStamp();
                newTimeStamp = result.getData().getNewTimeStamp();

                CommunityMessageList msg = result.getData();
                int coutn = 0;
                if (msg.getCommunitySquareAllModels().size() > 0) {
                    isPullRefrsh = false;
                    isFinish = false;
                    // The server's update count is passed to the activity, and the list and
                    // adapter are replaced.
                    coutn = msg.getUpdateCount();
                    activity.setNums(coutn);
                    allsa.clear();
                    // allsa now points to the server's list, which the adapter built in
                    // onCreateView does not hold, so a new adapter is created and set.
                    allsa = msg.getCommunitySquareAllModels();
                    adapter = new CommunitySquareAdapter(mAppContext, CommunitySquareFragement.this, allsa);
                    listView.setAdapter(adapter);
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }

                    // A non-empty page under 8 messages marks the feed finished and drops the
                    // footer; any other size shows the load-more footer.
                    if (allsa.size() > 0 && allsa.size() < 8) {
                        listView.removeFooterView(mFootView);
                        adapter.notifyDataSetChanged();
                        isFinish = true;

                    } else {
                        listView.addFooterView(mFootView);

                    }
                    // Each good first page overwrites the offline cache.
                    writeSquareFile(allsa);
                } else {
                    // An empty page shows the failure view only while no rows are shown, then
                    // clears the flag.
                    if(allsa.isEmpty()) {
                        // Load-more stays blocked until a good page arrives.
                        enableLoad = false;

                        mProgressView.setVisibility(View.GONE);
                        failed_layout.setVisibility(View.VISIBLE);
                    }
                    activity.setNums(coutn);
                }

            } else {
                listView.stopRefresh();
                // With rows on screen only the progress view goes away, plus a toast when offline;
                // an empty screen shows the failure view.
                if (allsa.size() > 0) {
                    mProgressView.setVisibility(View.GONE);
                    if (!NetworkUtil.isNetConnected(mAppContext)) {
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                } else {
                    mProgressView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * load more http task
     */
    public class MyLoadMoreHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>> {

        /**
         * Loads the page older than oldTimeStamp, with newTimeStamp 0 and type 1.
         */
        @Override
        protected Result<CommunityMessageList> doInBackground(Object... arg0) {
            return new HttpHelper().getCommunitySquare(oldTimeStamp, 0, 1);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            if (null != result && result.getData() != null && result.getCode() == 0) {
                // A returned oldTimeStamp of 0 is taken as the end of the feed: the footer goes
                // back to idle and nothing is appended.
                if (0 == result.getData().getOldTimeStamp()) {
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);

                } else {
                    if (null != result.getData()
                            .getCommunitySquareAllModels()
                            && result.getData()
                            .getCommunitySquareAllModels().size() > 0) {

                        // Appends older messages to the shared list, advances both timestamps,
                        // expands the new groups and rewrites the cache with the full list.
                        oldTimeStamp = result.getData().getOldTimeStamp();
                        newTimeStamp = result.getData().getNewTimeStamp();
                        allsa.addAll(result.getData()
                                .getCommunitySquareAllModels());
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        writeSquareFile(allsa);

                    } else if (null != result.getData()
                            .getCommunitySquareAllModels()
                            && result.getData()
                            .getCommunitySquareAllModels().size() <= 0) {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                    }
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
            // Reopens the load-more gate whatever the outcome.
            enableLoad = true;
        }
    }

    /**
     * commit task
     */
    private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
        /**
         * Posts a reply and, on success, updates the affected group in place instead of reloading.
         */
        String commentContent;
        /**
         * Reply level copied at creation; it shadows the fragment's field for the life of the
         * task.
         */
        int commentID;
        long commitTime;
        DialogFragment dialog;
        String commentMeta;

        public CommitTask(String content, int commentID) {
            this.commentContent = content;
            this.commentID = commentID;
        }

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            // Shows a loading dialog, which onPostExecute dismisses with state loss allowed.
            dialog = AppUtil.showLoadingDialog(getFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            try {
                // The mention list for this level is turned into a position/uid meta string; any
                // failure is printed and the reply is sent without meta.
                List<ContactsInfo> list = getContactList(commentID);
                if(list != null && list.size() > 0) {
                    this.commentMeta = StringUtil.getContentMeta(list, commentContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Level 2 sends type 3 with the target user's id and name and the comment id; level 1
            // sends type 2 with zero and empty reply fields. Both send communityID twice, plus the
            // meta string.
            if (commentID == 2)
                return new HttpHelper().commitComment(
                        communityID,
                        mObjectType + "",
                        nikeName,
                        commentContent,
                        "",
                        "",
                        "",
                        "",
                        3,
                        communityID, userID, userNAME, communityCommentId, commentMeta);
            else
                return new HttpHelper()
                        .commitComment(communityID, mObjectType + "",
                                nikeName, commentContent, "", "", "", "",
                                2, communityID, 0, "", "", commentMeta);

        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if (null != dialog) {
                dialog.dismissAllowingStateLoss();
            }
            // Code 0 closes the bar, clears the draft file for this level and builds a local row
            // for the new reply.
            if (result != null && result.getCode() == 0) {
                // 评论成功
                HideInputManager();
                if (commentID == 2) {
                    getActivity()
                            .getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE).edit().clear().commit();
                } else {
                    getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE).edit().clear().commit();
                }
                CommunitySquareAllModel csam = new CommunitySquareAllModel();
                CommunityCommentInfo ccmi = new CommunityCommentInfo();
                List<CommentList> commentLists = new ArrayList<CommentList>();
                CommentList commentlists = new CommentList();
                // The row takes its text from the field, which still holds it here because the
                // field is emptied only at the end of this block.
                commentlists.setNickName(nikeName);
                commentlists.setCommunityCommentId(communityID);
                commentlists.setCommentContent(mComment_Edit.getText()
                        .toString());
                commentlists.setUid(Login.getLoginId(VivaApplication
                        .getAppContext()));

                commentlists.setReplyName(userNAME);
                commentlists.setReplyUid(userID);
                // Grade is the level plus one: 2 for a message reply, 3 for a reply to a comment.
                commentlists.setGrade(commentID + 1);
                // 先取到评论的数据
                commentLists = allsa.get(mPos).getCommunityCommentInfo()
                        .getCommentList();
                // With more than 9 entries the one at index 9 is removed before the new one goes
                // to the front. Example: 10 entries become 9, then 10 again.
                if (commentLists.size() > 9) {
                    commentLists.remove(9);
                }
                if (!TextUtils.isEmpty(commentMeta)) {
                    List<CommentListNewModel.ContentMeta> metaList = new ArrayList<>(3);
                    // Meta is a comma-separated list of start:end:uid triples, e.g. "3:8:1001"
                    // becomes ContentMeta(3, 8, 1001); items without three parts are skipped, and
                    // a bad number ends parsing and keeps the items already read.
                    String[] metas = commentMeta.split(",");
                    try {
                        for (String meta : metas) {
                            String[] itmes = meta.split(":");
                            if (itmes.length == 3) {
                                int startIndex = Integer.parseInt(itmes[0]);
                                int endIndex = Integer.parseInt(itmes[1]);
                                long uid = Long.parseLong(itmes[2]);
                                metaList.add(new CommentListNewModel.ContentMeta(startIndex, endIndex, uid));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    commentlists.setContentMeta(metaList);
                }
                // The mention list for this level has been used, so it is dropped before the next
                // reply.
                removeContactList(commentID);
                commentLists.add(0, commentlists);
                ccmi.setCommentList(commentLists);
                // The new group keeps the original message, author and like info, gets the new
                // comment list and a count one higher, and replaces the old entry at mPos.
                ccmi.setCommentCount(allsa.get(mPos).getCommunityCommentInfo()
                        .getCommentCount() + 1);
                csam.setCommentObject(allsa.get(mPos).getCommentObject());
                csam.setCommunityUser(allsa.get(mPos).getCommunityUser());
                csam.setLikeInfo(allsa.get(mPos).getLikeInfo());
                csam.setCommunityCommentInfo(ccmi);
                allsa.remove(mPos);
                allsa.add(mPos, csam);
                adapter.notifyDataSetChanged();
                mComment_Edit.setText("");
            } else if (result != null && result.getCode() == -1605) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE).edit().clear().commit();
                } else {
                    getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE).edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity().getSharedPreferences(SQUARETWO, Service.MODE_PRIVATE).edit().clear().commit();
                } else {
                    getActivity().getSharedPreferences(SQUARE, Service.MODE_PRIVATE).edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    /**
     * Community new message broadcast receiver
     *
     */
    public class CommunityBroadCast extends BroadcastReceiver {

        /**
         * On the "community_notify" broadcast the list jumps to the top and reloads the first page
         * with type 0, with no 60-second throttle, and stamps three circle refresh times.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            listView.startLoading();
            if (mFootView != null)
                listView.removeFooterView(mFootView);
            listView.setSelection(0);
            AppUtil.startTask(new MyHttpTask(0, false));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }
    }

    /**
     * Opens the contact picker when the character just typed is @.
     */
    private void atAction(Editable s) {
        // The first text change after a deletion or a text change made by code is skipped once.
        if (isDeleteChar) {
            isDeleteChar = false;
            return;
        }

        int selectionStart = mComment_Edit.getSelectionStart();
        if (s.length() > 0 && s.length() >= selectionStart) {

            char atChar = '\n';
            // Checks the character before the cursor, or the first character when the cursor is at
            // 0.
            if (selectionStart > 0) {
                atChar = s.charAt(selectionStart - 1);
            } else {
                atChar = s.charAt(0);
            }
            if (atChar == ("@".charAt(0))) {
                // The position just after the @ is kept so setContent can delete the @ and insert
                // the chosen tags there.
                cursorIndex = mComment_Edit.getSelectionStart();
                tempCommentID = commentID;
                viva.ch.util.Log.d("ArticleCommentBar——afterTextChanged", "commentID:" + commentID);

                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                List<ContactsInfo> listTest = getContactList(commentID);
                if (listTest == null) {
                    listTest = new ArrayList<ContactsInfo>(0);
                } else if (listTest.size() > 0) {
                    // the size > 0 , check the content
                    String content = mComment_Edit.getText().toString();
                    // Contacts whose "@name" + U+2005 tag is no longer in the text are dropped.
                    // This edits the list stored in atContactsListMap, and i-- keeps the loop from
                    // skipping the next entry after a removal.
                    for (int i = 0; i < listTest.size(); i++) {
                        ContactsInfo info = listTest.get(i);
                        String tag = "@" + info.getNickName() + "\u2005";
                        if (!content.contains(tag)) {
                            listTest.remove(info);
                            i--;
                        }
                    }
                }
                intent.putExtra("selected_contacts", (Serializable) listTest);
                // The current selection is sent to ContactListActivity under request code 100.
                startActivityForResult(intent, 100);
            }
        }
        isDeleteChar = false;
    }

    /**
     * Takes the list picked in the contact picker. After 100 ms it reopens the bar for the level
     * recorded in tempCommentID; showInput then sees tempList and merges the mentions through
     * addAtNickName.
     */
    public void setCommentText(List<ContactsInfo> list) {
        tempList = list;
        viva.ch.util.Log.d("setCommentText", tempList != null ? tempList.size() : "null");
        // The reopen sets the text by code, so the flag stops that change from looking like a new
        // @.
        isDeleteChar = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viva.ch.util.Log.d("tempCommentID", tempCommentID);
                if (tempCommentID != 2) {
                    showInput(selNum, mPos, communityID, nikeName, tagID, userNAME, mObjectType);
                } else {
                    showInput(mChildPosition, mPos, nikeName,
                            userNAME, userID, twoID, communityID, communityCommentId, mObjectType);
                }
                isDeleteChar = false;
            }
        }, 100);

    }

    /**
     * Merges the picker result into the draft: setContent removes stale tags and finds new
     * contacts, then their tags are inserted at cursorIndex and the result is saved as the draft.
     */
    private void addAtNickName(String content) {
        StringBuilder stringBuilder;
        if (!TextUtils.isEmpty(content)) {
            stringBuilder = new StringBuilder(content);
        } else {
            stringBuilder = new StringBuilder("");
        }

        stringBuilder = setContent(tempList, stringBuilder);
        // The picker result is consumed here so later showInput calls restore plain drafts.
        tempList = null;

        if (tempContactsList != null && tempContactsList.size() > 0) {
            StringBuilder tempStringBuilder = new StringBuilder();
            for (ContactsInfo info : tempContactsList) {
                tempStringBuilder.append("@" + info.getNickName() + "\u2005");
            }

            // New tags go in at cursorIndex. Past the end they are appended.
            // Example: "hi " with cursorIndex 3 and Ann picked becomes "hi @Ann" + U+2005, with
            // the cursor at 3 + 5 = 8.
            if (cursorIndex >= 0 && cursorIndex <= stringBuilder.length()) {
                stringBuilder.insert(cursorIndex, tempStringBuilder.toString());
            } else {
                stringBuilder.append(tempStringBuilder.toString());
            }

            tempContactsList = null;
            mComment_Edit.setText(stringBuilder);
            // The cursor goes after the inserted tags, then the merged text is stored as this
            // level's draft.
            mComment_Edit.setSelection(cursorIndex + tempStringBuilder.length());
            reSaveCommentText();

        } else if (!TextUtils.isEmpty(stringBuilder.toString())) {
            mComment_Edit.setText(stringBuilder.toString());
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
     * Reconciles the picker list with the stored list for this level and edits the text to match.
     * It returns the edited text, sets tempContactsList and updates cursorIndex.
     */
    private StringBuilder setContent(List<ContactsInfo> list, StringBuilder stringBuilder) {
        viva.ch.util.Log.d("setContent", cursorIndex + ":" + stringBuilder);
        List<ContactsInfo> srcList = getContactList(commentID);
        if (list != null && list.size() > 0) {
            if (srcList == null) {
                srcList = new ArrayList<ContactsInfo>(0);
            }

            tempContactsList = new ArrayList<ContactsInfo>(3);
            List<ContactsInfo> deleteContactsList = null;
            // A contact is new when it is not stored yet, or when it equals a stored one whose
            // nickname changed; in that case the old entry is queued so its old tag can be
            // removed.
            for (ContactsInfo s : list) {
                if (!srcList.contains(s)) {
                    tempContactsList.add(s);
                } else {
                    for (ContactsInfo o : srcList) {
                        if (o.equals(s) && !o.getNickName().equals(s.getNickName())) {
                            // the nick name in contact is be updated
                            tempContactsList.add(s);
                            if (deleteContactsList == null) {
                                deleteContactsList = new ArrayList<ContactsInfo>(3);
                            }
                            deleteContactsList.add(o);
                            viva.ch.util.Log.d("update_nickname-1", s.getNickName());
                            break;
                        }
                    }
                }
            }

            // New tags carry their own @, so the typed @ is deleted and the cursor moves back.
            // Example: "hi @" with cursorIndex 4 deletes index 3, giving "hi " and cursor 3.
            if (tempContactsList.size() > 0) {
                if (cursorIndex != 0 && cursorIndex >= stringBuilder.length()) {
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                    cursorIndex = stringBuilder.length();
                } else if (cursorIndex > 0) {
                    stringBuilder.delete(cursorIndex - 1, cursorIndex);
                    --cursorIndex;
                } else {
                    stringBuilder.delete(cursorIndex, 1);
                    cursorIndex = 0;
                }
            }

            // Stored contacts missing from the picker list lose their tag, and the cursor moves
            // back by the tag length when the tag was before it.
            for (ContactsInfo o : srcList) {
                if (!list.contains(o)) {
                    String target = "@" + o.getNickName() + "\u2005";
                    int index = stringBuilder.indexOf(target);
                    stringBuilder.delete(index, index + target.length());
                    if (index < cursorIndex) {
                        cursorIndex = cursorIndex - target.length();
                    }
                }
            }

            // Tags carrying a renamed contact's old nickname are removed the same way, but only
            // when found.
            if (deleteContactsList != null) {
                for (ContactsInfo info : deleteContactsList) {
                    String target = "@" + info.getNickName() + "\u2005";
                    int index = stringBuilder.indexOf(target);
                    if (index != -1) {
                        stringBuilder.delete(index, index + target.length());
                        if (index < cursorIndex) {
                            cursorIndex = cursorIndex - target.length();
                        }
                    }
                    viva.ch.util.Log.d("update_nickname-2", stringBuilder);
                }
            }

            // The picker list becomes the stored list for this level.
            removeContactList(commentID);
            saveContactList(list, commentID);
        } else if (srcList != null && srcList.size() > 0) {
            for (ContactsInfo o : srcList) {
                String target = "@" + o.getNickName() + "\u2005";
                int index = stringBuilder.indexOf(target);
                if (index != -1) {
                    stringBuilder.delete(index, index + target.length());
                    if (index < cursorIndex) {
                        cursorIndex = cursorIndex - target.length();
                    }
                }
            }


            removeContactList(commentID);
        }

        return stringBuilder;
    }


    /**
     * Lookups use the reply level as the key; a level with no picks returns null.
     */
    private List<ContactsInfo> getContactList(int commentID) {
        return atContactsListMap.get(commentID);
    }

    private void removeContactList(int commentID) {
        atContactsListMap.remove(commentID);
    }

    /**
     * A null list is ignored, so it never replaces an existing entry.
     */
    private void saveContactList(List<ContactsInfo> list, int commentID) {
        if (list == null) {
            return;
        }
        atContactsListMap.put(commentID, list);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void hideHeader() {
    }

    @Override
    public void onLoadMore(XExpandableListView view) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition) {
    }
}
