/*
 * Shows a two-tab help screen. Each tab is a fixed Subscription whose coverUrl points at a local
 * asset HTML page, shown in a ViewPager page as a WebFragment. A RadioGroup of tab buttons stays
 * in step with the pager: taps move the pager through per-button listeners, and swipes check the
 * matching button in onPageSelected. currentSelected is shared by both paths. onCreateView must
 * run initData first, because initView hands mTagModeList to the adapter and initRadioGroup
 * divides the screen width by its size. The back button closes the activity when AppUtil.back
 * returns true.
 */
package viva.ch.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.guidance.Subscription;
import viva.ch.util.AppUtil;
import viva.ch.util.DeviceUtil;
import viva.ch.widget.MyFragmentStatePagerAdapter;

public class HelpCenterFragment extends BaseFragment  implements ViewPager.OnPageChangeListener,View.OnClickListener {


    private InputMethodManager imm;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private List<Subscription> mTagModeList;
    /**
     * -1 means no tab has been chosen by tap or swipe yet.
     */
    private int currentSelected = -1;
    private ViewPagerAdapter mAdapter;
    public static HelpCenterFragment newInstance() {
        return new HelpCenterFragment();
    }

    public HelpCenterFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the host activity's header; initView then shows the fragment's own view with the
        // same id, so only one header is visible.
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center, null);
        initData();// 初始化数据源
        initView(view);
        initRadioGroup(inflater);
        return view;
    }
    /**
     * The coverUrl field carries the page address that getItem passes to WebFragment under the
     * "url" key.
     */
    private void initData() {
        mTagModeList = new ArrayList<Subscription>();
        Subscription subscription = new Subscription();
        subscription.setId(1);
        subscription.setName("新功能介绍");
        subscription.setCoverUrl("file:///android_asset/changeforyou.html");
        mTagModeList.add(subscription);
        subscription = new Subscription();
        subscription.setId(2);
        subscription.setName("使用指南");
        subscription.setCoverUrl("file:///android_asset/mission-android.html");
        mTagModeList.add(subscription);
    }

    private void initView(View view) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Dismisses any keyboard left open by the previous screen when the help pages appear.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        view.findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        Button btn_left2 = (Button) view.findViewById(R.id.me_title);
        btn_left2.setBackgroundResource(R.drawable.my_activity_left_btn);
        btn_left2.setVisibility(View.VISIBLE);
        btn_left2.setOnClickListener(this);
        TextView tv = (TextView) view.findViewById(R.id.me_center_title);
        tv.setText("帮助中心");
        mViewPager = (ViewPager) view.findViewById(R.id.help_center_container);
        mViewPager.setOnPageChangeListener(this);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.help_center_tags);
        // The adapter keeps a reference to mTagModeList, so getCount and getItem reflect that same
        // list.
        mAdapter = new ViewPagerAdapter(getFragmentManager(), mTagModeList,getActivity());
        mViewPager.setAdapter(mAdapter);

    }
    /**
     * 初始化RadioGroup的数据
     *
     * @param inflater
     */
    private void initRadioGroup(LayoutInflater inflater) {
        // Each tab gets an equal share of the screen width; with two entries on a 1080-pixel-wide
        // screen, each button is 540 wide. An empty list would divide by zero.
        int width = DeviceUtil.getScreenWidth(getActivity()) / mTagModeList.size();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mRadioGroup != null)
            mRadioGroup.removeAllViews();
        for (int i = 0; i < mTagModeList.size(); i++) {
            // 加载live_detail_radio_button布局
            View content = inflater.inflate(R.layout.live_detail_radio_button, mRadioGroup, false);
            content.setLayoutParams(params);// 设置参数
            // The wrapping view is made non-clickable so taps are handled by the radio button's
            // listener.
            content.setClickable(false);// 设置为不可点击
            RadioButton radioButton = (RadioButton) content.findViewById(R.id.rb_btn);
            // Button ids equal list indices 0..n-1, which lets check(position) and onPageSelected
            // address buttons by page index directly.
            radioButton.setId(i);// 为每一个radioButton动态设置不同id
            radioButton.setText(mTagModeList.get(i).getName());
            radioButton.setOnClickListener(getOnItemClickListener(i));
            mRadioGroup.addView(content);// 添加子控件
        }
        // Selects page 0 and checks button 0, while currentSelected stays -1, so a first tap even
        // on tab 0 calls setCurrentItem.
        mViewPager.setCurrentItem(0);// 默认显示初始项
        mRadioGroup.check(0);
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clearing first drops the previous check before the button for the swiped-to page is
        // checked.
        mRadioGroup.clearCheck();
        mRadioGroup.check(position);
        currentSelected = position;
    }

    private View.OnClickListener getOnItemClickListener(final int i) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 这儿的position刻意定义为最终变量
                // currentSelected starts at -1, so the first tap always switches pages. Tapping
                // the tab of the page already shown does nothing.
                if (i != currentSelected ) {
                    currentSelected = i;// 记录选中的position
                    mViewPager.setCurrentItem(i);
                }
            }
        };
        return listener;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                // The activity is closed only when AppUtil.back returns true, and the keyboard is
                // hidden first if a view holds focus.
                if(AppUtil.back(getActivity().getSupportFragmentManager())){
                    InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(getActivity().getCurrentFocus() !=null){
                        imm1.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                    }
                    getActivity().finish();
                }
                break;
        }
    }
    /**
     * Creates a new WebFragment for each requested position and records it in a position-keyed map
     * of weak references. It also tracks the page set as primary. getItemPosition can force pages
     * to be rebuilt for a limited number of calls through mOldCount.
     */
    class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
        private List<Subscription> mTagModeList;
        private int mOldCount;
        private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
        FragmentManager fm;

        /**
         * 当前Fragment
         */
        private Fragment mCurrentView;
        public ViewPagerAdapter(FragmentManager fm,  List<Subscription> TagModeList,Activity activity) {
            super(fm,activity);
            this.fm = fm;
            mTagModeList = TagModeList;
            mOldCount = 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end of the list are served as position 0, so the page for entry 0
            // is returned instead of throwing.
            if (position >= mTagModeList.size()) {
                position = 0;
            }
            Subscription subscription = mTagModeList.get(position);
            Fragment f = new WebFragment();
            Bundle args = new Bundle();
            args.putString("url",subscription.getCoverUrl());
            f.setArguments(args);

            // Weak references let the map hold fragments without keeping them alive.
            // getCacheObject returns null both for unknown positions and for fragments already
            // collected.
            mFragmentCacheMap.put(position, new WeakReference<Fragment>(f));
            return f;
        }

        public Fragment getCacheObject(int position) {
            WeakReference<Fragment> reference = mFragmentCacheMap.get(position);
            if (null == reference) {
                return null;
            }
            return reference.get();
        }

        public void clearCacheObj() {
            mFragmentCacheMap.clear();
        }

        @Override
        public int getCount() {
            return mTagModeList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager stores no adapter state when it saves its own.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            super.restoreState(arg0, arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // super removes the page's fragment in the adapter's own transaction.
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page the pager currently treats as primary, returned by getPrimaryItem.
            mCurrentView = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // After resetOldCount sets the counter to 5, the next five calls return POSITION_NONE,
            // so the pager drops and rebuilds those pages; later calls return POSITION_UNCHANGED.
            // With two pages, one refresh uses 2 of the 5, leaving 3.
            if (mOldCount > 0) {
                --mOldCount;
                return PagerAdapter.POSITION_NONE;
            } else {
                return PagerAdapter.POSITION_UNCHANGED;
            }
        }

        public void resetOldCount() {
            mOldCount = 5;
        }
    }

}
