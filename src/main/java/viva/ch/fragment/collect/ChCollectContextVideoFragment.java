/*
 * Shows the user's collected videos in a pull-to-refresh ListView, where each row holds an inline
 * JZVideoPlayer. setData reloads page 0, replaces the shared model and installs a new adapter.
 * upLoadMore fetches the next page and appends its feed entries into that same model, so the
 * adapter, which reads model on every call, picks them up after notifyDataSetChanged. The first
 * page comes from ChUrlHelper's collect-video URL, while later pages use the URL given to the
 * constructor; each request adds a pageindex query parameter and the app's User-Agent header.
 * Tapping a row builds an Article from that row's item and opens ArticleActivity.
 */
package viva.ch.fragment.collect;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.application.ChUserInfor;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.model.ChModelCollectContext;
import viva.ch.recordset.bean.Article;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.ChUrlHelper;

/**
 * 视频
 */
@SuppressLint("ValidFragment")
public class ChCollectContextVideoFragment extends ChBaseFragment {

    /**
     * Kept in a field so the asynchronous network callbacks can show or hide the 404 view after
     * onCreateView has returned.
     */
    private View mView;
    private ListView listView;
    /**
     * Holds the last parsed first page, with later pages appended to its feed list; MyAdapter
     * reads it directly, so it must be assigned before the adapter is attached.
     */
    private ChModelCollectContext model;
    private RefreshLayout refreshLayout; // 下拉刷新

    private MyAdapter adapter;
    /**
     * Value sent as pageindex; the first page is 0 in this fragment.
     */
    private int currentPage = 0; // 当前页数
    /**
     * Used only for pages after the first; because "&pageindex=" is appended to it, it must
     * already contain a query string.
     */
    private String mUrl;

    public ChCollectContextVideoFragment(String url) {
        this.mUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the inflated view is returned and the framework adds it to
        // the container.
        View mView = inflater.inflate(R.layout.ch_fragment_mine_collect_video, container, false);
        this.mView = mView;
        initView(mView);
        // Starts the first page load right away; the list fills in later, when the callback runs
        // on success.
        setData();
        return mView;
    }

    private void initView(View mView) {
        listView = mView.findViewById(R.id.collect_video_lv);
        refreshLayout = mView.findViewById(R.id.smartLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 上拉加载更多
                upLoadMore();
            }
        });

        // 网络请求出错

        mView.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setData();
            }
        });
        // JZVideoPlayer.onScrollReleaseAllVideos is called on every scroll so a playing video is
        // released once its row leaves the visible range.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //            onScroll:在滚动时执行
//            firstVisibleItem:当前能看见的第一个列表项ID（从0开始）
//            visibleItemCount:当前能看见的列表项个数（小半个也算）
//            totalItemCount:列表项共数
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //重点就是这个方法
                JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            //            onScrollStateChanged:在滚动状态改变时执行
