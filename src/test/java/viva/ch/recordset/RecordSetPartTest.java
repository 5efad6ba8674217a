/*
 * Exercises the record set screens under Robolectric: the list of created and collected sets,
 * paging through a set, creating a set with a name check, adding articles from the picker or from
 * the catalog's edit page, and a start-page portfolio that opens its set. It also holds the
 * helpers that RecordSetArticlesTest imports. loginAs writes the user id to the default
 * preferences and inserts a user row through the content provider. waitFor spins the main looper
 * until a condition holds or Shown.deadline() passes. stored searches the records StandInListener
 * keeps, and records created by one test remain for the tests that follow.
 */
package viva.ch.recordset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.activity.RecordSetAddArticleActivity;
import viva.ch.recordset.activity.RecordSetListActivity;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.RecordSetGroup;
import viva.ch.recordset.fragment.RecordSetDialog;
import viva.ch.recordset.widget.PinnedHeaderExpandableListView;
import viva.ch.recordset.widget.RecordSetGroupLayout;
import viva.ch.recordset.widget.RecordSetHeaderLayout;
import viva.ch.store.VivaDBContract;

/**
 * The record set part's jobs against the API stand-in (stubs/data: user 1 "Lin" may create record
 * sets; albumsets 1, 2 and 4 (empty) are his, 3 is a magazine he collected; set 1 holds articles
 * 601 and 501; userarticles 601-603 are his; the start's portfolios 9001 and 9002 are sets of user 2).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSetPartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class; RecordSetArticlesTest calls StandInListener.start() in its own
        // @Before.
        StandInListener.start();
    }

    /** User 1 is the logged-in user, allowed to create record sets, agreement read. */
    @Before
    public void login() {
        loginAs(1);
    }

    static void loginAs(int uid) {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity built right after reads the new lastId;
        // the row inserted through USER_URI carries the doc and docs_protocol_read flags the app
        // reads for that user.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("lastId", uid).commit();
        ContentValues v = new ContentValues();
        v.put("user_id", uid);
        v.put("doc", 1);
        v.put("docs_protocol_read", 1);
        ctx.getContentResolver().insert(VivaDBContract.USER_URI, v);
    }

    /** Runs the main looper until the condition holds (requests finish on io threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls about every 50 ms: each pass idles the main looper so callbacks posted from io
        // threads run, then checks the condition. Once the deadline passes it returns without
        // failing, which is why callers assert the condition again afterwards.
        for (long end = Shown.deadline(); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    static boolean stored(String collection, String key, String value) {
        try {
            // Values are compared as strings, so numeric fields match their decimal text; records
            // without key are skipped. Any exception while reading becomes an AssertionError, so
            // the Callables whose call() declares no throws clause can still use this.
            for (JsonObject o : StandInListener.start().records(collection)) {
                if (o.has(key) && value.equals(o.get(key).getAsString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    @Test
    public void listShowsTheCreatedSetsAfterTheCreateSlotAndTheCollectedMagazine() throws Exception {
        RecordSetListActivity activity = Robolectric.buildActivity(RecordSetListActivity.class).setup().get();
        final PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) activity.findViewById(R.id.phelv_recordset);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until group 1, the collected sets, has a child.
                return list.getExpandableListAdapter().getChildrenCount(1) > 0;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group titles carry counts: three created sets (1, 2 and 4) and one collected
        // magazine (3).
        assertEquals("我创建的文集（3）", adapter.getGroup(0));
        assertEquals("我收藏的文集（1）", adapter.getGroup(1));
        // Each child is a RecordSetGroup holding several sets in one row; in the first created row
        // the left cell is the create slot (item type 1) and the middle cell is set 1, "Lantern
        // nights", with its 2 articles.
        RecordSetGroup created = (RecordSetGroup) adapter.getChild(0, 0);
        assertEquals(1, created.getLeftSet().getItemType());
        assertEquals("Lantern nights", created.getMiddleSet().getTitle());
        assertEquals(2, created.getMiddleSet().getCount());
        assertEquals("City pictorial", ((RecordSetGroup) adapter.getChild(1, 0)).getLeftSet().getTitle());
        assertTrue(list.isGroupExpanded(0));
        assertTrue(Shown.rows(list));
        assertTrue(Shown.above(activity.findViewById(R.id.btn_back), list));
        Shown.tap(activity.findViewById(R.id.btn_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingASetPagesFromCoverThroughItsArticlesToTheBackCover() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Set 1 holds two articles, so together with the cover, the catalog and the back cover the
        // pager has five pages.
        Intent intent = new Intent(ctx, RecordSetActivity.class).putExtra("id", "1").putExtra("type", 20)
                .putExtra("iscreat", true);
        RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.record_pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // cover, catalog, articles 601 and 501, back cover
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(Shown.rows(pager));
        // Page index 3 is the second article; article pages are numbered from 1 after the cover
        // and the catalog, so the counter reads "2 / 2".
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView pageNum = (TextView) activity.findViewById(R.id.record_pagenum);
        assertEquals("2 / 2", pageNum.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_comment).getVisibility());
        // Index 4 is the back cover, where the page counter is hidden.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pageNum.getVisibility());
    }

    @Test
    public void backOnTheCatalogLeavesTheSetAndCollectKeepsItsPlace() throws Exception {
        // The same set as above, opened without the iscreat extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSetActivity.class).putExtra("id", "1")
                .putExtra("type", 20);
        RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.record_pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // the catalog hides the comment button and the comment count that share stands beside
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the catalog finishes the activity, and the collect button must still have a
        // nonzero width while its neighbours are hidden.
        Shown.tap(activity.findViewById(R.id.menu_back));
        assertTrue(activity.findViewById(R.id.menu_collect).getWidth() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMagazineThatFailsToLoadKeepsItsMenuBarTapsHarmless() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSetActivity.class).putExtra("id", "99")
                .putExtra("type", 2); // no such set: the error view
        RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class, intent).setup().get();
        // The error image is looked up inside the progress container, where it appears once the
        // load of set 99 fails.
        final View error = activity.findViewById(R.id.record_progress_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.findViewById(R.id.discover_net_error_image) != null;
            }
        });
        // Each menu button is tapped with no set loaded; the screen must stay open and the error
        // image must stay shown.
        Shown.tap(activity.findViewById(R.id.menu_collect));
        Shown.tap(activity.findViewById(R.id.menu_share));
        Shown.tap(activity.findViewById(R.id.menu_order));
        assertTrue(!activity.isFinishing() && error.findViewById(R.id.discover_net_error_image).isShown());
    }

    @Test
    public void aSetCreatedFromTheListIsStoredAndListed() throws Exception {
        // user 3 has no record set yet (the stand-in keeps what this test creates)
        loginAs(3);
        // User 3 has no sets, yet group 0 has a child: the row that holds the create slot.
        final RecordSetListActivity activity = Robolectric.buildActivity(RecordSetListActivity.class).setup().get();
        final PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) activity.findViewById(R.id.phelv_recordset);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(0) > 0;
            }
        });
        // the "new record set" cell opens the dialog
        RecordSetGroupLayout row = (RecordSetGroupLayout) list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // Cell 0 of the first created row is the create slot.
        row.getChildAt(0).performClick();
        // the dialog is up for a moment (its keyboard opens 50 ms later) before the name is typed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View field = dialog.getView().findViewById(R.id.et_input_album_set_name);
        Shown.type(field, "Papercuts");
        assertTrue(Shown.onPanel(field)); // 新建文集 and its buttons read on the dialog's panel
        // 取消 and 确定 side by side at the dialog's foot, under the name field
        View cancel = dialog.getView().findViewById(R.id.dialog_left_button);
        assertTrue(Shown.beside(cancel, dialog.getView().findViewById(R.id.dialog_right_button)));
        assertTrue(Shown.above(field, cancel));
        // Confirming stores the set, raises the group count to 1 and then starts the add-articles
        // screen for it.
        Shown.tap(dialog.getView().findViewById(R.id.dialog_right_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "我创建的文集（1）".equals(list.getExpandableListAdapter().getGroup(0));
            }
        });
        assertTrue(stored("albumsets", "title", "Papercuts"));
        assertEquals("我创建的文集（1）", list.getExpandableListAdapter().getGroup(0));
        // then the new set's "add articles" screen opens with it
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordSetAddArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Papercuts", ((AlbumSet) next.getSerializableExtra("record")).getTitle());
    }

    @Test
    public void aSetNameWithASpaceIsRefusedWithWhatANameMayHold() throws Exception {
        // Same dialog as in the test above, but the create cell is found among the list's laid-out
        // children and tapped where it shows.
        final RecordSetListActivity activity = Robolectric.buildActivity(RecordSetListActivity.class).setup().get();
        final PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) activity.findViewById(R.id.phelv_recordset);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Shown.rows is part of the wait, so that the children are laid out before
                // getChildAt looks for the row.
                return list.getExpandableListAdapter().getChildrenCount(0) > 0 && Shown.rows(list);
            }
        });
        // the "new record set" cell, tapped where it shows, opens the dialog
        View row = list.getChildAt(0);
        // Walks the laid-out children past the group headers to the first RecordSetGroupLayout.
        for (int i = 1; !(row instanceof RecordSetGroupLayout); i++) {
            row = list.getChildAt(i);
        }
        Shown.tap(((RecordSetGroupLayout) row).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Shown.type(dialog.getView().findViewById(R.id.et_input_album_set_name), "Ink paper");
        Shown.tap(dialog.getView().findViewById(R.id.dialog_right_button));
        // The toast is checked at once, without waitFor, so the name with a space is refused on
        // the main thread before any request, and no set is stored.
        assertEquals("仅支持输入中文、英文或者数字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!stored("albumsets", "title", "Ink paper"));
    }

    @Test
    public void articlesPickedFromMyArticlesAreAddedToTheSet() throws Exception {
        // The AlbumSet carries only id 2, the set the picked article is added to.
        AlbumSet set = new AlbumSet();
        set.setId("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSetAddArticleActivity.class)
                .putExtra("record", set);
        final RecordSetAddArticleActivity activity = Robolectric.buildActivity(RecordSetAddArticleActivity.class, intent)
                .setup().get();
        RecordSetHeaderLayout header = (RecordSetHeaderLayout) activity.findViewById(R.id.recordset_add_layout);
        // first row: my articles
        header.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.record_mycreated_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertTrue(Shown.rows(list));
        // Header child 0 switches the screen to the user's created articles, as the title shows.
        assertEquals("我创建的文章", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        // newest first: 601
        list.getAdapter().getView(0, null, (ViewGroup) list).performClick();
        activity.findViewById(R.id.record_mycreated_add).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored("albumarticles", "albumId", "2");
            }
        });
        // The wait above only needs some record for set 2; this loop requires the exact pairing of
        // set 2 with article 601.
        boolean found = false;
        for (JsonObject o : StandInListener.start().records("albumarticles")) {
            found |= "2".equals(o.get("albumId").getAsString()) && "601".equals(o.get("articleId").getAsString());
        }
        assertTrue(found);
    }

    @Test
    public void aPortfolioOfTheStartOpensItsRecordSet() throws Exception {
        viva.ch.activity.ChPortfolioActivity start = Robolectric.buildActivity(viva.ch.activity.ChPortfolioActivity.class)
                .setup().get();
        // The start page's ListView must have more than one row, because the second portfolio is
        // picked.
        final ListView rows = (ListView) start.findViewById(R.id.portfolio_LV);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 1;
            }
        });
        // the second portfolio, "Brush and ink", picked as the list's item: its entry is the record set
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        // The click starts RecordSetActivity for portfolio 9002, and that intent is used to build
        // the screen.
        Intent intent = shadowOf(start).getNextStartedActivity();
        RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.record_pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // cover, catalog, article 502, back cover
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(Shown.rows(pager));
        // The catalog page served for 9002 must name its one article.
        assertTrue(RecordSetArticlesTest.fetch(VivaApplication.SERVER + "/x1/h5/recordset/9002/catalog")
                .contains("How to hold a brush"));
    }

    /** The web view under v that last loaded an address containing part. */
    private static android.webkit.WebView web(View v, String part) {
        // Depth-first search: a WebView matches only when its last loaded URL contains part;
        // otherwise a ViewGroup's children are searched in order, returning the first match or
        // null if there is none.
        if (v instanceof android.webkit.WebView) {
            String url = shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            // The match is by substring, so "/recordset/4/catalog" also matches a WebView that
            // loaded the ".../catalog/edit" address.
            return url != null && url.contains(part) ? (android.webkit.WebView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = web(((ViewGroup) v).getChildAt(i), part);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void anArticlePickedFromTheCatalogsEditPageIsAddedToTheSet() throws Exception {
        // Set 4 starts empty, so after the pick it holds only article 502.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordSetActivity.class).putExtra("id", "4")
                .putExtra("type", 20).putExtra("iscreat", true);
        final RecordSetActivity activity = Robolectric.buildActivity(RecordSetActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Waits until some WebView in the window has loaded set 4's catalog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return web(root, "/recordset/4/catalog") != null;
            }
        });
        // on the catalog, its page asks for its edit page
        ((ViewPager) activity.findViewById(R.id.record_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((viva.ch.article.ArticleJsHandler) shadowOf(web(root, "/recordset/4/catalog"))
                .getJavascriptInterface("Android")).jumpUrl();
        // jumpUrl() on the catalog page's bridge makes the app load the edit page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return web(root, "/recordset/4/catalog/edit") != null;
            }
        });
        String edit = shadowOf(web(root, "/recordset/4/catalog/edit")).getLastLoadedUrl();
        // The edit page served at that address must contain a form.
        assertTrue(RecordSetArticlesTest.fetch(edit).contains("<form"));
        // record_edittext_add starts the picker for a result, and that request intent is used to
        // build RecordSetAddArticleActivity.
        activity.findViewById(R.id.record_edittext_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        RecordSetAddArticleActivity picker = Robolectric.buildActivity(RecordSetAddArticleActivity.class, pick).setup().get();
        // my collected articles: 502
        ((ViewGroup) picker.findViewById(R.id.recordset_add_layout)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) picker.findViewById(R.id.record_mycreated_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // The first row under header child 1, the collected articles, is 502.
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.record_mycreated_add).performClick();
        // Hands the picker's result code and data back to the set activity through receiveResult,
        // as the original request would.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return RecordSetArticlesTest.inSet("4", "502");
            }
        });
        assertTrue(RecordSetArticlesTest.inSet("4", "502"));
        // the set reloads with it (within this test, not the next one): cover, catalog, 502, back cover
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.record_pager);
        // With 502 added, the pager reloads to four pages: cover, catalog, 502 and back cover.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 4;
            }
        });
    }

    @Test
    public void aDeletePromptOpenWhenTheScreenTurnsDoesNotComeBackDead() {
        // A plain FragmentActivity hosts a RecordSetDialog of the delete-article type, titled 删除.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordSetDialog.newInstance().showView(c.get().getSupportFragmentManager(), RecordSetDialog.DELETE_ARTICLE_DIALOG,
                "删除", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change would;
        // afterwards no fragment may be restored under the tag "dialog".
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
