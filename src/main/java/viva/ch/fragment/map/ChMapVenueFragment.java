/*
 * Lists the venue entries of a map result with the same row layout and behaviour as the campaign
 * page, but reads the hall list. onCreateView rebuilds the model from the "json" argument and
 * keeps the "aim" search term for title highlighting. A row's navigation button opens the map app
 * chooser for that venue's coordinates.
 */
package viva.ch.fragment.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelMapList;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChTextViewUtil;

/**
 * 场馆列表页面
 */
public class ChMapVenueFragment extends Fragment {

    private ListView mListView;
    private String aim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_fragment_map_venue, container,false);
        mListView = (ListView) view.findViewById(R.id.map_venue_listview);
        Bundle bundle = getArguments();
        String json = bundle.getString("json");
        // Read before the adapter exists because each row's title is highlighted against it.
        aim = bundle.getString("aim");
        ChModelMapList mapList = ChGsonUtil.jsonToBean(json, ChModelMapList.class);
        MyAdapter myAdapter = new MyAdapter(mapList);
        mListView.setAdapter(myAdapter);
        return view;
    }

    private class MyAdapter extends BaseAdapter {
        private List<ChModelMapList.DataBean.HallListBean> mModel;

        public MyAdapter(ChModelMapList mapList) {
            // The model's data and hall list must be non-null, and getCount reports that list's
            // size.
            mModel = mapList.getData().getHallList();
        }

        @Override
        public int getCount() {
            return mModel.size();
        }

        @Override
        public ChModelMapList.DataBean.HallListBean getItem(int position) {
            return mModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChModelMapList.DataBean.HallListBean item = getItem(position);
            // Every row is inflated fresh, ignoring any recycled convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ch_map_list_item,null);
            ImageView mapImg = (ImageView) convertView.findViewById(R.id.map_img);
            TextView mapTitle = (TextView) convertView.findViewById(R.id.map_title);
            TextView mapAddress = (TextView) convertView.findViewById(R.id.map_address);
            Button navication = (Button) convertView.findViewById(R.id.map_navigation);
            String imgs = item.getImgs();
            Glide.with(getContext()).load(imgs).error(R.drawable.default_img).into(mapImg);
            mapTitle.setText(ChTextViewUtil.matcherSearchTitle(item.getName(), aim));
            // getDistance must hold whole metres as an integer string; 1999 shows "1km" because
            // division truncates, and 450 shows "450m".
            int temp=Integer.valueOf(item.getDistance());
            String showDistance;
            if (temp>=1000){
                showDistance=temp/1000+"km";
            }else {
                showDistance=temp+"m";
            }
            mapAddress.setText(showDistance);
            navication.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Latitude and longitude strings are parsed at tap time.
                    float lat = Float.valueOf(item.getLatitude());
                    float lng = Float.valueOf(item.getLongitude());
                    // The constructor shows the chooser or a toast itself, so nothing else is done
                    // with the instance.
                    ChMapChoseDialog mapDialog = new ChMapChoseDialog(getContext(), lat, lng,"目的地");

                }
            });
            return convertView;
        }
    }
}
