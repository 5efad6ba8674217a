/*
 * Represents one feed item, filled from server JSON, from a topic content model or from a video
 * list bean, and written back out with toJson. JSON parsing goes through the one-argument
 * constructor. The block constructors chain onto it and then overwrite template, blockid, count
 * and tagId with values supplied by the enclosing block. toJson writes every parsed key except
 * userInfo under the same names, so its output can be read again by this class or by
 * SearchResultTwoModel. Client-side state is never written, and setters let the UI change items in
 * place.
 */
package viva.ch.meta.topic;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.solnorix.model.AdData;

import viva.ch.bean.UserInfo;
import viva.ch.meta.topicfeed.TopicContentModel;

/**
 * 频道、专题中的一条内容（文章、图集、视频、频道入口等）。
 */
public class TopicItem implements Serializable {

    private static final long serialVersionUID = 100035758L;

    private int id;
    private int template;
    private int action;
    private int stypeid;
    private String stypename;
    private String title;
    private String subtitle;
    private String desc;
    private String img;
    private String bigimg;
    private String mimg;
    private String image02;
    private String image03;
    private int imgwidth;
    private int imgheight;
    private int piccount;
    private String url;
    private String fileurl;
    private String source;
    private String ext;
    private String channels;
    private int hot;
    private int status;
    private int coner;
    private int count;
    private int docs;
    private int subCount;
    private int followCount;
    private int commentCount;
    private int isAnonymous;
    private int isFollowed;
    private int uid;
    private int tagId;
    private long time;
    private boolean artificial;
    /**
     * Never read from JSON; it is set only by the block constructors or setBlockid.
     */
    private String blockid;
    /**
     * collect, isread, showCollect, checked and showNewMessage are client-side flags: none is
     * parsed or serialized, and all start false.
     */
    private boolean collect;
    private boolean isread;
    private boolean showCollect;
    private boolean checked;
    private boolean showNewMessage;
    /**
     * Non-null only for items built from a TopicContentModel.
     */
    private TopicContentModel contentModel;
    private UserInfo userInfo;
    /**
     * Never parsed or serialized; set only through setAdData.
     */
    private AdData adData;

    /**
     * Leaves every field at its default so items can be built in code through setters.
     */
    public TopicItem() {
    }

    public TopicItem(JSONObject json) {
        // A null object leaves every field at its default, as the empty constructor does.
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        template = json.optInt("template");
        action = json.optInt("action");
        stypeid = json.optInt("stypeid");
        stypename = json.optString("stypename");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        desc = json.optString("desc");
        img = json.optString("img");
        bigimg = json.optString("bigimg");
        mimg = json.optString("mimg");
        image02 = json.optString("image02");
        image03 = json.optString("image03");
        imgwidth = json.optInt("imgwidth");
        imgheight = json.optInt("imgheight");
        piccount = json.optInt("piccount");
        url = json.optString("url");
        fileurl = json.optString("fileurl");
        source = json.optString("source");
        ext = json.optString("ext");
        channels = json.optString("channels");
        hot = json.optInt("hot");
        status = json.optInt("status");
        coner = json.optInt("coner");
        count = json.optInt("count");
        docs = json.optInt("docs");
        subCount = json.optInt("subCount");
        followCount = json.optInt("followCount");
        commentCount = json.optInt("commentCount");
        isAnonymous = json.optInt("isAnonymous");
        isFollowed = json.optInt("isFollowed");
        uid = json.optInt("uid");
        tagId = json.optInt("tagId");
        time = json.optLong("time");
        // optBoolean yields true only for a boolean true or the string "true" in any case;
        // anything else, including a missing key, gives false.
        artificial = json.optBoolean("artificial");
        // userInfo stays null unless the key holds a JSON object.
        JSONObject user = json.optJSONObject("userInfo");
        if (user != null) {
            userInfo = new UserInfo(user);
        }
    }

    /**
     * 模块中的内容：模板取模块的模板
     */
    public TopicItem(JSONObject json, int template, String blockid) {
        // The block's values override the item's own. For example, an item with "template":3
        // placed in a block with template 7 ends up with template 7.
        this(json);
        this.template = template;
        this.blockid = blockid;
    }

    public TopicItem(JSONObject json, int template, String name, String more, String blockid, int count) {
        // The name and more arguments are accepted but not stored. Only count overrides the parsed
        // value.
        this(json, template, blockid);
        this.count = count;
    }

