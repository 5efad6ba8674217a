/*
 * Campaign list for one category, whose records reuse the home page's campaign record type with
 * its name, address and status strings.
 */
package viva.ch.model;

import java.util.List;

/**
 * 活动分类下的活动列表（ChGsonUtil 解析）
 */
public class ChModelCampaignClassifySon extends ChModelBase<ChModelCampaignClassifySon.DataBean> {

    public static class DataBean {

        private List<ChModelHome.DataBean.RallyListBean.RecordsBeanX> records;

        public List<ChModelHome.DataBean.RallyListBean.RecordsBeanX> getRecords() {
            return records;
        }
    }
}
