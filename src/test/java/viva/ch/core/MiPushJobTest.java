package viva.ch.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import viva.ch.activity.ArticleActivity;
import viva.ch.receiver.MiMessageReceiver;

/** 小米推送：点通知栏消息打开消息所指的文章。 */
@RunWith(RobolectricTestRunner.class)
public class MiPushJobTest {

	private static Intent message(int passThrough, long pushTime) {
		Intent intent = new Intent();
		intent.putExtra("passThrough", passThrough);
		intent.putExtra("action", "101");
		intent.putExtra("url", "42");
		intent.putExtra("stypeid", "1");
		intent.putExtra("title", "新文章");
		intent.putExtra("pushTime", String.valueOf(pushTime));
		return intent;
	}

	@Test
	public void notificationMessageOpensTheArticle() {
		new MiMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), message(0, System.currentTimeMillis()));
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("42", started.getStringExtra("article_id"));
	}
}
