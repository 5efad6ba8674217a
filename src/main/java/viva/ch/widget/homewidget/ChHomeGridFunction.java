/*
 * Builds the home page's function-area grid by inflating a layout into this TableLayout and
 * filling its GridView with one cell per item. The list constructor copies each entry's name and
 * image URL into two parallel arrays for MyAdapter2, which loads the images with Glide. The
 * no-list constructor shows the built-in icons and names through MyAdapter. Both adapters turn a
 * cell's position into an action: cells 0 to 3 open fixed screens or switch the host tab, cells 4
 * to 6 open the campaign classify screen with the number of the entry at that index, and cell 7
 * opens it with 0.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.activity.ChCampaignClassifyActivity;
import viva.ch.activity.ChPortfolioActivity;
import viva.ch.activity.ChTabActivity;
import viva.ch.activity.ChVenueAllActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.model.ChModelHome;

/**
 * 首页功能区所在控件
 */
public class ChHomeGridFunction  extends TableLayout {

    private Context mContext;
    private List<Map<String, Object>> dataList;

    /**
     * Looked up in the inflated layout by id and given its adapter once, in whichever constructor
     * runs.
     */
    private GridView gridView;

    /**
     * Stays null when the no-list constructor is used; the click handlers read entries 4 to 6 from
     * it by index.
     */
    private List<ChModelHome.DataBean.FuncAreaLinkListBean> funcAreaLinkList;



    /**
     * Eight drawables in cell order, used as MyAdapter's icons and, by matching position, as
     * MyAdapter2's Glide error images.
     */
    private int[] defaultIcno = {R.drawable.f_2_1, R.drawable.f_2_2, R.drawable.f_2_3, R.drawable.f_2_4, R.drawable.f_2_5,
            R.drawable.f_2_6, R.drawable.f_2_7,R.drawable.f_2_8  };
    /**
     * Paired index by index with defaultIcno; MyAdapter counts cells by the icon array but reads
     * names by the same position, so both arrays must keep the same length.
     */
    private String[] defaultName = {"资讯", "集创", "视听", "场馆", "培训", "演出", "展览","全部"};

    /**
     * Passing this as the inflate root attaches the layout to this view and returns this view, so
     * findViewById below searches the attached layout.
     */
    public ChHomeGridFunction(Context context,List<ChModelHome.DataBean.FuncAreaLinkListBean> funcAreaLinkList) {
        super(context);
        mContext=context;
        this.funcAreaLinkList=funcAreaLinkList;
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.ch_home_gv_function, this);

        gridView = (GridView) inflate.findViewById(R.id.first_gridview_two);

        // Both lists are filled in the same loop and in entry order, so index i of each array
        // describes the same entry and the same grid cell. For example, the entry at index 4 is
        // the fifth cell, and clicking it reads funcAreaLinkList.get(4).
        List<String> nameList=new ArrayList<>();
        List<String> imgsList=new ArrayList<>();
        for (ChModelHome.DataBean.FuncAreaLinkListBean linkListBean : funcAreaLinkList){
            nameList.add(linkListBean.getName());
            imgsList.add(linkListBean.getImgs());
        }

        String[] mImgsList= imgsList.toArray(new String[imgsList.size()]);
        String[] mNameList= nameList.toArray(new String[nameList.size()]);


