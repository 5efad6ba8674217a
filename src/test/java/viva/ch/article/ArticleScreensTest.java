package viva.ch.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.ch.article.ArticleJobsTest.open;
import static viva.ch.article.ArticleJobsTest.waitFor;
import static viva.ch.article.ArticleJobsTest.waitStored;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.CommentActivity;
import viva.ch.activity.CommentInputActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.VideoActivity;
import viva.ch.activity.WebActivity;
import viva.ch.fragment.article.PicturePageFragment;
import viva.ch.fragment.topic.TopicArticleAllComment;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.widget.XListView;

/** The article part's other screens: heat and comment count of an article, topic comments, pictures, web, video. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInListener.start();
    }

    /**
     * Each test's app starts with a new Glide, as a new process does: Robolectric empties the main looper's queue at a
     * test's end, so the answer of a picture load still under way then (the heat ad's, at the gallery's and the launcher's
     * test ends) never reached Glide, which kept that load open and joined a later test's load of the same picture to it.
     */
    @Before
    public void newGlide() throws Exception {
        // getDeclaredMethod also finds non-public methods, so setAccessible is needed before the
        // call; invoke takes null as its target because tearDown is static.
        Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown"); // Glide's own reset for tests
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /**
     * True once any row is a comment item whose content equals the text; header rows and other row
     * types are skipped, and an empty adapter gives false. The text is the receiver of equals, so
     * it must not be null, while a row with null content simply does not match.
     */
    static boolean listed(android.widget.ListAdapter rows, String content) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object o = rows.getItem(i);
            if (o instanceof viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem
                    && content.equals(((viva.ch.meta.article.CommentListNewModel.CommentListNewModelItem) o).getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void articleLinkOpensTheArticleWhoseHeatIsStoredAndCountOpensItsComments() throws Exception {
        viva.ch.ads.StartAds.loaded(); // the ads the app's start loads in the background
        final ArticleActivity a = open(ArticleActivity.class, "viva://open?action=101&id=501&type=1&title=T");
        // The article's comment-count label ends in " 1" once the count for article 501 has
        // loaded; the assertion after the wait restates the condition as the test's check.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(R.id.article_menu_count)).getText().toString().endsWith(" 1");
            }
        });
        assertTrue(((TextView) a.findViewById(R.id.article_menu_count)).getText().toString().endsWith(" 1"));
        // Hands the article's data to the activity, and idling the main looper runs the UI work it
        // posts, which fills the heat slot.
        a.onSucceed(ArticleJobsTest.news());
        ShadowLooper.idleMainLooper();
        // the heat slot shows the stand-in's heat ad; a touch at its picture's centre counts one press
        final android.widget.ImageView picture = (android.widget.ImageView) a.findViewById(R.id.iv_hot);
        // Waits for both the slot's row to be shown and the ad picture's load to finish, since a
        // touch on an empty picture would count nothing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shown.rows((View) picture.getParent()) && picture.getDrawable() != null;
            }
        });
        assertNotNull(picture.getDrawable());
        // Scrolls the picture fully into view; the next check proves its top and bottom lie inside
        // the root view, so the touch below lands on it.
        picture.requestRectangleOnScreen(new android.graphics.Rect(0, 0, picture.getWidth(), picture.getHeight()), true);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        assertTrue(at[1] >= 0 && at[1] + picture.getHeight() <= picture.getRootView().getHeight()); // on the screen
        View window = a.getWindow().getDecorView();
        // The centre in window coordinates, e.g. a 300×200 picture at (0, 400) is touched at (150,
        // 500).
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        // Sent through the decor view rather than performClick, so the touch goes through the
        // window's real hit testing; the down at time 0 and up at 10 ms make a short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitStored("heats", "objectId", "501");

        a.findViewById(R.id.article_menu_count).performClick();
        // getNextStartedActivity hands over the intent most recently started from this activity,
        // here the one the count's click started.
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("501", comments.getStringExtra("id"));
    }

    @Test
    public void anArticleFromTheLaunchersHomeShowsTheHeatAdThatTheStartLoaded() throws Exception {
        viva.ch.activity.ChTabActivity tabs = Robolectric.buildActivity(viva.ch.activity.ChTabActivity.class).setup().get();
        final android.widget.ListView home = (android.widget.ListView) tabs.findViewById(R.id.firstpage_listview);
        final View[] marquee = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Builds each header row afresh through the adapter and looks for the marquee
                // inside it; the null check in the loop condition stops at the first header that
                // has one. The one-slot array lets the anonymous class keep what it found between
                // polls.
                for (int i = 0; marquee[0] == null && i < home.getHeaderViewsCount(); i++) {
                    marquee[0] = home.getAdapter().getView(i, null, home).findViewById(R.id.marqueeView);
                }
                // The marquee fills in after the home data loads, so the wait also needs at least
                // one child to tap.
                return marquee[0] != null && ((ViewGroup) marquee[0]).getChildCount() > 0;
            }
        });
        ((ViewGroup) marquee[0]).getChildAt(0).performClick();
        // Built from the intent the marquee item's click started, so the article opens as it does
        // from the home list.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // Marked loaded only after the article exists, as when the start's background load
        // finishes after the page opened.
        viva.ch.ads.StartAds.loaded();
        a.onSucceed(ArticleJobsTest.news()); // what the page's script hands over
        ShadowLooper.idleMainLooper();
        // The heat ad view is looked for anywhere below the article's more container, not at a
        // fixed place.
        assertNotNull(ArticleJobsTest.find(a.findViewById(R.id.article_more_container), com.solnorix.view.AdHotView.class));
    }

    /** Comments on the topic page and waits until the comment shows in its list; the list's rows. */
    private static android.widget.ListAdapter commentListed(TopicContentActivity t, final String text) throws Exception {
        // Posting needs the user that the calling test logged in first.
        ArticleJobsTest.commentOnTopic(t, text);
        final android.widget.ListAdapter rows = ((android.widget.ListView) t.findViewById(
                R.id.activity_topic_article_xlistview)).getAdapter();
        // The adapter is read once, and the poll asks it again on each round until the new
        // comment's row is in it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(rows, text);
            }
        });
        return rows;
    }

    @Test
    public void topicCommentIsListedAndAQuestionIsOnlyStored() throws Exception {
        // Posting a topic comment needs a logged-in user.
        ArticleJobsTest.login();
        final TopicContentActivity t = open(TopicContentActivity.class, "viva://open?action=112&id=801&type=1&title=T");
        final android.widget.ListAdapter rows = commentListed(t, "The river one.");
        assertTrue(listed(rows, "The river one."));
        // the topic and its comments show on the default screen, no retry text after the good load
        ListView list = (ListView) t.findViewById(R.id.activity_topic_article_xlistview);
        assertTrue(Shown.rows(list));
        // scrolled to, the comment's row reads across the screen
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CommentListNewModel.CommentListNewModelItem) {
                list.setSelection(i);
            }
        }
        Shown.rows(list);
        TextView said = null;
        // Only rows laid out as children are searched; the last match wins, and said stays null,
        // failing at the next call, if the comment's row is not on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i).findViewById(R.id.fragment_topic_article_comment_content);
            said = c != null && "The river one.".equals(((TextView) c).getText().toString()) ? (TextView) c : said;
        }
        int[] at = new int[2];
        said.getLocationInWindow(at);
        // The text has a real size and its right edge stays within the list's width, so it does
        // not run off the screen.
        assertTrue(said.getWidth() > 0 && said.getHeight() > 0 && at[0] + said.getWidth() <= list.getWidth());
        View retry = t.findViewById(R.id.discover_net_error_flush_text);
        assertTrue(retry == null || !retry.isShown());

        // As the test's name says, on this topic a posted question is checked only in the store
        // and by the toast, not in a list.
        final TopicContentActivity ask = open(TopicContentActivity.class, "viva://open?action=112&id=802&type=17&title=Q");
        // The comment bar's commit control exists only once the topic page has built it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ask.findViewById(R.id.comment_menu_commit) != null;
            }
        });
        ((EditText) ask.findViewById(R.id.comment_editext)).setText("Which brush first?");
        ask.findViewById(R.id.comment_menu_commit).performClick();
        waitStored("comments", "content", "Which brush first?");
        // The expected toast comes from the app's own string resource, so the check holds whatever
        // the text's language.
        final String done = ask.getString(R.string.topic_ask_comit_comment_sucess);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    /** Gallery 502 opened from its link, once its pager holds the pages. */
    private static PictureActivity gallery502() throws Exception {
        final PictureActivity p = open(PictureActivity.class, "viva://open?action=102&id=502&type=2");
        final ViewPager pager = (ViewPager) p.findViewById(R.id.viewpager);
        // The pager's adapter is set only after the gallery's data has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        return p;
    }

    @Test
    public void galleryLinkShowsItsPicturesInPages() throws Exception {
        final PictureActivity p = gallery502();
        final ViewPager pager = (ViewPager) p.findViewById(R.id.viewpager);
        // two pictures, then the article's more page
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(viva.ch.Shown.rows(pager));
        assertEquals("Lanterns at night", ((TextView) p.findViewById(R.id.title)).getText().toString());
        // Runs posted work so the comment bar's count has been filled before it is read.
        ShadowLooper.idleMainLooper();
        // the comment bar's count control, with no comments yet, reads 评论
        assertEquals("评论", ((TextView) p.findViewById(R.id.comment_menu_commit_num_l)).getText().toString());
        // 分享 and 下载 in the title bar
        Shown.tap(p.findViewById(R.id.share));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof viva.ch.widget.ChShareDialog);
        // The share dialog is closed before the next control is tapped.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // Download is tapped with no check after it; the test only needs the tap to go through.
        Shown.tap(p.findViewById(R.id.download));
        // 收藏 a 48dp cell of the title bar, beside 分享; a touch collects the gallery
        View collect = p.findViewById(R.id.collect);
        assertEquals(p.findViewById(R.id.top_bar), collect.getParent());
        assertTrue(Shown.beside(collect, p.findViewById(R.id.share)));
        assertEquals(p.findViewById(R.id.share).getHeight(), collect.getHeight());
        Shown.tap(collect);
        assertTrue(((viva.ch.widget.CollectMenu) collect).isCollected());
        final Callable<Boolean> galleryCollected = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (com.google.gson.JsonObject c : StandInListener.start().records("collects")) {
                    if ("502".equals(c.get("objectId").getAsString()) && "2".equals(c.get("objectType").getAsString())) {
                        return true; // the gallery (type 2), not article 502
                    }
                }
                return false;
            }
        };
        waitFor(galleryCollected);
        assertTrue(galleryCollected.call());
        // The first fragment held by the manager is taken as the first picture's page.
        PicturePageFragment page = (PicturePageFragment) p.getSupportFragmentManager().getFragments().get(0);
        // a tap on the picture shows it full screen
        page.getView().findViewById(R.id.picture_scale_img).performClick();
        // Full screen here means the title bar is gone.
        assertEquals(View.GONE, p.findViewById(R.id.top_bar).getVisibility());
    }

    @Test
    public void aGalleryThatFailedToLoadAsksToWaitOnDownloadAndStillTakesAComment() throws Exception {
        // The load fails, so the wait is for the network error layout to show rather than for
        // pages.
        final PictureActivity p = open(PictureActivity.class, "viva://open?action=102&id=599&type=2"); // no such gallery
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p.findViewById(R.id.net_connection_layout).isShown();
            }
        });
        viva.ch.app.VivaApplication.isFinish = true; // no picture is loading
        Shown.tap(p.findViewById(R.id.download));
        // The download tap on a gallery that never loaded answers with this toast instead of
        // saving.
        assertEquals("请等待内容加载完成", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.comment_editext)).setText("Where is this?");
        Shown.tap(p.findViewById(R.id.comment_menu_commit));
        waitStored("comments", "content", "Where is this?");
    }

    @Test
    public void aGallerysLastPageScrollsToItsRelatedPicturesAndOneTouchedOpens() throws Exception {
        final PictureActivity p = gallery502();
        final ViewPager pager = (ViewPager) p.findViewById(R.id.viewpager);
        // Passing false skips the page animation, so the last page is current at once.
        pager.setCurrentItem(2, false); // after the two pictures
        final ViewGroup related = (ViewGroup) p.findViewById(R.id.relative_list_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The related list fills in after the move; the wait needs its first child to hold
                // four entries.
                return related != null && Shown.rows(related) && ((ViewGroup) related.getChildAt(0)).getChildCount() == 4;
            }
        });
        // The cast holds only while the page's background is a plain colour.
        int page = ((android.graphics.drawable.ColorDrawable) ((View) related.getParent().getParent()).getBackground()).getColor();
        // 4.5 is the WCAG contrast ratio required for normal-size text, checked for both labels
        // against the page colour.
        for (int id : new int[] {R.id.source_uri, R.id.label_heat_degree}) { // 查看原文 and the heat count read on the page's #212121
            assertTrue(android.support.v4.graphics.ColorUtils.calculateContrast(((TextView) p.findViewById(id)).getCurrentTextColor(), page) >= 4.5);
        }
        // the second row's first title, scrolled to as a user would and touched
        View temple = ((ViewGroup) related.getChildAt(0)).getChildAt(2).findViewById(R.id.title);
        assertEquals("Temple steps", ((TextView) temple).getText().toString());
        // Scrolled into view as a user would, so the touch below reaches the title through hit
        // testing.
        temple.requestRectangleOnScreen(new android.graphics.Rect(0, 0, temple.getWidth(), temple.getHeight()), true);
        Shown.touch(temple);
        // Null here means the touch started no activity, which the message names.
        Intent next = shadowOf(p).getNextStartedActivity();
        assertNotNull("the touch opened nothing", next);
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("505", next.getStringExtra(PictureActivity.KEY_ID));
    }

    @Test
    public void webPageLoadsItsAddressAndClosesOnTheCloseLink() throws Exception {
        // A bare activity is enough as the context that WebActivity.invoke starts from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.invoke(host, viva.ch.app.VivaApplication.SERVER + "/x1/h5/article/501", "Lanterns", false);
        WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Lanterns", ((TextView) w.findViewById(R.id.web_title)).getText().toString());
        WebView web = (WebView) w.findViewById(R.id.webview);
        // The shadow records the last URL given to the WebView, so the load is checked without any
        // network.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/x1/h5/article/501"));
        // True means the client handled the close link itself instead of loading it, and that
        // handling finishes the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "viva:action:close"));
        assertTrue(w.isFinishing());
    }

    @Test
    public void videoOfThePagePlaysFullScreenAndCommentInputPosts() throws Exception {
        ArticleActivity a = ArticleJobsTest.article();
        // Calls the handler as the article page's script would, which starts the video screen with
        // the address.
        new ArticleJsHandler(a).getVideoUrl("http://127.0.0.1/v.mp4");
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1/v.mp4", shadowOf((VideoView) v.findViewById(R.id.video_view)).getVideoURIString());

        Activity input = Robolectric.buildActivity(CommentInputActivity.class).setup().get();
        Shown.type(input.findViewById(R.id.words_edit), "Lovely!");
        // "Lovely!" is 7 characters long, and 200 is the input's limit.
        assertEquals("7 / 200", ((TextView) input.findViewById(R.id.words_label)).getText().toString());
        Shown.tap(input.findViewById(R.id.commit));
        waitStored("comments", "objectId", "20");
    }

    @Test
    public void aVideoArticlesStartControlStartsItsPlayer() throws Exception {
        // The video's data rides in the intent, so no article request is needed before its start
        // control works.
        com.solnorix.player.model.VivaVideo video = new com.solnorix.player.model.VivaVideo();
        video.videoTitle = "街舞短片";
        video.videoSource = "1022";
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.genIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), "1022", 4, false, "", "", video, null, false, null, true, "4")).setup().get();
        Shown.tap(a.findViewById(R.id.iv_start)); // centred over the player
        // One child means the player's view has been put in the layout.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_video)).getChildCount()); // the video's view plays in it
    }

    @Test
    public void dayLabelShowsTodaysCardAndItsShareMenuOffersSavingTheImage() throws Exception {
        final Activity d = Robolectric.buildActivity(viva.ch.activity.DayLabelActivity.class).setup().get();
        final TextView content = (TextView) d.findViewById(R.id.day_label_content);
        // The day's card text arrives from the server, so the wait needs some text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return content.getText().length() > 0;
            }
        });
        assertTrue(content.getText().length() > 0);
        d.findViewById(R.id.day_label_share).performClick();
        // Idling runs the share menu's posted work before its save control is looked for.
        ShadowLooper.idleMainLooper();
        assertTrue(d.findViewById(R.id.day_label_download) != null);
    }

    @Test
    public void topicCommentOpensItsRepliesAndTheTopicsFailurePanelsShow() throws Exception {
        ArticleJobsTest.login();
        final TopicContentActivity t = open(TopicContentActivity.class, "viva://open?action=112&id=801&type=1&title=T");
        final android.widget.ListAdapter rows = commentListed(t, "The bridge one.");
        CommentListNewModel.CommentListNewModelItem item = null;
        // Keeps the last row holding the new comment; if none matches, item stays null and the
        // author check fails.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CommentListNewModel.CommentListNewModelItem
                    && "The bridge one.".equals(((CommentListNewModel.CommentListNewModelItem) rows.getItem(i)).getContent())) {
                item = (CommentListNewModel.CommentListNewModelItem) rows.getItem(i);
            }
        }
        // the replies page of a comment (as its reply count opens it) heads with the comment's author
        TopicArticleAllComment replies = new TopicArticleAllComment();
        Bundle args = new Bundle();
        args.putSerializable("modelItem", item);
        args.putInt("topicType", 1);
        replies.setArguments(args);
        t.getSupportFragmentManager().beginTransaction().replace(R.id.activity_topic_article_allcomment, replies).commitNow();
        ListView list = (ListView) replies.getView().findViewById(R.id.fragment_topic_article_allcomment_listview);
        String author = null;
        // Headers are built through the adapter; the last one holding a name view gives the
        // author.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.community_square_name);
            if (name != null) {
                author = name.getText().toString();
            }
        }
        assertEquals(item.getCommunityUser().getNickName(), author);
        assertTrue(Shown.rows(list));

        // a failed comment load leaves a footer whose tap shows the spinner while it loads again
        Method failed = TopicContentActivity.class.getDeclaredMethod("addNewErrorView", boolean.class);
        failed.setAccessible(true);
        failed.invoke(t, true);
        XListView comments = (XListView) t.findViewById(R.id.activity_topic_article_xlistview);
        // A HeaderViewListAdapter counts footers after the data rows, so the last position is the
        // footer just added.
        View footer = ((HeaderViewListAdapter) comments.getAdapter()).getView(comments.getAdapter().getCount() - 1, null, comments);
        footer.performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.sign_progressbar).getVisibility());

        // offline, a topic with no saved copy shows the failure panel below the title bar
        ConnectivityManager cm = (ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            TopicContentActivity off = open(TopicContentActivity.class, "viva://open?action=112&id=803&type=1&title=O");
            View screen = off.getWindow().getDecorView();
            // Lays the window out at 1080×1920 so the panel gets its place below the title bar
            // before it is checked.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            ViewGroup panel = (ViewGroup) off.findViewById(R.id.progress_container);
            assertTrue(panel.isShown());
            assertTrue(panel.findViewById(R.id.discover_net_error_flush_text) != null);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }
}
