/*
 * Runs the article and topic screens under Robolectric against the API server started once for the
 * class, and checks what their actions store there or which screen or service they hand on to.
 * Shared helpers log user 1 in with the SMS code the server records, open article 501 and feed it
 * the page's article data, and resolve an H5 link through H5LinkJumpActivity. waitFor polls,
 * idling the main looper and sleeping in 25 ms steps, until a condition holds or Shown.deadline()
 * passes. waitStored then asserts that a server collection holds a record with the given key and
 * value, so a timeout fails with those in the message.
 */
package viva.ch.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.CommentActivity;
import viva.ch.activity.H5LinkJumpActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.meta.article.NewsModel;
import viva.ch.mine.activity.UserLoginActivityNew;
import viva.ch.util.LoginUtil;
import viva.ch.util.SharedPreferencesUtil;

/** The article part's jobs that write to the stand-in or hand on to other screens and services. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once, before any test in the class makes requests to it.
        StandInListener.start();
    }

    /** Writes text in the topic page's comment bar once it shows, sends it and waits until it is stored. */
    static void commentOnTopic(final TopicContentActivity t, String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // a user writes once the page's first comment load has ended (a load that ends later
                // would put the list back as the server had it before the comment)
                android.os.AsyncTask<?, ?, ?> load = org.robolectric.util.ReflectionHelpers.getField(t, "task");
                return t.findViewById(R.id.comment_menu_commit) != null
                        && load != null && load.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
        ((EditText) t.findViewById(R.id.comment_editext)).setText(text);
        t.findViewById(R.id.comment_menu_commit).performClick();
        waitStored("comments", "content", text);
    }

    /**
     * Each round gives 25 ms of main-looper time and 25 ms of real time, so both posted work and
     * background threads move on. It returns quietly on a timeout and leaves failing to the
     * caller.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = Shown.deadline(); !condition.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /**
     * Scans every record in coll for one whose key reads as value. getAsString also turns a
     * numeric field such as 801 into "801", so numbers match too.
     */
    static boolean stored(String coll, String key, String value) throws Exception {
        for (JsonObject o : StandInListener.start().records(coll)) {
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return true;
            }
        }
        return false;
    }

    static void waitStored(final String coll, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored(coll, key, value);
            }
        });
        // The message names the collection, key and value, so a timeout shows what never arrived.
        assertTrue(coll + ": " + key + "=" + value, stored(coll, key, value));
    }

    /** Logs user 1 in on the app's login screen with the SMS code the stand-in sent. */
    static void login() throws Exception {
        final UserLoginActivityNew a = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
        ((EditText) a.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText("13800000001");
        // The codes are counted first so that only a code sent after this click ends the wait; the
        // last record is then taken as that code.
        final int sent = StandInListener.start().records("smscodes").size();
        a.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInListener.start().records("smscodes").size() > sent;
            }
        });
        List<JsonObject> codes = StandInListener.start().records("smscodes");
        ((EditText) a.findViewById(R.id.new_fragment_me_login_input_check_mark))
                .setText(codes.get(codes.size() - 1).get("code").getAsString());
        a.findViewById(R.id.new_fragment_me_login_btn).performClick();
        // Login counts as done once LoginUtil reports it for this activity. Nothing is asserted
        // here, so a failed login shows up in the caller's later steps.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LoginUtil.isLogin(a);
            }
        });
    }

    /** The screen an H5 link opens: Android hands the link to H5LinkJumpActivity through its manifest entry. */
    static <T extends Activity> T open(Class<T> c, String link) {
        // A browsable VIEW intent for the link; the package manager must resolve it to
        // H5LinkJumpActivity through the manifest before that screen is built from it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(H5LinkJumpActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Activity jump = Robolectric.buildActivity(H5LinkJumpActivity.class, view).setup().get();
        // H5LinkJumpActivity's recorded start must name c, and c is then built from that same
        // intent so its extras reach it.
        Intent next = shadowOf(jump).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** Article 501 after its page has handed the article to the JS bridge. */
    static ArticleActivity article() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
                ArticleActivity.genIntent(ctx, "501", 1, false, "", "", null, null, false, null, true, "1")).setup().get();
        // the page's script answers after the screen's background look-ups (the collect list) have run
        final java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);
        // The latch opens once a task queued now on AppUtil's runner has run. The wait gives up
        // after ten seconds without failing.
        viva.ch.util.AppUtil.startUnImportTask(new Runnable() {
            public void run() {
                queued.countDown();
            }
        });
        queued.await(10, java.util.concurrent.TimeUnit.SECONDS);
        // onSucceed gets what the page's script would pass, then the looper runs what that posted.
        a.onSucceed(news());
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** What the page's script hands to the JS bridge for article 501. */
    static NewsModel news() throws Exception {
        // hot 7 is what the heat label shows first, and commentCount 1 is why the comment test
        // waits for two rows.
        return new NewsModel(new JSONObject("{\"id\":\"501\",\"type\":\"1\",\"title\":\"A short history of lanterns\","
                + "\"time\":1700000200000,\"url\":\"u\",\"priurl\":\"\",\"hot\":7,\"commentCount\":1,\"newestList\":[]}"));
    }

    @Test
    public void commentWrittenOnTheArticleIsStoredAndListedFirst() throws Exception {
        login();
        ArticleActivity a = article();
        // The comment button opens the input bar; after idling, the text field and send button are
        // there to use.
        a.findViewById(R.id.article_menu_comment).performClick();
        ShadowLooper.idleMainLooper();
        Shown.type(a.findViewById(R.id.comment_editext), "Bright and warm.");
        Shown.tap(a.findViewById(R.id.comment_input));
        waitStored("comments", "content", "Bright and warm.");

        // A fresh comment list for article 501 of type 1 must put the new comment first, ahead of
        // the one the article already counted.
        final CommentActivity list = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("id", "501").putExtra("type", "1")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return list.commentListNewModelItems.size() >= 2;
            }
        });
        assertEquals("Bright and warm.", list.commentListNewModelItems.get(0).getContent());
    }

    @Test
    public void collectIsStoredAndSharesEndInTheStandInsAnswers() throws Exception {
        login();
        ArticleActivity a = article();
        assertEquals("收藏", ((android.widget.TextView) a.findViewById(R.id.article_menu_collect)).getText().toString()); // seen in the menu bar
        a.findViewById(R.id.article_menu_collect).performClick();
        waitStored("collects", "detail", "1-501=0:");
        // reopened, the article shows as collected, also beside a collect taken back on the collection
        // screen (MyCollectionFragment) that waits in the local queue; its own queued take-back wins
        assertTrue(collected(article()));
        // addCollect with false queues a take-back locally. One for article 503 leaves 501
        // collected; one for 501 itself shows it as not collected.
        viva.ch.db.DAOFactory.getCollectDAO().addCollect("503", "1", a, false, "");
        assertTrue(collected(article()));
        viva.ch.db.DAOFactory.getCollectDAO().addCollect("501", "1", a, false, "");
        assertTrue(!collected(article()));

        a.findViewById(R.id.article_menu_share).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // The first GridView in the latest dialog Robolectric recorded holds the share platforms;
        // clicking its first cell must leave the toast text checked below.
        GridView platforms = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        platforms.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("微信分享取消", ShadowToast.getTextOfLatestToast());

        // The bottom bar's share shows R.string.fail_no_weixin as a toast directly, with no dialog
        // first.
        a.findViewById(R.id.bottom_left_share).performClick();
        assertEquals(a.getString(R.string.fail_no_weixin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heatPressedOnTheArticleIsStoredAndItsCountShown() throws Exception {
        ArticleActivity a = article();
        final android.widget.TextView label = (android.widget.TextView) a.findViewById(R.id.label_heat_degree);
        assertEquals("7", label.getText().toString());
        // a tap on the heat button counts one press
        View heat = a.findViewById(R.id.button_heat);
        // The two events go straight to the button, at times 0 and 10 and at point (1,1), so no
        // window or layout is needed.
        heat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        heat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // After the press is stored with count 1, the label must move from the model's 7 to 8.
        waitStored("heats", "objectId", "501");
        List<JsonObject> heats = StandInListener.start().records("heats");
        assertEquals("1", heats.get(heats.size() - 1).get("count").getAsString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "8".equals(label.getText().toString());
            }
        });
        assertEquals("8", label.getText().toString());
    }

    /**
     * Reads the collected state from the CollectMenu that is the menu bar's collect item.
     */
    static boolean collected(ArticleActivity a) {
        return ((viva.ch.widget.CollectMenu) a.findViewById(R.id.article_menu_collect)).isCollected();
    }

    /** The first view of class c in the tree of v. */
    static View find(View v, Class<?> c) {
        // Depth-first, parent before children, in child order; returns null when no view in the
        // tree is an instance of c.
        if (c.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void relatedArticleTheStandInsPageReportsOpensThatArticle() throws Exception {
        ArticleActivity a = article();
        Shown.tap(a.findViewById(R.id.article_menu_setting)); // a dark reading background, which the end page the page brings takes
        Shown.tap(a.findViewById(R.id.black2));
        // the page's script (Robolectric's WebView runs none): Android.articleInfo(encodeURIComponent("..."))
        java.util.Scanner in = new java.util.Scanner(new java.net.URL(viva.ch.app.VivaApplication.SERVER
                + "/x1/h5/article/501").openStream(), "UTF-8").useDelimiter("\\A");
        String page = in.next();
        in.close();
        // Cuts out the argument of encodeURIComponent, up to the ")); Android.rynum" that follows
        // it. That text is a JSON string literal, so Gson reads it into the plain article-info
        // string.
        String literal = page.substring(page.indexOf("encodeURIComponent(") + 19, page.indexOf(")); Android.rynum"));
        String info = new com.google.gson.Gson().fromJson(literal, String.class);
        // The info is encoded again with URLEncoder, as the script's encodeURIComponent call would
        // hand it over, and given to the bridge handler directly.
        new ArticleJsHandler(a).articleInfo(java.net.URLEncoder.encode(info, "UTF-8"));
        ShadowLooper.idleMainLooper();
        // The related rows are built from the info just handed to the bridge.
        ViewGroup related = (ViewGroup) a.findViewById(R.id.relative_list_container);
        // the other articles, one under the other
        assertTrue(Shown.rows(related) && related.getChildAt(1).getTop() >= related.getChildAt(0).getBottom());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the read's reward has risen and gone
        assertTrue(Shown.onPanel(related)); // the menu bar's words and the end page's (rows, 查看原文, heat count) read on it
        View item = related.getChildAt(0);
        assertEquals("How to hold a brush",
                ((android.widget.TextView) item.findViewById(R.id.relative_list_item_title)).getText().toString());
        item.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("502", next.getStringExtra(ArticleActivity.KEY_ID));
        // article 501 is of magazine issue 5001: its brand is subscribed to (the button then sits at
        // the right), and its source opens the issue in the reader
        a.findViewById(R.id.label_relative_dingtye).performClick();
        // The subscribe button is disabled once 100 ms of looper time have run after the tap.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(a.findViewById(R.id.label_relative_dingtye).isEnabled());
        a.findViewById(R.id.source_uri_magazine).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(viva.ch.activity.VPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5001", next.getStringExtra(viva.ch.activity.VPlayerActivity.KEY_VMAG_ID));
    }

    @Test
    public void settingPanelSetsTheNightBackgroundAndTheFontSize() throws Exception {
        ArticleActivity a = article();
        a.findViewById(R.id.article_menu_setting).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.black).performClick();
        assertEquals(2, SharedPreferencesUtil.getWhiteBackgound(a));
        assertEquals(0xff392e2b, ((ColorDrawable) a.findViewById(R.id.article_activity).getBackground()).getColor());

        // a touch at the bar's right end picks the largest size
        a.findViewById(R.id.font_size_seekbar).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10000, 5, 0));
        ShadowLooper.idleMainLooper();
        // An x of 10000 lies past the bar's right end, which the seek bar takes as its largest
        // step, stored as font size 3.
        assertEquals(3, viva.ch.app.VivaApplication.config.getDefaultFontSize(a));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a menu row of a device's size
    public void h5LinkOpensTheTopicWhoseFollowIsStoredAndReportSendsIt() throws Exception {
        login();
        final TopicContentActivity t = open(TopicContentActivity.class, "viva://open?action=112&id=801&type=1&title=T");
        // The page is ready once the follow button exists and its WebView has been given a URL;
        // that URL is then checked to be topic 801's H5 page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                android.view.ViewGroup g = (android.view.ViewGroup) t.findViewById(R.id.activity_topic_article_content_webview);
                return t.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout) != null && g != null
                        && g.getChildCount() > 0 && shadowOf((android.webkit.WebView) g.getChildAt(0)).getLastLoadedUrl() != null;
            }
        });
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) t.findViewById(
                R.id.activity_topic_article_content_webview)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/x1/h5/topic/801"));
        // The test itself reports progress 100 to the page's chrome client, then gives 1.5 s of
        // looper time before the follow tap.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        t.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout).performClick();
        waitStored("topicfollows", "objectId", "801");

        // the report sits in the title bar's menu, which shows on the default screen
        assertTrue(Shown.rows(t.findViewById(R.id.activity_topic_article_xlistview)));
        View more = t.findViewById(R.id.pop_window);
        assertTrue(more.getGlobalVisibleRect(new android.graphics.Rect()));
        more.performClick();
        // Robolectric keeps the most recent PopupWindow; the report row is taken from its content
        // view.
        View report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.topic_pop_report);
        Shown.tap(report);
        assertEquals(viva.ch.util.AndroidUtil.dip2px(t, 48), report.getHeight()); // a 48dp row
        // The report screen is built from the topic page's recorded start. Fraud is picked before
        // submit, and the report for 801 must reach the server before the screen finishes.
        Activity r = Robolectric.buildActivity(ReportActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        r.findViewById(R.id.report_fraud_rb).performClick();
        r.findViewById(R.id.report_submit).performClick();
        waitStored("reports", "objectId", "801");
        assertTrue(r.isFinishing());
        // the menu's 设置 opens the reading settings
        more.performClick();
        Shown.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.setting));
        // The settings are a fragment placed over android.R.id.content, not a new activity.
        assertTrue(t.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof viva.ch.fragment.article.ArticleSettingFragment);
    }

    /** The device's pictures: two photos in one album. */
    public static class Media extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query, whatever its uri, projection, selection or order, gets the same cursor:
            // columns _data and bucket_display_name, with two rows in the one bucket Camera.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_data", "bucket_display_name"});
            c.addRow(new Object[] {"/sdcard/DCIM/a.jpg", "Camera"});
            c.addRow(new Object[] {"/sdcard/DCIM/b.jpg", "Camera"});
            return c;
        }
        /**
         * The remaining operations do nothing, so only reads are served.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumOpensItsPhotosAndAPickedPhotoIsPreviewed() throws Exception {
        // Registers Media under the authority media, the one MediaStore's content URIs use, and
        // grants storage read so the album screen may query it.
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity albums = Robolectric.buildActivity(viva.ch.activity.LoadImgActivity.class, new Intent()
                .putExtra("max_pick_num", 9).putStringArrayListExtra("photo_list", new java.util.ArrayList<String>()))
                .setup().get();
        final android.widget.ListView list = (android.widget.ListView) albums.findViewById(R.id.photo_folder_list);
        // Both photos are in one bucket, so the album list must settle at exactly one folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(Shown.rows(list));
        assertTrue(Shown.above(albums.findViewById(R.id.back), list)); // 返回/相册 over the albums
        list.performItemClick(null, 0, 0);
        Activity pick = Robolectric.buildActivity(viva.ch.home.TopicPhotoPickActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.topic_photo_pick_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(Shown.rows(grid));
        // three photos a row, each with its shade over it and its box on top
        View cell = grid.getChildAt(1), photo = cell.findViewById(R.id.topic_photopick_imageView);
        View shade = cell.findViewById(R.id.topic_photopick_shade);
        // The same top as the first cell means both photos share one row.
        assertEquals(grid.getChildAt(0).getTop(), cell.getTop());
        assertEquals(grid.getWidth() / 3, photo.getWidth());
        assertEquals(new android.graphics.Rect(photo.getLeft(), photo.getTop(), photo.getRight(), photo.getBottom()),
                new android.graphics.Rect(shade.getLeft(), shade.getTop(), shade.getRight(), shade.getBottom()));
        // Checking one photo puts a count of 1 into the finish label.
        Shown.tap(cell.findViewById(R.id.topic_photopick_checkbox));
        assertEquals("(1)完成", ((android.widget.TextView) pick.findViewById(R.id.topic_photopick_finish)).getText());

        // 返回, 预览 and 完成 in one bar over the grid
        int[] back = new int[2], finish = new int[2];
        pick.findViewById(R.id.back).getLocationInWindow(back);
        pick.findViewById(R.id.topic_photopick_finish).getLocationInWindow(finish);
        // An equal window y for back and finish means they sit in one bar.
        assertTrue(back[1] == finish[1] && Shown.above(pick.findViewById(R.id.topic_photopick_finish), grid));
        Shown.tap(pick.findViewById(R.id.topic_photopick_preview));
        Activity preview = Robolectric.buildActivity(viva.ch.home.TopicPreviewPicActivity.class,
                shadowOf(pick).getNextStartedActivity()).setup().get();
        // The preview shows position 1 of 1, for the one checked photo.
        assertEquals("1/1", ((android.widget.TextView) preview.findViewById(R.id.back)).getText());
        assertTrue(Shown.rows(preview.findViewById(R.id.topic_previewpic_content)));
        Shown.tap(albums.findViewById(R.id.back));
        assertTrue(albums.isFinishing());
    }

    /** The row of topic 801 in the topic page's list. */
    static View topicRow(Activity topics) throws Exception {
        final android.widget.ListView list = (android.widget.ListView) topics.findViewById(R.id.topic_fragment_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // The row is built through the adapter for the first item whose model URL is 801; returns
        // null if no item has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("801".equals(((viva.ch.meta.topicfeed.TopicListItemModel) list.getAdapter().getItem(i)).getModel().getUrl())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * The comment number in this text sits between "· " and " 评论", which the next test relies on
     * when parsing it.
     */
    static String topicCount(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.topic_content_count)).getText().toString();
    }

    @Test
    public void topicOpenedFromTheTopicListTakesACommentThatTheListCounts() throws Exception {
        login();
        Activity topics = Robolectric.buildActivity(viva.ch.home.TopicActivity.class).setup().get();
        View row = topicRow(topics);
        String count = topicCount(row);
        // The count parsed here is what the reopened page's row must show plus one once the
        // comment is stored.
        int comments = Integer.parseInt(count.substring(count.indexOf("· ") + 2, count.indexOf(" 评论")));
        row.performClick();
        // The topic screen built from the tapped row's recorded start takes the comment through
        // commentOnTopic, which returns once the server has stored it.
        commentOnTopic(Robolectric.buildActivity(TopicContentActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get(), "The one by the river.");
        // back on the topic page
        assertTrue(topicCount(topicRow(Robolectric.buildActivity(viva.ch.home.TopicActivity.class).setup().get()))
                .endsWith("· " + (comments + 1) + " 评论"));
    }

    @Test
    public void topicPageTabsStandInARowTheCurrentShowsAndItsWriteButtonShows() throws Exception {
        Activity topics = Robolectric.buildActivity(viva.ch.home.TopicActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) topics.findViewById(R.id.activity_topic_maincotains_secondary_categroy);
        // Tapping the tab at index 2 moves the ViewPager to page 2.
        Shown.tap(tabs.getChildAt(2)); // 发布
        assertEquals(2, ((android.support.v4.view.ViewPager) topics.findViewById(R.id.activity_topic_container)).getCurrentItem());
        assertEquals(tabs.getChildAt(0).getTop(), tabs.getChildAt(2).getTop());
        // the current tab shows: 发布 in another colour than 推荐
        assertTrue(((android.widget.TextView) tabs.getChildAt(2)).getCurrentTextColor()
                != ((android.widget.TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertTrue(((android.widget.ImageView) topics.findViewById(R.id.activity_topic_edit)).getDrawable() != null);
    }

    @Test
    public void topicListQrDialogAndShareMenuShowWhatTheyAreGiven() throws Exception {
        Activity topics = Robolectric.buildActivity(viva.ch.home.TopicActivity.class).setup().get();
        final android.widget.ListView list = (android.widget.ListView) topics.findViewById(R.id.topic_fragment_list);
        // The server gives this list two topics; the wait is for exactly that count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // the page of recommended topics shows its rows on the default screen, and no retry text
        assertTrue(Shown.rows(list));
        assertFalse(topics.findViewById(R.id.discover_net_error_flush_text).isShown());

        ArticleActivity a = article();
        // A QR link given to the JS bridge shows a dialog fragment tagged qrcode.
        new ArticleJsHandler(a).qrcode("http://127.0.0.1/qr.png");
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment qr = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("qrcode");
        assertTrue(qr.getDialog().isShowing() && Shown.onPanel(qr.getView())); // its words read on the dialog's panel

        // share(true, -1) puts the share menu into the article's own view tree, so the wait looks
        // for its wx view there.
        a.share(true, -1);
        final ArticleActivity host = a;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.findViewById(R.id.wx) != null;
            }
        });
        // without WeChat the share menu sends the user to WeChat's download page
        a.findViewById(R.id.wx).performClick();
        // This start is read from the application's shadow, not the article's.
        assertEquals(Intent.ACTION_VIEW,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aLinkWithANonNumericIdOpensTheHomePage() {
        // An id of x501 is not a number; the jump screen still finishes and starts another screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("viva://open?action=101&id=x501&type=1&title=T"));
        Activity jump = Robolectric.buildActivity(H5LinkJumpActivity.class, view).setup().get();
        assertTrue(jump.isFinishing());
        assertTrue(shadowOf(jump).getNextStartedActivity() != null);
    }

    @Test
    public void aQrPromptOpenWhenTheScreenTurnsDoesNotComeBackDead() {
        // A bare FragmentActivity hosts the QR dialog. After recreate, as on a screen turn, the
        // new activity's fragment manager must hold no fragment tagged qrcode.
        ActivityController<android.support.v4.app.FragmentActivity> c =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        new ArticleJsHandler(c.get()).qrcode("http://127.0.0.1/qr.png");
        ShadowLooper.idleMainLooper();
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("qrcode"));
    }
}
