package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.AwardidInfoAcitivty;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MyCalendarListActivity;
import viva.ch.activity.TaskAcitvity;
import viva.ch.activity.TaskInfomationActivity;
import viva.ch.bean.CalendarBean;
import viva.ch.bean.CalendarList;
import viva.ch.fragment.me.CallCenterFragment;
import viva.ch.fragment.me.PropertyShopFragment;
import viva.ch.fragment.me.VbFragment;
import viva.ch.meta.Login;
import viva.ch.store.VivaDBContract;
import viva.ch.widget.XListView;

/** Tasks, sign-in, awards, the prop shop, day labels and help pages against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTaskTest {

	@Test
	public void tasksAndThePropShopListTheStandInsRecords() throws Exception {
		Me.login("13800000001");
		Me.waitRow(Me.start(TaskAcitvity.class, new Intent()).findViewById(R.id.task_list_layout_show_detail_list), "发表一条评论");
		Me.waitRow(Me.host(3).findViewById(R.id.me_property_lv), "金色头冠");
	}

	@Test
	public void anExpGoldReplyCutOffAfterItsStatusLeavesThePropShopOpen() throws Exception {
		MeHandleFragmentActivity a = Me.host(3);
		final PropertyShopFragment shop = (PropertyShopFragment) a.getSupportFragmentManager().findFragmentByTag("property_shop");
		Me.expGoldCut(a, new Runnable() {
			public void run() {
				shop.getExpGold();
			}
		});
		assertFalse(a.isFinishing());
	}

	@Test
	public void propShopWearsAnOwnedPropOnLeaving() throws Exception {
		Me.login("13800000003"); // Wu owns the scarf (stubs/data/purchases.json)
		Activity a = Me.host(3);
		ExpandableListView props = (ExpandableListView) a.findViewById(R.id.me_property_lv);
		Me.waitRow(props, "已拥有");
		props.getExpandableListAdapter().getChildView(0, 0, true, null, props).findViewById(R.id.me_property_item_one).performClick();
		// with the unbought crown tried on too, leaving asks first: continue wears what is owned
		props.getExpandableListAdapter().getChildView(1, 0, true, null, props).findViewById(R.id.me_property_item_one).performClick();
		Shown.tap(a.findViewById(R.id.me_property_back));
		asks(R.id.me_miter_message, R.string.me_miter_back_message, R.id.me_miter_continue);
		Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.me_miter_continue));
		Me.waitFor(Me.stored("users", "wear", "2"));
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "佩戴成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void propShopLeavesTheUsersLevelAsItWas() throws Exception {
		Me.login("13800000003"); // Wu, level 6 and no gold (stubs/data/users.json)
		String[] uid = {"" + Login.getLoginId(RuntimeEnvironment.getApplication())};
		ContentValues behind = new ContentValues(); // the balance kept on the phone is behind the server's
		behind.put("currency", 5);
		RuntimeEnvironment.getApplication().getContentResolver().update(VivaDBContract.USER_URI, behind, "user_id =?", uid);
		Activity a = Me.host(3);
		final TextView gold = (TextView) a.findViewById(R.id.me_layout_person_gold_number);
		Me.waitFor(new Callable<Boolean>() { // the shop's gold and experience reply has come
			public Boolean call() {
				return "0".equals(gold.getText().toString());
			}
		});
		Cursor row = a.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", uid, null);
		assertTrue(row.moveToFirst());
		assertEquals(6, row.getInt(row.getColumnIndex("lvl")));
		row.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text of a device's size above the list
	public void propShopKeepsItsListWhenAPropWithAPictureIsTriedOn() throws Exception {
		Me.login("13800000003");
		Activity a = Me.host(3);
		ExpandableListView props = (ExpandableListView) a.findViewById(R.id.me_property_lv);
		Me.waitRow(props, "金色头冠");
		int height = props.getHeight();
		props.setSelectedChild(1, 0, true); // scrolled to the props for sale
		Shown.rows(props);
		View crown = null;
		for (int i = 0; i < props.getChildCount(); i++) {
			crown = Me.shows(props.getChildAt(i), "金色头冠") ? props.getChildAt(i).findViewById(R.id.me_property_item_one) : crown;
		}
		Shown.tap(crown);
		final ImageView worn = (ImageView) a.findViewById(R.id.me_layout_new_header_upper_miter);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return worn.getDrawable() != null;
			}
		});
		// the list keeps its room: the crown's picture sits on the head, no taller than it
		assertTrue(Shown.rows(props) && props.getHeight() * 10 >= height * 9);
	}

	@Test
	public void todaysCellSignsInTheMonthsAwardAddsItsGoldAndTheSignInTaskPaysOut() throws Exception {
		Me.login("13900000081");
		Activity a = Me.host(2);
		GridView days = (GridView) a.findViewById(R.id.sigen_gridview_center);
		Me.waitRow(days, "签到");
		// a limited prize's count, filled as the page fills it for one ("2"), reads as one line under the prize's name
		TextView left = (TextView) a.findViewById(R.id.sigen_traffic_disc_count), number = (TextView) a.findViewById(R.id.sigen_traffic_disc_count_two);
		left.setText("（剩余");
		number.setText("3");
		for (int id : new int[] {R.id.sigen_traffic_disc_count, R.id.sigen_traffic_disc_count_two, R.id.sigen_traffic_disc_count_three}) {
			a.findViewById(id).setVisibility(View.VISIBLE);
		}
		assertTrue(Shown.beside(left, number) && Shown.beside(number, a.findViewById(R.id.sigen_traffic_disc_count_three)));
		assertTrue(Shown.above(a.findViewById(R.id.sigen_traffic_disc), left));
		for (int i = 0; i < days.getChildCount(); i++) { // the cells laid out on the screen
			if (Me.shows(days.getChildAt(i), "签到")) {
				days.getChildAt(i).performClick();
			}
		}
		final String uid = "" + Login.getLoginId(a);
		Me.waitFor(Me.stored("signins", "uid", uid));
		Me.waitRow(days, "已签");
		a.findViewById(R.id.award_text_me).performClick(); // the month's gold award: 5 + 20
		final TextView gold = (TextView) a.findViewById(R.id.gold_num_sigen);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "25".equals(gold.getText().toString());
			}
		});
		// a past day of the month (none on the 1st) signs in for gold once its dialog is confirmed
		for (int i = 0; i < days.getChildCount(); i++) {
			if (Me.shows(days.getChildAt(i), "补签")) {
				final int signed = signins(uid);
				days.getChildAt(i).performClick();
				assertTrue(Shown.onPanel(ShadowDialog.getLatestDialog().findViewById(R.id.sign_continue))); // its price on a panel
				Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sign_continue));
				Me.waitFor(new Callable<Boolean>() {
					public Boolean call() throws Exception {
						return signins(uid) > signed;
					}
				});
				break;
			}
		}
		// the daily sign-in task is finished now: its row on the task list takes the award
		ExpandableListView tasks = (ExpandableListView) Me.start(TaskAcitvity.class, new Intent()).findViewById(R.id.task_list_layout_show_detail_list);
		Me.waitRow(tasks, "领取");
		for (int i = 0; i < tasks.getChildCount(); i++) {
			TextView action = (TextView) tasks.getChildAt(i).findViewById(R.id.task_child_action);
			if (action != null && "领取".equals(action.getText().toString())) {
				action.performClick();
			}
		}
		Me.waitFor(Me.stored("taskawards", "uid", uid));
	}

	@Test
	public void theAwardOpensOnceEveryDaySoFarIsSignedAndStaysClosedWithADayMissed() throws Exception {
		Me.login("13800000050"); // Zhao (stubs/data/users.json), gold enough to make up the month
		Shown.tap(cells(calendar("签到"), "签到").get(0));
		Me.waitFor(Me.stored("signins", "uid", "" + Login.getLoginId(RuntimeEnvironment.getApplication())));
		final GridView days = calendar("已签");
		View award = days.getRootView().findViewById(R.id.award_text_me);
		assertEquals(cells(days, "补签").isEmpty(), award.isEnabled()); // closed while a past day is missed
		for (List<View> missed; !(missed = cells(days, "补签")).isEmpty();) {
			Shown.tap(missed.get(0));
			Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sign_continue));
			final int left = missed.size();
			Me.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return cells(days, "补签").size() < left;
				}
			});
			assertEquals(cells(days, "补签").isEmpty(), award.isEnabled()); // made up an early day, a later one still missed
		}
		award = calendar("已签").getRootView().findViewById(R.id.award_text_me);
		assertTrue(award.isEnabled()); // every day so far signed: the days to come don't count
		Shown.tap(award);
		Me.waitFor(Me.stored("signawardclaims", "uid", "" + Login.getLoginId(RuntimeEnvironment.getApplication())));
		final TextView had = (TextView) award.getRootView().findViewById(R.id.award_text_me_havebeen);
		Me.waitFor(new Callable<Boolean>() { // says the award was taken
			public Boolean call() {
				return had.isShown() && had.getText().length() > 0 && had.getWidth() > 0 && had.getHeight() > 0;
			}
		});
	}

	/** The latest dialog asks its question above its buttons, on a panel. */
	/** The day label list once its rows are shown. */
	private static ListView dayLabels(MyCalendarListActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.my_calendar_list_view);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2 && Shown.rows(list);
			}
		});
		return list;
	}

	private static void asks(int id, int question, int button) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView q = (TextView) root.findViewById(id);
		assertEquals(q.getContext().getString(question), q.getText().toString());
		assertTrue(q.isShown() && Shown.above(q, root.findViewById(button)) && Shown.onPanel(q));
	}

	/** The sign-in calendar opened afresh, once a day reads text. */
	private static GridView calendar(String text) throws Exception {
		GridView days = (GridView) Me.host(2).findViewById(R.id.sigen_gridview_center);
		Me.waitRow(days, text);
		return days;
	}

	/** The cells of the calendar on the screen whose label reads text. */
	private static List<View> cells(GridView days, String text) {
		Shown.rows(days);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < days.getChildCount(); i++) {
			if (Me.shows(days.getChildAt(i), text)) {
				out.add(days.getChildAt(i));
			}
		}
		return out;
	}

	private static int signins(String uid) throws Exception {
		int n = 0;
		for (com.google.gson.JsonObject o : viva.ch.StandInListener.start().records("signins")) {
			n += uid.equals(o.get("uid").getAsString()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void awardFormSendsTheWinnersAddressAndIsNoSignIn() throws Exception {
		Me.login("13900000082");
		Intent award = new Intent().putExtra("sign", "sign").putExtra("awardtypeSign", "2");
		int prizes = Integer.parseInt(viva.ch.StandInListener.start().records("signawards").get(0).get("redCount").getAsString());
		Activity left = Me.start(AwardidInfoAcitivty.class, award);
		Shown.tap(left.findViewById(R.id.awardid_back)); // leaving the form asks first; 取消 and 确定 side by side
		assertTrue(Shown.beside(ShadowDialog.getLatestDialog().findViewById(R.id.lucky_cancel), ShadowDialog.getLatestDialog().findViewById(R.id.lucky_continue)));
		asks(R.id.lucky_message, R.string.lucky_back_message, R.id.lucky_continue);
		Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lucky_continue));
		assertTrue(left.isFinishing());
		Activity a = Me.start(AwardidInfoAcitivty.class, award);
		View back = a.findViewById(R.id.awardid_back); // in a 48dp title bar above the fields
		assertTrue(Shown.above(back, a.findViewById(R.id.awardid_input_phone_number_et_name)));
		assertEquals(viva.ch.util.AndroidUtil.dip2px(a, 48), ((View) back.getParent()).getHeight());
		Shown.type(a.findViewById(R.id.awardid_input_phone_number_et_name), "LinWei");
		Shown.type(a.findViewById(R.id.awardid_input_phone_number_et_phone_number), "13900000082");
		Shown.type(a.findViewById(R.id.awardid_input_phone_number_et_address), "Bars Lane 7, Kite Town");
		// each field's clear icon at its end
		assertTrue(Shown.beside(a.findViewById(R.id.awardid_input_phone_number_et_name), a.findViewById(R.id.awardid_input_phone_number_right_del_name)));
		assertTrue(Shown.beside(a.findViewById(R.id.awardid_input_phone_number_et_address), a.findViewById(R.id.awardid_input_phone_number_right_del_address)));
		Shown.tap(a.findViewById(R.id.awardid_btn));
		Me.waitFor(Me.stored("signawardclaims", "address", "BarsLane7,KiteTown")); // as typed, once decoded (the form takes out every space)
		Me.waitFor(Me.stored("signawards", "redCount", String.valueOf(prizes - 1))); // the prize has one fewer left for the calendar
		// a claim is no sign-in: the daily sign-in task is still to do
		ExpandableListView tasks = (ExpandableListView) Me.start(TaskAcitvity.class, new Intent()).findViewById(R.id.task_list_layout_show_detail_list);
		Me.waitRow(tasks, "每日签到");
		View row = tasks.getExpandableListAdapter().getChildView(0, 0, false, null, tasks);
		assertEquals("每日签到", ((TextView) row.findViewById(R.id.task_child_title)).getText().toString());
		assertEquals("0/1", ((TextView) row.findViewById(R.id.task_child_progress)).getText().toString());
	}

	@Test
	public void dayLabelListOpensTheChosenDay() throws Exception {
		MyCalendarListActivity a = Me.start(MyCalendarListActivity.class, new Intent());
		ListView list = dayLabels(a);
		assertEquals("十月初三", ((TextView) list.findViewById(R.id.template_lunar_calendar)).getText().toString()); // the newest row's lunar date
		list.performItemClick(null, 2, 2);
		assertEquals("王维", ((CalendarBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("calendar")).autor);
		Me.leavesByBack(a);
	}

	@Test
	public void dayLabelCacheHoldingAnotherObjectIsLoadedAfresh() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit()
				.putString("my_calendar_list_refresh", viva.ch.util.DateUtil.parserTimeLongToYmd(System.currentTimeMillis())).commit();
		viva.ch.util.FileUtil.instance().writeObjectToFile("my_calendar_list", new java.util.Date()); // not a day label list
		assertTrue(dayLabels(Me.start(MyCalendarListActivity.class, new Intent())).getCount() > 2);
	}

	@Test
	public void dayLabelPullRefreshPutsTheNewerEntryAboveTheCachedOne() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit()
				.putString("my_calendar_list_refresh", viva.ch.util.DateUtil.parserTimeLongToYmd(System.currentTimeMillis())).commit();
		CalendarList cached = new CalendarList(); // loaded today before 苏轼's label (stubs/data/calendars.json) came
		CalendarBean wang = new CalendarBean();
		wang.parseJson(new org.json.JSONObject().put("author", "王维").put("rdate", "2023-11-14").put("lunarDate", "癸卯年#十月初二"));
		cached.calendarBeanList = new ArrayList<CalendarBean>(java.util.Collections.singletonList(wang));
		cached.oldTimeStamp = cached.newTimeStamp = "1699920000000";
		viva.ch.util.FileUtil.instance().writeObjectToFile("my_calendar_list", cached);
		MyCalendarListActivity a = Me.start(MyCalendarListActivity.class, new Intent());
		XListView list = (XListView) a.findViewById(R.id.my_calendar_list_view);
		final android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		a.onRefresh(list);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "苏轼".equals(((CalendarBean) rows.getItem(0)).autor);
			}
		});
		assertEquals(2, rows.getCount());
		assertEquals("王维", ((CalendarBean) rows.getItem(1)).autor);
	}

	@Test
	public void dayLabelListFooterTapOpensNothing() throws Exception {
		MyCalendarListActivity a = Me.start(MyCalendarListActivity.class, new Intent());
		ListView list = dayLabels(a);
		list.performItemClick(null, list.getCount() - 1, 0); // the footer row below the last entry
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void helpTaskRulesVCoinsAndCallCentre() throws Exception {
		Me.login("13800000001");
		Me.waitShows(Me.root(Me.host(4)), "使用指南");
		WebView w = (WebView) Me.start(TaskInfomationActivity.class, new Intent()).findViewById(R.id.user_helper_wb);
		assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("mission-android.html"));
		assertEquals("我的V币", ((TextView) Me.host(new VbFragment()).findViewById(R.id.me_title)).getText().toString());
		Activity c = Me.host(CallCenterFragment.newInstance());
		Shown.tap(c.findViewById(R.id.iv_wx_icon));
		ClipboardManager cb = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cb.getPrimaryClip().getItemAt(0).getText().length() > 0);
	}
}
