/*
 * Boots the app under Robolectric from its manifest and checks that VivaApplication registered
 * itself and set its config, its context and its version.
 */
package viva.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.ch.app.VivaApplication;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {

	@Test
	public void applicationBootsFromTheManifest() {
		// assertSame checks that getInstance returns the very application object Robolectric
		// created, not just an equal one.
		assertSame(RuntimeEnvironment.getApplication(), VivaApplication.getInstance());
		assertNotNull(VivaApplication.config);
		assertEquals("viva.ch", VivaApplication.getAppContext().getPackageName());
		assertEquals("1.3.7", VivaApplication.sVersion);
	}
}
