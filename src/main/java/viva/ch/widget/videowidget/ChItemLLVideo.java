/*
 * Builds a titled video-channel section from one channel bean: a header with the channel name, a
 * grid of cells (one per record) and a "more" row. The constructor runs three steps in order: it
 * flattens the records into maps, looks up the child views, then sizes the grid, attaches the
 * adapter and wires the "more" click. The inner adapter reads the bean directly for every cell,
 * using each record's first item for image, title, time or status text, and click handling.
 * Tapping "more" serializes the whole bean to JSON and opens AudiovisualActivity with a tab index
 * chosen from the channel name.
 */
package viva.ch.widget.videowidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.ch.R;
import viva.ch.home.AudiovisualActivity;
import viva.ch.meta.topic.TopicItem;
import viva.ch.model.ChModelVideo;
import viva.ch.util.ChTimeUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.ChMyGridView;

public class ChItemLLVideo extends LinearLayout {
    private ChMyGridView gridView;
    private TextView itemTitle;
    private LinearLayout getmore;
    private Context mContext;
    /**
     * One map per record with keys "img", "ch_time" and "title", filled in initData.
     */
    private List<Map<String, Object>> dataList;
    /**
     * Shared source for the header title, the adapter and the "more" click; it is set once in the
     * constructor.
     */
    private ChModelVideo.DataBean.ChannelListBean channelListBean;


    public ChItemLLVideo(Context c, ChModelVideo.DataBean.ChannelListBean bean) {
        super(c);
        this.mContext = c;
        this.channelListBean = bean;
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // returned view is this layout itself.
        View view = LayoutInflater.from(c).inflate(R.layout.ch_item_ll_video, this);
        initData(bean);
        // initView must run before setData, because setData uses gridView and getmore; in the
        // other order they would still be null and throw.
        initView(view, bean);
        setData();
    }

    private void setData() {
        MyAdapter adapter = new MyAdapter();
        WindowManager wm = (WindowManager) getContext().getSystemService
                (Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Two columns, with 150 px taken from the screen width before splitting; for example, a
        // 1080 px display gives (1080 - 150) / 2 = 465 px per column.
        final int columnWidth = (width - 150) / 2;
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(adapter);
        getmore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each known channel name selects a tab index for AudiovisualActivity (1, 2, 3 or
                // 0). A name that is null throws here, because equals is called on it.
                if (channelListBean.getName().equals("直播")) {
                    Bundle b = new Bundle();
                    b.putString("json", new Gson().toJson(channelListBean));
                    b.putInt("currentIndex", 1);
                    AudiovisualActivity.invoke(mContext, b);

                } else if (channelListBean.getName().equals("文化")) {
                    Bundle b = new Bundle();
                    b.putString("json", new Gson().toJson(channelListBean));
                    b.putInt("currentIndex", 2);
                    AudiovisualActivity.invoke(mContext, b);

                } else if (channelListBean.getName().equals("生活")) {
                    Bundle b = new Bundle();
                    b.putString("json", new Gson().toJson(channelListBean));
                    b.putInt("currentIndex", 3);
                    AudiovisualActivity.invoke(mContext, b);

                } else if (channelListBean.getName().equals("原创")) {
                    Bundle b = new Bundle();
                    b.putString("json", new Gson().toJson(channelListBean));
                    b.putInt("currentIndex", 0);
                    AudiovisualActivity.invoke(mContext, b);

                } else {
                    Bundle b = new Bundle();
                    b.putString("json", new Gson().toJson(channelListBean));
                    b.putInt("currentIndex", 0);
                    AudiovisualActivity.invoke(mContext, b);
                }

            }
        });

    }

    private void initView(View view, ChModelVideo.DataBean.ChannelListBean bean) {
        gridView = (ChMyGridView) view.findViewById(R.id.seeheard_item_grid);
        itemTitle = (TextView) view.findViewById(R.id.seeheard_item_title);
        getmore = (LinearLayout) view.findViewById(R.id.seeheard_item_LL_getmore);
        itemTitle.setText(bean.getName());
    }

    /**
     * Reads only the first item of each record; a record whose item list is empty throws
     * IndexOutOfBoundsException.
     */
    private void initData(ChModelVideo.DataBean.ChannelListBean bean) {
        List<String> imgList = new ArrayList<String>();
        List<String> titleList = new ArrayList<String>();
        List<Long> timeList = new ArrayList<Long>();

        for (int j = 0; j < bean.getRecords().size(); j++) {
            imgList.add(bean.getRecords().get(j).getItems().get(0).getImg());
            titleList.add(bean.getRecords().get(j).getItems().get(0).getTitle());
            timeList.add(bean.getRecords().get(j).getItems().get(0).getTime());
        }
        // The three lists grow together in the loop above, so index i pairs the image, time and
        // title of the same record.
        dataList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img", imgList.get(i));
            map.put("ch_time", timeList.get(i));
            map.put("title", titleList.get(i));
            dataList.add(map);
        }
    }


    /**
     * Shows one grid cell per record in channelListBean, reading it live on every call rather than
     * from dataList.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channelListBean.getRecords().size();
        }

        @Override
        public Object getItem(int position) {
            return channelListBean.getRecords().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, since records carry no id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and does not use convertView.
            View view = View.inflate(getContext(), R.layout.ch_item_gv_video, null);
            ImageView photo = (ImageView) view.findViewById(R.id.seeheard_grid_IV);
            TextView tvtime = (TextView) view.findViewById(R.id.seeheard_grid_TV_time);
            TextView tvtitle = (TextView) view.findViewById(R.id.seeheard_grid_TV_title);

            // Glide loads the first item's image asynchronously and puts default_img in place if
            // the load fails.
            Glide.with(ChItemLLVideo.this.getContext()).load(channelListBean.getRecords().get(position).getItems().get(0).getImg()).error(R.drawable.default_img).into(photo);
            tvtitle.setText(channelListBean.getRecords().get(position).getItems().get(0).getTitle());
            // For the first named channel, the time slot shows a status label instead of a
            // duration.
            if (channelListBean.getName().equals("直播")) {
                int status = channelListBean.getRecords().get(position).getItems().get(0).getStatus();
                switch (status) {
                    case 1:
                        tvtime.setText("直播中");
                        break;
                    case 2:
                        tvtime.setText("未开始");
                        break;
                    case 3:
                        tvtime.setText("已结束");
                        break;
                    case 4:
                        tvtime.setText("已删除");
                        break;
                    case 5:
                        tvtime.setText("收录中");
                        break;
                    case 6:
                        tvtime.setText("收录失败");
                        break;
                    // Codes 20 and 3 share the same label. Any unlisted code hits default and
                    // leaves the text as the layout inflated it.
                    case 20:
                        tvtime.setText("已结束");
                        break;
                    default:
                        break;
                }
            } else {
                // Other channels show the text that ChTimeUtil.sed2sedminu returns for the item's
                // sub count.
                String dt = ChTimeUtil.sed2sedminu(channelListBean.getRecords().get(position).getItems().get(0).getSubCount());
                tvtime.setText(dt);
            }

            // Built once per cell and declared final so the click listener below can capture it.
            final TopicItem topicItem = new TopicItem(channelListBean.getRecords().get(position).getItems().get(0));
            view.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Hands the item and the outer context to TopicItemClickUtil with fixed
                    // arguments 0, false and an empty string.
                    TopicItemClickUtil.onFocusClick(topicItem, mContext, 0, false, "");
                }
            });

            return view;
        }
    }
}
