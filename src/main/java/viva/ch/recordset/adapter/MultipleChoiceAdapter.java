/*
 * Shows AlbumSet entries as rows with a checkbox and a title, and takes each checkbox state from
 * the bean's isSelected. A row whose getUsable() is 0 gets a disabled checkbox and the lighter
 * color; other rows are enabled with the darker color. Child views are looked up through
 * ViewHolderUtils on every bind.
 */
package viva.ch.recordset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.util.ViewHolderUtils;

public class MultipleChoiceAdapter extends BaseAdapter{
	
	private Context context;
	private List<AlbumSet> albumSetList;
	/**
	 * These fields only hold the views of the row bound most recently. Each getView call sets them
	 * again before use.
	 */
	private TextView albumSetName;
	private CheckBox checkBox;

	public MultipleChoiceAdapter(Context context, List<AlbumSet> albumSetList){
		this.context = context;
		this.albumSetList = albumSetList;
	}
	
	@Override
	public int getCount() {
		return albumSetList == null ? 0 : albumSetList.size();
	}

	@Override
	public Object getItem(int postion) {
		return albumSetList != null ? albumSetList.get(postion) : null;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The bean is read before the view check. A null bean leaves a recycled row showing its
		// previous content.
		AlbumSet bean = albumSetList.get(position);
		if(view == null){
			view =  LayoutInflater.from(context).inflate(R.layout.multiple_choice_item, parent,false);
		}
		checkBox = (CheckBox) ViewHolderUtils.getViewHolderView(view, R.id.item_cb);
		albumSetName = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.item_tv);
		
		if(bean != null){
			albumSetName.setText(bean.getTitle());
			checkBox.setChecked(bean.isSelected());
			// Both enabled state and color are set in each branch, because a recycled row may come
			// from the other case.
			if(bean.getUsable() == 0){
				checkBox.setEnabled(false);
				albumSetName.setTextColor(context.getResources().getColor(R.color.color_e2e2e2));
			}else{
				checkBox.setEnabled(true);
				albumSetName.setTextColor(context.getResources().getColor(R.color.color_333333));
			}
		}
		
		return view;
	}
}
