/*
 * Models a page of works: DataBean extends ChModelFeed.Page with FeedlistBean entries and adds
 * count, and each entry is a ChModelFeed.Group of items with its own id.
 */
package viva.ch.model;

/**
 * 作品列表（ChGsonUtil 解析）
 */
public class ModelPortfolioList extends ChModelBase<ModelPortfolioList.DataBean> {

    public static class DataBean extends ChModelFeed.Page<DataBean.FeedlistBean> {

        /**
         * An int that reads 0 unless set; it is separate from the entries on this page.
         */
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public static class FeedlistBean extends ChModelFeed.Group<FeedlistBean.ItemsBean> {

            private int id;

            public int getId() {
                return id;
            }

            public static class ItemsBean extends ChModelFeed.Item {
            }
        }
    }
}
