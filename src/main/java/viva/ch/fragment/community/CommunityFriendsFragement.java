/*
 * Shows a community friends feed as an expandable list: each group is a post from allsa, its
 * children are rows for replies, and an inline comment bar lets the user reply to a post or to a
 * single reply. MyHttpTask loads the newest page with newTimeStamp and replaces allsa.
 * MyLoadMoreHttpTask appends older pages with oldTimeStamp when the list is scrolled to its end.
 * Both write the whole list to a serialized cache that initLocalFile reads back when the device
 * starts offline. Unsent text is kept as a draft in two SharedPreferences files, keyed by post or
 * reply ID. @mentions chosen through ContactListActivity are kept per commentID and turned into
 * contentMeta when CommitTask posts.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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

/**
 * The fragment is its own touch, scroll, click, pull-to-refresh and Handler callback listener, so
 * all list and button events come back to the methods below. ScrollTabHolder lets a host tab
 * container drive adjustScroll and ask isRefreshing.
 */
public class CommunityFriendsFragement extends BaseFragment implements View.OnTouchListener,
        AbsListView.OnScrollListener, View.OnClickListener, ScrollTabHolder, XExpandableListView.IXListViewListener,
        Handler.Callback {

    /**
     * Replaced by a new instance over the same allsa list on every successful MyHttpTask load; the
     * other paths only call notifyDataSetChanged on it.
     */
    CommunitySquareAdapter adapter;
    public XExpandableListView listView;
    private Context mAppContext;
    /**
     * Backing list shared with the adapter, where group positions index into it (mPos,
     * groupPosition). A refresh clears and refills it in place, load-more appends to it, and
     * CommitTask swaps one entry.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
    /**
     * Reports keyboard state changes to the listener set in setCommentBar.
     */
    KeyboardListenRelativeLayout comment_menu;
    private TextView mCommentLoad;

    private TextView mComment_Comment;

    private CircularProgress mProgressBar; // 加载更多进度

    private Handler mHandler;

    private View mFootView;

    private LinearLayout mDefaultView;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private EditText mComment_Edit;
    private RelativeLayout mComment_Count_l;
    /**
     * Time of the last accepted refresh in milliseconds; onRefresh and toUp ignore requests made
     * within 60 000 ms of it.
     */
    private long loadTime = 0;
    private RelativeLayout input_layout;
    /**
     * Caret position just after a typed '@', captured in atAction; setContent and addAtNickName
     * move it as mention tokens are removed or inserted.
     */
    private int cursorIndex;
    private boolean isNeedScroll = false;
    /**
     * Paging cursors returned by the server. Load-more sends oldTimeStamp to get older items,
     * MyHttpTask sends newTimeStamp; both start at 0.
     */
    private long oldTimeStamp = 0;
    private long newTimeStamp = 0;
    /**
     * Set by onRefresh and cleared at the end of every onScrollStateChanged, so a scroll-idle
     * event during a pull does not also start load-more.
     */
    private boolean isPullRefrsh = false;
    /**
     * True once a page or the cache is judged complete (fewer than 8 fetched items, or fewer than
     * 20 cached rows); blocks load-more.
     */
    private boolean isFinish = false;
    /**
     * totcl and lastVisibleIndex are refreshed in onScroll; load-more starts when they are equal,
     * meaning the last row is on screen.
     */
    private int totcl;
    private int lastVisibleIndex;

    /**
     * Prevents overlapping load-more requests: loadMore clears it and MyLoadMoreHttpTask restores
     * it. Empty feeds and a missing cache also clear it.
     */
    private boolean enableLoad = true;

    /**
     * Post ID the input bar currently targets; also the draft key in the FRIENDS preferences file.
     */
    String communityID;
    String nikeName;
    String tagID = "";
    /**
     * ID of the reply being answered; draft key in the FRIENDSTWO preferences file.
     */
    String twoID;
    /**
     * Group index into allsa that CommitTask updates after a successful post.
     */
    int mPos;
    String content = "";
    int mObjectType;
    int mChildPosition;
    CommunityActivity activity = null;
    /**
     * Names of the two preference files holding drafts: FRIENDS for post replies, FRIENDSTWO for
     * replies to comments.
     */
    String FRIENDS = "COMMUNITYFRIENDS";
    String FRIENDSTWO = "COMMUNITYFRIENDSTWO";
    /**
     * Toggled by showInput, HideInputManager and the keyboard listener; the listener uses it so
     * each keyboard state is acted on once per cycle.
     */
    Boolean mInputShow = false;
    private RelativeLayout failed_layout;
    private View mProgressView;

    /**
     * Key under which FileUtil stores the serialized feed.
     */
    String cacheFileId = "community_friends_cache";
    CommunityBroadCast communityBroadCast;

    /**
     * Last target opened by showInput: clickTwo for posts, clickThree for replies. Opening the
     * same target again closes the input instead. HideInputManager resets both to empty.
     */
    String clickTwo = "";
    String clickThree = "";
    View view;

    /**
     * 0 until showInput runs, 1 after the post-reply overload, 2 after the reply-to-comment
     * overload. It selects the draft file, the commit type, the grade of the local copy and the
     * key in atContactsListMap.
     */
    int commentID = 0;
    /**
     * Set from selectNum or the list row count; a value of 0 or less opens the input without
     * scrolling the list.
     */
    int selNum = 0;
    String userNAME = "";
    int userID = 0;
    String userName = "";
    /**
     * Set true when the keyboard listener reports state -3, and false on -2 and in
     * HideInputManager. While it is true, the post-reply showInput and both copyUserComment
     * overloads only close the input.
     */
    private boolean mIsHideKeyBorad = false;
    String communityCommentId = "";
    /**
     * While true, the TextWatcher skips draft saving and @ detection, so programmatic setText
     * calls neither persist text nor open the contact picker. It is cleared when the keyboard
     * listener reports -3.
     */
    private Boolean mHideInput = true;
    /**
     * Both are persisted through SharedPreferencesUtil and measured once in getKeyboardHeight
     * while still 0 or less. They feed the scroll offsets in showInput and replyUserComment.
     */
    int keyboardHeight = 0;
    int mTop = 0;
    /**
     * Group and child positions joined as decimal text, for example group 3 child 0 gives "30".
     * The reply-to-comment showInput compares it to tell a new row from a repeated tap.
     */
    String pooos = "";
    int lastVisibleItem = 0;
    
    /**
     * Mentioned contacts per commentID key. setContent saves a list, atAction and the DEL handler
     * prune it, and CommitTask reads it and then removes it.
     */
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
    /**
     * tempList holds the contacts passed to setCommentText until addAtNickName consumes it;
     * tempContactsList holds only the contacts that setContent found to be new, which are then
     * inserted as tokens.
     */
    private List<ContactsInfo> tempContactsList, tempList;
    /**
     * Set on DEL key-down and by setCommentText so atAction ignores text changes caused by
     * deletions or reinsertion; atAction resets it afterwards.
     */
    private boolean isDeleteChar = false;
    /**
     * commentID at the moment '@' was typed; setCommentText uses it to pick which showInput
     * overload to reopen.
     */
    private int tempCommentID = -1;

    /**
     * Inflates the layout and registers a receiver for "community_notify", which onDestroyView
     * unregisters. It wires the list and comment bar, then either shows the cache when offline or
     * starts the first load with MyHttpTask(0, false).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.community_square, container, false);
        mHandler = new Handler(this);
        IntentFilter intentFilter = new IntentFilter("community_notify");
        communityBroadCast = new CommunityBroadCast();
        getActivity().registerReceiver(communityBroadCast, intentFilter);
        activity = (CommunityActivity) getActivity();
        listView = (XExpandableListView) view
                .findViewById(R.id.community_square_ListView);
        getArguments();

        listView.setIsCommunity(true);

        // mAppContext was set in onAttach, which runs before this method, so the footer and
        // adapter get the host activity as their context.
        mFootView = LayoutInflater.from(mAppContext).inflate(
                R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView
                .findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView
                .findViewById(R.id.comment_footer_progress);
        adapter = new CommunitySquareAdapter(mAppContext, CommunityFriendsFragement.this,
                allsa);
        listView.setAdapter(adapter);

        listView.setGroupIndicator(null);
        // Consuming every group click keeps groups from collapsing; after each data change the
        // code expands every group itself.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {

                return true;
            }
        });

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);

        // The list's built-in paging and footer are turned off; paging is driven by
        // onScrollStateChanged with the separate mFootView.
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);
        mDefaultView = (LinearLayout) view
                .findViewById(R.id.activity_community_default_view);
        view.findViewById(R.id.community_friends_to_botton)
        .setOnClickListener(this);
        failed_layout = (RelativeLayout) view
                .findViewById(R.id.activity_community_failed);
        netConnectionFailedImg = (ImageView) view
                .findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view
                .findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        mProgressView = view.findViewById(R.id.sign_progressbar);

        input_layout = (RelativeLayout) view
                .findViewById(R.id.vcomm_content_input);
        mComment_Count_l = (RelativeLayout) view
                .findViewById(R.id.comment_menu_commit_num_l);
        // The count area is hidden and the commit button shown; the input row stays hidden until
        // showInput makes it visible.
        mComment_Count_l.setVisibility(View.GONE);
        mComment_Comment = (TextView) view.findViewById(R.id.comment_menu_commit);
        mComment_Comment.setVisibility(View.VISIBLE);
        mComment_Edit = (EditText) view.findViewById(R.id.comment_menu_edit);
        comment_menu = (KeyboardListenRelativeLayout) view
                .findViewById(R.id.comment_menu_layout);
        mComment_Edit.setLongClickable(true);
        setCommentBar();
        input_layout.setVisibility(View.GONE);

        // With no network, only the serialized cache is shown; otherwise the first page is fetched
        // with manual 0 and the list's own loading indicator.
        if (!NetworkUtil.isNetConnected(mAppContext)) {
            initLocalFile();
        } else {
            AppUtil.startTask(new MyHttpTask(0,false));
        }
        return view;
    }

    /**
     * The argument is ignored; the list always jumps to group 0.
     */
    @Override
    public void setListViewPos(int arg0) {
        listView.setSelectedGroup(0);
    }

    /**
     * Restores the keyboard height and top offset measured in an earlier session so the first
     * scroll can use them.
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
        // Closes any open input before resuming; this also clears clickTwo and clickThree, so the
        // next showInput opens instead of toggling closed.
        HideInputManager();
        super.onResume();
    }

    /**
     * Puts the commit button in its inactive style and restores the draft for the current target.
     * It then attaches the focus, keyboard-state, text and DEL-key listeners that drive the rest
     * of the comment bar.
     */
    private void setCommentBar() {
        mComment_Comment.setOnClickListener(this);
        mComment_Comment.setBackgroundResource(R.drawable.channel_default);
        mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
        String commentContent;
        // commentID is 0 on first call, so the FRIENDS file and communityID are used until a reply
        // overload has run.
        if (commentID == 2) {
            commentContent = getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE)
                    .getString(twoID, null);
        } else {
            commentContent = getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE)
                    .getString(communityID, null);
        }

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
                // Losing focus closes the whole input row, not just the keyboard.
                if (!hasFocus) {
                    HideInputManager();
                }
            }
        });

        comment_menu
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        switch (state) {
                            // Runs only when mInputShow is false, then sets it so repeated -2
                            // reports do nothing more. The posted runnable shows the tab bar again
                            // and refreshes the adapter on a later main-loop turn.
                            case -2:
                                if (!mInputShow) {
                                    input_layout.setVisibility(View.GONE);
                                    TabHome.show();
                                    mInputShow = true;
                                    activity.setCanBack(false);
                                    Handler handler = new Handler(
                                            Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            TabHome.show();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                mIsHideKeyBorad = false;
                                break;
                            // Runs only when mInputShow is true: it shows the input row, hides the
                            // tab bar, records keyboard metrics once and clears mInputShow.
                            // Clearing mHideInput marks later edits as user typing.
                            case -3:
                                if (mInputShow) {
                                    input_layout.setVisibility(View.VISIBLE);
                                    TabHome.hide();
                                    getKeyboardHeight();
                                    mInputShow = false;
                                    activity.setCanBack(true);
                                }
                                mIsHideKeyBorad = true;
                                
                                 mHideInput = false;
                                break;
                            default:
                                break;
                        }
                    }
                });

        mComment_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            	// Only user edits activate the commit button, save the draft and check for a typed
            	// '@'.
            	if(!mHideInput){
                mComment_Comment.setTextColor(Color.WHITE);
                mComment_Comment
                        .setBackgroundResource(R.drawable.commit_comment_day);
                reSaveCommentText();
                atAction(mComment_Edit.getText());
            	}
                // Text that is empty or only whitespace puts the button back in its inactive style
                // and restores the reply hint naming userNAME.
                if (arg0.toString().trim().isEmpty()) {
                    mComment_Comment
                            .setBackgroundResource(R.drawable.channel_default);
                    mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
                    mComment_Edit.setHint("回复" + userNAME + ":");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }
        });
        mComment_Edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_DEL) {
                    if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
                        isDeleteChar = true;
                        //删除记录的@name
                        int curIndex = mComment_Edit.getSelectionStart();
                        String curString = mComment_Edit.getText().toString();

                        if (curIndex > 0) {
                            String curChar = curString.substring(curIndex - 1,
                                    curIndex);
                            if ("\u2005".equals(curChar)) {
                                List<ContactsInfo> contacts = getContactList(commentID);
                                if (contacts == null) return false;
                                for (ContactsInfo cInfo : contacts) {
                                	String name = cInfo.getNickName();
                                    // Uses the first occurrence of the name, so only a contact
                                    // whose first occurrence ends exactly at the caret is removed.
                                    int nameIndex = curString.indexOf(name);
                                    int end = nameIndex + name.length() + 1;
                                    if (end == curIndex) {
                                        contacts.remove(cInfo);
                                        mComment_Edit.getText().delete(nameIndex, end);
                                        break;
                                    }
                                }
                            }
                        }
                        Log.d("onKey", mComment_Edit.getText());
                    } else {
                        // Cleared on key-up so later typing is checked for '@' again.
                        isDeleteChar = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears the whole preference file before writing, so each file holds at most one draft, the
     * one for the latest target. commit() writes synchronously on the UI thread.
     */
    private void reSaveCommentText() {
        if (commentID == 2) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE)
                    .edit();
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(twoID, content);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE)
                    .edit();
            editor.clear();
            content = mComment_Edit.getText().toString();
            editor.putString(communityID, content);
            editor.commit();
        }
    }

    /**
     * Reads the visible window frame while the keyboard is up. It stores rect.top as mTop and
     * rect.height() as keyboardHeight, each only when not yet known, so the stored height is that
     * visible frame height.
     */
    private void getKeyboardHeight() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        if (mTop <= 0) {
            mTop = rect.top;
            SharedPreferencesUtil.setTopHeight(mAppContext, mTop);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = rect.height();
            SharedPreferencesUtil.setKeyboardHeight(mAppContext, keyboardHeight);
        }
    }

    /**
     * Opens the input bar to reply to the post at group pos and sets commentID to 1. It returns
     * early to close the input when mIsHideKeyBorad is set or when the same communityID is tapped
     * twice (clickTwo). When selectNum is 0 or less the bar opens in place. Otherwise the list is
     * rebuilt, group pos is selected and scrolled above the keyboard. Pending contacts from
     * setCommentText, or else the saved draft, then fill the edit box.
     */
    public void showInput(int selectNum, int pos, String communityId, String nickName, String tagId, String userName, int objectType) {
    	if (mIsHideKeyBorad) {
            HideInputManager();
    	} else {
    		selNum = selectNum;

    		this.userName = userName;
    		userNAME = userName;
    		clickThree = "";
    		communityID = communityId;
    		mObjectType = objectType;
    		tagID = tagId;
    		mPos = pos;
    		nikeName = nickName;
    		commentID = 1;
    		if (!clickTwo.equals(communityID)) {

        		if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
        			replyUserComment(pos,-1);
        			return;
        		}
    			
    			activity.setCanBack(false);
    			if (selectNum <= 0) {
    				input_layout.setVisibility(View.VISIBLE);
                    TabHome.hide();
    				mComment_Edit.requestFocus();
    				String commentContent = getActivity().getSharedPreferences(
    						FRIENDS, Context.MODE_PRIVATE).getString(communityID, null);
                    
                    // Contacts returned from the picker take priority; addAtNickName merges them
                    // into the stored draft.
                    if (tempList != null) {
                    	addAtNickName(commentContent);
                    }else if (!TextUtils.isEmpty(commentContent)) {
    					mComment_Edit.setText(commentContent);
    					mComment_Edit.setSelection(commentContent.length());
    				} else {
    					// mHideInput is set before setText("") so the watcher treats the clear as
    					// programmatic and does not save an empty draft.
    					mComment_Edit
    							.setHint("回复" + this.userName + ":");
    					mHideInput = true;
    					mComment_Edit.setText("");
    					mComment_Edit.setSelection(0);
    				}
    				if (!mIsHideKeyBorad) {
    					InputMethodManager imm = (InputMethodManager) mAppContext
    							.getSystemService(Context.INPUT_METHOD_SERVICE);
    					imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
    				}
    				// Recording clickTwo makes a second tap on the same post close the input.
    				mInputShow = true;
    				clickTwo = communityID;
    				return;
    			}
    			// Setting the adapter again rebuilds the list, which loses expansion state, so
    			// every group is expanded before the selection.
    			listView.setAdapter(adapter);
    			for (int i = 0; i < adapter.getGroupCount(); i++) {
    				listView.expandGroup(i);
    			}
    			listView.setSelectedChild(pos, 0, true);
    			Handler handler = new Handler(Looper.getMainLooper());
    			// Runs on a later main-loop turn after the selection request. Example with
    			// keyboardHeight 1000, comment_menu height 100, mTop 50, top bar 120 and header
    			// 200: -1000+100+50+50-120+200 = -720 is passed to scrollVertical.
    			handler.post(new Runnable() {
    				public void run() {
                        float mHomeTopbarHeight = mAppContext.getResources()
                                .getDimension(R.dimen.top_bar_height);

                        float headerHeight = mAppContext.getResources()
                                .getDimension(
                                        R.dimen.homepage_category_bar_height)
                                + TabHome.tabHomeInstance.titleBar
                                        .getMeasuredHeight();
    					if (!mIsHideKeyBorad) {
                            listView.scrollVertical(
                                    listView,
                                    getActivity(),
                                    (int) (-keyboardHeight
                                            + comment_menu.getMeasuredHeight()
                                            + mTop + mTop
                                            - mHomeTopbarHeight + headerHeight));
    					} else {
                            listView.scrollVertical(listView,
                                    getActivity(), (int) (-keyboardHeight
                                            + mHomeTopbarHeight));
    					}
    				}
    			});

    			input_layout.setVisibility(View.VISIBLE);
                TabHome.hide();
    			mComment_Edit.requestFocus();

    			String commentContent = getActivity().getSharedPreferences(
    					FRIENDS, Context.MODE_PRIVATE).getString(communityID, null);
                if (tempList != null) {
                	addAtNickName(commentContent);
                } else if (!TextUtils.isEmpty(commentContent)) {
    				mComment_Edit.setText(commentContent);
    				mComment_Edit.setSelection(commentContent.length());
    			}

    			else {
    				mComment_Edit.setHint("回复" + this.userName + ":");
    				mHideInput = true;
    				mComment_Edit.setText("");
    				mComment_Edit.setSelection(0);
    			}

    			if (!mIsHideKeyBorad) {
    				InputMethodManager imm = (InputMethodManager) mAppContext
    						.getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
    			}

    			mInputShow = true;
    			clickTwo = communityID;
    		} else {
                HideInputManager();
    		}
    	}
    }

    /**
     * Opens the input bar to reply to reply childPosition under group pos; commentID becomes 2 and
     * drafts are kept under twoID in FRIENDSTWO. A new twoID takes the first branch. The same
     * twoID on a different row (pooos) takes the second branch. A repeat tap on the same row
     * closes the input. The target row is selected at childPosition + 1.
     */
    public void showInput(int childPosition, int pos, String community_nick_name, String user_name, int user_id, String community_two_id, String community_id, String CommunityCommentId, int objectType) {
    	// The flat row count is positive once the list has rows, so replyUserComment normally
    	// takes its scrolling path for replies.
    	selNum = listView.getCount();
    	commentID = 2;
    	clickTwo = "";
    	mChildPosition = childPosition;
    	mPos = pos;
    	nikeName = community_nick_name;
    	userNAME = user_name;
    	userID = user_id;
    	mObjectType = objectType;
    	twoID = community_two_id;
    	communityID = community_id;
    	communityCommentId = CommunityCommentId;
    	if (!clickThree.equals(twoID)) {
    		pooos = "" + pos + childPosition;

            // With the keyboard up and a non-empty draft, it offers replyUserComment's dialog
            // instead of switching targets; the child passed is already offset by one.
            if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
        			replyUserComment(pos,childPosition+1);
                return;
            }

    		activity.setCanBack(false);
    		listView.setAdapter(adapter);
    		for (int i = 0; i < adapter.getGroupCount(); i++) {
    			listView.expandGroup(i);
    		}
    		// The selected child is childPosition + 1 here, whereas the post-reply path selects
    		// child 0 of the group.
    		listView.setSelectedChild(pos, childPosition + 1, true);
    		Handler handler = new Handler(Looper.getMainLooper());
    		handler.post(new Runnable() {
    			public void run() {
                    float mHomeTopbarHeight = mAppContext.getResources()
                            .getDimension(R.dimen.top_bar_height);
                    float headerHeight = mAppContext.getResources()
                            .getDimension(
                                    R.dimen.homepage_category_bar_height)
                            + TabHome.tabHomeInstance.titleBar
                                    .getMeasuredHeight();
    				if (!mIsHideKeyBorad) {
                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight
                                        + comment_menu.getMeasuredHeight()
                                        + mTop + mTop - mHomeTopbarHeight + headerHeight));
    				} else {
                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight + mHomeTopbarHeight));
    				}
    			}
    		});

    		input_layout.setVisibility(View.VISIBLE);
            TabHome.hide();
    		mComment_Edit.requestFocus();
    		String commentContent = getActivity().getSharedPreferences(
    				FRIENDSTWO, Context.MODE_PRIVATE).getString(twoID, null);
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

    			InputMethodManager imm = (InputMethodManager) mAppContext
    					.getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
    		}

    		mInputShow = true;
    		// Recording clickThree, together with pooos, lets a repeat tap on the same row fall
    		// through to HideInputManager.
    		clickThree = twoID;
    	} else if (!pooos.equals("" + pos + childPosition)) {

    		// Same opening steps as the branch above, for a different row that has the same twoID.
    		pooos = "" + pos + childPosition;
    		activity.setCanBack(false);
    		listView.setAdapter(adapter);
    		for (int i = 0; i < adapter.getGroupCount(); i++) {
    			listView.expandGroup(i);
    		}
    		listView.setSelectedChild(pos, childPosition + 1, true);
    		Handler handler = new Handler(Looper.getMainLooper());
    		handler.post(new Runnable() {
    			public void run() {
                    float mHomeTopbarHeight = mAppContext.getResources()
                            .getDimension(R.dimen.top_bar_height);
                    float headerHeight = mAppContext.getResources()
                            .getDimension(
                                    R.dimen.homepage_category_bar_height)
                            + TabHome.tabHomeInstance.titleBar
                                    .getMeasuredHeight();
    				if (!mIsHideKeyBorad) {

                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight
                                        + comment_menu.getMeasuredHeight()
                                        + mTop + mTop - mHomeTopbarHeight + headerHeight));
    				} else {
                        listView.scrollVertical(listView, getActivity(),
                                (int) (-keyboardHeight + mHomeTopbarHeight));
    				}
    			}
    		});

    		input_layout.setVisibility(View.VISIBLE);
            TabHome.hide();
    		mComment_Edit.requestFocus();
    		String commentContent = getActivity().getSharedPreferences(
    				FRIENDSTWO, Context.MODE_PRIVATE).getString(twoID, null);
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

    			InputMethodManager imm = (InputMethodManager) mAppContext
    					.getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
    		}

    		mInputShow = true;
    		clickThree = twoID;

    	} else {
            HideInputManager();
    	}
    }

    /**
     * Builds a header view sized by VivaApplication.config.setNullLayoutHeight, whose empty area
     * sends clicks to onClick.
     */
    private View initHeader(int position) {
        View view = LayoutInflater.from(mAppContext).inflate(R.layout.vcomm_list_header, listView, false);
        VivaApplication.config.setNullLayoutHeight(view);
        view.findViewById(R.id.vcomm_lv_empty_header).setOnClickListener(this);
        return view;
    }

    /**
     * Pull-to-refresh throttled to once per minute: with loadTime 100 000 and now 130 000, the
     * difference of 30 000 is under 60 000, so the indicators stop and nothing loads. Otherwise
     * the footer is removed and MyHttpTask(1, true) runs without calling startLoading again.
     * Refresh times are also stamped for the square, friends and master tabs.
     */
    @Override
    public void onRefresh(XExpandableListView xListView) {
        isPullRefrsh = true;
        long timeStamp = System.currentTimeMillis();
        if (timeStamp - loadTime < 60 * 1000) {
            listView.stopLoadMore();
            listView.stopRefresh();
            return;
        } else {
            loadTime = timeStamp;
        }
        if (mFootView != null) {
            listView.removeFooterView(mFootView);
        }
        AppUtil.startTask(new MyHttpTask(1,true));
        activity.setSquareRefrenceTime(System.currentTimeMillis());
        activity.setFriendsRefrenceTime(System.currentTimeMillis());
        activity.setMasterRefrenceTime(System.currentTimeMillis());
    }

    /**
     * Scrolls to the top and reloads under the same one-minute throttle; within the window the
     * indicators stop after 500 ms instead. b also stamps the square, master and topic tabs.
     */
    public void toUp(Boolean b) {
        listView.startLoading();
        if (mFootView != null) {
            listView.removeFooterView(mFootView);
        }

        listView.setSelection(0);
        long timeStamp = System.currentTimeMillis();
        if (timeStamp - loadTime < 60 * 1000) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            };
            handler.postDelayed(runnable, 500);
            return;
        }
        loadTime = timeStamp;
        AppUtil.startTask(new MyHttpTask(1,false));
        activity.setFriendsRefrenceTime(System.currentTimeMillis());
        if (b) {
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
            activity.setTopicRefrenceTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onLoadMore(XExpandableListView xListView) {
    }

    /**
     * Any touch on the list closes the input; returning false still lets the list scroll and click
     * normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HideInputManager();
        return false;
    }

    /**
     * Reset point for the comment bar: hides the keyboard and input row, shows the tab bar and
     * lets the activity handle back again. Clearing clickTwo and clickThree means the next
     * showInput on the same target opens rather than closes. It is called from onResume, focus
     * loss, list touches, dialog cancel and after commits.
     */
    public void HideInputManager() {
        activity.setCanBack(true);
        mComment_Edit.clearFocus();

        if (mComment_Edit != null) {
            InputMethodManager imm = (InputMethodManager) mAppContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mComment_Edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        input_layout.setVisibility(View.GONE);
        TabHome.show();
        mInputShow = false;
        mIsHideKeyBorad = false;
        mHideInput = true;
        clickTwo = "";
        clickThree = "";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more starts only when scrolling stops with the last row visible and no finished
        // flag, no pull in progress and no request pending. Example: 25 rows in total, first
        // visible 20 and 5 visible gives lastVisibleIndex 25, which equals totcl.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == totcl && !isFinish && !isPullRefrsh && enableLoad) {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (NetworkUtil.isNetConnected(mAppContext)) {
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                loadMore();
            } else {
                // Offline, the spinner is reset after 100 ms and a network toast is shown;
                // enableLoad was not cleared, so a later idle event can try again.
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
        // Cleared on every scroll state change, so the pull guard lasts only until the next one.
        isPullRefrsh = false;
    }

    /**
     * Forwards scroll positions to the host with this page's mPosition. It records the values the
     * idle check compares and whether content is taller than the visible rows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mTabHolder != null) {
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;

        if (totalItemCount > visibleItemCount) {
            isNeedScroll = true;
        } else {
            isNeedScroll = false;
        }

    }

    /**
     * enableLoad is cleared before the task starts and restored only in
     * MyLoadMoreHttpTask.onPostExecute, so load-more requests never overlap.
     */
    private void loadMore() {
        enableLoad = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    /**
     * Fetches the next older page: oldTimeStamp as the older cursor, 0 for the newer one, and
     * manual 1.
     */
    public class MyLoadMoreHttpTask extends AsyncTask<Object, Void, Result<CommunityMessageList>> {

        @Override
        protected Result<CommunityMessageList> doInBackground(Object... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getCommunityFriendes(oldTimeStamp, 0, 1);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            // A null result, missing data, non-zero code or a returned oldTimeStamp of 0 ends the
            // request. With code 0 it ends silently; otherwise a network toast is shown.
            // enableLoad is restored in both cases.
            if (result == null || result.getData() == null || result.getCode() != 0 || result.getData().getOldTimeStamp() == 0) {
                if (result != null && result.getCode() == 0) {
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                } else {
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
                enableLoad = true;
                return;
            }
            // A non-empty page advances both cursors, appends to allsa, expands every group and
            // rewrites the cache with the whole list.
            if (result.getData().getCommunitySquareAllModels() != null
                    && result.getData().getCommunitySquareAllModels().size() > 0) {
                oldTimeStamp = result.getData().getOldTimeStamp();
                newTimeStamp = result.getData().getNewTimeStamp();
                allsa.addAll(result.getData().getCommunitySquareAllModels());

                adapter.notifyDataSetChanged();

                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }

                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                writeFriendsFile(allsa);
            } else if (result.getData().getCommunitySquareAllModels() != null
                    && result.getData().getCommunitySquareAllModels().size() <= 0) {
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
            }
            enableLoad = true;
        }

    }

    /**
     * Page index and listener are supplied by the host through setPosition and setListener;
     * onScroll forwards to the listener only when it is set.
     */
    private int mPosition;
    private ScrollTabHolder mTabHolder;

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setListener(ScrollTabHolder mTabHolder) {
        this.mTabHolder = mTabHolder;
    }

    /**
     * Aligns the list with a header height chosen by the host. A call with scrollHeight 0 when the
     * list is already past its first row does nothing. Otherwise row 2 is placed scrollHeight
     * pixels from the top. With isSmooth and a first visible row beyond 2 (say 5 at top -30),
     * setSelectionFromTop(5, -30) puts the earlier position back.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isSmooth) {
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int headerVisibleHeight = 0;
        View view = listView.getChildAt(0);
        if (view != null) {
            headerVisibleHeight = view.getTop();
        }
        listView.setSelectionFromTop(2, scrollHeight);

        if (isSmooth) {
            if (firstVisiblePosition > 2) {// 判断第一个显示的item的位置
                listView.setSelectionFromTop(firstVisiblePosition, headerVisibleHeight);
            }
        }
    }

    /**
     * On a "community_notify" broadcast, jumps to the top and reloads with manual 0 without the
     * one-minute throttle, then stamps refresh times for the friends, square and master tabs.
     */
    public class CommunityBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            listView.startLoading();
            if (mFootView != null) {
                listView.removeFooterView(mFootView);
            }

            listView.setSelection(0);
            AppUtil.startTask(new MyHttpTask(0,false));
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }

    }

    /**
     * Clearing the text first means any draft the watcher writes for that change is removed by the
     * clears that follow. Drafts from all four preference files are dropped, and the receiver from
     * onCreateView is unregistered before super.
     */
    @Override
    public void onDestroyView() {
        mComment_Edit.setText("");
        getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).edit().clear()
                .commit();
        getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", Context.MODE_PRIVATE)
                .edit().clear().commit();
        getActivity()
                .getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", Context.MODE_PRIVATE)
                .edit().clear().commit();
        getActivity().unregisterReceiver(communityBroadCast);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_friends_to_botton:
                activity = (CommunityActivity) getActivity();
                activity.toMaster();
                break;
            // Text that is empty or only whitespace shows a prompt toast and nothing is sent.
            case R.id.comment_menu_commit:
                PingBackUtil.JsonToString(new PingBackBean("011730005", "", "01167", ""), mAppContext);
                content = mComment_Edit.getText().toString();

                String version = String.valueOf(content);
                if (TextUtils.isEmpty(content.trim()) || version==null) {
                    ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
                    return;
                }
                
                // CommitTask gets a snapshot of commentID; it reads the other target fields from
                // the fragment when it runs.
                AppUtil.startTask(new CommitTask(content, commentID));
                break;

            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry from the failure view runs only when a network is connected, showing the
                // progress view while MyHttpTask(1, true) loads.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new MyHttpTask(1,true));
                } else {
                    ToastUtils.instance().showTextToast(
                            R.string.network_not_available);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts the text from the comment bar. On success it inserts a local copy at the top of the
     * group's reply list, so the feed updates without a new fetch. Specific failure codes close
     * the input and drop the draft.
     */
    private class CommitTask extends
            AsyncTask<Void, Void, Result<String>> {

        String commentContent;
        int commentID;
        long commitTime;
        String commentMeta;
        DialogFragment dialog;

        public CommitTask(String commentContent, int commentID) {
            this.commentContent = commentContent;
            this.commentID = commentID;
        }

        /**
         * Shows a loading dialog through the fragment manager; onPostExecute dismisses it allowing
         * state loss.
         */
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... params) {
            try {
                // Builds mention metadata from the stored contacts for this commentID; any
                // exception is logged and the comment is sent without it.
                List<ContactsInfo> atData = getContactList(commentID);
                if (atData != null && atData.size() > 0) {
                    commentMeta = StringUtil.getContentMeta(atData, this.commentContent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            // commentID 2 sends type 3 with the replied user's id, name and communityCommentId;
            // any other value sends type 2 with empty reply fields. communityID, mObjectType,
            // nikeName and userNAME are read from the fragment at this point.
            if (commentID == 2) {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.commitComment(communityID,
                        mObjectType + "", nikeName, commentContent, "", "", "",
                        "", 3, communityID, userID, userNAME, communityCommentId, commentMeta);
            } else {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.commitComment(communityID,
                        mObjectType + "", nikeName, commentContent, "", "", "",
                        "", 2, communityID, 0, "", "", commentMeta);
            }
        }

        protected void onPostExecute(Result<String> result) {
        	if (dialog != null) {
        		dialog.dismissAllowingStateLoss();
        	}
        	// Success closes the input and drops the draft file for this kind of reply.
        	if (result != null && result.getCode() == 0) {
        		HideInputManager();

                if (commentID == 2) {
                    getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).edit().clear().commit();
                } else {
                    getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).edit().clear().commit();
                }

                CommunitySquareAllModel csa = new CommunitySquareAllModel();
                CommunityCommentInfo cci = new CommunityCommentInfo();
                List<CommentList> comm = new ArrayList<CommentList>();
                CommentList commList = new CommentList();
                commList.setNickName(nikeName);
                commList.setCommunityCommentId(communityID);
                // Read from the edit box, which HideInputManager leaves untouched; it must be read
                // before the setText("") at the end of this branch.
                commList.setCommentContent(mComment_Edit.getText().toString());
                commList.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                commList.setReplyName(userNAME);
                commList.setReplyUid(userID);
                // Grade is commentID + 1: 2 for a post reply, 3 for a reply to a comment.
                commList.setGrade(commentID + 1);
                // Adds to the group's existing reply list; the list created above is discarded.
                comm = allsa.get(mPos).getCommunityCommentInfo().getCommentList();
                // When more than nine replies are held, the one at index 9 is removed, so a
                // ten-entry list is still ten after the insert below.
                if (comm.size() > 9) {
                    comm.remove(9);
                }

                // commentMeta is parsed as comma-separated start:end:uid triples, for example
                // "0:4:12,10:15:34" gives two ContentMeta entries. Pieces without exactly three
                // parts are skipped, and a number that fails to parse stops the loop while keeping
                // the entries already added.
                if (!TextUtils.isEmpty(commentMeta)) {
                    List<CommentListNewModel.ContentMeta> content = new ArrayList<CommentListNewModel.ContentMeta>(3);
                    String[] contentMeta = commentMeta.split(",");
                    try{
                        for (String c : contentMeta) {
                            String[] params = c.split(":");
                            if (params.length == 3) {
                                int start = Integer.parseInt(params[0]);
                                int end = Integer.parseInt(params[1]);
                                long uid = Long.parseLong(params[2]);
                                content.add(new CommentListNewModel.ContentMeta(start, end, uid));
                            }
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    commList.setContentMeta(content);
                }

                // The mentions have been sent, so the stored list for this key is dropped.
                removeContactList(commentID);
                
                comm.add(0, commList);
                cci.setCommentList(comm);
                cci.setCommentCount(allsa.get(mPos).getCommunityCommentInfo()
                        .getCommentCount() + 1);

                // A new model copies the post, user and like data with the updated comment info
                // and replaces the entry at mPos, keeping list order.
                csa.setCommentObject(allsa.get(mPos).getCommentObject());
                csa.setCommunityUser(allsa.get(mPos).getCommunityUser());
                csa.setLikeInfo(allsa.get(mPos).getLikeInfo());
                csa.setCommunityCommentInfo(cci);

                allsa.remove(mPos);

                allsa.add(mPos, csa);
                adapter.notifyDataSetChanged();
                mComment_Edit.setText("");
            } else if (result != null && result.getCode() == -1605) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                } else {
                    getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                HideInputManager();
                if (commentID == 2) {
                    getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                } else {
                    getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).edit()
                            .clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentcannot);

            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }

    }

    /**
     * Shared by all three dialog builders; each action dismisses it and sets it to null, and
     * cancel in replyUserComment does the same.
     */
    private Dialog mPromptDialog;

    /**
     * With the keyboard flagged up it only closes the input. Otherwise it shows copy, reply and
     * report actions for the post at groupPosition, sized to screen width minus 10. When bolean is
     * true, only copy is shown.
     */
    public void copyUserComment(int childPosition, int groupPosition,
            final String nikename, Boolean bolean) {
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);

            WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
            lp.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(lp);
            TextView reply = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreportTextView);

            if (bolean) {
                reply.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
            }
            copy.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // The clipboard API is chosen by SDK level; both branches copy the post's
                    // content text.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mAppContext
                                .getSystemService(mAppContext.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text",
                                allsa.get(groupPosition).getCommentObject()
                                        .getContent());
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mAppContext
                                .getSystemService(mAppContext.CLIPBOARD_SERVICE);
                        clipboard.setText(allsa.get(groupPosition)
                                .getCommentObject().getContent());
                    }
                    ToastUtils.instance().showTextToast(mAppContext,
                            R.string.copy_line);
                }
            });
            reply.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // childPosition is passed as selectNum, so 0 opens the bar in place and a
                    // positive value scrolls to the group.
                    showInput(childPosition, groupPosition, allsa.get(
                            groupPosition).getCommentObject()
                            .getCommunityMessageId(), nikename, allsa.get(
                            groupPosition).getCommentObject().getTagId(), allsa
                            .get(groupPosition).getCommunityUser()
                            .getNickName(), allsa.get(groupPosition)
                            .getCommentObject().getObjectType());
                }
            });
            report.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    // A post report carries the message ID and an empty second-level ID.
                    Bundle bundle = new Bundle();
                    bundle.putString("report_comment_id", allsa
                            .get(groupPosition).getCommentObject()
                            .getCommunityMessageId());
                    bundle.putString("report_second_comment_id", "");
                    ReportActivity.invoke(mAppContext, bundle, allsa
                            .get(groupPosition).getCommentObject().getObjectId());
                }
            });
            mPromptDialog.show();
        }
    }

    /**
     * Same dialog for a single reply: copy uses the text passed in as concents, reply opens the
     * reply-to-comment showInput, and report adds that reply's ID.
     */
    public void copyUserComment(int childPosition, int groupPosition,
            final String nikename, final String user_name,
            final int user_idd, final String community_two_id,
            final String community_comment_id,
            String concents, Boolean bolean) {
        if (mIsHideKeyBorad) {
            HideInputManager();
        } else {
            mPromptDialog = new Dialog(mAppContext, R.style.person_info_dialog);
            mPromptDialog.setContentView(R.layout.communitycommentselect);

            WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
            lp.width = VivaApplication.config.getWidth() - 10;
            mPromptDialog.getWindow().setAttributes(lp);
            TextView reply = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreplyTextView);
            TextView copy = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) mPromptDialog
                    .findViewById(R.id.communitycommentreportTextView);

            if (bolean) {
                reply.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
            }

            final String conce = concents;
            copy.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mAppContext
                                .getSystemService(mAppContext.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text",
                                conce);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mAppContext
                                .getSystemService(mAppContext.CLIPBOARD_SERVICE);
                        clipboard.setText(conce);
                    }
                    ToastUtils.instance().showTextToast(mAppContext,
                            R.string.copy_line);
                }
            });
            reply.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }

                    // Opens the reply-to-comment input with the IDs passed in and the post's
                    // message ID and object type from allsa.
                    showInput(childPosition, groupPosition, nikename,
                            user_name, user_idd, community_two_id, allsa
                                    .get(groupPosition).getCommentObject()
                                    .getCommunityMessageId(), community_comment_id, allsa
                                    .get(groupPosition).getCommentObject()
                                    .getObjectType());
                }
            });
            report.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPromptDialog != null) {
                        mPromptDialog.dismiss();
                        mPromptDialog = null;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("report_comment_id", allsa
                            .get(groupPosition).getCommentObject()
                            .getCommunityMessageId());
                    // Reads the reply at childPosition of getCommentList directly, without the +1
                    // row offset used for selection.
                    bundle.putString("report_second_comment_id",
                            allsa
                                    .get(groupPosition)
                                    .getCommunityCommentInfo()
                                    .getCommentList().get(childPosition)
                                    .getCommunityCommentId());
                    ReportActivity.invoke(mAppContext, bundle, allsa
                            .get(groupPosition).getCommentObject().getObjectId());
                }
            });
            mPromptDialog.show();
        }
    }

    /**
     * Shown when the keyboard is up and a draft exists; its single action, labelled with the reply
     * hint for userNAME, reopens the bar for the target showInput already stored. Cancelling
     * closes the input. child -1 selects the post row (child 0); any other value is used as the
     * child index as given.
     */
    private void replyUserComment(final int gorup, final int child) {
        mPromptDialog = new Dialog(activity, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPromptDialog = null;
                HideInputManager();
            }
        });

        WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
        lp.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(lp);
        TextView copy = (TextView) mPromptDialog
                .findViewById(R.id.communitycommentcopyTextView);
        copy.setText("回复" + userNAME + ":");
        mPromptDialog.findViewById(R.id.communitycommentcopyTextView)
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                        
                        activity.setCanBack(false);
                        // selNum 0 or less restores the draft and keyboard without rebuilding or
                        // scrolling the list.
                        if (selNum <= 0) {
                            input_layout.setVisibility(View.VISIBLE);
                            TabHome.hide();
                            mComment_Edit.requestFocus();

                            String commentContent;
                            if (commentID == 2) {
                                commentContent = getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).getString(twoID, null);
                            }else {
                                commentContent = getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).getString(communityID, null);
                            }
                            //此处直接展示本地缓存。不会缓存位置，直接展示。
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
                                InputMethodManager imm = (InputMethodManager) mAppContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                            }
                            mInputShow = true;
                            // Recording the target keeps the next tap on it toggling the input
                            // closed.
                            if (commentID == 2) {
                                clickThree = twoID;
                            }else {
                                clickTwo = communityID;
                            }
                            return;
                        }
                        // The list is rebuilt and expanded again before selecting, as in
                        // showInput, and then scrolled with the same offset formula.
                        listView.setAdapter(adapter);
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        if (child==-1) {
                        	listView.setSelectedChild(gorup, 0, true);
                        	Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    float mHomeTopbarHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                                    float headerHeight = mAppContext
    		                                .getResources()
    		                                .getDimension(R.dimen.homepage_category_bar_height)
    		                                + TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                                    if (!mIsHideKeyBorad) {
                                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - mHomeTopbarHeight + headerHeight));
                                    } else {
                                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + mHomeTopbarHeight));
                                    }
                                }
                            });
                        } else {
                        	listView.setSelectedChild(gorup, child, true);
                        	Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    float mHomeTopbarHeight = mAppContext.getResources().getDimension(R.dimen.top_bar_height);
                                    float headerHeight = mAppContext
    		                                .getResources()
    		                                .getDimension(R.dimen.homepage_category_bar_height)
    		                                + TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
                                    if (!mIsHideKeyBorad) {
                                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop - mHomeTopbarHeight + headerHeight));
                                    } else {
                                        listView.scrollVertical(listView, getActivity(), (int) (-keyboardHeight + mHomeTopbarHeight));
                                    }
                                }
                            });
                        }
                        
                        input_layout.setVisibility(View.VISIBLE);
                        TabHome.hide();
                        mComment_Edit.requestFocus();
                        String commentContent;
                        if (commentID == 2) {
                            commentContent = getActivity().getSharedPreferences(FRIENDSTWO, Context.MODE_PRIVATE).getString(twoID, null);
                        }else {
                            commentContent = getActivity().getSharedPreferences(FRIENDS, Context.MODE_PRIVATE).getString(communityID, null);
                        }
                        //此处直接展示本地缓存。不会缓存位置，直接展示。
                        if (!TextUtils.isEmpty(commentContent)) {
                            mComment_Edit.setText(commentContent);
                            mComment_Edit.setSelection(commentContent.length());
                        } else {
                            mComment_Edit.setHint("回复" + userNAME + ":");
                            mComment_Edit.setText("");
                            mComment_Edit.setSelection(0);
                        }
                        if (!mIsHideKeyBorad) {
                            InputMethodManager imm = (InputMethodManager) mAppContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
                        }
                        mInputShow = true;
                        if (commentID == 2) {
                            clickThree = twoID;
                        }else {
                            clickTwo = communityID;
                        }
                    }
                });

        mPromptDialog.show();
    }

    /**
     * Estimates the free vertical space below the feed: screen height minus the measured height of
     * every group and child row, the header dimension and 70 dp. Example: height 1920, rows 1200,
     * header 150, density 3 gives 1920 − 1200 − 150 − 210 = 360.
     */
    private int myHight() {

        int hight = 0;
        int mGroupCount = adapter.getGroupCount();
        for (int i = 0; i < mGroupCount; i++) {
            int childHight = 0;
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {

                View childView = adapter.getChildView(i, j, true, null, listView);
                childView.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                childHight = childHight + childView.getMeasuredHeight();
            }
            View groupView = adapter.getGroupView(i, true, null, listView);
            groupView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            hight = hight + groupView.getMeasuredHeight() + childHight;

        }
        float topBar;
        topBar = 0;
        // getResources needs the fragment to be attached, so the header height stays 0 otherwise.
        if(isAdded()){
        	topBar = getResources().getDimension(R.dimen.min_header_height);
        }
        float downhight = VivaApplication.config.getDensity() * 70;
        hight = (int) (VivaApplication.config.getHeight() - hight - topBar
                - downhight);
        return hight;
    }

    /**
     * Serializes the whole list with ObjectOutputStream and saves the bytes under cacheFileId.
     * Every element must be Serializable; otherwise writeObject throws, the IOException is
     * printed, and whatever bytes were written are still saved.
     */
    private void writeFriendsFile(List<CommunitySquareAllModel> csam) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayOutputStream test = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            ObjectOutputStream OOP = new ObjectOutputStream(test);
            oos.writeObject(csam);

            oos.flush();
            oos.close();
            OOP.flush();
            oos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileUtil.instance().saveXml(cacheFileId, baos.toByteArray());
    }

    /**
     * Returns null when nothing is stored or when reading fails, because ab stays null. Callers
     * treat null as having no cache.
     */
    private List<CommunitySquareAllModel> readFriendsFile() {
        byte[] bb = FileUtil.instance().getXml(cacheFileId);

        List<CommunitySquareAllModel> ab = null;
        if (bb == null)
            return null;

        ObjectInputStream ois;
        try {
            // The bytes are read through FileUtil.CheckedObjectInputStream rather than a plain
            // ObjectInputStream.
            ois = new FileUtil.CheckedObjectInputStream(new ByteArrayInputStream(bb));
            ab = (List<CommunitySquareAllModel>) ois
                    .readObject();
            ois.close();

        } catch (IOException e) {
            Log.w("IOException", e.toString());
        } catch (ClassNotFoundException e) {
            Log.w("ClassNotFoundException", e.toString());
        }
        return ab;
    }

    /**
     * Loads the newest page. manual is forwarded as the request's third value: 0 for the first
     * load and broadcasts, 1 for pulls, toUp and retries. isPullLoading skips startLoading when a
     * pull header is already showing.
     */
    public class MyHttpTask extends
            AsyncTask<Object, Void, Result<CommunityMessageList>> {

        int manual = 1;
        boolean isPullLoading;

        public MyHttpTask(int manual, boolean isPullLoading) {
        	this.manual = manual;
        	this.isPullLoading = isPullLoading;
        }

        @Override
        protected void onPreExecute() {
            if (listView != null && !isPullLoading) {
            	
                listView.startLoading();
            }

        }

        @Override
        protected Result<CommunityMessageList> doInBackground(
                Object... params) {
            HttpHelper httpHelper = new HttpHelper();
            // Sends 0 as the older cursor and the last newTimeStamp as the newer one.
            return httpHelper.getCommunityFriendes(0, newTimeStamp, manual);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            // On failure, existing rows stay visible, with a toast only when offline. With no
            // rows, the progress view gives way to the failure layout.
            if (result == null || result.getData() == null
                    || result.getCode() != 0) {
            	listView.stopRefresh();
                if (allsa.size() > 0) {
                    if (!NetworkUtil.isNetConnected(mAppContext)) {
                        ToastUtils.instance().showTextToast(
                                R.string.network_disable);
                    }
                } else {
                    mProgressView.setVisibility(View.GONE);
                    failed_layout.setVisibility(View.VISIBLE);

                }
                return;
            }

            listView.stopRefresh();
            listView.stopLoadMore();
            mProgressView.setVisibility(View.GONE);
            failed_layout.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.GONE);
            // A missing or empty item list clears the feed, shows the empty view and blocks
            // load-more.
            if (result.getData().getCommunitySquareAllModels() == null) {
            	allsa.clear();
                adapter.notifyDataSetChanged();
                listView.removeFooterView(mFootView);
                mDefaultView.setVisibility(View.VISIBLE);
                enableLoad = false;
                return;
            }
            enableLoad = true;
            // Both cursors come from this response, so the next load-more continues after this
            // page.
            oldTimeStamp = result.getData().getOldTimeStamp();
            newTimeStamp = result.getData().getNewTimeStamp();

            List<CommunitySquareAllModel> comm = new ArrayList<CommunitySquareAllModel>();
            CommunityMessageList cml = result.getData();
            comm = cml.getCommunitySquareAllModels();
            if (comm.size() <= 0) {
            	allsa.clear();
                adapter.notifyDataSetChanged();
                listView.removeFooterView(mFootView);
                mDefaultView.setVisibility(View.VISIBLE);
                enableLoad = false;
                return;
            }

            // allsa is refilled in place and cached, and a new adapter is set over it. Every group
            // is expanded because setting an adapter loses expansion state.
            isPullRefrsh = false;
            isFinish = false;
            if (allsa.size() > 0) {
            	allsa.clear();
            }
            allsa.addAll(cml.getCommunitySquareAllModels());
            writeFriendsFile(allsa);
            adapter = new CommunitySquareAdapter(mAppContext, CommunityFriendsFragement.this,
            		allsa);
            listView.setAdapter(adapter);

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            // Fewer than 8 items (for example 5) means no footer and isFinish, so scrolling to the
            // end does not page; otherwise the footer is added for load-more.
            if (allsa.size() > 0 && allsa.size() < 8) {
                listView.removeFooterView(mFootView);
                adapter.notifyDataSetChanged();
                isFinish = true;
            } else {
                listView.addFooterView(mFootView);
            }

        }

    }

    /**
     * Offline start path. With no cache, the failure layout is shown once, guarded by enableLoad,
     * which also blocks paging. Otherwise cached items are appended, groups expanded and the
     * footer removed. A flat row count under 20 marks the list finished.
     */
    public void initLocalFile() {
        List<CommunitySquareAllModel> comm = readFriendsFile();
        if (comm == null) {
            if (enableLoad) {
                enableLoad = false;
                mProgressView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
            }
            return;
        }

        allsa.addAll(comm);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setPullLoadEnable(false);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.removeFooterView(mFootView);
        if (listView.getCount() < 20) {
            listView.removeFooterView(mFootView);
            adapter.notifyDataSetChanged();

            isFinish = true;
        }
    }

    public boolean isNeedScroll() {
        return this.isNeedScroll;
    }

    /**
     * Reports refreshing while a pull is active or while the list is within 10 px of the top, for
     * example a getScrollY of 4 counts.
     */
    @Override
    public boolean isRefreshing() {
        return listView.mPullRefreshing || getScrollY() < 10;
    }
    /**
     * Estimates scroll distance as if every row had the first visible row's height. Example: first
     * position 3, row height 200, top -50 gives 50 + 600 = 650.
     */
    public int getScrollY() {
         View c = listView.getChildAt(0); //this is the first visible row
         if (c == null){
        	 return 0;
         } 
         int firstVisiblePosition = listView.getFirstVisiblePosition();
         int top = c.getTop();
        
         return -top + firstVisiblePosition * c.getHeight() ;
     }

	/**
	 * Nothing to hide on this page; the method satisfies ScrollTabHolder.
	 */
	@Override
	public void hideHeader() {
	}

    /**
     * The page-aware scroll overload from ScrollTabHolder does nothing here; list scrolling is
     * handled by the four-argument onScroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition) {
    }

    /**
     * After a user edit, checks the character just before the caret, or the first character when
     * the caret is at 0. If it is '@', the caret and commentID are saved and ContactListActivity
     * starts with request code 100. Example: "hi @" with the caret at 4 reads charAt(3) = '@'.
     */
    private void atAction(Editable s) {
        if(!isDeleteChar){
            int curIndex = mComment_Edit.getSelectionStart();
            if (s.length() > 0 && s.length() >= curIndex) {
                char curChar;
                if (curIndex > 0) {
                    curChar = s.charAt(curIndex - 1);
                } else {
                    curChar = s.charAt(0);
                }
                if (curChar == "@".charAt(0)) {
                    cursorIndex = mComment_Edit.getSelectionStart();
                    tempCommentID = commentID;
                    Log.d("ArticleCommentBar——afterTextChanged", "commentID:" + commentID);
                    Intent contactsIntent = new Intent(getActivity(), ContactListActivity.class);
                    // The stored list is pruned in place of contacts whose "@name" plus U+2005
                    // token no longer appears in the text, so the picker gets only mentions still
                    // present.
                    List<ContactsInfo> existContacts = getContactList(commentID);
                    if (existContacts == null) {
                        existContacts = new ArrayList<ContactsInfo>(0);
                    } else if (existContacts.size() > 0){
                        String comment = mComment_Edit.getText().toString();   
                        for (int i = 0; i < existContacts.size(); i++) {
                        	ContactsInfo cInfo = existContacts.get(i);
                            if (!comment.contains("@"+ cInfo.getNickName() + "\u2005")) {
                                existContacts.remove(cInfo);
                                i--;
                            }
                        }
                    }
                    contactsIntent.putExtra("selected_contacts", (Serializable) existContacts);
                    startActivityForResult(contactsIntent, 100);
                }
            }
        }
        // Reset after every call, so a suppressed check applies to a single text change.
        isDeleteChar = false;
    }
    
    /**
     * Takes picked contacts and, after 100 ms, reopens the input through the overload matching
     * tempCommentID, using the stored target fields. Both overloads close instead when clickTwo or
     * clickThree already match, so reopening depends on HideInputManager, for example from
     * onResume, having reset them.
     */
    public void setCommentText(List<ContactsInfo> contacts) {
        tempList = contacts;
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

    private void addAtNickName(String commentContent) {
        StringBuilder commentBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(commentContent)) {
            commentBuilder.append(commentContent);
        }
        commentBuilder = setContent(tempList, commentBuilder);
        // Cleared so later showInput calls restore the plain draft instead of merging again.
        tempList = null;
        if (tempContactsList != null && tempContactsList.size() > 0) {
        	StringBuilder contactBuilder = new StringBuilder();
        	for (ContactsInfo contact : tempContactsList) {
                contactBuilder.append("@" + contact.getNickName() + "\u2005");
            }
        	// A cursorIndex outside the current text appends the tokens at the end.
        	if (cursorIndex >= 0 && cursorIndex <= commentBuilder.length()) {
        		commentBuilder.insert(cursorIndex, contactBuilder.toString());
        	} else {
        		commentBuilder.append(contactBuilder.toString());
        	}
        	tempContactsList = null;
        	mComment_Edit.setText(commentBuilder);
        	mComment_Edit.setSelection(cursorIndex + contactBuilder.length());
        	reSaveCommentText();
		} else {
			// With nothing new to insert, the reconciled text is shown as is, or the reply hint if
			// it became empty.
			if (!TextUtils.isEmpty(commentBuilder.toString())) {
			     mComment_Edit.setText(commentBuilder.toString());
			     mComment_Edit.setSelection(cursorIndex);
			     reSaveCommentText();
	        } else {
                mComment_Edit.setHint("回复" + this.userName + ":");
                mHideInput = true;
                mComment_Edit.setText("");
                mComment_Edit.setSelection(0);
	        }
		}
    }

    /**
     * Reconciles the picker result with the stored mentions for commentID. New contacts go to
     * tempContactsList. A stored contact that is equal but has another nickname is treated as
     * renamed: it is re-added and its old token removed. The stored list then becomes the new
     * selection. An empty selection strips every stored token and drops the list.
     */
    private StringBuilder setContent(List<ContactsInfo> contacts, StringBuilder commentBuilder) {
    	Log.d("setContent", cursorIndex + ":" + commentBuilder);
        List<ContactsInfo> existContacts = getContactList(commentID);
        if (contacts != null && contacts.size() > 0) {
        	if (existContacts == null) {
        		existContacts = new ArrayList<ContactsInfo>(0);
        	}
        	tempContactsList = new ArrayList<ContactsInfo>(3);
            List<ContactsInfo> removeContacts = null;
            for (ContactsInfo contact : contacts) {
                // Matching depends on ContactsInfo.equals; the nickname check below shows an equal
                // contact can still carry a different name.
                if (!existContacts.contains(contact)) {
                    tempContactsList.add(contact);
                } else {
                	for (ContactsInfo existContact : existContacts) {
                		if (existContact.equals(contact)
                				&& !existContact.getNickName().equals(contact.getNickName())) {
                			tempContactsList.add(contact);
                			if (removeContacts == null) {
                				removeContacts = new ArrayList<ContactsInfo>(3);
                			}
                			removeContacts.add(existContact);
                			Log.d("update_nickname-1", contact.getNickName());
                			break;
                		}
                	}
                }
            }
            //如果新增联系人判断为true，则需要去除多余的@符号
            if (tempContactsList.size() > 0) {
            	if (cursorIndex == 0 || cursorIndex < commentBuilder.length()) {
            		if (cursorIndex > 0) {
            			commentBuilder.delete(cursorIndex - 1, cursorIndex);
            			cursorIndex--;
            		} else {
            			commentBuilder.delete(cursorIndex, 1);
            			cursorIndex = 0;
            		}
            	} else {
            		commentBuilder.delete(commentBuilder.length()-1, commentBuilder.length());
            		cursorIndex = commentBuilder.length();
            	}
            }
            // Tokens of stored contacts left out of the new selection are removed, shifting the
            // caret left when the token was before it. Continuing the example, removing Ann's
            // 5-char token at 0 leaves "hi " with the caret at 3.
            for (ContactsInfo contact : existContacts) {
                if (!contacts.contains(contact)) {
                	String name = "@" + contact.getNickName() + "\u2005";
                	int start = commentBuilder.indexOf(name);
                	if (start != -1) {
                		int end = start + name.length();
                		commentBuilder.delete(start, end);
                		if (start < cursorIndex) {
                			cursorIndex = cursorIndex - name.length();
                		}
                	}
                }
            }
            if (removeContacts != null) {
            	for (ContactsInfo contact : removeContacts) {
            		String oldName = "@" + contact.getNickName() + "\u2005";
        			int start = commentBuilder.indexOf(oldName);
        			if (start != -1) {
	        			int end = start + oldName.length();
	        			commentBuilder.delete(start, end);
	        			if (start < cursorIndex) {
	                		cursorIndex = cursorIndex - oldName.length();
	                	}
        			}
        			Log.d("update_nickname-2", commentBuilder);
            	}
            }
            // Replaces the stored list with the full new selection, not only the added contacts.
            removeContactList(commentID);
            saveContactList(contacts, commentID);
        } else if (existContacts != null && existContacts.size() > 0) {
        	for (ContactsInfo contact : existContacts) {
        		String oldName = "@" + contact.getNickName() + "\u2005";
    			int start = commentBuilder.indexOf(oldName);
    			if (start != -1) {
        			int end = start + oldName.length();
        			commentBuilder.delete(start, end);
        			if (start < cursorIndex) {
        				cursorIndex = cursorIndex - oldName.length();
                	}
    			}
        	}
        	removeContactList(commentID);
        }
        return commentBuilder;
    }
    
    private List<ContactsInfo> getContactList(int id) {
        return atContactsListMap.get(id);
    }
    
    private void removeContactList(int id) {
        atContactsListMap.remove(id);
    }
    
    /**
     * A null list is ignored, leaving any stored list for that key in place.
     */
    private void saveContactList(List<ContactsInfo> contacts, int id) {
        if (contacts == null) return;
        atContactsListMap.put(id, contacts);
    }

	/**
	 * mHandler is used here only for posted runnables, which run without this callback; returning
	 * false leaves any message to the Handler's own handling.
	 */
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

}
