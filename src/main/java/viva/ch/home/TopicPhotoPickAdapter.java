/*
 * Shows a grid of photos, each with a check mark, and counts how many are picked up to a limit.
 * getView inflates a cell or reuses one, makes the image and shade a square one third of the
 * screen wide, and draws the check state from PhotoInfo.isChecked. It loads the picture through
 * GlideUtil. Tapping the check mark flips isChecked, updates selectTotal, tells the hosting
 * activity the new count and path through PickPhotoCallBack, then redraws the list. No pick is
 * accepted until setMaxPickNum gives a limit.
 */
package viva.ch.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.ch.R;
import viva.ch.bean.PhotoInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.widget.ToastUtils;

public class TopicPhotoPickAdapter extends BaseAdapter {

    private List<PhotoInfo> list;
    private TopicPhotoPickActivity mContext;
    private LayoutInflater mInflater;
    private ViewHolder viewHolder;
    private WindowManager wm = null;
    private int width = 0;
    /**
     * Running count of picked photos, seeded by the constructor or setPicNum and held at
     * maxPickNum when a check would go past it.
     */
    private int selectTotal = 0;
    /**
     * While this stays -1, any check raises a count of 0 or more to at least 1, which is past the
     * limit, so every pick is refused.
     */
    private int maxPickNum = -1;

    /**
     * 选中的图片个数范围：从0到maxPickNum，达到maxPickNum后，就不会增加
     */
    public interface PickPhotoCallBack {

        void pickPhoto(int position, String path);

        void cancelPick(int position, String path);
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView imageSelect;
    }

    public TopicPhotoPickAdapter(TopicPhotoPickActivity context,
                                 List<PhotoInfo> list, int selectTotal) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
        this.selectTotal = selectTotal;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a display 1080 pixels wide gives 360-pixel cells, and a reported width of 0
        // falls back to 200.
        width = wm.getDefaultDisplay().getWidth() / 3;
        if (width == 0) {
            width = 200;
        }
    }

    /**
     * Empties the list held so far, which is the same object the caller passed earlier, before
     * taking the new one; no notifyDataSetChanged is issued here.
     */
    public void setDataList(List<PhotoInfo> list) {
        this.list.clear();
        this.list = list;
    }

    public void setPicNum(int selectTotal) {
        this.selectTotal = selectTotal;
    }

    public int getPicNum() {
        return this.selectTotal;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_topic_photopick, null);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.topic_photopick_imageView);
            viewHolder.imageSelect = (ImageView) convertView
                    .findViewById(R.id.topic_photopick_checkbox);

            // 图片和遮罩都设为屏幕宽度三分之一的正方形
            ViewGroup.LayoutParams  imageLayoutParams = viewHolder.image.getLayoutParams();
            imageLayoutParams.width = width;
            imageLayoutParams.height = width;
            viewHolder.image.setLayoutParams(imageLayoutParams);
            
            // The shade takes the same LayoutParams object, so it gets the same square size as the
            // image.
            convertView.findViewById(R.id.topic_photopick_shade).setLayoutParams(imageLayoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PhotoInfo info = list.get(position);
        viewHolder.imageSelect.setTag(position);
        if (info.isChecked) {
            viewHolder.imageSelect
                    .setBackgroundResource(R.drawable.topic_photo_checked);
        } else {
            viewHolder.imageSelect
                    .setBackgroundResource(R.drawable.topic_photo_uncheck);
        }
        // The hosting activity must implement PickPhotoCallBack, or this cast throws
        // ClassCastException when the first cell is bound.
        final PickPhotoCallBack callback = (PickPhotoCallBack) mContext;
        viewHolder.imageSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped first and flipped back below if the limit is exceeded.
                info.isChecked = !info.isChecked;
                if (info.isChecked) {
                    selectTotal++;
                    // Example with a limit of 9 and 9 already picked: the count becomes 10, the
                    // toast shows, isChecked is restored to false and the count is set back to 9
                    // with no callback.
                    if (selectTotal <= maxPickNum) {
                        viewHolder.imageSelect
                                .setBackgroundResource(R.drawable.topic_photo_checked);
                        callback.pickPhoto(selectTotal,
                                info.getPath_absolute());
                    } else {
                        // 提示用户选图数量不能超过上限
                        ToastUtils.instance().showMaxSelectCount(maxPickNum);
                        info.isChecked = !info.isChecked;
                        selectTotal = maxPickNum;
                    }
                } else {
                    // Counts down before calling cancelPick, so unchecking when 3 are picked
                    // reports 2; pickPhoto likewise gets the count after it rises.
                    selectTotal--;
                    viewHolder.imageSelect
                            .setBackgroundResource(R.drawable.topic_photo_uncheck);
                    callback.cancelPick(selectTotal, info.getPath_absolute());
                }
                // Redraws every cell so each check mark matches its PhotoInfo again.
                notifyDataSetChanged();
            }

        });
        // Passes the cell width as both size arguments so the loaded picture matches the square
        // cell.
        GlideUtil.loadImage(mContext,info.getPath_absolute(),1,0,viewHolder.image,width,width,null);
        return convertView;
    }

    public void setMaxPickNum(int maxPickNum) {
        this.maxPickNum = maxPickNum;
    }

    public int getMaxPickNum() {
        return this.maxPickNum;
    }

}
