/*
 * Collected content list built from the shared feed pieces: a timestamp page of template groups
 * whose items add channels, a nickname and subCount to the common item fields.
 */
package viva.ch.model;

/**
 * 收藏的内容（资讯、作品、视频）列表（ChGsonUtil 解析）
 */
public class ChModelCollectContext extends ChModelBase<ChModelCollectContext.DataBean> {

    public static class DataBean extends ChModelFeed.Page<DataBean.FeedlistBean> {

        public static class FeedlistBean extends ChModelFeed.Group<FeedlistBean.ItemsBean> {

            public static class ItemsBean extends ChModelFeed.Item {

                private String channels;
                private String nickname;
                /**
                 * An int that stays 0 when the key is absent.
                 */
                private int subCount;

                public String getChannels() {
                    return channels;
                }

                public String getNickname() {
                    return nickname;
                }

                public int getSubCount() {
                    return subCount;
                }
            }
        }
    }
}