//            当屏幕停止滚动时为0；
//
//            当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
//
//            由于用户的操作，屏幕产生惯性滑动时为2
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Shared by view creation, pull-to-refresh and the retry text; it always restarts at page 0,
     * and on success it replaces the adapter, which drops any pages appended earlier.
     */
    private void setData() {
        currentPage = 0;
        RequestParams params = new RequestParams(ChUrlHelper.getCollectContextVideoUrl() + "&pageindex=" + currentPage);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                model = ChGsonUtil.jsonToBean(result, ChModelCollectContext.class);
                // An empty first page shows the 404 view and returns before a new adapter is
                // created.
                if (model.getData().getFeedlist().size() < 1) {
                    ChCollectContextVideoFragment.super.show404View(mView);
                    return;
                }
                ChCollectContextVideoFragment.super.hide404View(mView);

                adapter = new MyAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the model and adapter are left as they were; only the 404
                // view is shown.
                ChCollectContextVideoFragment.super.show404View(mView);
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the refresh spinner always
                // stops.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void upLoadMore() {
        // Loading more is refused when nothing is loaded yet or when fewer than 10 rows are shown,
        // because a short first page is taken to mean there are no further pages; for example 7
        // rows stop at once, while 10 rows request pageindex 1.
        if (adapter == null || adapter.getCount() < 10) {
            refreshLayout.finishLoadmore();
            return;
        }
        // The page number is advanced before the request and is moved back in onError.
        currentPage++;
        RequestParams params = new RequestParams(mUrl + "&pageindex=" + currentPage);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChModelCollectContext newModel = ChGsonUtil.jsonToBean(result, ChModelCollectContext.class);
                // New entries are appended in server order after the existing ones, so row
                // positions already shown do not change.
                List<ChModelCollectContext.DataBean.FeedlistBean> list = newModel.getData().getFeedlist();
                for (ChModelCollectContext.DataBean.FeedlistBean bean : list) {
                    model.getData().getFeedlist().add(bean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                currentPage--;
            }

            @Override
            public void onFinished() {
                // Stops the load-more indicator whether the request succeeded or failed.
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });

    }

    /**
     * Keeps no copy of the data and reads the fragment's model on every call, so after a change to
     * model's feed list a notifyDataSetChanged is all that is needed.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return model.getData().getFeedlist().size();
        }

        @Override
        public ChModelCollectContext.DataBean.FeedlistBean.ItemsBean getItem(int position) {
            // Each feed entry is shown through its first item only.
            return model.getData().getFeedlist().get(position).getItems().get(0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChModelCollectContext.DataBean.FeedlistBean.ItemsBean item = getItem(position);
            // The holder is only a tag carrier; its fields are looked up again on every call, so a
            // recycled row is fully rebound.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ch_item_lv_video_list, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.player = convertView.findViewById(R.id.player_list_video);
            holder.title = convertView.findViewById(R.id.video_list_TV_title);
            holder.time = convertView.findViewById(R.id.video_list_TV_time);
            holder.author = convertView.findViewById(R.id.video_list_TV_author);
            holder.heatImg = convertView.findViewById(R.id.video_list_IV_heat);
            holder.heatTxt = convertView.findViewById(R.id.video_list_TV_heat);
            // The item's channels value is the video source, played in list-window mode with an
            // empty title.
            holder.player.setUp(item.getChannels(), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
            Glide.with(getActivity()).load(item.getImg()).error(R.drawable.default_img).into(holder.player.thumbImageView);
            // Stores the row index on the player so JZVideoPlayer's scroll release can compare it
            // with the visible range.
            holder.player.positionInList = position;
            // These are static fields, so they affect every JZVideoPlayer.
            JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            holder.title.setText(item.getTitle());
            // String concatenation turns a null nickname into the text "null" rather than
            // throwing.
            holder.author.setText("" + item.getNickname());
            holder.heatTxt.setText(String.valueOf(item.getHot()));
            holder.time.setText(ChTimeUtil.sed2sedminu(item.getSubCount()));
            // Only values above 10000 get the red icon; for example, 10001 is red, while exactly
            // 10000 is gray.
            if (item.getHot() > 10000) {
                holder.heatImg.setImageResource(R.drawable.ch_heat_red);
            } else {
                holder.heatImg.setImageResource(R.drawable.ch_heat_gray);
            }
            // A new listener is set on every bind so that a recycled view opens the item now bound
            // to it, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Article article = new Article();
                    article.setType(4);
                    initArticle(item, article);
                    ArticleActivity.invoke(getContext(), article, "" + item.getId());
                }
            });
            return convertView;
        }

        class ViewHolder {
            JZVideoPlayerStandard player;
            TextView title;
            TextView time;
            TextView author;
            ImageView heatImg;
            TextView heatTxt;
        }

    }
    /**
     * Copies the collected item into the Article that ArticleActivity receives; fileurl fills both
     * the share URL and the URL, and the uid comes from the current ChUserInfor instance.
     */
    private void initArticle(ChModelCollectContext.DataBean.FeedlistBean.ItemsBean item, Article article) {
        article.setId("" + item.getId());
        article.setImg(item.getImg());
        article.setShareurl(item.getFileurl());
        article.setStatus(item.getStatus());
        article.setTime(item.getTime());
        article.setTitle(item.getTitle());
        article.setUid(String.valueOf(ChUserInfor.instance().getData().getUid()));
        article.setUrl(item.getFileurl());
        article.setDesc(item.getDesc());
        article.setVideoUrl(item.getChannels());
    }
}
