/*
 * Holds a rally search reply whose records subclass the home page's rally record, so any code that
 * accepts RecordsBeanX also accepts these hits.
 */
package viva.ch.model;

import java.util.List;

/**
 * 活动搜索结果（ChGsonUtil 解析）
 */
public class ChModelSearchCampaign extends ChModelBase<ChModelSearchCampaign.DataBean> {

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /** 键与首页活动列表的记录相同 */
        public static class RecordsBean extends ChModelHome.DataBean.RallyListBean.RecordsBeanX {
        }
    }
}
