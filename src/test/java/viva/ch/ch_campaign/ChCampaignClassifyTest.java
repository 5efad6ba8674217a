package viva.ch.ch_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.Shown;
import viva.ch.activity.ChCampaignClassifyActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.ch_home.ChHomeTabTest;

/**
 * Campaign categories, reached from the second row of the home tab's function grid: a tab per
 * category from /ch/rally/classify plus "全部" at index 0, whose page lists every campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class ChCampaignClassifyTest {

    @Test
    public void homeGridsAllCellOpensTheAllTabListingEveryCampaign() throws Exception {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        assertTrue(ChHomeTabTest.waitForText(tabs.findViewById(R.id.firstpage_listview), "Folk music evening"));
        GridView grid = (GridView) tabs.findViewById(R.id.first_gridview_two);
        assertTrue(Shown.rows(grid));
        View all = grid.getChildAt(7); // 全部, the last cell of the second row
        assertTrue(all != null && all.getHeight() > 0 && all.getBottom() <= grid.getHeight());
        all.performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();

        ChCampaignClassifyActivity a = Robolectric.buildActivity(ChCampaignClassifyActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.myviewpager);
        assertTrue(ChHomeTabTest.waitForText(pager, "Calligraphy workshop"));
        assertTrue(ChHomeTabTest.hasText(pager, "Spring lantern walk"));
        assertTrue(ChHomeTabTest.hasText(pager, "Folk music evening"));
        LinearLayout top = (LinearLayout) a.findViewById(R.id.campaign_classfiy_topLL);
        assertEquals(3, top.getChildCount());
        // a category tab is taller than its word
        assertTrue(top.getChildAt(2).getHeight() >= 32);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Shown.rows(pager));
        assertTrue(Shown.rows(a.findViewById(R.id.frag_activites_classify_LV)));
        Shown.tap(a.findViewById(R.id.activies_classify_type_TV)); // 类型's choices on a panel, not over the list
        assertTrue(Shown.onPanel(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()));
    }
}
