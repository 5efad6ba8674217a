/*
 * Lists comment entries fetched from getMyCommentUrl with xUtils and shows them through the inner
 * BaseAdapter, built below a toolbar created in code. setData loads the first page with both
 * cursors at zero, stores the parsed response in model, takes ot from it and installs a fresh
 * adapter. upLoadMore, driven by the load-more gesture, asks for entries older than ot and appends
 * them to model's feed list, which the adapter reads on every call. Before the first non-empty
 * setData succeeds, adapter is null and upLoadMore appends nothing. Tapping a row opens a screen
 * chosen by the commented object's objectType.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.application.ChUserInfor;
import viva.ch.bean.UserInfo;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChModelMyComment;
import viva.ch.model.ChModelToolBar;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.bean.Article;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.Log;
import viva.ch.widget.ChMyToolBar;

public class ChMyCommentActivity extends ChBaseActivity
{
    private LinearLayout linearLayout;
    private ListView listView;
    private ChModelMyComment model;
    private MyAdapter adapter;
    private long nt;
    /**
     * Cursor for paging: the oldTimestamp of the last page received, sent by upLoadMore to ask for
     * older entries.
     */
    private long ot;

    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.ch_activity_mycomment);
        initView();
        // Loads the first page at once; the list stays without an adapter until this request
        // succeeds with at least one entry.
        setData();
    }

    private void initView()
    {
        linearLayout = findViewById(R.id.my_comment_LL);
        ChModelToolBar toolBar = new ChModelToolBar();
        toolBar.setLeftIcon(R.drawable.ch_back);
        toolBar.setTitle("我的评论");
        ChMyToolBar myToolBar = new ChMyToolBar(this, toolBar);
        // Index 0 places the toolbar above the views the layout already holds.
        linearLayout.addView(myToolBar, 0);
        listView = findViewById(R.id.mycomment_listview);
        refreshLayout = findViewById(R.id.smartLayout);//智能刷新
        // Pull-down refresh is turned off, so the first page is loaded from onCreate or from the
        // retry text below; load-more stays on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                upLoadMore();
            }
        });


        // The retry text in the error view reloads the first page, resetting the list and the ot
        // cursor.
        findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
    }

    /**
     * Asks for comments older than ot and appends them to the list the adapter reads. Results are
     * only appended once model and adapter have been set by a successful setData.
     */
    private void upLoadMore() {
        // ot is passed as the older-than cursor and the second cursor as 0L, continuing from the
        // end of the current list.
        RequestParams requestParams = new RequestParams(
                ChUrlHelper.getMyCommentUrl(this,ot,0L));
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChModelMyComment myComment = ChGsonUtil.jsonToBean(result, ChModelMyComment.class);
                // Without a model and adapter from setData there is no list to append to, so the
                // page is dropped.
                if (model == null || adapter == null) {
                    return;
                }
                // ot moves to this page's oldest timestamp so the next load-more continues after
                // it.
                ot = myComment.getData().getOldTimestamp();
                // The rows go into model's own list, the list getCount and getItem read, so
                // notifyDataSetChanged is enough to show them.
                for (ChModelMyComment.DataBean.FeedlistBean feedlistBean : myComment.getData().getFeedlist()) {
                    model.getData().getFeedlist().add(feedlistBean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the load-more spinner
                // stops in every case, including when the page was dropped.
                refreshLayout.finishLoadmore();
            }
        });
    }

    private void setData() {
        RequestParams requestParams = new RequestParams(
                ChUrlHelper.getMyCommentUrl(this,0L,0L));
        Log.i("aaa",ChUrlHelper.getMyCommentUrl(this,0L,0L));
        requestParams.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                model = ChGsonUtil.jsonToBean(result, ChModelMyComment.class);
                // An empty first page shows the error view and returns before ot and adapter are
                // set.
                if (model.getData().getFeedlist().size() < 1) {
                    show404View(ChMyCommentActivity.this);
                    return;
                } else {
                    hide404View(ChMyCommentActivity.this);
                }
                // Each successful load replaces model, resets ot and builds a new adapter, so the
                // list starts over from the first page.
                ot = model.getData().getOldTimestamp();
                adapter = new MyAdapter();
                listView.setAdapter(adapter);

            }



            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure shows the same error view, whose retry text calls setData again.
                show404View(ChMyCommentActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the refresh indicator whichever way the request ended.
                refreshLayout.finishRefresh();
            }
        });
    }

    private class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Reads model on every call, so rows appended by upLoadMore are counted after
            // notifyDataSetChanged.
            return model.getData().getFeedlist().size();
        }

        @Override
        public ChModelMyComment.DataBean.FeedlistBean getItem(int position)
        {
            return model.getData().getFeedlist().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, as rows carry no other stable key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ChModelMyComment.DataBean.FeedlistBean item = getItem(position);
            // A new row view is inflated on each call instead of reusing convertView, so nothing
            // from a previous row carries over.
            convertView = LayoutInflater.from(ChMyCommentActivity.this).inflate(R.layout.ch_mycomment_item, parent, false);
            ImageView head = convertView.findViewById(R.id.mycomment_head);
            TextView username = convertView.findViewById(R.id.mycomment_username);
            TextView date = convertView.findViewById(R.id.mycomment_date);
            TextView time = convertView.findViewById(R.id.mycomment_time);
            TextView myComment = convertView.findViewById(R.id.mycomment_mycomment);
            TextView content = convertView.findViewById(R.id.mycomment_content);
            Glide.with(ChMyCommentActivity.this).load(item.getCommunityMessageCardVo().getCommunityUser().getHeadIcon()).error(R.drawable.ch_default_head).into(head);
            username.setText(item.getCommunityMessageCardVo().getCommunityUser().getNickName());
            // createTime is divided by 1000 with integer division before the parts are read, so
            // 1550000000123 becomes 1550000000.
            long times = item.getCommunityMessageCardVo().getCommentObject().getCreateTime()/1000;
            int year = ChTimeUtil.getTimeDetail(times,"year");
            int month = ChTimeUtil.getTimeDetail(times,"month");
            int day = ChTimeUtil.getTimeDetail(times,"day");
            int hour = ChTimeUtil.getTimeDetail(times,"hour");
            int minute = ChTimeUtil.getTimeDetail(times,"minute");
            // The parts are joined without zero padding: year 2019, month 3, day 5, hour 9, minute
            // 7 show as "2019-3-5" and "9:7".
            date.setText(year + "-" + month + "-" + day);
            time.setText(hour + ":" + minute);
            myComment.setText(item.getCommunityMessageCardVo().getCommentObject().getContent());
            content.setText(item.getCommunityMessageCardVo().getCommentObject().getObjectTitle());
            convertView.findViewById(R.id.mycomment_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // objectType selects the screen to open; any value without a case makes the
                    // tap do nothing.
                    switch (item.getCommunityMessageCardVo().getCommentObject().getObjectType()) {
                        case 120://记录集
                            // The object id is passed as a string, with 20 and false, the same
                            // arguments ChPortfolioActivity uses for its rows.
                            RecordSetActivity.invoke(ChMyCommentActivity.this, String.valueOf(item.getCommunityMessageCardVo().getCommentObject().getObjectId()), 20, false);
                            break;
                        case 10001://场馆
                            Bundle bundle = new Bundle();
                            // The detail URL is the base constant with the object id appended
                            // directly.
                            bundle.putString("url", ChUrlHelper.VENUE_DETAIL_URL + item.getCommunityMessageCardVo().getCommentObject().getObjectId());
                            ChVenueDetailActivity.invoke(ChMyCommentActivity.this, bundle);
                            break;
                        case 10002://活动页
                            Bundle campaignBundle = new Bundle();
                            campaignBundle.putString("url", ChUrlHelper.CAMPAIGN_DETAIL_URL + item.getCommunityMessageCardVo().getCommentObject().getObjectId());
                            ChCampaignDetailActivity.invoke(ChMyCommentActivity.this, campaignBundle);
                            break;
                        case 4://文章
                            Article article = new Article();
                            article.setType(4);
                            // initArticle copies objectType into the type, which in this case is
                            // 4, so the earlier setType(4) ends unchanged; case 1 sets its type
                            // after the copy.
                            initArticle(item, article);
                            ArticleActivity.invoke(ChMyCommentActivity.this, article, item.getCommunityMessageCardVo().getCommentObject().getObjectId());
                            break;
                        case 1://文章
                            article = new Article();
                            initArticle(item, article);
                            article.setType(1);
                            ArticleActivity.invoke(ChMyCommentActivity.this, article, item.getCommunityMessageCardVo().getCommentObject().getObjectId());
                            break;
                        case 18://帖子
                            TopicItem topicItem = new TopicItem();
                            // initTopicItem parses the object id as an int, so a non-numeric id
                            // throws NumberFormatException before LiveDetailActivity is started.
                            initTopicItem(item,topicItem);
                            android.util.Log.i("aaa",item.getCommunityMessageCardVo().getCommentObject().getObjectId());
                            // The object id is passed in two argument positions.
                            LiveDetailActivity.invoke(ChMyCommentActivity.this,
                                    item.getCommunityMessageCardVo().getCommentObject().getObjectId(),0,null,
                                    item.getCommunityMessageCardVo().getCommentObject().getObjectId(),
                                    topicItem);
                            break;
                        default:
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Starts the screen from any Context; nothing is put in the Intent, so the list depends only
     * on what getMyCommentUrl builds.
     */
    public static void invoke(Context context)
    {
        context.startActivity(new Intent(context, ChMyCommentActivity.class));
    }

    /**
     * The parameter model is the row being opened and hides the field of the same name; time comes
     * from the row's timestamp, and uid comes from ChUserInfor, not from the comment.
     */
    private void initArticle(ChModelMyComment.DataBean.FeedlistBean model, Article article)
    {
        article.setId(model.getCommunityMessageCardVo().getCommentObject().getObjectId());
        article.setImg(model.getCommunityMessageCardVo().getCommentObject().getObjectImg());
        article.setStatus(model.getCommunityMessageCardVo().getCommentObject().getStatus());
        article.setTime(model.getTimestamp());
        article.setTitle(model.getCommunityMessageCardVo().getCommentObject().getObjectTitle());
        article.setUid(String.valueOf(ChUserInfor.instance().getData().getUid()));
        article.setTagId(model.getCommunityMessageCardVo().getCommentObject().getTagId());
        article.setType(model.getCommunityMessageCardVo().getCommentObject().getObjectType());
        article.setVideoUrl(model.getCommunityMessageCardVo().getCommentObject().getVideoId());
    }
    /**
     * Fills a TopicItem from one row: the same image goes into bigimg, image02 and image03, time
     * is the comment's createTime, and the user info is a new empty UserInfo.
     */
    private static void initTopicItem(ChModelMyComment.DataBean.FeedlistBean model, TopicItem topicItem) {
        topicItem.setBigimg(model.getCommunityMessageCardVo().getCommentObject().getImage());
        topicItem.setId(Integer.parseInt(model.getCommunityMessageCardVo().getCommentObject().getObjectId()));//帖子id
        topicItem.setImage02(model.getCommunityMessageCardVo().getCommentObject().getImage());
        topicItem.setImage03(model.getCommunityMessageCardVo().getCommentObject().getImage());
        topicItem.setImg(model.getCommunityMessageCardVo().getCommentObject().getObjectImg());
        topicItem.setImgheight(model.getCommunityMessageCardVo().getCommentObject().getImageHeight());
        topicItem.setImgwidth(model.getCommunityMessageCardVo().getCommentObject().getImageWidth());
        topicItem.setStatus(model.getCommunityMessageCardVo().getCommentObject().getStatus());
        topicItem.setTemplate(model.getCommunityMessageCardVo().getCommentObject().getTemplate());
        topicItem.setTime(model.getCommunityMessageCardVo().getCommentObject().getCreateTime());
        topicItem.setTitle(model.getCommunityMessageCardVo().getCommentObject().getObjectTitle());
        topicItem.setUid(ChUserInfor.instance().getData().getUid());
        topicItem.setUserInfo(new UserInfo());
    }
}
