package viva.ch.ads;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import viva.ch.util.AppUtil;

/** The ads that the app's start (VivaApplication) sets up in the background. */
public final class StartAds {

	private StartAds() {
	}

	/**
	 * Waits until the start's ad set-up (GetAd.initAdSdk) has run: it runs on AppUtil's one
	 * background thread, so a task queued after it ends after it.
	 */
	public static void loaded() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AppUtil.startUnnOnmerImportTask(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);
	}
}
