/*
 * Sends a collect or uncollect request for an article in the background. It then shows the server
 * message as a toast and updates the originating CollectMenu, or shows a failure toast when no
 * result came back. The two constructors cover plain articles and articles inside a periodical,
 * differing only in the periodical id.
 */
package viva.ch.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import viva.ch.R;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.widget.CollectMenu;
import viva.ch.widget.ToastUtils;

public class CollectArticleTask extends AsyncTask<Void, Void, Result<Void>> {
	Context mContext;
	int mVmagId;
	String mArticleId;
	String mType;
	/**
	 * Held weakly so a pending request does not keep the menu alive; it may be gone by
	 * onPostExecute, hence the null check there.
	 */
	private WeakReference<CollectMenu> mWeakRef;
	CollectMenu mCollectMenu;
	boolean mCollect;

	/**
	 * 收藏或取消收藏图文
	 */
	public CollectArticleTask(CollectMenu collectMenu, Context context, String articleId, String type,
			boolean collect) {
		this(collectMenu, context, -1, articleId, type, collect);
	}
	/**
	 * 收藏或取消收藏期刊中文
	 */
	public CollectArticleTask(CollectMenu collectMenu, Context context, int vmagId, String articleId, String type,
			boolean collect) {
		mContext = context;
		mVmagId = vmagId;
		mArticleId = articleId;
		mType = type;
		mCollect = collect;
		mWeakRef = new WeakReference<CollectMenu>(collectMenu);
	}
	
	@Override
	protected Result<Void> doInBackground(Void... params) {
		// A positive periodical id is prefixed, so vmagId 12 with article "a5" gives "12:a5"; the
		// -1 from the plain-article constructor leaves just the article id.
		final String id = (mVmagId > 0) ? (mVmagId + ":" + mArticleId) : mArticleId;
		final String req = HttpHelper.buildCollectDetail(id, mType, mCollect, "");
		return new HttpHelper().collect(req);
	}

	@Override
	protected void onPostExecute(Result<Void> result) {
		if (result != null) {
			final String msg = result.getMsg();
			ToastUtils.instance().showTextToast(msg);
			if (mWeakRef != null) {
				final CollectMenu collectMenu = mWeakRef.get();
				if (collectMenu != null) {
					collectMenu.setCollected(mCollect, false);
				}
			}
		} else {
			final int resId = mCollect ? R.string.fail_collect : R.string.fail_cancel_collect;
			ToastUtils.instance().showTextToast(resId);
		}
	}
}
