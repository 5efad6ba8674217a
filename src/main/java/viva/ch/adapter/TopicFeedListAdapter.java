/*
 * Feeds a list view with topic items, rendering each TopicListItemModel through a custom row view
 * that fills itself from the item's content model. Items live in the adapter's own list, copied
 * from the constructor argument, and the add and remove methods edit that list in place. The
 * caller-supplied topic type is passed to every row along with its position.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topicfeed.TopicContentModel;
import viva.ch.meta.topicfeed.TopicListItemModel;

public class TopicFeedListAdapter extends BaseAdapter {
    private ArrayList<Object> mList = new ArrayList<Object>();
    private Context mContext = null;
    /**
     * Stays -1 when the two-argument constructor is used.
     */
    private int topicType = -1;

    public TopicFeedListAdapter(ArrayList<Object> list, Context ctx) {
        mList.addAll(list);
        mContext = ctx;

    }

    public TopicFeedListAdapter(ArrayList<TopicListItemModel> list, Context ctx, int topicType) {
        mList.addAll(list);
        mContext = ctx;
        this.topicType = topicType;
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void addData(ArrayList<TopicListItemModel> list) {
        if (null == mList) {
            mList = new ArrayList<Object>();
        }

        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void addDataPosition(ArrayList<TopicListItemModel> list, int postion) {
        if (null == mList) {
            mList = new ArrayList<Object>();
        }
        // An index past the end falls back to the front: with 3 items and postion 5 the new items
        // go in at 0. A negative index is not adjusted and makes ArrayList.addAll throw.
        if (postion > mList.size()) {
            postion = 0;
        }

        mList.addAll(postion, list);
        notifyDataSetChanged();
    }

    /**
     * 删除数据
     *
     * @param objlist
     */
    public void removeDataPosition(ArrayList<TopicListItemModel> objlist) {
        if (null != mList) {
            mList.removeAll(objlist);
        }
    }

    /**
     * 添加数据
     *
     * @param obj
     */
    public void addDataPositionSimpleData(TopicListItemModel obj, int postion) {
        if (null == mList) {
            mList = new ArrayList<Object>();
        }
        // Unlike addDataPosition, an index past the end appends: with 3 items and postion 5 the
        // item goes in at 3.
        if (postion > mList.size()) {
            mList.add(mList.size(), obj);
        } else {
            mList.add(postion, obj);
        }

        notifyDataSetChanged();
    }

    /**
     * 删除数据
     *
     * @param obj
     */
    public void removeAdDataPositionSimpleData(TopicListItemModel obj) {

        if (null != mList) {
            // Removes only the first item equal to obj.
            mList.remove(obj);
        }
        notifyDataSetChanged();
    }

    //清空数据
    public void clearData() {
        if (mList != null && !mList.isEmpty())
            mList.clear();
    }

    @Override
    public int getCount() {
        // A null context also reports an empty list, since rows could not be inflated without it.
        if (mList == null || mContext == null) {
            return 0;
        }

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        // Out-of-range positions yield null instead of throwing, e.g. position 3 of a 3-item list.
        if (mList == null || (position + 1) > mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TopicListItemModel entries are rendered; any other entry gets the recycled view
        // back unchanged, which may be null.
        if (getItem(position) != null && getItem(position) instanceof TopicListItemModel) {
            return getTopicFragmentContent(convertView, ((TopicListItemModel) getItem(position)).getModel(), topicType, position);
        }
        return convertView;
    }

    /**
     * 加载专题CONTENT
     *
     * @param convertView
     * @param model
     */
    private View getTopicFragmentContent(View convertView, TopicContentModel model, int topicType, int postion) {
        TopicFragmentData topicFragmentData;
        // A recycled view is reused only if its id is that of the topic content row; the inflated
        // layout's root must implement TopicFragmentData for the cast to succeed.
        if (convertView == null || convertView.getId() != R.id.topic_fragment_contentlinelayout) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
            topicFragmentData = (TopicFragmentData) convertView;

        } else {
            topicFragmentData = (TopicFragmentData) convertView;

        }
        // 调用自定义view的getData方法
        topicFragmentData.getData(model, topicType, postion);
        return convertView;
    }
}
