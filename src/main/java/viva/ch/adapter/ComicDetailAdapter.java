/*
 * Lists a comic's chapters, one TextView per row, filled from the Chapter at that position. Each
 * row's text is built through TextParser from two styled segments: the chapter name with its page
 * count in grey, then a red "NEW" marker when the chapter's isNew flag is 1. The inflater is
 * fetched once in the constructor and reused for every new row.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.meta.comic.Chapter;
import viva.ch.util.TextParser;

public class ComicDetailAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<Chapter> list;

    public ComicDetailAdapter(Context context, ArrayList<Chapter> list) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final Chapter chapter = list.get(position);
        ViewHolder holder;

        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.view_item_comic_detail, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) contentView.findViewById(R.id.view_item_comic_detail);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // For any flag other than 1 the marker is an empty string, so only the name segment
        // carries text.
        String isNewText = chapter.getIsNew() == 1 ? "NEW" : "";
        // A chapter named "Ch 3" with 20 images reads "Ch 3  (20P)".
        String nameText = chapter.getName() + "  (" + chapter.getImageTotal() + "P)";


        // Both segments share this one size, read from dimension resources on each bind.
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.text005);

        TextParser parser = new TextParser();
        parser.append(nameText, textSize, Color.parseColor("#444444"), 0);
        parser.append(isNewText, textSize, Color.parseColor("#ff6c6c"), 2);
        parser.parse(holder.text);
        return contentView;
    }

    class ViewHolder {
        TextView text;
    }
}
