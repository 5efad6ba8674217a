/*
 * Adapts a list of CalendarBean items to fixed-height list rows whose root view implements
 * TopicFragmentData and binds each item through getData.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.R;
import viva.ch.bean.CalendarBean;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.util.DeviceUtil;

public class MyCalendarListAdapter extends BaseAdapter {

	private Context context;

	private List<CalendarBean> calendarBeanList;

	private CalendarBean calendarBean;
	
	private int convertViewHight;

	public MyCalendarListAdapter(Context context, List<CalendarBean> calendarBeanList) {
		this.context = context;
		this.calendarBeanList = calendarBeanList;
		// Row height is 60% of the screen width, truncated to int; for a 1080 px wide screen that
		// is 648 px.
		convertViewHight = (int) (DeviceUtil.getScreenWidth(context) * 0.6);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem below returns null for a null or empty list
		// rather than throwing.
		return calendarBeanList == null ? 0 : calendarBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		if (calendarBeanList != null && calendarBeanList.size() > 0) {
			return calendarBeanList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The field keeps only the item most recently bound.
		calendarBean = calendarBeanList.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.template_calendar,null);
			// Height is set only on a newly inflated row; recycled rows keep the height given when
			// they were created.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, convertViewHight));
		}
		((TopicFragmentData) convertView).getData(calendarBean,-1,position);
		return convertView;
	}

}
