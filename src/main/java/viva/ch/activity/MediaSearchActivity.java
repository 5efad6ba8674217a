/*
 * Search screen for channels or magazines that hosts a MediaSearchFragment and feeds it the typed
 * keyword. onCreate wires the input box and buttons and reads the launch extras to pick the title,
 * the hint and whether the keyword row is shown. It then attaches the fragment with orderinfo and
 * managetype arguments and opens the soft keyboard one second later. Searches start from the
 * keyboard's search action or the search button, both running the same empty, network and blank
 * checks before calling fragment.getData. onResume asks the fragment to refresh, and leaving
 * clears VivaApplication.config.mSearchKeyWord.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.bean.OrderInfo;
import viva.ch.fragment.MediaSearchFragment;
import viva.ch.network.NetworkUtil;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

/**
 * [搜索界面act]
 */
public class MediaSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MediaSearchActivity";
    /**
     * [搜索关键字]
     */
    private EditText etSearchContent;
    /**
     * [删除按钮]
     */
    private ImageView ivDelete;
    /**
     * [搜索按钮]
     */
    private TextView btnSearch;
    /**
     * [回退按钮]
     */
    private Button btnBack;
    /**
     * [标题]
     */
    private TextView center_title;
    private MediaSearchFragment fragment;
    /**
     * MEDIA_CATEGORY and SEARCH_CONTENT are the bundle keys read in onCreate for recommendId and
     * mSearchContent.
     */
    public static final String MEDIA_CATEGORY = "media_category";
    public static final String SEARCH_CONTENT = "media_search_content";
    public static final String ACTITIVY_ACTION = "category";
    /**
     * 频道分类
     **/
    public int recommendId;
    /**
     * 搜索头频道或杂志分类
     **/
    private OrderInfo info;
    /**
     * 搜索数据类型，101、频道库搜索；102、杂志库搜索
     **/
    private int mManageDataType;
    /**
     * 普通搜索关键字
     **/
    public String mSearchContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_search);
        etSearchContent = (EditText) findViewById(R.id.search_content);
        etSearchContent.setOnClickListener(this);
        ivDelete = (ImageView) findViewById(R.id.search_delete);
        btnSearch = (TextView) findViewById(R.id.search_activity_search);
        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.search_back);
        btnBack.setOnClickListener(this);
        center_title = (TextView) findViewById(R.id.center_title);
        /**[搜索框添加监听事件]**/
        etSearchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is marked selected for any non-empty text, spaces included; text made
                // only of spaces is rejected later by the trim check.
                if (etSearchContent.getText().toString().equals("")) {
                    btnSearch.setSelected(false);
                } else {
                    btnSearch.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false so the default editor handling still applies; the
                // search action is always consumed with true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput();
                    // Checks run in order: empty text, then network, then blank after trimming.
                    // For example "  " passes the length test but fails trim, giving the
                    // error_search_edittext toast when online, or error_net when offline.
                    if (etSearchContent.getText().length() == 0) {
                        Toast.makeText(MediaSearchActivity.this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
                    } else {

                        if (NetworkUtil.isNetConnected(MediaSearchActivity.this)) {
                            if (!TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                                etSearchContent.setCursorVisible(false);
                                hideSoftInput();
                                // The untrimmed text is passed on, so leading and trailing spaces
                                // reach the fragment.
                                fragment.getData(etSearchContent.getText().toString());
                            } else {
                                ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_search_edittext);
                            }

                        } else {
                            ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_net);
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recommendId = bundle.getInt(MEDIA_CATEGORY);
            mSearchContent = bundle.getString(SEARCH_CONTENT);
            // Ids 1, 2 and 3 set the titles recommended, hot and newest; any other value leaves
            // the title text from the layout.
            switch (recommendId) {

                case 1:
                    center_title.setText("推荐");
                    break;
                case 2:
                    center_title.setText("热门");
                    break;
                case 3:
                    center_title.setText("最新");
                    break;
                default:
                    break;
            }
            // Without a managetype extra the type defaults to 103; invoke(Context, Bundle) sets
            // none, so it yields 103 unless the bundle itself carries that key.
            mManageDataType= getIntent().getIntExtra("managetype",103);
            // Type 103 is a category view: the OrderInfo is read, the title is shown and the
            // keyword input row is hidden.
            if (mManageDataType == 103) {
                info = (OrderInfo) bundle.getSerializable("orderinfo");
                center_title.setVisibility(View.VISIBLE);
                findViewById(R.id.search_activity_inputkeyword_layout).setVisibility(View.GONE);
            }
        }
        // Read again outside the extras check, so the hint is set even when the intent has no
        // extras; 103 keeps the layout's own hint.
        mManageDataType= getIntent().getIntExtra("managetype",103);
        if (mManageDataType == 101) {
            etSearchContent.setHint("搜索频道");
        } else if(mManageDataType == 102) {
            etSearchContent.setHint("搜索杂志");
        }
        fragment = new MediaSearchFragment();
        Bundle b1 = new Bundle();
        // info stays null unless type 103 came with extras, and the fragment then receives null as
        // orderinfo.
        b1.putSerializable("orderinfo", info);
        b1.putInt("managetype", mManageDataType);
        fragment.setArguments(b1);
        AppUtil.addFrament(R.id.search_container_fl, getSupportFragmentManager(), fragment, false);
        // The task runs once, 1000 ms later, on the Timer's own thread rather than the UI thread.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {

                InputMethodManager inputManager = (InputMethodManager) etSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(etSearchContent, 0);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, including the first start right after onCreate, asks the
        // fragment to refresh.
        notifyData();
    }

    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MediaSearchActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, Bundle bundle, int mManageDataType) {
        Intent intent = new Intent(context, MediaSearchActivity.class);
        // managetype is put first, so a managetype key inside bundle overrides this argument when
        // putExtras merges the bundle in.
        intent.putExtra("managetype",mManageDataType);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key only clears the stored keyword and passes the key on to the
            // default handling; unlike the search_back button it does not call
            // fragment.cancelTask.
            case KeyEvent.KEYCODE_BACK:
                VivaApplication.config.mSearchKeyWord = null;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.search_delete:
                // Clearing the text also triggers onTextChanged, which deselects the search
                // button.
                etSearchContent.setText("");
                etSearchContent.requestFocus();
                break;
            case R.id.search_activity_search:
                // Same three checks, in the same order, as the keyboard search action.
                if (etSearchContent.getText().length() == 0) {
                    Toast.makeText(MediaSearchActivity.this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetConnected(MediaSearchActivity.this)) {
                        if (!TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                            etSearchContent.setCursorVisible(false);
                            hideSoftInput();
                            fragment.getData(etSearchContent.getText().toString());
                        } else {
                            ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_search_edittext);
                        }
                    } else {
                        ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_net);
                    }
                }
                break;
            case R.id.search_back://返回键

                VivaApplication.config.mSearchKeyWord = null;
                // cancelTask runs before finish so the fragment's running search is stopped when
                // this button is used.
                fragment.cancelTask();
                finish();


                break;
            case R.id.search_content:
                // The cursor hidden after a search is shown again when the box is tapped;
                // resetCursor does the same for outside callers.
                etSearchContent.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * [隐藏键盘]
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            inputMethodManager.hideSoftInputFromWindow(etSearchContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void resetCursor() {
        etSearchContent.setCursorVisible(true);
    }

    public void notifyData() {
        // Skipped while fragment is still null, which is only the case before onCreate has created
        // it.
        if (fragment != null)
            fragment.notifyData();
    }
}
