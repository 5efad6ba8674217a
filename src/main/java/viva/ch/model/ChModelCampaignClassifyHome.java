/*
 * Response for the campaign category page, holding three lists: category tabs, date filters and
 * type filters. Each entry is an integer key plus a display name, and the type filter inherits the
 * date filter's id and name fields, so both parse from the same keys.
 */
package viva.ch.model;

import java.util.List;

/**
 * 活动分类页：分类标签、时间筛选和类型筛选（ChGsonUtil 解析）
 */
public class ChModelCampaignClassifyHome extends ChModelBase<ChModelCampaignClassifyHome.DataBean> {

    public static class DataBean {

        /**
         * Any of these lists is null when its key is absent.
         */
        private List<RallyTitleListBean> rallyTitleList;
        private List<RallyDateListBean> rallyDateList;
        private List<RallyTypeListBean> rallyTypeList;

        public List<RallyTitleListBean> getRallyTitleList() {
            return rallyTitleList;
        }

        public List<RallyDateListBean> getRallyDateList() {
            return rallyDateList;
        }

        public List<RallyTypeListBean> getRallyTypeList() {
            return rallyTypeList;
        }

        /** 分类标签，serial 为请求活动列表时的 rallyTitleId */
        public static class RallyTitleListBean {

            /**
             * The tab key is named serial rather than id, unlike the two filter types.
             */
            private int serial;
            private String name;

            public int getSerial() {
                return serial;
            }

            public String getName() {
                return name;
            }
        }

        /** 时间筛选，id 为 dateTypeId */
        public static class RallyDateListBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /** 类型筛选，id 为 rallyTypeId */
        public static class RallyTypeListBean extends RallyDateListBean {
        }
    }
}
