/*
 * Backs a grid of picked image paths for composing a topic, where the list's last entry may be a
 * placeholder ("" or FLAG_ADD_ICON) drawn as an add tile. The adapter keeps the caller's list by
 * reference and edits it in place: the constructor appends "", and resetAdapter and the delete
 * listener strip and re-append the placeholder. Each bound cell gets click listeners that read the
 * same list. Tapping the add tile calls loadImg on the hosting CreateTopicActivity, tapping an
 * image opens TopicPreviewPicActivity with the real paths, and deleting sends message 110 to the
 * optional handler.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.CreateTopicActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.home.TopicPreviewPicActivity;
import viva.ch.util.AppUtil;

public class AddImageAdapter extends BaseAdapter {
    /**
     * Marks the trailing add tile; getView, the listeners and updateList also accept "" in its
     * place.
     */
    public static final String FLAG_ADD_ICON = "add_icon";
    private double scale = 0.17;
    /**
     * Upper bound on the list size, checked only by resetAdapter before it appends the add tile.
     */
    private int max;
    private List<String> list;
    private Context context;
    private Handler handler;
    /**
     * Square decode size in pixels for local images, set by the three-argument constructor.
     */
    private int wHeight;

    public AddImageAdapter() {
        super();
    }

    /**
     * Takes the list by reference, so the "" placeholder appended here lands in the caller's list.
     * An empty list gets no placeholder, and a list that already ends in "" is left as is.
     */
    public AddImageAdapter(List<String> list, Context context, int maxImage) {
        this.list = list;
        if (this.list.size() > 0 && !TextUtils.isEmpty(this.list.get(this.list.size() - 1))) {
            this.list.add("");
        }
        this.context = context;
        this.max = maxImage;
        int margin = this.context.getResources().getDimensionPixelSize(R.dimen.feedback_item_layout_margin) * 2;
        // A fifth of the screen width after taking off the feedback margin on both sides; for
        // example, a width of 1080 with a margin dimension of 20 gives (1080 - 40) / 5 = 208.
        wHeight = Math.round((VivaApplication.config.getWidth() - margin) / 5);
    }

    public AddImageAdapter(List<String> list, Context context, Handler handler) {
        // Chains to the main constructor with a cap of 9 images; the handler is used only for the
        // delete notification.
        this(list, context, 9);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the path string, so two equal paths share an id, and the "" placeholder
        // and FLAG_ADD_ICON get different ids.
        return this.list.get(position).hashCode();
    }

    public void resetAdapter() {
        // Drops empty placeholders. Then FLAG_ADD_ICON is appended when the last entry is a real
        // path and there are fewer than max entries.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(list.get(i))) {
                list.remove(i);
            }
        }
        if (list.size() > 0 && !TextUtils.isEmpty(list.get(list.size() - 1)) && list.size() < max) {
            list.add(FLAG_ADD_ICON);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddImageViewHolder holder = null;
        View v = null;
        String imageUrl = list.get(position);
        // A fresh row caches its three image views in its tag and a recycled row reuses them, so
        // each branch below must reset any visibility and listeners the row kept from an earlier
        // position.
        if (convertView == null) {
            holder = new AddImageViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_add_image_view, null);
            holder.img = (ImageView) v.findViewById(R.id.item_add_image_add_view);
            holder.delete = (ImageView) v.findViewById(R.id.item_add_image_delete_view);
            holder.redRect = (ImageView) v.findViewById(R.id.item_add_image_add_view_bac);
            v.setTag(holder);
        } else {
            holder = (AddImageViewHolder) convertView.getTag();
            v = convertView;
        }
        final String data = list.get(position);
        // Only a last entry equal to FLAG_ADD_ICON or a "" placeholder becomes the add tile.
        if (list != null && list.size() != 0 && position == (list.size() - 1) && (FLAG_ADD_ICON.equals(data) || TextUtils.isEmpty(data))) {
            holder.redRect.setVisibility(View.INVISIBLE);
            holder.img.setImageResource(R.drawable.magshow_make_add_select_day);
            if (AppUtil.hasJellyBean()) {
                holder.img.setImageResource(0);
                holder.img.setBackgroundResource(0);
                holder.img.setBackground(null);
            } else {
                holder.img.setImageResource(0);
                holder.img.setBackgroundResource(0);
            }
            holder.delete.setVisibility(View.GONE);
            // The listener keeps the bound position, and its onClick checks again that this
            // position is still last before treating it as the add tile.
            holder.img.setOnClickListener(new SelectImageListener(position));
        } else {
            // An image cell shows its delete button, drops the add-tile listener a recycled row
            // may carry, and opens the preview when redRect is tapped.
            holder.redRect.setVisibility(View.VISIBLE);
            holder.img.setOnClickListener(null);
            holder.img.setClickable(false);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new DelImageListener(position));
            // Remote URLs load with no size hint; any other string is treated as a local path and
            // decoded at wHeight by wHeight.
            if (URLUtil.isNetworkUrl(imageUrl)) {
                GlideUtil.loadImage(this.context, imageUrl, 1.0f, 0, holder.img, null);
            } else {
                GlideUtil.loadImage(this.context, imageUrl, 1.0f, 0, holder.img, null, wHeight, wHeight);
            }
            holder.redRect.setOnClickListener(new SelectImageListener(position));
        }
        return v;
    }

    private class DelImageListener implements View.OnClickListener {
        private int position;

        public DelImageListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position was captured at bind time, so a listener left stale after the list
            // shrinks does nothing instead of removing past the end.
            if (list.size() > this.position) {
                list.remove(this.position);
                // last is the size after removal. If the one entry left is a placeholder, the list
                // is emptied rather than kept with a lone add tile.
                int last = list.size() ;
                // Re-appends the add tile when removal left a real path last; deleting a from [a,
                // b, add_icon] gives [b, add_icon], and nothing is appended.
                if(!list.get(last-1).equals("add_icon")){
                    list.add(last, FLAG_ADD_ICON);
                }
                if(last == 1 && (FLAG_ADD_ICON.equals(list.get(0)) || TextUtils.isEmpty(list.get(0)))){
                    list.clear();
                }
                if (handler != null) {
                    // Message 110 tells the handler's owner that an image was removed.
                    handler.sendEmptyMessage(110);
                }
                AddImageAdapter.this.notifyDataSetChanged();
            }
        }
    }

    private class SelectImageListener implements View.OnClickListener {
        private int position;
        public SelectImageListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int size = list.size();
            // Only the last cell can be the add tile, and the context is cast to
            // CreateTopicActivity without a check.
            if (this.position == size - 1) {
                if (list.get(this.position).equals(FLAG_ADD_ICON) || TextUtils.isEmpty(list.get(this.position))) {
                    CreateTopicActivity activity = (CreateTopicActivity) context;
                    activity.loadImg();
                } else {
                    updateList(size);
                }
            } else {
                updateList(size);
            }
        }

        private void updateList(int size) {
            ArrayList<String> imgPathList = new ArrayList<String>();
            // A trailing placeholder counts as the add tile and is left out of the preview.
            // For example, 3 paths plus the add tile passes 3 paths. Otherwise all entries are passed.
            if(FLAG_ADD_ICON.equals(list.get(size - 1)) || TextUtils.isEmpty(list.get(size - 1))){
                imgPathList.addAll(list.subList(0, size - 1));
            }else{
                imgPathList.addAll(list.subList(0, size));
            }
            // The bound position serves as the preview's start index. This lines up because only a
            // trailing placeholder is dropped, so the paths before it keep their indices;
            // fromWhere is read from the host activity.
            TopicPreviewPicActivity.invoke(context, imgPathList,((CreateTopicActivity) context).fromWhere, position);
            imgPathList.clear();
        }
    }

    /**
     * Caches one row's views: the image, its delete button, and the redRect overlay that opens the
     * preview.
     */
    class AddImageViewHolder {
        ImageView img;
        ImageView delete;
        ImageView redRect;
    }
}
