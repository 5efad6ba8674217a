/*
 * Backs a pinned-header expandable list with two groups. Group 0 shows mCreateList and group 1
 * shows mCollectList; each child is bound through RecordSetGroupLayout and each header through
 * RecordSetGroupHeaderLayout. mGroupData supplies the group titles, and its length sets the group
 * count. As the list's HeaderAdapter, it also reports the pinned header's state, fills that header
 * and remembers a click status per group. mIsPermission decides whether the created group's header
 * can show as expanded.
 */
package viva.ch.recordset.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.recordset.bean.RecordSetGroup;
import viva.ch.recordset.widget.PinnedHeaderExpandableListView;
import viva.ch.recordset.widget.RecordSetGroupHeaderLayout;
import viva.ch.recordset.widget.RecordSetGroupLayout;
import viva.ch.recordset.widget.RecordSetItemLayout;

/**
 * 列表适配器
 * 
 */
public class RecordSetListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

	private ArrayList<RecordSetGroup> mCreateList = new ArrayList<RecordSetGroup>();
	private ArrayList<RecordSetGroup> mCollectList = new ArrayList<RecordSetGroup>();
	/**
	 * Click status per group position, written by setGroupClickStatus. getGroupClickStatus reads
	 * back 0 for a group that was never set.
	 */
	private SparseIntArray mGroupStatusMap = new SparseIntArray();
	private LayoutInflater inflater;
	private RecordSetItemLayout.OnOperateRecordListener mListener;

	private String[] mGroupData;

	private Context mContext;

	private PinnedHeaderExpandableListView mListView;
	private boolean mIsPermission;

	/**
	 * Typeface loaded once from the app's assets and handed to every child layout.
	 */
	private Typeface tf;

	public RecordSetListAdapter(ArrayList<RecordSetGroup> createList, ArrayList<RecordSetGroup> collectList, String[] data,
			Context context, PinnedHeaderExpandableListView listView, boolean isPermission) {
		mGroupData = data;
		mCreateList = createList;
		mCollectList = collectList;
		mContext = context;
		mListView = listView;
		mIsPermission = isPermission;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
		inflater = LayoutInflater.from(context);
	}

	public void setListener(RecordSetItemLayout.OnOperateRecordListener listener) {
		mListener = listener;
	}
	
	/**
	 * The new value is read only at the next getGroupView or configureHeader call, so headers
	 * already drawn keep the old state until they are rebound.
	 */
	public void setIsPermission(boolean isPermission) {
		mIsPermission = isPermission;
	}

	/**
	 * Group 0 indexes the created list and group 1 the collected list. Any other group returns
	 * null, and an out-of-range child index throws from ArrayList.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return mCreateList.get(childPosition);
		} else if (groupPosition == 1) {
			return mCollectList.get(childPosition);
		}
		return null;
	}

	/**
	 * Child and group ids are all 0, which goes with hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each child inflates the same layout, whose root is cast to RecordSetGroupLayout
			// below.
			convertView = inflater.inflate(R.layout.layout_record_set_group, null, false);
		}
		
		// The background is reset on every bind, not only after inflation.
		convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		
		if (groupPosition == 0) {
			// 创建的相册
			final RecordSetGroupLayout layout = (RecordSetGroupLayout) convertView;
			RecordSetGroup item = mCreateList.get(childPosition);
			layout.setData(item, false, mListener, tf);

		} else if (groupPosition == 1) {
			// 收藏的相册
			final RecordSetGroupLayout layout = (RecordSetGroupLayout) convertView;
			RecordSetGroup item = mCollectList.get(childPosition);
			layout.setData(item, true, mListener, tf);

		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Group -1 has no children, the same as any position other than 0 and 1.
		if (groupPosition == -1) {
			return 0;
		}

		if (groupPosition == 0) {
			return mCreateList.size();// 我创建的相册
		} else if (groupPosition == 1) {
			return mCollectList.size();// 我收藏的相册
		}
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Object getGroup(int groupPosition) {
		return mGroupData[groupPosition];
	}

	public int getGroupCount() {
		return mGroupData.length;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = new RecordSetGroupHeaderLayout(mContext);
		}

		if (groupPosition == 0) {
			// 我创建的相册
			RecordSetGroupHeaderLayout layout = (RecordSetGroupHeaderLayout) convertView;
			// The created group's header shows expanded only with permission, whatever the list
			// reports. The collected header always passes true and the real expanded state.
			layout.setData(mCreateList.size(), mGroupData[groupPosition], mIsPermission, mIsPermission ? isExpanded : false);
		} else if (groupPosition == 1) {
			// 我收藏的相册
			RecordSetGroupHeaderLayout layout = (RecordSetGroupHeaderLayout) convertView;
			layout.setData(mCollectList.size(), mGroupData[groupPosition], true, isExpanded);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returns 0 to hide the pinned header, 1 to keep it fixed, or 2 while it is pushed up. The
	 * last-child test runs before the collapsed test. With 3 created records, child 2 of group 0
	 * gives 2 and child 1 gives 1; child -1 of a collapsed group gives 0. An empty group has
	 * childCount - 1 = -1, so child -1 returns 2 even when collapsed.
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);

		if (groupPosition == -1) {
			// 不显示
			return 0;
		} else if (childPosition == childCount - 1) {
			// 被顶上去
			return 2;
		} else if (childPosition == -1 && !mListView.isGroupExpanded(groupPosition)) {
			// 不显示
			return 0;
		} else {
			// 锁定显示
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		if (groupPosition == -1) {
			return;
		}
		String groupData = mGroupData[groupPosition];

		if (groupPosition == 0) {
			// 创建的
			RecordSetGroupHeaderLayout layout = (RecordSetGroupHeaderLayout) header;
			layout.setData(mCreateList.size(), groupData, mIsPermission, mIsPermission);
		} else {
			// 收藏的
			RecordSetGroupHeaderLayout layout = (RecordSetGroupHeaderLayout) header;
			layout.setData(mCollectList.size(), groupData, true, true);
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		mGroupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Group -1 and unset groups both read as 0. The indexOfKey check picks the stored value
		// only for keys that were put.
		if (groupPosition == -1) {
			return 0;
		}
		if (mGroupStatusMap.indexOfKey(groupPosition) >= 0) {
			return mGroupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
