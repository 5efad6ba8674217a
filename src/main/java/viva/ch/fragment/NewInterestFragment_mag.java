/*
 * Manages one category of subscribed channels (interest, magazine or self-media, picked by
 * manageDataType). Subscribed items appear as a draggable flow, above an expandable list of
 * unsubscribed items grouped by tag. Edits arrive as numbered messages on mHandler, which is
 * handed to the unsubscribed-list adapter and published as InterestConfig.mHandler. Case 15 moves
 * an item from a tag group into mSubscriptionList, and case 5 moves it back. originTagList is the
 * tag catalogue, and adapterData is a position-aligned copy of it with subscribed items filtered
 * out. exit() saves the list per type, and the BACK message also reports the chosen channel to the
 * host.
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
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.InterestManagerActivity;
import viva.ch.activity.MediaSearchActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.OtherInterestItemExpandableAdapter;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.bean.OrderInfo;
import viva.ch.db.DAOFactory;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.OtherTagModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.sub.SubDataNew;
import viva.ch.meta.me.sub.SubNew;
import viva.ch.meta.me.sub.Sub_Model;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpRequest.OnHttpCallback;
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
import viva.ch.widget.IListener.IGotFocusListener;
import viva.ch.widget.IListener.IHeightChangeListener;
import viva.ch.widget.MyFragmentStatePagerAdapter;
import viva.ch.widget.flowlayout.DragFlowLayout;
import viva.ch.widget.flowlayout.FlowItemAdapter;
import viva.ch.widget.flowlayout.FlowLayout;
import viva.ch.widget.flowlayout.FlowLayout.OnItemClickListener;

/**
 * 工头页面，包含订阅的频道和标签以及未订阅的标签
 */
