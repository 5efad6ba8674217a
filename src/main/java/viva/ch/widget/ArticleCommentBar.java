/*
 * Builds a horizontal bar in code: an input box, a send button and a count label. Clicks on send,
 * count and, on live pages, the emoji toggle go to one CommentOnClickListener by view id. Send
 * stays disabled until the input has non-blank text or a camera file exists. setLiveData adds the
 * emoji toggle and regroups the bar vertically with a ViewPager below the input row. @-mentioned
 * contacts are kept per grade, and clearing a grade's text drops its contacts too. Keyboard calls
 * update mInputShown, which isHide reports.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.bean.ContactsInfo;
import viva.ch.util.ChWidgetUtil;
import viva.ch.widget.emjio.Emjio;
import viva.ch.widget.emjio.EmjioAdapter;
import viva.ch.widget.emjio.EmjioBean;

/**
 * 文章/图集/视频/直播页底部的评论栏 (R.layout.article_comment_menu): 输入框, 发送按钮
 * (R.id.comment_menu_commit) 与评论数 (R.id.comment_menu_commit_num_l). 两个按钮的点击交给
 * CommentOnClickListener, 按下的 id 作参数. 每个评论层级 (grade) 各自记着 @ 的联系人.
 */
public class ArticleCommentBar extends LinearLayout {

	/**
	 * Receives the clicked view's id: R.id.comment_menu_commit, R.id.comment_menu_commit_num_l or
	 * R.id.comment_add_image.
	 */
	public interface CommentOnClickListener {
		public void setCommentOnClickListener(int vid);
	}

	/** 输入框获得焦点时通知 (直播页据此切到聊天页) */
	public interface EditInputFocusListener {
		public void changeTab();
	}

	private CommentEditTextView mEditText;
	private TextView mCommitView;
	private TextView mCountView;

	private CommentOnClickListener mCommentOnClickListener;
	private EditInputFocusListener mEditInputFocusListener;

	/**
	 * -1 until setGrade is called; it is the key into mAtContactsMap, so mentions added before
	 * then are stored under -1.
	 */
	private int mGrade = -1;
	private int mLocation;
	private boolean mReply;
	/**
	 * Set only by showSoftInput and HideInputManagerTwo. It follows those calls, not the keyboard
	 * the system actually shows.
	 */
	private boolean mInputShown;
	private boolean mPageShown;
	/** 直播页的表情页 (viva.ch.widget.emjio) */
	private ViewPager mEmjioPager;
	/**
	 * isAddedImage requires both a non-null reference and an existing file.
	 */
	private File mCameraTempFile;
	private Fragment mFragment;
	private String mUid;
	private String mThreeCommentUid;
	/**
	 * Grade to mentioned contacts, in the order they were picked, with no duplicates by equals.
	 */
	private final Map<Integer, List<ContactsInfo>> mAtContactsMap = new HashMap<Integer, List<ContactsInfo>>();

