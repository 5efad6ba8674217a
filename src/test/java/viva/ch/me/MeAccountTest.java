package viva.ch.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.ch.meta.Login;
import viva.ch.util.LoginUtil;

/** Account screens of the personal centre against the API stand-in (user 1 of stubs/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class MeAccountTest {

	@Test
	public void phoneLoginWithTheSmsCodeLogsUserOneIn() throws Exception {
		Me.login("13800000001");
		assertTrue(LoginUtil.isLogin(org.robolectric.RuntimeEnvironment.getApplication()));
		assertEquals(1, Login.getLoginId(org.robolectric.RuntimeEnvironment.getApplication()));
	}
}
