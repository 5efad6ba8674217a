/*
 * Feeds a ViewPager with reader pages, building one fragment per position from the activity's
 * PageMapping: article pages become VPlayerPageFragment instances, and inserted ad slots become
 * PageAdFragment instances fed from the AdModel list. Each fragment it creates is queued on the
 * TaskThread for loading and kept in a position-keyed SparseArray until destroyItem cancels its
 * task and removes it. Page changes, activity pause, key events and share or comment queries for
 * the current ViewPager item are forwarded to the live fragment at that position. Fragments that
 * are not page fragments are skipped, either by catching ClassCastException or by an instanceof
 * test.
 */
package viva.ch.magazine;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solnorix.model.AdData;

import viva.ch.activity.VPlayerActivity;
import viva.ch.meta.AdModel;
import viva.ch.meta.article.ArticleMoreMetaInterface;
import viva.ch.meta.article.CommentListNewModel;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.network.NetworkUtil;
import viva.ch.util.Log;

/**
 * Ziner阅读杂志中间件
 * 
 */
public class ZineAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "ZineAdapter";

	private int currentPosition = 0;

	private TaskThread mTaskThread;
	private PageMapping mPageMapping;
    private Zine mZine;

	/** 页面</p>注意：内部位置从0开始 **/
	private SparseArray<Fragment> mFragmentPages;

	/**
	 * 用于视频播放的上一个页面的位置
	 */
	private int lastPosition = 0;

	/**
	 * 上下文Activity
	 */
	private VPlayerActivity mActivity;

	/**
	 * 阅读通道
	 */
	private ViewPager mViewPager;
	
	/**
	 * 广告内容
	 */
	private AdModel mAdModel;
	private MagazineItem mMagezineItem;
	/**
	 * 文章id
	 */
	private String articleId;

	/**
	 * 是否为从头开始阅读
	 */
	private boolean mReadLine;

	private ArticleMoreMetaInterface mArticleMoreMeta;

	/**
	 * 是否是从z圈进入vplayer
	 */
	private boolean isFromZQ;

	public ZineAdapter(FragmentManager fm, VPlayerActivity activity,
                       TaskThread taskThread, ViewPager viewPager, Zine zine, AdModel adModel,
                       MagazineItem magezineItem, String articleId, boolean readLine, ArticleMoreMetaInterface articleMoreMeta,
                       boolean isFromZQ) {
		super(fm);
		mActivity = activity;
		mTaskThread = taskThread;
		// The mapping is taken from the activity once, so getItem and getSharePicPath use the same
		// position-to-page translation as the activity.
		mPageMapping = activity.getPageMapping();
		mViewPager = viewPager;
		this.mZine = zine;
		this.mAdModel = adModel;
		this.mMagezineItem = magezineItem;
		this.articleId = articleId;
		this.mReadLine = readLine;
		this.mArticleMoreMeta = articleMoreMeta;
		this.isFromZQ = isFromZQ;

		// Holds only the fragments the pager currently has instantiated, because getItem appends
		// and destroyItem removes, so a lookup for an off-screen position returns null.
		mFragmentPages = new SparseArray<Fragment>(6);
	}

	/**
	 * Asks the live fragment at this position for its content state; 3 is returned only when the
	 * map itself is null.
	 */
	public int getContentState(int position) {
		if (mFragmentPages != null) {
			return ((VPlayerBaseFragment) (mFragmentPages.get(position)))
					.getContentState();
		}
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		VPlayerBaseFragment fragment = null;

		// The page type decides which fragment class is built: types 1 to 4 give article pages,
		// and 7 gives an inserted ad page.
		int type = mPageMapping.getPageType(position);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
			// Position 0 gets page number 0 and any other position gets its mapped page index plus
			// one, so a position mapped to index 3 is shown as page 4. The total passed in comes
			// from the mapping, not from getCount.
			fragment = VPlayerPageFragment.newInstance((position == 0) ? 0
					: mPageMapping.getPageIndexFromPosition(position) + 1,
					mPageMapping.getItemCount(), type, mReadLine,
					mArticleMoreMeta, position, isFromZQ);
			break;

		case 7:
			// 插页广告
			int inseredID = mPageMapping
					.getInsertPageAdIndexFromPosition(position);
			AdData ad = mAdModel.insertPageAdList.get(inseredID);
			fragment = PageAdFragment.newInstance(position,
					mPageMapping.getItemCount(), ad);
			break;
		}

		// Loading is queued with the fragment itself as the completion listener, which requires
		// every fragment built here to implement OnPageLoadFinishedListener.
		mTaskThread.addTask(position, (OnPageLoadFinishedListener) fragment, false);
		mFragmentPages.append(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return mActivity.getPageCount();
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the base adapter stores no fragment state, so after recreation
		// every page is rebuilt through getItem.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Pending load work for this position is cancelled and the entry dropped, which keeps the
		// map limited to fragments the pager still holds.
		mTaskThread.cancelTask(position);
		mFragmentPages.remove(position);
		Log.d(TAG, "destoryItem");
	}

	/**
	 * 内部的fragment 加载的时候，处理是要在当前页面的时候才加载
	 */
	public void onPageSelected(int position) {
		// Every live page fragment is visited. On Wi-Fi its video is initialised, fragments other
		// than the selected one are also paused, and ad fragments fail the cast and are skipped.
		currentPosition = position;
		for (int i = 0; i < mFragmentPages.size(); i++) {
			Fragment f = mFragmentPages.valueAt(i);
			try {
				VPlayerPageFragment fragment = (VPlayerPageFragment) f;
				if (mFragmentPages.keyAt(i) == position) {
					// 当位于当前界面的时候并处于wifi的状态下播放
					if (NetworkUtil.isWifiConnected(mActivity)) {
						fragment.initVideo();
					}

				} else {
					if (NetworkUtil.isWifiConnected(mActivity)) {
						fragment.initVideo();
					}
					fragment.isPause();
				}
			} catch (ClassCastException e) {
				// ingore this exception
			}
		}
		lastPosition = position;
	}

	public void onActivityPause() {
		// Pauses every live page fragment; ad fragments are passed over through the caught cast
		// failure.
		for (int i = 0; i < mFragmentPages.size(); i++) {
			Fragment f = mFragmentPages.valueAt(i);
			try {
				VPlayerPageFragment fragment = (VPlayerPageFragment) f;
				fragment.isPause();
			} catch (ClassCastException e) {
				// ignore this exception
			}
		}
	}

	public boolean notifyKeyDown(int position, int keyCode, KeyEvent event) {
		// False is returned when no fragment is live at the position or it is not a page fragment,
		// so the event counts as unhandled.
		Fragment f = mFragmentPages.get(position);
		try {
			VPlayerPageFragment fragment = (VPlayerPageFragment) f;
			if (fragment != null) {
				return fragment.onKeyDown(keyCode, event);
			}
		} catch (ClassCastException e) {
			// ignore this exception
		}
		return false;
	}

	public String getShareTitle() {
		String title = "";
		// Share queries resolve the current ViewPager item through the fragment map, and an empty
		// string is the result when that fragment is absent or is an ad.
		int index = mViewPager.getCurrentItem();
		Fragment f = mFragmentPages.get(index);

		if (f != null) {
			try {
				title = ((VPlayerPageFragment) f).getShareTitle();
			} catch (ClassCastException e) {
				// ignore this exception
			}
		}
		return title;
	}

	public String getZineId() {
		String zineId = "";
		int index = mViewPager.getCurrentItem();
		Fragment f = mFragmentPages.get(index);

		if (f != null) {
			try {
				// The value is the fragment's getId() converted to a string.
				zineId = String.valueOf(((VPlayerPageFragment) f).getId());
			} catch (ClassCastException e) {
				// ignore this exception
			}
		}
		return zineId;
	}

	public String getShareContent() {
		return "";
	}

	public String getSharePicPath() {
		 // The pager position is mapped to a page index before the zine is asked for that page's
		 // first image.
		 int pageIndex =  mPageMapping.getPageIndexFromPosition(mViewPager.getCurrentItem());
		return mZine.getFirstImgFromPage(pageIndex);
	}

	public CommentListNewModel getCommentListNewModels() {
            // A fresh empty model is returned when the current fragment is missing or is not a
            // page fragment.
            CommentListNewModel mDataList = new CommentListNewModel();
        int index = mViewPager.getCurrentItem();
        Fragment f = mFragmentPages.get(index);
        if (f != null && f instanceof VPlayerPageFragment) {
            VPlayerPageFragment diyView = (VPlayerPageFragment) f;
            mDataList = diyView.getListNewModel();
        }
		return mDataList;
	}

	public int getCommentCountOfCurFragment() {
		int count = 0;
		int index = mViewPager.getCurrentItem();
		Fragment f = mFragmentPages.get(index);
		if (f != null && f instanceof VPlayerPageFragment) {
			VPlayerPageFragment diyView = (VPlayerPageFragment) f;
			count= diyView.getTotalComment();
		}

		return count;
	}
	/**
	 * Returns whatever fragment is live at the current item, which may be an ad fragment or null.
	 */
	public Fragment getVplayrePageFragment(){
        int index = mViewPager.getCurrentItem();
		return mFragmentPages.get(index);
	}
}
