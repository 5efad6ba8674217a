/*
 * Comment list response whose data is a bare JSON array rather than an object, so D is
 * List<DataBean>. Each comment has an id, text and an author block with uid, nickname and head
 * icon, and every field in both classes has a setter.
 */
package viva.ch.model;

import java.util.List;

/**
 * 评论列表（ChGsonUtil 解析）
 */
public class ChModelComment extends ChModelBase<List<ChModelComment.DataBean>> {

    public static class DataBean {

        /**
         * The comment id is a string while the author uid below is an int.
         */
        private String id;
        private String content;
        /**
         * Null when the author block is missing; check before reading uid or nickname.
         */
        private CommunityUserBean communityUser;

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

        public CommunityUserBean getCommunityUser() {
            return communityUser;
        }

        public void setCommunityUser(CommunityUserBean communityUser) {
            this.communityUser = communityUser;
        }

        public static class CommunityUserBean {

            private int uid;
            private String nickName;
            private String headIcon;

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getHeadIcon() {
                return headIcon;
            }

            public void setHeadIcon(String headIcon) {
                this.headIcon = headIcon;
            }
        }
    }
}
