/*
 * Serves pages from a fragment list supplied by the caller, with each page position indexing
 * straight into that list.
 */
package viva.ch.fragment.campaignclassify;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 活动分类页的 ViewPager 适配器：每个分类一个 ChCampaignClassifyFragment，顺序与分类标签相同
 */
public class ChCampaignClassifyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is kept, not a copy, so later changes to it affect what getItem
     * returns.
     */
    private ArrayList<Fragment> fragments;

    public ChCampaignClassifyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than throwing.
        return fragments == null ? 0 : fragments.size();
    }
}
