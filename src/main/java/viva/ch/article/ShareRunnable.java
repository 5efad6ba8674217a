/*
 * Runnable that triggers sharing on the host activity, mapping a share type to one of the bottom
 * share buttons. Type 1 picks the left button id, 2 the center and 3 the right, and any other
 * value does nothing. ArticleActivity and RecordSetActivity are checked separately, and each
 * receives share(true, id); other hosts are ignored.
 */
package viva.ch.article;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.recordset.activity.RecordSetActivity;

class ShareRunnable implements Runnable{
	final ArticleJsHandler handler;
	final int type;

	ShareRunnable(ArticleJsHandler handler,int type) {
		this.handler=handler;
		this.type=type;
	}

	@Override
	public void run() {
		if (type == 1) {
			if (handler.mActivity instanceof ArticleActivity)
				((ArticleActivity) handler.mActivity).share(true,
						R.id.bottom_left_share);
			if (handler.mActivity instanceof RecordSetActivity)
				((RecordSetActivity) handler.mActivity).share(true,
						R.id.bottom_left_share);
		} else if (type == 2) {
			if (handler.mActivity instanceof ArticleActivity)
				((ArticleActivity) handler.mActivity).share(true,
						R.id.bottom_center_share);
			if (handler.mActivity instanceof RecordSetActivity)
				((RecordSetActivity) handler.mActivity).share(true,
						R.id.bottom_center_share);
		} else if (type == 3) {
			if (handler.mActivity instanceof ArticleActivity)
				((ArticleActivity) handler.mActivity).share(true,
						R.id.bottom_right_share);
			if (handler.mActivity instanceof RecordSetActivity)
				((RecordSetActivity) handler.mActivity).share(true,
						R.id.bottom_right_share);
		}
	}
}
