/*
 * Runnable that opens a user's personal home page in media mode from a URL-encoded id, then
 * records a pingback. The id is decoded as UTF-8 and parsed. A failure leaves -1, and run returns
 * before opening anything or sending the pingback. The pingback goes out only for ArticleActivity
 * or RecordSetActivity hosts, and carries the handler's article id as e43.
 */
package viva.ch.article;

import viva.ch.activity.ArticleActivity;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;

class PersonalPageRunnable implements Runnable{
	final ArticleJsHandler handler;
	final String id;

	PersonalPageRunnable(ArticleJsHandler handler, String id) {
		this.handler=handler;
		this.id = id;
	}

	@Override
	public void run() {
		int userId = -1;
		try {
			userId = Integer.parseInt(java.net.URLDecoder.decode(
					id, "UTF-8"));
		} catch (Exception e) {
		}
		if (userId == -1) {
			return;
		}
		PersonalHomePageActivity.invoke(handler.mActivity, userId, 20);

		if (handler.mActivity instanceof ArticleActivity
				|| handler.mActivity instanceof RecordSetActivity) {
			PingBackBean pingbackbean = new PingBackBean("011210022", "",
					"01121",
					"01205");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e43", handler.mArticleId);
			pingbackbean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pingbackbean, handler.mActivity);
		}
	}
}
