/*
 * Shows one community post with its author header, like row and full comment list, and lets the
 * user like it, copy or report it, and reply either to the post or to one of its comments.
 * onCreate reads the post from the intent and starts AllCommentsTask, whose successful result
 * installs the list adapter and then calls init, which builds the header and, through
 * setCommentBar, the input bar. The field commentID picks the reply mode (1 for the post, 2 for a
 * comment) and with it the draft preferences file, the mention list in atContactsListMap and the
 * arguments CommitTask sends. Typing "@" opens ContactListActivity; its result comes back through
 * onActivityResult and setCommentText, which reopen the input and merge the picked names via
 * addAtNickName and setContent. When the screen was opened through invoke, a successful comment or
 * like also rewrites the matching item in the static commentActivity's list at mPos.
 */
package viva.ch.article;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.CommentActivity;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.UserListActivity;
import viva.ch.adapter.CommunityCommentAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.ContactsInfo;
import viva.ch.db.DAOFactory;
import viva.ch.glideutil.GlideUtil;
import viva.ch.indexLib.SpannableTextView;
import viva.ch.meta.Login;
import viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.ch.meta.article.CommentListNewModel.ContentMeta;
import viva.ch.meta.community.CommentList;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.LikeInfo;
import viva.ch.meta.community.LikeUser;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.DateUtil;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.CircleProgressBar;
import viva.ch.widget.KeyboardListenRelativeLayout;
import viva.ch.widget.MasterTextView;
import viva.ch.widget.ToastUtils;

/**
 * Activity, despite its name, that owns the comment input state shared by every reply path below;
 * most fields only make sense together with commentID, clickTwo, clickThree and mIsHideKeyBorad.
 */
public class AllCommentFragement extends BaseFragmentActivity implements OnClickListener, OnTouchListener {
	/**
	 * Replaced by the server list in AllCommentsTask; the adapter wraps that same list object, so
	 * CommitTask's insertion at index 0 shows up after notifyDataSetChanged.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();
	/**
	 * The empty instance is overwritten in onCreate by the "allModel" intent extra, which every
	 * later read depends on.
	 */
	CommentListNewModelItem allModel = new CommentListNewModelItem();
	UserInfoModel userInfo;
	CommunityCommentAdapter commentAdapter;
	private RelativeLayout mComment_Count_l;

	private TextView mComment_Comment;
	private EditText mComment_Edit;

	private ListView commentListView;
	Button community_comment_back;
	KeyboardListenRelativeLayout comment_menu;
	View mHeaderView;
	private View mProgressView;
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	ImageView huo;
	/**
	 * Head icon of the logged-in user, used as the avatar of the LikeUser that HotTask adds after
	 * a successful like.
	 */
	String img = "";
	String content = "";
	private boolean mIsHideKeyBorad = false;
	ImageView like_one, like_two, like_three;
	/**
	 * Post id; key of the top-level draft and the value clickTwo holds while the top-level input
	 * is open.
	 */
	String communityID = "";
	/**
	 * Uid of the user being replied to, as a string; key of the reply draft and the value
	 * clickThree is compared against.
	 */
	String tagiid = "";
	/**
	 * Post id sent as the parent id when a top-level comment is committed.
	 */
	String tagID = "";
	/**
	 * Equals communityID while the top-level input is open, so a second tap on the comment icon
	 * closes it instead.
	 */
	String clickTwo = "";
	/**
	 * Holds tagiid while a reply to a comment is open; together with pooos it decides whether a
	 * tap on the same comment closes the input.
	 */
	String clickThree = "";
	/**
	 * 1 replies to the post, 2 replies to a comment; focus loss, HideInputManager and a successful
	 * commit all put it back to 1.
	 */
	int commentID = 1;
	/**
	 * Users who liked the post; only the first three get avatars, and HotTask inserts the current
	 * user at index 0.
	 */
	List<LikeUser> all_Huos;
	TextView likesize;
	/**
	 * Nickname shown in the "回复…:" hint and stored as the reply name of a newly committed comment.
	 */
	String userNAME = "";
	/**
	 * Uid of the reply target; sent to the server only in mode 2 and copied into the new comment's
	 * replyUid.
	 */
	int userID = 0;
	Boolean isFromComment = false;
	/**
	 * Set once the first load succeeds; until then onResume leaves the input alone.
	 */
	Boolean isFinish = false;
	/**
	 * While true, afterTextChanged neither saves the draft nor looks for "@"; it is false only
	 * between a keyboard SHOW and the next reset, so programmatic clears do not wipe stored
	 * drafts.
	 */
	private Boolean mHideInput = true;
	/**
	 * Loaded from preferences after the comments load, and measured by getKeyboardHeight only
	 * while it is still 0 or less.
	 */
	int keyboardHeight = 0;
	/**
	 * List position of the comment last opened for reply, -1 before any; a repeat tap at this
	 * position closes the input.
	 */
	int pooos = -1;
	/**
	 * Index of this post in commentActivity's commentListNewModelItems, taken from the "pos"
	 * extra.
	 */
	int mPos;
	/**
	 * Id of the comment being replied to, sent with mode 2 commits and reused when the input
	 * reopens after the contact picker.
	 */
	String mCommunityCommentId = "";
	/**
	 * Static, set by invoke before the activity starts; when TRUE, onCreate forces mFromId to 5. A
	 * null value counts as false.
	 */
	private static Boolean isFromSelfMedia;

	/**
	 * Static link to the screen that opened this one through invoke; read only when isFromComment
	 * is true.
	 */
	static CommentActivity commentActivity;
	private String mObjectType;
	/**
	 * 来源
	 */
	private int mFromId;
	
	private Dialog mPromptDialog;

