/*
 * Drives the article screens reached from the record set list page under Robolectric: the
 * collected and created article lists, adding a collected article to a set through its swipe menu,
 * publishing and deleting created articles, and writing an article in the web editor. Each test
 * logs in through RecordSetPartTest.loginAs, uses waitFor to spin the main looper until
 * asynchronous loads land, and then checks the records StandInListener holds through inSet, status
 * and stored. fetch and post send HTTP requests to VivaApplication.SERVER directly, doing what the
 * WebView's page would do.
 */
package viva.ch.recordset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.ch.recordset.RecordSetPartTest.loginAs;
import static viva.ch.recordset.RecordSetPartTest.stored;
import static viva.ch.recordset.RecordSetPartTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.article.ArticleJsHandler;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetListActivity;
import viva.ch.recordset.activity.UserCollectArticleListActivity;
import viva.ch.recordset.activity.UserCreateArticleListActivity;
import viva.ch.recordset.widget.RecordSetHeaderLayout;
import viva.ch.util.AndroidUtil;

/**
 * The article lists of the record set page (stubs/data: user 1 wrote userarticles 601 (published),
 * 602 (to publish) and 603 (in review), and collected article 502).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSetArticlesTest {

    @Before
    public void login() throws Exception {
        // Runs before every test: StandInListener is started and user 1 logged in; the editor test
        // switches to user 3 itself.
        StandInListener.start();
        loginAs(1);
    }

    /** Opens the screen the list page's header row starts. */
    private static <T extends android.app.Activity> T openFromList(int row, Class<T> type) throws Exception {
        // The header child index row picks the screen: in these tests 0 leads to
        // UserCreateArticleListActivity and 1 to UserCollectArticleListActivity.
        RecordSetListActivity list = Robolectric.buildActivity(RecordSetListActivity.class).setup().get();
        final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.phelv_recordset);
        // The header is built by the adapter as position 0, with no convertView and no parent, and
        // its child at index row is clicked after the wait below.
        RecordSetHeaderLayout header = (RecordSetHeaderLayout) rows.getAdapter().getView(0, null, null);
        // the page's answer is drawn
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rows.getExpandableListAdapter().getGroup(0) != null;
            }
        });
        header.getChildAt(row).performClick();
        // Idles the main looper so that a dialog shown by the click is attached before it is
        // looked up by the tag "dialog".
        idle();
        DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
        // The agreement dialog only appears when the user has not read it; loginAs stores
        // docs_protocol_read as 1, so normally the lookup is null and the click starts the next
        // screen at once.
        if (agreement != null) {
            // 取消 and 确定 side by side at the dialog's foot, under the agreement; 确定 touched
            View ok = agreement.getView().findViewById(R.id.dialog_right_button);
            assertTrue(Shown.beside(agreement.getView().findViewById(R.id.dialog_left_button), ok));
            assertTrue(Shown.above(agreement.getView().findViewById(R.id.record_set_user_agreement_layout), ok));
            Shown.tap(ok);
        }
        // getNextStartedActivity hands back the intent the list page recorded, and the next screen
        // is built from that same intent so it receives its extras.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a swipe menu list (its content, then its menu). */
    private static ViewGroup row(ListView list, int i) {
        // Adapter positions count header views first, so i is offset by getHeaderViewsCount();
        // with one header, row 0 is adapter position 1.
        return (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String title(ViewGroup row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    static boolean inSet(String set, String article) throws Exception {
        // Scans every "albumarticles" record for one whose albumId and articleId both match;
        // values are compared as strings, so ids are passed as text such as "2" and "502".
        for (JsonObject o : StandInListener.start().records("albumarticles")) {
            if (set.equals(o.get("albumId").getAsString()) && article.equals(o.get("articleId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String status(String article) throws Exception {
        // Returns the status of the "userarticles" record with this id, as text, or null when no
        // record has that id.
        for (JsonObject o : StandInListener.start().records("userarticles")) {
            if (article.equals(o.get("id").getAsString())) {
                return o.get("status").getAsString();
            }
        }
        return null;
    }

    private static void waitRows(final ListView list) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The adapter count includes header and footer views, so the wait ends only once
                // at least one data row is present.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
    }

    @Test
    public void aCollectedArticleIsAddedToASetFromItsSwipeMenu() throws Exception {
        // Header child 1 leads to the collected articles.
        UserCollectArticleListActivity a = openFromList(1, UserCollectArticleListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_collect_article);
        waitRows(list);
        assertTrue(Shown.rows(list));
        // the collected article among the other collects
        int i = 0;
        // The row order depends on the collects held, so the article is found by its title rather
        // than by a fixed index.
        while (!"How to hold a brush".equals(title(row(list, i)))) {
            i++;
        }
        ViewGroup row = row(list, i);
        // menu of an article: add to a set, share, delete
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The first item of the row's menu opens a DialogFragment tagged "alert" that lists the
        // user's sets; idling lets it attach before the lookup.
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("alert");
        final ListView sets = (ListView) dialog.getView().findViewById(R.id.list_view);
        waitRows(sets);
        assertTrue(Shown.rows(sets));
        View create = dialog.getView().findViewById(R.id.create_album_set_btn); // its words read on the panel, its add-set icon 48dp to touch
        assertTrue(Shown.onPanel(sets) && Math.min(create.getWidth(), create.getHeight()) >= AndroidUtil.dip2px(create.getContext(), 48));
        // newest first: "Lantern nights" (1), "Brush basics" (2); a touch on the row checks it
        Shown.touch(sets.getChildAt(1));
        assertTrue(Shown.beside(sets.getChildAt(1).findViewById(R.id.item_cb), sets.getChildAt(1).findViewById(R.id.item_tv))); // its box beside its name
        // Both dialog buttons must be at least 48dp wide, converted to pixels through dip2px for
        // the current density.
        for (int id : new int[] {R.id.dialog_left_button, R.id.dialog_right_button}) {
            TextView b = (TextView) dialog.getView().findViewById(id);
            // the button holds its whole word
            assertTrue(b.getWidth() >= AndroidUtil.dip2px(b.getContext(), 48));
        }
        // Confirming with row 1 checked adds article 502 to set 2, "Brush basics"; the toast is
        // waited for because the request completes off the main thread.
        Shown.tap(dialog.getView().findViewById(R.id.dialog_right_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "已添加到文集".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("已添加到文集", ShadowToast.getTextOfLatestToast());
        // The server side is checked as well as the toast: an albumarticles record must link set
        // "2" to article "502".
        assertTrue(inSet("2", "502"));
    }

    @Test
    public void myArticlesOpenAfterTheAgreementAndOneIsPublishedAndOneDeleted() throws Exception {
        // Marks user 1's agreement as unread in the local database, so openFromList meets the
        // agreement dialog and confirms it.
        viva.ch.db.DAOFactory.getUserDAO().updateDocsProtocolReadStatus(1, 0);
        UserCreateArticleListActivity a = openFromList(0, UserCreateArticleListActivity.class);
        // Confirming the agreement sends the read flag to the server asynchronously, so the stored
        // "users" record is waited for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored("users", "docsProtocolRead", "1");
            }
        });
        assertTrue(stored("users", "docsProtocolRead", "1"));
        final ListView list = (ListView) a.findViewById(R.id.lv_create_article);
        waitRows(list);
        assertTrue(Shown.rows(list));
        // Row 1 is 602, "Notes on ink", waiting to be published; row 0 is the published 601 and
        // row 2 is 603, which is in review.
        assertEquals("Notes on ink", title(row(list, 1)));
        // "to publish": publish, delete
        ((ViewGroup) row(list, 1).getChildAt(1)).getChildAt(0).performClick();
        // Publishing sets 602's stored status to "6" and moves its row to index 0 with a new
        // status label; both are waited for together.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "6".equals(status("602")) && "审核中".equals(
                        ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString());
            }
        });
        assertEquals("Notes on ink", title(row(list, 0)));
        // "in review" (603, now the last row): delete only, after the confirmation
        ((ViewGroup) row(list, 2).getChildAt(1)).getChildAt(0).performClick();
        // Idles so that the confirmation DialogFragment tagged "dialog" exists before its confirm
        // button is clicked.
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.dialog_right_button).performClick();
        // The record is removed on the server before the list drops the row, so the two are waited
        // for one after the other.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !stored("userarticles", "id", "603");
            }
        });
        assertTrue(!stored("userarticles", "id", "603"));
        waitFor(new Callable<Boolean>() { // the row goes once the stand-in's answer is back, on the main thread
            public Boolean call() {
                // Two data rows remain out of the three; header and footer views are subtracted
                // from the adapter count.
                return list.getHeaderViewsCount() + 2 == list.getAdapter().getCount() - list.getFooterViewsCount();
            }
        });
        assertEquals(list.getHeaderViewsCount() + 2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // With rows left, the list itself must stay visible.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Fetches a page the way the web view would. */
    static String fetch(String url) throws Exception {
        // Opens the URL with java.net directly; a Scanner delimited by \A reads the whole stream
        // as one token (an empty body makes next() throw NoSuchElementException), and the stream
        // is closed even when reading throws.
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** Posts a form the way the web view sends the page's form. */
    private static void post(String url, String form) throws Exception {
        // setDoOutput turns the request into a POST with a body; the form is written as UTF-8
        // url-encoded fields, any response other than 200 fails the test, and the response stream
        // is then closed.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void anArticleWrittenInTheEditorIsStoredAndShownInMyArticles() throws Exception {
        // user 3 has written nothing yet
        loginAs(3);
        UserCreateArticleListActivity list = openFromList(0, UserCreateArticleListActivity.class);
        final View loading = list.findViewById(R.id.layout_progress);
        // User 3's list is empty, so no rows appear to wait on; the progress view reaching GONE
        // marks the end of the load instead.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        // ib_add starts the editor; its intent is taken from the list activity and used to build
        // CreateArticleActivity.
        Shown.tap(list.findViewById(R.id.ib_add));
        final CreateArticleActivity a = Robolectric.buildActivity(CreateArticleActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The editor's WebView is the first child of record_edittext_content; its first loaded URL
        // is waited for rather than read at once.
        final WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.record_edittext_content)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // back asks the page whether it is editing; it is, so the app has it keep on (save)
        a.findViewById(R.id.menu_back).performClick();
        // Back does not close the editor directly: it evaluates pageis(), and the callback
        // decides. The value arrives JSON-encoded, which is why the answer passed is "\"on\"" with
        // quotes.
        assertEquals("pageis()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"on\"");
        // The answer "on" makes the app load keepon() through a javascript: URL instead of leaving
        // the screen.
        assertEquals("javascript:keepon()", shadowOf(web).getLastLoadedUrl());
        // the page saves its form with its own query, then tells the app through its bridge
        assertTrue(fetch(url).contains("<form method=\"post\" action=\"/x1/api/article/save\""));
        // The editor URL's own query string, from its '?' on, is appended to the save endpoint, so
        // the save carries the same parameters as the page, and the title and text are posted as
        // the page's form would post them.
        post(VivaApplication.SERVER + "/x1/api/article/save" + url.substring(url.indexOf('?')),
                "title=Ink+stones&text=Grinding+slowly.");
        ((ArticleJsHandler) shadowOf(web).getJavascriptInterface("Android")).keepoff("success");
        // The bridge call keepoff("success") finishes the editor.
        assertTrue(a.isFinishing());
        // the list the app returns to reloads and shows it, to publish
        final ListView rows = (ListView) list.findViewById(R.id.lv_create_article);
        // The same list activity built earlier reloads when the editor closes, so its ListView is
        // polled until a data row appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        assertTrue(stored("userarticles", "title", "Ink stones"));
        assertEquals("Ink stones", title(row(rows, 0)));
        assertEquals("待发布", ((TextView) row(rows, 0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void writingAnArticleLoadsTheEditorPageAndThePagesAnswerPublishesIt() throws Exception {
        // This test starts from the list page's own create-article button instead of the
        // created-articles screen.
        RecordSetListActivity list = Robolectric.buildActivity(RecordSetListActivity.class).setup().get();
        list.findViewById(R.id.ll_activity_recordset_list_create_article).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        final CreateArticleActivity a = Robolectric.buildActivity(CreateArticleActivity.class, next).setup().get();
        final WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.record_edittext_content)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // the editor's address, the public parameters, the stand-in's token
        assertTrue(url, url.startsWith(VivaApplication.SERVER + "/x1/h5/article/create?uid=1&userName="));
        assertTrue(url, url.matches(".*&uid=1&sid=\\w+&.*&token=\\w+&userImg=.*"));
        // The page served at that address must contain a textarea for the article.
        assertTrue(fetch(url).contains("<textarea"));
        // publish asks the page for the article's id, then has it publish; the page answers "success"
        Shown.tap(a.findViewById(R.id.menu_publish));
        // Publishing first evaluates rtnph(); its callback value, the JSON string "604", arrives
        // before javascript:publish() is loaded.
        assertEquals("rtnph()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"604\"");
        assertEquals("javascript:publish()", shadowOf(web).getLastLoadedUrl());
        ((ArticleJsHandler) shadowOf(web).getJavascriptInterface("Android")).psresult("success");
        // psresult("success") arrives through the bridge; idling runs anything it queued on the
        // main looper before the check that the editor is finishing.
        idle();
        assertTrue(a.isFinishing());
    }
}
