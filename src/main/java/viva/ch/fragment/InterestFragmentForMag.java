/*
 * Runs a screen for managing a user's subscribed channels, magazines or self-media items: a
 * draggable grid of current subscriptions and a grid of recommended items that can be tapped to
 * subscribe. Nearly all state changes go through mHandler messages, which this fragment also
 * stores in InterestConfig.mHandler so that onKeyDown can post BACK through it. Removed items wait
 * in mDeleteList until saveSubscrition or exit sends them to unSubscribeList, and exit also saves
 * the cleaned subscription list for the current manage type. The setup order matters: onCreate
 * reads the list from the arguments, onCreateView binds views, initView creates both adapters, and
 * only then does initInterestNoOrderLayout fill the recommendations. Navigation back to the host
 * goes through OnGridItemMagazineClickListener, which the host activity must implement.
 */
package viva.ch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.CategoryActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.BookAdapter;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.bean.OrderInfo;
import viva.ch.db.DAOFactory;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.sub.SubDataNew;
import viva.ch.meta.me.sub.SubNew;
import viva.ch.meta.me.sub.Sub_Model;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AnimaUtils;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.Log;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.StringUtils;
import viva.ch.util.SubIndexComparator;
import viva.ch.util.VivaGeneralUtil;
import viva.ch.widget.BookGridView;
import viva.ch.widget.DisorderGridView;
import viva.ch.widget.IListener.IGotFocusListener;
import viva.ch.widget.IListener.IHeightChangeListener;
import viva.ch.widget.MyFragmentStatePagerAdapter;
import viva.ch.widget.NewInterestScrollView;

/**
 * The grid view calls back through IGotFocusListener and item clicks, and the views call back
 * through OnClickListener; the host activity is cast to OnGridItemMagazineClickListener in
 * onAttach.
 */
