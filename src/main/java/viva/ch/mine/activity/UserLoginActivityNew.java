/*
 * Runs a login screen with three routes: a phone number plus SMS code, WeChat authorization, and
 * an AuthorizeModel returned to onActivityResult. Each route becomes an AuthorizeModel that
 * HttpTask sends through HttpHelper.login. Network callbacks post message codes to handler, so
 * toasts, the resend countdown and the loading dialog are driven from the main thread. On success
 * the Login becomes the current user, the local user record and the user content-provider row are
 * updated, and getUserInfo refreshes the profile. The screen may then open the url from the
 * intent, and it leaves through outAnim, which calls finish only when its animation ends. Mutable
 * state shared across these steps includes url, action, isTrue, token, phoneNumber and userInfo,
 * plus static VivaApplication fields such as WX_CODE.
 */
package viva.ch.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.solnorix.listeners.OnAppShareListener;
import com.youzan.sdk.YouzanSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.VIVAMethod;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.ad.AdShareActivity;
import viva.ch.ad.util.GetAd;
import viva.ch.app.VivaApplication;
import viva.ch.bean.UserInfo;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.me.data.MeUserInfo;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.AuthorizeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.store.VivaDBContract;
import viva.ch.tasks.PushMessageRegisterTask;
import viva.ch.util.AnimaUtils;
import viva.ch.util.AppUtil;
import viva.ch.util.CheckPhoneNumberUtils;
import viva.ch.util.CommonUtils;
import viva.ch.util.JsonDataParser;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.ToastUtils;
import viva.ch.wxapi.WXUtil;

/**
 * @描述 登录activity.
 */
