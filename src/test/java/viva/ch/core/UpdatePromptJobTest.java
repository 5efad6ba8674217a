package viva.ch.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.UpdateActivity;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.update.UpdateService;

/** 更新提示：点“更新”后 UpdateService 下载服务器上的安装包，下完打开安装界面。 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptJobTest {

	/** 把一个“安装包”传到替身服务器，返回它的下载地址 */
	private String uploadApk(byte[] apk) throws Exception {
		StandInListener.start();
		HttpURLConnection c = (HttpURLConnection) new URL(VivaApplication.SERVER + "/x1/api/upload/image?uid=1")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = c.getOutputStream();
		out.write(apk);
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return new JSONObject(buf.toString("UTF-8")).getJSONArray("data").getString(0) + "/viva.apk";
	}

	@Test
	public void confirmDownloadsTheApkAndOpensTheInstaller() throws Exception {
		byte[] apk = "PK-not-really-an-apk".getBytes("UTF-8");
		JSONObject json = new JSONObject();
		json.put("upd", true);
		json.put("type", UpdateActivity.NORMAL_UPDATE);
		json.put("dataType", UpdateActivity.UPDATE_TYPE_NOMAL);
		json.put("msg", "新版本");
		json.put("url", uploadApk(apk));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
		intent.putExtra("updatemodel", new UpdateInfoModel(json));

		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		activity.findViewById(R.id.update_old_comfirm).performClick();

		Intent service = Shadows.shadowOf(activity).getNextStartedService();
		assertNotNull(service);
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(UpdateService.class, service).create().handleIntent();

		assertArrayEquals(apk, Files.readAllBytes(UpdateService.lastFile.toPath()));
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
