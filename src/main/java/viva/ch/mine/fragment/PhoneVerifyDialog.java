/*
 * Shows a fixed-width confirmation dialog that reveals one of five panels from a single layout,
 * picked by the int type passed to showView. showView stores the two listeners in fields, puts the
 * type and texts in the arguments and shows the dialog. initView reads those arguments back,
 * labels and wires both buttons, and for the code panel lets the user request a code on a
 * background thread, which on success starts a 60-second countdown. The right button checks
 * whichever input field exists before calling the right listener, and onDismiss cancels any
 * pending request and countdown.
 */
package viva.ch.mine.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AndroidUtil;
import viva.ch.util.CheckPhoneNumberUtils;
import viva.ch.util.StringUtil;
import viva.ch.widget.CustomInputEditText;
import viva.ch.widget.ToastUtils;

/**
 * 手机验证弹框
 */
public class PhoneVerifyDialog extends DialogFragment {

    /**
     * The framework rebuilds fragments through a public no-argument constructor, so this must stay
     * even though newInstance is the usual entry point.
     */
    public PhoneVerifyDialog() {
    }

    /**
     * Returns a bare instance; it has no arguments or listeners until showView is called, and
     * initView reads the arguments, so showView must come first.
     */
    public static PhoneVerifyDialog newInstance() {
        return new PhoneVerifyDialog();
    }

    /**
     * Type codes passed to showView; each picks the panel initView reveals, the button labels, and
     * which pingback the right button sends.
     */
    public final static int ACCOUNT_BOUND_DIALOG = 1;
    public final static int VERIFY_PHONE_DIALOG = 2;
    public final static int UNBIND_DIALOG = 3;
    public final static int GET_VERIFY_CODE_DIALOG = 4;
    public final static int UNBIND_CONFIRM_DIALOG = 5;

    /**
     * Listeners live only in these fields, not in the argument Bundle.
     */
    private OnDialogLeftButtonListener onDialogLeftButtonListener;

    private OnDialogRightButtonListener onDialogRightButtonListener;

    private TextView accoutBoundDialog;

    private RelativeLayout getVerifyCodeDialog;

    private LinearLayout verifyPhoneDialog;

    private LinearLayout unbindDialog;

    private TextView verifyCodeSentTv;

    private Button dialogLeftButton;

    private Button dialogRightButton;

    private CustomInputEditText inputPhoneEt;

    private CustomInputEditText inputVerifyCodeEt;

    private LinearLayout getVerifyCode;

    private CountDownTimer timer;

    private Disposable disposable;

    /**
     * Set true when the countdown starts and back to false in onFinish.
     */
    private boolean timeIsStart = false;

    /**
     * content and content1 fill the two placeholders of the account-bound and unbind message
     * formats.
     */
    private String content;

    private String content1;

    /**
     * Starts as the phone argument; on the phone panel the right button overwrites it with the
     * typed number before passing it on.
     */
    private String phone;

    /**
     * Assigned only on the code panel, so the right listener receives null here for every other
     * type.
     */
    private String code;

    private TextView getVerifyCodeTv;

    /**
     * Listeners are stored before show() so they are already in place when initView wires the
     * buttons; each call replaces the argument Bundle.
     */
    public synchronized void showView(FragmentManager fm, int type, String content, String content1, String phone, String
            strLeft, String strRight, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener
            onDialogRightButtonListener) {

        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("content", content);
        bundle.putString("content1", content1);
        bundle.putString("phone", phone);
        bundle.putString("strLeft", strLeft);
        bundle.putString("strRight", strRight);
        this.setArguments(bundle);
        show(fm, "alert");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system rebuilds (after a rotation) has lost the caller's listeners,
        // so it closes instead of showing buttons that reach no one.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content view is set, which
        // is why it comes ahead of inflating and returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_1);
        View view = inflater.inflate(R.layout.dialog_phone_verify, container, false);
        initView(view);

        return view;
    }

