/*
 * Loads two addresses in turn into the same disk-cache file name and records, through the load
 * listener, whether each load completed or failed. Each call to load blocks the test by polling
 * until the listener answers or the deadline passes, so the second load only starts after the
 * first has reported.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import viva.ch.Shown;
import viva.ch.StandInListener;
import viva.ch.app.VivaApplication;
import viva.ch.util.image.ImageLoadOption;
import viva.ch.util.image.LoadImageListener;
import viva.ch.util.image.VivaImageLoader;

/** 图片加载：VivaImageLoader 下载图片、存进磁盘缓存（option.diskCachePath 下）并显示。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a body that is no image decodes to nothing
public class ImageLoaderJobTest {

	/**
	 * Outcome of the latest load: null while waiting, then "complete" or "failed".
	 */
	private String result;

	@Test
	public void aBodyThatIsNoImageIsDownloadedAgainNextTime() throws Exception {
		StandInListener.start();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// the cover's address first answers a file that is no picture, then the picture
		assertEquals("failed", load(dir, VivaApplication.SERVER + "/files/5002.x2"));
		assertEquals("complete", load(dir, VivaApplication.SERVER + "/files/lantern.png"));
	}

	private String load(File dir, String url) throws Exception {
		ImageLoadOption option = new ImageLoadOption();
		option.diskCachePath = dir.getAbsolutePath();
		// Both loads use the file name "cover", so a failed body kept on disk under that name is
		// what the second assertion guards against.
		option.fileName = "cover";
		option.loadListener = new LoadImageListener() {
			public void onLoadingStarted(String uri, Context context) {
			}

			public void onLoadingComplete(String uri, Context context) {
				result = "complete";
			}

			public void onLoadingFailed(String uri, String key, Context context) {
				result = "failed";
			}

			public void onLoadingProgressChanged(int current, int total, int step, Context context) {
			}
		};
		// Cleared so the polling loop waits for this load and not for a result left from the
		// previous one.
		result = null;
		Context context = RuntimeEnvironment.getApplication();
		VivaImageLoader.displayImage(context, url, new ImageView(context), option, 0, null);
		// Checks every 20 ms, idling the main looper each time so callbacks posted there run; a
		// timeout returns null and fails the assertion.
		for (long end = Shown.deadline(); result == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
		}
		return result;
	}
}
