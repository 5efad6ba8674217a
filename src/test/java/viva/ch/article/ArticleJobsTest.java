package viva.ch.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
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
        StandInListener.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    static boolean stored(final String coll, final String key, final String value) {
        for (JsonObject o : StandInListener.start().records(coll)) {
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return true;
            }
        }
        return false;
    }

    static void waitStored(final String coll, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored(coll, key, value);
            }
        });
    }

    /** Logs user 1 in on the app's login screen with the SMS code the stand-in sent. */
    static void login() throws Exception {
        final UserLoginActivityNew a = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
        ((EditText) a.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText("13800000001");
        a.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInListener.start().records("smscodes").isEmpty();
            }
        });
        List<JsonObject> codes = StandInListener.start().records("smscodes");
        ((EditText) a.findViewById(R.id.new_fragment_me_login_input_check_mark))
                .setText(codes.get(codes.size() - 1).get("code").getAsString());
        a.findViewById(R.id.new_fragment_me_login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoginUtil.isLogin(a);
            }
        });
    }

    /** Article 501 after its page has handed the article to the JS bridge. */
    static ArticleActivity article() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
                ArticleActivity.genIntent(ctx, "501", 1, false, "", "", null, null, false, null, true, "1")).setup().get();
        a.onSucceed(new NewsModel(new JSONObject("{\"id\":\"501\",\"type\":\"1\",\"title\":\"A short history of lanterns\","
                + "\"time\":1700000200000,\"url\":\"u\",\"priurl\":\"\",\"hot\":7,\"commentCount\":1,\"newestList\":[]}")));
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void commentWrittenOnTheArticleIsStoredAndListedFirst() throws Exception {
        login();
        ArticleActivity a = article();
        a.findViewById(R.id.article_menu_comment).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) a.findViewById(R.id.comment_editext)).setText("Bright and warm.");
        a.findViewById(R.id.comment_input).performClick();
        waitStored("comments", "content", "Bright and warm.");

        final CommentActivity list = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("id", "501").putExtra("type", "1")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.commentListNewModelItems.size() == 2;
            }
        });
        assertEquals("Bright and warm.", list.commentListNewModelItems.get(0).getContent());
    }

    @Test
    public void collectIsStoredAndSharesEndInTheStandInsAnswers() throws Exception {
        login();
        ArticleActivity a = article();
        a.findViewById(R.id.article_menu_collect).performClick();
        waitStored("collects", "detail", "501:1:1:");

        a.findViewById(R.id.article_menu_share).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        GridView platforms = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        platforms.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("微信分享取消", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.bottom_left_share).performClick();
        assertEquals(a.getString(R.string.fail_no_weixin), ShadowToast.getTextOfLatestToast());
    }

    static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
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
        assertEquals(3, viva.ch.app.VivaApplication.config.getDefaultFontSize(a));
    }

    @Test
    public void h5LinkOpensTheTopicWhoseFollowIsStoredAndReportSendsIt() throws Exception {
        login();
        Activity jump = Robolectric.buildActivity(H5LinkJumpActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("viva://open?action=112&id=801&type=1&title=T"))).setup().get();
        Intent topic = shadowOf(jump).getNextStartedActivity();
        assertEquals(TopicContentActivity.class.getName(), topic.getComponent().getClassName());

        final TopicContentActivity t = Robolectric.buildActivity(TopicContentActivity.class, topic).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return t.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout) != null;
            }
        });
        android.webkit.WebView web = (android.webkit.WebView) t.findViewById(R.id.activity_topic_article_content_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/x1/h5/topic/801"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        t.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout).performClick();
        waitStored("topicfollows", "objectId", "801");

        ReportActivity.invoke(t, null, "801");
        Activity r = Robolectric.buildActivity(ReportActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
        r.findViewById(R.id.report_fraud_rb).performClick();
        r.findViewById(R.id.report_submit).performClick();
        waitStored("reports", "objectId", "801");
        assertTrue(r.isFinishing());
    }
}
