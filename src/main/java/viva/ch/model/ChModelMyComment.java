/*
 * Models a page of the user's own comments. DataBean inherits ChModelFeed.Page with FeedlistBean
 * as its entry type. Each entry pairs a timestamp with a card, and the card holds the commenting
 * user and the object that was commented on, so reading a comment's text walks entry → card →
 * commentObject. Every nested bean has public getters and setters, so a parsed entry can also be
 * changed in place after parsing.
 */
package viva.ch.model;

/**
 * 我的评论列表（ChGsonUtil 解析）
 */
public class ChModelMyComment extends ChModelBase<ChModelMyComment.DataBean> {

    public static class DataBean extends ChModelFeed.Page<DataBean.FeedlistBean> {

        /**
         * One entry in the page; its timestamp is a separate field from the commented object's
         * createTime, and nothing here keeps the two equal.
         */
        public static class FeedlistBean {

            /**
             * A long holds values above Integer.MAX_VALUE (2147483647); a 13-digit time would
             * overflow an int field.
             */
            private long timestamp;
            /**
             * Null unless the reply sets it, so check it before calling getCommunityUser or
             * getCommentObject.
             */
            private CommunityMessageCardVoBean communityMessageCardVo;

            public long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public CommunityMessageCardVoBean getCommunityMessageCardVo() {
                return communityMessageCardVo;
            }

            public void setCommunityMessageCardVo(CommunityMessageCardVoBean communityMessageCardVo) {
                this.communityMessageCardVo = communityMessageCardVo;
            }

            public static class CommunityMessageCardVoBean {

                /**
                 * Either of these two parts can be null on its own; check each one before reading
                 * from it.
                 */
                private CommunityUserBean communityUser;
                private CommentObjectBean commentObject;

                public CommunityUserBean getCommunityUser() {
                    return communityUser;
                }

                public void setCommunityUser(CommunityUserBean communityUser) {
                    this.communityUser = communityUser;
                }

                public CommentObjectBean getCommentObject() {
                    return commentObject;
                }

                public void setCommentObject(CommentObjectBean commentObject) {
                    this.commentObject = commentObject;
                }

                /** 键与评论列表的评论人相同 */
                public static class CommunityUserBean extends ChModelComment.DataBean.CommunityUserBean {
                }

                /**
                 * Holds the comment together with the fields that describe what it was written on.
                 * Every field has a setter, so a screen can update one entry without parsing
                 * again.
                 */
                public static class CommentObjectBean {

                    private String content;
                    /**
                     * A long, like the entry's timestamp, so times beyond the int range fit.
                     */
                    private long createTime;
                    /**
                     * A String while the int ids elsewhere are numbers, so compare it with equals
                     * and not ==, and convert it before passing it where an int is expected.
                     */
                    private String objectId;
                    /**
                     * Like status and template, an int that reads 0 unless the reply sets it, so 0
                     * can't be told apart from a missing key.
                     */
                    private int objectType;
                    private String objectTitle;
                    private String objectImg;
                    private int status;
                    /**
                     * tagId and videoId are strings that stay null when the reply omits them.
                     */
                    private String tagId;
                    private String videoId;
                    private String image;
                    /**
                     * Both sizes read 0 unless set, so guard before computing an aspect ratio: 640
                     * / imageHeight throws ArithmeticException for ints when the height is 0.
                     */
                    private int imageWidth;
                    private int imageHeight;
                    /**
                     * Read as a plain number; this class gives it no meaning.
                     */
                    private int template;

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }

                    public long getCreateTime() {
                        return createTime;
                    }

                    public void setCreateTime(long createTime) {
                        this.createTime = createTime;
                    }

                    public String getObjectId() {
                        return objectId;
                    }

                    public void setObjectId(String objectId) {
                        this.objectId = objectId;
                    }

                    public int getObjectType() {
                        return objectType;
                    }

                    public void setObjectType(int objectType) {
                        this.objectType = objectType;
                    }

                    public String getObjectTitle() {
                        return objectTitle;
                    }

                    public void setObjectTitle(String objectTitle) {
                        this.objectTitle = objectTitle;
                    }

                    public String getObjectImg() {
                        return objectImg;
                    }

                    public void setObjectImg(String objectImg) {
                        this.objectImg = objectImg;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }

                    public String getTagId() {
                        return tagId;
                    }

                    public void setTagId(String tagId) {
                        this.tagId = tagId;
                    }

                    public String getVideoId() {
                        return videoId;
                    }

                    public void setVideoId(String videoId) {
                        this.videoId = videoId;
                    }

                    public String getImage() {
                        return image;
                    }

                    public void setImage(String image) {
                        this.image = image;
                    }

                    public int getImageWidth() {
                        return imageWidth;
                    }

                    public void setImageWidth(int imageWidth) {
                        this.imageWidth = imageWidth;
                    }

                    public int getImageHeight() {
                        return imageHeight;
                    }

                    public void setImageHeight(int imageHeight) {
                        this.imageHeight = imageHeight;
                    }

                    public int getTemplate() {
                        return template;
                    }

                    public void setTemplate(int template) {
                        this.template = template;
                    }
                }
            }
        }
    }
}
