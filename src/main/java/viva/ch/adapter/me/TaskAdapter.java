/*
 * Expandable list with exactly two groups from a TaskBean: daily tasks (group 0) and reward tasks
 * (group 1). getChildView reads each task's counts and award status to set its action button to
 * claimed, claimable or unfinished. Tapping a claimable button disables it and calls receiveAward,
 * which sends a start code, requests the task endpoint and reports one outcome code to the
 * handler. setData swaps the TaskBean and redraws.
 */
package viva.ch.adapter.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.net.HttpURLConnection;

import viva.ch.R;
import viva.ch.fragment.me.data.TaskBean;
import viva.ch.fragment.me.data.TaskChangeInfo;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.util.VivaGeneralUtil;

/**
 * 任务列表：组 0 每日任务，组 1 悬赏任务。已完成未领奖的任务可领取奖励，结果经 handler 交给 TaskAcitvity：
 * 250 开始领取，200 领取成功（arg1 组，arg2 行，obj 为 TaskChangeInfo），-7203 任务已下架，-7204 其它失败，404 网络错误.
 */
public class TaskAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private TaskBean mEntity;
    private Handler mHandler;

    public TaskAdapter(Context context, TaskBean entity, Handler handler) {
        this.mContext = context;
        this.mEntity = entity;
        this.mHandler = handler;
    }

    public void setData(TaskBean entity) {
        this.mEntity = entity;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Always two groups, even with no entity; they then simply have no children.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entity or null list gives zero children, so getChild and getChildView are not
        // reached for it.
        if (mEntity == null) {
            return 0;
        }
        if (groupPosition == 0) {
            return mEntity.everydayTaskList == null ? 0 : mEntity.everydayTaskList.size();
        }
        return mEntity.rewardTaskList == null ? 0 : mEntity.rewardTaskList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any group other than 0 is read from the reward list.
        return groupPosition == 0 ? mEntity.everydayTaskList.get(childPosition)
                : mEntity.rewardTaskList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the row index alone, so ids repeat across groups; hasStableIds stays false
        // accordingly.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows ignore selection; only the action button takes taps.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_list_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.task_group_title);
        // Group 0 is labeled daily; every other group is labeled reward.
        title.setText(groupPosition == 0 ? "每日任务" : "悬赏任务");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_list_child_item, parent, false);
        }
        // Final so the click listener below can capture it.
        final int id;
        String title;
        int count, condition, award, awardStatus;
        if (groupPosition == 0) {
            TaskBean.EveryDayTask task = mEntity.everydayTaskList.get(childPosition);
            id = task.id;
            title = task.title;
            count = task.completeCount;
            condition = task.completeCondition;
            award = task.awardCount;
            awardStatus = task.awardStatus;
        } else {
            TaskBean.RewardTask task = mEntity.rewardTaskList.get(childPosition);
            id = task.id;
            title = task.title;
            count = task.completeCount;
            condition = task.completeCondition;
            award = task.awardCount;
            awardStatus = task.awardStatus;
        }
        ((TextView) convertView.findViewById(R.id.task_child_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.task_child_progress)).setText(count + "/" + condition);
        ((TextView) convertView.findViewById(R.id.task_child_award)).setText("+" + award + "金币");
        TextView action = (TextView) convertView.findViewById(R.id.task_child_action);
        // Final copy of the award so the anonymous listener can capture it.
        final int awardCount = award;
        // Claimed status wins even when the progress is met. Otherwise 5/5 or 6/5 shows 领取 and 4/5
        // shows 未完成. Listeners are cleared in the other branches because recycled views would keep
        // a stale one from a different row.
        if (awardStatus == 1) {
            action.setText("已领取");
            action.setEnabled(false);
            action.setOnClickListener(null);
        } else if (count >= condition) {
            action.setText("领取");
            action.setEnabled(true);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled before the request so a second tap cannot send a second claim; it
                    // stays disabled until the row is bound again.
                    v.setEnabled(false);
                    receiveAward(id, groupPosition, childPosition, awardCount);
                }
            });
        } else {
            action.setText("未完成");
            action.setEnabled(false);
            action.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 领取一个任务的奖励：任务接口带上 taskId、taskType.
     */
    private void receiveAward(int taskId, final int type, final int position, final int awardCount) {
        // 250 signals that a claim has started, before any network work.
        mHandler.sendEmptyMessage(250);
        // The group index doubles as the task type: 0 daily, 1 reward.
        String url = HttpHelper.URL_GET_MY_TASK + HttpReq.addTaskParams(mContext, taskId, type);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                Message msg = Message.obtain();
                // 404 is the default, so a null response, a non-200 status or a null body all
                // report as a network error.
                msg.what = 404;
                if (response != null && response.getResponseCode() == HttpURLConnection.HTTP_OK && response.getBytes() != null) {
                    try {
                        JSONObject obj = new JSONObject(new String(response.getBytes(), "UTF-8"));
                        int code = obj.optInt("code", -1);
                        // A missing code reads as -1 and reports -7204; -7203 passes through and
                        // every other non-zero code becomes -7204.
                        if (code == 0) {
                            TaskChangeInfo info = new TaskChangeInfo();
                            JSONObject data = obj.optJSONObject("data");
                            // Currency comes from data and is 0 when data is absent; the award
                            // amount is the one shown on the row when it was tapped.
                            info.currency = data == null ? 0 : data.optInt("currency");
                            info.awardCount = awardCount;
                            msg.what = 200;
                            // Group and row let the handler locate the claimed task.
                            msg.arg1 = type;
                            msg.arg2 = position;
                            msg.obj = info;
                        } else {
                            msg.what = code == -7203 ? -7203 : -7204;
                        }
                    } catch (Exception e) {
                        // Unparsable JSON counts as a generic failure rather than a network error.
                        msg.what = -7204;
                    }
                }
                // Every path through the callback ends here, so each completed request yields
                // exactly one result message.
                mHandler.sendMessage(msg);
            }
        });
        VivaGeneralUtil.sendHttpRequest(mContext, request);
    }
}
