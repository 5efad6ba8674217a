/*
 * Supplies the pages of a user's home page pager, chosen by userType. Type 2 gives a single page,
 * a BrandFragment that receives the Bundle passed to the three-argument constructor. Type 20 gives
 * three tabs, a dynamic, an article and an album set fragment, each given the uid and isZiMeiTi
 * flag from the four-argument constructor. Any other type, including the 0 left by the
 * one-argument constructor, gives no pages.
 */
package viva.ch.mine.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import viva.ch.home.BrandFragment;
import viva.ch.mine.fragment.PersonalAlbumSetFragment;
import viva.ch.mine.fragment.PersonalArticleFragment;
import viva.ch.mine.fragment.PersonalDynamicFragment;

public class PersonalHomePageAdapter extends CacheFragmentStatePagerAdapter {
    private static final String[] TITLES = new String[]{"动态", "文章", "文集"};
    private int userId;
    private int userType;
    private Bundle bundle;
    private boolean isZiMeiTi;
    private static final String magTitle = "杂志";

    public PersonalHomePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public PersonalHomePageAdapter(FragmentManager fm, int id, int type, boolean isZiMeiTi) {
        super(fm);

        this.userId = id;
        this.userType = type;
        this.isZiMeiTi = isZiMeiTi;
    }


    /**
     * Leaves userId at 0; only the type 2 branch reads the bundle it stores.
     */
    public PersonalHomePageAdapter(FragmentManager fm, int type, Bundle bundle) {
        super(fm);
        this.userType = type;
        this.bundle = bundle;
    }

    @Override
    protected Fragment createItem(int position) {
        // Default page for positions with no matching case.
        Fragment f = new Fragment();

        if (userType == 2) {
            f = new BrandFragment();
            f.setArguments(bundle);
        } else if (userType == 20) {
            switch (position) {
                case 0:
                    f = new PersonalDynamicFragment();
                    // Each fragment gets its own Bundle holding the same uid and isZiMeiTi values.
                    Bundle b = new Bundle();
                    b.putInt("uid", userId);
                    b.putBoolean("isZiMeiTi", isZiMeiTi);
                    f.setArguments(b);
                    break;
                case 1:
                    f = new PersonalArticleFragment();
                    Bundle b1 = new Bundle();
                    b1.putInt("uid", userId);
                    b1.putBoolean("isZiMeiTi", isZiMeiTi);
                    f.setArguments(b1);
                    break;
                case 2:
                    f = new PersonalAlbumSetFragment();
                    Bundle b2 = new Bundle();
                    b2.putInt("uid", userId);
                    b2.putBoolean("isZiMeiTi", isZiMeiTi);
                    f.setArguments(b2);
                    break;
            }
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        if(userType == 2){
            title = magTitle;
        }else if(userType == 20){
            // TITLES has one entry per type 20 page, so position stays in range while getCount
            // returns TITLES.length.
            title = TITLES[position];
        }

        return title;
    }

    @Override
    public int getCount() {
        int count = 0;

        if(userType == 2){
            count = 1;
        }else if(userType == 20){
            count = TITLES.length;
        }

        return count;
    }
}
