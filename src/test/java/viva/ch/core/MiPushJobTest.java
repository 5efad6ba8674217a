/*
 * Hands a Xiaomi push message straight to MiMessageReceiver, takes the activity it starts, and
 * builds that ArticleActivity to check which address its WebView loads.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.receiver.MiMessageReceiver;

/** 小米推送：点通知栏消息打开消息所指的文章。 */
@RunWith(RobolectricTestRunner.class)
public class MiPushJobTest {

	/**
	 * Builds the push extras: "url" carries the article id and "stypeid" the type, both as
	 * strings; pushTime is a string of milliseconds.
	 */
	private static Intent message(int passThrough, long pushTime) {
		Intent intent = new Intent();
		intent.putExtra("passThrough", passThrough);
		intent.putExtra("action", "101");
		intent.putExtra("url", "42");
		intent.putExtra("stypeid", "4");
		intent.putExtra("title", "新文章");
		intent.putExtra("pushTime", String.valueOf(pushTime));
		return intent;
	}

	@Test
	public void notificationMessageOpensTheArticle() {
		// passThrough 0 marks the notification-bar kind of message this test is about.
		new MiMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), message(0, System.currentTimeMillis()));
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("42", started.getStringExtra("article_id"));
		// 消息带的类型（字符串）即文章页加载的类型
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
		// The loaded address must carry id 42 in the path and type=4 from stypeid in the query.
		assertTrue(Shadows.shadowOf((WebView) article.findViewById(R.id.article_webview)).getLastLoadedUrl()
				.contains("/x1/h5/article/42?type=4&"));
	}
}
