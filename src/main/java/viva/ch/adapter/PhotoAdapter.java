/*
 * Shows photos as a grid of square thumbnails, each sized to a third of the display width and
 * loaded from the photo's absolute path through GlideUtil.
 */
package viva.ch.adapter;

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

/** magShow 图库 photo adapter */
public class PhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PhotoInfo> list;

	/**
	 * Holds the holder of the row most recently bound; each getView call overwrites it.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	private WindowManager wm = null;
	private int width = 0;

	public PhotoAdapter(Context context, List<PhotoInfo> list) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.list = list;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// One third of the display width in pixels, e.g. 1080 px gives 360; a zero result falls
		// back to 200.
		width = wm.getDefaultDisplay().getWidth() / 3;
		if (width == 0)
			width = 200;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// A null list yields null; the position is not range-checked.
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_magshow_photoselect, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
			// The same LayoutParams object, set to width by width, goes to the image and the press
			// shade so both cover the same square.
			ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
			lp.width = width;
			lp.height = width;
			viewHolder.image.setLayoutParams(lp);
			convertView.findViewById(R.id.magshow_press_shade).setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PhotoInfo photoInfo = list.get(position);
		// Requests the image at the cell's width and height.
		GlideUtil.loadImage(mContext, photoInfo.getPath_absolute(), 1f, 0, viewHolder.image, width, width, null);
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}

}
