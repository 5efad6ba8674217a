/*
 * Adapts a list of subscription sets to an expandable list: each set is a group, and its
 * subscriptions are the child rows. Each child row shows a logo sized to the screen width, a name,
 * a grouped subscriber count and a checkbox. A checkbox click calls the current user's subscribe
 * or unSubscribe; a result of 1 updates the row and the child's count in place and sends a
 * pingback event, while any other result puts the checkbox back as it was. A click elsewhere on
 * the row opens a detail page and also logs a pingback. syncData reloads the user's subscription
 * list along with the data and redraws, while setData only swaps the list.
 */
package viva.ch.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;

public class DiscoverDetailExpandableAdapter extends BaseExpandableListAdapter {

	ArrayList<SubscriptionSet> mData;

	Activity mContext;

	ArrayList<Subscription> mySub;

	/**
	 * Screen width in pixels, read once in the constructor; calImage sizes every child logo from
	 * it.
	 */
	private int width;

	private FragmentManager fragmentManager;

	public DiscoverDetailExpandableAdapter(Activity context,
			ArrayList<SubscriptionSet> data, FragmentManager fragmentManager) {
		mData = data;
		mContext = context;
		mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.fragmentManager = fragmentManager;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		width = dm.widthPixels;

	}

	/**
	 * Replaces the data and calls notifyDataSetChanged, so the list rebuilds its rows from the new
	 * sets.
	 */
	public void syncData(ArrayList<SubscriptionSet> data) {
		mySub = VivaApplication.getUser(mContext).getmSubScription();
		mData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts a grouping separator every three digits using the default locale's symbols; in an
	 * English locale, 1234567 becomes "1,234,567".
	 */
	private String initCount(int count) {
		DecimalFormat df = new DecimalFormat("##,###,###");
		return df.format(count);

	}

	/**
	 * Type 1 opens InterestActivity and every other type opens PersonalHomePageActivity. Either
	 * way an event is logged with the name in e44 and "id_type" in e48, so id 5 with type 2 gives
	 * "5_2".
	 */
	private OnClickListener getOnClickListener(final Subscription subscription) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (subscription.getType() == 1) {
					InterestActivity.invoke(mContext, subscription.getId(),
							subscription.getType(), subscription.getUser_id(), 1,
							"");
				} else {
					PersonalHomePageActivity.invoke(mContext,
							subscription.getId(), subscription.getType(),
							subscription.getUser_id(), 2);
				}
				PingBackBean pingbackbean = new PingBackBean("011020012", "",
						"01102", "");
				PingBackExtra ex = new PingBackExtra();
				ex.setMap("e44", subscription.getName());
				ex.setMap("e48",
						subscription.getId() + "_" + subscription.getType());
				pingbackbean.setJsonBeanExtra(ex);
				PingBackUtil.JsonToString(pingbackbean, mContext);

			}
		};
	}

	/**
	 * Unlike syncData, this does not call notifyDataSetChanged, so the caller must trigger a
	 * redraw itself.
	 */
	public void setData(ArrayList<SubscriptionSet> data) {
		mData = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getChildren().get(childPosition);// 获取子元素
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Declared final because the checkbox listener below captures it to update this row's
		// views.
		final DetailItem finalDetailItem;
		final Subscription child = (Subscription) getChild(groupPosition,
				childPosition);

		// A new row is inflated and its views are looked up once, then kept in the tag; recycled
		// rows reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			finalDetailItem = new DetailItem();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_expand_detail_item, null);

			finalDetailItem.title = (TextView) convertView
					.findViewById(R.id.discover_detail_detail_title);
			finalDetailItem.count = (TextView) convertView
					.findViewById(R.id.discover_detail_detail_count);
			finalDetailItem.isSub = (CheckBox) convertView
					.findViewById(R.id.discover_detail_detail_istrue);
			finalDetailItem.mag = (ImageView) convertView
					.findViewById(R.id.discover_detail_detail_mag);

			convertView.setTag(finalDetailItem);

		} else {
			finalDetailItem = (DetailItem) convertView.getTag();
		}

		// Runs on every bind, so recycled rows also get the screen-based size before the logo
		// loads.
		calImage(finalDetailItem.mag);

		GlideUtil.loadImage(mContext, child.getLogo(), 0.1f, 1,
				finalDetailItem.mag, null);
		
		finalDetailItem.title.setText(child.getName());

		// A negative count is shown as 0 rather than as a negative number.
		if (child.getSubcount() < 0)
			finalDetailItem.count.setText("0"
					+ mContext.getResources().getString(R.string.sub_count));
		else
			finalDetailItem.count.setText(initCount(child.getSubcount())
					+ mContext.getResources().getString(R.string.sub_count));

		if (child.isIssubscribed()) {
			finalDetailItem.title.setSelected(true);
			finalDetailItem.isSub.setChecked(true);
		} else {
			finalDetailItem.title.setSelected(false);
			finalDetailItem.isSub.setChecked(false);
		}

		// A new listener is set on every bind, so a recycled row always acts on the child it
		// currently shows and not on an earlier one.
		finalDetailItem.isSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!child.isIssubscribed()) {

					// A CheckBox has already toggled itself by the time onClick runs. A result of
					// 1 keeps the checked state; any other result unchecks it again.
					if (VivaApplication.getUser(mContext).subscribe(child,
							mContext, fragmentManager) == 1) {
						finalDetailItem.isSub.setChecked(true);
						finalDetailItem.title.setSelected(true);
						// The count is raised on the child object itself, so the new value
						// survives when the row is rebound.
						child.setSubcount(child.getSubcount() + 1);

						finalDetailItem.count.setText(initCount(child
								.getSubcount())
								+ mContext.getString(R.string.sub_count));

						PingBackBean pingbackbean = null;
						PingBackExtra ex = new PingBackExtra();
						ex.setMap("e44", child.getName());
						ex.setMap("e45", groupPosition + "_" + childPosition);
						ex.setMap("e48", child.getId() + "_" + child.getType());

						// Only types 1, 2 and 8 get an event id. e45 holds "group_child", so group
						// 0, child 3 gives "0_3".
						switch (child.getType()) {
						case 1:
							pingbackbean = new PingBackBean("011020006", "",
									"01102", "");
							pingbackbean.setJsonBeanExtra(ex);
							break;
						case 2:
							pingbackbean = new PingBackBean("011020010", "",
									"01102", "");
							pingbackbean.setJsonBeanExtra(ex);
							break;
						case 8:
							pingbackbean = new PingBackBean("011020013", "",
									"01102", "");
							pingbackbean.setJsonBeanExtra(ex);
							break;

						default:
							break;
						}

						PingBackUtil.JsonToString(pingbackbean, mContext);
					} else {
						finalDetailItem.isSub.setChecked(false);
						finalDetailItem.title.setSelected(false);
					}

				} else if (VivaApplication.getUser(mContext).unSubscribe(child,
						mContext) == 1) {
					finalDetailItem.isSub.setChecked(false);
					finalDetailItem.title.setSelected(false);
					child.setSubcount(child.getSubcount() - 1);

					// Negative counts are shown as 0, as they are in the initial bind.
					if (child.getSubcount() < 0)
						finalDetailItem.count.setText("0"
								+ mContext.getString(R.string.sub_count));
					else
						finalDetailItem.count.setText(initCount(child
								.getSubcount())
								+ mContext.getString(R.string.sub_count));

					PingBackBean pingbackbean = null;

					PingBackExtra ex = new PingBackExtra();
					ex.setMap("e44", child.getName());
					ex.setMap("e45", groupPosition + "_" + childPosition);
					ex.setMap("e48", child.getId() + "_" + child.getType());

					switch (child.getType()) {
					case 1:
						pingbackbean = new PingBackBean("011020007", "",
								"01102", "");
						pingbackbean.setJsonBeanExtra(ex);
						break;
					case 2:
						pingbackbean = new PingBackBean("011020011", "",
								"01102", "");
						pingbackbean.setJsonBeanExtra(ex);
						break;
					case 8:
						pingbackbean = new PingBackBean("011020014", "",
								"01102", "");
						pingbackbean.setJsonBeanExtra(ex);
						break;

					default:
						break;
					}

					PingBackUtil.JsonToString(pingbackbean, mContext);

				} else {
					// The click had unchecked the box, so a failed unsubscribe checks it again to
					// match the unchanged state.
					finalDetailItem.isSub.setChecked(true);
					finalDetailItem.title.setSelected(true);
				}
			}
		});

		// The whole row opens the detail page; the checkbox has its own listener.
		convertView.setOnClickListener(getOnClickListener(child));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TitleItem tItem;
		if (convertView == null) {
			tItem = new TitleItem();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_detail_title_item, null);
			tItem.title = (TextView) convertView
					.findViewById(R.id.discover_detail_title);
			tItem.imageView = (ImageView) convertView
					.findViewById(R.id.discover_expand);

			convertView.setTag(tItem);
		} else {
			tItem = (TitleItem) convertView.getTag();
		}

		SubscriptionSet sub = (SubscriptionSet) getGroup(groupPosition);
		tItem.title.setText(sub.getName());
		if (isExpanded) {
			tItem.imageView.setImageResource(R.drawable.discover_expand_yes);
			tItem.title.setSelected(true);
		} else {
			tItem.imageView.setImageResource(R.drawable.discover_expand_no);
			tItem.title.setSelected(false);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so clicks are handled only by the listeners set in
		// getChildView.
		return false;
	}

	/**
	 * The width is 13% of the screen and the height is 1.33 times that width. On a 1080-pixel
	 * screen, 140.4 truncates to 140 and 186.2 truncates to 186.
	 */
	private void calImage(ImageView iv) {
		LayoutParams layoutParams = iv.getLayoutParams();
		layoutParams.width = (int) (width * 0.13);
		layoutParams.height = (int) ((layoutParams.width) * 1.33);
		iv.setLayoutParams(layoutParams);
	}

	/**
	 * View holder stored in each child row's tag by getChildView.
	 */
	class DetailItem {
		TextView title;
		TextView count;
		ImageView mag;
		CheckBox isSub;
	}

	/**
	 * View holder stored in each group row's tag by getGroupView.
	 */
	class TitleItem {
		TextView title;
		ImageView imageView;
	}
}
