/*
 * Lets the user move the account to a new mobile number in two network steps: first request a code
 * for the new number, then submit the number with that code. Both buttons go through onClick,
 * which checks the fields in a fixed order and stops with a toast at the first failure.
 * getVerifyCode and sendNetRequestTobindAccount run HttpHelper calls on an IO thread and handle
 * the results on the main thread. They share one loading dialog and one CompositeDisposable, which
 * onDestroy clears. A successful code request starts a 60-second countdown that disables the code
 * button, and a successful submit may update the stored user record before popping the fragment
 * off the back stack.
 */
package viva.ch.mine.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.db.UserDAO;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.meta.Login;
import viva.ch.mine.bean.UnbindDataBean;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.CheckPhoneNumberUtils;
import viva.ch.util.StringUtil;
import viva.ch.widget.CustomInputEditText;
import viva.ch.widget.ToastUtils;

public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout getVerifyCode;
	private TextView getVerifyCodeTv;
	private CountDownTimer timer;
	private boolean timeIsStart = false;
	/**
	 * The user must retype this number exactly in the current-phone field. onCreate reads it from
	 * the "oldPhone" argument, and it stays null when no bundle is given.
	 */
	private String oldPhone;
	LoadingDialogFragment loadingDialog;
	private Button confirmBtn;
	private CustomInputEditText inputCurrentPhoneEt;
	private CustomInputEditText inputNewPhoneEt;
	private CustomInputEditText inputVerifyCodeEt;
	private TextView verifyCodeSentTv;
	/**
	 * Holds the subscription of every request, so onDestroy can cancel requests that are still
	 * running.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Attaches no arguments. A caller has to set a bundle with key "oldPhone"; otherwise oldPhone
	 * stays null and the equality check rejects every entry with old_phone_error.
	 */
	public static ChangePhoneFragment newInstance() {
		return new ChangePhoneFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			oldPhone = bundle.getString("oldPhone");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_phone, null);
		initView(view);
		return view;
	}

	private void initView(View rootView) {
		// These header views live in the host activity, not in this fragment's layout, so the
		// fragment works only inside an activity that has me_header, me_center_title and me_title.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		((TextView) getActivity().findViewById(R.id.me_center_title))
				.setText(R.string.me_change_phone);
		Button leftBtn = (Button) getActivity().findViewById(R.id.me_title);
		leftBtn.setBackgroundResource(R.drawable.my_activity_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		inputCurrentPhoneEt = (CustomInputEditText) rootView.findViewById(R.id.et_input_current_phone);
		inputCurrentPhoneEt.requestFocus();
		inputNewPhoneEt = (CustomInputEditText) rootView.findViewById(R.id.et_input_new_phone);
		inputVerifyCodeEt = (CustomInputEditText) rootView.findViewById(R.id.et_input_verify_code);
		
		getVerifyCode = (LinearLayout) rootView.findViewById(R.id.me_account_bind_get_verify_code_btn);
		getVerifyCodeTv = (TextView) rootView.findViewById(R.id.me_account_bind_get_verify_code_btn_tv_show_getcode);
		verifyCodeSentTv = (TextView) rootView.findViewById(R.id.me_account_bind_verify_code_sent_hint);
		confirmBtn = (Button) rootView.findViewById(R.id.me_account_bind_confirm_button);
		confirmBtn.setOnClickListener(this);
		getVerifyCode.setOnClickListener(this);
		if(null != inputCurrentPhoneEt){
			inputCurrentPhoneEt.showInputMethod();
		}
		loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_account_bind_confirm_button:
			
			// Checks run in this order, and each returns at its failure, so only one toast
			// appears. The current number must be present, well formed and equal to oldPhone. The
			// new number must be present, well formed and different from the current one. The code
			// must be present and at least four characters long, and the network must be up.
			if (StringUtil.isEmpty(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.me_input_old_phone);
				return;
			}
			if (!CheckPhoneNumberUtils.isMobileNum(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.old_phone_error);
				return;
			}
			if (!inputCurrentPhoneEt.getInputStr().equals(oldPhone)) {
				show(R.string.old_phone_error);
				return;
			}
			if (StringUtil.isEmpty(inputNewPhoneEt.getInputStr())) {
				show(R.string.setting_input_new_phone_number);
				return;
			}
			if (!CheckPhoneNumberUtils.isMobileNum(inputNewPhoneEt.getInputStr())) {
				show(R.string.enter_the_correct_phone_number);
				return;
			}
			if (inputNewPhoneEt.getInputStr().equals(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.change_phone_same_error);
				return;
			}
			if (StringUtil.isEmpty(inputVerifyCodeEt.getInputStr())) {
				show(R.string.input_mark_error);
				return;
			}
			// This is only a lower bound: "123" is rejected, while "1234" or any longer code goes
			// to the server.
			if(inputVerifyCodeEt.getInputStr().length()<4){
				show(R.string.verify_code_error);
				return;
			}
			if(!NetworkUtil.isNetConnected(getActivity())){
				show(R.string.network_disable);
				return;
			}
			// The current number is only checked locally; the request carries just the new number
			// and the code.
			sendNetRequestTobindAccount(inputNewPhoneEt.getInputStr(),
					inputVerifyCodeEt.getInputStr());
			break;
		case R.id.me_account_bind_get_verify_code_btn:
			// These are the same phone and network checks as the confirm branch, without the code
			// checks, since no code exists yet.
			if (StringUtil.isEmpty(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.me_input_old_phone);
				return;
			}
			if (!CheckPhoneNumberUtils.isMobileNum(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.old_phone_error);
				return;
			}
			if (!inputCurrentPhoneEt.getInputStr().equals(oldPhone)) {
				show(R.string.old_phone_error);
				return;
			}
			if (StringUtil.isEmpty(inputNewPhoneEt.getInputStr())) {
				show(R.string.setting_input_new_phone_number);
				return;
			}
			if (!CheckPhoneNumberUtils.isMobileNum(inputNewPhoneEt.getInputStr())) {
				show(R.string.enter_the_correct_phone_number);
				return;
			}
			if (inputNewPhoneEt.getInputStr().equals(inputCurrentPhoneEt.getInputStr())) {
				show(R.string.change_phone_same_error);
				return;
			}
			if(!NetworkUtil.isNetConnected(getActivity())){
				show(R.string.network_disable);
				return;
			}
			// The code is requested for the new number, which is also the number named in the sent
			// hint.
			getVerifyCode(inputNewPhoneEt.getInputStr());
			break;
		}
	}

	public void startTime() {

		// Cancels any running countdown first, so two timers never write to the same label.
		if (null != timer) {
			timer.cancel();
		}
		// Runs 60000 ms in total with a tick every 1000 ms, and the label shows whole seconds
		// left. For example, 42500 ms remaining gives 42500 / 1000 = 42 and the text "42S".
		timer = new CountDownTimer(60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				getVerifyCodeTv.setText(millisUntilFinished / 1000 + "S");
				getVerifyCodeTv.setTextColor(getResources().getColor(R.color.color_000000));
				getVerifyCodeTv.setAlpha(0.5f);
			}

			// Restores the idle colour and opacity, re-enables the button and hides the sent hint
			// that the successful request showed.
			public void onFinish() {
				timeIsStart = false;
				showVerifyCodeSentHint(false);
				getVerifyCode.setEnabled(true);
				getVerifyCodeTv.setText(getResources()
						.getString(R.string.get_phone_mark));
				getVerifyCodeTv.setTextColor(getActivity().getResources()
						.getColor(R.color.color_caba5f));
				getVerifyCodeTv.setAlpha(1F);
			}
		};
		timeIsStart = true;
		// Stays disabled until onFinish, so no second code can be requested during the 60 seconds.
		getVerifyCode.setEnabled(false);
		timer.start();
	}


	/**
	 * 确认验证码已经发送;
	 */
	private void showVerifyCodeSentHint(boolean isShow) {
		if (isShow) {
			verifyCodeSentTv.setVisibility(View.VISIBLE);
			// Reads the new-number field at display time, not the number that was passed to the
			// request.
			verifyCodeSentTv.setText(String.format(getString(R.string.me_verify_sent), inputNewPhoneEt.getInputStr()));
		} else {
			verifyCodeSentTv.setVisibility(View.GONE);
		}
	}

	private void show(int errorId) {
		ToastUtils.instance().showTextToast(
				VivaApplication.getAppContext(), errorId);
	}

	public void getVerifyCode(final String phoneNumber) {
		// just wraps the number, and map runs the HttpHelper call on the IO scheduler set by
		// subscribeOn. observeOn moves onNext and onError to the main thread, where views are
		// changed.
		Observable.just(phoneNumber).map(new Function<String, Result>() {

			@Override
			public Result apply(@NonNull String s) throws Exception {
				HttpHelper helper = new HttpHelper();
				return helper.getVerifyCode(s);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						// onSubscribe runs on the subscribing thread, here the main thread from
						// onClick, so the dialog is shown before the IO work is scheduled.
						disposables.add(d);
						loadingDialog.show(getActivity().getSupportFragmentManager(),"");
					}

					@Override
					public void onNext(@NonNull Result result) {
						if(loadingDialog!=null){
							loadingDialog.dismissAllowingStateLoss1();
						}
						if (null != result) {
							// Code 0 means the code was sent, so the hint appears and the
							// countdown starts. The codes -6304, -6305 and -6301 each lead to a
							// toast, and other codes leave the screen unchanged.
							if (result.getCode() == 0) {
								showVerifyCodeSentHint(true);
								startTime();
							} else if (result.getCode() == -6304 ||
									result.getCode() == -6305) {
								show(R.string.get_mark_error_please_click_reget);
							} else if (result.getCode() == -6301) {
								show(R.string.enter_the_correct_phone_number);
							}
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						// A failure only closes the dialog; no countdown starts, so the button
						// stays usable.
						if(loadingDialog!=null){
							loadingDialog.dismissAllowingStateLoss1();
						}
					}

					@Override
					public void onComplete() {
						
					}
				});
	}

	private void sendNetRequestTobindAccount(final String phoneNumber,
			final String verifyCode) {
		// The four values go to accountBind by position: "4", the new number, an empty string and
		// the code.
		Observable.just(new String[]{String.valueOf(4), phoneNumber, "", verifyCode}).map(new Function<String[], Result<UnbindDataBean>>() {

			@Override
			public Result<UnbindDataBean> apply(@NonNull String[] strings) throws Exception {
				return new HttpHelper().accountBind(strings[0],strings[1],strings[2],strings[3]);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<UnbindDataBean>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {
				disposables.add(d);
				loadingDialog.show(getActivity().getSupportFragmentManager(),"");
			}

			@Override
			public void onNext(@NonNull Result<UnbindDataBean> unbindDataBeanResult) {
				if(loadingDialog!=null){
					loadingDialog.dismissAllowingStateLoss1();
				}
				// phoneNumber is captured from the call, so the value stored later is the number
				// that was submitted, even if the field has changed since.
				bindAccountData(unbindDataBeanResult,phoneNumber);
			}

			@Override
			public void onError(@NonNull Throwable e) {
				if(loadingDialog!=null){
					loadingDialog.dismissAllowingStateLoss1();
				}
			}

			@Override
			public void onComplete() {

			}
		});

	}

	/**
	 * 请求数据后解析数据
	 * 
	 * @param result
	 */
	private void bindAccountData(
			Result<UnbindDataBean> result,String phoneNumber) {
		if (null != result) {
			if (result.getCode() == 0) {
				UserDAO userDAO = DAOFactory.getUserDAO();
				// The local record is updated only when the logged-in user's type is 4; for other
				// types only the success toast follows.
				if (userDAO != null && userDAO.getUser(Login.getLoginId(getActivity())).getUser_type() == 4) {
					userDAO.updateLoginShareId(Login.getLoginId(getActivity()),phoneNumber);
				}
				show(R.string.me_bind_success);
				// Popping the back stack closes this screen after success, while the failure codes
				// below keep it open for another try.
				getActivity().getSupportFragmentManager().popBackStack();
			} else if (result.getCode() == -6791) {
				show(R.string.me_phone_bound);
			} else if (result.getCode() == -6405 ||
					result.getCode() == -6406) {
				show(R.string.verify_code_error);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Disposing drops pending results, and cancelling the timer stops onTick and onFinish.
		// Both would otherwise touch views and getActivity() after the fragment is gone.
		disposables.dispose();
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
