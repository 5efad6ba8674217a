/*
 * Exercises the community screens end to end under Robolectric. Each test starts an activity with
 * start and finds its pages through fragment and page. It pumps the main looper with waitFor until
 * the late answers are drawn, then checks text with shows, list rows with waitRows, or what
 * StandInListener recorded with waitStored. The @Before hook makes user 1 the current user before
 * every test. Follow data is shared by all tests, so tests that change it restore it in a finally
 * block through keepFollow. Navigation is followed by replaying each sent intent from
 * getNextStartedActivity and by handing results back with receiveResult.
 */
package viva.ch.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.StandInListener;
import viva.ch.activity.*;
import viva.ch.bean.TopicBean;
import viva.ch.fragment.community.*;
import viva.ch.home.CommunityActivity;
import viva.ch.store.VivaDBContract;

/**
 * The community's jobs against the API stand-in (stubs/data: users 1 Lin, 2 Zhou, 3 Wu the master;
 * posts 9001 by Zhou (replies 603/604, liked by Wu), 9002 by Wu, 9003 by Lin; Lin follows Zhou,
 * Wu follows Lin; Zhou's tracks; topics 801 by Zhou, 802 by Lin in status 2). Lin is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPartTest {

    /**
     * Before each test, StandInListener is started and user 1 becomes the current user. Two writes
     * make this so: lastId 1 in the default preferences, and a user row with user_id 1 and
     * user_type 2. The visitor test later overrides both with user 9 and user_type 1.
     */
    @Before
    public void login() throws Exception {
        StandInListener.start();
        // commit rather than apply, so the value is written before the activity under test reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastId", 1).commit();
        ContentValues v = new ContentValues();
        v.put("user_id", 1);
        v.put("user_type", 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivaDBContract.USER_URI, v);
    }

    /**
     * Builds and resumes an activity. A given intent is pointed at type with setClass, so intents
     * taken from getNextStartedActivity can be replayed. setClass changes the intent passed in;
     * null falls back to the default launch intent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i == null ? null : i.setClass(RuntimeEnvironment.getApplication(),
                type)).setup().get();
    }

    /**
     * Returns the first top-level fragment of the activity that is an instance of type, or null if
     * none is attached. With null, page then throws NullPointerException.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View page(FragmentActivity a, Class<? extends Fragment> type) {
        return fragment(a, type).getView();
    }

    /** Runs the main looper until cond holds (requests answer on their own threads). */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // The condition is checked before each idle, so one that already holds returns without
        // pumping. At the Shown.deadline time the loop simply ends, leaving the caller's assert to
        // report the failure.
        for (long end = Shown.deadline(); !cond.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** Sets Lin's follow of user who back as the data has it (the app's follow request), also after a failed step: the other tests count Lin's follows. */
    private static void keepFollow(Activity a, int who, boolean follows) throws Exception {
        // Calls the follow endpoint directly, outside the app, with type 1 to follow and 0 to
        // unfollow. The stream is opened and closed at once: only the request matters, and the
        // reply is not read.
        new java.net.URL(HttpHelper.URL_FOLLOW + HttpReq.buildPublicParams(a, null, false) + "&communityuid=" + who + "&type=" + (follows ? 1 : 0)).openStream().close();
    }

    private static void waitShows(final View v, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(v, text);
            }
        });
        // Asserts after waiting, with the text as the message, because waitFor never fails on its
        // own.
        assertTrue(text, shows(v, text));
    }

    /** Whether a view under v shows text, drawing the rows of its lists through their adapters. */
    private static boolean shows(View v, String text) {
        // The match is on a substring of any TextView's text, and EditText boxes count too.
        boolean found = v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text);
        // Builds every adapter row with getView(i, null, v), so rows not laid out or scrolled off
        // screen are searched as well. The loop stops at the first hit.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount() && !found; i++) {
                found = shows(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v), text);
            }
        }
        if (v instanceof RecyclerView) {
            // RecyclerView rows get a new holder for each position, created and bound directly, so
            // off-screen rows are searched too.
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount() && !found; i++) {
                RecyclerView.ViewHolder h = a.createViewHolder((ViewGroup) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                found = shows(h.itemView, text);
            }
        }
        // Finally the real children are searched. This may visit some rows a second time, which
        // costs only time.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && !found; i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Waits until the list shows a row on the default screen. */
    private static void waitRows(final View list) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shown.rows(list);
            }
        });
        assertTrue(Shown.rows(list));
    }

    /** The record of collection whose field is value, once the stand-in has stored it. */
    private static JsonObject waitStored(final String collection, final String field, final String value)
            throws Exception {
        // A one-element array lets the anonymous Callable hand back its match. Several records can
        // match, and since the loop does not break, the last one in the list wins.
        final JsonObject[] found = new JsonObject[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Records are read again on each poll, so a write that lands during the wait is
                // seen.
                for (JsonObject o : StandInListener.start().records(collection)) {
                    if (o.has(field) && value.equals(o.get(field).getAsString())) {
                        found[0] = o;
                    }
                }
                return found[0] != null;
            }
        });
        assertNotNull(value, found[0]);
        return found[0];
    }

    @Test
    public void communityTabShowsSquareFriendsAndMasters() throws Exception {
        CommunityActivity a = start(CommunityActivity.class, null);
        // Waits for the square to load; item 0 of its data is then expected to be post 9002.
        waitShows(page(a, CommunitySquareFragement.class), "museum night");
        CommunitySquareFragement square = fragment(a, CommunitySquareFragement.class);
        assertEquals("9002", square.allsa.get(0).getCommentObject().getCommunityMessageId());
        waitRows(square.listView);
        waitShows(page(a, CommunityFriendsFragement.class), "lantern walk");
        // The friends page must not show "horizontal hook", a text that the square does show.
        assertFalse(shows(page(a, CommunityFriendsFragement.class), "horizontal hook"));
        waitRows(page(a, CommunityFriendsFragement.class).findViewById(R.id.community_square_ListView));
        // The masters page lists Wu, user 3.
        waitShows(page(a, CommunityMasterFragement.class), "Wu");
        waitRows(page(a, CommunityMasterFragement.class).findViewById(R.id.community_master_list));
    }

    @Test
    public void postDetailShowsRepliesAndStoresANewReply() throws Exception {
        CommunityActivity tab = start(CommunityActivity.class, null);
        waitShows(page(tab, CommunitySquareFragement.class), "lantern walk");
        CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        // Opens the detail of item 2 of the square's data. The stored reply below shows that this
        // item is post 9001.
        CommunityCommentFragement.invoke(square, tab, 1, 2, square.allsa.get(2));
        // The detail screen is started as an activity, so the intent the tab sent is replayed.
        Activity a = start(CommunityCommentFragement.class, shadowOf(tab).getNextStartedActivity());
        waitShows(a.getWindow().getDecorView(), "Glad you came");
        waitRows(a.findViewById(R.id.community_comment_listView));
        ((EditText) a.findViewById(R.id.comment_menu_edit)).setText("Count me in");
        a.findViewById(R.id.comment_menu_commit).performClick();
        // The new reply is found by its content, and its objectId must be the post it answers.
        assertEquals("9001", waitStored("comments", "content", "Count me in").get("objectId").getAsString());
    }

    @Test
    public void theSquaresSendBoxShowsOnlyWithAPostChosen() throws Exception {
        CommunityActivity tab = start(CommunityActivity.class, null);
        CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        waitShows(square.getView(), "horizontal hook");
        waitRows(square.listView);
        View send = square.getView().findViewById(R.id.comment_menu_commit);
        // The send button stays hidden until a post's reply button is tapped.
        assertFalse(send.isShown());
        Shown.tap(square.listView.getChildAt(1).findViewById(R.id.community_comment)); // the first post's reply button
        ((EditText) square.getView().findViewById(R.id.comment_menu_edit)).setText("Which brush?");
        Shown.tap(send);
        // The reply is attached to post 9002, the post whose reply button was tapped.
        assertEquals("9002", waitStored("comments", "content", "Which brush?").get("objectId").getAsString());
    }

    @Test
    public void anAtTypedInAPostsReplyBoxWithTheKeyboardUpOpensTheContacts() throws Exception {
        CommunityActivity tab = start(CommunityActivity.class, null);
        waitShows(page(tab, CommunitySquareFragement.class), "lantern walk");
        CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        CommunityCommentFragement.invoke(square, tab, 1, 2, square.allsa.get(2)); // as a post's "more comments" row does
        Activity a = start(CommunityCommentFragement.class, shadowOf(tab).getNextStartedActivity());
        waitRows(a.findViewById(R.id.community_comment_listView));
        EditText box = (EditText) a.findViewById(R.id.comment_menu_edit);
        Shown.tap(box);
        // the soft keyboard comes up: the window's content shrinks to the part above it
        View root = a.getWindow().getDecorView();
        // Measure and layout with exact specs, 200 px shorter than the window, make the decor view
        // shrink before the @ is typed.
        int w = root.getWidth();
        int h = root.getHeight() - 200;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // append adds a single character, the way typing would, rather than replacing the text.
        box.getText().append("@");
        assertEquals(ContactListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postDetailFromAMessageLoadsThePostById() throws Exception {
        // A bare Activity is enough as the host, since only the intent it starts is used.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This entry point gets only the id 9001, so the detail screen must load the post itself;
        // lantern walk is that post's text.
        CommunityCommentFragement.invoke(host, "9001", 7);
        Activity a = start(CommunityCommentFragement.class, shadowOf(host).getNextStartedActivity());
        waitShows(a.getWindow().getDecorView(), "Glad you came");
        assertTrue(shows(a.getWindow().getDecorView(), "lantern walk"));
        waitRows(a.findViewById(R.id.community_comment_listView));
    }

    @Test
    public void mentionsPickedFromTheSquaresReplyBoxComeBackIntoIt() throws Exception {
        // The controller is kept so the home screen's lifecycle can be stepped by hand around the
        // picker.
        ActivityController<CommunityActivity> home = Robolectric.buildActivity(CommunityActivity.class).setup();
        CommunityActivity tab = home.get();
        waitShows(page(tab, CommunitySquareFragement.class), "lantern walk");
        CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        // getGroupView builds row 2 outside the list, and the click on its reply button picks that
        // post for the reply box.
        square.listView.getExpandableListAdapter().getGroupView(2, false, null, square.listView)
                .findViewById(R.id.community_comment).performClick();
        // typing "@" opens the picker only with the soft keyboard up, so the box's request is made here
        square.startActivityForResult(new Intent(tab, ContactListActivity.class), 100);
        Intent pick = shadowOf(tab).getNextStartedActivity();
        // Pausing and stopping the home screen, then restarting and resuming it around the result,
        // matches the order Android uses when a picker returns.
        home.pause().stop();
        ContactListActivity c = start(ContactListActivity.class, new Intent(pick));
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.rv);
        waitShows(rv, "Zhou");
        // Row 0 is Zhou, the one user Lin follows. Clicking its content view marks it, and the
        // commit button then sets the picker's result.
        RecyclerView.ViewHolder zhou = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(zhou, 0);
        zhou.itemView.findViewById(R.id.content).performClick();
        c.findViewById(R.id.tv_commit_btn).performClick();
        home.restart();
        // The result goes to the tab activity under the picker's intent; FragmentActivity forwards
        // it to the square fragment that made the request.
        shadowOf(tab).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        home.resume();
        // Lets the work posted while handling the result run before the box is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitShows(page(tab, CommunitySquareFragement.class).findViewById(R.id.comment_menu_edit), "@Zhou");
    }

    @Test
    public void anotherUsersProfileShowsTheirPostsTrackAndFans() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 2));
        waitShows(page(a, CommunityHomepPageFragement.class), "lantern walk");
        // Zhou's page (id 2) must not list "museum night", which the square shows as post 9002.
        assertFalse(shows(page(a, CommunityHomepPageFragement.class), "museum night"));
        waitRows(page(a, CommunityHomepPageFragement.class).findViewById(R.id.community_homepage_ListView));
        waitShows(page(a, CommunityTrackFragment.class), "Festival notes");
        waitRows(page(a, CommunityTrackFragment.class).findViewById(R.id.community_composition_listview));
        // Lin follows Zhou, so Lin is among Zhou's fans.
        waitShows(page(a, CommunityFansFragment.class), "Lin");
        waitRows(page(a, CommunityFansFragment.class).findViewById(R.id.community_master_list_un));
        waitShows(a.findViewById(R.id.me_layout_new_user_name), "Zhou");
        // Lin stops following Zhou, then follows again
        final ImageView follow = (ImageView) a.findViewById(R.id.community_layout_attention);
        try {
            // Each click flips the follow. After the first, the icon becomes vcomm_follow and the
            // uid 1 to objectId 2 record is gone. After the second, the icon becomes
            // vcomm_unfollow and the record is back.
            for (final int icon : new int[] {R.drawable.vcomm_follow, R.drawable.vcomm_unfollow}) {
                follow.performClick();
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return shadowOf(follow.getDrawable()).getCreatedFromResId() == icon;
                    }
                });
                // The records are searched as JSON text, so the match depends on uid coming right
                // before objectId.
                assertEquals(icon == R.drawable.vcomm_unfollow, StandInListener.start().records("follows").toString()
                        .contains("\"uid\":1,\"objectId\":2,"));
            }
        } finally {
            // Restores Lin's follow of Zhou even when an assert above failed.
            keepFollow(a, 2, true);
        }
    }

    @Test
    public void aTouchOnTheFollowOfAProfileNotFollowedFollowsAndSendsAVisitorToLogIn() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 3));
        waitShows(a.findViewById(R.id.me_layout_new_user_name), "Wu");
        try {
            Shown.tap(a.findViewById(R.id.community_layout_attention)); // Lin does not follow Wu yet
            // The new follow of user 3 must come from user 1.
            assertEquals(1, waitStored("follows", "objectId", "3").get("uid").getAsInt());
        } finally {
            // Lin does not follow Wu in the data, so the follow is removed again.
            keepFollow(a, 3, false);
        }
        ContentValues v = new ContentValues(); // a visitor
        v.put("user_id", 9);
        v.put("user_type", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivaDBContract.USER_URI, v);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("lastId", 9).commit();
        // A new screen is started so that it reads the visitor as the current user.
        a = start(TaCommunityActivity.class, new Intent().putExtra("id", 3));
        Shown.tap(a.findViewById(R.id.community_layout_attention));
        // For a visitor, the same tap opens the login screen instead of sending a follow.
        assertEquals(viva.ch.mine.activity.UserLoginActivityNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileHeaderTabsStandInOneRowAndOpenTheirPages() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 2));
        waitShows(a.findViewById(R.id.me_layout_new_user_name), "Zhou");
        View square = a.findViewById(R.id.me_layout_new_user_name_square_tt);
        View master = a.findViewById(R.id.me_layout_new_user_name_master_tt); // 达人
        Shown.tap(master);
        // The square and master tabs share one top edge, so they lie in one row.
        assertEquals(square.getTop(), master.getTop());
        // Lets the page change posted by the tap run; the master tab is page 3 of the pager.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(3, a.mViewPager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text of a device's size
    public void ownProfileNameLiesWholeAboveTheTabsAndATouchReachesIt() throws Exception {
        // id 1 is Lin, the current user, so the own-profile layout applies.
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 1)); // Lin's own page
        View name = a.findViewById(R.id.me_layout_new_user_name);
        waitShows(name, "Lin");
        assertTrue(Shown.reachable(name) && Shown.above(name, a.findViewById(R.id.me_layout_new_user_name_square_tt)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a menu row of a device's size
    public void ownProfileShowsFollowsAndPicksARecommendedBackground() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 1));
        // On the own profile, this page lists the users Lin follows, here Zhou, and the fans page
        // lists Wu.
        waitShows(page(a, CommunityGgBoyFragment.class), "Zhou");
        waitRows(page(a, CommunityGgBoyFragment.class).findViewById(R.id.community_master_list_un));
        waitShows(page(a, CommunityFansFragment.class), "Wu");
        waitRows(page(a, CommunityFansFragment.class).findViewById(R.id.community_master_list_un));
        // A tap on the header background opens a dialog with the background choices.
        Shown.tap(a.findViewById(R.id.vcomm_header_bg_iv));
        View recommended = ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_image_tuijian);
        assertTrue(Shown.onPanel(recommended)); // the choices on a panel
        Shown.tap(recommended);
        // The row height must equal 48dp converted to pixels for the screen's density.
        assertEquals(viva.ch.util.AndroidUtil.dip2px(a, 48), recommended.getHeight()); // a 48dp row
        View picker = page(a, RecommendThemeFragement.class);
        final GridView grid = (GridView) picker.findViewById(R.id.community_gridView);
        // Waits until the grid holds three tiles: the default and the two fetched backgrounds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 3;
            }
        });
        waitRows(grid);
        // the picker covers the whole profile with a ground of its own
        assertEquals(PixelFormat.OPAQUE, picker.getBackground().getOpacity());
        assertEquals(picker.getRootView().getHeight(), picker.getHeight());
        // each recommended background shows its picture
        Callable<Boolean> pictures = new Callable<Boolean>() {
            public Boolean call() {
                // Only tiles 1 and 2 load their pictures from the server; tile 0 is the default.
                return Shown.rows(grid) && ((ImageView) grid.getChildAt(1).findViewById(R.id.vcomm_bg_image_iv)).getDrawable() != null
                        && ((ImageView) grid.getChildAt(2).findViewById(R.id.vcomm_bg_image_iv)).getDrawable() != null;
            }
        };
        waitFor(pictures);
        assertTrue(pictures.call());
        // the current one, the default, is marked over its picture: a shade and a tick
        View tile = grid.getChildAt(0), picture = tile.findViewById(R.id.vcomm_bg_image_iv);
        for (int id : new int[] {R.id.vcomm_bg_filter_iv, R.id.vcomm_bg_selected}) {
            View mark = tile.findViewById(id);
            // Each mark must be shown, have a height, and lie within the picture's top and bottom.
            assertTrue(mark.isShown() && mark.getHeight() > 0 && mark.getTop() >= picture.getTop() && mark.getBottom() <= picture.getBottom());
        }
        // the default, then the stand-in's backgrounds newest first
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.vcomm_bg_image_iv).performClick();
        assertEquals("1", waitStored("users", "background", "{server}/files/ink.png").get("id").getAsString());
    }

    @Test
    public void aBackgroundPickedFromDownloadsUnderANonNumericIdIsDropped() throws Exception {
        // Registers a provider under the downloads documents authority for the DocumentsContract
        // provider intent, so the package manager reports one for that authority.
        android.content.pm.ResolveInfo downloads = new android.content.pm.ResolveInfo();
        downloads.providerInfo = new android.content.pm.ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), downloads);
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 1));
        // Request 7 answered with a document uri whose id "msf:12" is not a number.
        a.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(android.provider.DocumentsContract.buildDocumentUri(
                downloads.providerInfo.authority, "msf:12"))); // a background picked from the album
        assertNull(shadowOf(a).getNextStartedActivity()); // no path, so nothing to crop
    }

    @Test
    public void aFollowChangeComingBackAfterTheFollowsListShrankLeavesTheList() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 1));
        waitShows(page(a, CommunityGgBoyFragment.class), "Zhou");
        // the profile opened from row 5 answers after a refresh left fewer rows
        fragment(a, CommunityGgBoyFragment.class).onActivityResult(0, Activity.RESULT_OK,
                new Intent().putExtra("isFriend", 0).putExtra("uid", 2).putExtra("isPosititon", 5));
        assertTrue(shows(page(a, CommunityGgBoyFragment.class), "Zhou"));
    }

    @Test
    public void ownTrackEndsInTheQrCodeWhichShowsLargeAndIsShared() throws Exception {
        TaCommunityActivity a = start(TaCommunityActivity.class, new Intent().putExtra("id", 1));
        // Lin may not write record sets: his track tab ends in the account's QR code, which a tap shows large
        a.mViewPager.setCurrentItem(1, false);
        ListView track = (ListView) page(a, CommunityTrackFragment.class).findViewById(R.id.community_composition_listview);
        waitRows(track);
        // Selecting the last row brings the QR code row among the laid-out children, where
        // findViewById can reach it.
        track.setSelection(track.getCount() - 1);
        Shown.tap(track.findViewById(R.id.viva_img));
        VPlayerGalleryActivity qr = Robolectric.buildActivity(VPlayerGalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Shown.tap(qr.findViewById(R.id.share_picture)); // the one picture is shared too
        // The share menu is the first fragment of the gallery screen.
        assertTrue(qr.getSupportFragmentManager().getFragments().get(0) instanceof viva.ch.fragment.ShareMenuFragment);
    }

    @Test
    public void createTopicStoresItAndShowsTheSuccessTip() throws Exception {
        Activity topics = Robolectric.buildActivity(viva.ch.home.TopicActivity.class).setup().get();
        Shown.tap(topics.findViewById(R.id.activity_topic_edit)); // the topic tab's write button
        ActivityController<CreateTopicActivity> c = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup();
        CreateTopicActivity a = c.get();
        // a photo picked in the picker that the add button opens shows in the topic's grid
        a.findViewById(R.id.create_topic_add_img).performClick();
        // pick answers the picker that the add button just opened.
        GridView grid = pick(c, "kite.png");
        assertTrue(Shown.rows(grid));
        // Every tile is laid out: the photo and the add tile.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount()); // the photo and the add tile
        final ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.item_add_image_add_view);
        // The thumbnail is decoded off the main thread, so the wait lasts until a drawable is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumb.getDrawable() != null;
            }
        });
        assertTrue(Shown.rows(grid) && thumb.getHeight() > 0); // the photo itself, decoded
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Kites over the hill");
        Shown.tap(a.findViewById(R.id.topic_commit_tv));
        // The topic is stored with uid 1, the current user.
        assertEquals("1", waitStored("topics", "title", "Kites over the hill").get("uid").getAsString());
        // After the save, the commit button shows the finish text.
        waitShows(a.findViewById(R.id.topic_commit_tv), a.getString(R.string.create_topic_for_finish));
        View tip = a.findViewById(R.id.submit_topic_succeed_rl);
        assertTrue(Shown.rows(tip) && tip.getBottom() <= tip.getRootView().getHeight()); // its text on the screen
        assertTrue(shows(tip, a.getString(R.string.publish_success)));
    }

    /** Answers the picker that the topic screen just opened with small photos of these names; the topic's grid. */
    private static GridView pick(ActivityController<CreateTopicActivity> c, String... names) throws Exception {
        // Writes an 8x8 PNG under each name in the cache dir, then delivers their paths as
        // photo_list in an OK result to the intent the screen last started. The caller must open
        // the picker first, since the result is matched to that intent. PNG ignores the quality
        // value of 100.
        CreateTopicActivity a = c.get();
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<String>();
        for (String name : names) {
            File photo = new File(a.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(photo.getPath());
        }
        // Pause and resume around the result match the order of a real return from the picker.
        c.pause();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_list", picked));
        c.resume();
        return (GridView) a.findViewById(R.id.create_topic_add_img_gv);
    }

    @Test
    public void threePickedPhotosLieInOneRowWithTheirDeleteOnTheCornerAndTheAddTileOpensThePicker() throws Exception {
        ActivityController<CreateTopicActivity> c = Robolectric.buildActivity(CreateTopicActivity.class).setup();
        assertEquals("发表话题", ((TextView) c.get().findViewById(R.id.title)).getText().toString());
        Shown.tap(c.get().findViewById(R.id.create_topic_add_img));
        GridView grid = pick(c, "a.png", "b.png", "c.png");
        assertTrue(Shown.rows(grid));
        assertEquals(4, grid.getChildCount()); // three photos and the add tile, side by side
        // The first and last tiles share one top edge, so all four lie in one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(3).getTop());
        View photo = grid.getChildAt(0).findViewById(R.id.item_add_image_add_view);
        View delete = grid.getChildAt(0).findViewById(R.id.item_add_image_delete_view);
        // The delete icon sits on the photo's top-right corner and ends above the photo's bottom.
        assertTrue(delete.getTop() == photo.getTop() && delete.getRight() == photo.getRight() && delete.getBottom() < photo.getBottom());
        Shown.tap(grid.getChildAt(3).findViewById(R.id.item_add_image_add_view)); // a fourth photo
        // The add tile opens LoadImgActivity to pick another photo.
        assertEquals(LoadImgActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        Shown.tap(delete);
        // After one delete, the adapter holds two photos and the add tile.
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the add tile
        Shown.tap(c.get().findViewById(R.id.create_topic_top_bar_left)); // 返回 asks before dropping the draft
        assertEquals("内容尚未保存，确定退出吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.me_person_name_title)).getText().toString());
        assertTrue(Shown.onPanel(ShadowDialog.getLatestDialog().findViewById(R.id.me_person_name_title))); // its words on a panel
    }

    @Test
    public void aSecondTapOnADeleteBeforeTheGridRedrawsKeepsTheLastPhoto() throws Exception {
        ActivityController<CreateTopicActivity> c = Robolectric.buildActivity(CreateTopicActivity.class).setup();
        Shown.tap(c.get().findViewById(R.id.create_topic_add_img));
        GridView grid = pick(c, "a.png", "b.png");
        assertTrue(Shown.rows(grid));
        // Child 1 is b's tile. Its view is kept across both clicks, though the data behind it
        // changes.
        View delete = grid.getChildAt(1).findViewById(R.id.item_add_image_delete_view);
        delete.performClick(); // b goes: a and the add tile are left
        // The second click lands on position 1, which now holds the add tile, so the count must
        // stay at 2.
        delete.performClick(); // the same spot again, where the add tile now lies
        assertEquals(2, grid.getAdapter().getCount()); // a and the add tile
    }

    @Test
    public void editTopicInStatusTwoFillsTheFormAndStoresTheChange() throws Exception {
        // Topic 802 by Lin is in status 2 and may be edited.
        CreateTopicActivity a = start(CreateTopicActivity.class,
                new Intent().putExtra(CreateTopicActivity.TOPIC_ID, "802"));
        waitShows(a.findViewById(R.id.create_topic_content_inputs), "first brush strokes");
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Calligraphy, week two");
        a.findViewById(R.id.topic_commit_tv).performClick();
        // The change is stored under id 802, the same topic, not as a new one.
        assertEquals("802", waitStored("topics", "title", "Calligraphy, week two").get("id").getAsString());
    }

    @Test
    public void editingATopicNotInStatusTwoOnlyShowsTheError() throws Exception {
        CreateTopicActivity a = start(CreateTopicActivity.class,
                new Intent().putExtra(CreateTopicActivity.TOPIC_ID, "801"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // Topic 801 is not in status 2, so only an error dialog appears and the form stays empty.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((EditText) a.findViewById(R.id.create_topic_input_title)).getText().toString());
        View out = ShadowDialog.getLatestDialog().findViewById(R.id.me_nickname_save); // its one way out, a 48dp row at the foot
        assertEquals(viva.ch.util.AndroidUtil.dip2px(a, 48), out.getHeight());
        Shown.tap(out);
        // The dialog's one button closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void recommendModeCommitsOnlyWithATitleAndSendsTheObject() throws Exception {
        // A TopicBean passed as FROM_ACTIVITY puts the screen in recommend mode for object 501.
        TopicBean bean = new TopicBean();
        bean.objId = "501";
        CreateTopicActivity a = start(CreateTopicActivity.class,
                new Intent().putExtra(CreateTopicActivity.FROM_ACTIVITY, bean));
        // The commit button is disabled until a title is typed.
        assertFalse(a.findViewById(R.id.topic_commit_tv).isEnabled());
        ((EditText) a.findViewById(R.id.create_topic_input_title)).setText("Worth a read");
        a.findViewById(R.id.topic_commit_tv).performClick();
        assertEquals("501", waitStored("topics", "title", "Worth a read").get("objId").getAsString());
    }

    @Test
    public void contactListOffersTheFollowedUsersWithTheirIndexLetter() throws Exception {
        ContactListActivity a = start(ContactListActivity.class, null);
        waitShows(a.findViewById(R.id.rv), "Zhou");
        waitRows(a.findViewById(R.id.rv));
        // Wu is absent from the contacts: Wu follows Lin, but Lin does not follow Wu.
        assertFalse(shows(a.findViewById(R.id.rv), "Wu"));
        // the index bar holds A-Z then #: pressing on Z's row shows Z
        View bar = a.findViewById(R.id.indexBar);
        // The bar has 27 equal slots. y = height * 25.5 / 27 is the middle of slot index 25, which
        // is Z, the 26th letter; x is 5 px.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) a.findViewById(R.id.tvSideBarHint)).getText().toString());
    }

    @Test
    public void likersOfAPostOpenInTheUserList() throws Exception {
        CommunityActivity tab = start(CommunityActivity.class, null);
        waitShows(page(tab, CommunitySquareFragement.class), "lantern walk");
        CommunitySquareFragement square = fragment(tab, CommunitySquareFragement.class);
        // Clicks the like row of row 2, post 9001, which Wu liked.
        square.listView.getExpandableListAdapter().getGroupView(2, false, null, square.listView)
                .findViewById(R.id.like_one).performClick();
        Activity a = start(UserListActivity.class, shadowOf(tab).getNextStartedActivity());
        waitShows(a.findViewById(R.id.userlist_listview), "Wu");
        waitRows(a.findViewById(R.id.userlist_listview));
        // Only likers are listed: Zhou, the post's author, is absent.
        assertFalse(shows(a.findViewById(R.id.userlist_listview), "Zhou"));
    }
}
