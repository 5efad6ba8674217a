/*
 * Builds the gallery article model from one JSON object: its metadata, its picture list and two
 * lists of related galleries. The interface getters for priurl, hot, id and type delegate to the
 * GalleryMeta parsed from the same object. Members with no gallery counterpart return null or 0,
 * and getCategory returns 2.
 */
package viva.ch.meta.article;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryModel implements ArticleMoreMetaInterface {

    private static final long serialVersionUID = -749208126835888216L;
    private GalleryMeta galleryData;
    private GalleryList galleryList;       // 图集集合
    private List<GalleryMeta> relativeLatest;
    private List<GalleryMeta> relativeHotest;

    /**
     * All four parses share one try block, and the exception is only printed, so construction
     * still succeeds. A failing step skips the ones after it and leaves their fields null: with no
     * items array, galleryList, relativeLatest and relativeHotest stay null while galleryData is
     * already set.
     */
    public GalleryModel(JSONObject object) {

        try {
            galleryData = new GalleryMeta(object);
            galleryList = new GalleryList(object.getJSONArray("items"));
            relativeLatest = new GalleryRelativeList(object.getJSONArray("newestList"));
            relativeHotest = new GalleryRelativeList(object.getJSONArray("hotestList"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GalleryMeta getGalleryData() {
        return galleryData;
    }

    public GalleryList getGalleryList() {
        return galleryList;
    }

    public void setGalleryList(GalleryList galleryList) {
        this.galleryList = galleryList;
    }

    @Override
    public List<GalleryMeta> getRelativeLatest() {
        return relativeLatest;
    }

    @Override
    public List<GalleryMeta> getRelativeHotest() {
        return relativeHotest;
    }

    /**
     * Reads through galleryData, so this and the other delegating members throw
     * NullPointerException if GalleryMeta construction failed.
     */
    @Override
    public String getPriurl() {
        return galleryData.getPriurl();
    }

    @Override
    public int getHot() {
        return galleryData.getHot();
    }

    @Override
    public void setHot(int hot) {
        galleryData.setHot(hot);
    }

    @Override
    public String getId() {
        return galleryData.getId();
    }

    @Override
    public String getType() {
        return galleryData.getType();
    }

    /**
     * A fixed value that tells this model apart from NewsModel, which returns 1.
     */
    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public ArticleTagLib getArticleTagLib() {
        return null;
    }

    @Override
    public List<NewMeta_Mag> getRelativeMag() {
        return null;
    }

    @Override
    public ContentFootVo getContentFootVo() {
        return null;
    }

    @Override
    public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
        return null;
    }

    @Override
    public int getMagType() {
        return 0;
    }

}
