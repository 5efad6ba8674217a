/*
 * A comment input bar that keeps itself above the soft keyboard, keeps a draft of each article's
 * comment, and turns "@" into picked contact mentions. A global-layout listener measures the
 * keyboard height, scrolls the root view up, and tracks whether the keyboard is showing. Focus
 * loads a draft from one of three preference files chosen by the grade, and losing focus saves it.
 * Typing "@" starts a contact picker. The host then passes the result to setCommentText, which
 * rebuilds the text and stores the mention list per grade. initView must run (via onFinishInflate)
 * before any other call, and setData and setmArticleGrade set the draft key.
 */
package viva.ch.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.ComicPictureActivity;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.bean.ContactsInfo;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.NetworkUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AndroidUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.Log;

public class ArticleCommentBarNew extends RelativeLayout {
    // 分隔 @ 联系人的字符
    private static final String LINE_FIVE = "\u2005";

    Context context;

    /**
     * edittext
     */
    CommentEditTextView editText;
    /**
     * 发表评论
     */
    TextView input_button;
    /**
     * 评论栏
     */
    RelativeLayout comment_layout;

    RelativeLayout root_view;

    /**
     * The caret position taken when "@" was typed. setContent moves it left as it deletes text
     * before it, and setContentText inserts new mentions there.
     */
    int cursorIndex;

    String mArticleId;
    // 标记: 键盘是否可见
    boolean mIsHideKeyBorad = false;
    /**
     * Set once the draft has been loaded on first focus. Drafts are only saved on blur after that,
     * so an empty, unloaded field never overwrites a stored draft.
     */
    boolean isGetMsg = false;
    /**
     * Set when the picker is launched. The layout listener then takes the next keyboard rise as
     * the return from the picker, and afterTextChanged skips mention detection.
     */
    boolean from = false;
    /**
     * The last keyboard height the listener accepted. Zero means none is recorded, so the next
     * rise over 100 is always taken.
     */
    private int oldHeight;

