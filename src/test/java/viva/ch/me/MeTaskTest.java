package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.activity.MeHandleFragmentActivity;
import viva.ch.activity.MyCalendarListActivity;
import viva.ch.activity.TaskAcitvity;
import viva.ch.bean.CalendarBean;

/** Tasks, the prop shop and the day labels of the personal centre against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTaskTest {

	private static View root(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void taskListShowsTheStandInsTasks() throws Exception {
		Me.login("13800000001");
		TaskAcitvity a = Robolectric.buildActivity(TaskAcitvity.class).setup().get();
		final View list = a.findViewById(R.id.task_list_layout_show_detail_list);
		Me.waitRow(list, "发表一条评论");
		assertTrue(Me.row(list, "发表一条评论"));
	}

	@Test
	public void propertyShopListsTheGoodsForSale() throws Exception {
		Me.login("13800000001");
		Intent i = new Intent().putExtra("toIndexView", 3);
		MeHandleFragmentActivity a = Robolectric.buildActivity(MeHandleFragmentActivity.class, i).setup().get();
		final View list = a.findViewById(R.id.me_property_lv);
		Me.waitRow(list, "金色头冠");
		assertTrue(Me.row(list, "金色头冠"));
	}

	@Test
	public void dayLabelListOpensTheChosenDay() throws Exception {
		final MyCalendarListActivity a = Robolectric.buildActivity(MyCalendarListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.my_calendar_list_view);
		Me.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		list.performItemClick(null, 2, 2);
		Intent day = shadowOf(a).getNextStartedActivity();
		assertEquals("王维", ((CalendarBean) day.getSerializableExtra("calendar")).autor);
	}
}
