/*
 * Holds the reply that refreshes the home page's recommended rallies; its data is a single records
 * list that reuses the home model's record type.
 */
package viva.ch.model;

import java.util.List;

/**
 * 首页推荐活动“换一批”（ChGsonUtil 解析）
 */
public class ChModelHomeRandomRally extends ChModelBase<ChModelHomeRandomRally.DataBean> {

    public static class DataBean {

        private List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> records;

        public List<ChModelHome.DataBean.RandomRallyListBean.RecordsBean> getRecords() {
            return records;
        }
    }
}
