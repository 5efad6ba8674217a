/*
 * Drives the download screen's background panel and the cache-clearing service. The first test
 * opens the settings popup, picks the background entry, then checks that choosing the black1
 * background is saved in preferences and that tapping the empty area removes the panel. The second
 * test fills a cache folder with one picture and hands its path to the service.
 */
package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.activity.DownloadActivity;
import viva.ch.fragment.download.BackgroundSettingFragment;
import viva.ch.magazine.ClearCacheService;
import viva.ch.util.SharedPreferencesUtil;

/** The download screen's background panel, and the cache-clearing service (started by its manifest entry). */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {

	@Test
	public void backgroundPanelOfTheDownloadScreenKeepsTheChosenBackground() throws Exception {
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		screen.findViewById(R.id.activity_download_shezhi).performClick();
		// The popup is fetched from the application shadow, not the activity's views, and the
		// background entry is found in its content view.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.activity_download_change).performClick();
		// Runs the queued fragment transaction so the content container holds the panel before the
		// check.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BackgroundSettingFragment);

		screen.findViewById(R.id.change_background_black1).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing black1 is expected to be stored as 3, read back through the screen's context.
		assertEquals(3, SharedPreferencesUtil.getChangeBackgound(screen));
		screen.findViewById(R.id.change_background_empty).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	public void clearCacheServiceDeletesTheGivenCache() throws Exception {
		// Builds vmag/5001 under the app cache with a 1/1.jpg file inside it.
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vmag/5001");
		new File(cache, "1").mkdirs();
		Files.write(new File(cache, "1/1.jpg").toPath(), MagazineFileTest.JPEG);
		// Calls onStartCommand directly with start id 1, and the deletion is awaited by polling.
		Robolectric.buildService(ClearCacheService.class).create().get().onStartCommand(
				new Intent().putExtra(ClearCacheService.KEY_CACHE_PATH, cache.getPath()), 0, 1);
		final File picture = new File(cache, "1/1.jpg");
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !picture.exists();
			}
		});
		// waitFor gives up silently at its deadline, so this assertion is what fails if the file
		// remains.
		assertFalse(picture.exists());
	}
}
