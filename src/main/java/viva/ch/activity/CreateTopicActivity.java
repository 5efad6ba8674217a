/*
 * Lets the user compose a topic with a title, body, up to nine pictures and an anonymity flag,
 * then submit it. It has three modes: a new topic; editing, where a TOPIC_ID extra triggers a
 * detail request that fills the form; and recommend mode, where a TopicBean extra from
 * startForResult relabels the commit button and copies the bean's object fields into the
 * submission. Submitting runs checkInput, then a login check, then builds a TopicBean and hands it
 * to UploadImgUtils together with the shared handler, whose message codes drive the result UI. The
 * picture list is shared with AddImageAdapter and is refilled from the picker result (request
 * 12306) and from the loaded topic.
 */
package viva.ch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.adapter.AddImageAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.TopicBean;
import viva.ch.home.TopicActivity;
import viva.ch.meta.topicfeed.TopicModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AndroidUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;
import viva.ch.util.MD5Util;
import viva.ch.util.UploadImgUtils;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.ToastUtils;

public class CreateTopicActivity extends BaseFragmentActivity implements
		OnClickListener, OnCheckedChangeListener {
	/**
	 * Intent extra key for the TopicBean passed by startForResult; a non-null bean switches the
	 * screen into recommend mode.
	 */
	public static final String FROM_ACTIVITY = "from_activiy";
	/**
	 * Picture entries shared with AddImageAdapter: local paths, network URLs, and entries equal to
	 * "add_icon" that getList treats as the add placeholder rather than a picture.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private GridView gv;
	private EditText title;
	private EditText content;
	private ImageView addImg;
	private Button back;
	/**
	 * Handler message code that recomputes the grid height through resetGridViewHeight.
	 */
	public static final int REFLUSH = 110;
	private CheckBox anonymityState;
	private Dialog backDialog;
	private AddImageAdapter adapter;
	private RelativeLayout succeedTips;
	private TextView topicCommit;
	/**
	 * Sent as permissionState: 1 when the anonymity box is checked, 0 otherwise. checkInput sets
	 * it from the box, and parseDetailJson sets it from the server's isAnonymous.
	 */
	private int permissionStatus = 1;
	public int fromWhere = 1;
	/**
	 * Non-null only in edit mode; its topic type is copied into the submitted bean.
	 */
	private TopicModel modiModel;
	
	public static final String TOPIC_ID = "topic_id";
	private RelativeLayout mProgressLoading;
	private RelativeLayout mLoadFail;
	private ScrollView svContentPart;
	private String mTopicId;
	/**
	 * Cleared when a TOPIC_ID is supplied; passed to UploadImgUtils to tell a new topic from an
	 * edit.
	 */
	private boolean isNewTopic = true;
	private TopicBean topicBean;
	/**
	 * Assigned only in recommend mode, so every use is guarded by a topicBean null check.
	 */
	private TextView textViewTitle;

	/**
	 * Receives codes from AddImageAdapter and UploadImgUtils, both of which are given this
	 * handler: REFLUSH resizes the grid, -1605 shows the banned toast, 200 marks success and 404
	 * shows a resubmit toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFLUSH:
				resetGridViewHeight();
				break;
			case -1605:// 禁言
				ToastUtils.instance().showTextToast(R.string.commentbanned);
				break;
			case 200:
				// After success the commit label becomes create_topic_for_finish. onKeyDown and
				// onClick compare the label against that string, so from here on back and commit
				// just close the screen instead of submitting again.
				succeedTips.setVisibility(View.VISIBLE);
				topicCommit.setText(R.string.create_topic_for_finish);
				if(topicBean != null) {
					// Blanks the cancel-recommendation label once the recommendation has gone
					// through.
					textViewTitle.setText("");
				}
				setResult(Activity.RESULT_OK);
				break;
			case 404:
				ToastUtils.instance().showTextToast("提交失败，请重新提交！");
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_topic_fragment_layout);
		initView();
		initAdapter();
		initListener();
		
		// Mode is decided from the intent: TOPIC_ID selects edit mode and FROM_ACTIVITY selects
		// recommend mode.
		isNewTopic = true;
		mTopicId = getIntent().getStringExtra(TOPIC_ID);
		topicBean = (TopicBean) getIntent().getSerializableExtra(FROM_ACTIVITY);
		// Recommend mode turns the title view into a clickable cancel label placed right of the
		// back button. The commit button starts disabled and grey until the title watcher sees
		// text.
		if(topicBean != null) {
			textViewTitle = (TextView) findViewById(R.id.title);
			textViewTitle.setText("取消推荐");
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text101));
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
			param.addRule(RelativeLayout.RIGHT_OF, back.getId());
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewTitle.setLayoutParams(param);
			textViewTitle.setOnClickListener(this);
			
			topicCommit.setText("推荐");
			topicCommit.setEnabled(false);
			topicCommit.setTextColor(getResources().getColor(R.color.color_999999));
		}
		
		
		
		// Edit mode: the form stays empty until getTopicDetail's response is parsed.
		if (!TextUtils.isEmpty(mTopicId)) {
			isNewTopic = false;
			modiModel = new TopicModel();
			getTopicDetail();
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the leave-confirmation dialog unless submission has already succeeded; the
		// event is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
				finish();
			}else{
				confirmDialog(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initListener() {
		back.setOnClickListener(this);
		topicCommit.setOnClickListener(this);
		addImg.setOnClickListener(this);
		findViewById(R.id.create_topic_add_img_txt).setOnClickListener(this);
		anonymityState.setOnCheckedChangeListener(this);
		findViewById(R.id.create_topic_for_anonymity_tx).setOnClickListener(
				this);
	}

	private void initAdapter() {
		adapter = new AddImageAdapter(list, this, handler);
		gv.setAdapter(adapter);
		// A transparent selector removes the grid's default press highlight.
		gv.setSelector(new ColorDrawable(0));
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.create_topic_add_img_gv);
		back = (Button) findViewById(R.id.create_topic_top_bar_left);
		title = (EditText) findViewById(R.id.create_topic_input_title);
		
        title.addTextChangedListener(new TextWatcher() {
        	// Start offset of the latest change, recorded in onTextChanged so that
        	// afterTextChanged knows where the typed character went.
        	private int inner = 0;
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//记录输入时的位置
				inner = start;
				if(topicBean == null) {
					return;
				}
				// Enablement follows whether the whole title has any text. This applies only in
				// recommend mode.
				if(s.length() == 0) {
					topicCommit.setEnabled(false);
					topicCommit.setTextColor(getResources().getColor(R.color.color_999999));
				} else {
					topicCommit.setEnabled(true);
					topicCommit.setTextColor(getResources().getColor(R.color.color_666666));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Strips a newline at the edit point so the title stays one line. Example: typing
				// Enter between "a" and "b" gives start 1 and len 3; 1 < 2 and charAt(1) is '\n',
				// so it is deleted. Typing Enter at the end of "ab" gives inner 2, which is not <
				// 2, so the last character is checked and removed. Only one position is checked
				// per change.
				int len = s.length();
				if(len > 0) {
					//删除标题中输入的换行符
					if(inner < len - 1) {
						if(s.charAt(inner) == '\n') {
							s.delete(inner, inner + 1);
						}
					} else {
						int last = len - 1;
						if(s.charAt(last) == '\n') {
							s.delete(last, last + 1);
						}
					}
				}
			}
		});
		content = (EditText) findViewById(R.id.create_topic_content_inputs);
		anonymityState = (CheckBox) findViewById(R.id.create_topic_anonymity_check);
		addImg = (ImageView) findViewById(R.id.create_topic_add_img);
		succeedTips = (RelativeLayout) findViewById(R.id.submit_topic_succeed_rl);
		topicCommit = (TextView) findViewById(R.id.topic_commit_tv);
		
		// The loading and failure overlays start hidden; getTopicDetail and onError switch them.
		mProgressLoading = (RelativeLayout) findViewById(R.id.progress_container);
		mProgressLoading.setVisibility(View.GONE);
		mLoadFail = (RelativeLayout) findViewById(R.id.failed_load_refresh_rl);
		mLoadFail.setVisibility(View.GONE);
		svContentPart = (ScrollView) findViewById(R.id.message_center_part);
	}

	// 调用此方法进入activity
	public static void invoke(Context context, String topicId, Bundle bundle) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		if (bundle != null) {
			intent.putExtra("creae_topic_bundle", bundle);
		}
		if (!TextUtils.isEmpty(topicId)) {
			intent.putExtra(TOPIC_ID, topicId);
		}
		context.startActivity(intent);
	}

	/**
	 * Starts recommend mode for a result: request code 200 from the four listed screens, 210 from
	 * RecordSetActivity. Any other context type starts nothing.
	 */
	public static void startForResult(Context context, TopicBean topicBean) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		intent.putExtra(FROM_ACTIVITY, topicBean);
		if(context instanceof TopicActivity) {
			((TopicActivity)context).startActivityForResult(intent, 200);
		} else if(context instanceof ArticleActivity) {
			((ArticleActivity)context).startActivityForResult(intent, 200);
		} else if(context instanceof PictureActivity) {
			((PictureActivity)context).startActivityForResult(intent, 200);
		} else if(context instanceof ReflashListActivity) {
			((ReflashListActivity)context).startActivityForResult(intent, 200);
		} else if(context instanceof RecordSetActivity) {
			((RecordSetActivity)context).startActivityForResult(intent, 210);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 重置gridview的高度
	private void resetGridViewHeight() {
		if (list.size() < 1) {
			gv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
		} else if (list.size() > 0 && list.size() < 6) {
			int height = (int) Math.round(VivaApplication.config.getWidth()
					* 0.15);
			gv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height));
		} else {
			int height = (int) Math.round(VivaApplication.config.getWidth()
					* 0.22);
			gv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height));
		}

	}

	@Override
	protected void onResume() {
		// Resizes before super.onResume so the grid height matches the list after returning from
		// the picker.
		resetGridViewHeight();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_topic_top_bar_left:
		// The cancel-recommendation label behaves like the back button.
		case R.id.title:
			if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
				finish();
			}else{
				confirmDialog(false);
			}
			break;
		case R.id.topic_commit_tv:
			if(topicCommit.getText().equals(getResources().getText(R.string.create_topic_for_finish))){
				finish();
			}else{
			PingBackUtil.JsonToString(new PingBackBean("011940001", "", "01194", "01194"), this);
			hideKeyboard(title);
			hideKeyboard(content);
			// The connectivity check happens only in recommend mode; other modes go straight to
			// commit.
			if(topicBean != null && !NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(this,
        				getResources().getString(R.string.network_not_available));
				return;
			}
			commit();
			}
			break;
		case R.id.create_topic_add_img:
		case R.id.create_topic_add_img_txt:
			PingBackUtil.JsonToString(new PingBackBean("011940003", "", "01194", "01194"), this);
			loadImg();
			break;
		case R.id.create_topic_anonymity_check:
		case R.id.create_topic_for_anonymity_tx:
			// Toggling the box from its label fires onCheckedChanged as well.
			if (anonymityState.isChecked()) {
				anonymityState.setChecked(false);
			} else {
				anonymityState.setChecked(true);
			}
			break;
		}

	}

	// 提交话题
	private void commit() {
		// When the user is not logged in, only the login screen opens; nothing here resumes the
		// submission, so commit must be tapped again.
		if (checkInput()) {
			if (VivaApplication.config.isLogin()) {
				commitMsgToServer();
			} else {
				UserLoginActivityNew.invoke(CreateTopicActivity.this);
			}
		}
	}

	/**
	 * Requires checkInput to have run first, because that sets permissionStatus. Pictures go
	 * through getFinalList, so remote URLs are sent as cache paths, and the outcome arrives on the
	 * handler as message codes.
	 */
	private void commitMsgToServer() {
		TopicBean bean = new TopicBean();
		bean.permissionState = permissionStatus;
		bean.title = title.getText().toString();
		bean.content = content.getText().toString();
		bean.picList = getFinalList();
		bean.topicId = mTopicId;
		if (modiModel != null) {
			bean.type = modiModel.getTopicType();
		}
		if(topicBean != null) {
			bean.objId = topicBean.objId;
			bean.objAction = topicBean.objAction;
			bean.accessId = topicBean.accessId;
			bean.channeIno = topicBean.channeIno;
			bean.platform = topicBean.platform;
		}
		UploadImgUtils upload = new UploadImgUtils(this, handler, bean, isNewTopic);
		upload.uploadImg();
	}


	/**
	 * Rejects only an empty title; a title of spaces passes. As a side effect, copies the
	 * anonymity box into permissionStatus.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(title.getText().toString())
				|| title.length() < 1) {
			ToastUtils.instance().showTextToast("话题不能缺少标题哦！");
			return false;
		}
		if (anonymityState.isChecked()) {
			permissionStatus = 1;
		} else {
			permissionStatus = 0;;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 12306 is the picker request code used by loadImg; the scroll brings the refreshed grid
		// into view.
		if (requestCode == 12306) {
			getResultData(data);
			svContentPart.fullScroll(ScrollView.FOCUS_DOWN);
		} 
	}

	private void getResultData(Intent data) {
		parseData(data);
		adapter.resetAdapter();
	}

	/**
	 * Appends the picked paths to the shared list, then clears the application-wide path list so
	 * the next pick starts empty.
	 */
	private void parseData(Intent data) {
		if (data == null || !data.hasExtra("photo_list")) {
			return;
		}
		list.addAll(data.getStringArrayListExtra("photo_list"));
		VivaApplication.config.mPhotoPathList.clear();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.create_topic_anonymity_check:
			PingBackUtil.JsonToString(new PingBackBean("011940002", "", "01194", "01194"), this);
			// Only this field is updated here; the submission reads the checkbox itself in
			// checkInput.
			isAnonymity = isChecked;
			break;

		}

	}

	/**
	 * 去除“添加”图标项
	 */
	public ArrayList<String> getList() {
		for (int i=0; i<list.size(); ++i) {
			if ("add_icon".equals(list.get(i))) {
				list.remove(i);
			}
		}
		return list;
	}


	/**
	 * 网络图片路径转换为本地缓存路径
	 */
	public ArrayList<String> getFinalList() {
		ArrayList<String> newList = new ArrayList<String>();
		for (int i=0; i<list.size(); ++i) {
			String path = list.get(i);
			if (!TextUtils.isEmpty(path)) {
				if (URLUtil.isNetworkUrl(path)) {
					path = FileUtil.instance().getImgDir() + File.separator
							+ MD5Util.getMD5(path);
				}
				newList.add(path);
			}
		}
		return newList;
	}

	/**
	 * Blocks the picker when the ninth entry (index 8) is a real picture, i.e. nine are already
	 * chosen. Eight pictures followed by the placeholder still pass. The picker receives the list
	 * with placeholders removed and a limit of 9.
	 */
	public void loadImg() {
		if ((list.size() > 8) && !"add_icon".equals(list.get(8))) {
			ToastUtils.instance().showMaxSelectCount(9);
			return;
		}
		Intent loadImgAcvtivity = new Intent();

		loadImgAcvtivity.setClass(this, LoadImgActivity.class);
		loadImgAcvtivity.putExtra("max_pick_num", 9);
		loadImgAcvtivity.putStringArrayListExtra("photo_list", getList());
		startActivityForResult(loadImgAcvtivity, 12306);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * In the normal case this asks for confirmation: cancel dismisses, save finishes. With
	 * isErrorState the cancel button is hidden, the error text replaces the title and the dialog
	 * can't be cancelled, so finishing is the only way out. The dialog is screen width minus 10
	 * px.
	 */
	private void confirmDialog(boolean isErrorState) {
		backDialog = new Dialog(this, R.style.person_info_dialog);
		backDialog.setContentView(R.layout.topic_back_dialog);
		
		TextView tv = (TextView) backDialog
				.findViewById(R.id.me_person_name_title);
		if(topicBean != null) {
			tv.setText(getResources().getString(R.string.topic_cancle_tuijian));
		}
		
		WindowManager.LayoutParams attributes = backDialog.getWindow()
				.getAttributes();
		attributes.width = VivaApplication.config.getWidth() - 10;
		backDialog.getWindow().setAttributes(attributes);
		
		if(isErrorState) {
			backDialog.findViewById(R.id.me_nickname_cancel).setVisibility(View.GONE);
			TextView tvErrorInfo = (TextView) backDialog
					.findViewById(R.id.me_person_name_title);
			tvErrorInfo.setText(R.string.topic_edit_error_state);
			backDialog.setCancelable(false);
			
		}
		backDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (backDialog != null) {
							backDialog.dismiss();
							// Cleared so each confirmDialog call builds a fresh dialog.
							backDialog = null;
						}
					}
				});
		backDialog.findViewById(R.id.me_nickname_save).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
					
				});

		backDialog.show();
	}
	

	private void hideKeyboard(EditText editText) {
		editText.clearFocus();
		AndroidUtil.hideSoftInput(this, editText);
	}
	
	boolean isAnonymity = false;
	/**
	 * Shows the loading overlay and GETs the topic detail URL built from the base, the public
	 * parameters and topicid. All UI changes from the callback go through main-looper posts.
	 */
	private void getTopicDetail() {
		mProgressLoading.setVisibility(View.VISIBLE);
		mLoadFail.setVisibility(View.GONE);
		String url;
		StringBuilder sb = new StringBuilder();
		sb.append(HttpHelper.URL_GET_TOPIC_DETAIL);
		sb.append(HttpReq.buildPublicParams(this, null, false));
		sb.append("&topicid=" + mTopicId);
		url = sb.toString();
		sb.setLength(0);
		Log.d("info", "getCategory---url" + url);

		VivaHttpRequest request = new VivaHttpRequest(url,
				VivaHttpRequest.GET);

		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int nResponseCode = response.getResponseCode();
				// A non-200 code or an empty body shows the failure overlay.
				if (200 == nResponseCode) {
					String detailResponse = new String(response.getBytes());
					if (TextUtils.isEmpty(detailResponse)) {
						onError();
					} else {
						try {
							JSONObject j = new JSONObject(detailResponse);
							// optString returns "" rather than null for a missing key. Only code
							// "0" fills the form; any other code shows the failure layout, and the
							// two known error codes also a toast.
							if((j.optString("code") != null) && (j.optString("code").equals("0"))) {
								parseDetailJson(detailResponse);
							}else if((j.optString("code") != null) && (j.optString("code").equals("-41105"))) { //话题不存在
								onError();
								new Handler(Looper.getMainLooper()).post(new Runnable(){

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.topic_un_exist, Toast.LENGTH_SHORT).show();
									}
								});
							}else if((j.optString("code") != null) && (j.optString("code").equals("-41106"))){ //话题未被修改
								onError();
								new Handler(Looper.getMainLooper()).post(new Runnable(){

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.topic_no_change, Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								onError();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					onError();
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				request);
	}
	
	
	/**
	 * Runs on the main looper. A topic whose status is not 2 gets the blocking error dialog and
	 * the form stays empty. Otherwise the image URLs are appended to the shared list, modiModel is
	 * filled, and the title, content and checkbox are set. The local title and content variables
	 * shadow the fields, hence the CreateTopicActivity.this qualifiers.
	 */
	private void parseDetailJson(final String json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					mLoadFail.setVisibility(View.GONE);
					mProgressLoading.setVisibility(View.GONE);
					
					JSONObject jData = new JSONObject(json).getJSONObject("data");
					JSONObject topic = jData.getJSONObject("topic");
					String title = topic.optString("title");
					String content = topic.optString("content");
					int topicType = topic.optInt("type");
					permissionStatus = topic.optInt("isAnonymous");
					
					if (topic.optInt("status") != 2) {
						confirmDialog(true);
						return ;
					}
					
					JSONArray listURL = topic.optJSONArray("imgs");
					for (int i=0; listURL != null && i<listURL.length(); i++) {
						String url = listURL.get(i).toString();
						list.add(url);
					}
					
					modiModel.setTitle(title);
					modiModel.setContent(content);
					modiModel.setImgList(list);
					modiModel.setTopicType(topicType);
					modiModel.setTopicIsAnonymous(permissionStatus);
										
					adapter.resetAdapter();
					
					CreateTopicActivity.this.title.setText(modiModel.getTitle());
					CreateTopicActivity.this.content.setText(modiModel.getContent());
					
					// Unchecks first so the box ends checked only when isAnonymous is 1.
					anonymityState.setChecked(false);
					if (permissionStatus == 1) {
						anonymityState.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Swaps the loading overlay for the failure overlay on the main looper; it is safe to call
	 * from the HTTP callback.
	 */
	private void onError () {
		new Handler(Looper.getMainLooper()).post(new Runnable(){

			@Override
			public void run() {
				mProgressLoading.setVisibility(View.GONE);
				mLoadFail.setVisibility(View.VISIBLE);
			}
			
		});
	}
}
