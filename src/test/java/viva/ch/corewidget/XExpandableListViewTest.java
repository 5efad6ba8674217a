package viva.ch.corewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.GetViewTypeUtil;
import viva.ch.widget.Template214View;
import viva.ch.widget.XExpandableListView;

/** The pull-to-refresh list: a pull past the header's height refreshes, a short one does not; the footer loads more. Template rows lay out. */
@RunWith(RobolectricTestRunner.class)
public class XExpandableListViewTest {

	private int refreshes;
	private int loads;

	@Test
	public void pullRefreshesOnlyPastHeaderAndFooterLoadsMore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XExpandableListView list = shownList(activity, 1);

		// header is 60dp; a 50px drag grows it by about 28px: no refresh
		pull(list, 50);
		assertEquals(0, refreshes);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// a 400px drag grows it past its height: refresh
		pull(list, 400);
		assertEquals(1, refreshes);

		list.mFooterView.performClick();
		assertEquals(1, loads);
	}

	@Test
	public void aPullUpAtTheBottomLoadsMore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XExpandableListView list = shownList(activity, 40);
		list.setEnableLoadMore(true);
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();

		// at the last row a 300px pull up stretches the footer past PULL_LOAD_MORE_DELTA: load more
		pull(list, -300);
		assertEquals(1, loads);
		// a frame after the scroll-back's 400ms draws the footer back to its place
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(0, list.mFooterView.getBottomMargin());
	}

	/** A shown list of empty groups that counts its refreshes and loads, with pull-to-load on. */
	private XExpandableListView shownList(Activity activity, int groupCount) {
		XExpandableListView list = new XExpandableListView(activity);
		list.setXListViewListener(new XExpandableListView.IXListViewListener() {
			@Override
			public void onRefresh(XExpandableListView view) {
				refreshes++;
			}

			@Override
			public void onLoadMore(XExpandableListView view) {
				loads++;
			}
		});
		list.setPullLoadEnable(true);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < groupCount; i++) {
			groups.add(Collections.singletonMap("t", "g" + i));
			children.add(new ArrayList<Map<String, String>>());
		}
		list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_list_item_1,
				new String[] { "t" }, new int[] { android.R.id.text1 }, children, android.R.layout.simple_list_item_1,
				new String[] { "t" }, new int[] { android.R.id.text1 }));
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();
		return list;
	}

	private static void pull(View v, float distance) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance / 2, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void templateRowsLayOutTheirCoversInTheParentsTheirSizesNeed() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TopicBlock covers = new TopicBlock();
		covers.setTemplate(149);
		TopicBlock big = new TopicBlock();
		big.setTemplate(206);
		covers.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item(149, "1"))));
		big.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item(206, "2"))));
		TopicInfoListAdapter rows = new TopicInfoListAdapter(activity, Arrays.asList(covers, big), "1");
		// three covers side by side, then one big picture, each at the size its template gives it
		View three = laidOut(rows.getView(0, null, new ListView(activity)));
		View cover = three.findViewById(R.id.template149_imagethree);
		assertEquals(cover.getLayoutParams().width, cover.getWidth());
		View picture = laidOut(rows.getView(1, null, new ListView(activity))).findViewById(R.id.tempalte206_bigimg);
		assertEquals(picture.getLayoutParams().height, picture.getHeight());

		// a magazine brand row (template 216) lists its brands' covers
		TopicBlock brands = new TopicBlock();
		brands.setTemplate(216);
		brands.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item(216, "3"), item(216, "4"))));
		rows.resetData(Arrays.asList(brands));
		RecyclerView list = (RecyclerView) laidOut(rows.getView(0, null, new ListView(activity)))
				.findViewById(R.id.item_recycler_listview);
		View brand = list.getChildAt(0).findViewById(R.id.tempalte217_magazine_list_item_cover_img);
		assertEquals(brand.getLayoutParams().height, brand.getHeight());

		// a block's title row (template 107) shows the block name it is given
		View titleRow = new GetViewTypeUtil(activity, "1").getView(null, new String[] { "Brands", "" }, 107, 0,
				activity);
		assertEquals("Brands",
				((TextView) laidOut(titleRow).findViewById(R.id.template107_title_textview)).getText().toString());

		// a feed row's menu (template 143): share and delete lie in the box the code colours, the popup no taller than it
		TopicBlock feed = new TopicBlock();
		feed.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item(143, "5"))));
		View row = new TopicInfoListAdapter(activity, Arrays.asList(feed), "143_1").getView(0, null, new ListView(activity));
		activity.setContentView(row);
		Shown.tap(row.findViewById(R.id.mine_feed_more_img));
		View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), box = menu.findViewById(R.id.mine_feed_popu_layout);
		assertTrue(box.getBackground() != null && menu.findViewById(R.id.mine_feed_share_img).getParent() == box
				&& menu.findViewById(R.id.mine_feed_delete_img).getParent() == box && menu.getRootView().getHeight() <= box.getHeight());
	}

	@Test
	public void aTopicBlockOfTwoItemsLeavesItsThirdTileWithoutAnItem() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		TopicBlock two = new TopicBlock();
		two.setTemplate(20005);
		two.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item(20005, "1"), item(20005, "2"))));
		View row = new TopicInfoListAdapter(activity, Arrays.asList(two), "1").getView(0, null, new ListView(activity));
		activity.setContentView(row);
		// a tap on the tile no item fills opens nothing (it crashed on the missing item)
		row.findViewById(R.id.template20005_relativelayout_right).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aReusedCollectedRowGivesUpTheItemItNowShows() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final List<TopicItem> givenUp = new ArrayList<TopicItem>();
		TimeLineViewController collected = new TimeLineViewController(activity, new TopicInfoListAdapter.OnCollectStateChangeLitener() {
			@Override
			public void onColectClick(TopicItem topicItem, boolean correct) {
				givenUp.add(topicItem);
			}
		});
		Template214View row = (Template214View) LayoutInflater.from(activity).inflate(R.layout.template214, null);
		TopicItem first = item(214, "1"), second = item(214, "2");
		first.setCollect(true);
		second.setCollect(true);
		row.getData(collected, 0, 0);
		row.getData(first, new Bundle(), null, "");
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// the row now shows the second collected item: confirming gives up that one, the first stays collected
		row.getData(second, new Bundle(), null, "");
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertEquals(Arrays.asList(second), givenUp);
		assertTrue(first.isCollect());
	}

	private static TopicItem item(int template, String id) {
		TopicItem item = new TopicItem();
		item.setTemplate(template);
		item.setTitle("t" + id);
		item.setUrl(id);
		item.setImg("http://127.0.0.1/" + id + "a.jpg");
		item.setImage02("http://127.0.0.1/" + id + "b.jpg");
		item.setImage03("http://127.0.0.1/" + id + "c.jpg");
		return item;
	}

	private static View laidOut(View row) {
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1080, row.getMeasuredHeight());
		return row;
	}
}
