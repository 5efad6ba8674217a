/*
 * Supplies one chat fragment per live tag to a fragment pager, passing each the tag id, live id
 * and room id as arguments. Created fragments are remembered by tag id through weak references so
 * callers can look up the one for a tag, and the fragment last made primary is kept for
 * getPrimaryItem. resetOldCount arms getItemPosition to report the next five pages as changed so
 * the pager rebuilds them.
 */
package viva.ch.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import viva.ch.liveroom.ChatFragment;
import viva.ch.liveroom.bean.LiveTag;
import viva.ch.widget.MyFragmentStatePagerAdapter;

public class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
    private Fragment mCurrentView;

    private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
    private String liveId = "";
    private int roomId;

    public ViewPagerAdapter(FragmentManager fm, List<LiveTag> liveTags, Activity activity, String liveId, int roomId) {
        super(fm, activity);
        this.fm = fm;
        this.liveTags = liveTags;
        mOldCount = 0;
        this.liveId = liveId;
        this.roomId = roomId;
    }

    FragmentManager fm;

    @Override
    public Fragment getItem(int position) {
        // A position past the tag list falls back to the first tag.
        if (position >= liveTags.size()) {
            position = 0;
        }
        ChatFragment CF = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("type", liveTags.get(position).tagId);
        args.putString("liveId", liveId);
        args.putInt("roomId", roomId);
        CF.setArguments(args);
        // Keyed by tag id, not position, so a later fragment for the same tag replaces the earlier
        // entry; weak references let detached fragments be collected.
        mFragmentCacheMap.put(liveTags.get(position).tagId, new WeakReference<Fragment>(CF));
        return CF;
    }

    public Fragment getCacheObject(int type) {
        WeakReference<Fragment> obj = mFragmentCacheMap.get(type);
        // Null both when no fragment was made for that tag and when it has been garbage collected.
        return (obj == null) ? null : obj.get();
    }

    public void clearCacheObj() {
        mFragmentCacheMap.clear();
    }

    private List<LiveTag> liveTags;
    private int mOldCount;

    @Override
    public int getCount() {
        return liveTags.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fm.beginTransaction().detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        super.setPrimaryItem(container, position, obj);
        mCurrentView = (Fragment) obj;
    }

    public Fragment getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getItemPosition(Object obj) {
        // After resetOldCount, calls 1 to 5 return POSITION_NONE, making the pager drop and
        // recreate those pages; from the sixth call on, items are reported unchanged.
        if (mOldCount > 0) {
            mOldCount--;
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public void resetOldCount() {
        mOldCount = 5;
    }
}
