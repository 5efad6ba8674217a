/*
 * Holds a content search reply grouped into sections. Data lists ArticleSearchsBean groups, each
 * with an id, a title and its items. Each item reuses ChModelFeed.Item through an empty subclass,
 * so feed code that takes Item can show search hits.
 */
package viva.ch.model;

import java.util.List;

/**
 * 内容搜索结果（ChGsonUtil 解析）
 */
public class ChModelSearchContent extends ChModelBase<ChModelSearchContent.DataBean> {

    public static class DataBean {

        private List<ArticleSearchsBean> articleSearchs;

        public List<ArticleSearchsBean> getArticleSearchs() {
            return articleSearchs;
        }

        public void setArticleSearchs(List<ArticleSearchsBean> articleSearchs) {
            this.articleSearchs = articleSearchs;
        }

        public static class ArticleSearchsBean {

            private int id;
            private String title;
            /**
             * Null when the group has no items key, which differs from an empty list; check for
             * null before iterating.
             */
            private List<ItemsBean> items;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public static class ItemsBean extends ChModelFeed.Item {
            }
        }
    }
}
