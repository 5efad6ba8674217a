/*
 * Exercises the content screens: the consult list and detail, portfolio rows, search with its
 * history, results and tabs, search for the map that hands its words back, the video list and
 * detail, and the shop web page. tapRow() clicks the first laid-out row showing a text and fails
 * with an AssertionError when none does. results() runs a search from a fresh search screen and
 * returns the results activity it opened. Web pages are checked through the URL the shadow WebView
 * last loaded.
 */
package viva.ch.chuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChConsultActivity;
import viva.ch.activity.ChConsultDetailActivity;
import viva.ch.activity.ChPortfolioActivity;
import viva.ch.activity.ChSearchActivity;
import viva.ch.activity.ChSearchResultActivity;
import viva.ch.activity.ChVideoActivity;
import viva.ch.activity.ChVideoDetailActivity;
import viva.ch.activity.ChangShoppingActivity;
import viva.ch.app.VivaApplication;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.widget.ChCollectMenu;

/** Consults, portfolios, search (and its hand-back to the map), videos and the shop page. */
@RunWith(RobolectricTestRunner.class)
public class ChContentTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	/** Taps the row of list that shows text. */
	private static void tapRow(ListView list, String text) {
		// Only rows laid out as children are searched, so a row scrolled out of view is not found
		// even if the adapter holds it.
		assertTrue(Shown.rows(list));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Ui.shows(list.getChildAt(i), text)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void consultsListAndOpenTheirPage() throws Exception {
		ChConsultActivity a = Robolectric.buildActivity(ChConsultActivity.class).setup().get();
		Ui.waitShows(a, "Museum night opens in May");
		// the banners over the list
		assertEquals(1, ((ListView) a.findViewById(R.id.consult_listview)).getHeaderViewsCount());
		tapRow((ListView) a.findViewById(R.id.consult_listview), "Museum night opens in May");
		ChConsultDetailActivity detail = Ui.next(a);
		String url = shadowOf((WebView) detail.findViewById(R.id.consult_webview)).getLastLoadedUrl();
		// The detail must load the share page of consult 701 under VivaApplication.SERVER.
		assertEquals(VivaApplication.SERVER + "/ch/share/consult/701", url);
		// the page the web view shows (Robolectric's WebView loads nothing): the consult's text
		java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		// useDelimiter("\\A") makes next() return the whole stream as one token, so contains()
		// sees the full page.
		assertTrue(page.next().contains("<p>Late hours at the City Museum.</p>"));
		page.close();
	}

	@Test
	public void portfolioRowOpensItsRecordSet() throws Exception {
		ChPortfolioActivity a = Robolectric.buildActivity(ChPortfolioActivity.class).setup().get();
		Ui.waitShows(a, "Brush and ink");
		ListView rows = (ListView) a.findViewById(R.id.portfolio_LV);
		assertTrue(Shown.rows(rows));
		View picture = rows.getChildAt(0).findViewById(R.id.portfolio_IV_item), title = rows.getChildAt(0).findViewById(R.id.portfolio_LV_item);
		assertTrue("the picture beside its title", picture.getHeight() > title.getHeight() && picture.getRight() <= title.getLeft());
		tapRow(rows, "Brush and ink");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordSetActivity.class.getName(), i.getComponent().getClassName());
		// The record set is started with the portfolio id 9002 as a string extra.
		assertEquals("9002", i.getStringExtra("id"));
	}

	@Test
	public void searchShowsHistoryOpensResultsAndANewSearchThereGoesToHistory() throws Exception {
		Ui.login("13800000001", "secret1");
		final ChSearchActivity a = Robolectric.buildActivity(ChSearchActivity.class).setup().get();
		Ui.waitShows(a, "museum");
		EditText words = (EditText) a.findViewById(R.id.search_editview);
		words.setText("lantern");
		// IME_ACTION_SEARCH plays the keyboard's search key; the search screen must finish and
		// hand the words over as the aim extra.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(a.isFinishing());
		// peekNextStartedActivity leaves the intent in the queue, so it can still be taken as the
		// next started activity below.
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertEquals("lantern", i.getStringExtra("aim"));
		ChSearchResultActivity results = Ui.next(a);
		Ui.waitShows(results, "Spring lantern walk");
		assertTrue(Ui.shows(results.getWindow().getDecorView(), "Spring lantern walk"));
		Ui.switchesPages(results, R.id.search_result_viewpager, R.id.btn_first, R.id.btn_second, R.id.btn_three);
		EditText more = (EditText) results.findViewById(R.id.search_result_editview);
		more.setText("hall");
		more.onEditorAction(more.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
		// Waits until a search for hall is stored; a record without a keyword member would make
		// get("keyword") return null and throw here.
		Ui.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (JsonObject s : StandInListener.start().records("searches")) {
					if ("hall".equals(s.get("keyword").getAsString())) {
						return true;
					}
				}
				return false;
			}
		});
		// A new search screen must then list hall in its history.
		ChSearchActivity again = Robolectric.buildActivity(ChSearchActivity.class).setup().get();
		Ui.waitShows(again, "hall");
		assertTrue(Ui.shows(again.getWindow().getDecorView(), "hall"));
	}

	/** Types words in the search screen, searches and opens the results. */
	private static ChSearchResultActivity results(String words) throws Exception {
		Ui.login("13800000001", "secret1");
		ChSearchActivity a = Robolectric.buildActivity(ChSearchActivity.class).setup().get();
		EditText field = (EditText) a.findViewById(R.id.search_editview);
		Shown.type(field, words);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Ui.next(a);
	}

	@Test
	public void searchResultsOpenOnTheCampaignTabChecked() throws Exception {
		assertTrue(((RadioButton) results("lantern").findViewById(R.id.btn_first)).isChecked());
	}

	@Test
	public void clearAndCancelStandBesideTheSearchField() throws Exception {
		ChSearchResultActivity results = results("lantern");
		EditText field = (EditText) results.findViewById(R.id.search_result_editview);
		View clear = results.findViewById(R.id.search_result_IV_cancel), cancel = results.findViewById(R.id.search_result_TV_cancel);
		assertTrue(Shown.beside(field, clear) && Shown.beside(clear, cancel));
		Shown.tap(clear);
		// Clearing must empty the field, and cancel must then finish the results screen.
		assertEquals("", field.getText().toString());
		Shown.tap(cancel);
		assertTrue(results.isFinishing());
	}

	@Test
	public void aFoundCampaignShowsItsPictureAndTitleInItsRowThatOpensIt() throws Exception {
		ChSearchResultActivity results = results("lantern");
		Ui.waitShows(results, "Spring lantern walk");
		// the picture, title and address lie in the container the adapter shows for this campaign
		View big = results.findViewById(R.id.home_LV_item_big);
		assertTrue(Shown.rows(big));
		// The tap goes to the container's parent, the row view that carries the click.
		Shown.tap((View) big.getParent());
		assertEquals(ChCampaignDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFromTheMapHandsTheWordsBack() throws Exception {
		Ui.login("13800000001", "secret1");
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		ChSearchActivity.invokeForMap(map);
		// invokeForMap must start the search for a result with REQUEST_MAP_SEARCH; the same start
		// is also read from the plain started queue.
		ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
		shadowOf(map).getNextStartedActivity();
		assertEquals(ChSearchActivity.REQUEST_MAP_SEARCH, started.requestCode);
		// The search screen is built from the exact intent the map started, so it gets the same
		// extras and request set-up.
		ChSearchActivity a = Robolectric.buildActivity(ChSearchActivity.class, started.intent).setup().get();
		Ui.waitShows(a, "museum");
		ListView history = (ListView) a.findViewById(R.id.search_history_LV);
		assertTrue(Shown.rows(history));
		int museum = 0;
		// Finds museum's adapter position for the click; an absent entry makes the loop run past
		// the adapter's end.
		while (!"museum".equals(history.getAdapter().getItem(museum))) {
			museum++;
		}
		history.performItemClick(null, museum, 0);
		// A history pick for the map must finish with RESULT_OK, give the words as aim, and start
		// no other screen.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("museum", shadowOf(a).getResultIntent().getStringExtra("aim"));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void videosListAndTheDetailPlaysCollectsAndComments() throws Exception {
		ChVideoActivity list = Robolectric.buildActivity(ChVideoActivity.class).setup().get();
		Ui.waitShows(list, "Making paper lanterns");
		assertTrue(Ui.shows(list.getWindow().getDecorView(), "Making paper lanterns"));

		Bundle b = new Bundle();
		b.putString("coverUrl", "");
		b.putString("videoUrl", VivaApplication.SERVER + "/files/1");
		b.putString("webUrl", VivaApplication.SERVER + "/ch/share/video/901");
		b.putLong("position", 0L);
		ChVideoDetailActivity a = Robolectric.buildActivity(ChVideoDetailActivity.class, new Intent().putExtras(b)).setup().get();
		assertEquals(VivaApplication.SERVER + "/ch/share/video/901",
				shadowOf((WebView) a.findViewById(R.id.video_web_view)).getLastLoadedUrl());
		ChCollectMenu collect = (ChCollectMenu) a.findViewById(R.id.menu_collect);
		// The collect menu starts uncollected, and a tap must flip it to collected without any
		// wait.
		assertFalse(collect.isCollected());
		Shown.tap(a.findViewById(R.id.menu_collect));
		assertTrue(collect.isCollected());
		Ui.tap(a, R.id.menu_comment);
		// The comment menu must make the comment part visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.video_detail_comment_part).getVisibility());
	}

	@Test
	public void shopPageLoadsAndFollowsItsLinksInPlace() throws Exception {
		String shop = VivaApplication.SERVER + "/ch/shop";
		ChangShoppingActivity a = Robolectric.buildActivity(ChangShoppingActivity.class,
				new Intent().putExtra("url", shop)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.vshopping_webview);
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		// The client must claim a link inside the shop by returning true and load it in the same
		// view, so the last loaded URL becomes the goods page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop + "/goods/1"));
		assertEquals(shop + "/goods/1", shadowOf(web).getLastLoadedUrl());
		Ui.tap(a, R.id.vshopping_back_textView);
	}
}
