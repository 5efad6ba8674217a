/*
 * Adapts a list of feed entries into news list rows, always drawing from the first element of each
 * entry's items list. The entry's templet number chooses the layout. 202 gives a small row with
 * title, thumbnail and a hot count whose icon turns red above 10000; any other value gives a big
 * row with title and image. Tapping a row opens the consult detail page with the first item's file
 * URL.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ChConsultDetailActivity;
import viva.ch.model.ChModelConsult;

/**
 *      资讯ListView
 */

public class ChAdapterLVConsult extends ArrayAdapter<ChModelConsult.DataBean.FeedlistBean> {

    private int resourceId;
    /**
     * The same list handed to ArrayAdapter. getView indexes it directly, so every entry needs a
     * non-empty items list.
     */
    private List<ChModelConsult.DataBean.FeedlistBean> list;
    /**
     * Reassigned for every row built, so they only hold the views of the latest row.
     */
    private LinearLayout consultLVitemSmall, consultLVitemBig;
    private ImageView consultIVbig, consultIVheatSmall, consultIVsmall;
    private TextView consultTVbigTitle, consultTVheatSmall, consultTVsmallTitle;

    public ChAdapterLVConsult(@NonNull Context context, int resource, List<ChModelConsult.DataBean.FeedlistBean> object) {
        super(context, resource, object);
        resourceId = resource;
        list = object;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        consultLVitemBig = (LinearLayout) view.findViewById(R.id.consult_LV_item_big);
        consultIVbig = (ImageView) view.findViewById(R.id.consult_listview_IV_big);
        consultTVbigTitle = (TextView) view.findViewById(R.id.consult_listview_TV_big);

        consultLVitemSmall = (LinearLayout) view.findViewById(R.id.consult_LV_item_small);
        consultIVsmall = (ImageView) view.findViewById(R.id.consult_listview_IV_small);
        consultIVheatSmall = (ImageView) view.findViewById(R.id.consult_listview_IV_heat_small);
        consultTVheatSmall = (TextView) view.findViewById(R.id.consult_listview_TV_heat_small);
        consultTVsmallTitle = (TextView) view.findViewById(R.id.consult_LV_item_TV_substance);

        // Both inner layouts were looked up above, and only one of them is shown.
        if (list.get(position).getTemplet() == 202) {
            consultLVitemSmall.setVisibility(View.VISIBLE);
            consultLVitemBig.setVisibility(View.GONE);
            consultTVsmallTitle.setText(list.get(position).getItems().get(0).getTitle());
            // An empty image string skips the load and leaves the layout's own image. getImg must
            // be non-null for length() to be called.
            if (list.get(position).getItems().get(0).getImg().length() > 0) {
                Glide.with(getContext()).load(list.get(position).getItems().get(0).getImg()).error(R.drawable.default_img).into(consultIVsmall);
            }

            // Concatenating with "" turns the numeric hot count into text, because
            // TextView.setText with an int is read as a string resource id.
            consultTVheatSmall.setText("" + list.get(position).getItems().get(0).getHot());
            // The comparison is strictly greater: a hot value of 10001 gets the red icon, while
            // 10000 gets the gray one.
            if (list.get(position).getItems().get(0).getHot() > 10000) {
                consultIVheatSmall.setImageResource(R.drawable.ch_heat_red);
            }else {
                consultIVheatSmall.setImageResource(R.drawable.ch_heat_gray);
            }

        }else {
            consultLVitemSmall.setVisibility(View.GONE);
            consultLVitemBig.setVisibility(View.VISIBLE);
            consultTVbigTitle.setText(list.get(position).getItems().get(0).getTitle());
            if (list.get(position).getItems().get(0).getImg().length() > 0) {
                Glide.with(getContext()).load(list.get(position).getItems().get(0).getImg()).error(R.drawable.default_img).into(consultIVbig);
            }
        }

        // position is final and list is read again at click time, so the URL comes from whichever
        // entry sits at that index when the row is tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", list.get(position).getItems().get(0).getFileurl());
                ChConsultDetailActivity.invoke(getContext(), bundle);
            }
        });

        return view;
    }
}
