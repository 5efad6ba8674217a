package viva.ch.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.manager.MediaManager;
import com.solnorix.model.AdData;
import com.solnorix.player.widget.VivaAdPlayerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import viva.ch.R;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;

/**
 * MediaPlayActivity plays an ad's video full screen through the shared player (MediaPlayer under
 * Robolectric's shadow) until it ends; MediaManager caches a media file the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInListener.start();
	}

	@Test
	public void anAdVideoPlaysFullScreenUntilItEnds() throws Exception {
		AdData ad = new AdData();
		ad.type = "FEED";
		ad.style_code = "MP4";
		ad.basePath = VivaApplication.SERVER + "/files/";
		ad.content = new AdData.Content();
		ad.content.fileName = "clip.mp4";
		ad.content.coverFile = "ad7";
		// The clip's data source is basePath plus fileName, registered with a 3000 ms duration;
		// that figure sets when playback ends.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.basePath + "clip.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 100));

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// forward only starts an activity from the host, so the intent is taken from the host's
		// queue and the activity is built from it.
		MediaPlayActivity.forward(from, ad, null, 0);
		Intent intent = shadowOf(from).getNextStartedActivity();
		MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
		ViewGroup player = (ViewGroup) activity.findViewById(R.id.layout_player);
		assertTrue(player.getChildAt(0) instanceof VivaAdPlayerView);

		// After 1200 ms of looper time the clip is playing: the player shows, the progress view is
		// hidden and the activity is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_progress).getVisibility());
		assertTrue(!activity.isFinishing());
		// Three more seconds bring the clock to 4200 ms, past the 3000 ms end, so the activity
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mediaManagerCachesTheServedFile() throws Exception {
		// External storage reads as mounted before the download starts, since the local copy is
		// expected to be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MediaManager media = new MediaManager();
		media.setMediaPath(VivaApplication.SERVER + "/files/skin.zip");
		media.saveMedia();
		final byte[] served = Files.readAllBytes(new File("stubs/data/files/skin.zip").toPath());
		LiveRoomTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the local path is set and the file has the full length, so a partly
				// written copy never reaches the byte comparison.
				return media.getLocalPath() != null && new File(media.getLocalPath()).length() == served.length;
			}
		});
		assertArrayEquals(served, Files.readAllBytes(new File(media.getLocalPath()).toPath()));
	}
}
