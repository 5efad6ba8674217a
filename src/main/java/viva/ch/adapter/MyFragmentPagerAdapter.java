/*
 * Supplies the pages of a ViewPager from caller-built community and topic fragments, choosing each
 * page by the integer type code stored at its position in the list. Each constructor stores a
 * different set of fragments, so the codes in the list must match the fragments that constructor
 * received. When a page is created, getItem wires the shared scroll listener and position into the
 * fragment, records it as a ScrollTabHolder under that position, and gives it arguments carrying
 * the user type and uid. setPrimaryItem tracks the page now shown, and resetOldCount makes the
 * next few position queries report pages as gone.
 */
package viva.ch.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import viva.ch.fragment.community.CommunityFansFragment;
import viva.ch.fragment.community.CommunityFriendsFragement;
import viva.ch.fragment.community.CommunityGgBoyFragment;
import viva.ch.fragment.community.CommunityHomepPageFragement;
import viva.ch.fragment.community.CommunityMasterFragement;
import viva.ch.fragment.community.CommunitySquareFragement;
import viva.ch.fragment.community.CommunityTrackFragment;
import viva.ch.fragment.topic.TopicFragment;
import viva.ch.widget.ScrollTabHolder;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private CommunityHomepPageFragement pageFragment;
	private CommunityTrackFragment trackFragement;
	private CommunityGgBoyFragment friendFragment;
	private CommunityFansFragment fansFragment;
	private CommunityMasterFragement mMasterFragement;

	private CommunitySquareFragement squareFragment;
	private CommunityFriendsFragement quanFragment;
	FragmentManager fm;
	/**
	 * Type codes, one per page; its size is the page count.
	 */
	List<Integer> list;
	Fragment currentFragment;
	private Fragment mCurrentView;
	/**
	 * Handed to each ScrollTabHolder fragment in getItem, so set it with
	 * setTabHolderScrollingContent before pages are created or fragments receive whatever value it
	 * holds then, possibly null.
	 */
	ScrollTabHolder mListener;
	/**
	 * Passed to pages as the userType argument, and mUid below as the uid argument.
	 */
	private int mType;
	private int mUid;
	/**
	 * Read by getCacheObject and emptied by clearCacheObj; entries are weak references, so a
	 * fragment may already have been collected.
	 */
	private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
	private TopicFragment topicFragment;
	/**
	 * Countdown of getItemPosition calls that still answer POSITION_NONE.
	 */
	private int mOldCount;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> list, int type, int uid) {
		super(fm);
		this.fm = fm;
		this.list = list;
		mType = type;
		mUid = uid;
		
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> list, int type, int uid,
			CommunityHomepPageFragement pageFragment, CommunityTrackFragment trackFragement, CommunityGgBoyFragment friendFragment,
			CommunityFansFragment fansFragment) {
		super(fm);
		this.fm = fm;
		this.list = list;
		mType = type;
		mUid = uid;
		this.pageFragment = pageFragment;
		this.trackFragement = trackFragement;
		this.friendFragment = friendFragment;
		this.fansFragment = fansFragment;
		
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> list, int type, int uid, CommunityMasterFragement mMasterFragement) {
		super(fm);
		this.fm = fm;
		this.list = list;
		mType = type;
		mUid = uid;
		this.mMasterFragement = mMasterFragement;
		
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> list, int type, int uid,TopicFragment topicFragment,CommunityMasterFragement pagement,CommunitySquareFragement squareFragment,CommunityFriendsFragement quanFragment) {
		super(fm);
		this.fm = fm;
		this.list = list;
		mType = type;
		mUid = uid;
		this.topicFragment = topicFragment;
		mMasterFragement = pagement;
		this.squareFragment = squareFragment;
		this.quanFragment = quanFragment;
		
		mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	/**
	 * Maps page position to the fragment registered in getItem, so the host can reach each page's
	 * scroll handling by index.
	 */
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null when nothing is cached for the position or the weakly held fragment has been
	 * collected.
	 */
	public Fragment getCacheObject(int position) {
		WeakReference<Fragment> wr = mFragmentCacheMap.get(position);
		if (wr == null) {
			return null;
		} else {
			return wr.get();
		}
	}

	@Override
	public Fragment getItem(int position) {

		// An out-of-range position falls back to the first page's type code instead of throwing.
		if (position >= list.size()) {
			position = 0;
		}
		// A code with no case here leaves currentFragment as the fragment from the previous call,
		// or null if none was made yet.
		switch (list.get(position)) {

		case 4:
			mScrollTabHolders.put(position, pageFragment);
			pageFragment.setListener(mListener);
			pageFragment.setPosition(position);
			currentFragment = pageFragment;
			Bundle pageBundle = new Bundle();
			pageBundle.putInt("userType", mType);
			pageBundle.putInt("uid", mUid);
			currentFragment.setArguments(pageBundle);
			break;
		case 9:
			mScrollTabHolders.put(position, trackFragement);
			trackFragement.setListener(mListener);
			trackFragement.setPosition(position);
			currentFragment = trackFragement;
			Bundle trackBundle = new Bundle();
			trackBundle.putInt("userType", mType);
			trackBundle.putInt("uid", mUid);
			currentFragment.setArguments(trackBundle);
			break;
		case 5:
			mScrollTabHolders.put(position, friendFragment);
			friendFragment.setListener(mListener);
			friendFragment.setPosition(position);
			currentFragment = friendFragment;
			Bundle friendBundle = new Bundle();
			friendBundle.putInt("userType", mType);
			friendBundle.putInt("uid", mUid);
			currentFragment.setArguments(friendBundle);
			break;
		case 6:
			mScrollTabHolders.put(position, fansFragment);
			fansFragment.setListener(mListener);
			fansFragment.setPosition(position);
			currentFragment = fansFragment;
			Bundle fansBundle = new Bundle();
			fansBundle.putInt("userType", mType);
			fansBundle.putInt("uid", mUid);
			currentFragment.setArguments(fansBundle);
			break;

		// The master page receives only userType, not uid.
		case 3:
			mScrollTabHolders.put(position, mMasterFragement);
			mMasterFragement.setListener(mListener);
			mMasterFragement.setPosition(position);
			currentFragment = mMasterFragement;
			Bundle masterBundle = new Bundle();
			masterBundle.putInt("userType", mType);
			currentFragment.setArguments(masterBundle);
			break;

		// The friends and square pages receive empty argument bundles.
		case 2:
			mScrollTabHolders.put(position, quanFragment);
			quanFragment.setListener(mListener);
			quanFragment.setPosition(position);
			currentFragment = quanFragment;
			Bundle quanBundle = new Bundle();
			currentFragment.setArguments(quanBundle);
			break;
		case 1:
			mScrollTabHolders.put(position, squareFragment);
			squareFragment.setListener(mListener);
			squareFragment.setPosition(position);
			currentFragment = squareFragment;
			Bundle fBundle = new Bundle();
			currentFragment.setArguments(fBundle);
			break;

		// The topic page gets no listener or position; its arguments carry type 0.
		case 8:
			mScrollTabHolders.put(position, pageFragment);
			currentFragment = topicFragment;
			Bundle artileBundle = new Bundle();
			artileBundle.putInt("type", 0);
			currentFragment.setArguments(artileBundle);
			break;
		}
		return currentFragment;
	}

	public void clearCacheObj() {
		mFragmentCacheMap.clear();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Remembers the page the ViewPager last made primary, returned by getPrimaryItem.
		mCurrentView = (Fragment) object;
	}

	public Fragment getPrimaryItem() {
		return mCurrentView;
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		// While the counter is positive each call answers POSITION_NONE, which makes ViewPager
		// remove and recreate that page on notifyDataSetChanged; after resetOldCount the next four
		// calls do so, then pages report POSITION_UNCHANGED.
		if(mOldCount > 0){
			mOldCount--;
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;  
	}

	public void resetOldCount(){
		mOldCount = 4;
	}
	
	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so nothing from this adapter is stored for a later restoreState.
		return null;
	}

}
