package viva.ch.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.sunfusheng.marqueeview.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

/** The marquee stand-in turns to the next text after three seconds and reports which one was tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarqueeViewTest {

    private int tappedPosition = -1;
    private TextView tappedView;

    @Test
    public void showsTextsInTurnAndReportsTaps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MarqueeView marquee = new MarqueeView(activity);
        activity.setContentView(marquee);
        marquee.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                tappedPosition = position;
                tappedView = textView;
            }
        });
        marquee.startWithList(Arrays.asList("第一篇", "第二篇"));
        assertEquals("第一篇", ((TextView) marquee.getCurrentView()).getText().toString());

        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        TextView current = (TextView) marquee.getCurrentView();
        assertEquals("第二篇", current.getText().toString());

        current.performClick();
        assertEquals(1, tappedPosition);
        assertSame(current, tappedView);
    }
}
