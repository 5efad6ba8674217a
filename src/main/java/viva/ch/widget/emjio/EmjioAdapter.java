/*
 * Pages through emoji groups, building one EmjioFragment for each EmjioBean in the list; a null
 * list is replaced by an empty one, so getCount returns 0. Each fragment that getItem creates is
 * also stored by its position in a sparse array. That entry is removed when the pager destroys the
 * page.
 */
package viva.ch.widget.emjio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EmjioAdapter extends FragmentStatePagerAdapter
{
    ArrayList<EmjioBean> mList;
    SparseArray<Fragment> sparseArray;

    public EmjioAdapter(FragmentManager fm, ArrayList<EmjioBean> list)
    {
        super(fm);
        mList = list == null ? new ArrayList<EmjioBean>() : list;
        // The 3 is only the starting capacity; the array grows as more entries are added.
        sparseArray = new SparseArray<Fragment>(3);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = EmjioFragment.invoke(mList.get(position));
        if (fragment != null) {
            sparseArray.append(position, fragment);
        }
        return fragment;
    }


    @Override
    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        // Removing the entry keeps the array limited to the pages the pager currently holds.
        sparseArray.remove(position);
    }
}
