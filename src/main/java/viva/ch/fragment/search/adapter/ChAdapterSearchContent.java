/*
 * Shows article search results as list rows and opens the article on tap. The constructor copies
 * the model's article beans into its own list, which getCount and getItem then serve. getView
 * fills a shared search row from each bean's first item (image, title, hot count with a red or
 * gray heat icon) and hides the row's address, date and enroll parts. On tap, initArticle turns
 * the bean into an Article, which is handed to ArticleActivity together with the bean's id.
 */
package viva.ch.fragment.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.model.ChModelSearchContent;
import viva.ch.recordset.bean.Article;

public class ChAdapterSearchContent extends  BaseAdapter{

    /*
    用于关联当前的上下文
     */
    private Context mContext;

    /*
    搜索内容的接口model
     */
    private ChModelSearchContent mModel;

    /*
    对数据容器进行声明
     */
    private List<ChModelSearchContent.DataBean.ArticleSearchsBean> mList;

    public ChAdapterSearchContent(Context context,ChModelSearchContent model){

        mContext=context;

        mModel=model;

        mList=new ArrayList<>();

        // The beans are copied once, so later changes to the model's list do not reach the
        // adapter; an empty result gives a count of zero.
        for(ChModelSearchContent.DataBean.ArticleSearchsBean members:mModel.getData().getArticleSearchs()){
            mList.add(members);
        }
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public ChModelSearchContent.DataBean.ArticleSearchsBean getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
       取到当前的视图
        */
        View view= LayoutInflater.from(mContext).inflate(R.layout.ch_item_lv_search,parent,false);

        final ChModelSearchContent.DataBean.ArticleSearchsBean currmodel=getItem(position);

        /**
         * 默认设置
         */
        TextView address =  view.findViewById(R.id.search_LV_item_TV_address);

        TextView date=view.findViewById(R.id.search_LV_item_TV_date);

        ImageView doEnroll=view.findViewById(R.id.search_LV_item_IV_doEnroll);

        // Articles do not use these parts of the shared layout, so they are hidden before the rest
        // of the row is filled.
        address.setVisibility(View.GONE);

        date.setVisibility(View.GONE);

        doEnroll.setVisibility(View.GONE);

        ImageView iv=view.findViewById(R.id.search_LV_item_IV);

        final TextView title=view.findViewById(R.id.search_LV_item_TV_substance);

        final TextView hot = view.findViewById(R.id.hot_tv);

        final ImageView hotiv = view.findViewById(R.id.hot_iv);

        /**
         * image设置
         */
        Glide.with(mContext).load(currmodel.getItems().get(0).getImg()).error(R.drawable.default_img).into(iv);
        /**
         * title设置
         */
        title.setText(currmodel.getItems().get(0).getTitle());

        /**
         * hot设置
         */
        hot.setText(currmodel.getItems().get(0).getHot() + "");
        /**
         * heat 根据数据显示
         */
        if (currmodel.getItems().get(0).getHot() > 9999) {
            // Every row reads items.get(0), so each bean needs at least one item. Hot values above
            // 9999 get the red icon: 10000 is red, 9999 is gray.
            hotiv.setImageResource(R.drawable.ch_heat_red);
        } else {
            hotiv.setImageResource(R.drawable.ch_heat_gray);
        }


        //设置监听事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article article = new Article();
                initArticle(currmodel, article);
                // Set after initArticle, which does not touch the type.
                article.setType(1);
                ArticleActivity.invoke(mContext, article, currmodel.getId() + "");
            }
        });
        return view;

    }


    /**
     * Image, URLs, status, time and description come from the first item, but the title comes from
     * the bean itself rather than from the item title shown in the row. Both shareurl and url get
     * the same fileurl. Building the uid requires ChUserInfor.instance().getData() to be non-null
     * when the row is tapped.
     */
    private void initArticle(ChModelSearchContent.DataBean.ArticleSearchsBean model, Article article) {
        article.setId(String.valueOf(model.getId()));
        article.setImg(model.getItems().get(0).getImg());
        article.setShareurl(model.getItems().get(0).getFileurl());
        article.setStatus(model.getItems().get(0).getStatus());
        article.setTime(model.getItems().get(0).getTime());
        article.setTitle(model.getTitle());
        article.setUid(ChUserInfor.instance().getData().getUid() + "");
        article.setUrl(model.getItems().get(0).getFileurl());
        article.setDesc(model.getItems().get(0).getDesc());
    }

}
