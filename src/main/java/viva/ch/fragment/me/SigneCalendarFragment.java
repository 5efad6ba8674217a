/*
 * Shows a monthly sign-in calendar in which the user can sign in for today, make up missed days by
 * paying coins, and claim a reward. A getData task fetches the month in the background, and
 * onSucced fills the header, pads the day list with blank cells so the first day falls under its
 * weekday column, then binds centerGridViewAdapter. Tapping a cell calls signHttpRequest, with an
 * empty date for today or with the cell's date after a confirmation dialog. A successful response
 * updates the stored user row and posts message 1 to mHandler, which marks the cell signed on the
 * UI. The award button either requests the reward on a worker thread (handled as message 2) or
 * opens AwardidInfoAcitivty with request code 39, handled in onActivityResult; centerDay, day,
 * date, mPrice and award are the state these paths share.
 */
package viva.ch.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.AwardidInfoAcitivty;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.json.SignResponseMessage;
import viva.ch.json.SignResponseParse;
import viva.ch.meta.Login;
import viva.ch.meta.me.MySignAward;
import viva.ch.meta.me.MySignMeta;
import viva.ch.meta.me.MySignUserMeta;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.mine.activity.MeActivityMe;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.NetworkUtil;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.store.VivaDBContract;
import viva.ch.util.AppUtil;
import viva.ch.util.CommonUtils;
import viva.ch.util.VivaGeneralUtil;

/**
 * While its view exists, the fragment hides the shared tab bar (from onResume) and shows it again
 * in onDestroyView.
 */
