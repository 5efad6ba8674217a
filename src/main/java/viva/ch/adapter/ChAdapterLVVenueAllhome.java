/*
 * Binds a list of ChItemVenueAll entries to ListView rows, each showing a category title, a name
 * and an image loaded by Glide, with a fallback drawable if the load fails. Rows are grouped by
 * title: the title view is shown only on the first row of each run of equal titles, so the list
 * must be ordered by title for each category header to appear once.
 */
package viva.ch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import viva.ch.R;

public class ChAdapterLVVenueAllhome extends BaseAdapter{
	private Context context;
	private List<ChItemVenueAll> homeDatas;

	
	public ChAdapterLVVenueAllhome(Context context,List<ChItemVenueAll> homeDatas) {
		super();
		this.context = context;
		this.homeDatas=homeDatas;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing instead of failing.
		return homeDatas!=null?this.homeDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
			// A recycled row already carries its ViewHold in its tag, so the layout is inflated
			// and its views looked up only when no row is handed back.
			if (convertView==null) {
				convertView=View.inflate(context, R.layout.ch_item_lv_venueall_home, null);
				viewHold=new ViewHold();
				viewHold.tv_title=(TextView) convertView.findViewById(R.id.item_home_title);
				viewHold.img=(ImageView) convertView.findViewById(R.id.item_home_img);
				viewHold.tv_name=(TextView) convertView.findViewById(R.id.item_home_name);
				convertView.setTag(viewHold);
			}
			else viewHold=(ViewHold) convertView.getTag();
			
			
			viewHold.tv_title.setText(homeDatas.get(position).getTitle());
			viewHold.tv_name.setText(homeDatas.get(position).getName());
			Glide.with(context).load(homeDatas.get(position).getImg()).error(R.drawable.default_img).into(viewHold.img);
			
			//显示对应的类别
			if(position==0){
				viewHold.tv_title.setVisibility(View.VISIBLE);
			}
			else if(!TextUtils.equals(homeDatas.get(position).getTitle(), homeDatas.get(position-1).getTitle())){
				viewHold.tv_title.setVisibility(View.VISIBLE);
			}
			else {
				viewHold.tv_title.setVisibility(View.GONE);
			}
		return convertView;
	}

	private static class ViewHold{
		private TextView tv_title,tv_name;
		private ImageView img;

	}
}
