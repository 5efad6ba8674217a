/*
 * Shows a list of comments: each row sets the commenter's nickname and comment text at once, then
 * fetches the commenter's avatar bitmap on a new background thread and hands it back to the row's
 * ImageView through the activity's runOnUiThread. The adapter reads straight from the
 * ChModelComment it is given, so the row count and items always follow that model's data list.
 */
package viva.ch.widget.venuedetailwidget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.model.ChModelComment;
import viva.ch.util.ChHttpUtil;

/**

 * 评论区数据适配器
 */

public class  ChAdapterLVVenueDetailSeven extends BaseAdapter{
    private int resourceId;
    private ChModelComment comment;
    /**
     * Kept as an activity, not a plain Context, because getView needs runOnUiThread to pass the
     * downloaded bitmap back to the main thread.
     */
    private AppCompatActivity mContext;
    public ChAdapterLVVenueDetailSeven(@NonNull AppCompatActivity context, int resource, ChModelComment objects) {
        this.resourceId=resource;
        mContext=context;
        this.comment=objects;
    }

    @Override
    public int getCount() {
        // An empty data list gives zero rows; a null list throws NullPointerException here.
        return comment.getData().size();
    }

    @Override
    public ChModelComment.DataBean getItem(int position) {
        return comment.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ChModelComment.DataBean item=getItem(position);
        View view= LayoutInflater.from(mContext).inflate(resourceId,parent,false);
        final ImageView head=(ImageView)view.findViewById(R.id.venue_detail_lv_item_IV_seven);
        TextView name=(TextView)view.findViewById(R.id.venue_detail_lv_item_IV_name_seven);
        TextView desc=(TextView)view.findViewById(R.id.venue_detail_lv_item_IV_desc_seven);

        name.setText(item.getCommunityUser().getNickName());
        desc.setText(item.getContent());
        /**
         * 开启新线程执行网络请求
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread so the network fetch does not block the UI; the
                // ImageView may only be changed on the main thread, which is why the result is
                // posted back below.
                final Bitmap bitmap= ChHttpUtil.getBitmapFromNet(item.getCommunityUser().getHeadIcon());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        head.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();

        return view;
    }
}
