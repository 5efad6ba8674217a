/*
 * Holds the address of one chapter image, read from the "img" key; a missing key gives an empty
 * string rather than null.
 */
package viva.ch.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 章节中的一张图片
 */
public class ChapterItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String img;

    public ChapterItem(JSONObject jso) {
        img = jso.optString("img");
    }

    public String getImg() {
        return img;
    }
}