public class NewInterestFragment_mag extends BaseFragment implements
		IGotFocusListener, OnClickListener, IHeightChangeListener {
	private static final String nightTextColor = "#f7f7f7";
	private static final String nightBtnBG = "#4e4e4e";
	private  static final String nightNicknameBG = "#444444";

	public static final String TAG = NewInterestFragment_mag.class
			.getSimpleName();
	/**
	 * The host activity taken in onCreate; the tag click code tests its type with instanceof to
	 * decide what a click does.
	 */
	private Context mContext;
	private RelativeLayout mView;
	private ExpandableListView unSubscribeTagListLayout;
	private DragFlowLayout subscribedTagListLayout;
	/**
	 * Reusable buffer filled by clearNullData, which returns this same list, so each call clears
	 * the result of the previous one.
	 */
	private ArrayList<Subscription> updateList;
	private FlowItemAdapter subscribedTagAdapter;
	private OtherInterestItemExpandableAdapter unSubscribeTagAdapter;
	/**
	 * Subscribed channels shown in the flow layout. This is the list passed to FlowItemAdapter, so
	 * in-place changes need only a notify, while refreshShow replaces it and then calls setData.
	 */
	private ArrayList<Subscription> mSubscriptionList;
	/**
	 * Subscriptions removed in case 5 that still await unsubscription on the user object. Entries
	 * stay here when unSubscribeList does not return true, so exit() tries them again; initData
	 * replaces the list with an empty one.
	 */
	private ArrayList<Subscription> mDeleteList;
	private TextView tvName;
	private ImageView iv_interest_switch;
	private ImageView ivEditChannel;
	private LinearLayout mRlSearch;
	private View headerView;
	/**
	 * Animation endpoints used by message 10; initData sets fromTop to -100 and stopPosition to
	 * ll_top's height.
	 */
	private int fromTop;
	private View loadingView;
	private RelativeLayout ll_interest_view, ll_top;
	private int stopPosition;

	/**
	 * Message codes 0 to 3 sent by OnGotFocusListener. They share the what space with BACK (4),
	 * the literal cases 5 to 16 and TOAST, so new codes must avoid all of these. The same numbers
	 * 0 to 3 are also passed to pingBack as signs.
	 */
	private static final int PINGPACK_DEL = 0;
	private static final int PINGPACK_IDETED = 1;
	private static final int PINGPACK_NOT_EDITED = 2;
	private static final int PINGPACK_CLOSE = 3;

	/**
	 * Argument key under which onCreate expects the serialized ArrayList of subscriptions.
	 */
	public static final String KEY_INTEREST_DATA = "intrest_data_key";
	public static final String KEY_INTEREST_TAG = "intrest_tag_key";
	public static final int BACK = 4;
	private static final int TOAST = 10086;

	private LinearLayout rl_title;
	/**
	 * User id read in initData; exit() stores the saved lists under it.
	 */
	private int uid;
	private Dialog mNameDialog;
	private EditText mNameEdit;

	/**
	 * Values of manageDataType. An instance made with the no-argument constructor has 0, which
	 * matches none of these, so every type-specific branch is skipped.
	 */
	public static final int MANAGE_TYPE_INTEREST = 101;
	public static final int MANAGE_TYPE_MAG = 102;
	public static final int MANAGE_TYPE_SELFMEDIA = 103;

	private int manageDataType;
	private OrderInfo mInfo;
	private OnGridItemMagazineClickListener mOnGridItemClickListener;
	/**
	 * Optional pager adapter refreshed by updateAdapter. It is null when the no-argument
	 * constructor is used and is dropped in onDestroy.
	 */
	private MyFragmentStatePagerAdapter mFragmentAdapter;

	/**
	 * Rebuilds adapterData from originTagList and refreshes the unsubscribed list; null or empty
	 * input does nothing. The argument is stored only while originTagList is still null, so once a
	 * catalogue exists the argument serves only as a non-empty trigger.
	 */
	public void setAllTagModel(List<OtherTagModel> othertagList) {
		if (othertagList != null && othertagList.size() > 0) {
			// Cleared first because initInterestNoOrderLayout(true) appends one copy per catalogue
			// tag; without this the groups would repeat.
			adapterData.clear();
			if (originTagList == null) {
				originTagList = othertagList;
			}
			initInterestNoOrderLayout(true);
			if (unSubscribeTagAdapter != null) {
				unSubscribeTagAdapter.setData(adapterData);
			}
			// 展开分组
			unSubscribeTagListLayout.expandGroup(0);
		}
	}

	/**
	 * Shows the rename dialog opened by message 16, preloaded with oldName and fully selected.
	 * Save validates the name and, on success, dismisses the dialog and calls submitChannelName;
	 * Cancel only dismisses. Each call builds a fresh dialog, and mNameDialog is set to null on
	 * dismissal.
	 */
	private void showEditNameDialog(String oldName) {
		mNameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
		mNameDialog.setContentView(R.layout.me_person_modify_name);
		mNameDialog.setCanceledOnTouchOutside(false);
		mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
		
		TextView editTitle = (TextView) mNameDialog.findViewById(R.id.me_person_name_title);
		editTitle.setText("修改频道名");

		final TextView tvCancel = (TextView) mNameDialog
				.findViewById(R.id.me_nickname_cancel);
		tvCancel.setText("取消");

		final TextView tvSave = (TextView) mNameDialog
				.findViewById(R.id.me_nickname_save);
		tvSave.setText("确定");

		mNameEdit.requestFocus();
		mNameEdit.setText(oldName);
		mNameEdit.setSelection(oldName.length());
		mNameEdit.selectAll();

		mNameEdit.addTextChangedListener(new TextWatcher() {
			// Start offset of the latest change, recorded in onTextChanged and read in
			// afterTextChanged.
			int inner = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inner = start;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Strips one space per edit: at the changed offset when it lies before the last
				// character, otherwise at the end. Typing a space after "ab" gives start 2 and
				// length 3, so inner equals length minus 1 and the trailing space is deleted. The
				// delete edits the same Editable, which runs this watcher again.
				if (s.length() > 0) {
					tvSave.setEnabled(true);
					tvSave.setTextColor(Color.parseColor("#f03737"));

					// 去掉输入的空格
					if (inner < s.length() - 1) {
						if (s.charAt(inner) == ' ') {
							s.delete(inner, inner + 1);
						}
					} else {
						int len = s.length() - 1;
						if (s.charAt(len) == ' ') {
							s.delete(len, len + 1);
						}
					}

				}
			}

		});

		// The clear icon empties the field; the watcher above does nothing for empty text.
		ImageView userClose  = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
		userClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mNameEdit.setText("");

			}
		});

		WindowManager.LayoutParams p = mNameDialog.getWindow().getAttributes();
		// The dialog is as wide as the configured screen width less 10.
		p.width = VivaApplication.config.getWidth() - 10;
		mNameDialog.getWindow().setAttributes(p);

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNameDialog != null) {
					mNameDialog.dismiss();
					mNameDialog = null;
				}

			}
		});
		tvSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, non-empty name, then length. strOfHalfAngleNum
				// must not exceed 10, which the toast describes as 5 Chinese characters or 10
				// letters.
				final String name = mNameEdit.getText().toString();
				if (NetworkUtil.isNetConnected(getActivity())) {
					if (name != null && name.length() > 0) {
						if (StringUtils.strOfHalfAngleNum(name) > 10) {
							Toast.makeText(getActivity(),
									"最多不超过5个汉字或10个字母", Toast.LENGTH_SHORT)
									.show();
						} else {

							// Dismissed before the request starts; the outcome arrives later
							// through the callback in submitChannelName.
							if (mNameDialog != null) {
								mNameDialog.dismiss();
								mNameDialog = null;
							}
							submitChannelName(name);

						}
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

		// After 200 ms, once the dialog has been shown, toggles the soft keyboard for the name
		// field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mNameEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

				inputManager.showSoftInputFromInputMethod(
						mNameEdit.getWindowToken(), 0);
			}
		}, 200);
	}

	/**
	 * Sends the new channel name as a GET query built from the change-name URL, the public
	 * parameters and tagname encoded as UTF-8 (tagname is left out if encoding throws). Success
	 * needs HTTP 200, a non-empty body and JSON code "0"; getString also turns a numeric 0 into
	 * "0". Other statuses, empty bodies and JSON errors are dropped without a message, and a
	 * non-zero code shows a toast through mHandler.
	 */
	private void submitChannelName(final String name) {
		StringBuilder urlBuilder = new StringBuilder(
				HttpHelper.URL_CHANGE_MINE_CHANNELNAME);
		urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		try {
			urlBuilder.append("&tagname=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = urlBuilder.toString();

		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = response.getBytes();
					if (data != null && data.length > 0) {
						String str = new String(data);
						JSONObject json;
						try {
							json = new JSONObject(str);
							String code = json.getString("code");
							if ("0".equals(code)) {
								// Applied on the main looper because it touches the adapters.
								// Every subscription with specialIndex 2 is renamed, saved through
								// the subscription DAO, and the views are refreshed.
								new Handler(Looper.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										for (Subscription sub : mSubscriptionList) {
											int specialIndex = sub.getSpecialIndex();
											if (specialIndex == 2) {
												sub.setName(name);
												DAOFactory
														.getSubscriptionDAO()
														.updateMySubscriptionName(
																sub,
																sub.getUser_id());

												updateAdapter();
											}

										}
									}
								});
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
	 * Routes a toast through mHandler as TOAST, so it can be requested from the HTTP callback.
	 */
	private void showToastMessage(String msg) {

		Message message = Message.obtain();
		message.what = TOAST;
		message.obj = msg;
		mHandler.sendMessage(message);

	}

	/**
	 * Refreshes the subscribed flow and, when one was given, the pager adapter after
	 * mSubscriptionList changes.
	 */
	private void updateAdapter() {
		subscribedTagAdapter.notifyDataChanged();
		if (mFragmentAdapter != null) {
			mFragmentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dispatcher for all edit messages, bound to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int index;
			switch (msg.what) {
			// TOAST carries its text in obj.
			case TOAST:

				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;

			case PINGPACK_IDETED:
				break;
			// Only PINGPACK_DEL has an action here; the other focus codes are accepted and
			// ignored.
			case PINGPACK_DEL:
				dontDelView();
				break;
			case PINGPACK_NOT_EDITED:
				break;
			case PINGPACK_CLOSE:
				break;
			// Pops the back stack only when the host is not InterestManagerActivity and isPopback
			// is still false. It then always saves with exit() and reports the selected channel
			// with backByItem().
			case BACK:
				if (!(getActivity() instanceof InterestManagerActivity)
						&& !isPopback) {
					isPopback = true;
					rl_title.setVisibility(View.GONE);
					getFragmentManager().popBackStack();
				}
				exit();
				backByItem();

				break;
			// Unsubscribes the item at arg1, ignoring an index at or past the list size. In
			// interest mode a one-item list is kept (size 1 with arg1 0 removes nothing), yet
			// isEdited is still set. Interest and magazine items return to their tag group, found
			// by tagId in originTagList; this relies on adapterData being aligned with it by
			// position. A null group slot gets a new model holding just this item.
			case 5:

				synchronized (this) {
					index = msg.arg1;
					int and = mSubscriptionList.size();
					if (index >= and) {
						return;
					}
					if (manageDataType == MANAGE_TYPE_INTEREST && and <= 1) {
						mHandler.sendEmptyMessage(PINGPACK_NOT_EDITED);
					} else {
						if (manageDataType == MANAGE_TYPE_INTEREST
								|| manageDataType == MANAGE_TYPE_MAG) {
							Subscription col = mSubscriptionList.get(index);

							int tagId = col.getTagId();
							if (originTagList != null) {
								for (int i = 0; i < originTagList.size(); i++) {
									OtherTagModel tag = originTagList.get(i);
									if (tag.getId() == tagId) {
										OtherTagModel otherTagModel = adapterData
												.get(i);
										if (otherTagModel != null) {
											otherTagModel.getSubscriptionList()
													.add(col);
											// 标签内从小到大排序
											Collections
													.sort(otherTagModel
															.getSubscriptionList(),
															new SubIndexComparator());
										} else {

											OtherTagModel tempModel = new OtherTagModel();
											tempModel.setId(tag.getId());
											tempModel.setName(tag.getName());
											tempModel.setIcon1(tag.getIcon1());
											tempModel.setIcon2(tag.getIcon2());
											tempModel.setDesc(tag.getDesc());

											List<Subscription> temp = new ArrayList<Subscription>(
													1);
											temp.add(col);
											tempModel.setSubscriptionList(temp);
											adapterData.add(i, tempModel);
										}
										break;
									}
								}
							}
							deleteIntesterPingBack(col);
						} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
							Subscription col = mSubscriptionList.get(index);
							deleteSelfMediaPingBack(col);
						}

						// Queued for unsubscription and flushed at once by saveSubscrition; if the
						// flush fails, the item stays queued for exit().
						mDeleteList.add(mSubscriptionList.get(index));
						mSubscriptionList.remove(index);

						saveSubscrition();

						updateAdapter();
					}

					InterestConfig.isEdited = true;
					subscribedTagListLayout.removeDragImage(); // 删除或添加item后将其屏蔽
				}

				break;
			case 6:
				break;
			// Message 8 enters edit mode unless it is already on.
			case 8:
				if (subscribedTagAdapter != null
						&& !subscribedTagAdapter.getEditable()) {
					changeEditDisplay(true);
				}
				break;
			// Message 10, posted by initData(true), runs the ll_top translation with the endpoints
			// set there and 200 as the last argument.
			case 10:
				AnimaUtils.setTranslet(ll_top, 0, 0, fromTop, stopPosition, 200);
				break;
			case 11:
				break;
			case 12:
				break;
			// Message 13 registers the click listeners again.
			case 13:

				setOnClick();
				break;
			// Subscribes a child from the unsubscribed list; arg1 is the group position in
			// adapterData and arg2 the child position. In interest and magazine modes the child is
			// removed from its group, stamped with the group's tag id and subscribed, and a group
			// left empty is collapsed. The contains check stops an item already in
			// mSubscriptionList from being subscribed or added twice.
			case 15:

				Subscription added = null;

				if (manageDataType == MANAGE_TYPE_INTEREST
						|| manageDataType == MANAGE_TYPE_MAG) {
					int oindex = msg.arg1;
					int cindex = msg.arg2;

					OtherTagModel oModel = adapterData.get(oindex);
					if (oModel != null) {
						added = oModel.getSubscriptionList().remove(cindex);
						added.setTagId(oModel.getId());
						if (oModel.getSubscriptionList().size() == 0) {

							unSubscribeTagListLayout.collapseGroup(oindex);
						}
					}
				}

				if (!mSubscriptionList.contains(added)) {
					subscribe(added);
					mSubscriptionList.add(added);
					// 添加
					updateAdapter();
					InterestConfig.isEdited = true;
					unSubscribeTagAdapter.notifyDataSetChanged();
				}
				break;
			// Message 16 opens the rename dialog with the current name from obj.
			case 16:
				String oldname = msg.obj.toString();
				showEditNameDialog(oldname);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Tag catalogue set by setAllTagList or setAllTagModel. adapterData is rebuilt from it
	 * position by position, and case 5 depends on that alignment.
	 */
	private List<OtherTagModel> originTagList;

	private List<OtherTagModel> adapterData = new ArrayList<OtherTagModel>();
	/**
	 * Per-type counts of leading items that cannot be dragged. findViewId copies the matching one
	 * into noSwapCount, which reorder can overwrite.
	 */
	public int interestNoSwap = 0; // 兴趣标签所有不可滑动置顶的个数
	public int magNoSwap = 1; // 紫色标签不可划到标签管理页
	public int selfNoSwap = 1; // 紫色标签不可划到标签管理页
	public int noSwapCount = 0;

	/**
	 * Sets the mode and the optional pager adapter; the no-argument constructor below leaves
	 * manageDataType at 0.
	 */
	@SuppressLint("ValidFragment")
	public NewInterestFragment_mag(int manageDataType,
			MyFragmentStatePagerAdapter fragmentAdapter) {
		this.manageDataType = manageDataType;
		mFragmentAdapter = fragmentAdapter;
	}
	public NewInterestFragment_mag() {
	}

	/**
	 * Publishes mHandler through InterestConfig so holders of that reference can post edits;
	 * onDestroy clears it only if it still points here. Expects arguments holding
	 * KEY_INTEREST_DATA. That list is used directly and, for InterestPageFragmentActivity hosts,
	 * put into special-index order in place.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getActivity().setTheme(R.style.AppTheme);
		mContext = getActivity();
		InterestConfig.mHandler = mHandler;
		updateList = new ArrayList<Subscription>();
		final Bundle bundle = getArguments();
		mSubscriptionList = (ArrayList<Subscription>) bundle
				.getSerializable(KEY_INTEREST_DATA);
		if (getActivity() instanceof InterestPageFragmentActivity) {
			reorderTagList(mSubscriptionList);
		}
	}

	/**
	 * Replaces originTagList with a copy of the argument; null is ignored. Calling this before
	 * onCreateView lets onCreateView build the unsubscribed groups.
	 */
	public void setAllTagList(ArrayList<OtherTagModel> othertagList) {
		if (othertagList != null) {
			originTagList = new ArrayList<OtherTagModel>();
			originTagList.addAll(othertagList);
		}
	}

	public static interface OnGridItemMagazineClickListener {
		// 点击topItem回调
		public void onGridItemMagazineClick(Subscription col, int index);
		// 关闭
		public void onOrderCloseMagazineClick();
	}

	/**
	 * Resets the global edit and move flags for a new session. findViewId must run before initData
	 * and initView, which use the views and the noSwapCount it sets. The brightness value is only
	 * logged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InterestConfig.isEdited = false;
		InterestConfig.isMove = false;
		mView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_new_interest, container, false);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.subscribed_tag_view, null);
		findViewId();
		initData(true);
		initView();

		int b = getScreenBrightness(getActivity());
		Log.d(TAG, "screenBrightness == " + b);

		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();
		if (originTagList != null) {
			setAllTagModel(originTagList);
		}
		return mView;
	}

	/**
	 * Only these three host types resync with the user's subscriptions on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity activity = getActivity();
		if (activity instanceof InterestPageFragmentActivity
				|| activity instanceof MagazineActivity
				|| activity instanceof InterestManagerActivity) {
			refreshShow();
		}
	}

	/**
	 * When something was edited, collapses and re-expands the first group so it is redrawn; with
	 * no groups nothing happens.
	 */
	public void refreshSubAdapter() {
		if (InterestConfig.isEdited) {
			if (unSubscribeTagAdapter != null
					&& unSubscribeTagAdapter.getGroupCount() > 0) {
				unSubscribeTagListLayout.collapseGroup(0);
				unSubscribeTagListLayout.expandGroup(0);
			}
		}
	}

	/**
	 * With needChangedIds, appends to adapterData a copy of each catalogue tag with its own child
	 * list, so adding or removing children leaves the catalogue's lists alone. Each child whose id
	 * matches a subscribed item is then removed from its group, its corner copied to that item,
	 * and the item given the group's tag id. Example: a group [id 3, id 5] with id 5 subscribed
	 * becomes [id 3], and i steps back so the element shifted into slot i is checked.
	 * originTagList must be non-null when needChangedIds is true.
	 */
	private void initInterestNoOrderLayout(boolean needChangedIds) {
		if (needChangedIds) {
			for (OtherTagModel sourModel : originTagList) {
				OtherTagModel otModel = new OtherTagModel();
				otModel.setDesc(sourModel.getDesc());
				otModel.setId(sourModel.getId());
				otModel.setName(sourModel.getName());
				otModel.setIcon1(sourModel.getIcon1());
				otModel.setIcon2(sourModel.getIcon2());
				List<Subscription> els = new ArrayList<Subscription>();
				otModel.setSubscriptionList(els);
				els.addAll(sourModel.getSubscriptionList());
				adapterData.add(otModel);
			}
		}

		// 从未订阅列表中去掉已订阅的频道
		for (OtherTagModel model : adapterData) {
			List<Subscription> list = model.getSubscriptionList();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					Subscription c = list.get(i);
					for (Subscription col : mSubscriptionList) {
						if (col.getId() == c.getId()) {
							col.setCorner(c.getCorner());
							list.remove(c);
							i--;
							col.setTagId(model.getId());
							break;
						}
					}
				}
			}
		}

		// The flow refresh is posted to the main looper, so it runs after the current message or
		// callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				subscribedTagAdapter.notifyDataChanged();
			}
		});

	}

	/**
	 * Subscribes through the user object. Only a return of 1 counts a follow task and reports the
	 * subscription to the server on a background task. The analytics event is sent in every case,
	 * with e51 "1" where deleteIntesterPingBack sends "0".
	 */
	protected void subscribe(final Subscription col) {
		if (VivaApplication.getUser(getActivity()).subscribe(col,
				getActivity(), getFragmentManager()) == 1) {
			// 增加任务
			CommonUtils.getCommonInstance().countTask(getActivity(),
					CommonUtils.TaskType.task_follow);
			// 上报客户端服务端关系
			AppUtil.startUnImportTask(new Runnable() {
				
				@Override
				public void run() {
					new HttpHelper().submitSub(col);
				}
			});
		}
		PingBackBean pingBackBean = new PingBackBean("00021008",
				"", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", col.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "1");
		extra.setMap("e48", col.getId() + "");
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, getActivity());
	}

	/**
	 * A host implementing OnGridItemMagazineClickListener receives tag clicks and the back result;
	 * other hosts get no callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof OnGridItemMagazineClickListener) {
			mOnGridItemClickListener = (OnGridItemMagazineClickListener) activity;
		}
		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();

		super.onAttach(activity);
	}

	/**
	 * Set once the back stack has been popped, so the BACK message does not pop it again; onClick
	 * and tag clicks reset it.
	 */
	public boolean isPopback = false;

	/**
	 * Looks up the header widgets in headerView and the rest in mView, and routes their clicks to
	 * onClick. It also sets the title and noSwapCount from manageDataType; any other mode keeps
	 * noSwapCount at 0, and a negative count is clamped to 0.
	 */
	private void findViewId() {
		ll_top = (RelativeLayout) mView.findViewById(R.id.ll_top);
		
		if(manageDataType == MANAGE_TYPE_INTEREST){
			noSwapCount = interestNoSwap;
		} else if(manageDataType == MANAGE_TYPE_MAG){
			noSwapCount = magNoSwap;
		} else if(manageDataType == MANAGE_TYPE_SELFMEDIA) {
			noSwapCount = selfNoSwap;
		}
		if (noSwapCount < 0) {
			noSwapCount = 0;
		}

		subscribedTagListLayout = (DragFlowLayout) headerView
				.findViewById(R.id.fl_interest);
		rl_title = (LinearLayout) headerView.findViewById(R.id.rl_title);
		tvName = (TextView) headerView.findViewById(R.id.tv_take);
		ivEditChannel = (ImageView) headerView
				.findViewById(R.id.mag_book_eidt_iv);

		if (manageDataType == MANAGE_TYPE_INTEREST) {
			tvName.setText(R.string.homepate_interest);
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			tvName.setText(R.string.homepage_magazine_take);
		} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
			tvName.setText(R.string.homepate_wemedia);
		}

		unSubscribeTagListLayout = (ExpandableListView) mView
				.findViewById(R.id.lv_interest_list_layout);

		iv_interest_switch = (ImageView) mView
				.findViewById(R.id.iv_interest_switch);

		ll_interest_view = (RelativeLayout) mView
				.findViewById(R.id.ll_interest_view);
		mRlSearch = (LinearLayout) mView.findViewById(R.id.ll_search_layout);

		loadingView = mView.findViewById(R.id.ll_loading_view);

		iv_interest_switch.setOnClickListener(this);
		ll_interest_view.setOnClickListener(this);
		ivEditChannel.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);
		mView.setOnClickListener(this);

	}

	/**
	 * Resets per-session state. mDeleteList is replaced, so any queued removals are dropped. When
	 * called from onCreateView, ll_top has not been laid out yet, so stopPosition is 0. showItem
	 * posts message 10 to start the header animation.
	 */
	private void initData(boolean showItem) {
		if (updateList.size() > 0) {
			updateList.clear();
		}
		uid = VivaApplication.getUser(mContext).getUid();

		mDeleteList = new ArrayList<Subscription>();
		fromTop = -100;
		stopPosition = ll_top.getHeight();

		subscribedTagListLayout.setClickable(true);
		subscribedTagListLayout.setFocusable(true);
		if (showItem) {
			mHandler.sendEmptyMessage(10);
		}

	}

	/**
	 * 填充数据
	 */
	private void initView() {
		// The flow adapter wraps mSubscriptionList itself. The header and expandable adapter are
		// added only when no header exists yet, so a second call from onActivityResult keeps the
		// existing ones.
		subscribedTagAdapter = new FlowItemAdapter(getActivity(),
				mSubscriptionList);
		subscribedTagAdapter.setInitData(manageDataType, noSwapCount);
		subscribedTagListLayout.setAdapter(subscribedTagAdapter);
		subscribedTagListLayout.setNoSwapNum(noSwapCount);

		if (unSubscribeTagListLayout.getHeaderViewsCount() == 0) {
			unSubscribeTagListLayout.addHeaderView(headerView);
			unSubscribeTagAdapter = new OtherInterestItemExpandableAdapter(
					getActivity(), mHandler);
			unSubscribeTagListLayout.setAdapter(unSubscribeTagAdapter);
		}
		// Returning true consumes the click so the group does not toggle. Group 0 and empty groups
		// stay as they are; other groups toggle normally.
		unSubscribeTagListLayout
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						if (groupPosition == 0) {
							return true;
						}
						List<Subscription> children = null;
						if (adapterData != null) {
							OtherTagModel otherTagModel = adapterData
									.get(groupPosition);
							if (otherTagModel != null) {
								children = otherTagModel.getSubscriptionList();
							} else {
								return false;
							}
						} else {
							return false;
						}

						if (children.size() == 0) {
							return true;
						} else {
							return false;
						}
					}
				});
		setOnClick();
	}

	/**
	 * Tag clicks are ignored in edit mode. In InterestPageFragmentActivity and MagazineActivity
	 * hosts, a click saves via exit() and passes the clicked subscription to the host listener.
	 * Other hosts open an interest page for type 1, or otherwise a personal home page, where type
	 * 10 uses 20 and the boolean form. The handler always returns false.
	 */
	private void setOnClick() {

		subscribedTagListLayout.setFocusListener(this);
		subscribedTagListLayout
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public boolean onTagClick(View view, int index,
							FlowLayout parent) {
						isPopback = false;
						if (subscribedTagAdapter.getEditable()) {
							return false;
						}
						if (mContext instanceof InterestPageFragmentActivity
								|| mContext instanceof MagazineActivity) {

							if (mOnGridItemClickListener != null) {
								final TextView tv_interest_item = (TextView) view
										.findViewById(R.id.tv_interest_item);
								final String tvName = tv_interest_item.getText()
										.toString();

								// A name mapped to itself in VivaApplication.mapName is removed
								// from the map. A separate thread then fetches the user's
								// subscription data and sets bookmark 1 for each entry with that
								// name; it runs off this thread because getSubModel returns its
								// result synchronously.
								if (tvName != null
										&& tvName.equals(VivaApplication.mapName
												.get(tvName))) {
									new Thread(new Runnable() {
										public void run() {
											ArrayList<SubNew> subNew = requestMeSubNumAndSave(
													mContext,
													DAOFactory
															.getUserDAO()
															.getUser(
																	Login.getLoginId(mContext))
															.getId());
											for (int i = 0; i < subNew.size(); i++) {
												SubNew sn = subNew.get(i);
												if (sn.getName().equals(tvName)) {
													SharedPreferencesUtil
															.setBookmark(
																	mContext,
																	DAOFactory
																			.getUserDAO()
																			.getUser(
																					Login.getLoginId(mContext))
																			.getId(),
																	sn.getMagId()
																			+ "",
																	1);

												}
											}
										}
									}).start();
									VivaApplication.mapName.remove(tvName);
								}
								// An empty label registers the listeners again instead of
								// selecting anything.
								if (!TextUtils.isEmpty(tvName)) {
									exit();
									Subscription subscription = mSubscriptionList
											.get(index);
									mOnGridItemClickListener
											.onGridItemMagazineClick(
													subscription, index);
								} else {
									setOnClick();
								}
							}
							return false;
						}
						Subscription subscription = mSubscriptionList
								.get(index);
						if (subscription.getType() == 1) {
							InterestActivity.invoke(mContext,
									subscription.getId(),
									subscription.getType(),
									subscription.getUser_id(), 1, "",
									subscription.getName(),true);
						} else {
							if(subscription.getType() == 10){
								PersonalHomePageActivity.invoke(mContext, subscription.getId(), 20, true);
							}else{
								PersonalHomePageActivity.invoke(mContext, subscription.getId(),
										subscription.getType(), subscription.getUser_id(),2);
							}
						}

						return false;
					}

				});
		iv_interest_switch.setOnClickListener(this);
		rl_title.setOnClickListener(this);
	}

	/**
	 * Filters out subscriptions with an empty name or the interest_more label; for example, [A,
	 * "", more] gives [A]. The result is the shared updateList, not a new list.
	 */
	private ArrayList<Subscription> clearNullData(
			ArrayList<Subscription> subscriptionList) {
		if (updateList != null)
			updateList.clear();
		Iterator<Subscription> iterator = subscriptionList.iterator();
		while (iterator.hasNext()) {
			Subscription col = iterator.next();
			String tvString = col.getName();
			if (!TextUtils.isEmpty(tvString)
					&& !tvString.equals(mContext
							.getResources()
							.getString(R.string.interest_more))) {

				updateList.add(col);
			}
		}
		return updateList;
	}

	/**
	 * isPopback is cleared first, so only the switch branch below can mark the stack as popped.
	 * Search and edit are ignored while an item is being moved.
	 */
	@Override
	public void onClick(View v) {
		isPopback = false;
		switch (v.getId()) {
		case R.id.iv_interest_switch:
			if (!InterestConfig.isMove) {
				// isPopback is set before the BACK message is handled, so the handler does not pop the
				// back stack a second time. While an item is being moved the button is ignored.
				mHandler.sendEmptyMessage(BACK);
				TabHome.show();
				if (getActivity() instanceof InterestManagerActivity) {
					getActivity().finish();
				} else {
					isPopback = true;
					getActivity().getSupportFragmentManager().popBackStack();
					TabHome.tabHomeInstance.showTitle();
				}
			}
			break;

		case R.id.ll_search_layout:
			if (InterestConfig.isMove) {
				return;
			}
			// Self-media search is opened without passing manageDataType.
			if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
				MediaSearchActivity.invoke(getActivity(), null);
			} else {
				MediaSearchActivity.invoke(getActivity(), null, manageDataType);
			}
			break;
		// The edit icon toggles edit mode.
		case R.id.mag_book_eidt_iv:
			if (InterestConfig.isMove) {
				return;
			}
			if (subscribedTagAdapter != null) {
				if (subscribedTagAdapter.getEditable()) {
					changeEditDisplay(false);
				} else {
					changeEditDisplay(true);
				}
			}
			break;

		}
	}

	/**
	 * Entering edit mode hides search and sets the unsubscribed adapter's group count to 0.
	 * Leaving it restores the count from adapterData, runs exit() to persist, and expands group 0
	 * when groups exist. Both adapters are refreshed afterwards.
	 */
	private void changeEditDisplay(boolean editable) {
		if (editable) {
			subscribedTagAdapter.setEditable(editable);
			subscribedTagListLayout.isEdite = editable;
			ivEditChannel.setImageResource(R.drawable.ic_channel_edit_editable);
			mRlSearch.setVisibility(View.INVISIBLE);
			unSubscribeTagAdapter.setGroupCount(0);
		} else {
			subscribedTagAdapter.setEditable(editable);
			subscribedTagListLayout.isEdite = editable;
			ivEditChannel
					.setImageResource(R.drawable.ic_channel_edit_uneditable);
			mRlSearch.setVisibility(View.VISIBLE);
			
			unSubscribeTagAdapter.setGroupCount(adapterData.size());
			exit();

			// 展开分组
			if (unSubscribeTagAdapter.getGroupCount() > 0) {
				unSubscribeTagListLayout.expandGroup(0);
			}
		}
		unSubscribeTagAdapter.notifyDataSetChanged();

		subscribedTagAdapter.notifyDataChanged();
	}

	/**
	 * Result code 102 rebuilds state and views without replaying the header animation.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (102 == resultCode) {
			initData(false);
			initView();
			setOnClick();
		}
	}

	/**
	 * Synchronous fetch of the user's subscription model; any null level yields an empty list,
	 * never null.
	 */
	private ArrayList<SubNew> requestMeSubNumAndSave(Context context,
			int userId) {
		HttpHelper httpHelper = new HttpHelper();
		Result<Sub_Model> result = httpHelper.getSubModel();
		ArrayList<SubNew> newList = new ArrayList<SubNew>();
		if (result != null) {
			Sub_Model sub_Model = result.getData();
			if (sub_Model != null) {
				SubDataNew subDataNew = sub_Model.getSubDataNew();
				if (subDataNew != null) {
					newList.addAll(subDataNew.getNewList());
				}

			}
		}
		return newList;
	}

	// 同步频道数据
	public void syncSubs() {
		// Reconciles mSubscriptionList with the user object in interest (type 1) and magazine
		// (type 2) modes; other modes return at once. User items of the mode's type that are
		// missing locally are appended, and every user item is removed from the first tag group
		// holding it. Local items of that type the user no longer has are then removed, so local
		// [A, B] and user [B, C] give [B, C]. isEdited is set on any change.
		ArrayList<Subscription> subScription = VivaApplication
				.getUser(mContext).getmSubScription();
		ArrayList<Subscription> removeList = new ArrayList<Subscription>();
		int type = -1;

		if (manageDataType == MANAGE_TYPE_INTEREST) {
			type = 1;
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			type = 2;
		}
		if (type == -1) {
			return;
		}
		for (Subscription col : subScription) {

			if (col.getType() == type) {
				if (!mSubscriptionList.contains(col)) {

					mSubscriptionList.add(col);
					InterestConfig.isEdited = true;
				}
			}
			for (OtherTagModel model : adapterData) {
				List<Subscription> modelSubscriptions = model.getSubscriptionList();
				if (modelSubscriptions != null) {
					if (modelSubscriptions.contains(col)) {
						modelSubscriptions.remove(col);
						InterestConfig.isEdited = true;
						break;
					}
				}
			}

		}
		for (Subscription col : mSubscriptionList) {
			if (col.getType() == type) {
				if (!subScription.contains(col)) {
					removeList.add(col);
				}
			}
		}
		mSubscriptionList.removeAll(removeList);
		if (removeList.size() > 0) {
			InterestConfig.isEdited = true;
		}
		removeList.clear();
	}

	/**
	 * Maps focus codes 0, 1 and 2 from the drag layout onto the PINGPACK messages; other codes are
	 * ignored.
	 */
	@Override
	public void OnGotFocusListener(int gotFocus) {

		switch (gotFocus) {
		case 0:
			mHandler.sendEmptyMessage(PINGPACK_DEL);
			break;
		case 1:
			mHandler.sendEmptyMessage(PINGPACK_IDETED);
			break;
		case 2:
			mHandler.sendEmptyMessage(PINGPACK_NOT_EDITED);
			break;
		default:
			break;
		}
	}

	private void dontDelView() {
		masteRelese();
	}

	private void masteRelese() {
	}

	/**
	 * Saves the session: flushes queued removals (pingBack(0) on success), filters placeholder
	 * entries and stores the list for the current mode. When edited, interest and magazine modes
	 * also call UpLoadMessage with 1 or 2, self-media is stored too, and pingBack(1) follows. When
	 * unedited, only interest and magazine lists are stored, followed by pingBack(2). Finally the
	 * user's subscriptions are committed, with exceptions printed.
	 */
	public void exit() {
		Log.d(TAG, "mDeleteList 里有" + mDeleteList.size() + " ,个");
		if (!(mDeleteList == null || mDeleteList.size() == 0)) {
			if (VivaApplication.getUser(getActivity()).unSubscribeList(
					mDeleteList, VivaApplication.getAppContext()) == true) {
				mDeleteList.clear();
				pingBack(0);
			}
		}
		ArrayList<Subscription> clearNullData = clearNullData(mSubscriptionList);
		if (InterestConfig.isEdited) {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid,
						clearNullData);
				CommonUtils.UpLoadMessage(1);
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				SharedPreferencesUtil.saveMagListKey(mContext, uid,
						clearNullData);
				CommonUtils.UpLoadMessage(2);
			} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
				SharedPreferencesUtil.saveSelfMediaListKey(mContext, uid,
						clearNullData);
			}
			pingBack(1);
		} else {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid,
						clearNullData);
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				SharedPreferencesUtil.saveMagListKey(mContext, uid,
						clearNullData);
			}
			pingBack(2);
		}
		try {
			Login.commitUserSubWithTask();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过此方法进行关闭和添加标签统计
	 */
	private void pingBack(int sign) {
		// Forwards the sign only to InterestPageFragmentActivity hosts: 0 after removals are
		// flushed, 1 after an edited exit, 2 after an unedited one, 3 when the view is destroyed.
		if (getActivity() != null) {
			if (getActivity() instanceof InterestPageFragmentActivity) {
				InterestPageFragmentActivity activity = (InterestPageFragmentActivity) getActivity();
				activity.setPingack(sign, null);
			}
		}
	}

	/**
	 * Restores the tab bar; an interest page host also gets pingBack(3), a cleared move flag and
	 * its title back.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TabHome.show();
		if (getActivity() instanceof InterestPageFragmentActivity) {
			pingBack(3);
			InterestConfig.isMove = false;
			TabHome.tabHomeInstance.showTitle();
		}
	}

	/**
	 * Clears the catalogue and working groups. The global handler is cleared only if a newer
	 * fragment has not replaced it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		originTagList = null;
		adapterData.clear();
		mFragmentAdapter = null;
		if (InterestConfig.mHandler == mHandler) {
			InterestConfig.mHandler = null;
		}
	}

	/**
	 * Not a Fragment callback, so the host must forward keys here. Back in edit mode leaves edit
	 * mode without calling exit() and returns false. Otherwise back posts BACK through
	 * InterestConfig.mHandler and finishes an InterestManagerActivity host. Every other key also
	 * returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (subscribedTagAdapter != null
					&& subscribedTagAdapter.getEditable()) {

				subscribedTagAdapter.setEditable(false);
				subscribedTagListLayout.isEdite = false;
				ivEditChannel
						.setImageResource(R.drawable.ic_channel_edit_uneditable);
				mRlSearch.setVisibility(View.VISIBLE);

				unSubscribeTagAdapter.setGroupCount(adapterData.size());
				subscribedTagAdapter.notifyDataChanged();
				unSubscribeTagAdapter.notifyDataSetChanged();
				// 展开分组
				if (unSubscribeTagAdapter.getGroupCount() > 0) {
					unSubscribeTagListLayout.expandGroup(0);
				}
				return false;
			}
			InterestConfig.mHandler.sendEmptyMessage(BACK);
			if (getActivity() instanceof InterestManagerActivity) {
				getActivity().finish();
			}
			return true;
		}
		return true;
	}

	/**
	 * Chooses the channel to report on back. An InterestPageFragmentActivity host starts from its
	 * currTagIndex and, when that is at or past the adapter's no-swap count, looks the index up by
	 * VivaApplication tagModel name; other hosts search from 0. An out-of-range index yields the
	 * first channel while the index is passed on unchanged, and an empty list sends null.
	 */
	private void backByItem() {
		Subscription curSub;
		subscribedTagAdapter.getChannelList();
		List<Subscription> channelList = subscribedTagAdapter
				.getChannelList();
		int currTagIndex = 0;// 定位选中标签的对应过滤位置
		if (getActivity() instanceof InterestPageFragmentActivity) {
			InterestPageFragmentActivity activity = (InterestPageFragmentActivity) getActivity();
			currTagIndex = activity.currTagIndex;
			if (currTagIndex >= subscribedTagAdapter
					.getNoSwapCount()) {// 选中的标签未固定在头部
				currTagIndex = backSubIndex(currTagIndex, channelList);
			}
		} else {
			if (channelList.size() > 0) {
				currTagIndex = backSubIndex(0, channelList);
			}
		}

		if (currTagIndex < channelList.size()) {
			curSub = channelList.get(currTagIndex);
		} else {
			curSub = null;
		}
		if (curSub == null && !channelList.isEmpty()) {
			curSub = channelList.get(0);
		}
		if (mOnGridItemClickListener != null) {
			mOnGridItemClickListener.onGridItemMagazineClick(curSub,
					currTagIndex);
		}
	}

	/**
	 * Returns the last position whose name equals tagModel, or else the given index; names [A, B,
	 * A] with tagModel A give 2.
	 */
	private int backSubIndex(int currTagIndex, List<Subscription> channelList) {
		for (int i = 0; i < channelList.size(); i++) {
			if (channelList.get(i).getName() != null
					&& channelList.get(i).getName()
							.equals(VivaApplication.getInstance().tagModel)) {
				currTagIndex = i;
			}
		}
		return currTagIndex;
	}

	/**
	 * Above 30 the interest area background becomes transparent; smaller heights leave it
	 * unchanged.
	 */
	@Override
	public void OnHeightChange(int gridHeigh) {
		if (gridHeigh > 30) {
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * 获取屏幕亮度
	 */
	public static int getScreenBrightness(Activity activity) {
		// Reads the system brightness setting, returning 0 when the setting is not found.
		ContentResolver resolver = activity.getContentResolver();
		int screenBrightness = 0;
		try {
			screenBrightness = Settings.System.getInt(resolver, "screen_brightness");
		} catch (SettingNotFoundException e) {
		}
		return screenBrightness;
	}

	/**
	 * Unsubscribes the queued removals. The queue is cleared only when the user object reports
	 * success, so a failure leaves them for exit().
	 */
	public void saveSubscrition() {
		if (!(mDeleteList == null || mDeleteList.size() == 0)) {
			if (VivaApplication.getUser(getActivity()).unSubscribeList(
					mDeleteList, VivaApplication.getAppContext()) == true) {
				mDeleteList.clear();
			}
		}
	}

	/**
	 * Removal analytics for interest and magazine items: the same event and keys as subscribe, but
	 * with e51 "0".
	 */
	private void deleteIntesterPingBack(Subscription col) {
		PingBackBean pingBackBean = new PingBackBean(
				"00021008", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", col.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "0");
		extra.setMap("e48", col.getId() + "");
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, getActivity());
	}

	/**
	 * Removal analytics for self-media items, with its own event id and e83 in place of e61.
	 */
	private void deleteSelfMediaPingBack(Subscription col) {
		PingBackBean pingBackBean = new PingBackBean(
				"00021017", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", col.getName());
		extra.setMap("e83", "4");
		extra.setMap("e51", "0");
		extra.setMap("e48", col.getId() + "");
		pingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pingBackBean, getActivity());
	}

	/**
	 * Reorders in place so the specialIndex 1 item comes first and the specialIndex 2 item second;
	 * a list longer than two already in that order is left alone. Example: [X, S2, S1] becomes
	 * [S1, X, S2] after the first pass and [S1, S2, X] after the second. Moving an item from i to
	 * an earlier slot leaves the elements after i where they were, so neither loop skips one.
	 */
	public static void reorderTagList(final ArrayList<Subscription> sourceList) {
		if (sourceList.size() > 2) {
			Subscription sub0 = sourceList.get(0);
			Subscription sub1 = sourceList.get(1);
			if (sub0.getSpecialIndex() == 1 && sub1.getSpecialIndex() == 2) {
				return;
			}
		}
		for (int i = 0; i < sourceList.size(); i++) {
			Subscription sub = sourceList.get(i);
			if (sub.getSpecialIndex() == 1) {
				if (sourceList.remove(sub)) {
					sourceList.add(0, sub);
				}
			}
		}
		for (int i = 0; i < sourceList.size(); i++) {
			Subscription sub = sourceList.get(i);
			if (sub.getSpecialIndex() == 2) {
				if (sourceList.remove(sub)) {
					sourceList.add(Math.min(1, sourceList.size()), sub);
				}
			}
		}
	}

	// 刷新订阅频道
	public void refreshShow() {
		// Compares the user's current subscriptions for this mode with the local list; magazine
		// mode subtracts 2 for the first two local entries. Self-media gets 0 on both sides and
		// changes nothing. With more remote items, magazine mode re-prepends those two entries,
		// and the list is replaced, reordered and filtered out of the groups. With fewer, local
		// items without a matching id are removed (except ids -2 and -6) and the groups are
		// rebuilt from the catalogue. Equal sizes change nothing.
		ArrayList<Subscription> newSubscribedList = getNewSubscribedList();
		if (newSubscribedList != null && mSubscriptionList != null) {
			int size = newSubscribedList.size();
			int curSize = 0;
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				curSize = mSubscriptionList.size();
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				curSize = mSubscriptionList.size() - 2;
			}
			if (curSize < size) {
				if (manageDataType == MANAGE_TYPE_MAG) {
					Subscription sub0 = mSubscriptionList.get(0);
					Subscription sub1 = mSubscriptionList.get(1);
					newSubscribedList.add(0, sub0);
					newSubscribedList.add(1, sub1);
				}
				mSubscriptionList = newSubscribedList;
				reorder(mSubscriptionList);

				// 1.更新未订阅的列表数据,展开列表 2.更新订阅的列表数据
				initInterestNoOrderLayout(false);
				unSubscribeTagAdapter.notifyDataSetChanged();
				unSubscribeTagListLayout.expandGroup(0);

				subscribedTagAdapter.setData(mSubscriptionList);
			} else if (curSize > size) {// 删除了数据
				// 需要删除订阅列表和标签列表中对应的数据 ,单独监测mSubscriptionList数据
				List<Subscription> removeData = new ArrayList<Subscription>(2);
				for (Subscription sub : mSubscriptionList) {
					Subscription remove = null;
					for (Subscription newSub : newSubscribedList) {
						if (sub.getId() == newSub.getId()) {
							remove = sub;
							break;
						}
					}
					if (remove == null) {
						if (sub.getId() != -2 && sub.getId() != -6) {
							removeData.add(sub);
						}
					}
				}
				if (removeData != null && removeData.size() > 0) {
					mSubscriptionList.removeAll(removeData);
					removeData.clear();
					updateAdapter();
				}
				adapterData.clear();
				initInterestNoOrderLayout(true);
				if (unSubscribeTagAdapter != null) {
					unSubscribeTagAdapter.setData(adapterData);
				}
				// 展开分组
				unSubscribeTagListLayout.expandGroup(0);
			}
		}

	}

	/**
	 * 获取客户信息中最新的订阅数据那部分频道
	 */
	private ArrayList<Subscription> getNewSubscribedList() {
		// Interest mode keeps every subscription except types 2, 4 and 10 and ids -2 and -6.
		// Magazine mode keeps type 2 only, and other modes get an empty list.
		ArrayList<Subscription> subScription = VivaApplication
				.getUser(mContext).getmSubScription();
		final ArrayList<Subscription> curSubList = new ArrayList<Subscription>();
		if (manageDataType == MANAGE_TYPE_INTEREST) {
			for (Subscription sub : subScription) {
				if (sub.getType() == 2
						|| sub.getType() == 10
						|| sub.getId() == -6
						|| sub.getType() == 4
						|| sub.getId() == -2) {
					continue;
				}
				curSubList.add(sub);
			}
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			for (Subscription sub : subScription) {
				if (sub.getType() == 2) {
					curSubList.add(sub);
				}
			}
		}
		return curSubList;
	}

	/**
	 * 所选集合数据置顶排序
	 * 
	 * @param subscriptionList
	 */
	private void reorder(ArrayList<Subscription> subscriptionList) {
		// Pulls out items whose specialIndex lies between 1 and the list size, sets noSwapCount to
		// their count minus one, sorts them with config.sort and reinserts each at specialIndex
		// minus 1. Example: [A, P2, B, P1] with special indexes 2 and 1 loses P2 and P1, leaving
		// [A, B]. Once sorted so P1 comes first, P1 goes to 0 and P2 to 1, giving [P1, P2, A, B].
		ArrayList<Subscription> scrollableSubsList = new ArrayList<Subscription>();
		if (subscriptionList != null && subscriptionList.size() > 0) {
			// 找出置顶的数据
			for (int i = 0; i < subscriptionList.size(); i++) {
				Subscription subscription = subscriptionList.get(i);
				int specialIndex = subscription.getSpecialIndex();
				if (specialIndex > 0 && specialIndex <= subscriptionList.size()) {
					scrollableSubsList.add(subscription);// 找出置顶现有位置
				}
			}
			// 将1.将数据都先移除 找出置顶的最大位置 2.按照从小到大的顺进行重新添加
			if (scrollableSubsList.size() > 0) {
				subscriptionList.removeAll(scrollableSubsList);
				noSwapCount = scrollableSubsList.size() - 1;
			}
			if (scrollableSubsList.size() > 1) {
				// 将置顶的标签进行 从小到大排序
				VivaApplication.config.sort(scrollableSubsList);
			}
			for (int i = 0; i < scrollableSubsList.size(); i++) {
				Subscription subscription = scrollableSubsList.get(i);
				int index = subscription.getSpecialIndex();
				if (index > 0) {
					index = index - 1;
				}
				subscriptionList.add(index, subscription);
			}
			scrollableSubsList.clear();
		}

	}

}