    //at联系人
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
    /**是否已删除字符*/
    private boolean isDeleteChar = false;
    /**@后光标位置*/
    private int cursorIndex;
    /**临时保存联系人列表*/
    private List<ContactsInfo> tempList;
    private List<ContactsInfo> tempContactsList;
    /**
     * Reply mode at the moment "@" was typed; needed because onResume runs HideInputManager on
     * return from the picker and resets commentID to 1.
     */
    private int tempCommentID = -1;
    /**
     * Comment position saved by showInput(pos, …) so setCommentText can reopen the same reply
     * after the picker.
     */
    private int mTempPos;
	/**
	 * Reads the post and its options from the intent, sets up the list with the header view and
	 * starts the comment load. init, and with it the comment bar, runs only from
	 * AllCommentsTask.onPostExecute, so mComment_Edit stays null until a load succeeds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mProgressView = findViewById(R.id.sign_progressbar);
		failed_layout = (RelativeLayout) findViewById(R.id.community_comment_failed);
		netConnectionFailedImg=(ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText=(TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		Intent intent = getIntent();
		allModel = (CommentListNewModelItem) intent.getSerializableExtra("allModel");
		mObjectType = intent.getStringExtra("ObjectType");
		mPos = intent.getIntExtra("pos", 0);
		mFromId = intent.getIntExtra("mFromId", -1);
		// Boolean.TRUE.equals also handles the static field still being null when the activity was
		// started without invoke.
		if (Boolean.TRUE.equals(isFromSelfMedia)) {
			mFromId = 5;
		}
		// Both ids start as the same post id; showInput(pos, …) reassigns communityID from
		// allModel again before use.
		communityID = allModel.getId();
		tagID = allModel.getId();
		isFromComment = intent.getBooleanExtra("ISFROMMECOMMENT", false);
		community_comment_back = (Button) findViewById(R.id.community_comment_back);
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_header, null, false);
		community_comment_back.setOnClickListener(this);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		commentListView.setBackgroundColor(Color.parseColor("#ededed"));
		commentListView.addHeaderView(mHeaderView);
		// Any touch on the list hides the keyboard and resets the reply state; onTouch returns
		// false so scrolling still works.
		commentListView.setOnTouchListener(this);
		// The logged-in user's record from the local database supplies the like avatar and the id
		// compared with the post author.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		img = userInfo.getUser_image();
		AppUtil.startTask(new AllCommentsTask(), new Void[] {});
	}

	/**
	 * Fills the header with the post's author, text, stamp and likes and wires its listeners; runs
	 * after every successful load, including a retry from the error view.
	 */
	public void init() {
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);

		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		// Must follow the lookups above because setCommentBar uses mComment_Comment, mComment_Edit
		// and comment_menu.
		setCommentBar();
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(View.GONE);
		ImageView headUrl = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView username = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar mProgressBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar mProgressBar_Black = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView mMeLayoutCircleUp = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView mMeLayoutCircleMiddle = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);
		RelativeLayout relativeLayout = (RelativeLayout) mHeaderView.findViewById(R.id.community_content_lay);
		TextView contact = (TextView) mHeaderView.findViewById(R.id.contact_contact);
		ImageView mMeLyoutContactTag = (ImageView) mHeaderView.findViewById(R.id.contact_icon);
		ImageView comment = (ImageView) mHeaderView.findViewById(R.id.community_comment);
		ImageView stamp = (ImageView) mHeaderView.findViewById(R.id.community_comment_stamp);
		huo = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);

		// Tapping the author's avatar opens the profile and sends a pingback whose id depends on
		// mFromId; any value other than 1 to 5 sends an empty id.
		GlideUtil.loadUserImg(this, allModel.getCommunityUser().getHeadIcon(), (float) 0.1, headUrl, allModel.getCommunityUser().getStatus());
		headUrl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(AllCommentFragement.this, allModel.getCommunityUser().getUid(), 20);
				String id = "";
				switch (mFromId) {
				case 1:
					id = "01178";
					break;
				case 2:
					id = "01181";
					break;
				case 3:
					id = "01179";
					break;
				case 4:
					id = "01183";
					break;
				case 5:
					id = "01180";
					break;
				default:
					break;
				}
				PingBackUtil.JsonToString(new PingBackBean("00050002", "", id, ""), AllCommentFragement.this);
			}
		});
		relativeLayout.setVisibility(View.GONE);
		mProgressBar_Black.setSignleColor(true, 0x333333);
		GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), mMeLayoutCircleUp, mMeLayoutCircleMiddle);
		// Each author level maps to a fixed progress value given both to the ring and to the title
		// view; level 1 or lower uses the first value and level 7 or higher the last.
		if (allModel.getCommunityUser().getLvl() <= 1) {
			mProgressBar.setSignleColor(114, false);
			username.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			mProgressBar.setSignleColor(399, false);
			username.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			mProgressBar.setSignleColor(855, false);
			username.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			mProgressBar.setSignleColor(1710, false);
			username.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			mProgressBar.setSignleColor(3420, false);
			username.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			mProgressBar.setSignleColor(5130, false);
			username.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			mProgressBar.setSignleColor(10374, false);
			username.setProgressNotUi(10374);
		}
		name.setTextColor(getResources().getColor(R.color.community_ta));
		userNAME = allModel.getCommunityUser().getNickName();
		name.setText(allModel.getCommunityUser().getNickName());
		time.setText(" " + DateUtil.getDistanceTime(allModel.getCreatedAt()));
		stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getStamp()));
		
		List<ContentMeta> metas = allModel.getContentMeta();
		// Mention metadata turns name ranges into clickable blue spans; without it the text is
		// shown plain.
		if (metas != null && metas.size() > 0){
			SpannableString sp = new SpannableString(allModel.getContent());
			for (ContentMeta meta : metas) {
				CommentClickableSpan clickableSpan = new CommentClickableSpan(meta, Color.parseColor("#2C7CC6"));
				// getEndIndex is inclusive, hence the +1 for the exclusive span end; a meta with
				// start 4 and end 7 covers characters 4 to 7.
				sp.setSpan(clickableSpan, meta.getStartIndex(), meta.getEndIndex() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// A transparent highlight keeps the tapped span from getting a colored background; the
			// custom movement method delivers the span clicks.
			content.setHighlightColor(Color.TRANSPARENT);
			content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
			content.setText(sp);
		} else
			content.setText(allModel.getContent());

		// Tapping the post text opens the copy/reply/report dialog, or only hides the keyboard
		// when it is showing.
		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyUserComment();

			}
		});
		if (allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()) {
			username.setVisibility(View.VISIBLE);
			username.setText(allModel.getCommunityUser().getTitle());
		} else
			username.setVisibility(View.GONE);

		// All three avatar slots are hidden first and then one is shown per liker, so a post with
		// one like shows only the first slot; likers past the third are ignored.
		all_Huos = allModel.getLikeInfo().getLikeUser();
		if (all_Huos != null && all_Huos.size() > 0) {
			int size = all_Huos.size();
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					like_one.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1, like_one, all_Huos.get(i).getStatus());
				} else if (i == 1) {
					like_two.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1, like_two, all_Huos.get(i).getStatus());
				} else if (i == 2) {
					like_three.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1, like_three, all_Huos.get(i).getStatus());
				}
			}
		} else {
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			// With no likers the count label is hidden too; HotTask makes it visible again after a
			// like.
			likesize.setVisibility(View.GONE);
		}
		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		like_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		like_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});
		likesize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getId());
			}
		});

		// Same 万 formatting as in HotTask; for instance 10000 shows "1.0万" and 9999 shows "9999".
		int nums = allModel.getLikeInfo().getLikeCount();
		StringBuilder numSize = new StringBuilder();
		if (nums >= 10000) {
			int resize = nums % 10000;
			if (resize >= 9000) {
				numSize.append(nums / 10000).append(".9万");
			} else {
				numSize.append(nums / 10000).append(".").append((resize + 999) / 1000).append("万");
			}
		} else if (nums < 10000) {
			numSize.append(nums);
		}
		numSize.append(" 人赞过");
		likesize.setText(numSize.toString());
		
		// A post already liked gets the liked drawable and no click listener; otherwise the click
		// disables the button before the request so repeated taps cannot start a second HotTask.
		if (allModel.getLikeInfo().getLiked()) {
			huo.setEnabled(false);
			huo.setBackgroundResource(R.drawable.comment_zan_button);

		} else {
			huo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PingBackUtil.JsonToString(new PingBackBean("00050001", "", "01182", ""), AllCommentFragement.this);
					HideInputManager();
					if (NetworkUtil.isNetConnected(AllCommentFragement.this)) {
						huo.setEnabled(false);
						huo.setBackgroundResource(R.drawable.comment_zan_button);
						Animation animation = AnimationUtils.loadAnimation(AllCommentFragement.this, R.anim.comment_zan_button);
						animation.setFillBefore(true);
						huo.setAnimation(animation);
						animation.start();
						// HotTask re-enables the button only when the request fails.
						AppUtil.startTask(new HotTask(), new Void[] {});
					} else {
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				}
			});
		}

		comment.setOnClickListener(this);
	}

	/**
	 * Restores the top-level draft and installs the focus, keyboard, text and key listeners that
	 * move the bar between reply modes; text selection stays blocked until the keyboard is shown.
	 */
	@SuppressLint("NewApi")
	private void setCommentBar() {
		mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
		mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		// This file keeps at most one draft because reSaveCommentText clears it before each write;
		// the key is the post id.
		String commentText = this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).getString(communityID, null);
		if (!TextUtils.isEmpty(commentText)) {
			mComment_Edit.setText(commentText);
			mComment_Edit.setSelection(commentText.length());
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}

		mComment_Comment.setOnClickListener(this);
		// Disabling long click and returning false from onCreateActionMode keep the selection and
		// paste menu from appearing while the keyboard is hidden.
		mComment_Edit.setLongClickable(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}
			});
		}
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus in top-level mode reloads that draft, or merges picked contacts
				// when a picker result is pending; losing focus returns to mode 1.
				if (hasFocus) {
					// In mode 2, showInput(pos, …) has already filled the box, so it is left as it
					// is.
					if (commentID == 1) {
						clickTwo = communityID;
						String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).getString(communityID, null);
						if(tempList!=null) {
							addAtNickName(commentText);
						} else if (!TextUtils.isEmpty(commentText)) {
							mComment_Edit.setText(commentText);
							mComment_Edit.setSelection(commentText.length());
						} else {
							mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
					}
				} else {
					commentID = 1;
				}
				isDeleteChar = false;
			}
		});
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onKeyboardStateChanged(int state) {
				// mIsHideKeyBorad is true only between SHOW and HIDE.
				switch (state) {
				// On SHOW, long click is allowed, drafts start saving, and the keyboard height is
				// measured the first time.
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
					mComment_Edit.setLongClickable(true);
					mHideInput = false;
					getKeyboardHeight();
					mIsHideKeyBorad = true;
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					mComment_Edit.setLongClickable(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}

							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								return false;
							}

							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								return false;
							}

							@Override
							public void onDestroyActionMode(ActionMode mode) {

							}
						});
					}
					// mHideInput is set before the text is cleared so that afterTextChanged skips
					// reSaveCommentText and the stored draft survives the keyboard closing.
					mHideInput = true;
					mIsHideKeyBorad = false;
					mComment_Edit.setText("");
					mComment_Edit.setHint(R.string.i_say_words);
					mComment_Edit.clearFocus();
					clickTwo = "";
					clickThree = "";
					break;
				}
			}
		});
		mComment_Edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only typing while the keyboard is up saves the draft and looks for "@";
				// programmatic changes made with mHideInput true do neither.
				if (!mHideInput) {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					String commentText = mComment_Edit.getText().toString();
					reSaveCommentText(commentText);
					atAction(mComment_Edit.getText());
				}
				// Blank or whitespace-only text greys the send button and sets the hint to the
				// current reply target.
				if (s.toString().trim().isEmpty()) {
					mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
					mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					if (commentID == 1) {
						mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
					} else {
						mComment_Edit.setHint("回复" + userNAME + ":");
					}
				} else {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
				}
			}
		});
		// Lets one delete key press remove a whole mention instead of a single character.
		mComment_Edit.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
	            //如果点击的是软键盘的删除键，那么就删除光标之前的字符串
	            if (keyCode == KeyEvent.KEYCODE_DEL) {
		            if(event.getAction() == KeyEvent.ACTION_DOWN){
		                isDeleteChar = true;
		                //获取edittext当前的光标位置
		                int selectionStart = mComment_Edit.getSelectionStart();

		                String content = mComment_Edit.getText().toString();
		                // U+2005 ends each mention inserted by addAtNickName as "@name" plus that
		                // space. Example: "hi @Tom" plus the space with the cursor at 8; the name
		                // is found at 4 and 4 + 3 + 1 = 8, so characters 4 to 8 are deleted,
		                // leaving "hi @".
		                if (selectionStart > 0 && "\u2005".equals(content.substring(selectionStart - 1, selectionStart))) {
		                    List<ContactsInfo> contactList = getContactList(commentID);
		                    if (contactList == null) return false;
		                    int index;
		                    for (ContactsInfo contacts : contactList) {
		                        index = content.indexOf(contacts.getNickName());
		                        if (index + contacts.getNickName().length() + 1 == selectionStart) {
		                            // The loop stops right after the removal because continuing a
		                            // for-each over a list changed this way throws
		                            // ConcurrentModificationException.
		                            contactList.remove(contacts);
		                            mComment_Edit.getText().delete(index, index + contacts.getNickName().length() + 1);
		                            break;
		                        }
		                    }
		                }
		                Log.d("ArticleCommentBar——onKey", mComment_Edit.getText());
		            } else
		                isDeleteChar = false;
	            }
		        // Returning false leaves the key event to the editor's default handling as well.
		        return false;
		    }
		});
	}

	/**
	 * Each reply mode has its own preferences file, cleared before every write so it holds only
	 * the current draft: mode 1 keyed by the post id, mode 2 by the target uid. Empty text leaves
	 * the file empty.
	 */
	private void reSaveCommentText(String commentText) {
		SharedPreferences.Editor edit;
		if (commentID == 1) {
			edit = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit();
			edit.clear();
			if (!TextUtils.isEmpty(commentText)) {
				edit.putString(communityID, commentText);
			}
		} else {
			edit = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit();
			edit.clear();
			if (!TextUtils.isEmpty(commentText)) {
				edit.putString(tagiid, commentText);
			}
		}
		edit.commit();
	}

	/**
	 * Passes the caller activity and the self-media flag through static fields and the rest as
	 * intent extras; starting through here sets ISFROMMECOMMENT to true.
	 */
	public static void invoke(CommentActivity com, Context context, int pos, CommentListNewModelItem commentListNewModelItem, int fromId, Boolean isMe, String objectType) {
		commentActivity = com;
		Intent intent = new Intent(context, AllCommentFragement.class);
		intent.putExtra("ISFROMMECOMMENT", true);
		intent.putExtra("ObjectType", objectType);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", commentListNewModelItem);
		intent.putExtra("mFromId", fromId);
		isFromSelfMedia = isMe;
		context.startActivity(intent);

	}

	/**
	 * Loads the comments of the post. A null result or null data shows the retry layout; success
	 * installs the adapter over the server list, runs init, reads the stored keyboard height and
	 * sets isFinish.
	 */
	private class AllCommentsTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>> {

		@Override
		protected Result<CommunityCommentInfo> doInBackground(Void... params) {
			return new HttpHelper().getComments(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			if (result == null || result.getData() == null) {
				mProgressView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				ToastUtils.instance().showTextToast(R.string.not_net);
			} else {
				mProgressView.setVisibility(View.GONE);
				CommunityCommentInfo model = new CommunityCommentInfo();
				model = result.getData();
				commentLists = model.getCommentList();
				// With a null list no adapter is installed, but init still runs so the header and
				// bar appear.
				if (commentLists != null) {
					commentAdapter = new CommunityCommentAdapter(AllCommentFragement.this, AllCommentFragement.this, commentLists, mFromId + 6);
					commentListView.setAdapter(commentAdapter);
				}
				init();
				keyboardHeight=SharedPreferencesUtil.getKeyboardHeight(AllCommentFragement.this);
				isFinish = true;
			}
		}

	}

	/**
	 * Handles the back button, the comment icon, the send button and the two retry views of the
	 * error layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_comment_back:
			this.finish();
			break;
		case R.id.community_comment:
			showInput();
			break;
		case R.id.comment_menu_commit:
			// The pingback pair depends on mFromId; any value other than 1 to 5 sends two empty
			// ids.
			String id = "";// 动态模块id
			String id2 = "";// 动态id
			switch (mFromId) {
			case 1:
				id = "011730001";
				id2 = "01178";
				break;
			case 2:
				id = "011730004";
				id2 = "01181";
				break;
			case 3:
				id = "011730002";
				id2 = "01179";
				break;
			case 4:
				id = "011730006";
				id2 = "01183";
				break;
			case 5:
				id = "011730003";
				id2 = "01180";
				break;
			default:
				break;
			}
			PingBackUtil.JsonToString(new PingBackBean(id, "", id2, ""), AllCommentFragement.this);
			content = mComment_Edit.getText().toString();
			if (TextUtils.isEmpty(content.trim()) || new String(content) == null) {
				ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
				return;
			} else {
				// The current commentID is passed in, so later mode changes do not affect a commit
				// already started.
				AppUtil.startTask(new CommitTask(content, commentID), new Void[] {});
			}
			break;
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			// Retry hides the error layout, shows the progress view and loads again; init runs
			// again on success.
			if (NetworkUtil.isNetConnected(this)) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new AllCommentsTask(), new Void[] {});
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the visible window frame's height, measured on the first keyboard SHOW, and persists
	 * it; a value above 0 loaded from preferences is kept as is.
	 */
	private void getKeyboardHeight() {
		if(keyboardHeight<=0) {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			keyboardHeight=r.height();
			SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
		}else {
			int mKeyboardHeight = keyboardHeight;
		}
	}

	/**
	 * Top edge of the window's visible display frame, in pixels.
	 */
	private int getTopHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}
	/**
	 * Offset from the top used with setSelectionFromTop: screen height minus keyboardHeight minus
	 * the bar's height plus the frame's top. For example 1920 - 800 - 120 + 60 = 1060.
	 */
	public int getCommentListOffset() {
		return VivaApplication.config.getHeight() - keyboardHeight - comment_menu.getMeasuredHeight() + getTopHeight();
	}
	/**
	 * Opens the input for a reply to one comment, or closes it when the same comment by the same
	 * user is tapped again. If another target is tapped while the keyboard is up and the box has
	 * text, a confirmation dialog appears instead of switching.
	 */
	public void showInput(int pos, String userName, int uid, String etailContent) {
		mTempPos = pos;
		mCommunityCommentId = etailContent;
		commentID = 2;
		tagiid = "" + uid;
		clickTwo = "";
		userNAME = userName;
		userID = uid;
		communityID = allModel.getId();
		if (clickThree.equals(tagiid)) {
			// Same user at a new position: scroll there and load that user's draft; same position:
			// toggle closed.
			if (pos != pooos) {
				pooos = pos;
				clickThree = tagiid;
				commentListView.setSelectionFromTop(pos + 2, getCommentListOffset());
				String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).getString(tagiid, null);
				if(tempList!=null) {
					addAtNickName(commentText);
				} else if (!TextUtils.isEmpty(commentText)) {
					mComment_Edit.setText(commentText);
					mComment_Edit.setSelection(commentText.length());
				} else {
					mComment_Edit.setHint("回复" + userName + ":");
					// Set before clearing so the empty text does not overwrite the draft file
					// through afterTextChanged.
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				mComment_Edit.requestFocus();
				
				// toggleSoftInput flips the keyboard, so it is called only when the keyboard is
				// hidden, which makes it show.
				if (!mIsHideKeyBorad) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				clickThree = "";
				HideInputManager();
			}
		} else {
			// pooos is updated before the dialog check, so the position is remembered even when
			// the dialog is shown.
			pooos = pos;
			if(mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
				replyUserComment(pos, 2);
				return;
			}
			clickThree = tagiid;
			commentListView.setSelectionFromTop(pos + 2, getCommentListOffset());
			// Drafts are keyed by uid, so replies to two comments by the same user share one
			// draft.
			String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).getString(tagiid, null);
			if(tempList!=null) {
				addAtNickName(commentText);
			} else if (!TextUtils.isEmpty(commentText)) {
				mComment_Edit.setText(commentText);
				mComment_Edit.setSelection(commentText.length());
			} else {
				mComment_Edit.setHint("回复" + userName + ":");
				mHideInput = true;
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			}
			mComment_Edit.requestFocus();
			if (!mIsHideKeyBorad) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Opens the input for a reply to the post itself; when the keyboard is already up, or the
	 * top-level input is already open, it closes the input instead.
	 */
	private void showInput() {
		if (mIsHideKeyBorad) {
			HideInputManager();
			return;
		}
		commentID = 1;
		clickThree = "";
		userNAME = allModel.getCommunityUser().getNickName();
		if (clickTwo.equals(communityID)) {
			clickTwo = "";
			HideInputManager();
		} else {
			if (mIsHideKeyBorad && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
				replyUserComment(0, 1);
				return;
			}
			clickTwo = communityID;
			String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).getString(communityID, null);
			if(tempList!=null) {
				addAtNickName(commentText);
			} else if (!TextUtils.isEmpty(commentText)) {
				mComment_Edit.setText(commentText);
				mComment_Edit.setSelection(commentText.length());
			} else {
				mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			}
			mComment_Edit.requestFocus();
			if (!mIsHideKeyBorad) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@SuppressLint("ClipboardManager")
	@SuppressWarnings("deprecation")
	private void replyUserComment(final int pos, final int iid) {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		mPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				mPromptDialog = null;
				HideInputManager();
			}
		});
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		// Dialog width is the screen width from config minus 10 pixels.
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		reply.setText("回复" + userNAME + ":");
		// The copy text view acts as the reply button here, since its text was just replaced with
		// the reply label.
		mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if (iid == 1) {
					commentID = 1;
					clickTwo = communityID;
					String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).getString(communityID, null);
					if (!TextUtils.isEmpty(commentText)) {
						mComment_Edit.setText(commentText);
						mComment_Edit.setSelection(commentText.length());
					} else {
						mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					if (!mIsHideKeyBorad) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					commentID = 2;
					clickThree = tagiid;
					commentListView.setSelectionFromTop(pos + 2, getCommentListOffset());
					// The mode 2 file holds only the last target's draft, so a different user's
					// key finds nothing and the box starts empty with a hint.
					String commentText = AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).getString(tagiid, null);
					if (!TextUtils.isEmpty(commentText)) {
						mComment_Edit.setText(commentText);
						mComment_Edit.setSelection(commentText.length());
					} else {
						mComment_Edit.setHint("回复" + userNAME + ":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					
					if (!mIsHideKeyBorad) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		mPromptDialog.show();
		if (!mIsHideKeyBorad) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("ClipboardManager")
	@SuppressWarnings("deprecation")
	public void copyUserComment() {
		if (mIsHideKeyBorad) {
			HideInputManager();
			return;
		}
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if (allModel.getCommunityUser().getUid() == userInfo.getId()) {
			reply.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		copy.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// The ClipData clipboard API exists from Honeycomb on; older systems use the
				// text-only android.text.ClipboardManager.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cliData = ClipData.newPlainText("simple text", allModel.getContent());
					clip.setPrimaryClip(cliData);
				} else {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(allModel.getContent());
				}
				ToastUtils.instance().showTextToast(AllCommentFragement.this, R.string.copy_line);
			}
		});
		reply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				showInput();
			}
		});
		report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				Bundle bundle = new Bundle();
				// Reporting the post sends its id with an empty second comment id.
				bundle.putString("report_comment_id", allModel.getId());
				bundle.putString("report_second_comment_id", "");
				ReportActivity.invoke(AllCommentFragement.this, bundle, "");
			}
		});

		mPromptDialog.show();
	}

	/**
	 * Same dialog for one comment of the list; reply calls showInput with the comment's position
	 * and author, and report sends both the post id and that comment's id.
	 */
	public void copyUserComment(final int position, final String userName, final int userId, final String communityCommentId, final String concents,
			Boolean isOwnComment) {
		if (mIsHideKeyBorad) {
			HideInputManager();
			return;
		}
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if (isOwnComment) {
			reply.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		copy.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cliData = ClipData.newPlainText("simple text", concents);
					clip.setPrimaryClip(cliData);
				} else {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(concents);
				}
				ToastUtils.instance().showTextToast(AllCommentFragement.this, R.string.copy_line);
			}
		});
		reply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				showInput(position, userName, userId, communityCommentId);
			}
		});
		report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				Bundle bundle = new Bundle();
				bundle.putString("report_comment_id", allModel.getId());
				// position indexes commentLists directly, so it must be a valid index into that
				// list.
				bundle.putString("report_second_comment_id", commentLists.get(position).getCommunityCommentId());
				ReportActivity.invoke(AllCommentFragement.this, bundle, "");
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Sends a comment and, on success, shows it at the top of the list without reloading. Its own
	 * commentID and communityID fields shadow the activity's, so the mode fixed at submission
	 * decides the draft file and mention list touched; userNAME, userID and mCommunityCommentId
	 * are still read from the activity when used.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		String commentContent;
		String nikeName;
		String communityID;
		long commitTime;
		int commentID;
		DialogFragment dialog;
        String commentMeta;

		public CommitTask(String commentContent1, int commentID1) {
			commentContent = commentContent1;
			commentID = commentID1;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// A loading dialog covers the screen until onPostExecute dismisses it.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			communityID = allModel.getId();
            Cursor cursor = null;
			try {
				// Looks up the sender's nickname in the user table by login id; if there is no row
				// or the query throws, nikeName stays null and the request is still sent.
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { "" + Login.getLoginId(VivaApplication.getAppContext()) }, null);
				if (cursor != null && cursor.moveToFirst()) {
					nikeName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
                // The mention string is built only when the draft's mode has stored contacts;
                // otherwise commentMeta stays null.
                List<ContactsInfo> contacts = getContactList(commentID);
                if (contacts != null && contacts.size() > 0) {
                    commentMeta = StringUtil.getContentMeta(contacts, commentContent);
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Mode 1 sends grade 2 with the post as parent and no reply target; mode 2 sends grade
			// 3 with the target uid, name and comment id.
			if (commentID == 1) {
				return new HttpHelper().commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "", "", 2, tagID, 0, "",
						"", commentMeta);
			} else {
				return new HttpHelper().commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "", "", 3, communityID, userID, userNAME,
						mCommunityCommentId, commentMeta);
			}
		}

		@SuppressLint("CommitPrefEdits")
		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// Code 0 counts as success: the mode's draft file is cleared and a local CommentList
			// mirrors the new comment.
			if (result != null && result.getCode() == 0) {
				if (commentID == 1) {
					AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit().clear().commit();
				} else {
					AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit().clear().commit();
				}
				CommentList comment = new CommentList();
				comment.setNickName(nikeName);
				comment.setCommunityCommentId(communityID);
				comment.setCommentContent(commentContent);
				comment.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				comment.setReplyName(userNAME);
				comment.setReplyUid(userID);
				if (commentID == 1)
					comment.setGrade(2);
				else
					comment.setGrade(3);
                if (!TextUtils.isEmpty(commentMeta)) {
                    try {
                        List<ContentMeta> metas = new ArrayList<ContentMeta>(3);
                        // Parses commentMeta as comma-separated "start:end:uid" triples; "4:7:123"
                        // becomes ContentMeta(4, 7, 123). Parts that are not three fields are
                        // skipped, and a number that fails to parse leaves the comment with no
                        // metadata.
                        String[] matas = commentMeta.split(",");
                        for (String str : matas) {
                            String[] strs = str.split(":");
                            if (strs.length == 3) {
                                int startIndex = Integer.parseInt(strs[0]);
                                int endIndex = Integer.parseInt(strs[1]);
                                long uid = Long.parseLong(strs[2]);
                                ContentMeta meta = new ContentMeta(startIndex, endIndex, uid);
                                metas.add(meta);
                            }
                        }
                        comment.setContentMeta(metas);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The mode's mentions are dropped so the next draft starts with none.
                removeContactList(commentID);
				commentLists.add(0, comment);
				
				// When opened through invoke, the item at mPos in the caller's list is replaced by
				// a rebuilt one whose preview keeps at most three comments: with three previews
				// the third is removed and the new comment is put first. Its comment count grows
				// by one.
				if (isFromComment) {
					CommentListNewModelItem reSetComm = new CommentListNewModelItem();
					CommunityCommentInfo info = new CommunityCommentInfo();
					List<CommentList> re = new ArrayList<CommentList>();
					// old is the list held by the caller's item itself, so it is changed in place
					// before going into the new info.
					List<CommentList> old = commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
					if (old.size() > 2) {
						old.remove(2);
					}
					old.add(0, comment);
					info.setCommentList(old);
					info.setCommentCount(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
					reSetComm.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
					reSetComm.setLikeInfo(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo());
					reSetComm.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
					reSetComm.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
					reSetComm.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
					reSetComm.setCommunityCommentInfo(info);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos, reSetComm);
					commentActivity.mAdapter.notifyDataSetChanged();

				}
				commentAdapter.notifyDataSetChanged();
				mComment_Edit.setText("");
				commentID = 1;
				HideInputManager();
			} else {
				// Two specific failure codes drop the draft, close the input and show their own
				// messages; any other failure keeps the draft and input and shows the generic
				// failure message.
				if (result != null && result.getCode() == -1605) {
					if (commentID == 1) {
						AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit().clear().commit();
					} else {
						AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit().clear().commit();
					}
					HideInputManager();
					ToastUtils.instance().showTextToast(R.string.commentbanned);
				} else if (result != null && result.getCode() == -1611) {
					if (commentID == 1) {
						AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit().clear().commit();
					} else {
						AllCommentFragement.this.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit().clear().commit();
					}
					HideInputManager();
					ToastUtils.instance().showTextToast(R.string.commentcannot);
				} else {
					ToastUtils.instance().showTextToast(R.string.commentfail);
				}
			}
		}
	}

	/**
	 * Returning to this screen after the load, for example from the contact picker, resets the
	 * input; setCommentText reopens it using tempCommentID.
	 */
	@Override
	protected void onResume() {
		if (isFinish) {
			HideInputManager();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		HideInputManager();
		return false;
	}

	/**
	 * Resets the reply state, clears the box and hides the keyboard when shown. mHideInput is set
	 * first so clearing the text leaves the stored draft untouched, and the state fields are reset
	 * even before the bar exists.
	 */
	public void HideInputManager() {
		mHideInput = true;
		commentID = 1;
		clickTwo = "";
		clickThree = "";
		// the comment bar is only set up once the comments have loaded
		if (mComment_Edit == null) {
			return;
		}
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();
		if (mComment_Edit != null) {
			if (mIsHideKeyBorad) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Likes the post. On failure the button is re-enabled with a message; on success the user is
	 * added as the first liker, the count grows by one and the avatars and label are redrawn.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {

		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			return new HttpHelper().subLike(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			if (result == null || result.getData() == null) {
				huo.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.commentfail);
			} else {
				LikeUser user = new LikeUser();
				user.setStatus(userInfo.getUser_type());
				user.setHeadIcon(img);
				user.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				// all_Huos is null when the post had no liker list.
				if (all_Huos == null) all_Huos = new ArrayList<LikeUser>();
				all_Huos.add(0, user);
				allModel.getLikeInfo().setLikeCount(allModel.getLikeInfo().getLikeCount() + 1);
				if (all_Huos != null && all_Huos.size() > 0) {
					int size = all_Huos.size();
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							like_one.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1, like_one, all_Huos.get(i).getStatus());
						} else if (i == 1) {
							like_two.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1, like_two, all_Huos.get(i).getStatus());
						} else if (i == 2) {
							like_three.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1, like_three, all_Huos.get(i).getStatus());
						}
					}
				} else {
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					likesize.setVisibility(View.GONE);
				}
				int nums = allModel.getLikeInfo().getLikeCount();
				StringBuilder numSize = new StringBuilder();
				// From 10000 upward the count shows in 万 with one decimal. The decimal is the
				// remainder in thousands rounded up, capped at 9, so it never carries. For example, 12345
				// shows 1.3万 and 19500 shows 1.9万. Below 10000 the number shows as it is.
				if (nums >= 10000) {
					int resize = nums % 10000;
					if (resize >= 9000) {
						numSize.append(nums / 10000).append(".9万");
					} else {
						numSize.append(nums / 10000).append(".").append((resize + 999) / 1000).append("万");
					}
				} else if (nums < 10000) {
					numSize.append(nums);
				}
				numSize.append(" V星人留爪");
				likesize.setText(numSize.toString());
				// Made visible because init hides the label when the post had no likes.
				likesize.setVisibility(View.VISIBLE);

				// When opened through invoke, the caller's item at mPos is rebuilt with the user
				// appended to its likers, liked set to true and the count raised by one.
				if (isFromComment) {
					CommentListNewModelItem reSetComm = new CommentListNewModelItem();
					List<CommentList> comments = new ArrayList<CommentList>();
					LikeInfo info = new LikeInfo();
					List<LikeUser> re = commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeUser();
					if (re == null) re = new ArrayList<LikeUser>();
					re.add(user);
					info.setLikeUser(re);
					info.setLiked(true);
					info.setLikeCount(commentActivity.commentListNewModelItems.get(mPos).getLikeInfo().getLikeCount() + 1);
					reSetComm.setContent(commentActivity.commentListNewModelItems.get(mPos).getContent());
					reSetComm.setCreatedAt(commentActivity.commentListNewModelItems.get(mPos).getCreatedAt());
					reSetComm.setId(commentActivity.commentListNewModelItems.get(mPos).getId());
					reSetComm.setCommunityUser(commentActivity.commentListNewModelItems.get(mPos).getCommunityUser());
					reSetComm.setCommunityCommentInfo(commentActivity.commentListNewModelItems.get(mPos).getCommunityCommentInfo());
					reSetComm.setLikeInfo(info);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos, reSetComm);
					commentActivity.mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the result code the contact picker flow uses. A null list becomes an empty one,
		// which makes setContent remove every current mention from the draft.
		if(resultCode == 100) {
			Serializable contacts = null;
			if (data != null) {
				contacts = data.getSerializableExtra("selected_contacts");
			}
			setCommentText(contacts != null ? (List)contacts : new ArrayList<ContactsInfo>(0));
		}
	}
	
	/**
	 * When the keyboard is up and the last change was not a delete, an "@" just before the cursor
	 * opens the contact picker. Example: "hi @" with the cursor at 4 checks character 3. With the
	 * cursor at 0 the first character is checked.
	 */
	private void atAction(Editable editable) {
		if (mIsHideKeyBorad && !isDeleteChar) {
			char c;
			int selectionStart = mComment_Edit.getSelectionStart();
			if (editable.length() > 0 && editable.length()>=selectionStart) {
				if (selectionStart > 0) {
					c = editable.charAt(selectionStart - 1);
				}else c = editable.charAt(0);
				
				if (c == ("@").charAt(0)) {
	                // Saves the cursor position right after the "@" and the reply mode so the
	                // result can be merged into the right draft later.
	                cursorIndex = mComment_Edit.getSelectionStart();
	                tempCommentID = commentID;
					Log.d("ArticleCommentBar——afterTextChanged", "commentID:"+commentID);
					Intent intent = new Intent(this, ContactListActivity.class);
					List<ContactsInfo> contacts = getContactList(commentID);
					if (contacts == null) {
						contacts = new ArrayList<ContactsInfo>(0);
					} else if (contacts.size() > 0) {
						String commentText = mComment_Edit.getText().toString();
						// Drops stored contacts whose "@name" plus U+2005 text is no longer in the
						// box, so the picker preselects only live mentions; i is decremented so
						// the next element is not skipped after a removal.
						for (int i=0; i < contacts.size(); i++) {
							ContactsInfo contact = contacts.get(i);
							if (!commentText.contains("@"+contact.getNickName()+ "\u2005")) {
								contacts.remove(contact);
								i--;
							}
						}
					}
					intent.putExtra("selected_contacts", (Serializable) contacts);
					startActivityForResult(intent, 100);
				}
			}
		}
		// Reset here so one delete suppresses only one check.
		isDeleteChar = false;
	}
	
	/**
	 * Stores the picked contacts and reopens the input 100 ms later in the mode saved by atAction;
	 * tempList being non-null sends the draft through addAtNickName. onResume's reset has cleared
	 * clickTwo and clickThree, so both showInput variants take their opening branch.
	 */
	public void setCommentText(List<ContactsInfo> contacts) {
        tempList = contacts;
        Log.d("setCommentText", tempList != null ? tempList.size() : "null");
		// Set so the text changes made while reopening cannot trigger atAction again.
		isDeleteChar = true;
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("tempCommentID", tempCommentID);
                switch (tempCommentID) {
                    case 1:
                        showInput();
                        break;
                    case 2:
                        showInput(mTempPos, userNAME, userID, mCommunityCommentId);
                }
                isDeleteChar = false;
            }
        }, 100);
	}

	private void addAtNickName(String commentText) {
		StringBuilder sb = TextUtils.isEmpty(commentText) ? new StringBuilder("") : new StringBuilder(commentText);
		sb = setContent(tempList, sb);
		// Cleared so the next reopen loads drafts the normal way.
		tempList = null;
		
		if (tempContactsList != null && tempContactsList.size() > 0) {
			StringBuilder sbName = new StringBuilder();
			for (ContactsInfo contactsInfo : tempContactsList) {
				sbName.append("@" + contactsInfo.getNickName() + "\u2005");
			}
			// A cursor index outside the text puts the names at the end.
			if (cursorIndex >= 0 && cursorIndex <= sb.length())
				sb.insert(cursorIndex, sbName.toString());
			else
				sb.append(sbName.toString());
			tempContactsList = null;

			mComment_Edit.setText(sb);
			mComment_Edit.setSelection(cursorIndex + sbName.length());
			
			// The merged text is saved right away, since it was set while mHideInput may still
			// block saving.
			reSaveCommentText(sb.toString());
		} else if (!TextUtils.isEmpty(sb.toString())) {
            mComment_Edit.setText(sb.toString());
            mComment_Edit.setSelection(cursorIndex);
            reSaveCommentText(sb.toString());
        } else {
			mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
	}

	/**
	 * Compares the picked contacts with the ones stored for the current mode, using
	 * ContactsInfo.equals. Unstored picks and renamed ones go to tempContactsList; a renamed
	 * contact's stored entry goes to matchNewList so its old text can be removed. The stored list
	 * is then replaced by the picked list. An empty pick removes every stored mention from sb and
	 * drops the list.
	 */
	private StringBuilder setContent(List<ContactsInfo> contacts, StringBuilder sb) {
		Log.d("setContent", cursorIndex+":"+sb);
		List<ContactsInfo> matchList = getContactList(commentID);

        if (contacts != null && contacts.size() > 0) {
			if (matchList == null) {
				matchList = new ArrayList<ContactsInfo>(0);
			}
			
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> matchNewList = null;
			for (ContactsInfo contactsInfo : contacts) {
                if (!matchList.contains(contactsInfo)) {
                    tempContactsList.add(contactsInfo);
                } else {
                    for (ContactsInfo contact : matchList) {
                        if (contact.equals(contactsInfo) && !contact.getNickName().equals(contactsInfo.getNickName())) {
                            tempContactsList.add(contactsInfo);
                            if (matchNewList == null) {
                                matchNewList = new ArrayList<ContactsInfo>(3);
                            }
                            matchNewList.add(contact);
                            Log.d("update_nickname-1", contactsInfo.getNickName());
                            break;
                        }
                    }
                }
            }
			if (tempContactsList.size() >0) { //去掉输入框最后一个长度为1的@字符
				// A cursor at 0 removes the first character; a cursor inside the text removes the
				// "@" just before it, e.g. "a@b" with cursorIndex 2 becomes "ab" with cursorIndex
				// 1; a cursor at the end removes the last character.
				if (cursorIndex == 0 || cursorIndex < sb.length()) {
                    if (cursorIndex > 0) {
                        sb.delete(cursorIndex-1, cursorIndex);
                        cursorIndex -= 1;
                    } else {
                        sb.delete(cursorIndex, 1);
                        cursorIndex = 0;
                    }
                } else {
                    sb.delete(sb.length() - 1, sb.length());
                    cursorIndex = sb.length();
                }
			}
            // Removes the text of stored contacts that were unpicked; the cursor moves left by the
            // removed length only when the mention lay before it, e.g. removing a 5-character
            // mention at 0 moves cursorIndex 8 to 3.
            for (ContactsInfo contact : matchList) {
                if (!contacts.contains(contact)) {
                    String s = "@" + contact.getNickName() + "\u2005";
                    int deleteIndex = sb.indexOf(s);
                    sb.delete(deleteIndex, s.length() + deleteIndex);
                    if (deleteIndex < cursorIndex) {
                        cursorIndex -= s.length();
                    }
                }
            }
            // Removes the old-name text of renamed contacts; their new names are inserted later by
            // addAtNickName.
            if (matchNewList != null) {
                for (ContactsInfo contact : matchNewList) {
                    String s = "@" + contact.getNickName() + "\u2005";
                    int i = sb.indexOf(s);
                    if (i != -1) {
                        sb.delete(i, s.length() + i);

                        if (i < cursorIndex) {
                            cursorIndex -= s.length();
                        }
                    }
                    Log.d("update_nickname-2", sb);
                }
            }
            removeContactList(commentID);
            // The picked list object itself becomes the stored list for this mode.
            saveContactList(contacts, commentID);
		} else if (matchList != null && matchList.size() > 0){
            for (ContactsInfo contact : matchList) {
                String s = "@" +contact.getNickName()+ "\u2005";
                int index = sb.indexOf(s);
                if (index != -1) {
                    sb.delete(index, s.length() + index);
                    if (index < cursorIndex) {
                        cursorIndex -= s.length();
                    }
                }
            }
            removeContactList(commentID);
        }
		return sb;
	}

	/**
	 * 获取self对象的@过的username
	 * @param id 评论id
	 * @return map中的username list
	 */
    private List<ContactsInfo> getContactList(int id) {
        // Returns null when no mention list is stored for the mode.
        return atContactsListMap.get(id);
    }

    /**
     * 清除联系人列表
     * @param id 评论id
     */
    private void removeContactList(int id) {
        atContactsListMap.remove(id);
    }

    /**
     * 保存联系人列表
     * @param contactList
     * @param id
     */
    private void saveContactList(List<ContactsInfo> contactList, int id) {
        // A null list stores nothing and leaves any existing entry in place.
        if (contactList == null) return;
        atContactsListMap.put(id, contactList);
    }

	/**
	 * Span over one mention in the post text; a click opens the profile of the mentioned user, and
	 * the text is drawn in the given color with no underline.
	 */
	class CommentClickableSpan extends ClickableSpan {
		private Object obj;
		private int textColor;
		private ContentMeta contentMeta;
	
		public CommentClickableSpan(ContentMeta contentMeta, int textColor) {
			this.contentMeta = contentMeta;
			this.textColor = textColor;
			// A color of 0 falls back to black.
			if (this.textColor == 0)
				this.textColor = Color.BLACK;
		}
	
		@Override
		public void onClick(View v) {
			// The uid is a long narrowed to int for the profile call.
			int targetId = (int) contentMeta.getUid();
			PersonalHomePageActivity.invoke(AllCommentFragement.this, targetId, 20);
		}
	
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(textColor);
			ds.setUnderlineText(false);
		}
	}

}
