/*
 * Pages a ViewPager through a list of fragments held by reference, and getItem returns the list
 * entry at each position. updateData swaps in a new list. Because getItemPosition answers
 * POSITION_NONE for every page, FragmentStatePagerAdapter drops the old pages and asks for new
 * ones.
 */
package viva.ch.fragment.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面适配器：每页一个 Fragment；updateData 换成一组新的页面.
 */
public class ChAdapterSearchFragment extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragment_list;

    public ChAdapterSearchFragment(FragmentManager fm, ArrayList<Fragment> fragment_list) {
        super(fm);
        this.fragment_list = fragment_list;
    }

    /**
     * 换成新的页面（如新的搜索词），原有页面全部重建.
     */
    public void updateData(ArrayList<Fragment> fragment_list) {
        this.fragment_list = fragment_list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance stored in the list rather than creating a new one.
        return fragment_list.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is not asked for any position.
        return fragment_list == null ? 0 : fragment_list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 页面由 updateData 整组替换，旧页面一律重建
        return POSITION_NONE;
    }
}
