/*
 * Turns a JSON array of comic objects into a list of Comic, one per element, in array order.
 */
package viva.ch.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 漫画列表
 */
public class ComicListModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Comic> data = new ArrayList<Comic>();

    /**
     * The array must not be null. Any element that is not an object makes getJSONObject throw
     * JSONException.
     */
    public ComicListModel(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            data.add(new Comic(array.getJSONObject(i)));
        }
    }

    public ArrayList<Comic> getData() {
        return data;
    }
}
