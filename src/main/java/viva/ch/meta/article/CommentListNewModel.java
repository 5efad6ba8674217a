/*
 * Parses one page of article comments from JSON. The outer model reads the total count and walks
 * the item array. Each item builds its own user, comment-info, like and reply sub-models, and
 * ContentMeta.parse turns the mention string into index ranges. Item elements that are not
 * objects, and mention segments with the wrong shape or bad numbers, are dropped without failing
 * the whole parse.
 */
package viva.ch.meta.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.text.TextUtils;

import viva.ch.meta.community.CommentReplyCommentVo;
import viva.ch.meta.community.CommunityCommentInfo;
import viva.ch.meta.community.CommunityUserModel;
import viva.ch.meta.community.LikeInfo;

/**
 * 文章评论列表：评论总数与一页评论
 */
public class CommentListNewModel implements Serializable {

    private static final long serialVersionUID = 3152876590L;

    /**
     * commentCount is taken from the JSON as is; it is not derived from the size of the list.
     */
    private int commentCount;
    /**
     * The list starts empty, so it is null only if setListNewModelItems is given null.
     */
    private ArrayList<CommentListNewModelItem> listNewModelItems = new ArrayList<CommentListNewModelItem>();

    public CommentListNewModel() {
    }

    /**
     * json must not be null: the first optInt call would throw NullPointerException.
     */
    public CommentListNewModel(JSONObject json) {
        commentCount = json.optInt("commentCount");
        // A missing or non-array key leaves the list empty.
        JSONArray array = json.optJSONArray("listNewModelItems");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    listNewModelItems.add(new CommentListNewModelItem(item));
                }
            }
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ArrayList<CommentListNewModelItem> getListNewModelItems() {
        return listNewModelItems;
    }

    public void setListNewModelItems(ArrayList<CommentListNewModelItem> listNewModelItems) {
        this.listNewModelItems = listNewModelItems;
    }

    /**
     * 一条评论：作者、内容、@ 标记、点赞与回复
     */
    public static class CommentListNewModelItem implements Serializable {

        private static final long serialVersionUID = 3152876591L;

        private String id;
        private String content;
        private List<ContentMeta> contentMeta;
        private long createdAt;
        private int stamp;
        /**
         * position is never read from JSON; it stays 0 until setPosition is called.
         */
        private int position;
        private CommunityUserModel communityUser;
        private CommunityCommentInfo communityCommentInfo;
        private LikeInfo likeInfo;
        private CommentReplyCommentVo commentVo;

        public CommentListNewModelItem() {
        }

        /**
         * json must be non-null here too. Each nested object key is optional; when one is absent
         * its field stays null, so callers must null-check the user, comment info, like info and
         * reply.
         */
        public CommentListNewModelItem(JSONObject json) {
            id = json.optString("id");
            content = json.optString("content");
            // A missing key gives an empty string, which parse turns into an empty list, so
            // contentMeta is never null after this constructor.
            contentMeta = ContentMeta.parse(json.optString("contentMeta"));
            createdAt = json.optLong("createdAt");
            // stamp is 0 when the key is missing.
            stamp = json.optInt("stamp");
            JSONObject user = json.optJSONObject("communityUser");
            if (user != null) {
                communityUser = new CommunityUserModel(user);
            }
            JSONObject commentInfo = json.optJSONObject("communityCommentInfo");
            if (commentInfo != null) {
                communityCommentInfo = new CommunityCommentInfo(commentInfo);
            }
            JSONObject like = json.optJSONObject("likeInfo");
            if (like != null) {
                likeInfo = new LikeInfo(like);
            }
            JSONObject vo = json.optJSONObject("commentVo");
            if (vo != null) {
                commentVo = new CommentReplyCommentVo(vo);
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<ContentMeta> getContentMeta() {
            return contentMeta;
        }

        public void setContentMeta(List<ContentMeta> contentMeta) {
            this.contentMeta = contentMeta;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public int getStamp() {
            return stamp;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public CommunityUserModel getCommunityUser() {
            return communityUser;
        }

        public void setCommunityUser(CommunityUserModel communityUser) {
            this.communityUser = communityUser;
        }

        public CommunityCommentInfo getCommunityCommentInfo() {
            return communityCommentInfo;
        }

        public void setCommunityCommentInfo(CommunityCommentInfo communityCommentInfo) {
            this.communityCommentInfo = communityCommentInfo;
        }

        public LikeInfo getLikeInfo() {
            return likeInfo;
        }

        public void setLikeInfo(LikeInfo likeInfo) {
            this.likeInfo = likeInfo;
        }

        public CommentReplyCommentVo getCommentVo() {
            return commentVo;
        }
    }

    /**
     * 评论中 @ 的一段：[startIndex, endIndex) 对应用户 uid
     */
    public static class ContentMeta implements Serializable {

        private static final long serialVersionUID = 3152876592L;

        private int startIndex;
        private int endIndex;
        private long uid;

        /**
         * Values are stored as given: start <= end and bounds inside the comment text are not
         * checked here.
         */
        public ContentMeta(int startIndex, int endIndex, long uid) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.uid = uid;
        }

        /**
         * 解析服务端的 contentMeta："起:止:uid" 以逗号分隔，如 "0:3:1001,5:9:1002"；
         * 格式不对的段跳过。
         */
        public static List<ContentMeta> parse(String text) {
            // Always returns a new mutable list, empty for null or empty input, never null.
            List<ContentMeta> list = new ArrayList<ContentMeta>();
            if (TextUtils.isEmpty(text)) {
                return list;
            }
            // Example: "0:3:1001, 5:9:1002" splits into two segments, and trim lets the space
            // before 5 pass, giving (0,3,1001) and (5,9,1002).
            for (String item : text.split(",")) {
                String[] metas = item.split(":");
                // "0:3" or "0:3:1001:7" has the wrong count and is skipped. "0:3:" also gives only
                // two parts, because split drops trailing empty strings. An empty segment from
                // ",," gives one part and is skipped too.
                if (metas.length != 3) {
                    continue;
                }
                try {
                    // A non-numeric part such as "a:3:1001", or a start or end beyond int range,
                    // throws NumberFormatException. It is caught below, so only that segment is
                    // lost.
                    list.add(new ContentMeta(Integer.parseInt(metas[0].trim()), Integer.parseInt(metas[1].trim()),
                            Long.parseLong(metas[2].trim())));
                } catch (NumberFormatException e) {
                    // The stack trace is printed and parsing carries on with the next segment.
                    e.printStackTrace();
                }
            }
            return list;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public long getUid() {
            return uid;
        }
    }
}
