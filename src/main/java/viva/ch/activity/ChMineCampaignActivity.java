/*
 * Shows the user's activities as five swipeable pages, each a ChMineCampaignFragment built with
 * its own status code and the matching URL from ChUrlHelper. A row of five radio buttons and the
 * ViewPager drive each other: checking a button moves the pager, and selecting a page restyles and
 * checks the matching button. Both sides use the same positions, so btnArgs and fragment_list must
 * each hold five entries in matching order. Callers open the screen through invoke and pass the
 * index of the page to show first.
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

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.fragment.minecampaign.ChMineCampaignFragment;
import viva.ch.fragment.search.adapter.ChAdapterSearchFragment;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

/**
 * ✩ 我的活动
 */

public class ChMineCampaignActivity extends ChBaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    //顶部筛选的RadioGroup
    private RadioGroup radioGroup;
    //顶部的RadioButton
    private RadioButton btnOne, btnTwo, btnThree, btnFour, btnFive;
    //使用数组装载顶部的RadioButton
    private Button[] btnArgs;
    // 使用集合，装在viewPager中要管理的五个Fragment
    private ArrayList<Fragment> fragment_list;
    // mine_fragment的ViewPager
    private ViewPager viewPager;
    //整个页面上面的LinearLayout：完美状态栏
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_mine_campaign);
        //获得跳转页面的Extra，确定选中哪一个
        int path = getIntent().getIntExtra("path", 0);
        // initView must run before initFragment, because initFragment sets the adapter and the
        // current item on the viewPager that initView looks up.
        initView();
        //初始化所有Fragment的初始加载
        initFragment(path);
    }

    private void initView() {
        //整个页面上面的LinearLayout：完美状态栏
        linearLayout = (LinearLayout) findViewById(R.id.mine_campaign_LL);
        ChModelToolBar chModelToolBar = new ChModelToolBar();
        chModelToolBar.setLeftIcon(R.drawable.ch_back);
        chModelToolBar.setTitle("我的活动");
        // Index 0 puts the toolbar above the children declared in the layout.
        linearLayout.addView(new ChMyToolBar(this, chModelToolBar), 0);
        //顶部筛选的RadioGroup
        radioGroup = (RadioGroup) findViewById(R.id.mine_campaign_radio_group);
        //RadioGroup的五个子标签
        btnOne = (RadioButton) findViewById(R.id.mine_campaign_btn_first);
        btnTwo = (RadioButton) findViewById(R.id.mine_campaign_btn_second);
        btnThree = (RadioButton) findViewById(R.id.mine_campaign_btn_three);
        btnFour = (RadioButton) findViewById(R.id.mine_campaign_btn_four);
        btnFive = (RadioButton) findViewById(R.id.mine_campaign_btn_five);
        //viewpager
        viewPager = (ViewPager) findViewById(R.id.mine_campaign_viewpager);
        //使用数组装载顶部的RadioButton
        btnArgs = new Button[]{btnOne, btnTwo, btnThree, btnFour, btnFive};

        // Registered before initFragment sets the starting page, so that change can reach
        // onPageSelected.
        viewPager.setOnPageChangeListener(this);
        //各个RadioButton的改变监听事件
        btnOne.setOnCheckedChangeListener(this);
        // Each button reports unchecks as well as checks, and onCheckedChanged acts only on
        // checks.
        btnTwo.setOnCheckedChangeListener(this);
        btnThree.setOnCheckedChangeListener(this);
        btnFour.setOnCheckedChangeListener(this);
        btnFive.setOnCheckedChangeListener(this);
    }

    private void initFragment(int path) {
        //创建集合，用来装载五个Fragment
        fragment_list = new ArrayList<>();
        //创建五个Fragment
        ChMineCampaignFragment fragment1 = new ChMineCampaignFragment(ChUrlHelper.getMineCampaingUrl(0), 0);
        // The pages hold status codes in the order 0, 2, 1, -1, -2, so from the second page on the
        // page index and the code differ: page 1 loads code 2 and page 2 loads code 1.
        ChMineCampaignFragment fragment2 = new ChMineCampaignFragment(ChUrlHelper.getMineCampaingUrl(2),2);
        ChMineCampaignFragment fragment3 = new ChMineCampaignFragment(ChUrlHelper.getMineCampaingUrl(1),1);
        ChMineCampaignFragment fragment4 = new ChMineCampaignFragment(ChUrlHelper.getMineCampaingUrl(-1),-1);
        ChMineCampaignFragment fragment5 = new ChMineCampaignFragment(ChUrlHelper.getMineCampaingUrl(-2),-2);
        //把Fragment装在到集合
        fragment_list.add(fragment1);
        fragment_list.add(fragment2);
        fragment_list.add(fragment3);
        fragment_list.add(fragment4);
        fragment_list.add(fragment5);
        //创建适配器，把集合装载到适配器
        ChAdapterSearchFragment chAdapterSearchFragment = new ChAdapterSearchFragment(getSupportFragmentManager(),fragment_list);
        // The button positions in onCheckedChanged assume the pages appear in the order they were
        // added to fragment_list above.
        viewPager.setAdapter(chAdapterSearchFragment);
        // path comes from the launching Intent and is 0 when absent. ViewPager clamps a value
        // outside 0 to 4 to the nearest valid page, so 7 opens page 4.
        viewPager.setCurrentItem(path);
    }

    /**
     * 重置Button的颜色、为默认
     */
    public void resetButtonColor() {
        // Returns every button to grey at normal weight, so onPageSelected can then highlight just
        // one.
        for (int i = 0; i < btnArgs.length; i++) {
            btnArgs[i].setTextColor(Color.GRAY);//默认灰色
            btnArgs[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));//字体不加粗
        }
    }
    //这个页面也是通过其他Activity跳转过来，所以要传值，确定跳转到哪一个RadioButton
    public static void invoke(Context context,int path){
        // path is a page index from 0 to 4, not a status code. For example, 1 opens the page built
        // with code 2.
        Intent intent = new Intent(context,ChMineCampaignActivity.class);
        intent.putExtra("path",path);
        context.startActivity(intent);
    }

    /**
     * RadioButton的选择切换回调
     * @param buttonView 选择切换的RadioButton
     * @param isChecked  是否选中的boolean值
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check moves the pager. The RadioGroup also sends an uncheck to the previously
        // checked button, and that is ignored, so one tap makes one page change.
        switch (buttonView.getId()){
            case R.id.mine_campaign_btn_first:
                if (isChecked) viewPager.setCurrentItem(0);
                break;
            case R.id.mine_campaign_btn_second:
                if (isChecked) viewPager.setCurrentItem(1);
                break;
            case  R.id.mine_campaign_btn_three:
                if (isChecked) viewPager.setCurrentItem(2);
                break;
            case R.id.mine_campaign_btn_four:
                if (isChecked) viewPager.setCurrentItem(3);
                break;
            case R.id.mine_campaign_btn_five:
                if (isChecked) viewPager.setCurrentItem(4);
                break;
            default:
                break;

        }
    }

    /**
     * 滑动选中Fragment的改变监听事件
     *
     * @param position 选中Fragment的下标
     */
    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for setCurrentItem from onCheckedChanged. Checking the button here
        // fires onCheckedChanged again, which asks for the page already shown; ViewPager does not
        // select it again, so the round trip stops there. position must be a valid index into
        // btnArgs.
        resetButtonColor();//重置顶部RadioButton的颜色
        //设置对应Fragment的按钮，并且设置选中
        btnArgs[position].setTextColor(Color.BLACK);
        btnArgs[position].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ((CompoundButton) btnArgs[position]).setChecked(true);
    }

    /**
     * 这两个方法不需要
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