public class SigneCalendarFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Per-day entries from the server, with blank entries inserted at the front by isWeek. Every
	 * position used by the adapter, the dialog and mHandler indexes this padded list.
	 */
	private List<MySignUserMeta> centerDay;
	/**
	 * Seven weekday labels starting with Sunday, matching the 0..6 weekday index that
	 * getWeekOfDate returns.
	 */
	private ArrayList<String> topDay;
	private TextView mGoldNum, mTraffic_disc_three, mTraffic_disc_two,
			mTraffic_disc, mGoldNumA, mExpNum, tishi, top_date, count;
	private GridView mCalenTop, mCalenCenter;
	private ViewGroup mProgress;
	private View mLayout;
	private MySignAward award;
	private TextView mAward_button, mAward_button_had;
	/**
	 * Set in onAttach by casting the host activity. It is used for inflating views and showing tip
	 * messages.
	 */
	private MeHandleFragmentActivity meActivity = null;
	/**
	 * date is today as a yyyyMMdd integer, compared numerically with each cell's date; fixed-width
	 * yyyyMMdd numbers sort in calendar order. day is one less than the number of padding cells,
	 * which makes position - day the 1-based day of the month.
	 */
	private int date, day;
	/**
	 * Cost of a make-up sign as sent by the server. It is parsed as an int only when a make-up
	 * cell is tapped.
	 */
	private String mPrice;
	/**
	 * Shared so that mHandler can call notifyDataSetChanged after a sign succeeds.
	 */
	centerGridViewAdapter adapter = new centerGridViewAdapter();
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	/**
	 * 夜间标题颜色
	 */
	private String night_color = "#828282";
	/**
	 * 夜间签到信息颜色
	 */
	private String night_sign = "#535353";
	/**
	 * 夜间提示信息颜色
	 */
	private String night_tishi = "#555555";
	/**
	 * 夜间未签到颜色
	 */
	private String night_bu_sign = "#ffc8c8";
	private String night_sign_new = "#c3d4c5";
	/**
	 * 白天提示信息颜色
	 */

	private String day_tishi = "#999999";

	/**
	 * 白天奖品信息字体颜色
	 */
	private String day_award = "#424242";
	/**
	 * 白天时间颜色
	 */
	private String day_color = "#363636";

	/**
	 * 白天签到文字颜色
	 */
	private String day_sign = "#FFFFFF";

	/**
	 * 夜间提示框title颜色
	 */
	private final String mBackTitleColor = "#999999";

	/**
	 * 夜间提示框内容颜色
	 */
	private final String mBackContentColor = "#f3f3f3";

	/**
	 * 夜间提示框背景颜色
	 */
	private final String mBackBGColor = "#444444";

	private ImageView netConnectionFailedImg;
	private LinearLayout netFailedLayout;
	private View mProgressView;
	private TextView netReflushText;
	/**
	 * Background colour applied to the centre grid once data is loaded.
	 */
	private String day_background_no = "#FFFFFF";

	private String night_background_no = "#2d2d2d";

	/**
	 * Reloaded for the current login id in every onResume; the award click reads the user type and
	 * login token from it.
	 */
	private UserInfoModel userInfoModel;
	/**
	 * Set to null by both dialog buttons, so a later tap does not dismiss the same dialog twice.
	 */
	private Dialog mBackDailog;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MeHandleFragmentActivity, or this cast throws ClassCastException.
		meActivity = (MeHandleFragmentActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hides the host activity's header while this screen shows its own header with a back
		// button.
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		return initView();
	}

	/**
	 * Inflates and binds every view, then starts the load. The centre grid gets its adapter only
	 * once data arrives in onSucced.
	 */
	private View initView() {
		mLayout = LayoutInflater.from(meActivity).inflate(
				R.layout.fragment_me_signecalend, null, false);
		mBack = (Button) mLayout.findViewById(R.id.back_signecalend);
		mBack.setOnClickListener(this);
		top_date = (TextView) mLayout.findViewById(R.id.sign_top_date);
		mGoldNum = (TextView) mLayout.findViewById(R.id.gold_num_sigen);
		mCalenTop = (GridView) mLayout.findViewById(R.id.sigen_gridview_top);
		mCalenCenter = (GridView) mLayout
				.findViewById(R.id.sigen_gridview_center);
		mProgress = (ViewGroup) mLayout
				.findViewById(R.id.sign_progress_container);
		mAniGold = (LinearLayout) mLayout
				.findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) mLayout
				.findViewById(R.id.me_bottom_animation_experence);
		mGoldNumA = (TextView) mLayout.findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) mLayout.findViewById(R.id.me_layout_ani_exp_number);
		// Returning true for ACTION_MOVE consumes drags so the grid does not scroll. ACTION_DOWN
		// returns false so presses still reach the cell click listeners.
		mCalenCenter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					return false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		mUserHead = (ImageView) mLayout
				.findViewById(R.id.sigen_header_image_def);
		mTraffic_disc = (TextView) mLayout
				.findViewById(R.id.sigen_traffic_disc);
		mTraffic_disc_two = (TextView) mLayout
				.findViewById(R.id.sigen_traffic_disc_count_two);
		mTraffic_disc_three = (TextView) mLayout
				.findViewById(R.id.sigen_traffic_disc_count_three);
		mAward_button = (TextView) mLayout.findViewById(R.id.award_text_me);
		mAward_button_had = (TextView) mLayout
				.findViewById(R.id.award_text_me_havebeen);
		tishi = (TextView) mLayout.findViewById(R.id.sigen_linear_tishi);
		count = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count);

		netFailedLayout = (LinearLayout) mLayout
				.findViewById(R.id.discover_net_error_layout);
		// The error layout stays hidden until a load fails; its image and text both trigger a
		// reload through onClick.
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) mLayout
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) mLayout
				.findViewById(R.id.discover_net_error_flush_text);
		mProgressView = mLayout.findViewById(R.id.sign_progressbar);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		isTheme();
		addTopDay();
		// Both grids are disabled as GridViews, so selection is turned off; only the per-cell
		// listeners set in getView react to taps.
		mCalenTop.setEnabled(false);
		mCalenCenter.setEnabled(false);
		mAward_button.setOnClickListener(this);
		// The fetch runs as getData, and its result comes back through onPostExecute on the UI
		// thread.
		AppUtil.startTask(new getData());
		return mLayout;
	}

	public static SigneCalendarFragment instance() {
		return new SigneCalendarFragment();
	}

	/**
	 * 签到数据加载成功，结果处理
	 */
	private void onSucced(MySignMeta meta) {
		// If the list is null, the method returns before anything is bound, and the centre grid
		// keeps no adapter.
		centerDay = meta.getmList();
		if (centerDay == null) {
			return;
		}
		mGoldNum.setText(meta.getCurrency() + "");
		// Takes the month from characters 4 to 6 of the yyyyMMdd string and drops its leading
		// zero. "10" is exempt because replace would also strip its trailing zero: "03" becomes
		// "3", while "10" stays "10".
		String month = meta.getToday().substring(4, 6);
		if (!month.equals("10")) {
			month = month.replace("0", "");
		}
		top_date.setText(meta.getToday().substring(0, 4) + "年" + month + "月");
		mPrice = meta.getmPrice();
		// Requires today to be a purely numeric yyyyMMdd string, or parseInt throws.
		date = Integer.parseInt(meta.getToday());
		// Weekday index of the first listed day. The list must be non-empty here, or get(0)
		// throws.
		int weekOfDate = getWeekOfDate(centerDay.get(0).getmDate());
		// Example: a month whose first day is a Wednesday gives weekOfDate 3, so 3 blank cells are
		// added and day is 2. Position 3 then shows 3 - 2 = 1.
		day = weekOfDate - 1;
		// Inserts the blank cells into the list returned by meta, so later indexes refer to the
		// padded list.
		isWeek(weekOfDate);
		mCalenCenter.setAdapter(adapter);
		award = meta.getmAward();
		// Without an award, the received state and the award image are never set.
		if (award == null) {
			return;
		}
		if (!TextUtils.isEmpty(award.getmName())) {
			mTraffic_disc.setText(award.getmName());
			if (!TextUtils.isEmpty(award.getmType())) {
				// Award type "2" shows a remaining count taken from getmRedCount. Any other type,
				// or an empty name or type, hides the count views.
				if (award.getmType().equals("2")) {
					count.setText("（剩余");
					mTraffic_disc_two.setText(award.getmRedCount());
				} else {
					mTraffic_disc_two.setVisibility(View.GONE);
					mTraffic_disc_three.setVisibility(View.GONE);
					count.setVisibility(View.GONE);
				}
			} else {
				mTraffic_disc_two.setVisibility(View.GONE);
				mTraffic_disc_three.setVisibility(View.GONE);
				count.setVisibility(View.GONE);
			}

		} else {
			mTraffic_disc_two.setVisibility(View.GONE);
			mTraffic_disc_three.setVisibility(View.GONE);
			count.setVisibility(View.GONE);
		}

		// "1" means the award was already claimed. For "0", the scan starts at the first real day:
		// each "1" sets the flag and the first "0" clears it and stops the scan. So the button is
		// enabled only when at least one "1" comes before any "0". Other values leave the button
		// as it is.
		if (meta.getmRecevied().equals("1")) {
			mAward_button.setVisibility(View.GONE);
			mAward_button_had.setVisibility(View.VISIBLE);
		} else if (meta.getmRecevied().equals("0")) {
			boolean a = false;
			for (int i = weekOfDate; i < centerDay.size(); i++) {
				if (centerDay.get(i).getmStatus().equals("1")) {
					a = true;
				} else if (centerDay.get(i).getmStatus().equals("0")) {
					a = false;
					break;
				}
			}
			if (a) {
				mAward_button.setEnabled(true);
			} else {
				mAward_button.setEnabled(false);
			}

		}
		mCalenCenter.setBackgroundColor(Color.parseColor(day_background_no));
		// Loads the award image into the header image view.
		if (meActivity != null && mUserHead != null) {
			GlideUtil.loadImage(VivaApplication.getAppContext(),award.getmImageUrl(),1.0F,0,mUserHead,null);
		}
	}

	/**
	 * 初始化各种颜色
	 */
	private void isTheme() {
		
		// Only the daytime text colours are applied; the cells set their own colours in getView.
		tishi.setTextColor(Color.parseColor(day_tishi));
		count.setTextColor(Color.parseColor(day_tishi));
		mTraffic_disc_three.setTextColor(Color.parseColor(day_tishi));
		mTraffic_disc.setTextColor(Color.parseColor(day_award));

	}

	
	/**
	 * Sunday comes first so that the columns match the weekday index used for padding.
	 */
	private void addTopDay() {
		topDay = new ArrayList<String>();
		topDay.add("日");
		topDay.add("一");
		topDay.add("二");
		topDay.add("三");
		topDay.add("四");
		topDay.add("五");
		topDay.add("六");

		mCalenTop.setAdapter(new topGridViewAdapter());
	}

	@SuppressLint("SimpleDateFormat")
	private int getWeekOfDate(String date) {
		int w = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return w;
	}

	

	/**
	 * Confirms a make-up sign for the padded-list position. Confirming sends that cell's date, and
	 * a non-empty date is what separates a make-up request from today's sign.
	 */
	private void showDialog(final int position) {

		mBackDailog = new Dialog(getActivity(), R.style.person_info_dialog);
		mBackDailog.setContentView(R.layout.dialog_signfragment_back);
		final TextView one = (TextView) mBackDailog
				.findViewById(R.id.sign_prompt_one);
		one.setText("补签将消费" + mPrice + "金币");
		TextView two = (TextView) mBackDailog
				.findViewById(R.id.sign_prompt_two);
		WindowManager.LayoutParams lay = mBackDailog.getWindow().getAttributes();

		// The dialog is as wide as the configured screen width, sits at the bottom, and cannot be
		// dismissed by touching outside it.
		lay.width = VivaApplication.config.getWidth();

		mBackDailog.getWindow().setAttributes(lay);

		mBackDailog.findViewById(R.id.sign_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mBackDailog != null) {
							mBackDailog.dismiss();
							mBackDailog = null;
						}
					}
				});

		mBackDailog.findViewById(R.id.sign_continue).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mBackDailog != null) {
							mBackDailog.dismiss();
							mBackDailog = null;
						}
						signHttpRequest(
								centerDay.get(position).getmDate(),
								position);
					}
				});

		mBackDailog.getWindow().setGravity(Gravity.BOTTOM);
		mBackDailog.setCanceledOnTouchOutside(false);
		mBackDailog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Shows the tab bar hidden in onResume again. After the view is gone it sets the shared
		// isGetUserInfo flag, because sign requests here rewrite currency, experience, sign days
		// and level in the user row.
		TabHome.show();
		super.onDestroyView();
		MeActivityMe.isGetUserInfo = true;
	}

	@Override
	public void onResume() {
		TabHome.hide();
		// Must run before any award click, which calls methods on this model.
		userInfoModel = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(getActivity()));
		super.onResume();
	}

	/**
	 * 在月初前插入空白格，使第一天对齐到对应星期
	 */
	private void isWeek(int day) {
		// Inserts `day` blank entries at the front. Their date is empty, and getView treats an
		// empty date as a blank cell.
		for (int i = 0; i < day; i++) {
			MySignUserMeta signUser = new MySignUserMeta();
			centerDay.add(i, signUser);
		}
	}

	

	/**
	 * Caches a cell's date label, sign label and extra view so a recycled cell is not searched
	 * again.
	 */
	class viewHolder {
		TextView date;
		TextView sign;
		View view;
	}

	class centerGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the blank padding cells.
			return centerDay.size();
		}

		@Override
		public Object getItem(int position) {
			return centerDay.get(position);
		}

		@Override
		public long getItemId(int position) {
			return centerDay.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder;
			View v;
			// A new cell is inflated only when there is nothing to recycle; recycled cells get
			// their holder back from the tag.
			if (convertView == null) {
				holder = new viewHolder();
				v = LayoutInflater.from(meActivity).inflate(
						R.layout.fragment_signecalen_centergridview, null,
						false);
				holder.date = (TextView) v
						.findViewById(R.id.center_gridview_text);
				holder.sign = (TextView) v
						.findViewById(R.id.center_gridview_sign);
				holder.view = v.findViewById(R.id.center_gridview_view);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (viewHolder) v.getTag();
			}
			if (TextUtils.isEmpty(centerDay.get(position).getmDate())) {
				holder.sign.setVisibility(View.INVISIBLE);
			} else {
				// Hides holder.view in the last row of the grid. centerDay.size() - day is the
				// number of real days plus one. Example: day 2 and 30 days gives size 33 and 33 -
				// 2 = 31, so positions 28 and up (the fifth row of seven) hide it. With 31 days,
				// or with day 5 or more, only positions after 34 hide it.
				if (day < 5 && centerDay.size() - day <= 31) {
					if (position >= 28) {
						holder.view.setVisibility(View.GONE);
					}
				} else if (day < 5 && centerDay.size() - day > 31) {
					if (position > 34) {
						holder.view.setVisibility(View.GONE);
					}
				} else if (day >= 5) {
					if (position > 34) {
						holder.view.setVisibility(View.GONE);
					}
				}
				// Example: with day 2, position 3 shows "1".
				holder.date.setText((position - day) + "");
				holder.date.setTextColor(Color.parseColor(day_color));
				holder.sign.setTextColor(Color.parseColor(day_sign));
				// Past days show the make-up label if unsigned, or the signed label with the sign
				// view disabled if signed. The click listener below acts on these label texts, so
				// the texts are the cell's state.
				if (date > Integer.parseInt(centerDay.get(position).getmDate())) {// 过去时间
					if (centerDay.get(position).getmStatus().equals("0")) {
						holder.sign.setText("补签");
						holder.sign
								.setBackgroundResource(R.drawable.sigen_retroactive);
					} else if (centerDay.get(position).getmStatus()
							.equals("1")) {
						holder.sign.setText("已签");
						holder.sign.setEnabled(false);
						holder.sign
								.setBackgroundResource(R.drawable.sigen_havebeen_day);
					}
				} else if (date == Integer.parseInt(centerDay.get(position)
						.getmDate())) {// 当天
					if (centerDay.get(position).getmStatus().equals("0")) {
						holder.sign.setText("签到");
						holder.sign
								.setBackgroundResource(R.drawable.sigen_in_day);
					} else if (centerDay.get(position).getmStatus()
							.equals("1")) {
						holder.sign.setText("已签");
						holder.sign.setEnabled(false);
						holder.sign
								.setBackgroundResource(R.drawable.sigen_havebeen_day);
					}
				} else if (date < Integer.parseInt(centerDay.get(position)
						.getmDate())) {// 未来
					// Future days hide the sign label and offer no action.
					holder.sign.setVisibility(View.INVISIBLE);
				}
				final viewHolder clickHolder = holder;
				// Dispatches on the sign label text: make-up cells go through the balance check
				// and the dialog, and today's unsigned cell signs at once.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickHolder.sign.getText().equals("补签")) {
							try {
								// The balance is read from the displayed text and checked against
								// mPrice. A parse failure is swallowed and nothing
								// happens.
								if (Integer.parseInt(mGoldNum.getText()
										.toString()) >= Integer.parseInt(mPrice)) {
									showDialog(position);
								} else {
									// Balance too low for a make-up sign: only a tip is shown.
									meActivity
											.showTipMessage(R.string.sign_award_buqian);
								}
							} catch (Exception e) {
							}
						} else if (clickHolder.sign.getText().equals("签到")) {
							// Makes the cell unclickable for 200 ms to absorb a double tap. The
							// request is sent straight away with an empty date, meaning today.
							final View cell = v;
							cell.setClickable(false);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									cell.setClickable(true);
								}
							}, 200);
							signHttpRequest("", position);

						}
					}
				});
			}
			return v;
		}

	}

	/**
	 * Inflates a fresh view for each of the seven weekday labels without recycling.
	 */
	class topGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topDay.size();
		}

		@Override
		public Object getItem(int position) {
			return topDay.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(meActivity).inflate(
					R.layout.fragmen_signecalen_topgridview, null, false);
			TextView t = (TextView) v.findViewById(R.id.top_gridview_text);
			t.setText(topDay.get(position));
			return v;
		}

	}

	/****************************** 事件处理 ***********************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_signecalend:
			// The activity is finished only when AppUtil.back returns true.
			if (AppUtil.back(getFragmentManager())) {
				getActivity().finish();
			}
			break;
		case R.id.award_text_me:
			// Clicks stay off while a claim is in progress. Each failure path, and
			// onActivityResult without a claim, turns them back on.
			mAward_button.setClickable(false);
			if (NetworkUtil.isNetConnected(getActivity()) && award != null
					&& !TextUtils.isEmpty(award.getmType())) {
				if (award.getmType().equals("2")) {
					// For type "2", a remaining count of zero sends award type "3" directly;
					// otherwise the details screen opens with request code 39. Other types request
					// their own type. Name, phone and address are sent empty.
					if (Integer.parseInt(award.getmRedCount()) == 0) {
						award(userInfoModel.getUser_type() + "", "3", "", "",
								"", userInfoModel.getLoginToken());
					} else {
						Intent intent = new Intent(getActivity(),
								AwardidInfoAcitivty.class);
						intent.putExtra("sign", "sign");
						intent.putExtra("awardtypeSign", award.getmType());
						startActivityForResult(intent, 39);
					}
				} else {
					award(userInfoModel.getUser_type() + "", award.getmType(),
							"", "", "", userInfoModel.getLoginToken());
				}
			} else {
				// No network, no award, or an empty type: a failure tip is shown and the button is
				// usable again.
				meActivity.showTipMessage(R.string.sign_award_fail);
				mAward_button.setClickable(true);
				return;
			}
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// 刷新
			netFailedLayout.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new getData());
			break;
		default:
			break;
		}
	}


	/**
	 * 处理领取对象界面返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isHadAward;
		boolean shiwu;
		// Only request 39 is handled. A result without extras means nothing was claimed, so the
		// button is made clickable again.
		if (requestCode == 39) {
			if (data == null || data.getExtras() == null) {
				mAward_button.setClickable(true);
				return;
			}
			Bundle bundle = data.getExtras();
			isHadAward = bundle.getBoolean("isHadAward", false);
			shiwu = bundle.getBoolean("shiwu", false);
			// shiwu marks the award claimed and adds vbNum to the shown gold. Both this branch and
			// isHadAward show the remaining count as the server count minus one, so "5" becomes
			// "4". Otherwise the button is made clickable again.
			if (shiwu) {
				int vbNum = bundle.getInt("vbNum", 0);
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				mTraffic_disc_two.setText((Integer.parseInt(award.getmRedCount()) - 1)
								+ "");
				mGoldNum.setText((Integer.parseInt(mGoldNum.getText().toString()) + vbNum)
								+ "");
				mAward_button.setEnabled(false);
			} else if (isHadAward) {
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				mTraffic_disc_two.setText((Integer.parseInt(award.getmRedCount()) - 1)
								+ "");
				mAward_button.setEnabled(false);
			} else {
				mAward_button.setClickable(true);
			}
		}

	}

	/****************************** 宝箱奖品领取请求 ***********************************/
	private void award(final String type, final String awardType,
			final String userName, final String tel, final String address,
			final String token) {
		// Calls HttpHelper.signAward off the UI thread. Non-null data goes to mHandler as message
		// 2 with code and data; null data posts the failure tip through mHandler, so the UI is
		// touched on the handler's thread.
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				viva.ch.network.Result<Integer> result = new HttpHelper().signAward(type,
						token, awardType, userName, tel, address);
				if (result.getData() != null) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putInt("code", result.getCode());
					bundle.putInt("data", result.getData());
					msg.setData(bundle);
					msg.what = 2;
					mHandler.sendMessage(msg);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAward_button.setClickable(true);
							meActivity.showTipMessage(R.string.sign_award_fail);
						}
					});
				}
			}
		});

		workThread.start();

	}

	/**
	 * Applies network results on the thread that created the handler: message 1 is a successful
	 * sign, and message 2 is an award response.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SignResponseMessage tuoBaoMessage = (SignResponseMessage) msg.obj;
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				int position = bundle.getInt("position");
				String date = bundle.getString("date");
				// Marks the cell signed and redraws. The scan starts at day + 1, the first real
				// day, and follows the same rule as onSucced, except that it can only enable the
				// button, never disable it.
				centerDay.get(position).setmStatus("1");
				adapter.notifyDataSetChanged();
				boolean isRecev = false;
				for (int i = day + 1; i < centerDay.size(); i++) {
					if (centerDay.get(i).getmStatus().equals("1")) {
						isRecev = true;
					} else if (centerDay.get(i).getmStatus().equals("0")) {
						isRecev = false;
						break;
					}
				}
				if (isRecev) {
					mAward_button.setEnabled(true);
				}
				// The returned currency must parse as an int. A non-negative value replaces the
				// shown gold.
				if (Integer.parseInt(tuoBaoMessage.getmCurrency()) >= 0) {
					mGoldNum.setText(tuoBaoMessage.getmCurrency());
				}
				// An empty date means today's sign, which plays the animation with fixed +5 and +2
				// labels; make-up signs skip it.
				if (TextUtils.isEmpty(date)) {
					showArticleAnimation(CommonUtils.CommonAction.common_sign);
					mGoldNumA.setText("+5");
					mExpNum.setText("+2");
				}
			} else if (msg.what == 2) {
				Bundle bundle = msg.getData();
				int code = bundle.getInt("code");
				int data = bundle.getInt("data");
				// Code 0: a data value other than 1 is shown as the new gold total, and 1 gets a
				// different tip. Code 7508 adds data to the shown gold. Any other code re-enables
				// the button with a failure tip.
				if (code == 0) {
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					if (data != 1) {
						meActivity.showTipMessage(R.string.lucky_money);
						mGoldNum.setText(data + "");
					} else if (data == 1) {
						meActivity.showTipMessage(R.string.lucky_guy_text);
					}

				} else if (code == 7508) {
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					mGoldNum.setText(""
							+ (Integer.parseInt(mGoldNum.getText().toString()) + data));
					meActivity.showTipMessage(R.string.sign_jiangli_vb);
				} else {
					mAward_button.setClickable(true);
					meActivity.showTipMessage(R.string.sign_award_fail);
				}
			}
		}
	};

	/****************************** 获取数据 ***********************************/
	private class getData extends
			AsyncTask<Void, Void, viva.ch.network.Result<MySignMeta>> {

		/**
		 * Runs HttpHelper.getSignData off the UI thread.
		 */
		@Override
		protected viva.ch.network.Result<MySignMeta> doInBackground(
				Void... params) {
			return new HttpHelper().getSignData();
		}

		@Override
		protected void onPostExecute(
				viva.ch.network.Result<MySignMeta> result) {
			// On success, shows the calendar and hides both progress views. A null result or null
			// data shows the retry layout instead.
			if (result != null && result.getData() != null) {
				onSucced(result.getData());
				mLayout.findViewById(R.id.sigen_linear).setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				if (mProgressView.isShown()) {
					mProgressView.setVisibility(View.GONE);
				}
			} else {
				mProgress.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Builds a GET URL from the sign endpoint, the shared public parameters and the date
	 * parameter, which is empty for today's sign. The response is parsed with that same date.
	 */
	private void signHttpRequest(final String date, final int position) {
		String url = HttpHelper.URL_SIGNATURE
				+ HttpReq.buildPublicParams(getActivity(), null, false)
				+ "&" + "date=" + date;
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse respone) {
				if (respone.getResponseCode() == 200) {
					byte[] respBody = respone.getBytes();
					if (respBody == null || respBody.length <= 0) {
						meActivity
								.showTipMessage(R.string.me_net_signature_error);
						return;
					}
					String response = new String(respBody);
					SignResponseMessage tuoBaoMessage = SignResponseParse
							.signResponseParse(response, date);
					// Code "0" writes currency, experience, sign days and level into the user row
					// for the current login id, then hands position and date to mHandler as
					// message 1.
					if ("0".equals(tuoBaoMessage.getmCode())) {
						ContentValues cv = new ContentValues();
						cv.put("currency",
								tuoBaoMessage.getmCurrency());
	
						cv.put("exp_scores",
								tuoBaoMessage.getmExperence());
						cv.put("sig_days",
								tuoBaoMessage.getmSignNum());
						cv.put("lvl",
								tuoBaoMessage.getmLevel());

						String loginid = Login.getLoginId(VivaApplication
								.getAppContext()) + "";
						// If the host is gone, the stored user row and the UI are both left
						// unchanged.
						if (meActivity == null) {
							return;
						}
						meActivity
								.getContentResolver()
								.update(VivaDBContract.USER_URI, cv,
										"user_id =?",
										new String[] { loginid });
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("date", date);
						msg.setData(bundle);
						msg.what = 1;
						msg.obj = tuoBaoMessage;
						mHandler.sendMessage(msg);
					} else {
						// Codes containing 6201 show nothing. Codes containing 7401 or 7402 show
						// the signature error tip, and any other failure code shows nothing.
						if (tuoBaoMessage.getmCode() == null
								|| !tuoBaoMessage.getmCode().contains("6201")) {
							if (tuoBaoMessage.getmCode() != null
									&& tuoBaoMessage.getmCode().contains(
											"7401")) {
								meActivity
										.showTipMessage(R.string.me_net_signature_error);
							} else if (tuoBaoMessage.getmCode() != null
									&& tuoBaoMessage.getmCode().contains(
											"7402")) {
								meActivity
										.showTipMessage(R.string.me_net_signature_error);
							}
						}
					}
				} else {
					// Any non-200 response shows the signature error tip.
					meActivity.showTipMessage(R.string.me_net_signature_error);
				}
			}

		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				request);
	}

	/**
	 * Receives the award image in onSucced.
	 */
	private ImageView mUserHead;

	private Button mBack;

	/**
	 * 签到特效 && 经验金币显示
	 */

	public boolean showArticleAnimation(CommonUtils.CommonAction action) {
		// Passes the gold and experience containers to CommonUtils for the sign animation;
		// mHandler ignores the returned flag.
		return CommonUtils.getCommonInstance().aniCommonAction(meActivity,
				action, mAniGold, mAniExp);
	}

}