public class UserLoginActivityNew extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

	public static String TAG = UserLoginActivityNew.class.getName();

	/**
	 * Message codes for handler. Together with startTime through markErrorReget (1 to 5) they must
	 * stay distinct from each other and from the literal cases 11 and 12.
	 */
	private static final int showLoginLoading = 6;
	private static final int inputPhoneError = 7;

	/**
	 * Intent extra key under which a returning activity puts the serialized AuthorizeModel that
	 * onActivityResult turns into a login.
	 */
	public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";

	/**
	 * onActivityResult acts only on results carrying this request code and non-null data.
	 */
	public static final int REQUEST_CODE_SINA = 1;

	/**
	 * loginLayout starts GONE and is revealed partway through enterAnim; rootLayout carries the
	 * background fade in both directions.
	 */
	private LinearLayout rootLayout, loginLayout, sina_layout, qq_layout, get_check_mark, weixin_layout;
	
	private ImageView right;
	
	private EditText input_phone_number, input_mark;
	
	private TextView tv_getCode;
	
	private Button login_btn;
	
	private UserInfo mInfo;
	
	private static final int startTime = 1;
	
	private static final int inputMarkError = 2;
	
	private static final int showResultMsg = 3;
	
	private static final int getMarkErrorReget = 4;
	
	private static final int markErrorReget = 5;
	
	/**
	 * Resend countdown started by startTime(); onDestroy cancels it so its ticks stop touching the
	 * views once the activity is gone.
	 */
	private CountDownTimer timer;
	
	/**
	 * Read from the "action" extra, default 0; openInLink picks its branch by comparing this with
	 * 114.
	 */
	private int action;
	
	/**
	 * Shows the String carried in msg.obj. This handler is created during construction on the main
	 * thread, so showTipMessage can post to it from a network callback.
	 */
	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			ToastUtils.instance().showTextToast(str);
		}
	};
	
	/**
	 * Central dispatcher for the message codes above. Request callbacks and WXUtil.linkedWX post
	 * here, so UI work runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case startTime:
				startTime();
				break;
			case inputMarkError:
				show(R.string.input_mark_error);
				break;
			case showResultMsg:
				String result = (String) msg.obj;
				show(result);
				break;
				
			case getMarkErrorReget:
				show(R.string.get_mark_error_please_click_reget);
				break;
			case markErrorReget:
				if(input_mark != null){
					AnimaUtils.startShakeAnimator(input_mark);
				}
				show(R.string.verify_code_error);
				break;
			case inputPhoneError:
				show(R.string.enter_the_correct_phone_number);
				break;
			// Expects a WXUtil.WXUserInfo in msg.obj; when present, setWxImg turns it into a
			// type-5 login. WX_CODE is cleared either way, so the next onResume does not exchange
			// the same code again.
			case 11:
				WXUtil.WXUserInfo mWXUseerInfo = (WXUtil.WXUserInfo) msg.obj;
				if (null != mWXUseerInfo) {
					setWxImg(mWXUseerInfo);
					VivaLog.d("info","用户信息" + mWXUseerInfo.toString());
				}
				VivaApplication.WX_CODE = "";
				break;
			case 12:
				VivaApplication.config.dismissDialogP();
				break;
			// Sent by onResume for WeChat and by HttpTask.onPreExecute for the other types, so
			// only one loading dialog is requested per login.
			case showLoginLoading: //显示登录loading
				VivaApplication.config.showDialogP(R.string.login_loading, UserLoginActivityNew.this);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * One-shot guard for openInLink. It is armed in onCreate and finish, and cleared the first
	 * time a url is opened.
	 */
	private boolean isTrue = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Turns off the window transition; enterAnim supplies the entry effect instead.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_fragment_me_login);
		
		if (tintManager != null) {
			tintManager.setStatusBarTintColor(Color.parseColor("#0B000000"));
		}
		
		// If the "url" extra is missing, getStringExtra returns null and overwrites the ""
		// default. Every later read goes through TextUtils.isEmpty, which treats null and ""
		// alike.
		Intent intent = getIntent();
		if(intent != null){
			url = intent.getStringExtra("url");
			action = intent.getIntExtra("action",0);
			isTrue = true;
		}
		initView();
		initListener();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// WX_CODE is filled elsewhere when WeChat authorization returns. A non-empty code shows
		// the loading dialog and starts the token exchange, passing handler so that case 11 can
		// complete the login.
		if(!TextUtils.isEmpty(VivaApplication.WX_CODE)){
			//调用换取token通信获取微信用户信息
			handler.sendEmptyMessage(showLoginLoading);
			VivaLog.d("info","--onResume--证明验证微信登录获取code成功");
			WXUtil.linkedWX(VivaApplication.WX_CODE, handler,false);
		}else{
			VivaLog.d("info","--onResume--证明验证微信登录获取code失败");
		}
	}
	
	/**
	 * Must run before initListener, which registers listeners on the views bound here; only the
	 * close button gets its listener in this method.
	 */
	private void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		
		right = (ImageView) findViewById(R.id.login_close);
		right.setOnClickListener(this);
		
		input_phone_number = (EditText) findViewById(R.id.new_fragment_me_login_input_phone_number_et);
		get_check_mark = (LinearLayout) findViewById(R.id.new_fragment_me_login_get_check_mark_btn);
		
		tv_getCode = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);
		
		input_mark = (EditText) findViewById(R.id.new_fragment_me_login_input_check_mark);
		
		login_btn = (Button) findViewById(R.id.new_fragment_me_login_btn);
		
		sina_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_sina_layout);
		qq_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_qq_layout);
		weixin_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_weixin_layout);
	}
	
	/**
	 * loginLayout is hidden before enterAnim starts, so the form appears only once the background
	 * fade is halfway done.
	 */
	private void initListener() {
		input_phone_number.setOnFocusChangeListener(this);
		input_mark.setOnFocusChangeListener(this);
		
		input_phone_number.setOnClickListener(this);
		input_mark.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		
		login_btn.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		
		sina_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
		
		loginLayout.setVisibility(View.GONE);
		
		enterAnim();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Sends the "l1" event, then request(false) checks both phone and code before calling the
		// phone-login endpoint.
		case R.id.new_fragment_me_login_btn:
			if (NetworkUtil.isNetConnected(this)) {
				pingBack("l1");
				request(false);
			} else {
				show(R.string.network_not_available);
			}
			break;
		case R.id.new_fragment_me_login_get_check_mark_btn:
			if (NetworkUtil.isNetConnected(this)) {
				request(true);
			} else {
				show(R.string.network_not_available);
			}
			break;
		// Closing goes through outAnim; finish runs only after the exit animation ends.
		case R.id.login_close:
			PingBackBean pingBackBean = new PingBackBean("011010003", "", "01109", "");
			PingBackUtil.JsonToString(pingBackBean, this);
			outAnim();
			break;
		// 新浪
		case R.id.new_fragment_me_login_sina_layout:
			// Zeroes the magazine timestamps and clears the cached magazine map and topic list,
			// then calls getNewMag. The QQ branch below does the same with event "l3".
			if (NetworkUtil.isNetConnected(this)) {
				pingBack("l2");
				// 重新获取杂志
				SharedPreferencesUtil.setMagazineTime(this, 0);
				SharedPreferencesUtil.setTabMagazineTime(this, 0);
				SharedPreferencesUtil.setInt(this, 0);
				VivaApplication.mapName.clear();
				VivaApplication.listATopic.clear();
				
				VIVAMethod.instance().getNewMag(this);

			} else {
				show(R.string.network_not_available);
			}
			
			break;
		// QQ
		case R.id.new_fragment_me_login_qq_layout:
			
			if (NetworkUtil.isNetConnected(this)) {
				pingBack("l3");
				
				SharedPreferencesUtil.setMagazineTime(this, 0);
				SharedPreferencesUtil.setTabMagazineTime(this, 0);
				SharedPreferencesUtil.setInt(this, 0);
				VivaApplication.mapName.clear();
				VivaApplication.listATopic.clear();
				
				VIVAMethod.instance().getNewMag(this);
			} else {
				show(R.string.network_not_available);
			}
			break;
		
		case R.id.new_fragment_me_login_weixin_layout:
			if (NetworkUtil.isNetConnected(this)) {
				// Sends a SendAuth request with the userinfo scope. The reply is not handled here;
				// onResume picks up a code placed in VivaApplication.WX_CODE.
				pingBack("l4");
				// 微信登录
				IWXAPI wxApi = WXUtil.getWechatAPI(VivaApplication.getAppContext());
				// 2.检查微信客户端是否安装
				if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
					// 3.向微信请求验证code
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "2bd37463c7a2220ecdd93e71373b10fb";
					// 3.1调用API发起微信认证请求
					wxApi.sendReq(req);
					// 重新获取杂志
					VivaApplication.mapName.clear();
					VivaApplication.listATopic.clear();
				} else {// 未安装则打开微信下载页
					// When WeChat is missing or does not support the API, a download page opens
					// through ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://weixin.qq.com/m");
					intent.setData(uri);
					startActivity(intent);
				}
				
			} else {
				show(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * @描述 统计.
	 * @参数 @param state
	 * @返回值 void
	 */
	public void pingBack(String state) {
		// Sends a fixed event whose extra "e73" carries the state; onClick passes "l1" to "l4" for
		// login, Sina, QQ and WeChat.
		PingBackBean pingBackBean = new PingBackBean("00040001", "", "01159", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e73", state);
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, this);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Every branch is empty, so focus changes currently have no effect.
		switch (v.getId()) {
		case R.id.new_fragment_me_login_input_check_mark:
			break;
		case R.id.new_fragment_me_login_input_phone_number_et:
			break;
		default:
			break;
		}
		
	}
	
	public boolean checkInputPhoneNumber() {
		
		// Returns true when checkNumber gives null or an empty string; any non-empty result yields
		// false.
		if (TextUtils.isEmpty(CheckPhoneNumberUtils.checkNumber(input_phone_number.getText().toString()))) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void invoke(Activity activity) {
		// Saves the red-dot state under the login id current before login; success() restores it
		// under the id current after login. The result returns with request code 88.
		SharedPreferencesUtil.saveRedsState(activity, "" + Login.getLoginId(VivaApplication.getAppContext()));
		Intent intent = new Intent(activity, UserLoginActivityNew.class);
		activity.startActivityForResult(intent, 88);
		
	}
	
	/**
	 * Like invoke(Activity), but also passes an ad url and action that openInLink uses after a
	 * successful login.
	 */
	public static void invoke(Activity activity, String adurl, int action) {
		SharedPreferencesUtil.saveRedsState(activity, "" + Login.getLoginId(VivaApplication.getAppContext()));
		Intent intent = new Intent(activity, UserLoginActivityNew.class);
		intent.putExtra("url", adurl);
		intent.putExtra("action", action);
		activity.startActivityForResult(intent, 88);
	}
	
	/**
	 * Every login route ends here. HttpTask does the request off the main thread and reports back
	 * to success or fail.
	 */
	public void changeLogin(AuthorizeModel model, Context context) {
		// 请求token 并跳出回接口
		AppUtil.startTask(new HttpTask(context, model));
	}
	
	/**
	 * Waits 1000 ms so the success toast is seen, then dismisses the dialog and starts the exit
	 * animation. Called from success paths on the main thread.
	 */
	private void delayFinish() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				VivaApplication.config.dismissDialogP();
				
				outAnim();
			}
		}, 1000);
	}
	
	/**
	 * @描述 登录失败.
	 * @参数 @param context
	 * @返回值 void
	 */
	private void fail(Context context) {
		ToastUtils.instance().showTextToast(context, R.string.me_login_fail);
		VivaApplication.config.dismissDialogP();
	}
	
	/**
	 * @描述 登录成功.
	 * @参数 @param result
	 * @参数 @param context
	 * @参数 @param authorizeModel
	 * @返回值 void
	 */
	private void success(Result<Login> result, Context context, AuthorizeModel authorizeModel) {
		// setUser runs first; the DAO lookup below is keyed by Login.getLoginId, and the later
		// steps read the stored record for the signed-in user.
		VivaApplication.setUser(result.getData());
		// 数据库获取user
		UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// 登陆成功后发送regID给服务器
		VivaLog.e(TAG, "login-----------------------------send regid to viva server");
		// Sends the push registration id as the fourth of four string parameters; the first three
		// are empty.
		AppUtil.startTask(new PushMessageRegisterTask(),
				new String[] { "", "", "", SharedPreferencesUtil.getPushRegId(VivaApplication.getAppContext()) });
		// 执行领取礼包方法
		if (userInfo.isHasGiftPacks()) {
			receiveGift(userInfo.getLoginToken(), userInfo.getUser_type() + "");
		}
		// Type 3 does nothing in this chain and type 2 closes through GetSinaImageTask. Otherwise
		// the stored user_type decides: 4 and 5 toast success and close. Any other combination
		// neither toasts nor closes the screen here.
		if (authorizeModel.getType() == 3) {
		} else if (authorizeModel.getType() == 2) {
			setSinaImage(authorizeModel);
		} else if (userInfo.getUser_type() == 4) {// 手机登录
			setPhoneImage(userInfo);

		} else if (userInfo.getUser_type() == 5) {// 微信登陆
			setChangedLogin();
			ToastUtils.instance().showTextToast(R.string.me_login_viva_success, Toast.LENGTH_LONG);
			delayFinish();
		}
		
		// tabHomeInstance is static and may be null when the home tab does not exist.
		if (TabHome.tabHomeInstance != null) {
			TabHome.tabHomeInstance.resetHeart();
		}
		
		SharedPreferencesUtil.setIsFirstOpenInterest(UserLoginActivityNew.this, true);
		// uid 变化时，Youzansdk退出
		YouzanSDK.userLogout(context);
		// 登录成功后, 之前查的消息拿要置空, 要强制拉取数据
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setDynamicMessageCount(0);
		
		// 恢复红点状态
		SharedPreferencesUtil.restoreRedsState(this, "" + Login.getLoginId(VivaApplication.getAppContext()));
	}
	
	/**
	 * @描述 手机登录的头像更新.
	 * @参数 @param userInfo
	 * @返回值 void
	 */
	private void setPhoneImage(UserInfoModel userInfo) {
		// A return value of 0 from updateUserInfo is taken as no row updated. A complete type-4
		// record carrying the current user's sid is then written instead.
		String image = userInfo.getUser_image();
		String name = userInfo.getUser_name();
		int updatetag = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(this), image, name);
		if (updatetag == 0) {
			UserInfoModel userInfoModel = new UserInfoModel();
			// 用户id
			userInfoModel.setId(Login.getLoginId(this));
			// 用户头像地址
			userInfoModel.setUser_image(image);
			// 用户名
			userInfoModel.setUser_name(name);
			// 用户类型
			userInfoModel.setUser_type(4);
			
			userInfoModel.setSid(VivaApplication.getUser(this).getSid());
			DAOFactory.getUserDAO().addOrUpdateUser(userInfoModel);
		}
		// 拉取数据
		setChangedLogin();
		ToastUtils.instance().showTextToast(R.string.me_login_viva_success, Toast.LENGTH_LONG);
		delayFinish();
	}
	
	
	/**
	 * Maps the WeChat token response onto an AuthorizeModel of type 5. HttpTask skips its loading
	 * dialog for type 5 because onResume already showed one.
	 */
	private void setWxImg(WXUtil.WXUserInfo mWXUseerInfo) {
		AuthorizeModel authorizeModel = new AuthorizeModel();
		authorizeModel.setShare_id(mWXUseerInfo.openid);
		authorizeModel.setToken(mWXUseerInfo.access_token);
		authorizeModel.setTime(mWXUseerInfo.expires_in);
		authorizeModel.setRefreshToke(mWXUseerInfo.refresh_token);
		authorizeModel.setName(mWXUseerInfo.nickName);
		authorizeModel.setImage(mWXUseerInfo.headImgUrl);
		authorizeModel.setType(5);
		changeLogin(authorizeModel, UserLoginActivityNew.this);
	}
	
	/**
	 * @描述 获取新浪图像.
	 * @参数 @param authorizeModel
	 * @返回值 void
	 */
	private void setSinaImage(AuthorizeModel authorizeModel) {
		new GetSinaImageTask().execute(authorizeModel);
	}
	
	/**
	 * Looks up the Sina avatar and name, then stores them in the background. If no AuthorizeModel
	 * comes back, nothing is stored, but onPostExecute still shows the success toast and closes
	 * the screen.
	 */
	class GetSinaImageTask extends AsyncTask<AuthorizeModel, Void, Void> {
		
		@Override
		protected Void doInBackground(AuthorizeModel... params) {
			Result<?> result = new HttpHelper().getSinaImage(params[0]);
			AuthorizeModel authorizeModel = (AuthorizeModel) result.getData();
			if (authorizeModel != null) {
				String image = authorizeModel.getImage();
				String name = authorizeModel.getName();
				// Same update-then-insert rule as setPhoneImage, with user type 2 for the inserted
				// record.
				int updatetag = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(UserLoginActivityNew.this),
						image, name);
				if (updatetag == 0) {
					UserInfoModel userInfo = new UserInfoModel();
					// 用户id
					userInfo.setId(Login.getLoginId(UserLoginActivityNew.this));
					// 用户头像地址
					userInfo.setUser_image(image);
					// 用户名
					userInfo.setUser_name(name);
					// 用户类型
					userInfo.setUser_type(2);
					
					userInfo.setSid(VivaApplication.getUser(UserLoginActivityNew.this).getSid());
					
					DAOFactory.getUserDAO().addOrUpdateUser(userInfo);
				}
				
				// 拉取数据
				setChangedLogin();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ToastUtils.instance().showTextToast(R.string.me_login_viva_success, Toast.LENGTH_LONG);
			// 回跳
			outAnim();
		}
		
	}
	
	@Override
	public void finish() {
		// Re-arms the openInLink guard and dismisses any dialog still showing. setResult must come
		// before super.finish for the caller to receive RESULT_OK, which every exit returns.
		isTrue = true;
		VivaApplication.config.dismissDialogP();
		
		setResult(RESULT_OK);
		super.finish();
		// Called after super.finish, so the closing window transition is turned off too.
		overridePendingTransition(0, 0);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_SINA == requestCode && data != null) {
			AuthorizeModel resultModel = (AuthorizeModel) data.getSerializableExtra(KEY_AUTHORIZE_MODEL);
			
			// 调用登陆请求
			if (resultModel != null) {
				changeLogin(resultModel, UserLoginActivityNew.this);
			} else {
				ToastUtils.instance().showTextToast(UserLoginActivityNew.this, R.string.me_auth_fail);
			}
		}
		
	}
	
	/**
	 * Runs the login request for any AuthorizeModel. Context is the one passed to changeLogin and
	 * is used for toasts in success and fail.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<Login>> {
		private AuthorizeModel authorizeModel;
		private Context context;
		
		public HttpTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}
		
		@Override
		protected void onPreExecute() {
			if (authorizeModel.getType() != 5) {
				handler.sendEmptyMessage(showLoginLoading);
			}
		}
		
		@Override
		protected Result<Login> doInBackground(Void... params) {
			// Runs on the background thread, before the login request is sent.
			Login.commitUserSubCache(UserLoginActivityNew.this);
			return new HttpHelper().login(authorizeModel);
		}
		
		@Override
		protected void onPostExecute(Result<Login> result) {
			// Only a non-null result with code 0 counts as success; a null result and every other
			// code go to fail.
			if (result != null && result.getCode() == 0) {
				success(result, context, authorizeModel);
				// 更新数据库
				if (authorizeModel.getType() == 3 ||  authorizeModel.getType() == 2
						|| authorizeModel.getType() == 5) {
					ContentValues values = new ContentValues();
					values.put("share_id", authorizeModel.getShare_id());
					values.put("user_assesstoken", authorizeModel.getToken());
					values.put("user_expires_in", authorizeModel.getTime());
					values.put("user_type", authorizeModel.getType());

					if (!TextUtils.isEmpty(authorizeModel.getRefreshToke())){
						values.put("refresh_token", authorizeModel.getRefreshToke());
					}
					if (!TextUtils.isEmpty(authorizeModel.getName())){
						values.put("user_name", authorizeModel.getName());
					}

					if (!TextUtils.isEmpty(authorizeModel.getImage())){
						values.put("user_image", authorizeModel.getImage());
					}

					VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values,
							"user_id =?",
							new String[] { Login.getLoginId(UserLoginActivityNew.this) + "" });
				}
				//调用跳转外链
				if(!TextUtils.isEmpty(url)){
					openInLink();
				}
				
			} else {
				fail(context);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared code so a later instance's onResume does not start a WeChat exchange
		// with a stale value.
		VivaApplication.WX_CODE = "";
		ToastUtils.instance().cancelToast();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		VivaApplication.config.dismissDialogP();
		super.onDestroy();
	}
	
	/**
	 * Set in request() and read later in its callback as the share_id of the type-4 login.
	 */
	String phoneNumber;
	
	/**
	 * The login_token stored for the current user id. It keeps its previous value when the query
	 * finds no row or fails.
	 */
	String token = "";
	
	/**
	 * getcode true asks the server to send an SMS code; false submits phone and code for login.
	 * Both share the token lookup and phone check, and only the login path checks the code.
	 */
	private void request(boolean getcode) {
		
		phoneNumber = input_phone_number.getText().toString();
		String mark = input_mark.getText().toString();
		
		// 查询token
		int Uid = Login.getLoginId(this);
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { Uid + "" },
					null);
			if (cursor != null && cursor.moveToFirst()) {
				token = cursor.getString(cursor.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// An invalid phone number stops both paths before any network call; the util also plays
		// the error animation on the field.
		if (!CheckPhoneNumberUtils.verifyPhoneAndStartAnimation(input_phone_number.getText().toString().trim(),
				input_phone_number)) {
			return;
		}
		if (!getcode
				&& !CheckPhoneNumberUtils.verifyCodeAndStartAnimation(input_mark.getText().toString().trim(),input_mark)) {
			return;
		}
		
		// Only the send-code path shows a dialog here. The login path gets its dialog from
		// HttpTask.onPreExecute, since type 4 is not 5.
		if (getcode) {
			VivaApplication.config.showDialogP(R.string.get_phone_mark_code, this);
		}
		
		StringBuilder urlStr = new StringBuilder();
		if (getcode) {
			urlStr.append(HttpHelper.URL_GET_PHONE_CODE);
			urlStr.append(HttpReq.addPhoneParams(this, true, true, phoneNumber, null, null));
		} else {
			urlStr.append(HttpHelper.URL_GET_PHONE_LOGIN);
			urlStr.append(HttpReq.addPhoneParams(this, false, true, phoneNumber, mark, null));
		}
		
		VivaHttpRequest request = new VivaHttpRequest(urlStr.toString(), VivaHttpRequest.GET);
		
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// Only a 200 response with a non-empty body is handled; any other status just
				// dismisses the dialog.
				if (response.getResponseCode() == 200) {
					byte[] data = response.getBytes();
					if (data != null && data.length > 0) {
						String reString = new String(data);
						VivaLog.d(TAG, "data: " + reString);
						if (getcode) {
							VivaApplication.config.dismissDialogP();
							try {
								JSONObject object = new JSONObject(reString);
								// The code is compared as a string. For example -6301 gives
								// inputPhoneError, while -6304 and -6305 give getMarkErrorReget.
								// Any other code, 0 included, starts the 60 s countdown. A body
								// without "code" throws JSONException and starts no countdown.
								String code = object.getInt("code") + "";
								if (code.equals("-6304") || code.equals("-6305")) {
									handler.sendEmptyMessage(getMarkErrorReget);
								} else if (code.equals("-6301")) {
									handler.sendEmptyMessage(inputPhoneError);
								} else {
									handler.sendEmptyMessage(startTime);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A result of 0 means the code was accepted. The login then uses type
							// 4 with the phone number as share_id and the stored token; any other
							// result shakes the code field and shows an error.
							if (CheckPhoneNumberUtils.mathCheckMarkResult(UserLoginActivityNew.this, reString) == 0) {
								// 执行登陆接口
								AuthorizeModel authorizeModel = new AuthorizeModel();
								authorizeModel.setType(4);
								authorizeModel.setShare_id(phoneNumber);
								authorizeModel.setToken(token);
								changeLogin(authorizeModel, UserLoginActivityNew.this);
							} else {
								handler.sendEmptyMessage(markErrorReget);
								VivaApplication.config.dismissDialogP();
							}
						}
					}
					
				} else {
					VivaApplication.config.dismissDialogP();
				}
				
			}
		});
		
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
		
	}
	
	/**
	 * Both overloads toast through the application context, so they work from any callback that
	 * still holds this activity.
	 */
	private void show(String result) {
		ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), result);
	}
	
	private void show(int result) {
		ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), result);
	}
	
	/**
	 * @描述 领取礼包.
	 * @参数 @param userToken
	 * @参数 @param userType 手机获得为 4
	 * @返回值 void
	 */
	private void receiveGift(String userToken, String userType) {
		
		UserInfoModel vistorModel = DAOFactory.getUserDAO().getVistor();
		
		StringBuilder urlBuffer = new StringBuilder();
		urlBuffer.append(HttpHelper.URL_AWARD);
		urlBuffer.append(HttpReq.buildPublicParams(this, null, false));
		if (vistorModel != null) {
			urlBuffer.append("&letteryuid=" + vistorModel.getId());
		}
		urlBuffer.append("&token=");
		urlBuffer.append(userToken);
		urlBuffer.append("&type=");
		urlBuffer.append(userType);
		urlBuffer.append("&receivetype=0");
		urlBuffer.append("&awardtype=1");

		VivaHttpRequest request = new VivaHttpRequest(urlBuffer.toString(), VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**
	 * @描述 修改登录状态.
	 * @返回值 void
	 */
	private void setChangedLogin() {
		getUserInfo();
	}
	
	/**
	 * @描述 未登录时打开外链方法.
	 * @参数
	 * @返回值 void
	 */
	private void openInLink() {
		
		if (action == 114) {
			if (!TextUtils.isEmpty(url) && isTrue) {
				isTrue = false;
				// In the 114 branch, the url opens in an external viewer only if
				// URLUtil.isNetworkUrl accepts it (http or https); otherwise nothing opens, but
				// the guard stays cleared.
				if(URLUtil.isNetworkUrl(url)){
					StringBuilder urlSB = new StringBuilder(url);
					urlSB.append("&installversion=").append(VivaApplication.sVersion).append("&").append("uid=").append(Login.getLoginId(this));
					Uri uri = Uri.parse(urlSB.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		} else {

			if (!TextUtils.isEmpty(url) && isTrue) {
				isTrue = false;
				StringBuilder urlSB = new StringBuilder(url);
				
				urlSB.append("&installversion=").append(VivaApplication.sVersion).append("&").append("uid=").append(Login.getLoginId(this));

				GetAd.instance().forwardAdDetailFromApp(this, urlSB.toString(), new OnAppShareListener() {
					@Override
					public void onShare(String title, String imgUrl, String content, String urltmp) {
						// Each share field falls back when empty: content to the configured
						// default, image to the app icon, title to a fixed text. The link falls
						// back to url without the appended parameters.
						ShareModel shareModel = new ShareModel(1);
						//判断是否有默认内容，替换默认内容
						if (!TextUtils.isEmpty(content)) {
							shareModel.content = content;
						} else {
							shareModel.content = VivaApplication.config.adShareDefaultContent;
						}
						
						if (!TextUtils.isEmpty(imgUrl)) {
							shareModel.imageUrl = imgUrl;
						} else {
							shareModel.imageUrl = VivaApplication.config.AppIcon;
						}
						
						if (!TextUtils.isEmpty(title)) {
							shareModel.title = title;
						} else {
							shareModel.title = "来自示例应用的分享";
						}
						
						if (!TextUtils.isEmpty(urltmp)) {
							shareModel.link = urltmp;
						} else {
							shareModel.link = url;
						}
						
							AdShareActivity.instance(UserLoginActivityNew.this, shareModel);
					}
				}, false, CommonUtils.showShareBtn(url));
			}
		}
	}
	
	/**
	 * Counts down 60000 ms in 1000 ms steps. The label shows whole seconds left by integer
	 * division, e.g. 42500 ms gives "42s". The button stays disabled until onFinish restores its
	 * text and clickability.
	 */
	public void startTime() {
		
		timer = new CountDownTimer(60000, 1*1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				get_check_mark.setClickable(false);
				get_check_mark.setEnabled(false);
				tv_getCode.setText(millisUntilFinished / 1000 + "s");
			}
			
			@Override
			public void onFinish() {
				get_check_mark.setClickable(true);
				get_check_mark.setEnabled(true);
				tv_getCode.setText(getString(R.string.get_phone_mark));
				
			}
		};
		timer.start();
	}
	
	/**
	 * 进入动画
	 */
	private void enterAnim(){
		ObjectAnimator transAnim = ObjectAnimator.ofFloat(loginLayout, "translationY", new float[]{
				VivaApplication.config.getHeight(), 0});
		transAnim.setDuration(800);
		transAnim.setInterpolator(new OvershootInterpolator(0.8f));

		ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(rootLayout, "alpha", new float[]{0, 1});
		bgAlpha.setInterpolator(new LinearInterpolator());
		bgAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value =(Float) animation.getAnimatedValue();
				if(value > 0.5 && !(transAnim.isRunning())){
					loginLayout.setVisibility(View.VISIBLE);
					transAnim.start();
				}
			}
		});
		if (tintManager != null) {
			ObjectAnimator statusAlpha = ObjectAnimator.ofFloat(tintManager.getStatusBarTintView(), "alpha", new float[]{0,1});
			statusAlpha.setInterpolator(new LinearInterpolator());

			AnimatorSet set = new AnimatorSet();
			// Setting the set's duration applies 300 ms to both children, so bgAlpha needs no
			// duration of its own in this branch.
			set.setDuration(300);
			set.playTogether(bgAlpha, statusAlpha);
			set.start();
		}else{
			bgAlpha.setDuration(300);
			bgAlpha.start();
		}
	}
	
	/**
	 * Reverses enterAnim over 500 ms: the form slides down to screen height while the background
	 * and tint fade out. Within this class finish() is called only from this set's end listener,
	 * so every close waits for the animation.
	 */
	private void outAnim(){
		ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(rootLayout, "alpha", new float[]{1, 0});
		bgAlpha.setInterpolator(new AccelerateInterpolator());
		bgAlpha.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rootLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		ObjectAnimator statusAlpha = null;
		if (tintManager != null) {
			statusAlpha = ObjectAnimator.ofFloat(tintManager.getStatusBarTintView(), "alpha", new float[]{1,0});
			statusAlpha.setInterpolator(new AccelerateInterpolator());
		}

		ObjectAnimator transAnim = ObjectAnimator.ofFloat(loginLayout, "translationY", new float[]{
				0, VivaApplication.config.getHeight()});
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet set = new AnimatorSet();
		if (statusAlpha != null) {
			set.playTogether(transAnim, bgAlpha, statusAlpha);
		}else{
			set.playTogether(transAnim, bgAlpha);
		}
		set.setDuration(500);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		set.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that it plays the exit animation instead of finishing at
		// once.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			outAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by getUrl and the getUserInfo callback; both reassign it from the DAO before use.
	 */
	private UserInfoModel userInfo;
	
	/**
	 * Fetches the server profile, then changes local data in three ways. A server nickname
	 * replaces the local one, and the name of subscription 143 follows it when tagname is empty. A
	 * locally held avatar is uploaded when the server has none. Mine-item state is rechecked. The
	 * login-changed broadcast goes out only for a 200 response with a non-empty body.
	 */
	private void getUserInfo() {
		
		String urlStr = getUrl();
		Log.d("请求个人信息info", "getUserInfo=" + urlStr);
		VivaHttpRequest mVivaHttpRequest = new VivaHttpRequest(urlStr, VivaHttpRequest.GET);
		
		mVivaHttpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] buffer = response.getBytes();
					if (buffer != null && buffer.length > 0) {
						
						String value = new String(buffer);
						Log.d("请求个人信息info", "getUserInfo_content" + value);
						
						MeUserInfo info = new MeUserInfo();
						JsonDataParser.parsePersonInfo(value, info);

							// Reloads the stored user so the nickname change is applied to the
							// current record and not to one read before login.
							userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(UserLoginActivityNew.this));

							// 后台存有昵称则使用后台昵称
							if (!StringUtil.isEmpty(info.mNickname)) {
								userInfo.setNickName(info.mNickname);
								//刷新user缓存的信息
								final Login user = VivaApplication.getUser(VivaApplication.getAppContext());
								user.setmUserInfo(userInfo);
								
								DAOFactory.getUserDAO().addOrUpdateUser(userInfo);
								
								for (Subscription subscription : user.getmSubScription()) {
									if (subscription.getId() == 143) {
										if(StringUtil.isEmpty(user.tagname)){
											subscription.setName(userInfo.getNickName());
											DAOFactory.getSubscriptionDAO().updateMySubscriptionName(subscription,user.getUid());
											
											user.updateSubscriptionCache(subscription);								
										}
									}
								}

							}

							// 如果后台没有头像则将第三方获取的头像上传
							if (TextUtils.isEmpty(info.mImgUrl)&&!TextUtils.isEmpty(userInfo.getUser_image())) {
								uploadImageByUrl(userInfo.getUser_image());
							}

					// Read again because the nickname branch may have changed the record. A
					// popularize value that differs from the stored mine-item state, or has no
					// stored state, marks the item to be shown and broadcasts.
					userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
				if (userInfo != null) {
					String popularize = userInfo.getPopularize();
					if (!TextUtils.isEmpty(popularize)) {
						String mineItemState = VivaApplication.config.getMeItemState(userInfo);
						if (!TextUtils.isEmpty(mineItemState)) {
							if (!popularize.equals(mineItemState)) {
								VivaApplication.config.setNeedShow(userInfo, true);
								VivaApplication.getInstance().sendMineItemBroadCast();
							}
						} else {
							VivaApplication.config.setNeedShow(userInfo, true);
							VivaApplication.getInstance().sendMineItemBroadCast();
						}
					}
				}
					
							// Marks the profile as fetched and broadcasts the login change once,
							// after all the local updates above.
							MeActivityMe.isGetUserInfo = true;
							VivaApplication.getInstance().loginChangedBroadCast(false);

					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(UserLoginActivityNew.this, mVivaHttpRequest);
	}
	
	/**
	 * Replaced in onCreate by the "url" extra, which may be null.
	 */
	private String url = "";
	
	/**
	 * Adds thirdname to the profile url. Types 5, 3 and 2 with a name get the UTF-8 encoded name,
	 * e.g. "a b" gives "&thirdname=a+b". Every other case gets an empty value. If encoding throws,
	 * the url is returned without thirdname.
	 */
	private String getUrl() {
		
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append(HttpHelper.URL_NEW_USER_INFO); // 新 获取用户信息
		mStringBuilder.append(HttpReq.buildPublicParams(this, null, false));
		if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getUser_name()))) {
			if ((userInfo.getUser_type() == 5) || (userInfo.getUser_type() == 3) || (userInfo.getUser_type() == 2)) {
				try {
					mStringBuilder.append("&thirdname=" + URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return mStringBuilder.toString();
				}
			} else {
				mStringBuilder.append("&thirdname=");
			}
		} else {
			mStringBuilder.append("&thirdname=");
		}
		return mStringBuilder.toString();
	}
	
	/**
	 * Posts the avatar url, encoded as UTF-8 or appended raw if encoding throws. A non-200 status
	 * or an empty body shows an error tip; success is silent.
	 */
	private void uploadImageByUrl(String imageUrl) {
		StringBuilder urlBuffer = new StringBuilder();
		urlBuffer.append(HttpHelper.URL_CHANGE_IMAGE); // 修改用户头像
		urlBuffer.append(HttpReq.buildPublicParams(this, null, false));
		urlBuffer.append("&url=");
		try {
			urlBuffer.append(URLEncoder.encode(imageUrl, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			urlBuffer.append(imageUrl);
		}
		VivaHttpRequest request = new VivaHttpRequest(urlBuffer.toString(), VivaHttpRequest.POST);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] buffer = response.getBytes();
					if (buffer == null || buffer.length <= 0) {
						showTipMessage(R.string.me_net_image_error);
					}
				} else {
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(this, request);
	}
	
	/**
	 * Resolves the text here and posts it to tipHandler, so the toast is shown from the main
	 * thread's queue.
	 */
	public void showTipMessage(int resid) {
		String str = getResources().getString(resid);
		Message msg = Message.obtain();
		msg.obj = str;
		tipHandler.sendMessage(msg);
	}

}
