package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.DownloadActivity;
import viva.ch.activity.VPlayerActivity;
import viva.ch.adapter.DownloadListAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.download.Download;
import viva.ch.download.DownloadGroup;
import viva.ch.download.DownloadService;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.AppUtil;

/**
 * Downloads: the service fetches a magazine file from the stand-in; the download screen lists it and
 * a tap on its cover opens the reader on the file. The user is signed in (the launcher logs a
 * visitor in): the screen keeps a placeholder row for user 0 and clears that user's records.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void serviceDownloadsAMagazineThatTheDownloadScreenLists() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastId", 1).commit();
		final byte[] file = MagazineFileTest.oldMagazine("vmag2001");
		MagazineItem item = new MagazineItem(new JSONObject().put("id", "5002").put("type", 2)
				.put("brandname", "城市画报").put("catpion", "2023年第12期").put("url", MagReaderTest.serve(file)));
		DownloadService.startDownload(RuntimeEnvironment.getApplication(), item);
		Intent command = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		org.robolectric.android.controller.ServiceController<DownloadService> service = Robolectric
				.buildService(DownloadService.class, command).create().startCommand(0, 1);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Download d = DAOFactory.getDownloadDAO().getDownload("5002");
				return d != null && d.getStatus() == Download.FINISH;
			}
		});
		// an issue whose file the stand-in lacks fails: its cell keeps the ring with the failure
		DownloadService.startDownload(RuntimeEnvironment.getApplication(), new MagazineItem(new JSONObject()
				.put("id", "5001").put("type", 2).put("url", viva.ch.app.VivaApplication.SERVER + "/files/none")));
		service.withIntent(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.startCommand(0, 2);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Download d = DAOFactory.getDownloadDAO().getDownload("5001");
				return d != null && d.getStatus() == Download.ERROR;
			}
		});
		Download done = DAOFactory.getDownloadDAO().getDownload("5002");
		assertEquals(Download.FINISH, done.getStatus());
		assertArrayEquals(file, Files.readAllBytes(new File(done.getDestMagUri()).toPath()));

		final DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.activity_download_listview);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(Shown.rows(list));
		// the newest first: the failed issue's ring is laid out, the finished one's hidden
		android.view.ViewGroup cells = (android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1);
		View ring = cells.getChildAt(0).findViewById(R.id.download_item_cover_progress);
		assertTrue(ring.getVisibility() == View.VISIBLE && ring.getHeight() > 0);
		// the cover's layers lie over each other: a cell is shorter than the screen
		assertTrue(cells.getChildAt(0).getHeight() < screen.getWindow().getDecorView().getHeight());
		final CountDownLatch busy = new CountDownLatch(1); // a busy phone: the background queue held
		AppUtil.startUnImportTask(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		cells.getChildAt(1).findViewById(R.id.download_item_cover_img).performClick();
		Intent reader = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(VPlayerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(done.getDestMagUri(), reader.getStringExtra(VPlayerActivity.KEY_MAGAZINE_PATH));
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		busy.countDown();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 2; g++) { // the opened issue moved to 已读 at once, the other still 未读
			DownloadGroup group = (DownloadGroup) list.getExpandableListAdapter().getGroup(g);
			boolean read = "5002".equals(group.getList().get(0).getMagItem().getId());
			assertEquals(read, "已读".equals(group.getTextName()));
			// the unread issue's cover bears the unread mark, the read one's none (its row scrolled to)
			int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
			list.setSelection(row);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			View mark = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.download_item_read_type);
			assertEquals(!read, mark.isShown() && mark.getWidth() > 0);
		}
		// the settings button's menu: its 排序 entry opens the order dialog, on a panel
		Shown.tap(screen.findViewById(R.id.activity_download_shezhi));
		assertTrue(Shown.onPanel(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())); // the menu on a panel
		Shown.tap(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.activity_download_order));
		android.app.Dialog order = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(Shown.onPanel(order.findViewById(R.id.activity_download_order_time_text)));
		for (int[] c : new int[][] {{R.id.activity_download_order_time_radio, R.id.activity_download_order_time_text},
				{R.id.activity_download_order_leixing_radio, R.id.activity_download_order_leixing_text}}) { // one 48dp row a choice: its radio (no word of its own) beside its word
			TextView radio = (TextView) order.findViewById(c[0]);
			assertTrue(radio.getText().length() == 0 && Shown.beside(radio, order.findViewById(c[1])) && ((View) radio.getParent()).getHeight() == viva.ch.util.AndroidUtil.dip2px(screen, 48));
		}
		Shown.touch((View) order.findViewById(R.id.activity_download_order_leixing_radio).getParent()); // a touch at the 按类型 row's centre sorts by type
		assertEquals(2, viva.ch.util.SharedPreferencesUtil.getOrder(screen));
		order.dismiss();
		// the settings button's menu: its 删除 entry turns the screen to choosing what to delete
		Shown.tap(screen.findViewById(R.id.activity_download_shezhi));
		TextView delete = (TextView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.activity_download_delete);
		assertEquals("删除", delete.getText().toString());
		Shown.tap(delete);
		assertEquals(viva.ch.util.AndroidUtil.dip2px(screen, 48), delete.getHeight()); // a 48dp row
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_download_shezhi_linear).getVisibility());
		Shown.tap(screen.findViewById(R.id.activity_download_shezhi_shezhi)); // 全选's menu, on a panel
		assertTrue(Shown.onPanel(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
	}

	/** The download screen of user 2 listing just finished issues of these ids, all unread, in one group. */
	private static ExpandableListView listed(String... ids) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastId", 2).commit();
		DAOFactory.getDownloadDAO().deleteAllDownload();
		for (String id : ids) {
			Download d = new Download(new MagazineItem(new JSONObject().put("id", id).put("type", 2).put("brandname", "城市画报")));
			d.setStatus(Download.FINISH);
			DAOFactory.getDownloadDAO().addDownload(d);
		}
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.activity_download_listview);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		assertTrue(Shown.rows(list));
		return list;
	}

	@Test
	public void aCellReusedForAPickedIssueDoesNotPickTheIssueItShowedBefore() throws Exception {
		ExpandableListView list = listed("5101", "5102", "5103", "5104");
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		adapter.setVisibilityCheckBox(View.INVISIBLE); // choosing what to delete
		ViewGroup second = (ViewGroup) adapter.getChildView(0, 1, false, null, list);
		second.getChildAt(0).findViewById(R.id.download_item_cover_img).performClick(); // the fourth issue picked
		ViewGroup first = (ViewGroup) adapter.getChildView(0, 0, false, null, list);
		adapter.getChildView(0, 1, false, first, list); // scrolled: the first row's view now shows the second row
		assertTrue(adapter.getWillRemoveDownloads().contains(adapter.getGroupList().get(0).getList().get(3)));
		assertFalse(adapter.getWillRemoveDownloads().contains(adapter.getGroupList().get(0).getList().get(0)));
	}

	@Test
	public void aLongPressOnACoverPicksItsIssueAndItsReleaseDoesNotUndoIt() throws Exception {
		ExpandableListView list = listed("5201");
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		Download issue = adapter.getGroupList().get(0).getList().get(0);
		View cover = ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).findViewById(R.id.download_item_cover_img);
		assertTrue(Shown.reachable(cover));
		assertTrue(cover.performLongClick()); // consumed, so lifting the finger is no click
		assertTrue(adapter.getWillRemoveDownloads().contains(issue));
	}

	@Test
	public void aCoverTappedWhilePickingPutsItsIssueOnTheDeleteListOnce() throws Exception {
		ExpandableListView list = listed("5501");
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		adapter.setVisibilityCheckBox(View.INVISIBLE); // choosing what to delete
		ViewGroup row = (ViewGroup) adapter.getChildView(0, 0, false, null, list);
		row.getChildAt(0).findViewById(R.id.download_item_cover_img).performClick();
		assertEquals(1, adapter.getWillRemoveDownloads().size());
	}

	@Test
	public void theTotalSentWhilePickingCountsEachIssueOnceHoweverOftenTheListAsks() throws Exception {
		final ExpandableListView list = listed("5601", "5602");
		final DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		adapter.setReadType(adapter.getGroupList().get(0).getList().get(1)); // one issue read: two groups
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getGroupCount() == 2;
			}
		});
		adapter.setVisibilityCheckBox(View.INVISIBLE); // choosing what to delete
		for (int i = 0; i < 3; i++) {
			adapter.getChildrenCount(1); // the list and its pinned header ask while scrolling
		}
		ViewGroup row = (ViewGroup) adapter.getChildView(1, 0, false, null, list);
		row.getChildAt(0).findViewById(R.id.download_item_cover_img).performClick();
		java.util.List<Intent> sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.get(sent.size() - 1).getIntExtra("b", -1));
	}

	@Test
	public void aReloadChangesTheShownListOnlyOnTheMainThread() throws Exception {
		ExpandableListView list = listed("5701", "5702", "5703");
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		Download added = new Download(new MagazineItem(new JSONObject().put("id", "5704").put("type", 2)));
		added.setStatus(Download.FINISH);
		DAOFactory.getDownloadDAO().addDownload(added);
		((viva.ch.fragment.download.DownloadContentFragment) ((DownloadActivity) list.getContext()).getSupportFragmentManager()
				.findFragmentByTag(viva.ch.fragment.download.DownloadContentFragment.TAG)).aaTime();
		org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
		for (long end = Shown.deadline(); main.isIdle() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20); // the reload's worker has read the records and handed them to the main thread
		}
		assertEquals(3, adapter.getGroupList().get(0).getList().size()); // the rows the list shows are untouched meanwhile
		main.idle();
		assertEquals(4, adapter.getGroupList().get(0).getList().size());
	}

	@Test
	public void aFileTheServerCutsShortIsNotFinished() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastId", 2).commit();
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
				} catch (Exception e) {
				}
			}
		}.start();
		DownloadService.startDownload(RuntimeEnvironment.getApplication(), new MagazineItem(new JSONObject().put("id", "5301")
				.put("type", 2).put("url", "http://127.0.0.1:" + server.getLocalPort() + "/files/cut")));
		Robolectric.buildService(DownloadService.class, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().startCommand(0, 1);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Download d = DAOFactory.getDownloadDAO().getDownload("5301");
				return d != null && (d.getStatus() == Download.FINISH || d.getStatus() == Download.ERROR);
			}
		});
		server.close();
		Download d = DAOFactory.getDownloadDAO().getDownload("5301");
		assertEquals(Download.ERROR, d.getStatus());
		assertFalse(new File(d.getDestMagUri()).exists());
	}
}
