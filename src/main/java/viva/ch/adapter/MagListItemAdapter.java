/*
 * Binds a RecyclerView of magazine cards, each a cover image and a caption sized to the column
 * width and height given at construction. A cover tap opens RecordSetActivity for the item's id.
 * As in the brand list, one shared bundle carries the size to each image load and is cleared
 * afterwards.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.recordset.activity.RecordSetActivity;

public class MagListItemAdapter extends
        RecyclerView.Adapter<MagListItemAdapter.MagzineItemViewHolder> {
    public final static String TAG = "MagListItemAdapter";
    private LayoutInflater mInflater;
    private ArrayList<MagazineItem> mDatas;
    private Context mContext;
    private int mCloWidth;
    private int mCloHeight;
    /**
     * Shared across binds: filled before each image load and cleared right after.
     */
    Bundle bundle = new Bundle();

    public MagListItemAdapter(Context context,
            ArrayList<MagazineItem> datas, int CloWidth, int CloHeight) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mCloHeight = CloHeight;
        mCloWidth = CloWidth;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no cards rather than failing.
        if (mDatas != null) {
            return mDatas.size();
        } else {
            return 0;
        }

    }

    @Override
    public MagzineItemViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View view = mInflater.inflate(R.layout.magazine_list_item, parent,
                false);
        return new MagzineItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MagzineItemViewHolder holder, int position) {
        final MagazineItem item = mDatas.get(position);
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        GlideUtil.loadImage(mContext, item.getImg(), 0.1f, 0, holder.cover,
                bundle);
        bundle.clear();
        holder.title.setText(item.getCatpion());

        // 封面点击
        holder.cover.setOnClickListener(getOnCoverClickListener(item, position));

    }

    /**
     * 
     * 专辑封面的监听
     * 
     */
    private View.OnClickListener getOnCoverClickListener(final MagazineItem item,
            int i) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecordSetActivity.invoke(mContext, item.getId(), 2, false);
            }
        };
    }

    public class MagzineItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        public MagzineItemViewHolder(View view) {
            super(view);

            cover = (ImageView) view
                    .findViewById(R.id.magazine_list_item_cover_img);
            // The cover size is set once per holder, not per bind, because all cards share the
            // column size. The cast needs a LinearLayout parent.
            LinearLayout.LayoutParams coLayoutParams = (android.widget.LinearLayout.LayoutParams) cover
                    .getLayoutParams();
            coLayoutParams.width = mCloWidth;
            coLayoutParams.height = mCloHeight;
            cover.setLayoutParams(coLayoutParams);

            title = (TextView) view
                    .findViewById(R.id.magazine_list_item_catpion);
            // The caption gets the cover's width as both its width and its max width, so a long
            // caption stays within the card instead of widening it.
            title.setMaxWidth(mCloWidth);
            ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
            layoutParams.width = mCloWidth;
            title.setLayoutParams(layoutParams);

        }
    }

}
