/*
 * Builds the news article model from a JSON response, whether it is wrapped under a data key or
 * given directly. The constructor first creates every holder object and list, then setData fills
 * them. It reads the required article fields and the newest related news first, then the optional
 * parts, each guarded by a has check: the hot list, media fields, brand info with its magazine
 * list, the footer, the tag library and the user flags. Most getters delegate to the parsed
 * NewsMeta or return the filled lists, and getCategory returns 1.
 */
package viva.ch.meta.article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel implements ArticleMoreMetaInterface {

    private static final long serialVersionUID = 433976021362105472L;
    private NewsMeta newsMeta;
    private NewMeta_Brand_Mag newMag;
    private ContentFootVo contentFootVo;
    private List<NewsMeta> relativeLatestNews;
    private List<NewsMeta> relativeHotestNews;
    private List<NewMeta_Mag> relativeMagNews;
    private ArticleTagLib articleTagLib;
    /**
     * These three flags stay 0 unless their keys are present, and their setters let callers change
     * them after parsing.
     */
    private int subscribe;
    private int collection;
    private int userType;



    /**
     * The holders are created before parsing, so getters return empty objects and lists, not null,
     * even when parsing stops early or a section is absent. The one exception is articleTagLib.
     */
    public NewsModel(JSONObject object) {
        contentFootVo = new ContentFootVo();
        newMag = new NewMeta_Brand_Mag();
        newsMeta = new NewsMeta();
        // The capacity of 3 only presizes these lists; they still grow past it.
        relativeHotestNews = new ArrayList<NewsMeta>(3);
        relativeLatestNews = new ArrayList<NewsMeta>(3);
        relativeMagNews = new ArrayList<NewMeta_Mag>(3);
        // If data exists but is not an object, optJSONObject gives null, and setData then skips
        // all parsing and leaves the empty holders.
        if (object.has("data")) {
            setData(object.optJSONObject("data"));
        } else {
            setData(object);
        }
    }

    /**
     * A single try block covers every step, and the exception is only printed. The first required
     * key that is missing, read with getString, getLong or getInt, cancels everything after it and
     * keeps what was already set. For example, a payload without newestList keeps the id, title
     * and counts but skips the hot list, brand, footer, tag library and flags.
     */
    private void setData(JSONObject object) {
        try {
            if (object != null) {
                newsMeta.setId(object.getString("id"));
                newsMeta.setType(object.getString("type"));
                newsMeta.setTitle(object.getString("title"));
                newsMeta.setTime(object.getLong("time"));
                newsMeta.setUrl(object.getString("url"));
                newsMeta.setPriurl(object.getString("priurl"));
                newsMeta.setHot(object.getInt("hot"));
                newsMeta.setCommentCount(object.getInt("commentCount"));
                // optLong gives 0 when uid is absent, so uid is optional, unlike the fields above.
                newsMeta.setUid(object.optLong("uid"));

                parseRelativeNews(object.getJSONArray("newestList"), relativeLatestNews);
                if (object.has("hotestList")) {
                    parseRelativeNews(object.getJSONArray("hotestList"), relativeHotestNews);
                }
                if (object.has("magType")) {
                    newsMeta.setMagType(object.getInt("magType"));
                }
                if (object.has("shareUrl")) {
                    newsMeta.setShareUrl(object.getString("shareUrl"));
                }

                if (object.has("img")) {
                    newsMeta.setImg(object.optString("img"));
                }

                if (object.has("videoId")) {
                    newsMeta.setVideo_id(object.optString("videoId"));
                }

                if (object.has("videoType")) {
                    newsMeta.setVideo_type(object.optInt("videoType"));
                }

                if (object.has("videoDuration")) {
                    newsMeta.setVideo_duration(object.optInt("videoDuration"));
                }

                // parseRelativeNewBrand catches its own errors, so a broken brand block does not
                // stop the optional fields that follow.
                if (object.has("brandInfo")) {
                    parseRelativeNewBrand(object.getJSONObject("brandInfo"), newMag);
                }

                // optJSONObject gives null for a value that is not an object, and
                // parseContentFootVo then leaves the footer empty.
                if (object.has("contentFootVo")) {
                    parseContentFootVo(object.optJSONObject("contentFootVo"), contentFootVo);
                }

                if(object.has("stringId")) {
                    newsMeta.setSid(object.optString("stringId"));
                }
                if(object.has("tagLib")) {
                    // The whole object is passed because parseTagLib looks up tagLib again itself.
                    parseTagLib(object);
                }

                if (object.has("subscribe")) {
                    subscribe = object.optInt("subscribe");
                }
                if (object.has("collection")) {
                    collection = object.optInt("collection");
                }
                if (object.has("userType")) {
                    userType = object.optInt("userType");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * articleTagLib is created only when tagLib is present, so getArticleTagLib returns null for
     * articles without one, and a tagLib that is not an object leaves it empty. A field is set
     * only when its key exists, but a key with a value of the wrong type throws, and setData's
     * catch turns that into the end of parsing.
     */
    private void parseTagLib(JSONObject object)throws JSONException {
        if(object.has("tagLib")) {
            JSONObject tabObject = object.optJSONObject("tagLib");
            articleTagLib = new ArticleTagLib();
            if(tabObject != null) {
                if(tabObject.has("id")) {
                    articleTagLib.setId(tabObject.getInt("id"));
                }
                if(tabObject.has("name")) {
                    articleTagLib.setName(tabObject.getString("name"));
                }
                if(tabObject.has("classifyId")) {
                    articleTagLib.setClassifyId(tabObject.getInt("classifyId"));
                }
                if(tabObject.has("classifyName")) {
                    articleTagLib.setClassifyName(tabObject.getString("classifyName"));
                }
                if(tabObject.has("type")) {
                    articleTagLib.setType(tabObject.getInt("type"));
                }
            }
        }
    }

    /**
     * Appends one NewsMeta per element to the given list, and the eight basic keys are required in
     * each element. One incomplete element throws, but the elements before it stay in the list.
     */
    private void parseRelativeNews(JSONArray ja, List<NewsMeta> relativeList) throws JSONException {
        for (int i = 0; i < ja.length(); i++) {
            NewsMeta relativeMeta = new NewsMeta();
            JSONObject sjo = ja.getJSONObject(i);
            relativeMeta.setId(sjo.getString("id"));
            relativeMeta.setType(sjo.getString("type"));
            relativeMeta.setTitle(sjo.getString("title"));
            relativeMeta.setTime(sjo.getLong("time"));
            relativeMeta.setUrl(sjo.getString("url"));
            relativeMeta.setPriurl(sjo.getString("priurl"));
            relativeMeta.setHot(sjo.getInt("hot"));
            relativeMeta.setCommentCount(sjo.getInt("commentCount"));
            if (sjo.has("img")) {
                relativeMeta.setImg(sjo.optString("img"));
            }
            if (sjo.has("videoId")) {
                relativeMeta.setVideo_id(sjo.optString("videoId"));
            }
            if (sjo.has("videoType")) {
                relativeMeta.setVideo_type(sjo.optInt("videoType"));
            }
            if (sjo.has("videoDuration")) {
                relativeMeta.setVideo_duration(sjo.optInt("videoDuration"));
            }
            if(sjo.has("stringId")) {
                relativeMeta.setSid(sjo.optString("stringId"));
            }

            relativeList.add(relativeMeta);
        }
    }

    /**
     * Fills the brand holder and the shared relativeMagNews list, taking the icon URL from the
     * type key. Errors are caught here, so a partial brand, such as an id with no name, stays
     * partly filled and setData carries on.
     */
    private void parseRelativeNewBrand(JSONObject object, NewMeta_Brand_Mag mag) {
        try {
            mag.setId(object.getString("id"));
            mag.setName(object.getString("name"));
            mag.setIconUrl(object.getString("type"));
            parseRelativeMag(object.getJSONArray("magList"), relativeMagNews);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument leaves the footer empty, and a missing name after a valid id leaves only the
     * id set.
     */
    private void parseContentFootVo(JSONObject contentFootVo, ContentFootVo vo) {
        try {
            if (contentFootVo != null) {
                vo.setId(contentFootVo.getInt("id"));
                vo.setName(contentFootVo.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every magazine entry needs all five keys, and the url key goes into listUrl. Entries parsed
     * before a failing one remain in the list.
     */
    private void parseRelativeMag(JSONArray ja, List<NewMeta_Mag> relativeMagsList) throws JSONException {
        for (int i = 0; i < ja.length(); i++) {
            NewMeta_Mag relativeMagsNews = new NewMeta_Mag();
            JSONObject sjo = ja.getJSONObject(i);
            relativeMagsNews.setId(sjo.getString("id"));
            relativeMagsNews.setCaption(sjo.getString("caption"));
            relativeMagsNews.setImg(sjo.getString("img"));
            relativeMagsNews.setDownType(sjo.getString("downType"));
            relativeMagsNews.setListUrl(sjo.getString("url"));

            relativeMagsList.add(relativeMagsNews);
        }
    }

    public NewsMeta getNewsMeta() {
        return newsMeta;
    }

    public List<NewsMeta> getRelativeLatestNews() {
        return relativeLatestNews;
    }

    public List<NewsMeta> getRelativeHotestNews() {
        return relativeHotestNews;
    }

    public List<NewMeta_Mag> getRelativeMagsNews() {
        return relativeMagNews;
    }

    @Override
    public ArticleTagLib getArticleTagLib() {
        return articleTagLib;
    }

    @Override
    public String getPriurl() {
        return newsMeta.getPriurl();
    }

    @Override
    public int getHot() {
        return newsMeta.getHot();
    }

    /**
     * Returns the same list instance as getRelativeLatestNews.
     */
    @Override
    public List<NewsMeta> getRelativeLatest() {
        return relativeLatestNews;
    }

    @Override
    public List<NewsMeta> getRelativeHotest() {
        return relativeHotestNews;
    }

    /**
     * Writes through to newsMeta, so getHot returns the new value at once.
     */
    @Override
    public void setHot(int hot) {
        newsMeta.setHot(hot);

    }

    @Override
    public String getId() {
        return newsMeta.getId();
    }

    @Override
    public String getType() {
        return newsMeta.getType();
    }

    /**
     * Returns the same list as getRelativeMagsNews, which stays empty unless brandInfo carried a
     * magList.
     */
    @Override
    public List<NewMeta_Mag> getRelativeMag() {
        return relativeMagNews;
    }

    @Override
    public ContentFootVo getContentFootVo() {
        return contentFootVo;
    }

    @Override
    public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
        return newMag;
    }

    @Override
    public int getMagType() {
        return newsMeta.getMagType();
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * A fixed value that tells news models apart from GalleryModel, which returns 2.
     */
    @Override
    public int getCategory() {
        return 1;
    }
}
