/*
 * Hosts the app's four bottom tabs, each showing one fragment in home_framelayout_container. A tab
 * fragment is created on its first visit and added under tag "tab0" to "tab3"; after that it is
 * only hidden and shown, and initView looks the tags up so fragments restored by the fragment
 * manager are reused. Selecting a tab runs setPage to swap fragments and setTab to swap the tab
 * icons, using lastPos and lastImageView as the record of the highlighted tab. A static flag set
 * by invoke makes the next creation open on tab 3 instead of tab 0.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.fragment.tab.ChHomeFragment;
import viva.ch.fragment.tab.ChMineFragment;
import viva.ch.fragment.tab.ChNVenueFragment;
import viva.ch.fragment.tab.ChVideoFragment;
import viva.ch.meta.Login;
import viva.ch.util.GuideShowJudgementUtil;

public class ChTabActivity extends ChBaseActivity{

    public TabLayout homeTab;// 主页的Tabs
    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;//Fragmentmanager
    /**
     * The four tab fragments in tab order 0 to 3; each is null until it is first shown or restored
     * by tag.
     */
    private Fragment firstPageFragment,seeheardFragment,venueFragment,mineFragment;
    /**
     * Index of the tab whose icon is currently the signed one; initTab starts it at 0.
     */
    private int lastPos;
    /**
     * Icon view of that tab, so setTab can switch it back to its unsigned image.
     */
    private ImageView lastImageView;
    /**
     * Unsigned and signed icons, both indexed by tab position in the same order as the tab titles.
     */
    private int[] unSignIcon;
    private int[] signIcon;

    // 判断是否刚刚登录
    private static boolean isThisTimeLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        //判断刚进入
        if(GuideShowJudgementUtil.getIsFirstToApp(this)){
            GuideShowJudgementUtil.setIsFirstToApp(this);
        }
        Login.setIsFirstToVersionApp(this);

        // isThisTimeLogin is static; invoke sets it and it is cleared once read, so only the
        // creation that follows invoke opens on tab 3.
        if(!isThisTimeLogin) {
            // initTab already gave tab 0 the signed icon and set lastPos to 0, so only the home
            // fragment has to be shown here.
            setPage(0);
            homeTab.getTabAt(0).select();
        } else {
            isThisTimeLogin = false;
            // Selecting tab 3 fires the tab listener, which calls setPage(3) again and setTab; on
            // that second call mineFragment is already set, so it is only shown, not added twice.
            setPage(3);
            homeTab.getTabAt(3).select();
        }

    }

    // ==========================================================
    // ViewAction
    // ==========================================================

    private void initView() {

        setContentView(R.layout.ch_activity_tab);


        // After the activity is recreated these lookups return the fragments the manager restored;
        // on a fresh start they return null. Without them setPage would add new fragments on top
        // of restored ones.
        mFragmentManager = getSupportFragmentManager();
        firstPageFragment = mFragmentManager.findFragmentByTag("tab0");
        seeheardFragment = mFragmentManager.findFragmentByTag("tab1");
        venueFragment = mFragmentManager.findFragmentByTag("tab2");
        mineFragment = mFragmentManager.findFragmentByTag("tab3");

        initTab();


        unSignIcon = new int[]{R.drawable.ch_tab_first_unsign,R.drawable.ch_tab_seeheard_unsign,R.drawable.ch_tab_venue_unsign,R.drawable.ch_tab_mine_unsign};
        signIcon = new int[]{R.drawable.ch_tab_first_sign,R.drawable.ch_tab_seeheard_sign,R.drawable.ch_tab_venue_sign,R.drawable.ch_tab_mine_sign};


    }


    /**
     * Walks the manager's fragments in list order and returns the first non-null one that is
     * visible, or null if none is.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    /**
     * 隐藏所有的fragment
     *
     */
    private void hideFragment(FragmentTransaction ft) {

        // Each field is hidden only if it exists, so tabs not yet visited are skipped.
        if(firstPageFragment != null) {
            ft.hide(firstPageFragment);
        }
        if(seeheardFragment != null) {
            ft.hide(seeheardFragment);
        }
        if(venueFragment != null) {
            ft.hide(venueFragment);
        }
        if(mineFragment != null) {
            ft.hide(mineFragment);
        }
    }

    /**
     * 根据位置选择该显示的Fragment
     *
     * @param index tab的位置
     */
    public void setPage(int index) {
        // A new transaction per call; the chosen fragment is added or shown after all others are
        // hidden, and all of it is committed together.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        hideFragment(mFragmentTransaction);

        // Example: the first setPage(2) hides the existing fragments, creates a ChNVenueFragment
        // and adds it with tag "tab2"; a later setPage(2) finds venueFragment set and only shows
        // it. An index outside 0 to 3 commits with every fragment hidden.
        switch (index) {
            case 0:
                if (firstPageFragment == null) {
                    firstPageFragment = new ChHomeFragment();
                    mFragmentTransaction.add(R.id.home_framelayout_container, firstPageFragment, "tab0");
                } else {
                    mFragmentTransaction.show(firstPageFragment);
                }
                break;
            case 1:
                if (seeheardFragment == null) {
                    seeheardFragment = new ChVideoFragment();
                    mFragmentTransaction.add(R.id.home_framelayout_container, seeheardFragment, "tab1");
                } else {
                    mFragmentTransaction.show(seeheardFragment);
                }
                break;

            case 2:
                if (venueFragment == null) {
                    venueFragment = new ChNVenueFragment();
                    mFragmentTransaction.add(R.id.home_framelayout_container, venueFragment, "tab2");
                } else {
                    mFragmentTransaction.show(venueFragment);
                }
                break;

            case 3:
                if (mineFragment == null) {
                    mineFragment = new ChMineFragment();
                    mFragmentTransaction.add(R.id.home_framelayout_container, mineFragment, "tab3");
                } else {
                    mFragmentTransaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        mFragmentTransaction.commit();
    }

    // 底部切换Tab
    private void initTab(){
        homeTab = (TabLayout) findViewById(R.id.tab_first_page);
        //设置tab数据，分别是：tab的title:String[] tabTitles，tab对应的Icon:int[] tabPics
        String[] tabTitles = {"首页", "视听", "场馆", "我的"};
        // Only the first icon starts as the signed version, matching the lastPos of 0 set in the
        // loop.
        int[] tabPics = {R.drawable.ch_tab_first_sign, R.drawable.ch_tab_seeheard_unsign, R.drawable.ch_tab_venue_unsign,R.drawable.ch_tab_mine_unsign};

        for (int i = 0; i < tabTitles.length; i++) {
            // Inflated against homeTab for its layout parameters but not attached, since addTab
            // attaches the custom view.
            View item = LayoutInflater.from(this).inflate(R.layout.ch_item_tab,homeTab, false);
            ((TextView) item.findViewById(R.id.tv_tab_text)).setText(tabTitles[i]);
            ImageView iv = (ImageView) item.findViewById(R.id.iv_tab_img);
            iv.setImageResource(tabPics[i]);
            if (i == 0) {
                lastImageView = iv;
                lastPos = 0;
            }
            homeTab.addTab(homeTab.newTab().setCustomView(item));
        }
        // Only onTabSelected acts; selecting the current tab again does nothing.
        homeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                setPage(pos);
                setTab(pos,tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //lastPos记录上次点的是哪个按钮
    private void setTab(int pos, TabLayout.Tab tab){
        //切换图标
        ImageView iv_tab_img = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_img);
        // Example: moving from tab 0 to tab 2 sets tab 2's image to signIcon[2], resets the old
        // tab 0 image to unSignIcon[0], then records tab 2's view and lastPos 2.
        iv_tab_img.setImageResource(signIcon[pos]);
        lastImageView.setImageResource(unSignIcon[lastPos]);
        lastImageView = iv_tab_img;
        lastPos = pos;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // ==========================================================
    // JumpAction
    // ==========================================================

    public static void invoke(Context context){
        // Set before the activity starts so onCreate sees it; onCreate clears it after reading.
        isThisTimeLogin = true;
        Intent mIntent = new Intent(context, ChTabActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mIntent);
    }
}
