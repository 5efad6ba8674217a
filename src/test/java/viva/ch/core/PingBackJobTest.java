/*
 * Follows one ping-back record from PingBackUtil.JsonToString to the server. The record is packed
 * into a gzip file in the ping-back directory and PingBackService is started. The test waits for
 * that start, then runs the service's handleIntent itself on the test thread. Afterwards the files
 * StandInListener stores under "pingbacks" are read and their records' b1 and b3 fields are
 * checked. The second test turns off immediate packing and flushes two records as one batch with
 * clearData.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackData;
import viva.ch.pingback.PingBackUtil;
import viva.ch.service.PingBackService;
import viva.ch.util.FileUtil;
import viva.ch.Shown;

/** 一条统计记录：PingBackUtil 记下，打包成 gzip 文件，PingBackService 传到服务器设置的地址，服务器解包存下。 */
@RunWith(RobolectricTestRunner.class)
public class PingBackJobTest {

	@Test
	public void recordIsPackedAndUploadedToTheServerSetting() throws Exception {
		int before = StandInListener.start().records("pingbacks").size();
		File dir = FileUtil.instance().getPingBackDir();

		// 首页第一次打开时每条记录立刻打包（isFirstStartHomePage 默认为 true）
		PingBackUtil.JsonToString(new PingBackBean("00010001", "", "01001", ""), RuntimeEnvironment.getApplication());

		Intent started = null;
		// The service start is polled every 50 ms up to the deadline instead of being expected at
		// once after JsonToString returns.
		for (long end = Shown.deadline(); started == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull("PingBackService was not started", started);
		assertEquals(PingBackService.class.getName(), started.getComponent().getClassName());
		// Listed before the upload so the number of stored files can be matched against it.
		File[] files = dir.listFiles();
		assertTrue(files != null && files.length > 0);
		// 每个打包文件上传一次（目录里也可能有之前没传出去的文件）

		Robolectric.buildIntentService(PingBackService.class, started).create().handleIntent();

		List<JsonObject> stored = StandInListener.start().records("pingbacks");
		assertEquals(before + files.length, stored.size());
		// Each uploaded file is removed from the directory, leaving it empty.
		assertEquals(0, dir.listFiles().length);
		// the server keeps the unpacked files: each with its header and the client's records, this one among them
		String sent = "";
		// Only files stored during this test are read.
		for (JsonObject file : stored.subList(before, stored.size())) {
			assertTrue(file.has("header"));
			for (JsonElement r : file.getAsJsonArray("records")) {
				// Collects each record as "b1/b3 ", so this record appears as "00010001/01001".
				sent += r.getAsJsonObject().get("b1").getAsString() + "/" + r.getAsJsonObject().get("b3").getAsString() + " ";
			}
		}
		assertTrue(sent, sent.contains("00010001/01001"));
	}

	@Test
	public void aRecordWithTheExcludedCodeLeavesTheOtherRecordsOfItsBatch() throws Exception {
		int before = StandInListener.start().records("pingbacks").size();
		VivaApplication.getInstance().isFirstStartHomePage = false; // records wait to be packed together
		PingBackUtil.JsonToString(new PingBackBean("00010002", "", "01002", ""), RuntimeEnvironment.getApplication());
		PingBackUtil.JsonToString(new PingBackBean("011100007", "", "01110", ""), RuntimeEnvironment.getApplication());
		PingBackData.instance().clearData(RuntimeEnvironment.getApplication()); // one batch of both

		Intent started = null;
		for (long end = Shown.deadline(); started == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull("PingBackService was not started", started);
		Robolectric.buildIntentService(PingBackService.class, started).create().handleIntent();
		List<JsonObject> stored = StandInListener.start().records("pingbacks");
		String sent = "";
		for (JsonObject file : stored.subList(before, stored.size())) {
			for (JsonElement r : file.getAsJsonArray("records")) {
				sent += r.getAsJsonObject().get("b1").getAsString() + " ";
			}
		}
		// The batch must still carry 00010002 even though 011100007 is left out of it.
		assertTrue(sent, sent.contains("00010002") && !sent.contains("011100007"));
	}
}
