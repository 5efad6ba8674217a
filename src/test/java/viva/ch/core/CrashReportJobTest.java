/*
 * Sends a crash log through CrashHandler and through UncaughtExceptionHandler. Each test then
 * reads the records StandInListener holds under "exceptions" to see that exactly one new record
 * arrived with the log's content.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import viva.ch.StandInListener;
import viva.ch.UncaughtExceptionHandler;
import viva.ch.util.CrashHandler;

/** 崩溃日志：CrashHandler 把日志提交到服务器设置下的异常接口。 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportJobTest {

	@Test
	public void crashLogIsPostedToTheServer() throws Exception {
		// The count is taken first so records left by earlier tests do not affect the check.
		int before = StandInListener.start().records("exceptions").size();
		CrashHandler.getInstance().sendException("java.lang.IllegalStateException: boom");
		List<JsonObject> records = StandInListener.start().records("exceptions");
		assertEquals(before + 1, records.size());
		assertTrue(records.get(records.size() - 1).toString().contains("IllegalStateException"));
	}

	@Test
	public void storedLogIsPostedWithItsErrorCode() throws Exception {
		// The previous default handler is saved and set back right after construction, so the
		// constructor cannot change the default handler for later tests.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler(RuntimeEnvironment.getApplication());
		Thread.setDefaultUncaughtExceptionHandler(old);
		int before = StandInListener.start().records("exceptions").size();
		handler.sendException("java.lang.IllegalStateException: a+b");
		List<JsonObject> records = StandInListener.start().records("exceptions");
		assertEquals(before + 1, records.size());
		// One record was added after the before count, so the new one sits at index before.
		JsonObject last = records.get(before);
		// The "a+b" text must come back unchanged, plus sign included.
		assertEquals("java.lang.IllegalStateException: a+b", last.get("data").getAsString());
		assertTrue(last.has("errorCode"));
	}
}
