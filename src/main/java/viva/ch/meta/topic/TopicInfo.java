/*
 * Parses one channel page from JSON: id, status, share URL, three timestamps, an optional banner
 * block and three lists of blocks. Every block, banner or list entry, is built by TopicBlock with
 * the same optional ChangeTemplate callback passed in here. The lists are never null after
 * construction, because absent arrays give empty lists. The one-argument constructor delegates
 * with a null callback.
 */
package viva.ch.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道一页的数据：轮播模块、头部模块、漫画模块、内容模块，以及分页用的时间戳。
 */
public class TopicInfo implements Serializable {

    private static final long serialVersionUID = 100035759L;

    private int id;
    private int status;
    private long timestamp;
    private long newsttimestamp;
    private long oldesttimestamp;
    private String shareUrl;
    private TopicBlock bannerBlock;
    private ArrayList<TopicBlock> headerList;
    private ArrayList<TopicBlock> comicData;
    private ArrayList<TopicBlock> topicBlockList;

    public TopicInfo(JSONObject json) {
        this(json, null);
    }

    /**
     * @param changeTemplate 每条内容加入模块前调用，可为 null
     */
    public TopicInfo(JSONObject json, TopicBlock.ChangeTemplate changeTemplate) {
        // There is no null check here, so json must be non-null.
        id = json.optInt("id");
        status = json.optInt("status");
        timestamp = json.optLong("timestamp");
        newsttimestamp = json.optLong("newsttimestamp");
        oldesttimestamp = json.optLong("oldesttimestamp");
        shareUrl = json.optString("shareUrl");
        // The banner is optional: when the key is absent or not an object, bannerBlock stays null
        // and callers must check it.
        JSONObject banner = json.optJSONObject("bannerBlock");
        if (banner != null) {
            bannerBlock = new TopicBlock(banner, changeTemplate);
        }
        // The three lists are parsed in this order, and each uses the same callback.
        headerList = parseBlocks(json.optJSONArray("headerList"), changeTemplate);
        comicData = parseBlocks(json.optJSONArray("comicData"), changeTemplate);
        topicBlockList = parseBlocks(json.optJSONArray("topicBlockList"), changeTemplate);
    }

    /**
     * Shared by the three block lists. For example, an array [object, 5, object] yields two
     * blocks, because optJSONObject returns null for the number and that entry is skipped.
     */
    static ArrayList<TopicBlock> parseBlocks(JSONArray array, TopicBlock.ChangeTemplate changeTemplate) {
        ArrayList<TopicBlock> blocks = new ArrayList<TopicBlock>();
        if (array == null) {
            return blocks;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject block = array.optJSONObject(i);
            if (block != null) {
                blocks.add(new TopicBlock(block, changeTemplate));
            }
        }
        return blocks;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getNewsttimestamp() {
        return newsttimestamp;
    }

    public long getOldesttimestamp() {
        return oldesttimestamp;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public TopicBlock getBannerBlock() {
        return bannerBlock;
    }

    public ArrayList<TopicBlock> getHeaderList() {
        return headerList;
    }

    public ArrayList<TopicBlock> getComicData() {
        return comicData;
    }

    public ArrayList<TopicBlock> getTopicBlockList() {
        return topicBlockList;
    }
}
