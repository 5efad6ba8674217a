/*
 * Lists portfolio feed entries, each row showing the image and title of the entry's first item.
 * getCount returns the count field reported in the model data, while getItem indexes the feedlist,
 * so the two must agree. Tapping a row opens the record set screen for that first item's id.
 */
package viva.ch.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.model.ModelPortfolioList;
import viva.ch.recordset.activity.RecordSetActivity;

public class ChAdapterLVPortfolio extends BaseAdapter {

    private Context mContext;
    private int resourceId;
    private ModelPortfolioList mModel;

    public ChAdapterLVPortfolio(@NonNull Context context, int resource, ModelPortfolioList model) {
        mContext = context;
        resourceId = resource;
        mModel = model;
    }

    @Override
    public int getCount() {
        // Must not exceed the feedlist length, because getItem indexes the feedlist with every
        // position from 0 up to this count minus one.
        return mModel.getData().getCount();
    }

    @Override
    public ModelPortfolioList.DataBean.FeedlistBean getItem(int position) {
        return mModel.getData().getFeedlist().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ModelPortfolioList.DataBean.FeedlistBean item = getItem(position);

        View portfolioView = LayoutInflater.from(mContext).inflate(resourceId, parent, false);

        LinearLayout linearLayout = (LinearLayout) portfolioView.findViewById(R.id.portfolio_linearlayout);
        ImageView portfolioIV = (ImageView) portfolioView.findViewById(R.id.portfolio_IV_item);
        TextView portfolioTV = (TextView) portfolioView.findViewById(R.id.portfolio_LV_item);

        // Each entry must have at least one item, and only the first is shown.
        Glide.with(mContext).load(item.getItems().get(0).getImg()).error(R.drawable.default_img).into(portfolioIV);

        portfolioTV.setText(item.getItems().get(0).getTitle());

        // The first item's id is passed as text together with the fixed values 20 and false.
        portfolioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到该组合详情
                RecordSetActivity.invoke(mContext, String.valueOf(item.getItems().get(0).getId()), 20, false);
            }
        });

        return portfolioView;
    }
}