    /**
     * The keyboard height is the decor view height minus the visible frame height. For example,
     * 1920 - 1000 = 920. The listener only acts while the edit text has focus and the height has
     * changed.
     */
    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            View decorView = ((Activity) context).getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            int h = rect.bottom - rect.top;
            int keyborad_height = decorView.getHeight() - h; // 键盘的高度
            if (editText.hasFocus()) {
                if (oldHeight != keyborad_height) {
                    // The change is treated as a rise when from is set, when nothing is recorded,
                    // or when the height did not drop by more than 100. Old 920 to new 880 (a drop
                    // of 40) rescrolls to 880. Old 920 to new 0 (a drop of 920) goes to the hide
                    // branch.
                    if (from || oldHeight == 0 || !(oldHeight - keyborad_height > 100)) {
                        if (keyborad_height > 100) {// 键盘高度大于100时视为键盘弹出
                            if (from) {
                                Handler mHandler = getHandler();
                                if (mHandler != null) {
                                    // After a return from the picker, the bar hidden by atAction
                                    // is shown again once the keyboard has had time to settle.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            comment_layout.setVisibility(View.VISIBLE);
                                        }
                                    }, 120);
                                }
                            }
                            int[] location = new int[2];
                            comment_layout.getLocationOnScreen(location);
                            // Scrolling the root by the full keyboard height lifts the bar just
                            // above the keyboard.
                            root_view.scrollTo(0, keyborad_height);
                            oldHeight = keyborad_height;
                            editText.setLongClickable(true);
                            mIsHideKeyBorad = true;// 标记: 键盘可见
                            isHide = true;
                            from = false;
                        }
                    } else {
                        // The keyboard has gone. Reset the scroll and drop focus, which makes the
                        // focus listener save the draft. Zeroing oldHeight lets the next rise be
                        // accepted.
                        root_view.scrollTo(0, 0);
                        editText.clearFocus();
                        editText.setLongClickable(false);
                        versionSDKINT();
                        mIsHideKeyBorad = false;// 标记: 键盘已隐藏
                        {
                            isHide = false;
                            oldHeight = 0;
                        }
                    }
                }
            }
        }
    };
    boolean isHide = false;
    /**
     * -1 until the host sets it. Values 1 to 3 pick a draft preference file, and the value is also
     * the key into the mention map. Any other value means drafts are neither saved nor loaded.
     */
    int mArticleGrade = -1;
    /**
     * Set by showInput so that HideInputManagerTwo toggles the keyboard even when the manager does
     * not report the edit text as active.
     */
    boolean isShowInput = false;

    public ArticleCommentBarNew(Context context) {// 在Java代码里new的时候用
        super(context);
        this.context = context;
    }

    public ArticleCommentBarNew(Context context, AttributeSet attrs) {// 当在xml里使用时用
        super(context, attrs);
        this.context = context;
    }

    public ArticleCommentBarNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout preview has no real host activity or input service, so wiring is skipped
        // there.
        if (isInEditMode()) {
            return;
        }
        /** 初始化view */
        initView();
        // This must follow initView because it needs editText to be bound.
        versionSDKINT();
    }

    /**
     * Binds child views by id. The inflated layout must contain all four ids, since every later
     * method uses these fields without checking for null.
     */
    void initView() {
        editText = (CommentEditTextView) findViewById(R.id.comment_editext);
        input_button = (TextView) findViewById(R.id.comment_input);
        comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // 控制发送消息按钮
        input_button.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String info = s.toString().trim();
                isHaveTextChangeBg(info.isEmpty());
                // Mentions are not offered in live detail or community comment hosts, nor while a
                // picker result is pending.
                if (context != null && !(context instanceof LiveDetailActivity) && !(context instanceof CommunityCommentFragement) && !from) {
                    atAction(s);
                }
            }
        });
        //焦点变化
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change clears the backspace flag, so a stale value cannot suppress the
                // next "@".
                isDeleteChar = false;
                if (context == null) {
                    return;
                }
                if (hasFocus) {
                    // The draft, and any pending picker result, is loaded on the first focus only.
                    // The keyboard is requested only if the listener has not already seen it
                    // raised.
                    if (!isGetMsg) {
                        getCommentMsg(context);
                        isGetMsg = true;
                    }
                    if (!mIsHideKeyBorad){
                        showSoftInput();
                    }
                } else {
                    if (!isGetMsg) {

                    } else {
                        saveArticleCommentMsg(context);
                    }
                }
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On backspace key-down, if the character before the caret is the separator, this
                // looks for a contact whose nickname ends there. For "hi @Ann" + separator with
                // the caret at 8, indexOf("Ann") is 4 and end = 4 + 3 + 1 = 8, so [4,8) is
                // deleted. indexOf matches the first occurrence of the nickname in the text.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isDeleteChar = true;
                        int index = editText.getSelectionStart();
                        String atStr = editText.getText().toString();
                        if (index > 0 && "\u2005".equals(atStr.substring(index - 1, index))) {
                            List<ContactsInfo> list = getContactList(mArticleGrade);
                            if (list != null) {
                                for (ContactsInfo contactsInfo : list) {
                                    int start = atStr.indexOf(contactsInfo.getNickName());
                                    int end = start + contactsInfo.getNickName().length() + 1;
                                    //以 "@" + nickName + "\u2005"为单位删除
                                    if (end == index) {
                                        // The list is changed inside the for-each, and the break
                                        // right after stops the iteration from going on over the
                                        // changed list.
                                        list.remove(contactsInfo);
                                        editText.getText().delete(start, end);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Between key-down and key-up, atAction ignores text changes, so a
                        // deletion never opens the picker.
                        isDeleteChar = false;
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        //点击发送评论
        input_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context != null) {
                    // When offline, only a toast is shown and the typed text stays.
                    if (!NetworkUtil.isNetConnected(context)) {
                        ToastUtils.instance().showTextToast(R.string.me_no_network);
                        return;
                    }
                    // An article host gets the text only once its content has loaded. Host types
                    // not listed here get nothing. After forwarding, the field is enabled and
                    // focused again.
                    if (context instanceof ArticleActivity && ArticleActivity.isContentLoaded(context, ((ArticleActivity) context).getmContetnState())) {
                        ((ArticleActivity) context).clickCommit(getContent());
                        editText.setEnabled(true);
                        editText.requestFocus();
                    } else if (context instanceof RecordSetActivity) {
                        ((RecordSetActivity) context).clickCommit(getContent());
                        editText.setEnabled(true);
                        editText.requestFocus();
                    } else if (context instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity) context).clickCommit(getContent());
                        editText.setEnabled(true);
                        editText.requestFocus();
                    }
                }
            }
        });
        //点击评论栏，
        comment_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setEnabled(true);
                editText.requestFocus();
            }
        });
    }

    /**
     * Hides the keyboard. If hiding reports that it was shown, it shows it again and returns true,
     * so the result tells whether the keyboard was up.
     */
    private boolean isSHowKeyboard(Context context, View v) {
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
            imeManager.showSoftInput(v, 0);
            return true;
        }
        return false;
    }

    /**
     * Takes true when the trimmed text is empty. Empty disables send and uses the idle background.
     */
    private void isHaveTextChangeBg(boolean isHave) {
        if (isHave) {
            input_button.setBackgroundResource(R.drawable.article_comment_input);
            input_button.setEnabled(false);
        } else {
            input_button.setBackgroundResource(R.drawable.article_comment_change_input);
            input_button.setEnabled(true);
        }
    }

    /**
     * One draft file per grade (1, 2, 3). Each maps an article id to its unsent comment text.
     */
    private static final String PREF_EDIT = "article_pref_edit";
    private static final String PREF_TWO_EDIT = "article_two_pref_edit";
    private static final String PREF_THREE_EDIT = "article_three_pref_edit";

    /**
     * Only the three commit-capable hosts save, and only for grades 1 to 3. Empty text is stored
     * as "", keyed by mArticleId.
     */
    private void saveArticleCommentMsg(Context context) {
        if ((context instanceof ArticleActivity) || (context instanceof RecordSetActivity) || (context instanceof PersonalHomePageActivity)) {
            SharedPreferences.Editor pEditor = null;
            if (mArticleGrade == 1) {
                pEditor = context.getSharedPreferences(PREF_EDIT,
                        Context.MODE_PRIVATE).edit();
            } else if (mArticleGrade == 2) {
                pEditor = context.getSharedPreferences(PREF_TWO_EDIT,
                        Context.MODE_PRIVATE).edit();
            } else if (mArticleGrade == 3) {
                pEditor = context.getSharedPreferences(PREF_THREE_EDIT,
                        Context.MODE_PRIVATE).edit();
            }

            if (pEditor != null && editText != null) {
                String content = editText.getText().toString();
                pEditor.putString(mArticleId, TextUtils.isEmpty(content) ? "" : content);
                pEditor.apply();
            }
        }
    }

    /**
     * For an unknown grade the value stays null, but setContentText still runs, so a pending
     * picker result is still applied.
     */
    private void getCommentMsg(Context context) {
        if ((context instanceof ArticleActivity) || (context instanceof RecordSetActivity) || (context instanceof PersonalHomePageActivity)) {
            SharedPreferences pref = null;
            String value = null;
            if (mArticleGrade == 1) {
                pref = context.getSharedPreferences(PREF_EDIT,
                        Context.MODE_PRIVATE);
                value = pref.getString(mArticleId, null);
            } else if (mArticleGrade == 2) {
                pref = context.getSharedPreferences(PREF_TWO_EDIT,
                        Context.MODE_PRIVATE);
                value = pref.getString(mArticleId, null);
            } else if (mArticleGrade == 3) {
                pref = context.getSharedPreferences(PREF_THREE_EDIT,
                        Context.MODE_PRIVATE);
                value = pref.getString(mArticleId, null);
            }
            setContentText(value);
        }
    }

    private void setContentText(String content) {
        StringBuilder builder;
        if (!TextUtils.isEmpty(content)) {
            builder = new StringBuilder(content);
        } else {
            builder = new StringBuilder("");
        }

        if (tempList != null) {
            builder = setContent(tempList, builder);
            // Clearing the pending result means it is applied once. Later focus changes load only
            // the draft.
            tempList = null;
            if (tempContactsList != null && tempContactsList.size() > 0) {
                StringBuilder append = new StringBuilder();
                for (ContactsInfo contactsInfo : tempContactsList) {
                    append.append("@").append(contactsInfo.getNickName()).append(LINE_FIVE);
                }
                // Insert at the cursor only when 0 <= cursorIndex <= length; otherwise the mentions
                // are appended.
                if (cursorIndex >= 0 && cursorIndex <= builder.length()) {
                    builder.insert(cursorIndex, append.toString());
                } else {
                    builder.append(append.toString());
                }
                tempContactsList = null;

                if (!TextUtils.isEmpty(builder)) {
                    editText.setText(builder);
                    editText.setSelection(cursorIndex + append.length());
                    saveArticleCommentMsg(context);
                }
            } else if (!TextUtils.isEmpty(builder)) {
                editText.setText(builder);
                editText.setSelection(cursorIndex);
                saveArticleCommentMsg(context);
            }
        } else if (!TextUtils.isEmpty(builder)) {
            editText.setText(builder);
            editText.setSelection(builder.length());
        }
    }

    /**
     * 去掉系统自带的复制和剪切的功能
     */
    private void versionSDKINT() {
        // Returning false from onCreateActionMode stops the selection menu, so copy, cut and paste
        // do not appear. It is installed again each time the keyboard hides.
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
    }

    /**
     * The article id set here is the draft key, so it should be set before the field first gains
     * focus. Picture and comic hosts get night colours, and a live host gets its own hint.
     */
    public void setData(String articleId) {
        mArticleId = articleId;
        if (context instanceof PictureActivity) {
            findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
            editText.setTextColor(context.getResources().getColor(R.color.night_005));
            editText.setHintTextColor(context.getResources().getColor(R.color.color_555555));
        } else if (context instanceof ComicPictureActivity) {
            findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
            editText.setTextColor(context.getResources().getColor(R.color.night_005));
            editText.setHintTextColor(context.getResources().getColor(R.color.color_555555));
        }
        if (context instanceof LiveDetailActivity) {
            editText.setHint(getResources().getString(R.string.live_say_words));
        }
    }

    public void setmArticleGrade(int mArticleGrade) {
        this.mArticleGrade = mArticleGrade;
    }

    public void HideInputManager() {
        if (editText != null) {
            AndroidUtil.hideSoftInput(context, editText);
        }
    }

    /**
     * Toggling with HIDE_NOT_ALWAYS is only done when the field is active or showInput was called,
     * and that flag is cleared here.
     */
    public void HideInputManagerTwo(){
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive(editText) || isShowInput) {
                isShowInput = false;
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        }
    }

    /**
     * The host context must be a BaseFragmentActivity because of the cast.
     */
    public void showSoftInput() {
        if (editText != null) {
            editText.requestFocus();
            AndroidUtil.showSoftInput((BaseFragmentActivity) context, editText);
        }
    }

    public void setCmEdInterface(CommentEditTextView.CmEdTextViewInterface inface) {
        editText.setCmEdTextViewInterface(inface);
    }

    public void showInput() {
        isShowInput = true;
        editText.requestFocus();
        AndroidUtil.showSoftInput(context);
    }

    /**
     * Lets the host mark the keyboard as already visible, so focus does not request it again and
     * atAction may run.
     */
    public void setmIsHideKeyBorad(boolean mIsHideKeyBorad) {
        this.mIsHideKeyBorad = mIsHideKeyBorad;
    }

    /**
     * Returns the bound field, or null before initView has run.
     */
    public EditText getEditText() {
        if (editText != null) {
            return editText;
        }
        return null;
    }

    public String getContent() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    /**
     * Wipes every stored draft in all three grade files, writing synchronously with commit.
     */
    public static void clearText(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_EDIT,
                    Context.MODE_PRIVATE);
            pref.edit().clear().commit();
            pref = context.getSharedPreferences(PREF_TWO_EDIT,
                    Context.MODE_PRIVATE);
            pref.edit().clear().commit();
            pref = context.getSharedPreferences(PREF_THREE_EDIT,
                    Context.MODE_PRIVATE);
            pref.edit().clear().commit();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (editText != null) {
            editText.setBackgroundResource(0);
            editText.clearFocus();
        }
        if (AppUtil.hasJellyBean()) {
            root_view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            root_view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * True suppresses mention detection for one text change. It is set by backspace key-down and
     * by setCommentText.
     */
    private boolean isDeleteChar = false;

    /**
     * Runs only while the keyboard is marked visible and no deletion is under way. It checks the
     * character before the caret, or the first character when the caret is 0. On "@" it saves the
     * caret, hides the keyboard, drops stored mentions no longer in the text, and starts the
     * picker with request code 100 and the kept list as "selected_contacts".
     */
    private void atAction(Editable s) {
        if (mIsHideKeyBorad && !isDeleteChar) {
            int index = editText.getSelectionStart();
            Log.d("ArticleCommentBar——afterTextChanged", s + ";" + index);
            if (s.length() > 0 && s.length() >= index) {
                char c;
                if (index > 0) {
                    c = s.charAt(index - 1);
                } else {
                    c = s.charAt(0);
                }
                if (c == "@".charAt(0)) {
                    cursorIndex = editText.getSelectionStart();
                    HideInputManagerTwo();
                    mTempGrade = mArticleGrade;
                    Intent atIntent = new Intent(getContext(), ContactListActivity.class);
                    List<ContactsInfo> list = getContactList(mArticleGrade);
                    if (list == null) {
                        list = new ArrayList<>(0);
                    } else if (list.size() > 0) {
                        String content = editText.getText().toString();
                        // After a removal, i-- keeps the loop from skipping the element that moved
                        // into slot i.
                        for (int i = 0; i < list.size(); i++) {
                            ContactsInfo contactsInfo = list.get(i);
                            if (!content.contains("@" + contactsInfo.getNickName() + LINE_FIVE)) {
                                list.remove(contactsInfo);
                                i--;
                            }
                        }
                    }
                    Log.e("SELECTED_CONTACTS-1", "" + list.size());
                    atIntent.putExtra("selected_contacts", (Serializable) list);
                    ((Activity) getContext()).startActivityForResult(atIntent, 100);
                    // With from set and oldHeight zeroed, the listener accepts the keyboard rise
                    // on return and shows the bar again.
                    from = true;//控制键盘的高度滚动
                    oldHeight = 0;
                    Handler mHandler = getHandler();
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                comment_layout.setVisibility(View.GONE);
                            }
                        }, 50);
                        saveArticleCommentMsg(context);
                    }
                }
            }
        }
        // Reset on every call, so a suppression lasts for only one change.
        isDeleteChar = false;
    }

    /**
     * tempList is the picker result waiting to be applied on the next draft load. tempContactsList
     * holds the contacts from it whose mention text still has to be inserted.
     */
    private List<ContactsInfo> tempList;
    private List<ContactsInfo> tempContactsList;

    /**
     * The host calls this after the picker returns. Null means the stored list for the grade
     * active at launch is used. After 50 ms the grade is restored and the draft reloaded, which
     * applies tempList. isDeleteChar stays true across that setText, so "@" detection does not
     * fire again.
     */
    public void setCommentText(List<ContactsInfo> mContactsList) {
        if (mContactsList == null) {
            tempList = getContactList(mTempGrade);
        } else {
            tempList = mContactsList;
            Log.e("SELECTED_CONTACTS-2", "" + mContactsList.size());
        }
        isDeleteChar = true;
        Handler mHandler = getHandler();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mArticleGrade = mTempGrade;
                    showSoftInput();
                    getCommentMsg(context);
                    isDeleteChar = false;
                }
            }, 50);
        }
    }

    /**
     * Reconciles the picker selection with the stored list for the grade. Contacts that are new,
     * or equal but with a changed nickname, are queued in tempContactsList. Mentions of deselected
     * contacts and old nicknames are cut out, shifting cursorIndex left when they were before it.
     * The stored list is then replaced by the selection. An empty selection strips every stored
     * mention and drops the list.
     */
    private StringBuilder setContent(List<ContactsInfo> allAtContactsList, StringBuilder builder) {
        String at;
        int start;
        List<ContactsInfo> list = getContactList(mArticleGrade);
        if (allAtContactsList != null && allAtContactsList.size() > 0) {
            if (list == null) {
                list = new ArrayList<>(0);
            }
            tempContactsList = new ArrayList<>(3);
            List<ContactsInfo> updateList = null;
            for (ContactsInfo contactsInfo : allAtContactsList) {
                if (!list.contains(contactsInfo)) {
                    tempContactsList.add(contactsInfo);
                } else {
                    for (ContactsInfo oldContactsInfo : list) {
                        if (oldContactsInfo.equals(contactsInfo)) {
                            String nickname = oldContactsInfo.getNickName();
                            if (!nickname.equals(contactsInfo.getNickName())) {
                                tempContactsList.add(contactsInfo);
                                if (updateList == null) {
                                    updateList = new ArrayList<>(3);
                                }
                                updateList.add(oldContactsInfo);
                                Log.d("update_nickname-1", contactsInfo.getNickName());
                                break;
                            }
                        }
                    }
                }
            }

            if (tempContactsList.size() > 0) {
                // Removes the "@" that started the picker. With cursorIndex 0, [0,1) is deleted.
                // With cursorIndex 3 and length 10, [2,3) is deleted and the cursor becomes 2.
                // With cursorIndex 10 and length 10, the last character is deleted and the cursor
                // becomes 9.
                if (cursorIndex == 0 || cursorIndex < builder.length()) {
                    if (cursorIndex > 0) {
                        builder.delete(cursorIndex - 1, cursorIndex);
                        cursorIndex--;
                    } else {
                        builder.delete(cursorIndex, 1);
                        cursorIndex = 0;
                    }
                } else {
                    builder.delete(builder.length() - 1, builder.length());
                    cursorIndex = builder.length();
                }
            }

            // For example, with Bob deselected, "@Bob" + separator (5 chars) at 0 is removed, and
            // a cursorIndex of 12 becomes 7.
            for (ContactsInfo contactsInfo : list) {
                if (!allAtContactsList.contains(contactsInfo)) {
                    at = "@" + contactsInfo.getNickName() + LINE_FIVE;
                    start = builder.indexOf(at);
                    builder.delete(start, start + at.length());
                    if (start < cursorIndex) {
                        cursorIndex = cursorIndex - at.length();
                    }
                }
            }

            if (updateList != null) {
                for (ContactsInfo contactsInfo : updateList) {
                    at = "@" + contactsInfo.getNickName() + LINE_FIVE;
                    start = builder.indexOf(at);
                    if (start != -1) {
                        builder.delete(start, start + at.length());
                        if (start < cursorIndex) {
                            cursorIndex = cursorIndex - at.length();
                        }
                    }
                    Log.d("update_nickname-2", builder);
                }
            }

            // The selection list is stored as given, so it becomes the grade's list that later
            // backspaces and atAction change.
            removeContactList(mArticleGrade);
            saveContactList(allAtContactsList, mArticleGrade);
        } else if (list != null && list.size() > 0) {
            for (ContactsInfo contactsInfo : list) {
                at = "@" + contactsInfo.getNickName() + LINE_FIVE;
                start = builder.indexOf(at);
                if (start != -1) {
                    builder.delete(start, start + at.length());
                    if (start < cursorIndex) {
                        cursorIndex = cursorIndex - at.length();
                    }
                }
            }
            removeContactList(mArticleGrade);
        }
        return builder;
    }

    /**
     * Mention lists keyed by grade. mTempGrade keeps the grade that was active when the picker
     * opened, and setCommentText restores it.
     */
    private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<>(3);
    private int mTempGrade = -1;

    /**
     * Never returns null, but an empty list when the current grade has no mentions.
     */
    public List<ContactsInfo> getAtContactsList() {
        List<ContactsInfo> list = getContactList(mArticleGrade);
        if (list != null) {
            return list;
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns null when no list is stored for this grade.
     */
    public List<ContactsInfo> getContactList(int key) {
        return atContactsListMap.get(key);
    }

    public void removeContactList(int key) {
        atContactsListMap.remove(key);
    }

    /**
     * A null list is ignored and leaves any stored list in place.
     */
    public void saveContactList(List<ContactsInfo> contactsInfoList, int key) {
        if (contactsInfoList == null) {
            return;
        }
        Log.e("SELECTED_CONTACTS-3", "" + contactsInfoList.size());
        atContactsListMap.put(key, contactsInfoList);
    }
}
