package viva.ch.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.ch.db.DAOFactory;
import viva.ch.db.UnCollectDAO;

/** 本地数据库：DAO 经 VivaProvider（authority viva.ch.provider）写入、读回、删除。 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDaoJobTest {

	@Test
	public void unCollectRowGoesThroughTheProvider() {
		UnCollectDAO dao = DAOFactory.getUnCollectDAO();
		assertFalse(dao.selectUnCollect("a-42"));
		assertTrue(dao.addUnCollect("42", "a-42", "1"));
		assertTrue(dao.selectUnCollect("a-42"));
		assertTrue(dao.deleteUnCollect("a-42"));
		assertFalse(dao.selectUnCollect("a-42"));
	}
}