    public TopicItem(JSONObject json, int template, String name, String more, String blockid, int count, int tagId) {
        this(json, template, name, more, blockid, count);
        // The block's tagId replaces any tagId parsed from the item JSON.
        this.tagId = tagId;
    }

    public TopicItem(TopicContentModel contentModel) {
        // Only the content model is set: id and counts stay 0 and strings stay null.
        this.contentModel = contentModel;
    }

    /**
     * 视听页（ChItemLLVideo）中一条视频内容
     */
    public TopicItem(viva.ch.model.ChModelVideo.DataBean.ChannelListBean.RecordsBean.ItemsBean item) {
        // Only these eleven fields are copied from the video bean. The others keep their defaults,
        // including template 0 and a null stypename.
        id = item.getId();
        action = item.getAction();
        title = item.getTitle();
        desc = item.getDesc();
        img = item.getImg();
        url = item.getUrl();
        fileurl = item.getFileurl();
        ext = item.getExt();
        status = item.getStatus();
        subCount = item.getSubCount();
        time = item.getTime();
    }

    public JSONObject toJson() {
        // Each field goes under the same key the JSON constructor reads, so toJson followed by new
        // TopicItem(json) round-trips every parsed field except userInfo. Null strings are removed
        // by put rather than written, so readers see a missing key and fall back to their own
        // defaults.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("template", template);
            json.put("action", action);
            json.put("stypeid", stypeid);
            json.put("stypename", stypename);
            json.put("title", title);
            json.put("subtitle", subtitle);
            json.put("desc", desc);
            json.put("img", img);
            json.put("bigimg", bigimg);
            json.put("mimg", mimg);
            json.put("image02", image02);
            json.put("image03", image03);
            json.put("imgwidth", imgwidth);
            json.put("imgheight", imgheight);
            json.put("piccount", piccount);
            json.put("url", url);
            json.put("fileurl", fileurl);
            json.put("source", source);
            json.put("ext", ext);
            json.put("channels", channels);
            json.put("hot", hot);
            json.put("status", status);
            json.put("coner", coner);
            json.put("count", count);
            json.put("docs", docs);
            json.put("subCount", subCount);
            json.put("followCount", followCount);
            json.put("commentCount", commentCount);
            json.put("isAnonymous", isAnonymous);
            json.put("isFollowed", isFollowed);
            json.put("uid", uid);
            json.put("tagId", tagId);
            json.put("time", time);
            json.put("artificial", artificial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getStypeid() {
        return stypeid;
    }

    public void setStypeid(int stypeid) {
        this.stypeid = stypeid;
    }

    public String getStypename() {
        return stypename;
    }

    public void setStypename(String stypename) {
        this.stypename = stypename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }

    public String getMimg() {
        return mimg;
    }

    public void setMimg(String mimg) {
        this.mimg = mimg;
    }

    public String getImage02() {
        return image02;
    }

    public void setImage02(String image02) {
        this.image02 = image02;
    }

    public String getImage03() {
        return image03;
    }

    public void setImage03(String image03) {
        this.image03 = image03;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(int imgwidth) {
        this.imgwidth = imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public void setImgheight(int imgheight) {
        this.imgheight = imgheight;
    }

    public int getPiccount() {
        return piccount;
    }

    public void setPiccount(int piccount) {
        this.piccount = piccount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getConer() {
        return coner;
    }

    public void setConer(int coner) {
        this.coner = coner;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDocs() {
        return docs;
    }

    public void setDocs(int docs) {
        this.docs = docs;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    /**
     * commentCount and isAnonymous have setters but no getters here; their values still leave the
     * object through toJson.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * artificial has no setter and changes only through parsing.
     */
    public boolean isArtificial() {
        return artificial;
    }

    public String getBlockid() {
        return blockid;
    }

    public void setBlockid(String blockid) {
        this.blockid = blockid;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public boolean isShowCollect() {
        return showCollect;
    }

    public void setShowCollect(boolean showCollect) {
        this.showCollect = showCollect;
    }

    /**
     * checked and showNewMessage can be set but are not read anywhere in this class.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setShowNewMessage(boolean showNewMessage) {
        this.showNewMessage = showNewMessage;
    }

    public TopicContentModel getContentModel() {
        return contentModel;
    }

    /**
     * Null when the JSON had no userInfo object or the item was built without JSON.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }
}
