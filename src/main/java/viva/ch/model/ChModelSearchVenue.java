/*
 * Holds a venue search reply whose records subclass ChModelVenue's hall record, so code that takes
 * that RecordsBean also takes these hits.
 */
package viva.ch.model;

import java.util.List;

/**
 * 场馆搜索结果（ChGsonUtil 解析）
 */
public class ChModelSearchVenue extends ChModelBase<ChModelSearchVenue.DataBean> {

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /** 键与场馆页场馆列表的记录相同 */
        public static class RecordsBean extends ChModelVenue.DataBean.HallListBean.RecordsBean {
        }
    }
}
