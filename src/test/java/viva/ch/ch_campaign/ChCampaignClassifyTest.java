package viva.ch.ch_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.activity.ChCampaignClassifyActivity;
import viva.ch.ch_home.ChHomeTabTest;

/**
 * Campaign categories: a tab per category from /ch/rally/classify plus "全部" at index 0, whose
 * page lists every campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class ChCampaignClassifyTest {

    @Test
    public void allTabListsEveryCampaign() throws Exception {
        ChCampaignClassifyActivity a = Robolectric.buildActivity(ChCampaignClassifyActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.myviewpager);
        assertTrue(ChHomeTabTest.waitForText(pager, "Calligraphy workshop"));
        assertTrue(ChHomeTabTest.hasText(pager, "Spring lantern walk"));
        assertTrue(ChHomeTabTest.hasText(pager, "Folk music evening"));
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.campaign_classfiy_topLL)).getChildCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
