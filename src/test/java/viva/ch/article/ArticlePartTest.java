/*
 * Robolectric tests that drive the article page, its comment list, a comment's replies page, the
 * report form and a vote, all against the server that StandInListener starts once for the class.
 * Each test builds its activities from intents, waits on work that finishes off the main thread
 * with ArticleJobsTest.waitFor, and checks what reached the server with ArticleJobsTest.waitStored
 * or the listener's records. Server records are shared across the run, so tests that post comments
 * change what later tests see. Tests that post replies, reports or votes call
 * ArticleJobsTest.login first.
 */
package viva.ch.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.ch.article.ArticleJobsTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.CommentActivity;
import viva.ch.activity.VoteActivity;
import viva.ch.fragment.article.ArticleMoreFragment;
import viva.ch.fragment.vote.VoteResultFragment;
import viva.ch.meta.article.NewsModel;
import viva.ch.widget.CustomArticleWebView;

/**
 * The article part's jobs against the API stand-in (stubs/data: article 501 with comment 601,
 * vote 901): the article page, its comments, and a vote.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so every activity built below talks to the same listener; the
        // reply test calls start() again to reach its records.
        StandInListener.start();
    }

    @Test
    public void articleLoadsItsPageAndShowsMoreWhenThePageReportsTheArticle() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only the article id "501" and type 1 are checked below, through the URL the web view
        // loads.
        Intent intent = ArticleActivity.genIntent(ctx, "501", 1, false, "", "", null, null, false, null, true, "1");
        final ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        CustomArticleWebView web = (CustomArticleWebView) activity.findViewById(R.id.article_webview);
        // The shadow keeps the last URL passed to loadUrl, so this proves the page was requested
        // with the article id and type.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/x1/h5/article/501?type=1"));
        // Until the page reports the article, menu actions are refused.
        assertFalse(ArticleActivity.isContentLoaded(activity, activity.getmContetnState()));

        // What the page's script hands to the JS bridge (articleInfo).
        JSONObject json = new JSONObject("{\"id\":\"501\",\"type\":\"1\",\"title\":\"A short history of lanterns\","
                + "\"time\":1700000200000,\"url\":\"u\",\"priurl\":\"p\",\"hot\":7,\"commentCount\":1,\"newestList\":[]}");
        // Calls the bridge's success callback directly with a model built from the JSON, in place
        // of the page's script.
        activity.onSucceed(new NewsModel(json));
        // Runs the work the callback posted to the main looper, such as the fragment transaction,
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        // The content state must have moved on from its starting value, for which isContentLoaded
        // was false above.
        assertEquals(4, activity.getmContetnState());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.article_more_container)
                instanceof ArticleMoreFragment);
    }

    /** The comment list of article 501 once its first page has loaded. */
    private static CommentActivity comments() throws Exception {
        // The extras give the article id and type whose comments the activity requests.
        final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("id", "501").putExtra("type", "1")).setup().get();
        // The first page arrives asynchronously, so the list is polled until it holds at least one
        // comment.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !activity.commentListNewModelItems.isEmpty();
            }
        });
        return activity;
    }

    @Test
    public void commentListShowsTheStandInsCommentsOfTheArticle() throws Exception {
        CommentActivity activity = comments();
        // newest first; other tests of the run may have added comments before it
        int last = activity.commentListNewModelItems.size() - 1;
        // With newest first, the last index is the oldest comment; with three comments, index 2
        // holds "Lovely pictures." even if other tests added two.
        assertEquals("Lovely pictures.", activity.commentListNewModelItems.get(last).getContent());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comment_list);
        // One expandable group per comment model, so the adapter's group count must match the
        // model list.
        assertEquals(activity.commentListNewModelItems.size(), list.getExpandableListAdapter().getGroupCount());
        assertTrue(Shown.rows(list));
    }

    @Test
    public void aTouchOnACommentsTextOpensItsReplies() throws Exception {
        CommentActivity activity = comments();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comment_list);
        assertTrue(Shown.rows(list));
        // a finger at the centre of the first comment's text (no @ link in it)
        Shown.touch(list.getChildAt(0).findViewById(R.id.comment_group_content));
        // Advances the main looper by 500 ms so that handling queued after the touch runs before
        // the started intent is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent replies = shadowOf(activity).getNextStartedActivity();
        // Maps a missing intent to null so the assertion fails with a comparison instead of a
        // NullPointerException.
        assertEquals(AllCommentFragement.class.getName(), replies == null ? null : replies.getComponent().getClassName());
    }

    @Test
    public void aCommentOpensItsRepliesWhereAReplyIsStoredAndShownAndTheCommentIsReported() throws Exception {
        // Signs in before the list is built, so the reply and the report below go out as the
        // signed-in user, shown as "Lin".
        ArticleJobsTest.login();
        final CommentActivity activity = comments();
        // comment 601, the oldest
        final int group = activity.commentListNewModelItems.size() - 1;
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comment_list);
        // performItemClick takes a flat position, so the group index is packed and then converted;
        // the null view and id 0 are enough to fire the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        // Robolectric only records the started intent, so the replies activity is built from it by
        // hand.
        final android.app.Activity replies = Robolectric.buildActivity(viva.ch.article.AllCommentFragement.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final android.widget.ListView rows = (android.widget.ListView) replies.findViewById(R.id.community_comment_listView);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Shown.rows(rows);
            }
        });
        assertTrue(Shown.rows(rows));
        // the comment on top: its avatar beside its name
        int[] icon = new int[2], name = new int[2];
        replies.findViewById(R.id.community_square_icon).getLocationInWindow(icon);
        replies.findViewById(R.id.community_square_name).getLocationInWindow(name);
        // The avatar's right edge must not pass the name's left edge, and its top must not be
        // below the name's top: avatar beside name.
        assertTrue(icon[0] + replies.findViewById(R.id.community_square_icon).getWidth() <= name[0] && icon[1] <= name[1]);
        ((android.widget.EditText) replies.findViewById(R.id.comment_menu_edit)).setText("So they are.");
        replies.findViewById(R.id.comment_menu_commit).performClick();
        // Waits until the server holds a comment record with this content, before the UI is
        // checked.
        ArticleJobsTest.waitStored("comments", "content", "So they are.");
        waitFor(new java.util.concurrent.Callable<Boolean>() { // the list follows the stand-in's answer, on the main thread
            public Boolean call() {
                // Both the child count and the first reply's text must be updated, since the list
                // refreshes on the main thread after the server answers.
                return activity.mAdapter.getChildrenCount(activity.commentListNewModelItems.size() - 1) > 0
                        && "So they are.".equals(activity.commentListNewModelItems.get(group).getCommunityCommentInfo()
                                .getCommentList().get(0).getCommentContent());
            }
        });
        assertEquals("So they are.", activity.commentListNewModelItems.get(group).getCommunityCommentInfo()
                .getCommentList().get(0).getCommentContent());
        // stored as a reply (grade 2) to comment 601
        for (com.google.gson.JsonObject c : StandInListener.start().records("comments")) {
            // Only the record with this content is checked; waitStored above already proved one
            // exists.
            if ("So they are.".equals(c.get("content").getAsString())) {
                assertEquals("601", c.get("objectId").getAsString());
                assertEquals("2", c.get("grade").getAsString());
            }
        }
        // a reply to the comment itself names no one, now and after a reload
        assertEquals("Lin: So they are.", ((android.widget.TextView) activity.mAdapter.getChildView(group, 0, false,
                null, list)).getText().toString());

        // the comment reported from its replies page
        replies.findViewById(R.id.community_square_content).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreportTextView)
                .performClick();
        android.app.Activity report = Robolectric.buildActivity(viva.ch.activity.ReportActivity.class,
                shadowOf(replies).getNextStartedActivity()).setup().get();
        // A reason is chosen before submitting; the report is then looked up by the comment's id.
        report.findViewById(R.id.report_fraud_rb).performClick();
        report.findViewById(R.id.report_submit).performClick();
        ArticleJobsTest.waitStored("reports", "commentId", "601");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // The success toast appears only after the server answers, so it is polled.
                return replies.getString(R.string.topic_report_succeed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(replies.getString(R.string.topic_report_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyReportedFromItsCommentsRepliesPageIsStoredUnderItsOwnId() throws Exception {
        ArticleJobsTest.login();
        // article 504's comment 605 and its replies 606 (Wu) and 607 (Zhou, the newer)
        final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("id", "504").putExtra("type", "1")).setup().get();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !activity.commentListNewModelItems.isEmpty();
            }
        });
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comment_list);
        // Group 0 is the first comment of article 504, whose replies page lists the replies
        // checked below.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        android.app.Activity replies = Robolectric.buildActivity(AllCommentFragement.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final android.widget.ListView rows = (android.widget.ListView) replies.findViewById(R.id.community_comment_listView);
        final android.view.View[] reply = new android.view.View[1];
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Shown.rows is re-checked each pass, and the loop keeps the last visible name
                // view whose text ends with the reply's content; an earlier match is kept when
                // later rows do not match.
                for (int i = 0; Shown.rows(rows) && i < rows.getChildCount(); i++) {
                    android.widget.TextView t = (android.widget.TextView) rows.getChildAt(i).findViewById(R.id.community_square_tacomment_name);
                    // Rows may appear over several polls, so a match from an earlier pass is never
                    // cleared.
                    reply[0] = t != null && t.getText().toString().endsWith("Thanks, I will try it.") ? t : reply[0];
                }
                return reply[0] != null;
            }
        });
        Shown.tap(reply[0]);
        // The report choice must sit on a panel before it is tapped.
        assertTrue(Shown.onPanel(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreportTextView))); // the choices on a panel
        Shown.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreportTextView));
        android.app.Activity report = Robolectric.buildActivity(viva.ch.activity.ReportActivity.class,
                shadowOf(replies).getNextStartedActivity()).setup().get();
        report.findViewById(R.id.report_fraud_rb).performClick();
        report.findViewById(R.id.report_submit).performClick();
        // A reply is reported under secondCommentId with its own id 607, not under commentId.
        ArticleJobsTest.waitStored("reports", "secondCommentId", "607");
    }

    @Test
    public void aReplyToAReplyInTheCommentListNamesItsAuthorOnceReloaded() throws Exception {
        ArticleJobsTest.login();
        final CommentActivity activity = comments();
        final int group = activity.commentListNewModelItems.size() - 1;
        // what a tap on Zhou's reply under comment 601 hands to the list
        activity.copyUserComment(0, group, "Zhou", "Zhou", 2, "", "601", "699", "Indeed.", false);
        // Choosing reply makes the next post a reply to Zhou's reply under comment 601.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreplyTextView)
                .performClick();
        ((android.widget.EditText) activity.findViewById(R.id.comment_editext)).setText("Thanks, Zhou.");
        activity.findViewById(R.id.comment_menu_commit).performClick();
        // The stored comment must name Zhou as the one replied to.
        ArticleJobsTest.waitStored("comments", "replyName", "Zhou");
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.comment_list);
        final String[] row = new String[1];
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Scans every child row of the comment and stops at the one ending with the posted
                // text; row[0] then holds that row's full text.
                for (int i = 0; i < activity.mAdapter.getChildrenCount(group); i++) {
                    row[0] = ((android.widget.TextView) activity.mAdapter.getChildView(group, i, false, null, list))
                            .getText().toString();
                    if (row[0].endsWith("Thanks, Zhou.")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // After the reload the row gives the replier, then Zhou, then the content.
        assertEquals("Lin 回复 Zhou: Thanks, Zhou.", row[0]);
    }

    @Test
    public void voteShowsOneChoiceGroupPerQuestion() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The vote id is the only extra the activity needs to load vote 901.
        Intent intent = new Intent(ctx, VoteActivity.class).putExtra(VoteActivity.KEY_VOTE_ID, "901");
        final VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
        // Questions are added to vote_content once the vote has loaded, so the test waits for
        // children.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                LinearLayout content = (LinearLayout) activity.findViewById(R.id.vote_content);
                return content != null && content.getChildCount() > 0;
            }
        });
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.vote_content);
        int groups = 0;
        // vote_content can hold views other than radio groups, so only RadioGroup children are
        // counted as questions.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RadioGroup) {
                groups++;
                // the first choice of each question
                ((RadioGroup) content.getChildAt(i)).check(((RadioGroup) content.getChildAt(i)).getChildAt(0).getId());
            }
        }
        // Vote 901 has two questions, so exactly two choice groups must have been built.
        assertEquals(2, groups);

        // a signed-in reader votes and sees the result
        ArticleJobsTest.login();
        // Submitting after signing in sends one choice per question.
        activity.findViewById(R.id.vote_submit).performClick();
        // Waits for the server's votecasts record with the options string "11,21".
        ArticleJobsTest.waitStored("votecasts", "options", "11,21");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // The result fragment replaces the form once the vote is accepted.
                return activity.getSupportFragmentManager().findFragmentById(R.id.vote_container) instanceof VoteResultFragment;
            }
        });
        // The result layout reuses the vote_content id; its child at index 1 holds the first
        // option's line.
        LinearLayout result = (LinearLayout) activity.findViewById(R.id.vote_content);
        assertEquals("Lantern hall  1 票  100%", ((android.widget.TextView) result.getChildAt(1)).getText().toString());
    }

    @Test
    public void votePercentagesRoundWithinAQuestionAndAreZeroWithoutVotes() {
        // One vote of three is 33.3 %, which rounds down to 33.
        assertEquals(33, VoteResultFragment.percent(1, 3));
        // Two votes of three is 66.7 %, which rounds up to 67, so percentages are rounded rather
        // than truncated.
        assertEquals(67, VoteResultFragment.percent(2, 3));
        // No votes at all gives 0 rather than a division by zero.
        assertEquals(0, VoteResultFragment.percent(0, 0));
    }
}
