/*
 * Follows the update prompt from login to download through Robolectric's records of started
 * activities, services and broadcasts. Each test sets VivaApplication.sVersion against the version
 * in the server data and builds TabHome, either directly or after ChGuidanceExActivity via
 * launcherThenReaderHome, then lets a LoginTask finish. prompts() takes the single UpdateActivity
 * intent out of the started-activity queue. The tests check that the prompt carries 1.3.7 and that
 * confirming it downloads the apk and opens the installer. They also check that a second login
 * adds no prompt, that 以后再说 keeps the home, that closing a forced prompt ends both screens without
 * UpdateService, and that an equal version prompts nothing.
 */
package viva.ch.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

import viva.ch.R;
import viva.ch.RealTabs;
import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.activity.ChGuidanceExActivity;
import viva.ch.activity.TabHome;
import viva.ch.ads.StartAds;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.UpdateActivity;
import viva.ch.meta.me.UpdateInfoModel;
import viva.ch.service.LoginTask;
import viva.ch.update.UpdateService;

/**
 * 更新提示：服务器数据里的版本（appversions）比应用新时，启动时的登录（LoginTask）带回升级信息，
 * 首页 TabHome 收到登录广播后打开 UpdateActivity；点“更新”后 UpdateService 下载安装包，下完打开安装界面。
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptJobTest extends RealTabs {

	@Test
	public void aNewerVersionPromptsFromTabHomeAndConfirmDownloadsTheApk() throws Exception {
		StandInListener.start();
		VivaApplication.sVersion = "1.3.6"; // 数据里是 1.3.7
		systemContext();
		StartAds.loaded(); // the ads the app's start loads in the background
		Robolectric.buildActivity(TabHome.class).setup();
		// The loop below polls because the prompt is started only once the login's result has
		// reached TabHome.
		new LoginTask(RuntimeEnvironment.getApplication()).execute();
		Intent prompt = null;
		for (long end = Shown.deadline(); prompt == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			// getNextStartedActivity consumes one intent per call, so any other activity started
			// in a round is discarded and the loop keeps looking.
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			prompt = next != null && next.getComponent() != null
					&& UpdateActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
		}
		assertNotNull("TabHome opened no UpdateActivity", prompt);
		UpdateInfoModel model = (UpdateInfoModel) prompt.getSerializableExtra("updatemodel");
		assertEquals("1.3.7", model.getVersion());

		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
		// Clearing here drops the services TabHome started, so the next started service can only
		// come from the confirm click.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // TabHome's own
		activity.findViewById(R.id.update_old_comfirm).performClick();
		Intent service = Shadows.shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs onHandleIntent on the test thread, so lastFile is complete by the time
		// it is read below.
		Robolectric.buildIntentService(UpdateService.class, service).create().handleIntent();

		// Byte-for-byte equality with viva.apk shows that the whole file was written, not just
		// part of it.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/viva.apk")),
				Files.readAllBytes(UpdateService.lastFile.toPath()));
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aNewerVersionPromptsOnceWhenTheReaderHomeOpensAfterTheLaunchersLogin() throws Exception {
		VivaApplication.sVersion = "1.3.6"; // 数据里是 1.3.7
		launcherThenReaderHome();
		Intent prompt = prompts();
		assertNotNull("the reader home opened no UpdateActivity", prompt);
		assertEquals("1.3.7", ((UpdateInfoModel) prompt.getSerializableExtra("updatemodel")).getVersion());
		// shown, it stays the only one when another login's broadcast reaches TabHome
		Robolectric.buildActivity(UpdateActivity.class, prompt).setup();
		new LoginTask(RuntimeEnvironment.getApplication()).execute();
		// Waits until two successful update_launcher_action broadcasts exist in total, the
		// launcher's and this login's, before asserting that no new prompt was started.
		waitLogins(2);
		assertNull(prompts());
	}

	@Test
	public void laterLeavesThePromptForTheHomeAndOnAForcedUpdateExitsWithoutADownload() throws Exception {
		VivaApplication.sVersion = "1.3.6"; // 数据里是 1.3.7
		launcherThenReaderHome();
		// Kept now because tapping the forced prompt's close is expected to finish this same
		// instance.
		TabHome home = TabHome.tabHomeInstance;
		Intent prompt = prompts();
		UpdateActivity later = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // TabHome's own
		// the message first, 以后再说 and 立即更新 side by side under it
		assertTrue(Shown.beside(later.findViewById(R.id.update_old_cancel), later.findViewById(R.id.update_old_comfirm))
				&& Shown.above(later.findViewById(R.id.update_old_message), later.findViewById(R.id.update_old_cancel)));
		Shown.tap(later.findViewById(R.id.update_old_cancel));
		assertTrue(later.isFinishing());
		assertFalse(home.isFinishing()); // the home stays
		// a forced update shown as pictures: its close ends the prompt and the app, as 更新 does, but downloads nothing
		String url = ((UpdateInfoModel) prompt.getSerializableExtra("updatemodel")).getUrl();
		// Only the url is carried over from the served model; type, dataType and the one-entry
		// picList are fixed so the activity builds its picture layout.
		prompt.putExtra("updatemodel", new UpdateInfoModel(new org.json.JSONObject("{type:1,dataType:2,picList:['a'],url:'" + url + "'}")));
		UpdateActivity forced = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
		assertTrue(Shown.beside(forced.findViewById(R.id.update_new_currentpage), forced.findViewById(R.id.update_new_totalpage))); // 1/3
		Shown.tap(forced.findViewById(R.id.update_new_close));
		assertTrue(forced.isFinishing() && home.isFinishing());
		// Drains every started service: any UpdateService among them fails the test, and an empty
		// queue passes.
		for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			assertFalse(UpdateService.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void noPromptOnTheReaderHomeWhenTheVersionIsNotNewer() throws Exception {
		launcherThenReaderHome(); // 应用版本即数据里的 1.3.7
		assertNull(prompts());
	}

	/** From the app's start: the launcher's reader login ends, then the reader home opens. */
	private static void launcherThenReaderHome() throws Exception {
		StandInListener.start();
		systemContext();
		StartAds.loaded();
		Robolectric.buildActivity(ChGuidanceExActivity.class).setup();
		// TabHome is built only after the launcher's own login broadcast has arrived.
		waitLogins(1);
		Robolectric.buildActivity(TabHome.class).setup();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Recounts successful update_launcher_action broadcasts from zero each round, because
	 * getBroadcastIntents returns the full history. It stops at n or at the deadline, then
	 * requires exactly n, so extra broadcasts also fail.
	 */
	private static void waitLogins(int n) throws Exception {
		int done = 0;
		for (long end = Shown.deadline(); done < n && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			done = 0;
			for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				done += "update_launcher_action".equals(b.getAction()) && b.getBooleanExtra("isSuccess", false) ? 1 : 0;
			}
		}
		assertEquals(n, done);
	}

	/** The one UpdateActivity among the activities started since the last call (null when none). */
	private static Intent prompts() {
		Intent prompt = null;
		// Each call empties the queue, so a later call sees only activities started after this
		// one; a second UpdateActivity in one drain fails the test.
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null && UpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
				assertNull("a second prompt", prompt);
				prompt = next;
			}
		}
		return prompt;
	}
}
