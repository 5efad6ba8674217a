/*
 * Shows a list of recommended software entries with a back button that closes the screen. The list
 * is filled with ten identical GoodSoftModel rows built in place. onCreate first creates the
 * shared goodSofts list, then fills it, then attaches the inner adapter that reads it. The adapter
 * reuses row views through a holder stored in each view's tag.
 */
package viva.ch.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.GoodSoftModel;

public class GoodSoftRecommendActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ListView goodsoft_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsoft);
        // Order matters here. getDataFromServer allocates goodSofts, so running initData before it
        // would throw NullPointerException, and the adapter set in init sizes itself from the
        // filled list.
        getDataFromServer();
        initData();
        init();
    }

    public void init() {
        findViewById(R.id.goodsoft_back).setOnClickListener(this);
        goodsoft_list = (ListView) findViewById(R.id.goodsoft_list);
        goodsoft_list.setAdapter(new GoodSoftAdapter());
    }

    private ArrayList<GoodSoftModel> goodSofts;

    public void getDataFromServer() {
        // Only allocates an empty list; nothing is fetched here, so rows come solely from
        // initData.
        goodSofts = new ArrayList<GoodSoftModel>();
    }

    public void initData() {
        // Adds ten entries with the same description, count and time and an empty first argument,
        // so the list always shows ten matching rows.
        for (int i = 0; i < 10; i++) {
            GoodSoftModel goodSoft = new GoodSoftModel("", "真好用", "1,000", "1年前");
            goodSofts.add(goodSoft);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goodsoft_back:
                finish();
                break;
        }
    }


    class GoodSoftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads goodSofts at call time, so the row count follows the list's current size.
            return goodSofts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the model; code needing the GoodSoftModel must
            // index goodSofts directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder for a row's child views, so findViewById runs only once per inflated row.
         */
        class Item {
            ImageView goodsoft_image;
            TextView goodsoft_desc;
            TextView goodsoft_time;
            TextView goodsoft_count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = null;
            View view = null;
            // A null convertView means there is no recycled row. A new row is inflated and its
            // holder stored as the tag; otherwise the recycled view and its stored holder are
            // reused.
            if (convertView == null) {
                item = new Item();
                view = LayoutInflater.from(GoodSoftRecommendActivity.this).inflate(R.layout.activity_goodsoft_listview_item, null);
                item.goodsoft_image = (ImageView) view.findViewById(R.id.goodsoft_image);
                item.goodsoft_desc = (TextView) view.findViewById(R.id.goodsoft_desc);
                item.goodsoft_time = (TextView) view.findViewById(R.id.goodsoft_time);
                item.goodsoft_count= (TextView) view.findViewById(R.id.goodsoft_count);
                view.setTag(item);
            } else {
                view = convertView;
                item = (Item) view.getTag();
            }
            // Only the three text fields are bound per position; each call re-fetches the model by
            // position.
            item.goodsoft_desc.setText(goodSofts.get(position).getDesc());
            item.goodsoft_time.setText(goodSofts.get(position).getTime());
            item.goodsoft_count.setText(goodSofts.get(position).getCount());
            return view;
        }
    }
}
