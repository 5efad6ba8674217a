/*
 * Holds one gallery picture read from a JSON object. The constructor reads only the image and the
 * description, and those two are the only values with getters.
 */
package viva.ch.meta.article;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListItem implements Serializable {
    private static final long serialVersionUID = 3347960071185269568L;
    private String img;
    private String desc;
    private String id;
    private int hot;
    private int action;
    private int status;
    private long time;
    private String title;
    private String subtitle;
    private String source;
    private String stypeid;// 套图id
    private String stypename;// 套图名称
    private int piccount;// 套图总数
    private String ext;
    private String url;
    private String bigimg;
    private String mimg;
    private int imgWidth;// 素材的宽度
    private int imgHeight;// 素材的高度

    /**
     * Both keys are read with optString, so an absent img or desc gives a fallback string instead
     * of throwing, and either key may be missing.
     */
    public GalleryListItem(JSONObject sjo) throws JSONException {
        String oImge = sjo.optString("img");
        String oText = sjo.optString("desc");
        this.img = oImge;
        this.desc = oText;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

}
