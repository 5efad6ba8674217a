/*
 * Feeds a horizontal list of hall types to a RecyclerView. Each item shows its name and one of
 * four icons picked by position, and its outer margins are wider at the two ends. Holders are
 * created from one fixed layout and rebound per position. An optional OnItemClickListener, set
 * through setOnItemClickListener, receives the bound position on a click or a long click. The
 * listener is read during binding, so it must be set before rows are bound.
 */
package viva.ch.widget.venuewidget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.model.ChModelVenue;
import viva.ch.util.ChWidgetUtil;

public class ChAdapterRVVenueTwo extends RecyclerView.Adapter<ChAdapterRVVenueTwo.ViewHolder> {

    private List<ChModelVenue.DataBean.HallTypeListBean> mItemList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Callback for row taps; both methods get the adapter position captured when the row was
     * bound.
     */
    public interface OnItemClickListener {

        void onClick(int position);

        void onLongClick(int position);

    }


    public ChAdapterRVVenueTwo(List<ChModelVenue.DataBean.HallTypeListBean> itemList, Context context) {
        mItemList = itemList;
        this.mContext=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ch_item_rv_venue_two, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ChModelVenue.DataBean.HallTypeListBean hallTypeListBean = mItemList.get(position);
        holder.textView.setText(hallTypeListBean.getName());
        // Icons cycle in groups of four by position: p, b, o, y. Every position is
        // covered, so a reused holder always gets the icon for its new row.
        if (position%4==0){
            holder.imageView.setImageResource(R.drawable.ch_venue_p);
        }
        if (position%4==1){
            holder.imageView.setImageResource(R.drawable.ch_venue_b);
        }
        if (position%4==2){
            holder.imageView.setImageResource(R.drawable.ch_venue_o);
        }
        if (position%4==3){
            holder.imageView.setImageResource(R.drawable.ch_venue_y);
        }
        // New params are set on every bind, so a recycled holder never keeps the margins of its
        // previous position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins pass through ChWidgetUtil.dip2px: the first row gets 20 on the left and 5 on the
        // right, the last row gets 5 and 20, and the rest get 5 on both sides. With a single item
        // only the first-row branch runs, because it is tested before the last-row check.
        if (position==0){
            params.setMargins(ChWidgetUtil.dip2px(mContext,20),0,ChWidgetUtil.dip2px(mContext,5),0);
            holder.linearLayout.setLayoutParams(params);
        }else if (position==mItemList.size()-1){
            params.setMargins(ChWidgetUtil.dip2px(mContext,5),0,ChWidgetUtil.dip2px(mContext,20),0);
            holder.linearLayout.setLayoutParams(params);
        }else{
            params.setMargins(ChWidgetUtil.dip2px(mContext,5),0,ChWidgetUtil.dip2px(mContext,5),0);
            holder.linearLayout.setLayoutParams(params);
        }


        // Handlers are attached only when a listener is set at bind time; a listener set later
        // reaches only rows bound after that.
        if (mOnItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.onLongClick(position);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }


    /**
     * Holds the text, the icon and the LinearLayout whose margins onBindViewHolder sets; all three
     * are looked up once per inflated view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        LinearLayout linearLayout;
        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.venue_recycle_item_two_txt);
            imageView = (ImageView) view.findViewById(R.id.venue_recycle_item_two_img);
            linearLayout=(LinearLayout)view.findViewById(R.id.venue_recycle_item_two_linearlayout);
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener=listener;
    }
}
