/*
 * Response whose data is one list of venue categories, each with an int id, a name and venue
 * records carrying id, name and images.
 */
package viva.ch.model;

import java.util.List;

/**
 * 全部场馆：按场馆分类分组的场馆（ChGsonUtil 解析）
 */
public class ChModelAllVenue extends ChModelBase<ChModelAllVenue.DataBean> {

    public static class DataBean {

        /**
         * Stays null if the response omits the key, so check before iterating.
         */
        private List<HallTypeListBean> hallTypeList;

        public List<HallTypeListBean> getHallTypeList() {
            return hallTypeList;
        }

        public static class HallTypeListBean {

            private int id;
            private String name;
            private List<RecordsBean> records;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<RecordsBean> getRecords() {
                return records;
            }

            /** 键与首页热门场馆相同 */
            public static class RecordsBean extends ChModelHome.DataBean.HotHallListBean {
            }
        }
    }
}
