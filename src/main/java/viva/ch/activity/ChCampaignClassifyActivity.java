/*
 * Shows campaign categories as a row of tab labels above a ViewPager of fragments, with one page
 * per category plus a leading 全部 page. setData fetches the category list with xUtils, rebuilds the
 * label row and fragment list, and installs a new pager adapter. A label click moves the pager,
 * and onPageSelected restyles the labels, which keeps labels and pages in step. The static
 * lastItem carries the page to open across instances: invoke sets it before starting, and each
 * page selection updates it. A 404 layout replaces the content when the request fails or returns
 * no categories.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.fragment.campaignclassify.ChCampaignClassifyFragment;
import viva.ch.fragment.campaignclassify.ChCampaignClassifyFragmentPagerAdapter;
import viva.ch.model.ChModelCampaignClassifyHome;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.ChWidgetUtil;

public class ChCampaignClassifyActivity extends ChBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView search;
    private ImageView back;
    private ViewPager myviewpager;
    private TextView[] btnArgs;
    /**
     * Query-string fragments handed to each page's fragment, each in the form &name=value and
     * starting at 0. Only rallyTitleId is changed, once per category, in setData.
     */
    private String rallyTypeId = "&rallyTypeId=0";
    private String rallyTitleId = "&rallyTitleId=0";
    private String dateTypeId = "&dateTypeId=0";
    private LinearLayout cancelLL;
    private static String fragmentUrlHead = ChUrlHelper.CAMPAIGN_CLASSIFY_SON;
    private LinearLayout topLL;
    private ArrayList<Fragment> fragments;
    private ChCampaignClassifyFragmentPagerAdapter viewPagerAdapter;
    private List<TextView> radiolist;
    private int currentPage = 0;
    private ChModelCampaignClassifyHome modelHome;
    private PopupWindow popupWindow;
    /**
     * Static so invoke can set it before any instance exists. It outlives the activity and is read
     * after each successful load to pick the initial page.
     */
    private static int lastItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the superclass restores no earlier fragments
        // or state and the pages come only from setData.
        super.onCreate(null);
        initView();
        setData();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    public void initView() {
        setContentView(R.layout.ch_activity_campaign_classify);
        search = (TextView) findViewById(R.id.search_tv);
        cancelLL = (LinearLayout) findViewById(R.id.classify_LL_cancel);
        back = (ImageView) findViewById(R.id.campaign_classify_back);
        myviewpager = (ViewPager) findViewById(R.id.myviewpager);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        cancelLL.setOnClickListener(this);
        topLL = (LinearLayout) findViewById(R.id.campaign_classfiy_topLL);
        fragments = new ArrayList<>();
        radiolist = new ArrayList<>();

        // The refresh text on the error layout reruns the whole load.
        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
    }

    private void setData() {
        // A fresh list per load, so the new adapter sees only pages built from this response.
        fragments = new ArrayList<>();
        RequestParams params = new RequestParams(ChUrlHelper.CAMPAIGN_CLASSIFY_HOME);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                modelHome = ChGsonUtil.jsonToBean(result, ChModelCampaignClassifyHome.class);
                // Clears labels from an earlier load before the new ones are added.
                if (topLL.getChildCount() > 0) {
                    topLL.removeAllViews();
                }
                if (modelHome != null) {
                    // An empty category list is handled like a failure: the 404 layout shows and
                    // no pager is built.
                    if (modelHome.getData().getRallyTitleList().size() < 1) {
                        ChCampaignClassifyActivity.super.show404View(ChCampaignClassifyActivity.this);
                        return;
                    }
                    ChCampaignClassifyActivity.super.hide404View(ChCampaignClassifyActivity.this);

                    // Runs one more time than there are categories. Index 0 builds the 全部 tab and
                    // index i builds the tab for category i - 1, so three categories give four
                    // labels and pages 0 to 3.
                    for (int i = 0; i < modelHome.getData().getRallyTitleList().size() + 1; i++) {
                        if (i == 0) {
                            final TextView tempButton = new TextView(ChCampaignClassifyActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChWidgetUtil.dip2px(ChCampaignClassifyActivity.this, 50), LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Only the first label gets a 5dp left margin; every label is 50dp
                            // wide.
                            layoutParams.setMargins(ChWidgetUtil.dip2px(ChCampaignClassifyActivity.this, 5), 0, 0, 0);
                            tempButton.setLayoutParams(layoutParams);
                            tempButton.setText("全部");
                            tempButton.setTextSize(14);
                            tempButton.setGravity(Gravity.CENTER);
                            // Copied into a final local so the click listener can capture this
                            // label's page index.
                            final int currentItem = i;
                            tempButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    resetButtonColor();
                                    setButtonColor(tempButton);
                                    myviewpager.setCurrentItem(currentItem);
                                }
                            });
                            ChCampaignClassifyActivity.this.topLL.addView(tempButton);
                            // The 全部 page that follows is built with whatever rallyTitleId holds
                            // at that moment, which on the first load is its initial value.
                            radiolist.add(tempButton);
                            //加入fragments

                            fragments.add(new ChCampaignClassifyFragment(ChUrlHelper.CAMPAIGN_CLASSIFY_SON, currentPage, rallyTypeId, rallyTitleId, dateTypeId, modelHome));
                        } else {
                            final ChModelCampaignClassifyHome.DataBean.RallyTitleListBean temp = modelHome.getData().getRallyTitleList().get(i - 1);

                            final TextView tempButton = new TextView(ChCampaignClassifyActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChWidgetUtil.dip2px(ChCampaignClassifyActivity.this, 50), LinearLayout.LayoutParams.WRAP_CONTENT);
                            tempButton.setLayoutParams(layoutParams);
                            tempButton.setText(temp.getName());
                            tempButton.setTextSize(14);
                            tempButton.setGravity(Gravity.CENTER);
                            final int currentItem = i;
                            tempButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    resetButtonColor();
                                    setButtonColor(tempButton);
                                    myviewpager.setCurrentItem(currentItem);
                                }
                            });
                            ChCampaignClassifyActivity.this.topLL.addView(tempButton);
                            radiolist.add(tempButton);
                            // Set before the fragment is created so this page's query selects the
                            // category by its serial; for example, serial 7 gives &rallyTitleId=7.
                            rallyTitleId = "&rallyTitleId=" + temp.getSerial();
                            //加入fragments
                            fragments.add(new ChCampaignClassifyFragment(ChUrlHelper.CAMPAIGN_CLASSIFY_SON, currentPage, rallyTypeId, rallyTitleId, dateTypeId, modelHome));
                        }
                    }
                    // resetButtonColor and onPageSelected index this array by page position.
                    btnArgs = radiolist.toArray(new TextView[radiolist.size()]);
                    myviewpager.setOnPageChangeListener(ChCampaignClassifyActivity.this);
                    viewPagerAdapter = new ChCampaignClassifyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
                    myviewpager.setAdapter(viewPagerAdapter);

                    resetButtonColor();
                    // Highlights and opens the page remembered in lastItem, such as the position
                    // passed to invoke.
                    setButtonColor(btnArgs[lastItem]);
                    myviewpager.setCurrentItem(lastItem);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error shows the 404 layout; the refresh text lets the user retry.
                ChCampaignClassifyActivity.super.show404View(ChCampaignClassifyActivity.this);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Restores the unselected background, grey text and normal weight on every label.
     * setButtonColor then marks one label, so at most one looks selected.
     */
    public void resetButtonColor() {
        for (int i = 0; i < btnArgs.length; i++) {
            btnArgs[i].setBackgroundResource(R.drawable.ch_classify_btn_unsign);
            btnArgs[i].setTextColor(Color.GRAY);
            btnArgs[i].getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Called when the pager settles on a new page, whether by swipe or by a label click. It stores
     * the position in the static lastItem so the next opening starts there.
     */
    @Override
    public void onPageSelected(int position) {
        resetButtonColor();
        setButtonColor(btnArgs[position]);
        lastItem = position;
    }

    private void setButtonColor(TextView textView) {
        textView.setTextColor(Color.BLACK);
        textView.getPaint().setFakeBoldText(true);
        textView.setBackgroundResource(R.drawable.ch_classify_btn_sign);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_tv:
                ChSearchActivity.invoke(this);
                break;
            case R.id.campaign_classify_back:
                // Both the back icon and the cancel area simply close the screen.
                this.finish();
                break;
            case R.id.classify_LL_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets lastItem before starting the activity. The value is only read after the category list
     * loads and is used as an index into the labels, so it needs to be a valid page: 0 for 全部 and
     * n for the n-th category.
     */
    public static void invoke(Context context, int position) {
        Intent intent = new Intent(context, ChCampaignClassifyActivity.class);
        lastItem = position;
        context.startActivity(intent);
    }
}
