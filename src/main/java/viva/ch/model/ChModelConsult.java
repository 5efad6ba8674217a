/*
 * News list response with one carousel block and a list of template groups. The carousel inherits
 * the items list of the home top banner, and the feed items add no fields to ChModelFeed.Item.
 */
package viva.ch.model;

import java.util.List;

/**
 * 资讯列表：顶部轮播和资讯流（ChGsonUtil 解析）
 */
public class ChModelConsult extends ChModelBase<ChModelConsult.DataBean> {

    public static class DataBean {

        private BannerBean banner;
        private List<FeedlistBean> feedlist;

        public BannerBean getBanner() {
            return banner;
        }

        /**
         * Banner and feed list both have setters, so the parsed data can be replaced afterwards.
         */
        public void setBanner(BannerBean banner) {
            this.banner = banner;
        }

        public List<FeedlistBean> getFeedlist() {
            return feedlist;
        }

        public void setFeedlist(List<FeedlistBean> feedlist) {
            this.feedlist = feedlist;
        }

        /** 键与首页顶部轮播相同 */
        public static class BannerBean extends ChModelHome.DataBean.TopBannerBean {
        }

        public static class FeedlistBean extends ChModelFeed.Group<FeedlistBean.ItemsBean> {

            public static class ItemsBean extends ChModelFeed.Item {
            }
        }
    }
}
