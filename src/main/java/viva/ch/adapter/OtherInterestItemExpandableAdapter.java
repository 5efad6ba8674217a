/*
 * Shows interest tags as an expandable list in which each group is one OtherTagModel and its
 * single child row lays out that tag's subscriptions in a FlowLayout. setData replaces the tag
 * list and group count and refreshes the view; getGroupView styles the header by position,
 * expansion and whether the tag still has subscriptions, and getChildView hands the subscriptions
 * to a HotInterestAdapter. Taps on a tag in a child row are not handled here but sent to the
 * supplied Handler as message 15 with the group and tag positions.
 */
package viva.ch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.app.InterestConfig;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.guidance.OtherTagModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.util.AndroidUtil;
import viva.ch.widget.flowlayout.FlowLayout;
import viva.ch.widget.flowlayout.HotInterestAdapter;

public class OtherInterestItemExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Starts as an empty list so the size checks below work before setData is called.
	 */
	private List<OtherTagModel> interestTagListData = new ArrayList<>(2);
	/**
	 * Kept apart from the list size; setGroupCount can make it differ, which is why the lookups
	 * below check positions against the list.
	 */
	private int groupCount = 0;					// 组元素数
	/**
	 * One Bundle reused across calls for the image loads in getGroupView; it is filled with a 38
	 * by 38 size before the loads and cleared after.
	 */
	private final Bundle bundle;
	private Handler mHandler;
	
	public OtherInterestItemExpandableAdapter(Context context, Handler handler){
		this.mContext = context;
		bundle = new Bundle();
		this.mHandler = handler;
	}
	
	/**
	 * A null argument is replaced by an empty list, so later calls never see a null list; the
	 * group count is reset to the new size.
	 */
	public void setData(List<OtherTagModel> resourceTagModelList){
		if(resourceTagModelList!=null){
			this.interestTagListData = resourceTagModelList;
		}else{
			this.interestTagListData = new ArrayList<>(2);
		}
		groupCount = interestTagListData.size();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return this.groupCount;
	}
	
	public void setGroupCount(int count){
		this.groupCount = count;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child row, which holds all of the group's subscriptions.
		return 1;
	}

	@Override
	public OtherTagModel getGroup(int groupPosition) {
		// Positions beyond the list give null here and id 0 in the id methods, instead of
		// throwing.
		if(interestTagListData.size() > groupPosition){
			return this.interestTagListData.get(groupPosition);
		}
		return null;
	}

	@Override
	public Subscription getChild(int groupPosition, int childPosition) {
		if(interestTagListData.size() > groupPosition){
			List<Subscription> resourceList = interestTagListData.get(groupPosition).getSubscriptionList();
			// Also returns null when childPosition is not below the subscription count.
			if(resourceList.size() > childPosition){
				return resourceList.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		if(interestTagListData.size() > groupPosition){
			return interestTagListData.get(groupPosition).getId();
		}
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if(interestTagListData.size() > groupPosition){
			List<Subscription> resourceList = interestTagListData.get(groupPosition).getSubscriptionList();
			if(resourceList.size() > childPosition){
				return resourceList.get(childPosition).getId();
			}
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from tag and subscription ids but are not declared stable.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		if(view==null){
			view = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_other_interest_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivInterestIcon = (ImageView) view.findViewById(R.id.iv_interest_icon);
			viewHolder.ivStatusIcon = (ImageView) view.findViewById(R.id.iv_status_icon);
			viewHolder.viewLine = view.findViewById(R.id.view_line);
			viewHolder.tvInterestName = (TextView) view.findViewById(R.id.tv_interest_name);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// With no data the header is returned without being bound.
		if(interestTagListData.size() > 0){
			OtherTagModel resourceTagModel = interestTagListData.get(groupPosition);
			viewHolder.tvInterestName.setText(resourceTagModel.getName());
			// Group 0 is styled as the hot group in the else branch; other groups are styled from
			// their own icons and subscription state.
			if(groupPosition != 0){
				bundle.putInt("width" , 38);
				bundle.putInt("height" , 38);
				
				viewHolder.ivStatusIcon.setVisibility(View.VISIBLE);
				// Expanded: no gap under the divider and, if the tag has subscriptions, the
				// highlight colour and second icon; a null or empty list shows the all-subscribed
				// icon with grey styling and the first icon.
				if(isExpanded) {
					List<Subscription> subList = resourceTagModel.getSubscriptionList();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
					params.bottomMargin = 0;
					viewHolder.viewLine.setLayoutParams(params);
					
					if(subList == null || subList.size() == 0) {
						viewHolder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
						viewHolder.viewLine.setBackgroundResource(R.color.color_dddddd);
						viewHolder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_8a8a8a));
						GlideUtil.loadImage(mContext, resourceTagModel.getIcon1(), 1.0f, R.drawable.icon_tag_default, viewHolder.ivInterestIcon,bundle);
					}else {
						viewHolder.ivStatusIcon.setImageResource(R.drawable.icon_interest_selected);
						viewHolder.viewLine.setBackgroundResource(R.color.color_cbab5f);
						viewHolder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_cbab5f));
						GlideUtil.loadImage(mContext, resourceTagModel.getIcon2(), 1.0f, R.drawable.icon_tag_default, viewHolder.ivInterestIcon,bundle);
					}
				} else {
					// Collapsed: a 22 dp gap under the divider, grey styling and the first icon;
					// the status icon is all-subscribed when the list is null or empty, otherwise
					// the unselected icon.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
					params.bottomMargin = AndroidUtil.dip2px(mContext, 22);
					viewHolder.viewLine.setLayoutParams(params);
					
					if(resourceTagModel.getSubscriptionList() == null || resourceTagModel.getSubscriptionList().size() == 0){
						viewHolder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
					}else {
						viewHolder.ivStatusIcon.setImageResource(R.drawable.icon_interest_unselecte);
					}
					GlideUtil.loadImage(mContext, resourceTagModel.getIcon1(), 1.0f, R.drawable.icon_tag_default, viewHolder.ivInterestIcon,bundle);
					viewHolder.viewLine.setBackgroundResource(R.color.color_dddddd);
					viewHolder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_8a8a8a));
				}
				
				// Cleared so the size entries do not linger in the shared bundle between calls.
				bundle.clear();
			}else{
				// 热门
				viewHolder.ivInterestIcon.setImageResource(R.drawable.icon_hot_interest);
				viewHolder.viewLine.setBackgroundResource(R.color.color_cbab5f);
				viewHolder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_cbab5f));
				
				// The hot group gets the same expanded and collapsed divider margins as the
				// others.
				if(isExpanded) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
					params.bottomMargin = 0;
					viewHolder.viewLine.setLayoutParams(params);
				}else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.viewLine.getLayoutParams();
					params.bottomMargin = AndroidUtil.dip2px(mContext, 22);
					viewHolder.viewLine.setLayoutParams(params);
				}
				
				// The status icon shows only when the hot group is empty and
				// InterestConfig.isNetWorkData is set; otherwise it is hidden, which also undoes
				// the visibility a recycled header from another group carries.
				if(resourceTagModel.getSubscriptionList().size() == 0 && InterestConfig.isNetWorkData){
					viewHolder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
					viewHolder.ivStatusIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.ivStatusIcon.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		ChildViewHolder childViewHolder;
		if(view==null){
			childViewHolder = new ChildViewHolder();
			view = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_other_interest_child_item, null, false);
			childViewHolder.flowLayout = (FlowLayout) view.findViewById(R.id.fl_interest_child_list);
			// Each new child row gets its own HotInterestAdapter; setAdapter also makes the holder
			// the FlowLayout's click listener, so flowLayout must be found first.
			childViewHolder.setAdapter(new HotInterestAdapter(mContext));
			view.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder) view.getTag();
		}
		if(interestTagListData.size() > groupPosition){
			// Recycled rows are rebound to this group's subscriptions and remember the group index
			// used in click messages.
			childViewHolder.setData(interestTagListData.get(groupPosition).getSubscriptionList(), groupPosition);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; tag taps go through onTagClick instead.
		return false;
	}
	
	private class ViewHolder{
		
		/** 兴趣名称icon */
		public ImageView ivInterestIcon;
		
		/** 选中状态图片 */
		public ImageView ivStatusIcon;
		
		/** 分割线 */
		public View viewLine;
		
		/** 兴趣名称 */
		public TextView tvInterestName;
	}
	
	/**
	 * Ties one child row's FlowLayout to its adapter and to the group it currently shows.
	 */
	private class ChildViewHolder implements FlowLayout.OnItemClickListener{
		public FlowLayout flowLayout;
		
		private HotInterestAdapter mAdapter;
		/** 组的位置*/
		private int groupPosition = -1;
		
		public void setAdapter(HotInterestAdapter adapter){
			this.mAdapter = adapter;
			if(flowLayout != null){
				flowLayout.setAdapter(this.mAdapter);
				flowLayout.setOnItemClickListener(this);
			}
		}
		
		public void setData(List<Subscription> datas, int groupPosition){
			// Ignored until setAdapter has supplied an adapter, in which case groupPosition stays
			// -1.
			if(mAdapter != null){
				System.out.println("===child view setData:" + this.groupPosition + "," + groupPosition);
				mAdapter.setData(datas);
				this.groupPosition = groupPosition;
			}
		}

		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			// Sends what 15 with arg1 the group index, -1 if the row was never bound, and arg2 the
			// tapped tag's index, then returns false.
			Message msg = mHandler.obtainMessage();
			msg.what = 15;
			msg.arg1 = groupPosition;
			msg.arg2 = position;
			mHandler.sendMessage(msg);
			return false;
		}
	}
}
