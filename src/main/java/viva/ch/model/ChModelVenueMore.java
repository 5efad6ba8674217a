/*
 * Holds the next page of the venue list; its records use ChModelVenue's hall record type, so they
 * can be added to the first page's list.
 */
package viva.ch.model;

import java.util.List;

/**
 * 场馆页场馆列表的下一页（ChGsonUtil 解析）
 */
public class ChModelVenueMore extends ChModelBase<ChModelVenueMore.DataBean> {

    public static class DataBean {

        private List<ChModelVenue.DataBean.HallListBean.RecordsBean> records;

        public List<ChModelVenue.DataBean.HallListBean.RecordsBean> getRecords() {
            return records;
        }
    }
}
