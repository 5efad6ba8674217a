/*
 * Response returned after posting a comment, carrying the new comment's text and message id plus
 * the author's uid and nickname. Its nested types share names with the mine.bean comment classes
 * but are separate, smaller types, so they are not interchangeable.
 */
package viva.ch.model;

/**
 * 发表评论后返回的评论（ChGsonUtil 解析）
 */
public class ChModelCommentDetail extends ChModelBase<ChModelCommentDetail.DataBean> {

    public static class DataBean {

        private CommentObjectBean commentObject;
        private CommunityUserBean communityUser;

        public CommentObjectBean getCommentObject() {
            return commentObject;
        }

        public CommunityUserBean getCommunityUser() {
            return communityUser;
        }

        public static class CommentObjectBean {

            private String content;
            private String communityMessageId;

            public String getContent() {
                return content;
            }

            public String getCommunityMessageId() {
                return communityMessageId;
            }
        }

        public static class CommunityUserBean {

            /**
             * uid is an int here, as in ChModelComment.
             */
            private int uid;
            private String nickName;

            public int getUid() {
                return uid;
            }

            public String getNickName() {
                return nickName;
            }
        }
    }
}