        // ch_item_gv_home_two is the layout of one cell; the adapter inflates it once for each
        // cell it shows.
        MyAdapter2 Adapter = new MyAdapter2(getContext(), R.layout.ch_item_gv_home_two, mImgsList, mNameList);
        gridView.setAdapter(Adapter);
    }

    /**
     * Shows the eight built-in cells without server data, leaving funcAreaLinkList null.
     */
    public ChHomeGridFunction(Context context) {
        super(context);
        mContext=context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.ch_home_gv_function, this);

        gridView = (GridView) inflate.findViewById(R.id.first_gridview_two);

        MyAdapter Adapter = new MyAdapter(getContext(), R.layout.ch_item_gv_home_two, defaultIcno, defaultName);
        gridView.setAdapter(Adapter);
    }


    /**
     * Serves cells from image URL strings and names. getItem and getItemId return fixed
     * placeholders, so a caller cannot look up entries through the adapter.
     */
    private class MyAdapter2 extends BaseAdapter {
        private Context mContext;
        private String[] mIcon;
        private String[] mName;
        private int mResourceId;

        public MyAdapter2(Context context, int resourceId, String[] imags, String[] names) {
            this.mContext = context;
            this.mName = names;
            this.mIcon = imags;
            this.mResourceId = resourceId;
        }

        @Override
        public int getCount() {
            // Cell count is the number of image URLs, which equals the number of names because
            // both arrays come from one loop over the same list.
            return mIcon.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, mResourceId, null);
            String name = mName[position];     //获取名称
            String icon = mIcon[position];
            ImageView img = (ImageView) view.findViewById(R.id.first_grid_two_img);
            TextView text = (TextView) view.findViewById(R.id.first_grid_two_txt);
            // defaultIcno[position] is used as the error image only for the first eight cells;
            // later cells load without a built-in error image.
            if (position < defaultIcno.length) {
                Glide.with(getContext()).load(icon).error(defaultIcno[position]).into(img);
            } else {
                Glide.with(getContext()).load(icon).into(img);
            }
            text.setText(name);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The action depends only on the cell's position, not on the entry's name or
                    // image. Only cases 4 to 6 read anything from the entry at that index.
                    switch (position) {
                        case 0:
                            InterestPageFragmentActivity.invoke(mContext, true);
                            break;

                        case 1:
                            ChPortfolioActivity.invoke(mContext);

                            break;
                        // Case 2 does not start a new screen. It casts the context to
                        // ChTabActivity, moves to page 1 and selects tab 1 so the pager and the
                        // tab strip agree, so this widget must be built with a ChTabActivity
                        // context.
                        case 2:

                            ((ChTabActivity) mContext).setPage(1);
                            ((ChTabActivity) mContext).homeTab.getTabAt(1).select();

                            break;
                        case 3:

                            ChVenueAllActivity.invoke(mContext);

                            break;
                        case 4:

                            // The entry's getNo() value is passed as the category to open, so a
                            // list with fewer than seven entries cannot serve cells 4 to 6.
                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(4).getNo());


                            break;
                        case 5:

                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(5).getNo());

                            break;
                        case 6:

                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(6).getNo());

                            break;
                        case 7:

                            // The last cell passes 0 instead of an entry number, the same value
                            // MyAdapter uses for cells 4 to 6 when there is no list.
                            ChCampaignClassifyActivity.invoke(mContext, 0);

                            break;

                    }
                }
            });

            return view;
        }


    }

    /**
     * Serves the built-in cells from drawable resource ids, so it needs no network loading.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private int[] mIcon;
        private String[] mName;
        private int mResourceId;

        public MyAdapter(Context context, int resourceId, int[] imags, String[] names) {
            this.mContext = context;
            this.mName = names;
            this.mIcon = imags;
            this.mResourceId = resourceId;
        }

        @Override
        public int getCount() {
            return mIcon.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, mResourceId, null);
            String name = mName[position];     //获取名称
            int icon = mIcon[position];
            ImageView img = (ImageView) view.findViewById(R.id.first_grid_two_img);
            TextView text = (TextView) view.findViewById(R.id.first_grid_two_txt);
            // The icon is set straight from a resource id; there is no Glide call and no
            // error-image fallback.
            img.setImageResource(icon);
            text.setText(name);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same position-to-action mapping as MyAdapter2; a change to one switch has to
                    // be made in the other.
                    // Without entries, cells 4 to 6 have no entry number and open the "全部" tab,
                    // as the last cell does.
                    if (funcAreaLinkList == null && position >= 4 && position <= 6) {
                        ChCampaignClassifyActivity.invoke(mContext, 0);
                        return;
                    }
                    switch (position) {
                        case 0:
                            InterestPageFragmentActivity.invoke(mContext, true);
                            break;

                        case 1:
                            ChPortfolioActivity.invoke(mContext);

                            break;
                        case 2:

                            ((ChTabActivity) mContext).setPage(1);
                            ((ChTabActivity) mContext).homeTab.getTabAt(1).select();

                            break;
                        case 3:

                            ChVenueAllActivity.invoke(mContext);

                            break;
                        case 4:

                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(4).getNo());


                            break;
                        case 5:

                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(5).getNo());

                            break;
                        case 6:

                            ChCampaignClassifyActivity.invoke(mContext, funcAreaLinkList.get(6).getNo());

                            break;
                        case 7:

                            ChCampaignClassifyActivity.invoke(mContext, 0);

                            break;

                    }
                }
            });

            return view;
        }


    }
}
