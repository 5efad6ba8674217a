/*
 * Parses the task response into daily and bounty task lists plus a currency total, passing each
 * list to CommonUtils.synAllTask. getData builds a fresh TaskBean instead of filling this one, so
 * callers must use its return value. It returns null for an empty string, or when a required key
 * is missing or has the wrong type, because the strict get calls throw JSONException.
 */
package viva.ch.fragment.me.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.util.CommonUtils;

public class TaskBean implements Serializable {
	private static final long serialVersionUID = -7753246778314391686L;
	public List<EveryDayTask> everydayTaskList;
	public List<RewardTask> rewardTaskList;
	public int currency;

	public TaskBean getData(String mResult)  {

		// The lists are allocated before the empty check, yet an empty input still returns null
		// rather than a bean with empty lists.
		TaskBean taskBean = new TaskBean();
		taskBean.everydayTaskList = new ArrayList<EveryDayTask>();;
		taskBean.rewardTaskList = new ArrayList<RewardTask>();;
		if (TextUtils.isEmpty(mResult)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(mResult);

			JSONArray mDailyTasks = jo.getJSONArray("dailyTasks");
			for (int i = 0; i < mDailyTasks.length(); i++) {
				EveryDayTask everyDayTask = new EveryDayTask();
				// Every field is read with get, so one missing key aborts the whole parse.
				JSONObject everyDayTaskJsonObject = (JSONObject)(mDailyTasks.get(i));
				everyDayTask.id = everyDayTaskJsonObject.getInt("id");
				everyDayTask.title = everyDayTaskJsonObject.getString("title");
				everyDayTask.category = everyDayTaskJsonObject.getInt("category");
				everyDayTask.actionType = everyDayTaskJsonObject.getInt("actionType");
				everyDayTask.actionInfo = everyDayTaskJsonObject.getString("actionInfo");
				everyDayTask.completeCondition = everyDayTaskJsonObject.getInt("completeCondition");
				everyDayTask.completeCount = everyDayTaskJsonObject.getInt("completeCount");
				everyDayTask.awardCount = everyDayTaskJsonObject.getInt("awardCount");
				everyDayTask.status = everyDayTaskJsonObject.getInt("status");
				everyDayTask.awardStatus = everyDayTaskJsonObject.getInt("awardStatus");
				everyDayTask.priority = everyDayTaskJsonObject.getInt("priority");

				taskBean.everydayTaskList.add(everyDayTask);
			}
			// The daily list is synced along with the raw response text, whereas the bounty list
			// below is passed alone; this sync has already run even if a later key fails and null
			// is returned.
			CommonUtils.getCommonInstance().synAllTask(taskBean.everydayTaskList
					, mResult
			);

			JSONArray mBountyTasks = jo.getJSONArray("bountyTasks");
			for (int m = 0; m < mBountyTasks.length(); m++) {
				RewardTask rewordTask = new RewardTask();
				JSONObject rewordTaskJO = (JSONObject)(mBountyTasks.get(m));
				rewordTask.id = rewordTaskJO.getInt("id");
				rewordTask.title = rewordTaskJO.getString("title");
				rewordTask.category = rewordTaskJO.getInt("category");
				rewordTask.actionType = rewordTaskJO.getInt("actionType");
				rewordTask.actionInfo = rewordTaskJO.getString("actionInfo");
				rewordTask.completeCondition = rewordTaskJO.getInt("completeCondition");
				rewordTask.completeCount = rewordTaskJO.getInt("completeCount");
				rewordTask.awardCount = rewordTaskJO.getInt("awardCount");
				rewordTask.status = rewordTaskJO.getInt("status");
				rewordTask.awardStatus = rewordTaskJO.getInt("awardStatus");
				rewordTask.priority = rewordTaskJO.getInt("priority");

				taskBean.rewardTaskList.add(rewordTask);
			}

			CommonUtils.getCommonInstance().synAllTask(taskBean.rewardTaskList);

			// currency is read last; if it is missing, null is returned after both syncs have run.
			taskBean.currency = jo.getInt("currency");

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// Runs only after a successful parse.
		checkLocalData();
		return taskBean;
	}
	
	public void checkLocalData(){
	}

	/**
	 * A non-static inner class, so each instance is tied to the TaskBean that getData was called
	 * on, not to the new taskBean.
	 */
	public class EveryDayTask{
		public int id;
		public String title;
		public int category;
		public int actionType;
		public String actionInfo;
		public int completeCondition;
		public int completeCount;
		public int awardCount;
		public int status;
		public int awardStatus;
		public int priority;
	}

	/**
	 * Holds one bounty task with the same fields as EveryDayTask, filled from "bountyTasks".
	 */
	public class RewardTask{
		public int id;
		public String title;
		public int category;
		public int actionType;
		public String actionInfo;
		public int completeCondition;
		public int completeCount;
		public int awardCount;
		public int status;
		public int awardStatus;
		public int priority;
	}
}