    /**
     * Fields for the two input boxes are assigned only in their own switch cases, so the later
     * null checks on them double as tests of the dialog type.
     */
    private void initView(View view) {
        this.accoutBoundDialog = (TextView) view.findViewById(R.id.accout_bound_hint_dialog);
        this.verifyPhoneDialog = (LinearLayout) view.findViewById(R.id.ll_verify_phone_hint_dialog);
        this.unbindDialog = (LinearLayout) view.findViewById(R.id.ll_unbind_hint_dialog);
        this.getVerifyCodeDialog = (RelativeLayout) view.findViewById(R.id.rl_get_verify_code_hint_dialog);
        this.dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        this.dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        content = this.getArguments().getString("content");
        content1 = this.getArguments().getString("content1");
        phone = this.getArguments().getString("phone");
        // Final so the right-button click handler below can still read it.
        final int type = this.getArguments().getInt("type");
        switch (type) {
            case ACCOUNT_BOUND_DIALOG:
                this.accoutBoundDialog.setVisibility(View.VISIBLE);
                // Both strings go into the resource's format placeholders in order, content first.
                this.accoutBoundDialog.setText(String.format(this.getString(R.string.me_bind_to_account), content,
                        content1));
                dialogLeftButton.setText(this.getString(R.string.cancel));
                dialogRightButton.setText(this.getString(R.string.me_unbind_old_account));
                break;
            case VERIFY_PHONE_DIALOG:
                // Only this case sets inputPhoneEt, which turns on the phone checks in the right
                // button.
                inputPhoneEt = (CustomInputEditText) view.findViewById(R.id.et_input_verify_phone);
                verifyPhoneDialog.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(this.getString(R.string.cancel));
                dialogRightButton.setText(this.getString(R.string.me_verify));
                break;
            case UNBIND_DIALOG:
                TextView unbindHint = (TextView) view.findViewById(R.id.unbind_hint);
                unbindHint.setText(String.format(this.getString(R.string.me_confirm_operation_hint_str), content,
                        content1));
                unbindDialog.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(this.getString(R.string.cancel));
                dialogRightButton.setText(this.getString(R.string.confirm));
                break;
            case GET_VERIFY_CODE_DIALOG:
                getVerifyCodeDialog.setVisibility(View.VISIBLE);
                // Only this case sets inputVerifyCodeEt, which turns on the code-length checks in
                // the right button.
                inputVerifyCodeEt = (CustomInputEditText) view.findViewById(R.id.et_input_verify_code);
                getVerifyCode = (LinearLayout) view.findViewById(R.id.me_account_bind_get_verify_code_btn);
                getVerifyCodeTv = (TextView) view.findViewById(R.id
                        .me_account_bind_get_verify_code_btn_tv_show_getcode);
                getVerifyCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inputVerifyCodeEt == null) {
                            return;
                        }
                        // Sends the code to the phone from the arguments, not to anything typed in
                        // this dialog.
                        getVerifyCode(phone);
                    }
                });
                // Labelled as a back step, but the left button still just dismisses and calls the
                // left listener like the other types.
                dialogLeftButton.setText(this.getString(R.string.me_previous));
                dialogRightButton.setText(this.getString(R.string.confirm));
                break;
            case UNBIND_CONFIRM_DIALOG:
                accoutBoundDialog.setVisibility(View.VISIBLE);
                accoutBoundDialog.setGravity(Gravity.CENTER_HORIZONTAL);
                accoutBoundDialog.setText(this.getString(R.string.me_unbind_other_confirm_text));
                dialogLeftButton.setText(this.getString(R.string.cancel));
                dialogRightButton.setText(this.getString(R.string.confirm));
                break;

        }

        // Opens the keyboard for whichever input panel was revealed; at most one of these is
        // non-null.
        if (inputPhoneEt != null) {
            inputPhoneEt.showInputMethod();
        }
        if (inputVerifyCodeEt != null) {
            inputVerifyCodeEt.showInputMethod();
        }

        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the listener runs while the dialog is already
                // closing.
                dismiss();
                if(onDialogLeftButtonListener!=null)
                    onDialogLeftButtonListener.onClickLeftButton();
            }
        });

        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //对验证手机号进行校验
                if (inputPhoneEt != null) {
                    // An empty entry shows one toast and a malformed number another; either way
                    // the handler returns and the dialog stays open.
                    phone = inputPhoneEt.getInputStr();
                    if (StringUtil.isEmpty(phone)) {
                        ToastUtils.instance().showTextToast(getResources().getString(R.string
                                .setting_bind_account_input_phone_number));
                        return;
                    }
                    if (!CheckPhoneNumberUtils.isMobileNum(phone)) {
                        ToastUtils.instance().showTextToast(VivaApplication
                                .getAppContext(), R.string.enter_the_correct_phone_number);
                        return;
                    }
                }

                // Empty input and input under four characters get separate toasts; for example
                // "123" is rejected and "1234" passes, with no upper bound checked here.
                if (inputVerifyCodeEt != null) {
                    code = inputVerifyCodeEt.getInputStr();
                    if (StringUtil.isEmpty(code)) {
                        ToastUtils.instance().showTextToast(getResources().getString(R.string
                                .input_mark_error));
                        return;
                    } else if (code.length() < 4) {
                        ToastUtils.instance().showTextToast(getResources().getString(R.string
                                .verify_code_error));
                        return;
                    }
                }
                // The code panel is left open after confirming, while every other type closes
                // before the listener runs.
                if (type != GET_VERIFY_CODE_DIALOG) {
                    dismiss();
                }
                if(onDialogRightButtonListener!=null)
                    onDialogRightButtonListener.onClickRightButton(phone, code);
                // Only the account-bound and the two unbind types send a pingback; the phone and
                // code panels send none.
                PingBackBean pingBackBean=null;
                if (type == ACCOUNT_BOUND_DIALOG) {
                    pingBackBean = new PingBackBean("100020001", "", "10002", "");
                } else if(type == UNBIND_CONFIRM_DIALOG || type == UNBIND_DIALOG){
                    pingBackBean = new PingBackBean("100020002", "", "10002", "");
                }
                if(pingBackBean!=null)
                    PingBackUtil.JsonToString(pingBackBean, getActivity());
            }
        });
    }

    /**
     * 倒计时
     */
    public void startTime() {
        // 倒计时
        if (this.timer != null) {
            // Cancels an earlier countdown so two timers never write to the same label.
            this.timer.cancel();
        }
        // Counts down 60 seconds in 1-second ticks; each tick shows whole seconds left, e.g. 42500
        // ms left gives 42500 / 1000 = 42 and the label "42S".
        this.timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerifyCodeTv.setText(millisUntilFinished / 1000 + "S");
                getVerifyCodeTv.setTextColor(getResources().getColor(R.color.color_000000));
                getVerifyCodeTv.setAlpha(0.5f);
            }

            @Override
            public void onFinish() {
                timeIsStart = false;
                getVerifyCode.setEnabled(true);
                getVerifyCodeTv.setText(getResources().getString(R.string.get_phone_mark));
                getVerifyCodeTv.setTextColor(getActivity().getResources().getColor(R.color.color_caba5f));
                getVerifyCodeTv.setAlpha(1.0f);
            }
        };
        timeIsStart = true;
        // Disables the request button for the length of the countdown; onFinish turns it back on
        // and restores the label.
        getVerifyCode.setEnabled(false);
        this.timer.start();
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode(String phone) {
        // The blocking HttpHelper call runs on the IO scheduler and the result comes back on the
        // main thread, where views may be touched. A code of 0 starts the countdown, -6304 or
        // -6305 shows a retry toast, and any other code, a null result or an error does nothing
        // visible.
        Observable.just(phone)
                .map(new Function<String, Result>() {

                    @Override
                    public Result apply(@NonNull String phone) throws Exception {
                        return new HttpHelper().getVerifyCode(phone);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so onDismiss can cancel the request; a second request overwrites
                        // it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        if (result != null) {
                            if (result.getCode() == 0) {
                                startTime();
                            } else if (result.getCode() == -6304 || result.getCode() == -6305) {
                                ToastUtils.instance().showTextToast(VivaApplication
                                        .getAppContext(), R.string.get_mark_error_please_click_reget);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing stops a late result from reaching startTime after the dialog's views are gone,
        // and cancelling the timer stops ticks writing to a closed dialog.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Package-private, so only classes in this package can supply listeners through showView.
     */
    interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    interface OnDialogRightButtonListener {
        /**
         * phone is the typed number on the phone panel and the phone argument otherwise; code is
         * null except on the code panel.
         */
        void onClickRightButton(String phone, String code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Converts a fixed width of 287 dp to pixels for this screen and lets the height follow
        // the content; it is set in onStart, once the dialog's window exists.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(),287), WindowManager
                .LayoutParams.WRAP_CONTENT);
    }

}
