package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.ads.StartAds;
import viva.ch.StandInListener;
import viva.ch.activity.VPlayerActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.app.VivaApplication;
import viva.ch.magazine.PageAdFragment;
import viva.ch.magazine.VPlayerPageFragment;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.FileUtil;

/**
 * The magazine reader: an old-format file served by the stand-in (read by byte ranges) and the same
 * file as a download; the stand-in's MAG_INTER ad (stubs/data/ads.json, page 2) is inserted.
 */
@RunWith(RobolectricTestRunner.class)
public class MagReaderTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Puts bytes on the stand-in (its upload route) and gives their address. */
	static String serve(byte[] bytes) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(VivaApplication.SERVER + "/x1/api/upload/image").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(bytes);
		out.close();
		InputStream in = c.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(answer).getJSONArray("data").getString(0);
	}

	static VPlayerActivity open(Intent intent) throws Exception {
		final VPlayerActivity reader = Robolectric.buildActivity(VPlayerActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
				return pager.getAdapter() != null;
			}
		});
		return reader;
	}

	@Test
	public void readsAMagazineFromTheServerWithItsAdAndFromADownloadedFile() throws Exception {
		byte[] file = MagazineFileTest.oldMagazine("vmag2001");
		MagazineItem item = new MagazineItem(new JSONObject().put("id", "5001").put("type", 2)
				.put("brandname", "城市画报").put("url", serve(file)));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StartAds.loaded(); // the ads the app's start loads in the background

		VPlayerActivity.invokeOnline(from, item);
		VPlayerActivity reader = open(shadowOf(from).getNextStartedActivity());
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
		// catalog, cover, the ad before magazine page 2, back cover
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(Shown.rows(pager));
		assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof VPlayerPageFragment);
		assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof PageAdFragment);

		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "5001.vmag");
		FileOutputStream out = new FileOutputStream(local);
		out.write(file);
		out.close();
		VPlayerActivity.invokeLocal(from, item, local.getPath(), 2);
		reader = open(shadowOf(from).getNextStartedActivity());
		pager = (ViewPager) reader.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// a downloaded file's bar: 设置, 目录 and 返回 side by side in one 48dp row
		assertTrue(Shown.beside(reader.findViewById(R.id.setting), reader.findViewById(R.id.old_catalog)));
		assertTrue(Shown.beside(reader.findViewById(R.id.old_catalog), reader.findViewById(R.id.old_back)));
		assertEquals(viva.ch.util.AndroidUtil.dip2px(reader, 48), reader.findViewById(R.id.old_back).getHeight());

		// a tapped picture of the page opens the gallery
		final File image = new File(FileUtil.instance().getVmagDir(), "5001/1/1.jpg");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.exists();
			}
		});
		reader.actionPopPictures("1/1.jpg");
		VPlayerGalleryActivity gallery = Robolectric.buildActivity(VPlayerGalleryActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		ViewPager pictures = (ViewPager) gallery.findViewById(R.id.gallery);
		assertEquals(1, pictures.getAdapter().getCount());
		assertTrue(Shown.rows(pictures));
		Shown.tap(gallery.findViewById(R.id.share_picture)); // 分享 opens the share menu
		assertTrue(gallery.getSupportFragmentManager().getFragments().get(0) instanceof viva.ch.fragment.ShareMenuFragment);
	}

	@Test
	public void aPictureOpenedWithoutAShareLinkCopiesNoNullLink() throws Exception {
		// the share menu is one static fragment, which another test of this class leaves open
		org.robolectric.util.ReflectionHelpers.setStaticField(viva.ch.fragment.ShareMenuFragment.class, "fragment", null);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		VPlayerGalleryActivity.invoke(from, 0, new String[] {VivaApplication.SERVER + "/files/a.jpg"}); // as an article's picture
		VPlayerGalleryActivity gallery = Robolectric.buildActivity(VPlayerGalleryActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		Shown.tap(gallery.findViewById(R.id.share_picture));
		Shown.tap(gallery.findViewById(R.id.copy_line)); // 复制链接
		android.content.ClipboardManager clip = (android.content.ClipboardManager) gallery.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void opensAnIssueOfTheStandInByIdWithItsRelatedArticles() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StartAds.loaded();
		// issue 5002 of stubs/data: a new-format file served from stubs/data/files
		final VPlayerActivity reader = open(VPlayerActivity.genIntent(from, "5002", "5"));
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
		// catalog, the two pages and the ad (placed in every magazine) before page 2
		assertEquals(4, pager.getAdapter().getCount());
		final VPlayerPageFragment page = (VPlayerPageFragment) pager.getAdapter().instantiateItem(pager, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView() != null;
			}
		});
		ViewGroup related = (ViewGroup) page.getView().findViewById(R.id.relative_list_container);
		assertEquals(2, related.getChildCount());
		// the page's text has room above its heat button and ads; the related articles one under the other
		assertTrue(Shown.rows(related) && page.getView().findViewById(R.id.vplayer_scroll_view).getHeight() > 0);
		assertTrue(related.getChildAt(1).getTop() >= related.getChildAt(0).getBottom());
		assertEquals("街头穿搭指南", ((TextView) related.getChildAt(0).findViewById(R.id.relative_list_item_title)).getText().toString());
		// 下一页, in the row under the page, turns to the next one
		pager.setCurrentItem(1, false);
		// once its web page has loaded, 微信 under the page shares it (the stand-in has no WeChat installed)
		android.webkit.WebView web = (android.webkit.WebView) page.getView().findViewById(R.id.page_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Shown.tap(page.getView().findViewById(R.id.bottom_left_share));
		assertEquals("没有安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Shown.tap(page.getView().findViewById(R.id.vplayer_down));
		assertEquals(2, pager.getCurrentItem());
		// on a page, the reader's bar: 分享, 下载, 更多, 目录 and 返回 side by side in one 48dp row; 目录 turns to the catalog
		pager.setCurrentItem(1, false);
		int[] bar = {R.id.share, R.id.download, R.id.more, R.id.catalog, R.id.back};
		for (int i = 1; i < bar.length; i++) {
			assertTrue(Shown.beside(reader.findViewById(bar[i - 1]), reader.findViewById(bar[i])));
		}
		assertEquals(viva.ch.util.AndroidUtil.dip2px(reader, 48), reader.findViewById(R.id.catalog).getHeight());
		Shown.tap(reader.findViewById(R.id.more)); // 更多's menu (收藏, 设置) on a panel; tapped again it closes
		assertTrue(Shown.onPanel(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
		Shown.tap(reader.findViewById(R.id.more));
		Shown.tap(reader.findViewById(R.id.catalog));
		assertEquals(0, pager.getCurrentItem());
		// 返回 in the reader's bar leaves it
		Shown.tap(reader.findViewById(R.id.back));
		assertTrue(reader.isFinishing());
	}

	/** The alive page-loading threads of readers (TaskThread's). */
	static java.util.Set<Thread> workThreads() {
		java.util.Set<Thread> out = new java.util.HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("work-thread".equals(t.getName())) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void closingTheReaderEndsItsPageLoadingThread() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StartAds.loaded();
		java.util.Set<Thread> mine = workThreads();
		org.robolectric.android.controller.ActivityController<VPlayerActivity> c = Robolectric.buildActivity(VPlayerActivity.class, VPlayerActivity.genIntent(from, "5002", "5")).setup();
		final VPlayerActivity reader = c.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) reader.findViewById(R.id.viewpager)).getAdapter() != null;
			}
		});
		java.util.Set<Thread> after = workThreads();
		after.removeAll(mine);
		assertEquals(1, after.size());
		c.pause().stop().destroy();
		Thread worker = after.iterator().next();
		worker.join(Shown.deadline() - System.currentTimeMillis());
		assertTrue(!worker.isAlive());
	}

	@Test
	public void aVideoLinkOnAPageWithNoPlayerInstalledLeavesTheReaderOpen() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StartAds.loaded();
		VPlayerActivity reader = open(VPlayerActivity.genIntent(from, "5002", "5"));
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
		final VPlayerPageFragment page = (VPlayerPageFragment) pager.getAdapter().instantiateItem(pager, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView() != null;
			}
		});
		android.webkit.WebView web = (android.webkit.WebView) page.getView().findViewById(R.id.page_webview);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles the video
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, VivaApplication.SERVER + "/files/clip.mp4"));
		assertTrue(!reader.isFinishing());
	}
}
