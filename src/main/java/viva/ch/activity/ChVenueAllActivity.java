/*
 * Lists every venue in two panes: category names on the left and all venues on the right, grouped
 * by category under a toolbar. initData fetches and parses the venue data and then setData
 * installs the adapters. showTitle maps each category's menu position to the row of its first
 * venue, which links the panes: tapping a category scrolls the right list to that row, and
 * scrolling the right list moves the highlight in the menu. Tapping a venue opens its detail page
 * with a URL built from its id.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVVenueAllMenu;
import viva.ch.adapter.ChAdapterLVVenueAllhome;
import viva.ch.adapter.ChItemVenueAll;
import viva.ch.model.ChModelAllVenue;
import viva.ch.model.ChModelToolBar;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.ChMyToolBar;

public class ChVenueAllActivity extends ChBaseActivity {

    /**
     * Menu names, filled only with categories that have at least one venue.
     */
    private List<String> dataList = new ArrayList<>();
    private String[] data;
    /**
     * For each menu position, the row in homeDatas where that category's venues begin.
     */
    private ArrayList<Integer> showTitle;
    private ListView lv_menu;
    private ListView lv_home;
    private List<ChItemVenueAll> homeDatas;
    private ChAdapterLVVenueAllhome homeAdapter;
    private ChAdapterLVVenueAllMenu menuAdapter;
    /**
     * Menu position last highlighted by scrolling; starts at 0.
     */
    private int currentItem;
    private RelativeLayout relativeLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_activity_venue_all);

        initView();
        initData();

    }

    private void initData() {
        // A plain GET to the all-venues URL with no parameters or headers.
        RequestParams params = new RequestParams(ChUrlHelper.VENUE_ALL_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                ChModelAllVenue mVenueAll = ChGsonUtil.jsonToBean(result, ChModelAllVenue.class);
                for (int i = 0; i < mVenueAll.getData().getHallTypeList().size(); i++) {
                    // Categories with no venues are left out of the menu; they add no rows below
                    // either, so menu positions and groups stay aligned.
                    if (mVenueAll.getData().getHallTypeList().get(i).getRecords().size() > 0) {
                        dataList.add(mVenueAll.getData().getHallTypeList().get(i).getName());

                    }
                }
                data = dataList.toArray(new String[dataList.size()]);
                homeDatas = new ArrayList<>();
                // Flattens all categories' venues into one list; each row keeps its category name
                // as title and the category's index in the full list as type, so type counts
                // skipped empty categories too.
                for (int i = 0; i < mVenueAll.getData().getHallTypeList().size(); i++) {
                    for (int j = 0; j < mVenueAll.getData().getHallTypeList().get(i).getRecords().size(); j++) {
                        ChItemVenueAll item = new ChItemVenueAll();
                        item.setName(mVenueAll.getData().getHallTypeList().get(i).getRecords().get(j).getName());
                        item.setTitle(mVenueAll.getData().getHallTypeList().get(i).getName());
                        item.setType(i);
                        item.setImg(mVenueAll.getData().getHallTypeList().get(i).getRecords().get(j).getImgs());
                        item.setId(mVenueAll.getData().getHallTypeList().get(i).getRecords().get(j).getId());
                        homeDatas.add(item);
                    }
                }

                //为两个ListView设置数据
                setData();
                //记录每个分类第一个item在listview中的位置
                showTitle = new ArrayList<>();
                // Marks row 0 and every row whose title differs from the row above. Example:
                // categories A with 2 venues, B with none and C with 3 give menu [A, C], rows A,
                // A, C, C, C and showTitle [0, 2].
                for (int i = 0; i < homeDatas.size(); i++) {
                    if (i == 0) {
                        showTitle.add(i);
                        continue;
                    }
                    if (!TextUtils.equals(homeDatas.get(i).getTitle(),
                            homeDatas.get(i - 1).getTitle())) {
                        showTitle.add(i);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the base class's 404 view is shown; its refresh text calls
                // initData again.
                show404View(ChVenueAllActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView(){
        relativeLayout = (RelativeLayout)findViewById(R.id.venue_all_RL);
        // Toolbar model with a back icon and the title; the toolbar view built from it is added to
        // the root layout.
        ChModelToolBar mTollbar=new ChModelToolBar();

        mTollbar.setLeftIcon(R.drawable.ch_back);
        mTollbar.setTitle("全部场馆");
        ChMyToolBar toolBar = new ChMyToolBar(this, mTollbar);

        relativeLayout.addView(toolBar);


        lv_menu = (ListView) findViewById(R.id.lv_menu);
        lv_home = (ListView) findViewById(R.id.lv_home);
        lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The venue's id is appended to the detail URL and passed on under "url".
                bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + homeDatas.get(position).getId());
                ChVenueDetailActivity.invoke(ChVenueAllActivity.this,bundle);

            }
        });

        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

    }


    private void setData(){
        menuAdapter = new ChAdapterLVVenueAllMenu(this,data);

        homeAdapter = new ChAdapterLVVenueAllhome(this,homeDatas);

        lv_menu.setAdapter(menuAdapter);
        lv_home.setAdapter(homeAdapter);

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Highlights the tapped category, then jumps the right list to its first row; with
                // the example above, tapping position 1 selects row 2.
                menuAdapter.setSelectItem(position);
                menuAdapter.notifyDataSetInvalidated();
                lv_home.setSelection(showTitle.get(position));
            }
        });

        lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Remembered so onScroll can tell a user scroll from one caused by setSelection.
                this.scrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll callbacks that arrive while the list is idle, such as after a menu tap,
                // are ignored, so they cannot move the highlight the tap just set.
                if(scrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                // Matches only when the top visible row is the first row of a category. With
                // showTitle [0, 2], a top row of 2 gives index 1, while 3 gives -1 and leaves the
                // highlight as it is.
                int index = showTitle.indexOf(firstVisibleItem);

                if (currentItem != index && index>=0) {

                    currentItem = index;
                    menuAdapter.setSelectItem(currentItem);
                    menuAdapter.notifyDataSetInvalidated();
                }
            }
        });
    }


    // ==========================================================
    // JumpAction
    // ==========================================================

    public static void invoke(Context context){
        // Starts the activity with no extras; all its data comes from the request in initData.
        Intent mIntent = new Intent(context, ChVenueAllActivity.class);
        context.startActivity(mIntent);
    }
}
