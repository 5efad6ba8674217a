/*
 * Shows a rotating marquee of article titles, taking the title of the first item in each group.
 * Tapping a title opens that article. The button opens the interest page. The given timestamp is
 * shown as a zero-padded month and day.
 */
package viva.ch.widget.homewidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.model.ChModelHome;
import viva.ch.recordset.bean.Article;
import viva.ch.util.ChTimeUtil;

/**
 * 首页文集滚动推荐
 */
public class ChHomeGradualPortfolio extends LinearLayout implements View.OnClickListener, MarqueeView.OnItemClickListener{

    private Context context;
    private MarqueeView marqueeView;
    private Button getMoreBt;
    private List<ChModelHome.DataBean.RandomArticleListBean> mArticleList;
    private List<String> wenjiList;
    private long mCurrentTimeStamp;
    private TextView monthTV;
    private TextView dayTV;

    public ChHomeGradualPortfolio(Context context, List<ChModelHome.DataBean.RandomArticleListBean> list, String timeStamp) {
        super(context);
        this.context = context;
        mArticleList = list;
        // The timestamp must be a numeric string, or Long.parseLong throws NumberFormatException
        // before any view is set up.
        mCurrentTimeStamp = Long.parseLong(timeStamp);
        View view = LayoutInflater.from(context).inflate(R.layout.ch_home_gradual_portfolio, this);
        // initData must run before initView, because initView starts the marquee with wenjiList.
        initData(list);
        initView(view);
    }

    private void initData(List<ChModelHome.DataBean.RandomArticleListBean> list) {
        wenjiList = new ArrayList<>();
        // Titles stay in the same order as mArticleList, so a marquee position maps straight back
        // to its group. Each group needs at least one item.
        for(int i=0; i < list.size(); i++){
            wenjiList.add(list.get(i).getItems().get(0).getTitle());
        }
    }

    private void initView(View view) {
        marqueeView = (MarqueeView) view.findViewById(R.id.marqueeView);
        marqueeView.startWithList(wenjiList);
        marqueeView.setOnItemClickListener(this);
        getMoreBt = (Button) view.findViewById(R.id.portfolio_bt);
        getMoreBt.setOnClickListener(this);

        monthTV = (TextView) view.findViewById(R.id.month_TV);
        dayTV = (TextView) view.findViewById(R.id.day_TV);

        int month = ChTimeUtil.getMonth(mCurrentTimeStamp);
        int day = ChTimeUtil.getDay(mCurrentTimeStamp);
        // Pads single digits to two; month 3 shows "03", while 12 shows "12". Day is handled the
        // same way below.
        if (month > 9){
            monthTV.setText(""+month);

        }else{
            monthTV.setText("0"+month);
        }
        if(day > 9){
            dayTV.setText("" + day);

        }else{
            dayTV.setText("0"+ day);
        }
    }

    /**
     * The id comes from the group itself, while every other field comes from the group's first
     * item.
     */
    private void initArticle(ChModelHome.DataBean.RandomArticleListBean response, Article mArticle) {
        mArticle.setId(String.valueOf(response.getId()));
        mArticle.setImg(response.getItems().get(0).getImg());
        mArticle.setStatus(response.getItems().get(0).getStatus());
        mArticle.setTime(response.getItems().get(0).getTime());
        mArticle.setTitle(response.getItems().get(0).getTitle());
        mArticle.setUid(String.valueOf(response.getItems().get(0).getUid()));
        mArticle.setUrl(response.getItems().get(0).getFileurl());
        mArticle.setDesc(response.getItems().get(0).getDesc());
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.portfolio_bt){
            InterestPageFragmentActivity.invoke(context, true);
        }
    }

    @Override
    public void onItemClick(int position, TextView textView) {
        // The marquee position indexes wenjiList, which parallels mArticleList.
        ChModelHome.DataBean.RandomArticleListBean article = mArticleList.get(position);
        Article mArticle = new Article();
        initArticle(article, mArticle);
        ArticleActivity.invoke(context, mArticle, article.getId()+"" );
    }
}
