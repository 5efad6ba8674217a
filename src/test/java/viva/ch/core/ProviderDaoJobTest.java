/*
 * Writes rows with each DAO from DAOFactory and reads them back in the same test, using the
 * application as context. Several tests also check the state before the first write or after a
 * second one: uncollect rows are added and deleted, collect toggles, a download is refused the
 * second time, and a message counts as new only until it is stored.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import viva.ch.db.CollectDAO;
import viva.ch.db.DAOFactory;
import viva.ch.db.DownloadDAO;
import viva.ch.db.UnCollectDAO;
import viva.ch.download.Download;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.me.MessageCenterModel;
import viva.ch.meta.me.MyContributeModel;
import viva.ch.meta.me.UserInfoModel;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;

/** 本地数据库：各 DAO 经 VivaProvider（authority viva.ch.provider）写入并读回。 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDaoJobTest {

	/**
	 * The Robolectric application, passed to the DAO methods that take a context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void unCollectRowGoesThroughTheProvider() {
		UnCollectDAO dao = DAOFactory.getUnCollectDAO();
		// The key "a-42" is absent before the add, so the later true really comes from this test's
		// write.
		assertFalse(dao.selectUnCollect("a-42"));
		assertTrue(dao.addUnCollect("42", "a-42", "1"));
		assertTrue(dao.selectUnCollect("a-42"));
		assertTrue(dao.deleteUnCollect("a-42"));
		assertFalse(dao.selectUnCollect("a-42"));
	}

	@Test
	public void collectTogglesOnTheServerAndLocally() {
		CollectDAO dao = DAOFactory.getCollectDAO();
		assertTrue(dao.addCollect("42", "1", app, false, ""));
		assertTrue(dao.isCollect(app, "42"));
		// The same call a second time returns true again but removes the collect state, as
		// isCollect then shows.
		assertTrue(dao.addCollect("42", "1", app, false, ""));
		assertFalse(dao.isCollect(app, "42"));
	}

	@Test
	public void userAndSubscriptionReadBack() {
		UserInfoModel user = new UserInfoModel();
		user.setId(77);
		user.setNickName("小明");
		assertTrue(DAOFactory.getUserDAO().addOrUpdateUser(user));
		assertEquals("小明", DAOFactory.getUserDAO().getUser(77).getNickName());
		DAOFactory.getSubscriptionDAO().addSubscription(new Subscription(1, "频道", 9, 77), 77);
		// get(0) relies on this subscription being the only or first one stored for user 77.
		assertEquals("频道", DAOFactory.getSubscriptionDAO().getMySubscription(77).get(0).getName());
	}

	@Test
	public void contributionReadBack() {
		MyContributeModel c = new MyContributeModel();
		c.setTodayContr(5);
		c.setTotelContr(50);
		assertTrue(DAOFactory.getContributeDAO().addContribute(c, app));
		assertEquals(5, DAOFactory.getContributeDAO().getContributeModel(app).getTodayContr());
		assertEquals(50, DAOFactory.getContributeDAO().getContributeModel(app).getTotelContr());
	}

	@Test
	public void downloadReadBackAndNotAddedTwice() throws Exception {
		// The magazine's title is read from the JSON key "catpion", spelled as the model's getter
		// is.
		Download d = new Download(new MagazineItem(new JSONObject("{\"id\":\"m1\",\"catpion\":\"春季刊\"}")));
		DownloadDAO dao = DAOFactory.getDownloadDAO();
		assertEquals(DownloadDAO.DAO_SUCCEED, dao.addDownload(d));
		assertEquals("春季刊", dao.getDownload("m1").getMagItem().getCatpion());
		// Adding the same download again yields a result other than DAO_SUCCEED.
		assertTrue(dao.addDownload(d) != DownloadDAO.DAO_SUCCEED);
	}

	@Test
	public void hotArticleAndMessageReadBack() {
		TopicItem item = new TopicItem();
		item.setId(6);
		item.setTitle("热文");
		item.setTime(1000);
		TopicBlock block = new TopicBlock();
		block.setId(5);
		block.setTopicItems(new ArrayList<TopicItem>(java.util.Collections.singletonList(item)));
		assertTrue(DAOFactory.getHotArticleDao().addHotArticle(block, app));
		// get(0) on both levels relies on the block just written coming first.
		ArrayList<TopicBlock> blocks = DAOFactory.getHotArticleDao().getHotArticle(new ArrayList<TopicBlock>(), app, 0, 10);
		assertEquals("热文", blocks.get(0).getTopicItems().get(0).getTitle());

		MessageCenterModel m = new MessageCenterModel();
		m.setId(8);
		m.setTitle("通知");
		// checkMessage gives true while id 8 is not yet stored and false after addMessage, as the
		// last assertion shows.
		assertTrue(DAOFactory.getMessageCenterDAO().checkMessage(8, app));
		assertTrue(DAOFactory.getMessageCenterDAO().addMessage(m, app));
		assertEquals("通知", DAOFactory.getMessageCenterDAO().getMessages(new ArrayList<MessageCenterModel>(), app, 0, 10).get(0).getTitle());
		assertFalse(DAOFactory.getMessageCenterDAO().checkMessage(8, app));
	}
}
