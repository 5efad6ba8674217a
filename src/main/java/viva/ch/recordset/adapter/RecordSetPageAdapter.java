/*
 * Supplies RecordSetPageFragment pages to a ViewPager, one page per RecordSetBean in sList.
 * sparseArray maps each position to the fragment last handed out for it, and the forwarding
 * methods at the end use it to reach the page at a given index. Pages whose bean type is
 * RecordSetActivity.COVER or CATALOG are also held through weak references and survive destroyItem
 * while those references resolve; removeCacheFragemnt tears them down. getItemPosition returns
 * POSITION_NONE, so a data change makes the pager treat every page as gone.
 */
package viva.ch.recordset.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.ch.meta.CommentModel;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.bean.RecordSetBean;
import viva.ch.recordset.fragment.RecordSetPageFragment;
import viva.ch.widget.MyFragmentStatePagerAdapter;

public class RecordSetPageAdapter extends MyFragmentStatePagerAdapter {
	private ArrayList<RecordSetBean> sList;
	private boolean isCreate;
	private String recordId;
	/**
	 * Weak references to COVER and CATALOG pages, keyed by position. A reference whose fragment
	 * has been collected counts as not cached.
	 */
	private SparseArray<WeakReference<Fragment>> weakReferenceSparseArray;
	/**
	 * Strong map from position to fragment, read by every forwarding method. An entry is removed
	 * when its page is destroyed.
	 */
	private SparseArray<Fragment> sparseArray;
	private boolean isChange;

	public RecordSetPageAdapter(FragmentManager fm, ArrayList<RecordSetBean> sList, String recordId, boolean isCreate, Activity activity) {
		super(fm, activity);
		this.isCreate = isCreate;
		this.recordId = recordId;
		this.sList = sList;
		sparseArray = new SparseArray<Fragment>(6);
		weakReferenceSparseArray = new SparseArray<WeakReference<Fragment>>(2);
	}

	/**
	 * Replaces only the list reference. Fragments already held in sparseArray stay there until
	 * they are destroyed.
	 */
	public void resetData(ArrayList<RecordSetBean> list) {
		this.sList = list;
	}

	@Override
	public Fragment getItem(int position) {
		int type = 0;
		boolean needCache = false;

		WeakReference<Fragment> reference = null;

		RecordSetPageFragment fragment = null;
		// A null bean leaves type at 0 and skips caching, but it is still passed to
		// RecordSetPageFragment.invoke.
		RecordSetBean bean = sList.get(position);
		if (bean != null) {
			type = bean.getType();

			// For a COVER or CATALOG page, a fragment from an earlier call that is still reachable
			// is reused instead of building a new one.
			if (type == RecordSetActivity.COVER || type == RecordSetActivity.CATALOG) { // 需要缓存
				needCache = true;
				reference = weakReferenceSparseArray.get(position);
				if (reference != null) {
					fragment = (RecordSetPageFragment) reference.get();
				}
			}
		}

		if (fragment == null) {
			fragment = RecordSetPageFragment.invoke(sList.get(position), recordId, isCreate);
		}

		// append stores under position and replaces any entry already held for that key.
		sparseArray.append(position, fragment);

		if (needCache == true) {
			if (position < weakReferenceSparseArray.size()) {
				weakReferenceSparseArray.remove(position);
			}
			// A fresh weak reference replaces whatever was stored for this position.
			weakReferenceSparseArray.put(position, new WeakReference<Fragment>(fragment));
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return sList == null ? 0 : sList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * A page still held by a live weak reference is kept unless container is null.
	 * removeCacheFragemnt passes null to force destruction. Otherwise the superclass destroys the
	 * page and its sparseArray entry is dropped.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		WeakReference<Fragment> reference = null;
		RecordSetPageFragment fragment = null;

		if (weakReferenceSparseArray.indexOfKey(position) >= 0) {
			reference = weakReferenceSparseArray.get(position);
			if (reference != null) {
				fragment = (RecordSetPageFragment) reference.get();
			}
		}

		// 缓存中的页面不销毁
		if (fragment == null || container == null) {
			super.destroyItem(container, position, object);
			sparseArray.remove(position);
		}

	}

	public void removeCacheFragemnt() {
		if (sList == null || weakReferenceSparseArray == null) {
			return;
		}

		int size = weakReferenceSparseArray.size();

		WeakReference<Fragment> reference = null;
		RecordSetPageFragment fragment = null;

		// Each cached position goes through destroyItem with a null container, which skips the
		// keep-alive check, and leaves sparseArray. The weak map is cleared afterwards, so the
		// next getItem for those positions builds new fragments.
		for (int i = 0; i < size; i++) {
			reference = weakReferenceSparseArray.valueAt(i);
			if (reference == null) {
				continue;
			}
			int key = weakReferenceSparseArray.keyAt(i);
			fragment = (RecordSetPageFragment) reference.get();
			destroyItem(null, key, fragment);
			sparseArray.remove(key);
		}

		weakReferenceSparseArray.clear();
	}

	public void clearCache() {
		removeCacheFragemnt();
	}

	/**
	 * Like every forwarding method below, this reads sparseArray at the pager's current index and
	 * does nothing when no fragment is held there.
	 */
	public void setHot(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).setHot();
	}

	public void reloadPage(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).reload();
	}

	public void loadAppToH5(String subject, String content, String picPath, CommentModel entity, int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).loadAppToH5(subject, content, picPath, entity);
	}

	public void loadReadId(int viewPagerCurrentItemIndex, String currentReadId) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).loadReadId(currentReadId);
	}
	public String getShareUrl(int viewPagerCurrentItemIndex){
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
		return ((RecordSetPageFragment) fragment).getShareUrl();
		// null when no page is held at the index.
		return null;
	}

	public void loadJparea(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).loadJparea();
	}

	public void zoomIn(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).zoomIn();
	}

	public long getUid(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			return ((RecordSetPageFragment) fragment).getUid();
		// -1 when no page is held at the index.
		return -1;
	}

	public void loadAPPtoH5_followAll(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			((RecordSetPageFragment) fragment).loadAPPtoH5_followAll();
	}

	public int getContentLoaded(int viewPagerCurrentItemIndex) {
		Fragment fragment = sparseArray.get(viewPagerCurrentItemIndex);
		if (fragment != null)
			return ((RecordSetPageFragment) fragment).getmContentState();
		// Falls back to 1 when no page is held at the index.
		return 1;
	}
}
