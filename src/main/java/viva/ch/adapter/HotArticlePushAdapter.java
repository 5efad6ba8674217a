/*
 * Groups a flat list of topic items into date sections for an expandable list, and delegates each
 * child row to GetViewTypeUtil. appendGroup rebuilds the sections. Items dated today go into a
 * section with an empty name, which is moved to the front and drawn without title or marker;
 * yesterday, other dates and, for one fromWhere value, a catch-all section get visible headers.
 * The TimeLineViewController passed in or created by a constructor is shared with GetViewTypeUtil,
 * and fromWhere also picks the layout code passed for each child.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.bean.HotArticleGroupItem;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.DateUtil;
import viva.ch.util.GetViewTypeUtil;

public class HotArticlePushAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<HotArticleGroupItem> mGroupList;
    private GetViewTypeUtil viewTypeUtil;
    private LayoutInflater layoutInflater;
    private TimeLineViewController controller;
    private int fromWhere;

    /**
     * Creates its own controller from fromWhere, and starts with no sections until appendGroup is
     * called.
     */
    public HotArticlePushAdapter(Context context, int fromWhere) {
        mContext = context;
        mGroupList = new ArrayList<HotArticleGroupItem>();
        viewTypeUtil = new GetViewTypeUtil(context);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fromWhere = fromWhere;
        controller = new TimeLineViewController(fromWhere);
        viewTypeUtil.setTimeLineViewController(controller);
    }

    /**
     * Takes fromWhere from the given controller and groups result at once; a null result leaves
     * the adapter empty.
     */
    public HotArticlePushAdapter(Context context, ArrayList<TopicItem> result, TimeLineViewController controllers) {
        mContext = context;
        mGroupList = new ArrayList<HotArticleGroupItem>();
        viewTypeUtil = new GetViewTypeUtil(context);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fromWhere = -10087;
        this.controller = controllers;
        this.fromWhere = controllers.getFromWhere();
        viewTypeUtil.setTimeLineViewController(controller);

        appendGroup(result);
    }

    public HotArticlePushAdapter(Context context, TimeLineViewController controllers) {
        mContext = context;
        mGroupList = new ArrayList<HotArticleGroupItem>();
        viewTypeUtil = new GetViewTypeUtil(context);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.controller = controllers;
        this.fromWhere = controllers.getFromWhere();
        viewTypeUtil.setTimeLineViewController(controller);
    }

    @Override
    public int getGroupCount() {
        if (mGroupList.size() <= 0) {
            return 0;
        }

        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroupList.size() <= 0) {
            return 0;
        }

        return mGroupList.get(groupPosition).getItemList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHandler {

        TextView title;
        ImageView locationMarker;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHandler viewH = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.timeline_group_item, null);
            viewH = new GroupHandler();
            viewH.title = (TextView) convertView.findViewById(R.id.timeline_list_group_title);
            viewH.locationMarker = (ImageView) convertView.findViewById(R.id.location_marker);
            convertView.setTag(viewH);
        } else {
            viewH = (GroupHandler) convertView.getTag();
        }

        // A section with an empty name, which holds today's items, hides both its title and its
        // location marker; every other section shows them.
        if (mGroupList != null && mGroupList.size() > 0 && mGroupList.get(groupPosition).getGroupName().equals("")) {
            viewH.locationMarker.setVisibility(View.GONE);
            viewH.title.setVisibility(View.GONE);
        } else {
            viewH.locationMarker.setVisibility(View.VISIBLE);
            viewH.title.setVisibility(View.VISIBLE);
        }

        HotArticleGroupItem item = (HotArticleGroupItem) getGroup(groupPosition);
        viewH.title.setText(item.getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TopicItem hotArticlePushItem = (TopicItem) getChild(groupPosition, childPosition);
        View view = null;
        // When fromWhere is -10086, layout code 214 is passed to GetViewTypeUtil; every other
        // value passes 213.
        if (fromWhere == -10086) {
            view = viewTypeUtil.getView(convertView, hotArticlePushItem, 214, childPosition, mContext);
        } else {
            view = viewTypeUtil.getView(convertView, hotArticlePushItem, 213, childPosition, mContext);
        }

        return view;
    }

    /**
     * Replaces all sections with ones built from result, keeping input order both within and
     * across sections, since a section is created the first time its name appears. A null result
     * returns before clearing, so the previous sections stay.
     */
    public void appendGroup(ArrayList<TopicItem> result) {
        if (result == null) {
            return;
        }
        mGroupList.clear();
        for (TopicItem listItem : result) {
            if (listItem.getStypeid() == 5) {
                listItem.setHot(0);
            }

            if (listItem.getStypeid() == 18) {
                listItem.setHot(0);
            }

            // When fromWhere is -10086, the image, hot, corner and status fields are cleared on
            // the item itself, so the caller's objects change too.
            if (fromWhere == -10086) {
                listItem.setImg("");
                listItem.setHot(0);
                listItem.setConer(0);
                listItem.setStatus(0);
            }

            String groupName;
            // Yesterday's items go under 昨天 and today's under an empty name. Items that pass the
            // DateUtil cutoff check go under 之前, but only when fromWhere is -10086. The rest go
            // under month and day without zero padding, for example 3月5日 for March 5.
            if (DateUtil.isYestoday(listItem.getTime())) {
                groupName = "昨天";

            } else if (DateUtil.isToday(listItem.getTime())) {
                groupName = "";
            } else {
                if (fromWhere == -10086 && DateUtil.isBeforeVersion630(listItem.getTime())) {
                    groupName = "之前";
                } else {
                    groupName = DateUtil.parserMonthNoZero(listItem.getTime()) + "月" + DateUtil.parserDayNoZero(listItem.getTime()) + "日";
                }
            }
            ArrayList<TopicItem> listInGroup = getListInGroup(mGroupList, groupName);
            if (null == listInGroup) {
                listInGroup = new ArrayList<TopicItem>();
                HotArticleGroupItem hashText = new HotArticleGroupItem();
                hashText.setGroupName(groupName);
                hashText.setItemList(listInGroup);
                mGroupList.add(hashText);
            }
            listInGroup.add(listItem);
        }
        // 把没有标题放在第一位
        if (mGroupList != null && mGroupList.size() > 0) {
            // Changing mGroupList inside the for-each works only because the method returns right
            // after, before the iterator advances. Only one empty-named section can exist, since
            // getListInGroup reuses sections by name.
            for (HotArticleGroupItem item : mGroupList) {
                if (item.getGroupName().equals("") && mGroupList.indexOf(item) != 0) {
                    mGroupList.remove(item);
                    mGroupList.add(0, item);
                    return;
                }
            }
        }
    }

    /**
     * Linear search for the section with the given name. It returns that section's own item list,
     * so adding to it fills the section, or null when no name matches.
     */
    private ArrayList<TopicItem> getListInGroup(ArrayList<HotArticleGroupItem> data, String hisAdateindex) {
        ArrayList<TopicItem> result = null;
        HotArticleGroupItem item = null;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            if (item.getGroupName().equals(hisAdateindex)) {
                result = item.getItemList();
                break;
            } else {
                continue;
            }
        }
        return result;
    }

    /**
     * Clears and drops the section list. After this call, getGroupCount and the other accessors
     * dereference null, so it belongs only after the adapter is detached.
     */
    public void recycleObject() {
        if (mGroupList != null) {
            mGroupList.clear();
            mGroupList = null;
        }
    }

    /**
     * Returns the adapter's own list rather than a copy; changes made through it show on the next
     * notifyDataSetChanged.
     */
    public ArrayList<HotArticleGroupItem> getmGroupList() {
        return mGroupList;
    }
}
