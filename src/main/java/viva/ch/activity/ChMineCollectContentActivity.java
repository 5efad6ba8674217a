/*
 * Shows collected content on three swipeable pages for consult, portfolio and video items, and
 * gives each fragment its own list URL from ChUrlHelper. The radio buttons and the ViewPager keep
 * each other in sync in both directions, and btnArgs and fragment_list are indexed by the same
 * positions. JZVideoPlayer playback is released whenever the page changes or the screen pauses,
 * and the back key goes to the player first.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jzvd.JZVideoPlayer;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.fragment.collect.ChCollectContextConsultFragment;
import viva.ch.fragment.collect.ChCollectContextPortfolioFragment;
import viva.ch.fragment.collect.ChCollectContextVideoFragment;
import viva.ch.fragment.search.adapter.ChAdapterSearchFragment;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 个人中心的收藏内容 （收藏的（文章、视频、作品））
 */

public class ChMineCollectContentActivity extends ChBaseActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    //顶部的RadioButton
    private RadioButton btnOne, btnTwo, btnThree;
    //使用一个数组，装在顶部按钮的RadioButton
    private Button[] btnArgs;
    // 使用集合，装在viewPager中要管理的三个Fragment
    private ArrayList<Fragment> fragment_list;
    private ViewPager viewPager;
    //整个页面上面的LinearLayout：完美状态栏
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state is dropped, so the fragment manager recreates no old fragments and
        // initFragment always builds fresh ones.
        super.onCreate(null);
        setContentView(R.layout.ch_activity_mine_collect_context);
        initView();
        // initFragment needs the viewPager from initView. No current item is set, so the pager
        // opens on the consult page at index 0.
        initFragment();

    }

    private void initView() {
        // 完美状态栏
        linearLayout = (LinearLayout) findViewById(R.id.collect_context_ll);
        radioGroup = (RadioGroup) findViewById(R.id.collect_context_radiogroup);
        btnOne = (RadioButton) findViewById(R.id.collect_context_btn_first);
        btnTwo = (RadioButton) findViewById(R.id.collect_context_btn_second);
        btnThree = (RadioButton) findViewById(R.id.collect_context_btn_three);
        viewPager = (ViewPager) findViewById(R.id.collect_context_viewpager);
        // No old fragments come back (onCreate passes null), so the pager must not restore a state
        // that names them either: that lookup crashes on recreation.
        viewPager.setSaveEnabled(false);

        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        chModelToolBar.setTitle("收藏的内容");
        linearLayout.addView(new ChMyToolBar(this, chModelToolBar), 0);


        // The buttons report unchecks too, and onCheckedChanged acts only on checks.
        btnOne.setOnCheckedChangeListener(this);
        btnTwo.setOnCheckedChangeListener(this);
        btnThree.setOnCheckedChangeListener(this);
        //把btn添加到Button【】数组中，方便重置
        btnArgs = new Button[]{btnOne, btnTwo, btnThree};
        viewPager.setOnPageChangeListener(this);
    }

    private void initFragment() {
        fragment_list = new ArrayList<>();
        ChCollectContextConsultFragment chCollectContextConsultFragment = new ChCollectContextConsultFragment(ChUrlHelper.getCollectContextConsultUrl());
        ChCollectContextPortfolioFragment chCollectContextPortfolioFragment = new ChCollectContextPortfolioFragment(ChUrlHelper.getCollectContextPortfolioUrl());
        ChCollectContextVideoFragment chCollectContextVideoFragment = new ChCollectContextVideoFragment(ChUrlHelper.getCollectContextVideoUrl());
        fragment_list.add(chCollectContextConsultFragment);
        fragment_list.add(chCollectContextPortfolioFragment);
        fragment_list.add(chCollectContextVideoFragment);
        // The page order here (consult, portfolio, video) must match the button order in btnArgs.
        ChAdapterSearchFragment chAdapterSearchFragment = new ChAdapterSearchFragment(getSupportFragmentManager(), fragment_list);
        viewPager.setAdapter(chAdapterSearchFragment);
    }

    /**
     * 把顶部按钮重置为默认的灰色
     */
    public void resetButtonColor() {
        for (int i = 0; i < btnArgs.length; i++) {
            btnArgs[i].setTextColor(Color.GRAY);
            btnArgs[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ChMineCollectContentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For example, checking the third button selects page 2, the video page. onPageSelected
        // then checks that button again, which asks for the page already shown, so the exchange
        // ends there.
        switch (buttonView.getId()) {
            case R.id.collect_context_btn_first:
                if (isChecked) viewPager.setCurrentItem(0);
                break;
            case R.id.collect_context_btn_second:
                if (isChecked) viewPager.setCurrentItem(1);
                break;
            case R.id.collect_context_btn_three:
                if (isChecked) viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // After every button is reset to grey, the button for the page now shown turns black and
        // bold.
        resetButtonColor();
        btnArgs[position].setTextColor(Color.BLACK);
        btnArgs[position].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ((CompoundButton) btnArgs[position]).setChecked(true);
        //释放所有视频；
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //JiaoZiVideoPlayer^^^^^^^^^^^^^^^^^^^^^^^^^^^
    @Override
    public void onBackPressed() {
        // When backPress returns true the player has consumed the key, and the activity stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback when the screen goes to the background or another screen
        // opens over it.
        JZVideoPlayer.releaseAllVideos();
    }
    //JiaoZiVideoPlayer^^^^^^^^^^^^^^^^^^^^^^^^^^^

}
