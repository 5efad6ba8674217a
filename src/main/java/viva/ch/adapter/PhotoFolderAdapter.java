/*
 * Backs a list of photo albums: each row shows the album's cover thumbnail, its name and how many
 * photos it holds, reading every value from the AlbumInfo at that position in the list given to
 * the constructor.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.bean.AlbumInfo;
import viva.ch.glideutil.GlideUtil;

public class PhotoFolderAdapter extends BaseAdapter {

    private List<AlbumInfo> list;
    private LayoutInflater mInflater;
    /**
     * Holds the holder of whichever row getView bound last; each call overwrites it before use, so
     * it carries no per-row state between calls.
     */
    private ViewHolder viewHolder;
    private Context mContext;

    public PhotoFolderAdapter(Context mContext, List<AlbumInfo> list) {
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its child views are looked up once, then stored as the tag
        // so recycled rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_magshow_photo_folder, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.album_thumb);
            viewHolder.text = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.album_photo_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo info = list.get(position);
        GlideUtil.loadImage(mContext, info.getPath_absolute(), 1.0F, 0, viewHolder.image, 200, 200, null);
        viewHolder.text.setText(info.getName_album());
        // The count is the size of the album's photo list, so an album of 12 photos shows "(12张)".
        viewHolder.num.setText("(" + list.get(position).getList().size() + "张)");
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public TextView text;
        public TextView num;
    }

}
