/*
 * Shows one EmjioBean's emojis as a four-column grid and sends the tapped emoji to the hosting
 * live room activity. invoke puts the bean into the arguments, onCreate reads it back and
 * onCreateView builds the grid through setData, so the fragment has to be made with invoke. The
 * context saved in onAttach is used to inflate the grid cells. It is also cast to
 * LiveDetailActivity to send emojis, so the fragment only works inside that activity.
 */
package viva.ch.widget.emjio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.util.ViewHolderUtils;

public class EmjioFragment extends BaseFragment
{
    Context context;
    EmjioBean emjio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.emjiolayout, container, false);
        setData(view);
        return view;
    }

    void setData(View view)
    {
        // The root of the inflated layout must itself be a GridView, or this cast fails.
        GridView GridView = (GridView) view;
        GridView.setNumColumns(4);
        // The horizontal spacing is negative, pulling the columns together: a config width of 1080
        // gives 1080 * 13 / 180 = 78, so the spacing is -78.
        GridView.setHorizontalSpacing(-VivaApplication.config.getWidth() * 13 / 180);
        GridView.setVerticalSpacing(38);
        MyAdapter adapter = new MyAdapter(emjio);
        GridView.setAdapter(adapter);
        GridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (parent != null) {
                    MyAdapter itemAdapter = (MyAdapter) parent.getAdapter();
                    if (itemAdapter != null) {
                        Emjio item = (Emjio) itemAdapter.getItem(position);
                        // Only package ids "1" to "4" are handled; the matching "_n" suffix is
                        // removed from the image id before sending, so package "2" with id
                        // "smile_2" sends "smile". Any other package id does nothing.
                        if (item.messageImagePackageId.equals("1")) {
                            ((LiveDetailActivity)context).sendEmjio(item.messageImagePackageId, item.messageImageId.replace("_1", ""));
                        } else if (item.messageImagePackageId.equals("2")) {
                            ((LiveDetailActivity)context).sendEmjio(item.messageImagePackageId, item.messageImageId.replace("_2", ""));
                        }else if (item.messageImagePackageId.equals("3")) {
                            ((LiveDetailActivity)context).sendEmjio(item.messageImagePackageId, item.messageImageId.replace("_3", ""));
                        }else if (item.messageImagePackageId.equals("4")) {
                            ((LiveDetailActivity)context).sendEmjio(item.messageImagePackageId, item.messageImageId.replace("_4", ""));
                        }

                    }
                }
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bundle exists only when invoke, or another setArguments call, supplied it.
        emjio = (EmjioBean) getArguments().getSerializable("emjio");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Puts the group into the arguments bundle, so the framework can rebuild the fragment with the
     * same data after recreating it.
     */
    public static EmjioFragment invoke(EmjioBean emjio)
    {
        EmjioFragment fragment = new EmjioFragment();
        Bundle args = new Bundle();
        args.putSerializable("emjio", emjio);
        fragment.setArguments(args);
        return fragment;
    }

    class MyAdapter extends BaseAdapter
    {
        /**
         * These hold the views of the cell being bound and are overwritten on every getView call.
         */
        View top_empty, bottom_empty;
        ArrayList<Emjio> list;
        EmjioBean emjio;
        int size;
        int bottom_index;
        /**
         * Each emoji image is a square of config width * 23 / 144 pixels; a width of 1080 gives
         * 24840 / 144 = 172 after integer division.
         */
        int width = VivaApplication.config.getWidth() * 23 / 144;
        ImageView imageView;

        public MyAdapter(EmjioBean emjio)
        {
            this.emjio = emjio;
            list = this.emjio.list;
            size = list == null ? 0 : list.size();
            // bottom_index is the first position of an incomplete last row: a size of 10 gives 8,
            // so items 8 and 9 show the bottom spacer. With a size of 8 it is also 8, and no item
            // shows the spacer.
            bottom_index = size - size % 4;
        }

        @Override
        public int getCount()
        {
            return size;
        }

        @Override
        public Object getItem(int position)
        {
            return list == null ? 0 : list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.emjioimage, parent, false);
            }
            imageView = (ImageView) ViewHolderUtils.getViewHolderView(convertView, R.id.emjio_center);
            top_empty = ViewHolderUtils.getViewHolderView(convertView, R.id.top);
            bottom_empty = ViewHolderUtils.getViewHolderView(convertView, R.id.bottom);
            // Only the first row, positions 0 to 3, shows the top spacer; both spacers are set on
            // every bind, because recycled cells keep their old visibility.
            top_empty.setVisibility(position < 4 ? View.VISIBLE : View.GONE);
            bottom_empty.setVisibility(position < bottom_index ? View.GONE : View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The size is applied on every bind because it comes from the runtime width, not from
            // the layout file.
            params.height = width;
            params.width = width;
            imageView.setLayoutParams(params);
            GlideUtil.loadEmjioImg(context, list.get(position).resId, 1, R.color.color_04000000, imageView, width, width, false);
            return convertView;
        }
    }

}
