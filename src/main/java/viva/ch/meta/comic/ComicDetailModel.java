/*
 * Unwraps "data" itself, then builds a Comic from "comicInfo" and one Chapter for each entry of
 * "chapterList".
 */
package viva.ch.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画详情，由整个应答 {code, data:{comicInfo, chapterList}} 构造（与缓存的应答相同）
 */
public class ComicDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private Comic comicInfo;
    private ArrayList<Chapter> chapterList = new ArrayList<Chapter>();

    public ComicDetailModel(JSONObject jso) throws JSONException {
        // Both "data" and "comicInfo" are required: getJSONObject throws JSONException if either
        // is absent. A missing "chapterList" only leaves the list empty.
        JSONObject data = jso.getJSONObject("data");
        comicInfo = new Comic(data.getJSONObject("comicInfo"));
        JSONArray array = data.optJSONArray("chapterList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject(i) throws if an entry is not an object, which aborts the whole
                // parse.
                chapterList.add(new Chapter(array.getJSONObject(i)));
            }
        }
    }

    public Comic getComicInfo() {
        return comicInfo;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }
}
