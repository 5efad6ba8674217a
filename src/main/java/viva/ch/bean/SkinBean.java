/*
 * Describes one skin resource by file path plus a start and end time, read from JSON or set field
 * by field.
 */
package viva.ch.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 皮肤资源及其生效时段
 */
public class SkinBean implements Serializable {

    private static final long serialVersionUID = 1771339927007L;

    private String filePath;
    private long realStartTime;
    private long realEndTime;

    public SkinBean() {
    }

    public SkinBean(JSONObject json) {
        if (json == null) {
            // Null JSON leaves filePath null and both times 0; missing keys give an empty path and
            // times of 0.
            return;
        }
        filePath = json.optString("filePath");
        // optLong also converts numeric strings, so "1500" reads as 1500.
        realStartTime = json.optLong("realStartTime");
        realEndTime = json.optLong("realEndTime");
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }
}
