/*
 * Lists collected articles from a ChModelCollectContext, one row per feed entry, using the row
 * layout id given to the constructor. Each row shows only the first item of its entry, together
 * with a heat count and icon. Tapping the row turns that item into an Article and opens
 * ArticleActivity for it.
 */
package viva.ch.fragment.collect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelCollectContext;
import viva.ch.recordset.bean.Article;

public class ChAdapterCollectContextConsult extends BaseAdapter {
    /**
     * Layout inflated for every row; it must contain the consult_* view ids looked up in getView.
     */
    private int resourceId;
    private Context mContext;
    private ChModelCollectContext model;

    public ChAdapterCollectContextConsult(Context context, int textViewResourceId, ChModelCollectContext data) {
        mContext = context;
        resourceId = textViewResourceId;
        model = data;
    }

    @Override
    public int getCount() {
        return model.getData().getFeedlist().size();
    }

    @Override
    public ChModelCollectContext.DataBean.FeedlistBean.ItemsBean getItem(int i) {
        // Each feed entry maps to its first item, so every entry needs at least one item, and
        // later items in the same entry are not shown.
        return model.getData().getFeedlist().get(i).getItems().get(0);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ChModelCollectContext.DataBean.FeedlistBean.ItemsBean item = getItem(i);
        View view = LayoutInflater.from(mContext).inflate(resourceId, viewGroup, false);
        LinearLayout consultLL = view.findViewById(R.id.consult_list_item_linearlayout);
        ImageView consultIV = view.findViewById(R.id.consult_listview_IV_small);
        TextView consultTitle = view.findViewById(R.id.consult_LV_item_TV_substance);
        ImageView consultHotIV = view.findViewById(R.id.consult_listview_IV_heat_small);
        TextView consultHotTV = view.findViewById(R.id.consult_listview_TV_heat_small);

        //各部件属性赋值
        Glide.with(mContext)
                .load(item.getImg())
                .error(R.drawable.default_img)
                .into(consultIV);
        consultTitle.setText(item.getTitle());
        consultHotTV.setText(String.valueOf(item.getHot()));

        // A heat of 10000 or more gets the red icon; for example, 10000 is red while 9999 stays
        // gray.
        if (item.getHot() >= 10000) {
            consultHotIV.setImageResource(R.drawable.ch_heat_red);
        } else {
            consultHotIV.setImageResource(R.drawable.ch_heat_gray);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Article is built at click time from the item captured for this row, with
                // type set to 1 before the fields are copied.
                Article article = new Article();
                article.setType(1);
                initArticle(item, article);
                ArticleActivity.invoke(mContext, article, item.getId() + "");
            }
        });
        return view;
    }

    private void initArticle(ChModelCollectContext.DataBean.FeedlistBean.ItemsBean item, Article article) {
        article.setId(String.valueOf(item.getId()));
        article.setImg(item.getImg());
        article.setStatus(item.getStatus());
        article.setTime(item.getTime());
        article.setTitle(item.getTitle());
        // The uid comes from the user singleton rather than from the item, so ChUserInfor must
        // hold user data when a row is tapped.
        article.setUid(String.valueOf(ChUserInfor.instance().getData().getUid()));
        article.setUrl(item.getFileurl());
        article.setDesc(item.getDesc());
    }
}
