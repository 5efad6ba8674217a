/*
 * Sizes a ListView to show all its rows at once by measuring each adapter view and then setting
 * the height explicitly.
 */
package viva.ch.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 通用工具类.
 *
 */
public class ChUtility {
	
	/**
	 * 描述：根据List的数据源动态设置ListView的高度.
	 *
	 * @param listView  the new list view height based on children
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider per item. For example, 3 rows of 50px with a 2px divider give 150 + 2*3
		// = 156.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount()));
		listView.setLayoutParams(params);
	}

}
