package viva.ch.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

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
import viva.ch.activity.*;
import viva.ch.bean.TopicBean;
import viva.ch.fragment.community.*;
import viva.ch.home.CommunityActivity;
import viva.ch.indexLib.IndexBar.widget.IndexBar;
import viva.ch.store.VivaDBContract;

/**
 * The community's jobs against the API stand-in (stubs/data: users 1 Lin, 2 Zhou, 3 Wu the master;
 * posts 9001 by Zhou (replies 603/604, liked by Wu), 9002 by Wu, 9003 by Lin; Lin follows Zhou,
 * Wu follows Lin; Zhou's tracks; topics 801 by Zhou, 802 by Lin in status 2). Lin is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchSmoke {

    @Before
    public void login() throws Exception {
        StandInListener.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastId", 1).commit();
        ContentValues v = new ContentValues();
        v.put("user_id", 1);
        v.put("user_type", 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivaDBContract.USER_URI, v);
    }

    private static <T extends Activity> T start(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i == null ? null : i.setClass(RuntimeEnvironment.getApplication(),
                type)).setup().get();
    }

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
        for (int i = 0; i < 200 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private static void waitShows(final View v, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(v, text);
            }
        });
        assertTrue(text, shows(v, text));
    }

    /** Whether a view under v shows text, drawing the rows of its lists through their adapters. */
    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text);
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount() && !found; i++) {
                found = shows(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v), text);
            }
        }
        if (v instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount() && !found; i++) {
                RecyclerView.ViewHolder h = a.createViewHolder((ViewGroup) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                found = shows(h.itemView, text);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && !found; i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** The record of collection whose field is value, once the stand-in has stored it. */
    private static JsonObject waitStored(final String collection, final String field, final String value)
            throws Exception {
        final JsonObject[] found = new JsonObject[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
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
    public void smoke() throws Exception {
        CommunityActivity a = start(CommunityActivity.class, null);
        waitShows(page(a, CommunityMasterFragement.class), "Wu");
        CommunityMasterFragement m = fragment(a, CommunityMasterFragement.class);
        ListView lv = (ListView) m.getView().findViewById(R.id.community_master_list);
        System.out.println("DBG master count " + lv.getAdapter().getCount() + " headers " + lv.getHeaderViewsCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            View f = row.findViewById(R.id.master_guanzhu);
            if (f != null) { f.performClick(); System.out.println("DBG clicked follow " + i); break; }
        }
        waitStored("follows", "objectId", "3");
        System.out.println("DBG follows " + StandInListener.start().records("follows"));
        a.findViewById(R.id.community_tab_friends).performClick();
        ShadowLooper.idleMainLooper();
        a.scrollTop();
        ShadowLooper.idleMainLooper();
        // square load more
        CommunitySquareFragement sq = fragment(a, CommunitySquareFragement.class);
        sq.onLoadMore(sq.listView);
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        sq.onRefresh(sq.listView);
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        System.out.println("DBG square after " + sq.allsa.size());
        // contacts pick
        ContactListActivity c = start(ContactListActivity.class, null);
        waitShows(c.findViewById(R.id.rv), "Zhou");
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.rv);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 2000);
        System.out.println("DBG rv children " + rv.getChildCount());
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        ViewGroup g = (ViewGroup) h.itemView;
        h.itemView.findViewById(R.id.content).performClick();
        c.findViewById(R.id.tv_commit_btn).performClick();
        System.out.println("DBG contact result " + shadowOf(c).getResultCode() + " " + shadowOf(c).getResultIntent());
        // profile tabs
        TaCommunityActivity t = start(TaCommunityActivity.class, new Intent().putExtra("id", 2));
        for (int id : new int[] {R.id.me_layout_new_user_name_track_tt, R.id.me_layout_new_user_name_friends_tt,
                R.id.me_layout_new_user_name_master_tt, R.id.me_layout_new_user_name_square_tt,
                R.id.community_layout_attention}) {
            t.findViewById(id).performClick();
            for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        }
        System.out.println("DBG follows2 " + StandInListener.start().records("follows"));
        t.finish();
        // user list row click
        UserListActivity u = start(UserListActivity.class, new Intent().putExtra("TYPE", 2).putExtra("OBJID", "9001"));
        waitShows(u.findViewById(R.id.userlist_listview), "Wu");
        ListView ul = (ListView) u.findViewById(R.id.userlist_listview);
        ul.performItemClick(null, ul.getHeaderViewsCount(), 0);
        System.out.println("DBG userlist next " + shadowOf(u).getNextStartedActivity());
    }
}
