/*
 * Turns a JSON array of gallery pictures into a serializable list, with one GalleryListItem per
 * array element, kept in array order.
 */
package viva.ch.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryList extends ArrayList<GalleryListItem> implements Serializable {
    private static final long serialVersionUID = -7186935971403806786L;

    /**
     * An element that is not a JSON object makes getJSONObject throw, so the whole construction
     * fails instead of skipping that element.
     */
    public GalleryList(JSONArray ja) throws JSONException {
        int pictureCount = ja.length();
        for (int i = 0; i < pictureCount; i++) {
            JSONObject sjo = ja.getJSONObject(i);
            this.add(new GalleryListItem(sjo));
        }
    }

}
