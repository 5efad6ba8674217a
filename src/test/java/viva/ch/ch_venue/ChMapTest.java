/*
 * Robolectric tests of the map screen. The first test runs one activity through a sequence of
 * steps: the location fix and its overlays, a search result delivered back from the search screen,
 * the bottom sheet's hall list, and the navigation chooser starting a map app. The second test
 * gives the activity an empty permission answer and expects it to finish. Results arrive
 * asynchronously, so each wait polls the main looper until a millisecond deadline from
 * Shown.deadline().
 */
package viva.ch.ch_venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ChMapActivity;
import viva.ch.activity.ChSearchActivity;
import viva.ch.ch_home.ChHomeTabTest;

/**
 * The map: the location fix marks the user and the halls and rallies near it (stand-in /ch/map/list);
 * a search from the search screen clears the map and marks what matches; the bottom sheet lists the
 * halls and a hall's navigation opens the installed map app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChMapTest {

    /**
     * Polls every 25 ms until the map holds exactly n overlays or the deadline passes, idling the
     * main looper each round so posted callbacks run. The check is for equality, so more than n
     * overlays also keeps it waiting. If the count never settles, the final assert fails and
     * reports the actual count.
     */
    private static void waitOverlays(BaiduMap map, int n) throws InterruptedException {
        for (long end = Shown.deadline(); map.getOverlays().size() != n && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(n, map.getOverlays().size());
    }

    @Test
    public void fixMarksNearbyPlacesAndSearchRestarts() throws Exception {
        // The permission is granted before setup so the activity can locate without asking. The
        // six overlays awaited below depend on a fix arriving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ChMapActivity a = Robolectric.buildActivity(ChMapActivity.class).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The expected count is written as parts: one mark for the user and the rest for the
        // places near the fix.
        waitOverlays(map, 1 + 2 + 3);

        a.findViewById(R.id.map_search_gosearch_textview).performClick();
        // The search screen is started for a result, so its intent is read from the
        // started-for-result queue. Its component is checked before a result is sent back.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChSearchActivity.class.getName(), search.getComponent().getClassName());
        // RESULT_OK with the "aim" extra acts as the search screen's answer. The map must drop the
        // nearby marks and keep the user plus one match, hence 1 + 1.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("aim", "Museum"));
        waitOverlays(map, 1 + 1);

        a.findViewById(R.id.map_search_getmore).performClick();
        DialogFragment sheet = null;
        // The sheet is added under the tag "ch_map_dialog" after an asynchronous step, so the
        // fragment manager is polled for it. If it never appears, sheet stays null and the next
        // line throws.
        for (long end = Shown.deadline(); sheet == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ch_map_dialog");
        }
        View sheetView = sheet.getDialog().getWindow().getDecorView();
        assertTrue(ChHomeTabTest.waitForText(sheetView, "City Museum"));

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registers a package of this name with the shadow package manager before the navigation
        // tap, so the map app counts as installed when the chooser option is picked.
        shadowOf(a.getPackageManager()).installPackage(baidu);
        ListView halls = (ListView) sheetView.findViewById(R.id.map_venue_listview);
        assertTrue(Shown.rows(halls));
        // The row is built straight from the adapter rather than taken from the list's children,
        // so the button exists even if that row was never laid out.
        halls.getAdapter().getView(0, null, halls).findViewById(R.id.map_navigation).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.map_chose_baidu).performClick();
        // The chosen app's intent is read from the application's record of started activities. Its
        // data must be a marker URI carrying a location query.
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(app.getDataString().startsWith("baidumap://map/marker?location="));
    }

    @Test
    public void anInterruptedPermissionRequestClosesTheMap() throws Exception {
        ChMapActivity a = Robolectric.buildActivity(ChMapActivity.class).setup().get();
        // Nothing grants the permission in this test; request code 1 with empty arrays must make
        // the activity finish itself.
        a.onRequestPermissionsResult(1, new String[0], new int[0]); // Android's answer to a cancelled request
        assertTrue(a.isFinishing());
    }
}
