/*
 * Parses a JSON array of related galleries into a serializable list of GalleryMeta, with one entry
 * per element, kept in array order.
 */
package viva.ch.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryRelativeList extends ArrayList<GalleryMeta> implements Serializable {
    private static final long serialVersionUID = -8882472618400912067L;

    public GalleryRelativeList(JSONArray ja) throws JSONException {
        // The capacity of 3 only presizes the backing array; longer arrays still make the list
        // grow.
        super(3);
        int pictureCount = ja.length();
        for (int i = 0; i < pictureCount; i++) {
            JSONObject sjo = ja.getJSONObject(i);
            this.add(new GalleryMeta(sjo));
        }
    }

}
