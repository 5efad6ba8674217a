package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.DownloadActivity;
import viva.ch.db.DAOFactory;
import viva.ch.download.Download;
import viva.ch.download.DownloadService;
import viva.ch.fragment.download.BackgroundSettingFragment;
import viva.ch.magazine.ClearCacheService;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.SharedPreferencesUtil;

/** Downloads: the service fetches a magazine file from the stand-in; the download screen lists it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void serviceDownloadsAMagazineThatTheDownloadScreenLists() throws Exception {
		final byte[] file = MagazineFileTest.oldMagazine("vmag2001");
		MagazineItem item = new MagazineItem(new JSONObject().put("id", "5002").put("type", 2)
				.put("brandname", "城市画报").put("catpion", "2023年第12期").put("url", MagReaderTest.serve(file)));
		DownloadService.startDownload(RuntimeEnvironment.getApplication(), item);
		Intent command = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, command).create().startCommand(0, 1);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Download d = DAOFactory.getDownloadDAO().getDownload("5002");
				return d != null && d.getStatus() == Download.FINISH;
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
	}

	@Test
	public void backgroundPanelOfTheDownloadScreenKeepsTheChosenBackground() throws Exception {
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		screen.findViewById(R.id.activity_download_shezhi).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.activity_download_change).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BackgroundSettingFragment);

		screen.findViewById(R.id.change_background_black1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, SharedPreferencesUtil.getChangeBackgound(screen));
		screen.findViewById(R.id.change_background_empty).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	public void clearCacheServiceDeletesTheGivenCache() throws Exception {
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vmag/5001");
		new File(cache, "1").mkdirs();
		Files.write(new File(cache, "1/1.jpg").toPath(), MagazineFileTest.JPEG);
		Robolectric.buildService(ClearCacheService.class).create().get().onStartCommand(
				new Intent().putExtra(ClearCacheService.KEY_CACHE_PATH, cache.getPath()), 0, 1);
		final File picture = new File(cache, "1/1.jpg");
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !picture.exists();
			}
		});
		assertFalse(picture.exists());
	}
}
