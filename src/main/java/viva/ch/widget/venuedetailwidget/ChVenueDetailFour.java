/*
 * Builds the venue introduction block by inflating its layout into itself and setting the
 * description text from the introduce model.
 */
package viva.ch.widget.venuedetailwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.model.ChModelVenueDetailIntroduce;

public class ChVenueDetailFour extends LinearLayout {
    private TextView title;
    private ImageView img;
    private TextView desc;
    private ChModelVenueDetailIntroduce model;
    public ChVenueDetailFour(Context context, ChModelVenueDetailIntroduce chModelVenueDetailIntroduce) {
        super(context);
        // Stored before initView runs, because initView reads it.
        model=chModelVenueDetailIntroduce;
        View view = LayoutInflater.from(context).inflate(R.layout.ch_venue_detail_four, this);
        initView(view);
    }
    private  void initView(View view){
        // title and img are looked up but left as the layout defines them; only desc is filled.
        title=(TextView)view.findViewById(R.id.venu_detail_four_TV_title);
        img=(ImageView)view.findViewById(R.id.venu_detail_four_IV_img);
        desc=(TextView)view.findViewById(R.id.venu_detail_four_TV_desc);
        desc.setText(model.getDesc());
    }
}
