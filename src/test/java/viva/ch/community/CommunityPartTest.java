package viva.ch.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.activity.ContactListActivity;
import viva.ch.activity.CreateTopicActivity;
import viva.ch.activity.UserListActivity;
import viva.ch.bean.TopicBean;
import viva.ch.fragment.community.CommunityCommentFragement;
import viva.ch.fragment.community.CommunitySquareFragement;
import viva.ch.fragment.community.RecommendThemeFragement;
import viva.ch.fragment.community.TaCommunityActivity;
import viva.ch.home.CommunityActivity;
import viva.ch.indexLib.IndexBar.widget.IndexBar;
import viva.ch.store.VivaDBContract;

/**
 * The community's jobs against the API stand-in (stubs/data: users 1 Lin, 2 Zhou, 3 Wu the master;
 * posts 9001 by Zhou (2 replies, liked by Wu), 9002 by Wu, 9003 by Lin; Lin follows Zhou, Wu Lin;
 * Zhou's two tracks; topics 801 by Zhou, 802 by Lin in status 2). Lin is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPartTest {

    @Before
    public void login() throws Exception {
        StandInListener.start();
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("lastId", 1).commit();
        ContentValues v = new ContentValues();
        v.put("user_id", 1);
        v.put("nickname", "Lin");
        v.put("user_type", 2);
        ctx.getContentResolver().insert(VivaDBContract.USER_URI, v);
    }

    /** Runs the main looper until the window shows text (requests answer on their own threads). */
    private static void waitShows(final Activity a, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(a.getWindow().getDecorView(), text);
            }
        });
        assertTrue(text, shows(a.getWindow().getDecorView(), text));
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** Whether a view under v shows text, counting the rows its lists would draw. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
            return true;
        }
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (shows(a.getView(i, null, (ViewGroup) v), text)) {
                    return true;
                }
            }
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder((ViewGroup) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                if (shows(h.itemView, text)) {
                    return true;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject stored(String collection, String field, String value) throws Exception {
        for (JsonObject o : StandInListener.start().records(collection)) {
            if (o.has(field) && value.equals(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject waitStored(final String collection, final String field, final String value)
            throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored(collection, field, value) != null;
            }
        });
        return stored(collection, field, value);
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void communityTabShowsSquareFriendsAndMasters() throws Exception {
        CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        final CommunitySquareFragement square = fragment(a, CommunitySquareFragement.class);
        waitShows(a, "Ink master");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return square.allsa.size() == 3;
            }
        });
        // newest first
        assertEquals("9002", square.allsa.get(0).getCommentObject().getCommunityMessageId());
        assertEquals("9001", square.allsa.get(2).getCommentObject().getCommunityMessageId());
        assertTrue(shows(a.findViewById(R.id.community_vp), "museum night"));
        // the friends circle holds Lin's own post and Zhou's (followed), not Wu's
        View friends = fragment(a, viva.ch.fragment.community.CommunityFriendsFragement.class).getView();
        assertTrue(shows(friends, "lantern walk"));
        assertFalse(shows(friends, "horizontal hook"));
    }

    @Test
    public void postDetailListsRepliesAndStoresANewReply() throws Exception {
        CommunityActivity tab = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        final CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return square.allsa.size() == 3;
            }
        });
        CommunityCommentFragement.invoke(square, tab, 1, 2, square.allsa.get(2));
        Intent open = shadowOf(tab).getNextStartedActivity();
        CommunityCommentFragement a = Robolectric.buildActivity(CommunityCommentFragement.class, open).setup().get();
        waitShows(a, "lantern");
        ((EditText) a.findViewById(R.id.comment_menu_edit)).setText("Count me in");
        a.findViewById(R.id.comment_menu_commit).performClick();
        JsonObject reply = waitStored("comments", "content", "Count me in");
        assertEquals("9001", reply.get("objectId").getAsString());
        assertEquals("1", reply.get("uid").getAsString());
    }

    @Test
    public void anotherUsersProfileShowsPostsTrackAndFans() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaCommunityActivity.class).putExtra("id", 2);
        TaCommunityActivity a = Robolectric.buildActivity(TaCommunityActivity.class, i).setup().get();
        waitShows(a, "Festival notes");
        View pages = a.findViewById(R.id.vcomm_content_vp);
        assertTrue(shows(pages, "lantern walk"));
        assertFalse(shows(pages, "museum night"));
        waitShows(a, "Lin");
    }

    @Test
    public void ownProfilePicksARecommendedBackground() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaCommunityActivity.class).putExtra("id", 1);
        TaCommunityActivity a = Robolectric.buildActivity(TaCommunityActivity.class, i).setup().get();
        waitShows(a, "museum night");
        Bundle args = new Bundle();
        args.putString("bg_url", "");
        RecommendThemeFragement themes = new RecommendThemeFragement();
        themes.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().add(R.id.community_framelayout, themes).commitNow();
        final android.widget.GridView grid = (android.widget.GridView) themes.getView()
                .findViewById(R.id.community_gridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.vcomm_bg_image_iv).performClick();
        assertEquals("1", waitStored("users", "background", "bg/ink.jpg").get("id").getAsString());
    }

    @Test
    public void createTopicStoresItAndShowsTheSuccessTip() throws Exception {
        CreateTopicActivity a = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Kites over the hill");
        ((EditText) a.findViewById(R.id.create_topic_content_inputs)).setText("Bring one.");
        a.findViewById(R.id.topic_commit_tv).performClick();
        JsonObject topic = waitStored("topics", "title", "Kites over the hill");
        assertEquals("Bring one.", topic.get("content").getAsString());
        final View tip = a.findViewById(R.id.submit_topic_succeed_rl);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.submit_topic_succeed_rl).getVisibility());
    }

    @Test
    public void editTopicLoadsTheTopicInStatusTwoAndStoresTheChange() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class)
                .putExtra(CreateTopicActivity.TOPIC_ID, "802");
        CreateTopicActivity a = Robolectric.buildActivity(CreateTopicActivity.class, i).setup().get();
        waitShows(a, "Calligraphy for beginners");
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Calligraphy, week two");
        a.findViewById(R.id.topic_commit_tv).performClick();
        assertEquals("802", waitStored("topics", "title", "Calligraphy, week two").get("id").getAsString());
    }

    @Test
    public void editingATopicNotInStatusTwoLeavesTheFormEmpty() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class)
                .putExtra(CreateTopicActivity.TOPIC_ID, "801");
        CreateTopicActivity a = Robolectric.buildActivity(CreateTopicActivity.class, i).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("", ((EditText) a.findViewById(R.id.create_topic_input_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recommendModeCommitsOnlyWithATitleAndSendsTheObject() throws Exception {
        TopicBean bean = new TopicBean();
        bean.objId = "501";
        bean.objAction = "1";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivity.class)
                .putExtra(CreateTopicActivity.FROM_ACTIVITY, bean);
        CreateTopicActivity a = Robolectric.buildActivity(CreateTopicActivity.class, i).setup().get();
        assertFalse(a.findViewById(R.id.topic_commit_tv).isEnabled());
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Worth a read");
        assertTrue(a.findViewById(R.id.topic_commit_tv).isEnabled());
        a.findViewById(R.id.topic_commit_tv).performClick();
        assertEquals("501", waitStored("topics", "title", "Worth a read").get("objId").getAsString());
    }

    @Test
    public void contactListOffersTheFollowedUsers() throws Exception {
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        waitShows(a, "Zhou");
        assertFalse(shows(a.findViewById(R.id.rv), "Wu"));
    }

    @Test
    public void indexTagIsTheUpperInitialOrPinyinInitialElseHash() {
        assertEquals("Z", IndexBar.getIndexTag("zhou"));
        assertEquals("W", IndexBar.getIndexTag("\u5434\u5148\u751f"));
        assertEquals("#", IndexBar.getIndexTag("8ball"));
    }

    @Test
    public void userListShowsWhoLikedAPost() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("TYPE", UserListActivity.TYPE_LIKE).putExtra("OBJID", "9001");
        UserListActivity a = Robolectric.buildActivity(UserListActivity.class, i).setup().get();
        waitShows(a, "Wu");
        assertFalse(shows(a.getWindow().getDecorView(), "Zhou"));
    }
}
