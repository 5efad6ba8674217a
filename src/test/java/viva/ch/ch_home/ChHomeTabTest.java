package viva.ch.ch_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.ch.R;
import viva.ch.activity.ChCampaignDetailActivity;
import viva.ch.activity.ChLoginActivity;
import viva.ch.activity.ChTabActivity;

/**
 * The home tab loads /ch/index from the stand-in: its campaigns fill the list below the header
 * sections, and a tap on a campaign opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ChHomeTabTest {

    /** Runs the main looper until the view shows text, while the request runs in the background. */
    public static boolean waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (hasText(root, text)) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (hasText(lv.getAdapter().getView(i, null, lv), text)) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Signs in through the password screen. */
    public static void login(String phone, String password) throws InterruptedException {
        ChLoginActivity a = Robolectric.buildActivity(ChLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_account_et)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password_et)).setText(password);
        a.findViewById(R.id.login_login_btn).performClick();
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void homeTabShowsCampaignsFromTheServerAndOpensOne() throws Exception {
        ChTabActivity tabs = Robolectric.buildActivity(ChTabActivity.class).setup().get();
        View root = tabs.findViewById(R.id.home_framelayout_container);
        assertTrue(waitForText(root, "Folk music evening"));

        ListView list = (ListView) tabs.findViewById(R.id.firstpage_listview);
        int headers = list.getHeaderViewsCount();
        assertEquals(3, list.getAdapter().getCount() - headers);
        list.getAdapter().getView(headers, null, list).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ChCampaignDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
