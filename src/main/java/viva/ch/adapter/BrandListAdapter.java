/*
 * Groups magazines by the year string derived from each item's time and shows each group as a
 * header over a single child row: a horizontal RecyclerView backed by a per-group
 * MagListItemAdapter. appendGroup fills mGroupList and rebuilds the item adapters keyed by group
 * index, and the child view looks its adapter up by the same key. Each row's scroll offset is
 * saved when scrolling stops and restored on the next bind, so recycled rows show the right place
 * for their group. Nothing here calls notifyDataSetChanged, so callers refresh after changing the
 * groups.
 */
package viva.ch.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.ch.R;
import viva.ch.meta.brand.BrandGroupItem;
import viva.ch.meta.brand.MagazineItem;
import viva.ch.util.AndroidUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.DeviceUtil;

public class BrandListAdapter extends BaseExpandableListAdapter {
	public static final String TAG = "MagazineListAdapter";
	Context context = null;
    int colNum = 3;
    int mLayoutMargin;
    int mleftMargin;
    int mRightMargin;
   
	private ArrayList<BrandGroupItem> mGroupList;
	private int mCloWidth;
	private int mCloHeight;
	private LayoutInflater layoutInflater;
	/**
	 * Item adapters keyed by the group index as a string, rebuilt for every group by appendGroup.
	 */
	private HashMap<String, MagListItemAdapter> mItemAdapters;
	/**
	 * First visible item per row, keyed by the sum groupPosition + childPosition as a string; the
	 * only child position is 0, so the key equals the group index.
	 */
	private HashMap<String, Integer> mPositionMaps;

	public BrandListAdapter(Context context) {
		this.context = context;
		mGroupList = new ArrayList<BrandGroupItem>();
		Resources resources = context.getResources();
		mleftMargin = (int) resources.getDimension(R.dimen.magazine_row_left_margin);
		mRightMargin = (int) resources.getDimension(R.dimen.magazine_list_margin);
        mLayoutMargin = (int) resources.getDimension(R.dimen.magazine_row_left_margin)*2+(int) resources.getDimension(R.dimen.magazine_list_margin);
        
        // Cell width is the screen width less 12, divided by 2.9, and the height is four thirds of
        // the width. For a 1080-pixel screen, 1068 / 2.9 ≈ 368.3, so the width is 368 and the
        // height is 4 * 368 / 3 = 490.
        double screenWidth = DeviceUtil.getScreenWidth(context) - 12;
        double scaleValue = 2.9;
        double cellWidth = screenWidth / scaleValue;
        mCloWidth = (int) cellWidth;
        mCloHeight = 4 * mCloWidth / 3;
        
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemAdapters = new HashMap<String, MagListItemAdapter>();
		mPositionMaps = new HashMap<String, Integer>();
			
	}

	/**
	 * 按年份分组追加杂志
	 * 
	 * @param list 要追加的杂志
	 */
	public void appendGroup(List<MagazineItem> list) {
		if (list == null)
			return;

		// Items keep their order; a year string seen for the first time adds a group at the end,
		// so groups follow first appearance rather than sorted order.
		for (MagazineItem item : list) {
			String title = DateUtil.parserTimeLongToYear(item.getTime());
			ArrayList<MagazineItem> tempList = getListInGroup(mGroupList, title);
			if (tempList == null) {
				tempList = new ArrayList<MagazineItem>();
				BrandGroupItem groupItem = new BrandGroupItem();
				groupItem.setYear(title);
				groupItem.setMagaList(tempList);
				mGroupList.add(groupItem);
			}
			tempList.add(item);
		}

		// Every group gets a new adapter, not only the new groups, so earlier groups get fresh
		// adapters over their now longer lists.
		for (int i = 0; i < mGroupList.size(); i++) {
			mItemAdapters.put(i + "", new MagListItemAdapter(context, mGroupList.get(i).getMagaList(), mCloWidth, mCloHeight));
		}
	}

	/**
	 * Clears the groups and saved scroll positions; item adapters stay, and nothing is refreshed.
	 */
	public void clearGroupList() {
		mGroupList.clear();
		mPositionMaps.clear();
	}

	private ArrayList<MagazineItem> getListInGroup(ArrayList<BrandGroupItem> list, String time) {
		for (int i = 0; i < list.size(); i++) {
			BrandGroupItem item = list.get(i);
			// Linear search by exact year string; null tells appendGroup to create the group.
			if (item.getYear().equals(time))
				return item.getMagaList();
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getMagaList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Each group has one child, so the group index is a unique child id.
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
         
		// A new row sets up a horizontal LinearLayoutManager once, and recycled rows keep theirs;
		// the scroll listener below depends on it, since it casts the manager to
		// LinearLayoutManager.
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = layoutInflater.inflate(R.layout.magazine_row_item, null);
			itemHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.item_recycler_listview);
			LinearLayoutManager manger = new LinearLayoutManager(context); //线性布局
			manger.setOrientation(LinearLayoutManager.HORIZONTAL);//设置方向
			itemHolder.recyclerView.setHasFixedSize(true);
			itemHolder.recyclerView.setLayoutManager(manger);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
    
		// Replaced on every bind so the listener saves under the key of the group shown now, not
		// the group the recycled row showed before.
		itemHolder.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {   // 记录滚动的位置
           
			@Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                	LinearLayoutManager recyclerviewLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
                	int position =recyclerviewLayout.findFirstVisibleItemPosition();
                	mPositionMaps.put((groupPosition+childPosition)+"",position);    
                }
                
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
		
		 ViewGroup.LayoutParams paramImg = itemHolder.recyclerView.getLayoutParams();
		 // Row height is one cell height plus 46dp converted to pixels.
		 paramImg.height = mCloHeight + AndroidUtil.dip2px(context,46);
		 itemHolder.recyclerView.setLayoutParams(paramImg);
		
		 // Uses the adapter appendGroup built for this group; clearGroupList leaves this map's
		 // entries in place.
		 itemHolder.adapter = mItemAdapters.get(groupPosition+"");
		 itemHolder.recyclerView.setAdapter(itemHolder.adapter);  
        	// Restoring the saved offset, or resetting to 0, is needed because a recycled row
        	// would otherwise keep the offset of the group it showed before.
        	if(mPositionMaps.containsKey((groupPosition+childPosition)+"")){ // 每一个childposition
        		itemHolder.recyclerView.getLayoutManager().scrollToPosition(mPositionMaps.get((groupPosition+childPosition)+""));
        	}else{
        		itemHolder.recyclerView.getLayoutManager().scrollToPosition(0);
        	 }
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Every group has exactly one child, and the whole group sits in that single scrolling
		// row.
		if (mGroupList.size() <= 0)
			return 0;
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) { // 还是判断convertView是否为空, 用来节省视图资源, 即复用
			convertView = layoutInflater.inflate(R.layout.magazine_list_group_item, null);
			groupHolder = new GroupHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.id.magazine_list_group_title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		BrandGroupItem groupItem = (BrandGroupItem) getGroup(groupPosition);
		groupHolder.title.setText(groupItem.getYear());
		return convertView;
	}


	class GroupHolder {
		TextView title;
	}
	

	@Override
	public boolean hasStableIds() {

		// Group and child ids are positions, and appendGroup only adds groups at the end.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	
	
	public class ItemHolder  {
		public RecyclerView recyclerView;
		public MagListItemAdapter adapter;
	
	}

}
