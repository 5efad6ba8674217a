package viva.ch.mag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.RealTabs;
import viva.ch.Shown;
import viva.ch.ads.StartAds;
import viva.ch.StandInListener;
import viva.ch.activity.ComicListActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.ComicPictureActivity;
import viva.ch.activity.TabHome;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.comic.ComicArticleMoreFragment;
import viva.ch.fragment.comic.ComicPicturePageFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.service.ComicDownloadService;
import viva.ch.util.ComicDownLoadUtil;
import viva.ch.util.SharedPreferencesUtil;

/**
 * Comics (stubs/data comics, chapters): the comic row of the reader home's feed (TabHome, the tab
 * shadows of RealTabs) opens the list of a group, then a comic's chapters, a chapter's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ComicTest extends RealTabs {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void listOpensAComicWhoseChapterShowsItsPictures() throws Exception {
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		TabHome home = Robolectric.buildActivity(TabHome.class).setup().get();
		// the "男生" button of the comic row in the feed of the current page (stubs/data channels, block 43)
		View boys = null;
		for (long end = Shown.deadline(); boys == null && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			boys = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.template101_btn_left);
			Thread.sleep(50);
		}
		boys.performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(1, start.getIntExtra("group", 0));
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// the comic screens on the default screen height (the feed above needed a taller one)
		RuntimeEnvironment.setQualifiers("h470dp");
		final ComicListActivity list = Robolectric.buildActivity(ComicListActivity.class, start).setup().get();
		final ListView comics = (ListView) list.findViewById(R.id.activity_comic_listview);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comics.getAdapter() != null && comics.getAdapter().getCount() > 2;
			}
		});
		// header, the one comic of group 1, footer
		assertEquals(3, comics.getAdapter().getCount());
		assertTrue(Shown.rows(comics));
		comics.performItemClick(null, 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("9001", next.getStringExtra("comicId"));

		Intent toComic = next;
		final ComicPageActivity page = Robolectric.buildActivity(ComicPageActivity.class, next).setup().get();
		final ListView chapters = (ListView) page.findViewById(R.id.listview);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chapters.getAdapter() != null && chapters.getAdapter().getCount() == 4;
			}
		});
		assertEquals("星夜列车", ((TextView) page.findViewById(R.id.view_item_comic_title)).getText().toString());
		// the description starts under the column beside the cover (it ends in 开始阅读), the taller of the two
		assertTrue(Shown.above(page.findViewById(R.id.view_item_comic_btn_read), page.findViewById(R.id.view_item_comic_desc)));
		assertEquals(4, chapters.getAdapter().getCount());
		assertTrue(Shown.rows(chapters));
		chapters.performItemClick(null, 0, 0);
		next = shadowOf(page).getNextStartedActivity();
		assertNotNull(next);

		final ComicPictureActivity picture = Robolectric.buildActivity(ComicPictureActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) picture.findViewById(R.id.viewpager);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		assertEquals(next.getStringExtra("id"), picture.getArticleId());
		// the chapter's two pictures, then the page of more chapters
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(Shown.rows(pager));
		assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ComicPicturePageFragment);
		assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof ComicArticleMoreFragment);
		// the first picture is fetched from the stand-in's files into the cache the page shows it from
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlideUtil.getImageCacheFile(VivaApplication.SERVER + "/files/c1.png").exists();
			}
		});
		assertTrue(GlideUtil.getImageCacheFile(VivaApplication.SERVER + "/files/c1.png").exists());
		assertEquals("1 / 2", ((TextView) picture.findViewById(R.id.page_index)).getText().toString());
		// and draws it over the whole page: the zoomable view reads the file's size (its exif too) in the
		// background, then decodes the picture when drawn
		final View shown = ((ComicPicturePageFragment) pager.getAdapter().instantiateItem(pager, 0)).getView()
				.findViewById(R.id.picture_scale_img);
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shown.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
				return ((SubsamplingScaleImageView) shown).isImageLoaded();
			}
		});
		assertTrue(((SubsamplingScaleImageView) shown).isImageLoaded());
		assertEquals(pager.getHeight(), shown.getHeight());

		// the picture screen keeps the reading place (ComicDownLoadUtil) and starts ComicDownloadService,
		// whose countdown asks the screen for its download popup
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ComicDownloadService.class.getName(), service.getComponent().getClassName());
		ServiceController<ComicDownloadService> sc = Robolectric.buildService(ComicDownloadService.class, service).create();
		sc.get().onStart(service, 1);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(Shown.onPanel(popup)); // its size and buttons on a panel
		assertTrue(Shown.beside(popup.getContentView().findViewById(R.id.pop_comic_down_btnclose), popup.getContentView().findViewById(R.id.pop_comic_down_btn)));
		popup.getContentView().findViewById(R.id.pop_comic_down_btnclose).performClick();
		assertTrue(!popup.isShowing());
		assertTrue(SharedPreferencesUtil.getComicClose(picture));

		ComicPageActivity again = Robolectric.buildActivity(ComicPageActivity.class, toComic).setup().get();
		assertEquals("继续阅读", ((TextView) again.findViewById(R.id.view_item_comic_btn_read)).getText().toString());
		assertEquals(next.getStringExtra("id"), ComicDownLoadUtil.getData(again).get(0).getChapterId());
		// the end page, swiped to: 微信 shares the chapter (the stand-in has no WeChat installed)
		pager.setCurrentItem(2, false);
		View end = ((ComicArticleMoreFragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
		assertEquals("下一话", ((TextView) end.findViewById(R.id.comic_more_backward)).getText().toString()); // the first of two chapters
		assertTrue(Shown.reachable(end.findViewById(R.id.comic_more_backward)));
		// 上一话 beside 下一话, each a 48dp button
		assertTrue(Shown.beside(end.findViewById(R.id.comic_more_forward), end.findViewById(R.id.comic_more_backward)));
		assertTrue(end.findViewById(R.id.comic_more_forward).getHeight() >= viva.ch.util.AndroidUtil.dip2px(picture, 48));
		assertTrue(end.findViewById(R.id.comic_more_backward).getHeight() >= viva.ch.util.AndroidUtil.dip2px(picture, 48));
		Shown.tap(end.findViewById(R.id.bottom_left_share));
		assertEquals("没有安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// under the share row the other comics, newest update first (9003 begun before 9002, updated after); a touch on the first opens its page, which shows it
		ViewGroup more = (ViewGroup) picture.findViewById(R.id.relative_list_container);
		assertEquals(2, more.getChildCount());
		assertTrue(((TextView) more.getChildAt(0).findViewById(R.id.relative_list_item_subtitle)).getText().toString().compareTo(((TextView) more.getChildAt(1).findViewById(R.id.relative_list_item_subtitle)).getText().toString()) > 0);
		assertTrue(more.getChildAt(0).getHeight() >= viva.ch.util.AndroidUtil.dip2px(picture, 48)); // a row a finger can touch
		Shown.tap(more.getChildAt(0));
		Intent other = shadowOf(picture).getNextStartedActivity();
		assertEquals("9003", other.getStringExtra("comicId"));
		final ComicPageActivity otherPage = Robolectric.buildActivity(ComicPageActivity.class, other).setup().get();
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return otherPage.findViewById(R.id.discover_net_error_layout).isShown()
						|| ((TextView) otherPage.findViewById(R.id.view_item_comic_title)).length() > 0;
			}
		});
		assertEquals("纸飞机", ((TextView) otherPage.findViewById(R.id.view_item_comic_title)).getText().toString());
		assertTrue(!otherPage.findViewById(R.id.discover_net_error_layout).isShown());
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void aCommentTypedUnderAChapterIsStored() throws Exception {
		final ComicPictureActivity picture = Robolectric.buildActivity(ComicPictureActivity.class,
				ComicPictureActivity.genIntent(RuntimeEnvironment.getApplication(), "91001", "15", false, "", "9001",
						null, 0, "", false)).setup().get();
		MagReaderTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.findViewById(R.id.bottom_bar_container).getVisibility() == View.VISIBLE;
			}
		});
		Shown.type(picture.findViewById(R.id.comment_editext), "第一话真好看");
		Shown.tap(picture.findViewById(R.id.comment_menu_commit));
		Callable<Boolean> stored = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (com.google.gson.JsonObject c : StandInListener.start().records("comments")) {
					if ("第一话真好看".equals(c.get("content").getAsString())) {
						return "91001".equals(c.get("objectId").getAsString());
					}
				}
				return false;
			}
		};
		MagReaderTest.waitFor(stored);
		assertTrue(stored.call());
	}
}
