/*
 * Builds a chapter's detail object, its image list and its newest-comic list from one JSON object,
 * handing each child object to its own model's constructor. The two lists are created empty at
 * declaration and only appended to, so they are never null even when their keys are absent.
 */
package viva.ch.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节详情：章节信息、图片列表和最新漫画列表
 */
public class ChapterDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private ChapterDetail detail;
    private ArrayList<ChapterItem> items = new ArrayList<ChapterItem>();
    private ArrayList<NewestListItem> newestList = new ArrayList<NewestListItem>();

    public ChapterDetailModel(JSONObject jso) throws JSONException {
        // This key is required: getJSONObject throws JSONException when "detail" is missing or is
        // not an object, and then the whole model fails to build.
        detail = new ChapterDetail(jso.getJSONObject("detail"));
        JSONArray array = jso.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject(i) throws JSONException if an entry is not an object, so one bad
                // entry aborts the whole constructor.
                items.add(new ChapterItem(array.getJSONObject(i)));
            }
        }
        array = jso.optJSONArray("newestList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                newestList.add(new NewestListItem(array.getJSONObject(i)));
            }
        }
    }

    public ChapterDetail getDetail() {
        return detail;
    }

    public ArrayList<ChapterItem> getItems() {
        return items;
    }

    public ArrayList<NewestListItem> getNewestList() {
        return newestList;
    }
}
