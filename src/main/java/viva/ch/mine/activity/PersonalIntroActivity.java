/*
 * Lets the user edit a personal introduction of at most 100 characters and save it to the server.
 * invoke passes the current text and user id as extras, and onCreate reads them before building
 * the views. A text watcher strips spaces as they are typed and refreshes the character counter.
 * Tapping save runs the request on an IO thread behind a loading dialog. On a zero result code the
 * page posts an event carrying the user id and the new text, then closes.
 */
package viva.ch.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.mine.bean.EventData;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AndroidUtil;
import viva.ch.util.StringUtil;
import viva.ch.widget.ToastUtils;

/**
 * 个人信息的简介设置独立页面
 */

public class PersonalIntroActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText personalIntroEditView;
    private Button backBtn;
    private TextView title;
    private Button saveBtn;
    /**
     * Starts as "" so initView can call length() on it even when no intent was delivered.
     */
    private String intro = "";
    private TextView personalIntroContentNum;
    /**
     * Stays 0 when the launching intent has no "userId" extra.
     */
    private int userId;

    /**
     * The extra keys "intro" and "userId" must match the ones initData reads back.
     */
    public static void invoke(Context context, int uid, String intro) {
        Intent intent = new Intent(context, PersonalIntroActivity.class);
        intent.putExtra("intro", intro);
        intent.putExtra("userId", uid);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_intro);

        // initData must run first, because initView reads intro for the editor text, the cursor
        // position and the counter.
        initData();
        initView();
    }

    private void initData() {

        Intent intent = getIntent();
        if(intent != null) {
            intro = intent.getStringExtra("intro");
            // A missing extra comes back as null, and falling back to "" keeps the length() calls
            // in initView from throwing.
            if (intro == null) {
                intro = "";
            }
            userId = intent.getIntExtra("userId",0);
        }
    }

    private void initView() {

        backBtn = (Button) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);
        title = (TextView) findViewById(R.id.me_center_title);
        title.setText(R.string.personal_info_intro_str);

        saveBtn = (Button) findViewById(R.id.bt_clear);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.me_nickname_dialog_save);
        saveBtn.setTextColor(getResources().getColor(R.color.color_666666));
        saveBtn.setTextSize(16);
        saveBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        saveBtn.setOnClickListener(this);

        // The format takes two arguments, the current count and the limit. For example, the intro
        // "hello" is shown with 5 and "100".
        final String format = getString(R.string.personal_info_intro_content_num);
        personalIntroContentNum = (TextView) findViewById(R.id.personal_intro_content_num);
        if (!StringUtil.isEmpty(intro)) {
            personalIntroContentNum.setText(String.format(format, intro.length(), "100"));
        } else {
            personalIntroContentNum.setText(String.format(format, "0", "100"));
        }

        personalIntroEditView = (EditText) findViewById(R.id.personal_intro_edit);
        personalIntroEditView.setText(intro);
        personalIntroEditView.setSelection(intro.length());/** 将光标移动到最后*/
        // The length filter caps typed and pasted input at 100 characters, the same limit the
        // counter shows.
        personalIntroEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        personalIntroEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            //去除空格
            public void onTextChanged(CharSequence str, int i, int i1, int i2) {
                if (str.toString().contains(" ")) {
                    String[] strs = str.toString().split(" ");
                    String withoutSpaces = "";
                    for (int j = 0; j < strs.length; j++) {
                        withoutSpaces += strs[j];
                    }
                    personalIntroEditView.setText(withoutSpaces);
                    personalIntroEditView.setSelection(i);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed text, so leading and trailing whitespace such as newlines is
                // not included in the shown number.
                personalIntroContentNum.setText(String.format(format, editable.toString().trim().length(), 100));
            }
        });

        personalIntroEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Reports Enter key events as handled, so that editor action is consumed. Actions
                // that arrive without a key event return false and keep their default handling.
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });


        // Asks for the soft keyboard 50 ms later from the view's message queue instead of directly
        // inside onCreate.
        personalIntroEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.showSoftInput(PersonalIntroActivity.this, personalIntroEditView);
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_title:
                finish();
                break;
            case R.id.bt_clear:
                //提交到服务端
                sendNetRequestToSaveIntro();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the editor text on the main thread, runs changeSummary on an IO thread, and delivers
     * the result on the main thread. The loading dialog is shown in onSubscribe and dismissed on
     * both the success path and the error path.
     */
    private void sendNetRequestToSaveIntro() {


        Observable.just(personalIntroEditView.getText().toString()).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                HttpHelper httpHelper = new HttpHelper();

                return httpHelper.changeSummary(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                VivaApplication.config.showDialogP(R.string.login_loading, PersonalIntroActivity.this);
            }

            @Override
            public void onNext(@NonNull Result result) {
                VivaApplication.config.dismissDialogP();
                parseResult(result);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                VivaApplication.config.dismissDialogP();
                ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_faile);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Only a non-null result with code 0 counts as success; anything else shows the failure toast
     * and keeps the page open. On success it posts event 10016 with userId and the current editor
     * text, then finishes.
     */
    private void parseResult(Result result) {
                if(result != null && result.getCode() == 0){
                ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_sucess);

                EventBus.getDefault().post(new VivaApplicationEvent<EventData>(10016,
                        new EventData(userId, personalIntroEditView.getText().toString())));
                finish();
            } else {
                ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_faile);
            }
    }
}
