/*
 * Holds update information parsed once from JSON and exposed through getters only: a flag, two
 * type codes, version, link, message text and a list of picture strings.
 */
package viva.ch.meta.me;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 升级信息
 */
public class UpdateInfoModel implements Serializable {

    private static final long serialVersionUID = 2943816385007L;

    private boolean upd;
    private int type;
    private int dataType;
    private String version;
    private String url;
    private String msg;
    private ArrayList<String> picList;

    public UpdateInfoModel(JSONObject json) {
        if (json == null) {
            return;
        }
        upd = json.optBoolean("upd");
        type = json.optInt("type");
        dataType = json.optInt("dataType");
        version = json.optString("version");
        url = json.optString("url");
        msg = json.optString("msg");
        // Created before the key is checked, so picList is empty, not null, when "picList" is
        // absent; a null json, though, leaves it null.
        picList = new ArrayList<String>();
        JSONArray array = json.optJSONArray("picList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString never throws, so every array slot adds one entry, keeping indexes
                // aligned with the JSON array.
                picList.add(array.optString(i));
            }
        }
    }

    public boolean isUpd() {
        return upd;
    }

    public int getType() {
        return type;
    }

    public int getDataType() {
        return dataType;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }
}
