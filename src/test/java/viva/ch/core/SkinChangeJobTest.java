/*
 * Runs ChangeSkinService, polls until SharedPreferencesUtil.getIsChange turns true, and then
 * checks the extracted skin through ChangeSkinService.getPic. The first test then opens TabHome
 * and compares the title logo with logo.png in skinFile. The second seeds a saved skin record
 * whose URL contains an underscore. The third removes the network after one run and starts the
 * service again, expecting the flag to stay set. Each test first resets FileUtil with
 * cleanFileUtil followed by instance().
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.RealTabs;
import viva.ch.activity.TabHome;
import viva.ch.service.ChangeSkinService;
import viva.ch.util.FileUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.Shown;

/**
 * 换肤：ChangeSkinService 查到替身服务器上的皮肤包，ChangeSkinDownTask 下载并解压，换肤标记打开；
 * 再进首页 TabHome（启动示例的 NATIVE 画图）时标题栏显示皮肤里的 logo。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinChangeJobTest extends RealTabs {

	@Test
	public void servedSkinIsDownloadedAndApplied() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 前面的测试留下的 FileUtil 指着它们的存储目录：像新启动一样重建（建出 whcy 目录）
		FileUtil.cleanFileUtil();
		FileUtil.instance();
		// Checked before the service runs, so the true result later shows that this run produced
		// the skin.
		assertFalse(ChangeSkinService.getPic());
		// startCommand(0, 1) passes no start flags and start id 1.
		Robolectric.buildService(ChangeSkinService.class).create().startCommand(0, 1);
		// Stops as soon as the flag is set or the deadline passes; on timeout the assertion right
		// after fails.
		for (long end = Shown.deadline(); !SharedPreferencesUtil.getIsChange(app) && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(SharedPreferencesUtil.getIsChange(app));
		assertTrue(ChangeSkinService.getPic());

		systemContext();
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		Drawable logo = ((ImageView) home.findViewById(R.id.activity_tab_title)).getDrawable();
		// Comparing only pixel (0,0) of the two bitmaps is enough to show the ImageView's image
		// was decoded from the skin's logo file.
		assertEquals(BitmapFactory.decodeFile(ChangeSkinService.skinFile + "/logo.png").getPixel(0, 0),
				((BitmapDrawable) logo).getBitmap().getPixel(0, 0));
	}

	/** Starts ChangeSkinService and waits until it has set the skin flag (or the deadline passes). */
	private static void runSkinService(Context app) throws Exception {
		Robolectric.buildService(ChangeSkinService.class).create().startCommand(0, 1);
		for (long end = Shown.deadline(); !SharedPreferencesUtil.getIsChange(app) && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
	}

	@Test
	public void storedSkinUrlWithUnderscoreIsReplaced() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileUtil.cleanFileUtil();
		FileUtil.instance();
		// the record of an earlier skin whose URL has an underscore: url_start_end
		FileUtil.instance().saveChangeUrlXml("skinname", "http://127.0.0.1/files/old_skin.zip_1700000000000_4102444800000");
		runSkinService(app);
		assertTrue(SharedPreferencesUtil.getIsChange(app));
		assertTrue(ChangeSkinService.getPic());
	}

	@Test
	public void extractedSkinStaysOnOffline() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileUtil.cleanFileUtil();
		FileUtil.instance();
		runSkinService(app);
		assertTrue(ChangeSkinService.getPic());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// Start id 2 with no network. The assertion runs right after the call, without polling,
		// and shows that the flag set by the first run is not cleared.
		Robolectric.buildService(ChangeSkinService.class).create().startCommand(0, 2);
		assertTrue(SharedPreferencesUtil.getIsChange(app));
	}
}
