/*
 * Renders comics in a list, with ArrayAdapter holding the items so getItem returns the Comic for
 * each row. A row shows the cover loaded through GlideUtil, the name with a "(完)" suffix when the
 * end flag is 1, the author, the last update time formatted by DateUtil, the description and a
 * coloured status label. Colours that are the same for every row are set once at inflation.
 * Everything that varies per comic is reset on every bind, so recycled rows keep no stale values.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.comic.Comic;
import viva.ch.util.DateUtil;
import viva.ch.widget.TopicTitleTextView;

public class ComicListAdapter extends ArrayAdapter<Comic> {
    private Context mContext;
    private final LayoutInflater mInflater;


    public ComicListAdapter(Context context, ArrayList<Comic> list) {
        // The resource id of 0 goes unused for list rows because getView inflates its own layout.
        super(context, 0, list);
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final Comic comic = getItem(position);
        ViewHolder holder;

        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.view_item_comic, parent, false);

            holder = new ViewHolder();
            holder.coverImg = (ImageView) contentView.findViewById(R.id.view_item_comic_cover);
            holder.name = (TopicTitleTextView) contentView.findViewById(R.id.view_item_comic_title);
            holder.author = (TextView) contentView.findViewById(R.id.view_item_comic_author);
            holder.time = (TextView) contentView.findViewById(R.id.view_item_comic_time);
            holder.isNewTv = (TextView) contentView.findViewById(R.id.view_item_comic_isnew);
            holder.desc = (TextView) contentView.findViewById(R.id.view_item_comic_desc);

            // These colours do not depend on the comic, so they are applied once per inflated row
            // rather than on each bind.
            holder.author.setTextColor(Color.parseColor("#888888"));
            holder.time.setTextColor(Color.parseColor("#888888"));

            holder.desc.setTextColor(Color.parseColor("#aaaaaa"));
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        GlideUtil.loadImage(mContext, comic.getCover(), 0.1F, 0, holder.coverImg, null);

        String name = "";
        String isNewText = "";
        if (comic.getIsEnd() == 1) {
            name = comic.getName() + "(完)";
        } else {
            name = comic.getName();
        }

        // A flag of 2 gives a green label and 1 a red one, and any other value hides it;
        // visibility is set on every branch so a recycled row cannot keep an earlier comic's
        // label.
        if (comic.getIsNew() == 2) {
            isNewText = "(全新)";
            holder.isNewTv.setTextColor(Color.parseColor("#3cca44"));
            holder.isNewTv.setVisibility(View.VISIBLE);
        } else if (comic.getIsNew() == 1) {
            isNewText = "(更新)";
            holder.isNewTv.setTextColor(Color.parseColor("#f03737"));
            holder.isNewTv.setVisibility(View.VISIBLE);
        } else {
            holder.isNewTv.setVisibility(View.GONE);
        }


        holder.name.setText(name);
        // Concatenating "" turns a null author or date into the text "null" rather than passing
        // null to setText.
        holder.author.setText(comic.getAuthorName() + "");
        holder.time.setText(DateUtil.parserComicTimeLongToMD(comic.getLastTime()) + "");
        holder.isNewTv.setText(isNewText);
        holder.desc.setText(comic.getDescription());

        // The read flag is set both ways so a recycled row drops the read style of the comic it
        // showed before.
        if (comic.isIsread()) {
            holder.name.setRead(true);
        } else {
            holder.name.setRead(false);
        }

        return contentView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the row order held by the base adapter.
        return position;
    }

    class ViewHolder {
        ImageView coverImg;
        TopicTitleTextView name;
        TextView author;
        TextView time;
        TextView isNewTv;
        TextView desc;
    }
}