public class InterestFragmentForMag extends BaseFragment implements
        IGotFocusListener, View.OnClickListener, AdapterView.OnItemClickListener,
        IHeightChangeListener {

	private BookAdapter userAdapter;
	private BookGridView dgv_interest;// 已经订阅的视图
	private LinearLayout ll_top;
	// 添加收左上角 切换 图片 "←"
	private ImageView iv_interest_switch;
	private LinearLayout no_order_layout;// 未订阅的视图

	private DisorderGridView no_order_gridview;
	private RelativeLayout ll_interest_view, orderMoreBtn;
	private Context mContext;
	/**
	 * Reused buffer that clearNullData refills and returns, so each call overwrites the list
	 * handed out by the previous call.
	 */
	private ArrayList<Subscription> updateList;
	/**
	 * Subscribed items shown by userAdapter; the handler adds, removes and reorders entries in
	 * place and then notifies the adapter.
	 */
	private ArrayList<Subscription> mTagModelList;
	/** 未订阅的频道数据决定 */
	private ArrayList<Subscription> recommendAllData;
	/**
	 * Items from recommendAllData the user is not subscribed to, backing RecommendAdapter; rebuilt
	 * by initInterestNoOrderLayout and updated as items are deleted or subscribed.
	 */
	private ArrayList<Subscription> recommendShowData;
	private static final String nightTextColor = "#f7f7f7";
	private static final String nightBtnBG = "#4e4e4e";
	private static final String nightNicknameBG = "#444444";
	private RelativeLayout mView;
	/**
	 * Start offset for the top bar animation run by message 10; set to -100 in initData.
	 */
	private int fromTop;
	/**
	 * End offset for that animation, read from ll_top's height when initData runs.
	 */
	private int stopPosition;
	/**
	 * Deleted subscriptions not yet confirmed by unSubscribeList; cleared only when that call
	 * returns true, so a failed batch is sent again on the next save or exit.
	 */
	private ArrayList<Subscription> mDeleteList;
	/**
	 * Optional pager adapter notified together with userAdapter in updateAdapter; stays null when
	 * the no-argument constructor is used.
	 */
	private MyFragmentStatePagerAdapter mFragmentAdapter;

	private BaseAdapter recommendAdapter;
	private RelativeLayout rl_title;
	private TextView tvName;
	/**
	 * User id read in initData and used as the key when exit saves the list to shared preferences.
	 */
	private int uid;

	private ImageView mIvSearch;
	private TextView mTvSearch;
	private TextView tvEditChannel;
	private RelativeLayout mRlSearch;
	private TextView tvDragPrompt;
	private EditText mNameEdit;
	private Dialog mNameDialog;

	/**
	 * Handler message code that pops this fragment, saves changes and reports the selected item to
	 * the host.
	 */
	public static final int BACK = 4;
	/**
	 * Kinds passed to MagazineActivity.setPingack by pingBack: deletion happened, list edited, not
	 * edited, and screen closed.
	 */
	private final static int PINGPACK_DEL = 0;
	private final static int PINGPACK_IDETED = 1;
	private final static int PINGPACK_NOT_EDITED = 2;
	private final static int PINGPACK_CLOSE = 3;
	/**
	 * Handler message code for a toast whose text is carried in msg.obj.
	 */
	private final static int TOAST = 10086;

	/** 频道栏 */
	public static final int MANAGE_TYPE_INTEREST = 101;
	/** 杂志 */
	public static final int MANAGE_TYPE_MAG = 102;
	/** 自媒体 */
	public static final int MANAGE_TYPE_SELFMEDIA = 103;

	/**
	 * One of the MANAGE_TYPE_* values; only the three-argument constructor sets it, so with the
	 * no-argument constructor it stays 0 and every type-specific branch is skipped.
	 */
	private int manageDataType;

	public static final String TAG = NewInterestFragment_mag.class
			.getSimpleName();

	/**
	 * No-argument constructor that the framework uses when it recreates the fragment; the fields
	 * set by the other constructor then keep their defaults.
	 */
	public InterestFragmentForMag() {

	}

	/**
	 * The lint suppression allows a constructor with arguments; the values are kept only in fields
	 * and not in the arguments Bundle, so a recreated instance does not get them back.
	 */
	@SuppressLint("ValidFragment")
	public InterestFragmentForMag(int manageDataType_, MyFragmentStatePagerAdapter fragmentAdapter,
			ArrayList<Subscription> recommendAllData) {
		this.manageDataType = manageDataType_;
		this.mFragmentAdapter = fragmentAdapter;
		this.recommendAllData = recommendAllData;
	}

	/**
	 * Makes sure the BACK message pops the back stack only once; the switch button sets it before
	 * popping itself, and other clicks reset it to false.
	 */
	public boolean isPopback = false;

	/**
	 * Builds the rename dialog, prefilled with text and fully selected; message 16 opens it with
	 * the current name. Save checks for a network connection, an empty name and the length limit
	 * before it dismisses the dialog and calls submitChannelName.
	 */
	private void showEditNameDialog(String text) {
		mNameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
		mNameDialog.setContentView(R.layout.me_person_modify_name);
		mNameDialog.setCanceledOnTouchOutside(false);
		mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
		TextView tvTitle  = (TextView)(mNameDialog.findViewById(R.id.me_person_name_title));
		tvTitle.setText("修改频道名");
		TextView btnCancel = (TextView) mNameDialog
				.findViewById(R.id.me_nickname_cancel);
		btnCancel.setText("取消");
		final TextView tvSave = (TextView) (mNameDialog
				.findViewById(R.id.me_nickname_save));
		tvSave.setText("确定");
		mNameEdit.requestFocus();
		mNameEdit.setText(text);
		mNameEdit.setSelection(text.length()); // 将光标移至文字末尾
		mNameEdit.selectAll(); // 选中文字

		// Removes one space per edit: onTextChanged records where the change started, and
		// afterTextChanged deletes a space at that index, or at the end when the change was at the
		// tail. Typing a space after "ab" gives start 2 and length 3, so the last-index branch
		// deletes it; the delete calls this watcher again with the shorter text.
		mNameEdit.addTextChangedListener(new TextWatcher() {
			private int positon = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				positon = start;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					tvSave.setEnabled(true);
					tvSave.setTextColor(Color.parseColor("#f03737"));
					// 去掉输入的空格
					if (positon < s.length() - 1) {
						if (s.charAt(positon) == ' ') {
							s.delete(positon, positon + 1);
						}
					} else {
						int lastIndex = s.length() - 1;
						if (s.charAt(lastIndex) == ' ') {
							s.delete(lastIndex, lastIndex + 1);
						}
					}
				}
			}

		});
		ImageView clear = (ImageView) mNameDialog
				.findViewById(R.id.me_nickname_input_cancel);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNameEdit.setText("");
			}
		});
		WindowManager.LayoutParams lp = mNameDialog.getWindow()
				.getAttributes();
		// Dialog width is the configured screen width minus 10 pixels.
		lp.width = VivaApplication.config.getWidth() - 10;
		mNameDialog.getWindow().setAttributes(lp);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNameDialog != null) {
					mNameDialog.dismiss();
					mNameDialog = null;
				}
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mNameEdit.getText().toString();
				if (NetworkUtil.isNetConnected(getActivity())) {
					if (name != null && name.length() > 0) {
						// A name whose StringUtils.strOfHalfAngleNum value is above 10 is
						// rejected, and the dialog stays open so the user can shorten it.
						if (StringUtils.strOfHalfAngleNum(name) > 10) {
							Toast.makeText(getActivity(), "最多不超过5个汉字或10个字母",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The dialog is closed before the request is sent; a failed request is
						// reported only through a toast.
						if (mNameDialog != null) {
							mNameDialog.dismiss();
							mNameDialog = null;
						}
						submitChannelName(name);
					} else {
						Toast.makeText(getActivity(), "频道名不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "暂无网络，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		mNameDialog.show();
		// Runs 200 ms after show() so that the dialog window exists when the soft keyboard is
		// toggled for mNameEdit.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mNameEdit
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				inputManager.showSoftInputFromInputMethod(
						mNameEdit.getWindowToken(), 0);
			}
		}, 200);
	}

	/**
	 * Sends a GET to the channel-rename URL with the public parameters and the URL-encoded name.
	 * When the server answers HTTP 200 with a JSON code of "0", every subscription whose
	 * specialIndex is 2 is renamed in memory and in the database. Any other code shows a toast,
	 * while a non-200 status, an empty body or bad JSON changes nothing and shows nothing.
	 */
	private void submitChannelName(final String name) {
		StringBuilder urlStringBuilder = new StringBuilder();
		urlStringBuilder.append(HttpHelper.URL_CHANGE_MINE_CHANNELNAME);
		urlStringBuilder.append(HttpReq.buildPublicParams(getActivity(), null,
				false));
		try {
			// UTF-8 is a charset every Java runtime must support; if encoding failed anyway, the
			// tagname parameter would simply be left off the URL.
			urlStringBuilder.append("&tagname=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = urlStringBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse vhr) {
				if (vhr.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] contentBytes = vhr.getBytes();
					if (contentBytes != null && contentBytes.length > 0) {
						String content = new String(contentBytes);
						try {
							JSONObject jo = new JSONObject(content);
							// getString throws JSONException when "code" is missing, and that
							// exception is caught below.
							String code = jo.getString("code");
							if ("0".equals(code)) {
								for (Subscription tagMode : mTagModelList) {
									if (tagMode.getSpecialIndex() == 2) {
										tagMode.setName(name);
										DAOFactory.getSubscriptionDAO()
												.updateMySubscriptionName(
														tagMode,
														tagMode.getUser_id());
										// The adapter refresh is posted to the main looper so that
										// the views are notified on the UI thread, whatever thread
										// runs this callback.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
													@Override
													public void run() {
														updateAdapter();
													}

												});
									}
								}
							} else {
								showToastMessage("频道名修改失败，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity(), request);
	}

	/**
	 * Sends the toast through mHandler, which was created with the looper of the thread that built
	 * the fragment, so this can be called from the HTTP callback.
	 */
	private void showToastMessage(String str) {
		Message message = Message.obtain();
		message.what = TOAST;
		message.obj = str;
		mHandler.sendMessage(message);
	}

	private void updateAdapter() {
		userAdapter.notifyDataSetChanged();
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dispatches UI actions by message code: TOAST; 5 deletes the item at arg1; 2 ends long-click
	 * mode; 0 calls dontDelView; 8 enters edit mode; 13 rebinds the listeners; 10 animates the top
	 * bar; BACK leaves the screen; 15 subscribes the recommendation at arg1; 16 opens the rename
	 * dialog. Codes without a case, such as 1, are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TOAST:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 删除已订阅的频道
				synchronized (this) {
					int index = msg.arg1;
					// An index past the end returns at once, so removeDragImage is skipped in that
					// case.
					if (index >= mTagModelList.size())
						return;
					// The channel tab keeps at least one subscription: with only one left, message
					// 2 ends long-click mode instead of deleting.
					if (manageDataType == MANAGE_TYPE_INTEREST
							&& mTagModelList.size() <= 1) {
						mHandler.sendEmptyMessage(2);
					} else {
						// For channels, and for magazines once recommendShowData exists, the
						// deleted item goes back into the recommendations once for each
						// recommendAllData entry with the same id, and the list is sorted again
						// with SubIndexComparator.
						if (manageDataType == MANAGE_TYPE_INTEREST
								|| (manageDataType == MANAGE_TYPE_MAG && recommendShowData != null)) {
							Subscription tempSub = mTagModelList.get(index);
							for (int j = 0; j < recommendAllData.size(); j++) {
								Subscription temp = recommendAllData.get(j);
								if (tempSub.getId() == temp.getId()) {
									recommendShowData.add(tempSub);
								}
							}
							Collections.sort(recommendShowData,
									new SubIndexComparator());
							if (recommendAdapter != null) {
								recommendAdapter.notifyDataSetChanged();
							}
							deleteIntesterPingBack(mTagModelList.get(index));
						} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
							deleteSelfMediaPingBack(mTagModelList.get(index));
						}
						// The item is queued before it leaves the visible list, and
						// saveSubscrition then tries to unsubscribe it right away.
						mDeleteList.add(mTagModelList.get(index));
						mTagModelList.remove(index);
						updateAdapter();
						saveSubscrition();
					}
					userAdapter.notifyDataSetChanged();
					// This flag makes exit take the edited branch, which uploads and reports the
					// change.
					InterestConfig.isEdited = true;
					dgv_interest.removeDragImage();
				}
				break;
			case 2:
				userAdapter.setLongClick(false);
				break;
			case 0:
				dontDelView();
				break;
			case 8:
				userAdapter.setEditable(true);
				dgv_interest.isEdite = true;
				userAdapter.setLongClick(true);
				userAdapter.notifyDataSetChanged();
				tvEditChannel.setText("完成"); // 编辑频道的"完成的状态值"
				tvDragPrompt.setVisibility(View.VISIBLE);
				if (no_order_layout != null) {
					no_order_layout.setVisibility(View.GONE);
					orderMoreBtn.setVisibility(View.GONE);
				}
				break;
			case 13:
				setOnClick();
				break;
			case 10:
				AnimaUtils.setTranslet(ll_top, 0, 0, fromTop, stopPosition, 200L);
				break;
			// Pops the back stack unless the switch button already did, then exit saves the
			// changes and backByItem reports which item to show; those two steps run in both
			// cases.
			case BACK:
				if (!isPopback) {
					isPopback = true;
					rl_title.setVisibility(View.GONE);
					getFragmentManager().popBackStack();
				}
				exit();
				backByItem();
				break;
			case 15:
				// 点击推荐的频道进行订阅
				int index = msg.arg1;
				Subscription tagModel = recommendShowData.get(index);
				// The contains check uses Subscription.equals, so a recommendation that is already
				// subscribed is ignored and stays in the recommendation list.
				if (!mTagModelList.contains(tagModel)) {
					subscribe(tagModel);
					mTagModelList.add(tagModel);
					recommendShowData.remove(index);
					updateAdapter();
					recommendAdapter.notifyDataSetChanged();
					InterestConfig.isEdited = true;
				}
				break;
			case 16:
				String name = msg.obj.toString();
				showEditNameDialog(name);
				break;
			}
		}
	};

	/**
	 * 刷新 订阅/推荐 的adapter的数据
	 */
	public void refreshSubAdapter() {
		// Does nothing until some change has set InterestConfig.isEdited; either adapter may still
		// be null if the view has not been created.
		if (InterestConfig.isEdited) {
			if (userAdapter != null) {
				userAdapter.notifyDataSetChanged();
			}
			if (recommendAdapter != null) {
				recommendAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Number of leading items in the subscribed grid that cannot be dragged or swapped. findViewId
	 * picks one of these by manage type: 0 for channels, 1 for magazines and self-media.
	 */
	public int interestNoSwap = 0;// 已排序项目中不可移动的项目数量
	public int magNoSwap = 1;// 已排序项目中不可移动的项目数量
	public int selfNoSwap = 1;// 已排序项目中不可移动的项目数量
	public int noSwapCount;

	/**
	 * 展示推荐的data到推荐布局当中
	 */
	private void initInterestNoOrderLayout() {

		// Depends on initView having created recommendAdapter, and on recommendAllData having been
		// passed to the three-argument constructor. Recommendations are the entries not marked
		// subscribed, and each subscribed item with a matching id copies that entry's corner
		// marker.
		if (recommendShowData != null) {
			recommendShowData.clear();
			for (Subscription temp : recommendAllData) {
				if (!temp.isIssubscribed()) {
					recommendShowData.add(temp);
				}

				for (Subscription sub : mTagModelList) {
					if(sub.getId()==temp.getId()){
						sub.setCorner(temp.getCorner());
					}
				}
			}

			// 第一次进入刷新适配 问题
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
                public void run() {
					userAdapter.notifyDataSetChanged();
                }

			});

			recommendAdapter.notifyDataSetChanged();
			scrollView.scrollTo(0, 0);
			no_order_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Recommendation taps go to message 15 with the tapped position in
							// arg1.
							Message m = Message.obtain(mHandler, 15);
							m.arg1 = position;
							m.sendToTarget();
						}
					});
		}
	}

	/**
	 * When user.subscribe returns 1, the follow task is counted and the subscription is sent to
	 * the server in the background. The pingback below is sent whatever subscribe returned, and
	 * its extras differ from deleteIntesterPingBack only in the e51 value.
	 */
	protected void subscribe(final Subscription tagModel) {
		if (VivaApplication.getUser(getActivity()).subscribe(tagModel,
				getActivity(), getFragmentManager()) == 1) {
			CommonUtils.getCommonInstance().countTask(getActivity(),
					CommonUtils.TaskType.task_follow);
			AppUtil.startUnImportTask(new Runnable() {
				@Override
                public void run() {
					HttpHelper helper = new HttpHelper();
					helper.submitSub(tagModel);
				}
			});
		}

		PingBackBean pinback = new PingBackBean("00021008", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", tagModel.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "1");
		extra.setMap("e48", "" + tagModel.getId());
		pinback.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pinback, getActivity());
	}

	/**
	 * The arguments Bundle must hold a Subscription list under KEY_INTEREST_DATA. Reordering by
	 * special index happens only when the host is InterestPageFragmentActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 开启Activity之初将主题改变
		getActivity().setTheme(R.style.AppTheme);
		mContext = getActivity();
		InterestConfig.mHandler = mHandler;
		updateList = new ArrayList<Subscription>();
		mTagModelList = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
		if (getActivity() instanceof InterestPageFragmentActivity) {
			reorderTagList(mTagModelList);
		}
		recommendShowData = new ArrayList<Subscription>();
	}

	public static final String KEY_INTEREST_DATA = "intrest_data_key";

	/**
	 * Resets the shared edit and move flags, then runs the setup in order: findViewId binds the
	 * views that initData reads, initView creates the adapters, and initInterestNoOrderLayout uses
	 * them. The screen brightness is only logged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InterestConfig.isEdited = false;
		InterestConfig.isMove = false;
		mView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_interest_mag, container, false);
		findViewId();
		initData(true);
		updateOrderInfo();
		initView();
		initInterestNoOrderLayout();
		int level = getScreenBrightness(getActivity());
		Log.d(TAG, "screenBrightness == " + level);
		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private NewInterestScrollView scrollView;

	/**
	 * Besides binding views, it sets the grid's fixed-item count for the manage type and keeps
	 * noSwapCount at 0 or above, since BookAdapter receives it in initView.
	 */
	private void findViewId() {
		ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
		dgv_interest = (BookGridView) mView.findViewById(R.id.dgv_interest);
		orderMoreBtn = (RelativeLayout) mView
				.findViewById(R.id.interest_order_layout_more_btn);
		scrollView = (NewInterestScrollView) mView
				.findViewById(R.id.mag_scrollview);
		if (manageDataType == MANAGE_TYPE_INTEREST) {
			dgv_interest.setNoSwapNum(interestNoSwap);
			dgv_interest.setmItemNoMove(interestNoSwap);
			noSwapCount = interestNoSwap;
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			dgv_interest.setNoSwapNum(magNoSwap);
			dgv_interest.setmItemNoMove(magNoSwap);
			noSwapCount = magNoSwap;
		} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
			dgv_interest.setNoSwapNum(selfNoSwap);
			dgv_interest.setmItemNoMove(selfNoSwap);
			noSwapCount = selfNoSwap;
		}
		if (noSwapCount < 0) {
			noSwapCount = 0;
		}
		dgv_interest.setFromTab(manageDataType);
		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		tvName = (TextView) mView.findViewById(R.id.tv_take);
		no_order_layout = (LinearLayout) mView
				.findViewById(R.id.all_interest_order_layout);
		no_order_gridview = (DisorderGridView) mView
				.findViewById(R.id.no_order_interest_gridView);

		no_order_layout.setVisibility(View.VISIBLE);
		orderMoreBtn.setVisibility(View.VISIBLE);

		if (manageDataType == MANAGE_TYPE_INTEREST) {
			tvName.setText(R.string.homepate_interest);
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			tvName.setText(R.string.homepage_magazine_take);
		} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
			tvName.setText(R.string.homepate_wemedia);
		}

		iv_interest_switch = (ImageView) mView
				.findViewById(R.id.iv_interest_switch);
		iv_interest_switch.setOnClickListener(this);

		ll_interest_view = (RelativeLayout) mView
				.findViewById(R.id.ll_interest_view);
		ll_interest_view.setOnClickListener(this);
		mRlSearch = (RelativeLayout) mView.findViewById(R.id.mag_search_tv);
		mIvSearch = (ImageView) mView.findViewById(R.id.mag_search_icon_iv);
		mTvSearch = (TextView) mView.findViewById(R.id.mag_search_text);
		tvEditChannel = (TextView) mView.findViewById(R.id.mag_book_eidt_iv);
		tvDragPrompt = (TextView) mView
				.findViewById(R.id.mag_book_sort_prompt_tv);

		tvEditChannel.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);
		mView.setOnClickListener(this);
		orderMoreBtn.setOnClickListener(this);

	}

	/**
	 * With isScrol true, message 10 passes fromTop -100 and the current ll_top height to
	 * AnimaUtils.setTranslet with a 200 ms duration; onActivityResult passes false to skip that
	 * animation.
	 */
	private void initData(boolean isScrol) {
		if (updateList.size() > 0) {
			updateList.clear();
		}
		uid = VivaApplication.getUser(mContext).getUid();
		if (mDeleteList == null) {
			mDeleteList = new ArrayList<Subscription>();
		}

		fromTop = -100;
		stopPosition = ll_top.getHeight();
		dgv_interest.setClickable(true);
		dgv_interest.setFocusable(true);
		if (isScrol) {
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Creates new adapters on every call, so the rebuild in onActivityResult replaces the old
	 * adapters instead of reusing them.
	 */
	private void initView() {
		userAdapter = new BookAdapter(mContext, mTagModelList, manageDataType,
				noSwapCount);

		dgv_interest.setAdapter(userAdapter);
		recommendAdapter = new RecommendAdapter();
		no_order_gridview.setAdapter(recommendAdapter);
		setOnClick();
	}

	private void setOnClick() {
		dgv_interest.setFocusListener(this);
		dgv_interest.setOnItemClickListener(this);
		iv_interest_switch.setOnClickListener(this);
		rl_title.setOnClickListener(this);
	}

	/**
	 * Keeps entries whose name is not empty and is not the interest_more label; for example [A,
	 * "", more] becomes [A]. The result is the shared updateList, not a new list.
	 */
	private ArrayList<Subscription> clearNullData(ArrayList<Subscription> list) {
		if (updateList != null) {
			updateList.clear();
		}
		for (Subscription temp : list) {
			String name = temp.getName();
			if (!TextUtils.isEmpty(name)
					&& !name.equals(mContext.getResources().getString(
							R.string.interest_more))) {
				updateList.add(temp);
			}
		}
		return updateList;
	}

	private OnGridItemMagazineClickListener mOnGridItemClickListener;

	private OrderInfo mInfo;

	/**
	 * isPopback is reset first, so only the switch button case leaves it true.
	 */
	@Override
	public void onClick(View view) {
		isPopback = false;
		switch (view.getId()) {
		case R.id.interest_order_layout_more_btn:
			if (mInfo == null) {
				mInfo = new OrderInfo();
			}
			// Any host that is not InterestPageFragmentActivity is cast to MagazineActivity, so
			// the host must be one of those two.
			if (mContext instanceof InterestPageFragmentActivity) {
				mInfo.setmList(((InterestPageFragmentActivity) mContext).mTagModeList);
			} else {
				mInfo.setmList(((MagazineActivity) mContext).mTagModeList);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderinfo", mInfo);
			bundle.putInt("managetypekey", manageDataType);
			Intent intent = new Intent(getActivity(), CategoryActivity.class);
			if (getActivity() == null) {
				return;
			}
			intent.putExtras(bundle);
			// The request is started on the activity, so its result reaches this fragment's
			// onActivityResult only if the activity passes it on.
			getActivity().startActivityForResult(intent, 12306);
			break;
		case R.id.iv_interest_switch:
			// Every action except the more button is ignored while InterestConfig.isMove is set.
			if (InterestConfig.isMove) {
				return;
			}
			// isPopback is set before BACK is sent, so the handler does not pop a second time but
			// still saves and reports the selection.
			isPopback = true;
			getActivity().getSupportFragmentManager().popBackStack();
			mHandler.sendEmptyMessage(BACK);
			TabHome.show();
			TabHome.tabHomeInstance.showTitle();

			break;
		case R.id.mag_book_eidt_iv:
			if (InterestConfig.isMove) {
				return;
			}

			// Toggles edit mode. Leaving it calls exit, which saves the list, and the
			// recommendation area is hidden while editing.
			if (userAdapter != null) {
				if (userAdapter.getEditable()) {
					userAdapter.setEditable(false);
					dgv_interest.isEdite = false;
					tvEditChannel.setText("排序刪除");
					tvDragPrompt.setVisibility(View.GONE);
					if (no_order_layout != null) {
						no_order_layout.setVisibility(View.VISIBLE);
						orderMoreBtn.setVisibility(View.VISIBLE);
					}
					exit();

				} else {
					userAdapter.setEditable(true);
					dgv_interest.isEdite = true;
					tvEditChannel.setText("完成"); // 编辑频道的"完成的状态值"
					tvDragPrompt.setVisibility(View.VISIBLE);
					if (no_order_layout != null) {
						no_order_layout.setVisibility(View.GONE);
						orderMoreBtn.setVisibility(View.GONE);
					}
				}
				userAdapter.notifyDataSetChanged();
				recommendAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.mag_search_tv:
			if (InterestConfig.isMove) {
				return;
			}
			// BACK saves and leaves the screen before the search screen opens.
			mHandler.sendEmptyMessage(BACK);
			rl_title.setVisibility(View.GONE);
			SearchActivity.invoke(getActivity(), null, null, null);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
		isPopback = false;
		// The click that follows a long press only clears the long-click flag, and clicks do
		// nothing while editing.
		if (userAdapter.getLongClick()) {
			userAdapter.setLongClick(false);
			return;
		}
		if (userAdapter.getEditable()) {
			return;
		}
		if (mOnGridItemClickListener != null) {
			String tv_idea = ((TextView) view
					.findViewById(R.id.tv_interest_item)).getText().toString();
			/**
			 * 频道栏目点击后 开始拉取订阅数据 保存在本地
			 */
			if (tv_idea != null) {
				final String clickTagName = tv_idea;
				// When VivaApplication.mapName maps the tapped name to itself, a background thread
				// fetches the user's subscription list and sets a bookmark for each entry with
				// that name. The key is then removed, so this happens once per name.
				if (clickTagName
						.equals(VivaApplication.mapName.get(clickTagName))) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ArrayList<SubNew> list = requestMeSubNumAndSave(
									mContext, DAOFactory.getUserDAO()
											.getUser(Login.getLoginId(mContext)).getId());
							for (int index = 0; index < list.size(); index++) {
								SubNew sn = list.get(index);
								if (sn.getName().equals(clickTagName)) {
									SharedPreferencesUtil.setBookmark(mContext,
											DAOFactory.getUserDAO()
													.getUser(Login.getLoginId(mContext))
													.getId(), sn.getMagId() + "", 1);
								}
							}
						}
					}).start();
					VivaApplication.mapName.remove(clickTagName);
				}
			}
			// A tapped item with text saves the changes through exit and is reported to the host;
			// a tap without text only rebinds the listeners.
			if (!TextUtils.isEmpty(tv_idea)) {
				exit();
				Subscription tagModel = (Subscription) adapterView
						.getItemAtPosition(position);
				mOnGridItemClickListener.onGridItemMagazineClick(tagModel, position);
			} else {
				setOnClick();
			}
		}
		rl_title.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// OnGridItemMagazineClickListener.
		mOnGridItemClickListener = (OnGridItemMagazineClickListener) activity;
		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();
		super.onAttach(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 102 rebuilds the data and adapters; initInterestNoOrderLayout is not
		// run again, so the recommendations keep their current contents.
		if (102 == resultCode) {
			initData(false);
			updateOrderInfo();
			initView();
			setOnClick();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void updateOrderInfo() {
	}

	/**
	 * Brings the lists in line with the user's stored subscriptions for channels (type 1) or
	 * magazines (type 2); self-media is skipped. The first pass adds missing items of that type
	 * and takes out of the recommendations any item the user now has, of any type. The second pass
	 * drops items of that type the user no longer has and puts back the recommendAllData entries
	 * with the same id.
	 */
	public void syncSubs() {
		ArrayList<Subscription> userSubscriptions = VivaApplication.getUser(mContext).getmSubScription();
		ArrayList<Subscription> needRemoveList = new ArrayList<Subscription>();
		int localManageType = -1;
		if (manageDataType == MANAGE_TYPE_INTEREST) {
			localManageType = 1;
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			localManageType = 2;
		}
		if (localManageType != -1) {
			for (Subscription t : userSubscriptions) {
				if (t.getType() == localManageType) {
					if (!mTagModelList.contains(t)) {
						mTagModelList.add(t);
						InterestConfig.isEdited = true;
					}
				}
				if (recommendShowData.contains(t)) {
					needRemoveList.add(t);
					InterestConfig.isEdited = true;
				}
			}
			recommendShowData.removeAll(needRemoveList);
			needRemoveList.clear();

			for (Subscription temp : mTagModelList) {
				if (temp.getType() == localManageType) {
					if (!userSubscriptions.contains(temp)) {
						needRemoveList.add(temp);
						for (int i = 0; i < recommendAllData.size(); i++) {
							Subscription t = recommendAllData.get(i);
							if (temp.getId() == t.getId()) {
								recommendShowData.add(t);
							}
						}
					}
				}
			}

			Collections.sort(recommendShowData, new SubIndexComparator());

			mTagModelList.removeAll(needRemoveList);

			if (needRemoveList.size() > 0) {
				InterestConfig.isEdited = true;
			}
			needRemoveList.clear();
		}
	}

	@Override
	public void OnGotFocusListener(int falg) {
		// Forwards the grid's focus codes as handler messages of the same number.
		switch (falg) {
		case 0:
			mHandler.sendEmptyMessage(0);
			break;
		case 1:
			mHandler.sendEmptyMessage(1);
			break;
		case 2:
			mHandler.sendEmptyMessage(2);
			break;
		}
	}

	private void dontDelView() {
		masteRelese();
	}

	private void masteRelese() {
	}

	/**
	 * Sends any pending deletions, then saves the cleaned list under the key for the manage type.
	 * After edits it also calls UpLoadMessage for channels and magazines; without edits it saves
	 * only channels and magazines. The final commit swallows any exception.
	 */
	public void exit() {
		Log.d(TAG, "mDeleteList 里有" + mDeleteList.size() + " ,个");
		if (mDeleteList != null && mDeleteList.size() > 0) {
			if (VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList, VivaApplication.getAppContext())) {

				mDeleteList.clear();
				pingBack(PINGPACK_DEL); // 有删除动作的
			}
		}
		ArrayList<Subscription> list = clearNullData(mTagModelList);
		if (InterestConfig.isEdited) {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid, list);
				CommonUtils.UpLoadMessage(1);
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				SharedPreferencesUtil.saveMagListKey(mContext, uid, list);
				CommonUtils.UpLoadMessage(2);
			} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
				SharedPreferencesUtil.saveSelfMediaListKey(mContext, uid, list);
			}
			
			pingBack(PINGPACK_IDETED); // 有编辑动作的
		} else {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid, list);
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				SharedPreferencesUtil.saveMagListKey(mContext, uid, list);
			}
			pingBack(PINGPACK_NOT_EDITED);// 没有编辑动作的
		}
		try {
			Login.commitUserSubWithTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pingbacks are sent only when the host is MagazineActivity.
	 */
	private void pingBack(int mag) {
		if (getActivity() != null) {
			if (getActivity() instanceof MagazineActivity) {
				((MagazineActivity) getActivity()).setPingack(mag, null);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the move flag and shows the tab bar and title that onCreateView and onAttach hid.
		pingBack(PINGPACK_CLOSE);
		InterestConfig.isMove = false;
		TabHome.show();
		TabHome.tabHomeInstance.showTitle();
	}

	/**
	 * Called by the host and not by the framework. In edit mode, Back leaves edit mode without
	 * calling exit and returns false; otherwise it posts BACK through InterestConfig.mHandler and
	 * returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (userAdapter != null && userAdapter.getEditable()) {
				userAdapter.setEditable(false);
				dgv_interest.isEdite = false;
				tvEditChannel.setText("排序刪除");
				tvDragPrompt.setVisibility(View.GONE);
				if (no_order_layout != null) {
					no_order_layout.setVisibility(View.VISIBLE);
					orderMoreBtn.setVisibility(View.VISIBLE);
				}
				userAdapter.notifyDataSetChanged();
				return false;
			} else {
				InterestConfig.mHandler.sendEmptyMessage(BACK);
			}
			return true;
		}
		return true;
	}

	/**
	 * Works out which item the host should show after leaving. For an InterestPageFragmentActivity
	 * host it starts from currTagIndex and, once that is at or past the fixed-item count, uses the
	 * item named VivaApplication's tagModel. For example, index 3, fixed count 0 and a match at 5
	 * give 5. Otherwise the first item is used, and an empty list reports null.
	 */
	private void backByItem() {
		List<Subscription> mlist = userAdapter.getChannnelLst();
		int count = 0;
		if (getActivity() instanceof InterestPageFragmentActivity) {
			InterestPageFragmentActivity mac = (InterestPageFragmentActivity) getActivity();
			count = InterestPageFragmentActivity.currTagIndex;
			if (count >= userAdapter.getNoSwapCount()) {
				count = backSubIndex(count, mlist);
			}
		} else {
			if (mlist.size() > 0) {
				count = backSubIndex(0, mlist);
			}
		}
		Subscription model = null;

		for (int i = 0; i < mlist.size(); i++) {
			if (count < mlist.size()) {
				model = mlist.get(count);
			}
		}

		if (model == null && !mlist.isEmpty()) {
			model = mlist.get(0);
		}
		mOnGridItemClickListener.onGridItemMagazineClick(model, count);
	}

	/**
	 * The last index whose name matches wins; with no match, the given count comes back unchanged.
	 */
	private int backSubIndex(int count, List<Subscription> mlist) {
		for (int index = 0; index < mlist.size(); index++) {
			String name = mlist.get(index).getName();
			if (name != null && name.equals(VivaApplication.getInstance().tagModel)) {
				count = index;
			}
		}
		return count;
	}

	@Override
	public void OnHeightChange(int height) {
		// Heights of 30 or less leave the background unchanged, and nothing sets the background
		// again afterwards.
		if (height > 30) {
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Returns the system brightness setting, or 0 when the setting is missing.
	 */
	public static int getScreenBrightness(Activity activity) {
		ContentResolver resolver = activity.getContentResolver();
		int screenBrightness = 0;

		try {
			screenBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return screenBrightness;
	}

	/**
	 * Implemented by the host activity; this fragment calls only onGridItemMagazineClick, both on
	 * item taps and when leaving the screen.
	 */
	public interface OnGridItemMagazineClickListener {
		public void onGridItemMagazineClick(Subscription subscription, int position);

		public void onOrderCloseMagazineClick();
	}

	/**
	 * Shows recommendShowData; corner 1 shows the new marker, corner 2 the hot marker, and any
	 * other value hides it. Views are inflated without a parent and reused through convertView.
	 */
	private class RecommendAdapter extends BaseAdapter {

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			int cornerTypeID = recommendShowData.get(postion).getCorner();

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mag_item, null);
			}
			ImageView iv_marker = (ImageView) convertView
					.findViewById(R.id.iv_marker_hot_or_new); 
			iv_marker.setVisibility(View.GONE);
			if (cornerTypeID == 1) {
				iv_marker.setVisibility(View.VISIBLE);
				iv_marker.setImageResource(R.drawable.interest_marker_new);
			} else if (cornerTypeID == 2) {
				iv_marker.setVisibility(View.VISIBLE);
				iv_marker.setImageResource(R.drawable.interest_marker_hot);
			} else {
				iv_marker.setVisibility(View.GONE);
			}

			TextView tv_item = (TextView) convertView
					.findViewById(R.id.tv_interest_item);
			tv_item.setText(recommendShowData.get(postion).getName());

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The item's hashCode, widened to long, serves as the row id.
			return (recommendShowData.get(position)).hashCode();
		}

		@Override
		public Object getItem(int position) {
			return recommendShowData.get(position);
		}

		@Override
		public int getCount() {
			return recommendShowData.size();
		}

	}

	/**
	 * Makes a blocking network call, so it runs on the background thread started in onItemClick; a
	 * null result or null data at any level gives an empty list.
	 */
	private ArrayList<SubNew> requestMeSubNumAndSave(Context context, int uid) {
		HttpHelper helper = new HttpHelper();
		Result<Sub_Model> result = helper.getSubModel();
		ArrayList<SubNew> list = new ArrayList<SubNew>();
		if (result != null) {
			Sub_Model model = result.getData();
			if (model != null) {
				SubDataNew subDataNew = model.getSubDataNew();
				if (subDataNew != null) {
					list.addAll(subDataNew.getNewList());
				}
			}
		}
		return list;
	}

	/**
	 * Sends the queued deletions right away; entries stay queued if unSubscribeList returns false.
	 */
	public void saveSubscrition() {
		if (mDeleteList != null && mDeleteList.size() > 0) {
			if (VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList, VivaApplication.getAppContext())) {

				mDeleteList.clear();
			}
		}
	}

	/**
	 * Reports removal of a channel or magazine item with the item's name and id.
	 */
	private void deleteIntesterPingBack(final Subscription subscription) {
		PingBackBean pinback = new PingBackBean("00021008", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", subscription.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "0");
		extra.setMap("e48", "" + subscription.getId());
		pinback.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pinback, getActivity());
	}

	/**
	 * Reports removal of a self-media item with the item's name and id.
	 */
	private void deleteSelfMediaPingBack(final Subscription subscription) {
		PingBackBean pinback = new PingBackBean("00021017", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", subscription.getName());
		extra.setMap("e83", "4");
		extra.setMap("e51", "0");
		extra.setMap("e48", "" + subscription.getId());
		pinback.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pinback, getActivity());

	}

	/**
	 * 制定Tag 的展示顺序
	 * 
	 * @param tagModelList
	 */
	public static void reorderTagList(ArrayList<Subscription> tagModelList) {
		// Lists with more than two items whose first two already have special index 1 and 2 are
		// left as they are. Otherwise items with index 1 are moved to the front, then items with
		// index 2 to position 1. For example, [A, B(2), C(1)] becomes [C, A, B] and then [C, B,
		// A].
		int size = tagModelList.size();
		if (size > 2) {
			Subscription sub1 = tagModelList.get(0);
			Subscription sub2 = tagModelList.get(1);
			if (sub1.getSpecialIndex() == 1 && sub2.getSpecialIndex() == 2)
				return;
		}
		for (int i = 0; i < tagModelList.size(); i++) {
			Subscription tempSub = tagModelList.get(i);
			if(tempSub.getSpecialIndex()==1){
				if (tagModelList.remove(tempSub)) {
					tagModelList.add(0, tempSub);
				}
			}
		}
		for (int i = 0; i < tagModelList.size(); i++) {
			Subscription tempSub = tagModelList.get(i);
			if(tempSub.getSpecialIndex()==2){
				if (tagModelList.remove(tempSub)) {
					// Math.min keeps the insert position valid when removing the item left the
					// list empty.
					tagModelList.add(Math.min(1, tagModelList.size()), tempSub);
				}
			}
		}
	}
}
