/*
 * Parses the nickname-change response: the new nickname and an optional nested task status. A null
 * object leaves both nickName and taskInfo null.
 */
package viva.ch.mine.bean;

import org.json.JSONObject;

/**
 * 修改昵称接口返回的数据：新昵称和改名任务的完成状态
 */
public class ChangeNickNameBean {

    private String nickName;
    private TaskInfo taskInfo;

    public ChangeNickNameBean(JSONObject json) {
        if (json == null) {
            return;
        }
        nickName = json.optString("nickName");
        JSONObject task = json.optJSONObject("taskInfo");
        // taskInfo is built only when "taskInfo" holds a JSON object.
        if (task != null) {
            taskInfo = new TaskInfo(task);
        }
    }

    public String getNickName() {
        return nickName;
    }

    /** 没有任务信息时为 null */
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public static class TaskInfo {
        /* 1 任务完成 */
        private int status;

        public TaskInfo(JSONObject json) {
            // A missing status reads as 0, which is not the completed value 1.
            status = json.optInt("status");
        }

        public int getStatus() {
            return status;
        }
    }
}
