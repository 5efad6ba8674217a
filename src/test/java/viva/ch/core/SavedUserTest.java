/*
 * Saves a user parsed from a JSON login response with ChUserInforUtil.cacheUserInfor and blanks
 * the in-memory ChUserInfor data. It then reruns the application's onCreate and expects uid 9 and
 * registerType 2 back, which shows that startup reads the saved copy.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelUserInfo;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUserInforUtil;

/** 登录后保存的用户（"userinfor"）在应用重新启动时读回。 */
@RunWith(RobolectricTestRunner.class)
public class SavedUserTest {

	@Test
	public void savedUserIsReadBackAtStart() {
		ChModelUserInfo.DataBean before = ChUserInfor.instance().getData();
		try {
			ChUserInforUtil.cacheUserInfor(RuntimeEnvironment.getApplication(), ChGsonUtil.jsonToBean(
					"{\"code\":0,\"data\":{\"uid\":9,\"tk\":\"t9\",\"registerType\":2}}", ChModelUserInfo.class));
			// Clearing the singleton first means the values asserted later can only come from what
			// onCreate reloads.
			ChUserInfor.instance().setData(new ChModelUserInfo.DataBean());

			RuntimeEnvironment.getApplication().onCreate();

			assertEquals(9, ChUserInfor.instance().getData().getUid());
			assertEquals(2, ChUserInfor.instance().getData().getRegisterType());
		} finally {
			// ChUserInfor 是进程内的单例：不把这个用户留给后面的测试
			ChUserInfor.instance().setData(before);
		}
	}
}