	/**
	 * Shared by the send, count and emoji views, so the listener tells them apart only by id.
	 */
	private final OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCommentOnClickListener != null) {
				mCommentOnClickListener.setCommentOnClickListener(v.getId());
			}
		}
	};

	public ArticleCommentBar(Context context) {
		super(context);
		initView(context);
	}

	public ArticleCommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = ChWidgetUtil.dip2px(context, 8);
		setPadding(pad, pad, pad, pad);

		mEditText = new CommentEditTextView(context);
		mEditText.setId(R.id.comment_editext);
		mEditText.setHint("写评论...");
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Width 0 with weight 1 lets the input take whatever space the two fixed-size views leave.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mCommitView = new TextView(context);
		mCommitView.setId(R.id.comment_menu_commit);
		mCommitView.setText("发送");
		mCommitView.setPadding(pad, pad, pad, pad);
		mCommitView.setOnClickListener(mClick);
		addView(mCommitView);

		mCountView = new TextView(context);
		mCountView.setId(R.id.comment_menu_commit_num_l);
		mCountView.setPadding(pad, pad, pad, pad);
		mCountView.setOnClickListener(mClick);
		addView(mCountView);

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mEditInputFocusListener != null) {
					mEditInputFocusListener.changeTab();
				}
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Re-checked on every edit. Whitespace-only text keeps send disabled unless an image
			// is attached.
			@Override
			public void afterTextChanged(Editable s) {
				// 有文字才能发送
				mCommitView.setEnabled(s.toString().trim().length() > 0 || isAddedImage());
			}
		});
		// Disabled at start because no watcher call happens until the first edit.
		mCommitView.setEnabled(false);
		mInputShown = false;
	}

	/** 文章/图集等: 评论类型, 文章 id, 评论数, 所在页面与栏的背景色 */
	public void setData(int type, String articleId, int count, Activity activity, String bgColor) {
		setCount(count);
		// An empty color leaves the background unchanged. Color.parseColor throws
		// IllegalArgumentException on a malformed string.
		if (!TextUtils.isEmpty(bgColor)) {
			setBackgroundColor(Color.parseColor(bgColor));
		}
	}

	/** 直播页: 同 setData, 另有表情按钮 (R.id.comment_add_image) 打开/收起输入行下面的表情页 */
	public void setLiveData(int type, String liveId, int count, Activity activity, String bgColor) {
		setData(type, liveId, count, activity, bgColor);
		// Runs once: a second call sees mEmjioPager set and skips. A non-FragmentActivity gets no
		// emoji page.
		if (activity instanceof FragmentActivity && mEmjioPager == null) {
			addEmjioPages((FragmentActivity) activity);
		}
	}

	/** 表情页: 一页 R.array._1 的内置表情 (表情包 "1", 表情 id 即图名) */
	private void addEmjioPages(FragmentActivity activity) {
		TextView emjio = new TextView(getContext());
		emjio.setId(R.id.comment_add_image);
		emjio.setText("表情");
		int pad = ChWidgetUtil.dip2px(getContext(), 8);
		emjio.setPadding(pad, pad, pad, pad);
		emjio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the pager, then forwards the click so the listener also sees
				// R.id.comment_add_image.
				mPageShown = !mPageShown;
				mEmjioPager.setVisibility(mPageShown ? VISIBLE : GONE);
				mClick.onClick(v);
			}
		});
		// Placed just before the send button in the input row.
		addView(emjio, indexOfChild(mCommitView));
		// 输入行移进一个横排, 本栏改为竖排, 表情页在输入行下面
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Each child is removed before it is added to the row, because a view can have only one
		// parent. The loop always takes index 0 until the bar is empty.
		while (getChildCount() > 0) {
			View child = getChildAt(0);
			removeViewAt(0);
			row.addView(child);
		}
		setOrientation(VERTICAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		EmjioBean page = new EmjioBean();
		page.list = new ArrayList<Emjio>();
		for (String name : getResources().getStringArray(R.array._1)) {
			Emjio e = new Emjio();
			e.messageImagePackageId = "1";
			e.messageImageId = name;
			// getIdentifier gives 0 when no drawable has that name.
			e.resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
			page.list.add(e);
		}
		ArrayList<EmjioBean> pages = new ArrayList<EmjioBean>();
		pages.add(page);
		mEmjioPager = new ViewPager(getContext());
		mEmjioPager.setId(R.id.comment_emjio_pager);
		mEmjioPager.setAdapter(new EmjioAdapter(activity.getSupportFragmentManager(), pages));
		mEmjioPager.setVisibility(GONE);
		// 180dp tall and hidden until the emoji toggle or setPageHide changes it.
		addView(mEmjioPager, new LayoutParams(LayoutParams.MATCH_PARENT, ChWidgetUtil.dip2px(getContext(), 180)));
	}

	public void setCommentOnClickListener(CommentOnClickListener listener) {
		mCommentOnClickListener = listener;
	}

	public void setEditInputFocusListener(EditInputFocusListener listener) {
		mEditInputFocusListener = listener;
	}

	/** 评论数, 0 时不显示数字 */
	public void setCount(int count) {
		// Zero or negative counts show the string resource instead of a number.
		mCountView.setText(count > 0 ? String.valueOf(count) : getContext().getString(R.string.menu_bar_comment_count)); // a word, not an empty tappable strip
	}

	/** 背景: 夜间/白色主题的编号与颜色 */
	public void setBackGround(int backgroundId, String color) {
		if (!TextUtils.isEmpty(color)) {
			setBackgroundColor(Color.parseColor(color));
		}
	}

	public void setLocation(int location) {
		mLocation = location;
	}

	/** 评论层级: 1 评论文章, 2 回复评论; 切换时输入框换成该层级的草稿 (这里为空) */
	public void setGrade(int grade) {
		// Setting the same grade keeps the text. Switching clears the box but leaves every grade's
		// contacts in the map.
		if (mGrade != grade) {
			mGrade = grade;
			mEditText.setText("");
		}
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	/** 话题页: 背景主题编号、所在页面、评论层级、全部评论页与栏的背景色 */
	public void setTopicData(int backgroundId, Activity activity, int grade, Fragment fragment, String color) {
		setBackGround(backgroundId, color);
		// The background id is also stored as the location.
		setLocation(backgroundId);
		setGrade(grade);
		setFragment(fragment);
	}

	/** 被回复的评论 id (第二层) */
	public void setUid(String uid) {
		mUid = uid;
	}

	/** 第三层回复的对象 */
	public void setThreeCommentUid(String uid) {
		mThreeCommentUid = uid;
	}

	/** 全部评论页里第三层回复的对象 */
	public void setFragmentThreeCommentUid(String uid) {
		// Writes the same field as setThreeCommentUid.
		mThreeCommentUid = uid;
	}

	public EditText getEditText() {
		return mEditText;
	}

	public String getContent() {
		return mEditText.getText().toString();
	}

	public void clearText() {
		mEditText.setText("");
		// Setting the text to empty fires the watcher, which disables send unless an image is
		// attached.
		mAtContactsMap.remove(mGrade);
	}

	/** 清空某一层级的文字与 @ 联系人 */
	public void clearText(int grade) {
		mAtContactsMap.remove(grade);
		// The box holds only the current grade's text, so other grades lose just their contacts.
		if (grade == mGrade) {
			mEditText.setText("");
		}
	}

	/** 专题全部评论页的回复: 清空输入与其 @ 联系人 */
	public void clearTopicAllFragmetText() {
		// Grade 2 is the reply layer per setGrade.
		clearText(2);
	}

	public void showSoftInput() {
		// Enables and focuses the box before asking for the keyboard. mInputShown is marked true
		// whatever the IME does.
		mEditText.setEnabled(true);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(mEditText, 0);
		}
		mInputShown = true;
	}

	public void showInput() {
		showSoftInput();
	}

	/** 收起键盘并让输入框失去焦点 */
	public void HideInputManager() {
		// Hides the keyboard first, then drops focus so the focus listener is not left pointing at
		// the box.
		HideInputManagerTwo();
		mEditText.clearFocus();
	}

	/** 只收起键盘 */
	public void HideInputManagerTwo() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		mInputShown = false;
	}

	/** 键盘是否弹出着 (图集/漫画页据此决定点按是只收起键盘还是切换全屏, 直播页据此决定是否弹出键盘) */
	public boolean isHide() {
		// True while the keyboard is marked shown, despite the method's name.
		return mInputShown;
	}

	public boolean isReply() {
		return mReply;
	}

	public void setReply(boolean reply) {
		mReply = reply;
	}

	/** 表情/图片面板是否打开 */
	public boolean pageShow() {
		return mPageShown;
	}

	public void setPageHide() {
		mPageShown = false;
		if (mEmjioPager != null) {
			mEmjioPager.setVisibility(GONE);
		}
	}

	/** 是否附了拍照的图片 */
	public boolean isAddedImage() {
		// A file that was deleted elsewhere counts as no image.
		return mCameraTempFile != null && mCameraTempFile.exists();
	}

	public File getCameraTempFile() {
		return mCameraTempFile;
	}

	public void deletePreviewFile() {
		if (mCameraTempFile != null) {
			// The delete result is not checked; the field is nulled either way, so isAddedImage
			// returns false afterwards.
			mCameraTempFile.delete();
			mCameraTempFile = null;
		}
	}

	/** 清掉附图与文字 */
	public void clearPreviewAndComment() {
		// The file goes first, so when clearText fires the watcher, isAddedImage is already false
		// and send is disabled.
		deletePreviewFile();
		clearText();
	}

	/** 清掉表情面板, 附图与文字 */
	public void clearEmjioPreviewAndComment() {
		setPageHide();
		clearPreviewAndComment();
	}

	public List<ContactsInfo> getAtContactsList() {
		List<ContactsInfo> list = getContactList(mGrade);
		// Never null for callers. The empty list is not stored, so adding to it records nothing.
		return list != null ? list : new ArrayList<ContactsInfo>(0);
	}

	/** 某层级 @ 的联系人, 可能为 null */
	public List<ContactsInfo> getContactList(int grade) {
		return mAtContactsMap.get(grade);
	}

	/** 选好的联系人: 以 "@昵称\u2005" 追加到输入框并记到当前层级 */
	public void setCommentText(List<ContactsInfo> contacts) {
		if (contacts == null) {
			return;
		}
		// The current grade's list is created on first use.
		List<ContactsInfo> list = mAtContactsMap.get(mGrade);
		if (list == null) {
			list = new ArrayList<ContactsInfo>();
			mAtContactsMap.put(mGrade, list);
		}
		for (ContactsInfo info : contacts) {
			// Relies on ContactsInfo equals. A contact already mentioned is neither re-added nor
			// appended to the text again.
			if (!list.contains(info)) {
				list.add(info);
				mEditText.append("@" + info.getNickName() + "\u2005");
			}
		}
	}
}
