/*
 * Hosts three community pages in a ViewPager under a tab row. A tab click moves the pager, and
 * onPageSelected recolors the tabs and may refresh the page. The pages call back into this
 * activity to report refresh times, to show the new-item count through setNums, and to switch
 * back-key handling through setCanBack. The activity registers in the application's home-activity
 * map under TAG on create and removes itself on destroy.
 */
package viva.ch.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.BaseFragmentActivity;
import viva.ch.adapter.MyFragmentPagerAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.community.CommunityFriendsFragement;
import viva.ch.fragment.community.CommunityMasterFragement;
import viva.ch.fragment.community.CommunitySquareFragement;
import viva.ch.meta.Login;

/**
 * TabHome 的社区页：广场、好友圈、达人三页.
 * 各页刷新时记下刷新时间（set*RefrenceTime）；切到某页时，若它距上次刷新已超过 REFRESH_INTERVAL 就让它回到顶部并刷新.
 * 页里打开回复框时 setCanBack(false)，此时返回键只收起回复框.
 */
public class CommunityActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Key under which this activity sits in VivaApplication's home-activity map.
     */
    public static final String TAG = CommunityActivity.class.getSimpleName();

    /** 页的顺序：广场、好友圈、达人（MyFragmentPagerAdapter 的代码 1、2、3）. */
    private static final int PAGE_SQUARE = 0;
    private static final int PAGE_FRIENDS = 1;
    private static final int PAGE_MASTER = 2;

    /** 切回一页时，距上次刷新超过这么久就重新加载. */
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000;

    private ViewPager mViewPager;
    private TextView[] mTabs;
    private TextView mUpdateTip;
    private CommunitySquareFragement mSquareFragment;
    private CommunityFriendsFragement mFriendsFragment;
    private CommunityMasterFragement mMasterFragment;
    /**
     * Created with the activity on the main thread; used only to hide the update tip, and cleared
     * in onDestroy.
     */
    private Handler mHandler = new Handler();

    private boolean mCanBack = true;
    /**
     * 0 until a page reports a refresh; while 0, onPageSelected never refreshes that page.
     */
    private long mSquareRefrenceTime;
    private long mFriendsRefrenceTime;
    private long mMasterRefrenceTime;
    private long mTopicRefrenceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        VivaApplication.getInstance().getHomeActivity().put(TAG, this);

        // Array order matches PAGE_SQUARE, PAGE_FRIENDS and PAGE_MASTER, so selectTab can index it
        // by page position.
        mTabs = new TextView[]{(TextView) findViewById(R.id.community_tab_square),
                (TextView) findViewById(R.id.community_tab_friends), (TextView) findViewById(R.id.community_tab_master)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mUpdateTip = (TextView) findViewById(R.id.community_update_tip);
        mViewPager = (ViewPager) findViewById(R.id.community_vp);

        // The fragments are kept in fields so onPageSelected, scrollTop and onActivityResult can
        // call them directly.
        mSquareFragment = new CommunitySquareFragement();
        mFriendsFragment = new CommunityFriendsFragement();
        mMasterFragment = new CommunityMasterFragement();
        List<Integer> codes = new ArrayList<Integer>();
        codes.add(1);
        codes.add(2);
        codes.add(3);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), codes, 0,
                Login.getLoginId(this), null, mMasterFragment, mSquareFragment, mFriendsFragment);
        // A limit of 3 is at least pages minus one, so the pager keeps all three pages instead of
        // destroying off-screen ones.
        mViewPager.setOffscreenPageLimit(codes.size());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        // ViewPager does not call onPageSelected for the first page, so the tabs are colored here.
        selectTab(PAGE_SQUARE);
    }

    @Override
    protected void onDestroy() {
        VivaApplication.getInstance().getHomeActivity().remove(TAG);
        // Drops a pending hide of the update tip so it cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_tab_square:
                // If the page changes, the pager calls onPageSelected, which recolors the tabs.
                mViewPager.setCurrentItem(PAGE_SQUARE);
                break;
            case R.id.community_tab_friends:
                mViewPager.setCurrentItem(PAGE_FRIENDS);
                break;
            case R.id.community_tab_master:
                mViewPager.setCurrentItem(PAGE_MASTER);
                break;
            default:
                break;
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // The selected tab is red and the others gray.
            mTabs[i].setTextColor(i == position ? Color.parseColor("#E5393D") : Color.parseColor("#666666"));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        long now = System.currentTimeMillis();
        switch (position) {
            case PAGE_SQUARE:
                // Example: refreshed 11 minutes ago gives 660000 > 600000, so the page refreshes;
                // at exactly 10 minutes it does not, since the test is strict.
                if (mSquareRefrenceTime > 0 && now - mSquareRefrenceTime > REFRESH_INTERVAL) {
                    mSquareFragment.toUp(false);
                }
                break;
            case PAGE_FRIENDS:
                if (mFriendsRefrenceTime > 0 && now - mFriendsRefrenceTime > REFRESH_INTERVAL) {
                    mFriendsFragment.toUp(false);
                }
                break;
            case PAGE_MASTER:
                if (mMasterRefrenceTime > 0 && now - mMasterRefrenceTime > REFRESH_INTERVAL) {
                    mMasterFragment.toUp(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** 双击标题栏：当前页回到顶部并刷新. */
    public void scrollTop() {
        // Unlike onPageSelected, this refreshes regardless of the last refresh time.
        switch (mViewPager.getCurrentItem()) {
            case PAGE_SQUARE:
                mSquareFragment.toUp(false);
                break;
            case PAGE_FRIENDS:
                mFriendsFragment.toUp(false);
                break;
            case PAGE_MASTER:
                mMasterFragment.toUp(false);
                break;
            default:
                break;
        }
    }

    /** 好友圈为空时去达人页找人关注. */
    public void toMaster() {
        mViewPager.setCurrentItem(PAGE_MASTER);
    }

    /** 广场刷新到的新动态数，大于 0 时在页顶提示一会儿. */
    public void setNums(int count) {
        // Zero or a negative count hides the tip at once.
        if (count <= 0) {
            mUpdateTip.setVisibility(View.GONE);
            return;
        }
        mUpdateTip.setText("有" + count + "条新动态");
        mUpdateTip.setVisibility(View.VISIBLE);
        // Removing earlier callbacks restarts the 2-second timer from the latest count.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mUpdateTip.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /** 选好的 @ 好友（ContactListActivity 的结果码 100）交给当前页的回复框，同 TaCommunityActivity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; any request returning 100 is handled.
        if (resultCode == 100) {
            List selects = data == null ? null : (List) data.getSerializableExtra("selected_contacts");
            if (selects == null) {
                // An empty list is passed instead of null when nothing came back.
                selects = new ArrayList(0);
            }
            // Only the square and friends pages receive the contacts; the master page gets
            // nothing.
            if (mViewPager.getCurrentItem() == PAGE_SQUARE) {
                mSquareFragment.setCommentText(selects);
            } else if (mViewPager.getCurrentItem() == PAGE_FRIENDS) {
                mFriendsFragment.setCommentText(selects);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setCanBack(boolean canBack) {
        mCanBack = canBack;
    }

    /** 回复框打开时（setCanBack(false)）返回键只复位，不离开本页. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With mCanBack false, the key press is consumed and the flag reset, so the next back
        // press leaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mCanBack) {
            mCanBack = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the square page after a refresh; onPageSelected compares against this time.
     */
    public void setSquareRefrenceTime(long time) {
        mSquareRefrenceTime = time;
    }

    public void setFriendsRefrenceTime(long time) {
        mFriendsRefrenceTime = time;
    }

    public void setMasterRefrenceTime(long time) {
        mMasterRefrenceTime = time;
    }

    public void setTopicRefrenceTime(long time) {
        mTopicRefrenceTime = time;
    }
}
