/*
 * Models the venue page. Data bundles a banner reused from the home model, the list of venue
 * categories, and three venue lists (top, by position and general), each wrapped in a bean with
 * its own records list. The general list's RecordsBean is the base type: the positioned list
 * extends it with distance, ChModelSearchVenue extends it, and ChModelVenueMore uses it directly.
 * A field added to it therefore shows up in all of them.
 */
package viva.ch.model;

import java.util.List;

/**
 * 场馆页数据（ChGsonUtil 解析）
 */
public class ChModelVenue extends ChModelBase<ChModelVenue.DataBean> {

    public static class DataBean {

        private ChModelHome.DataBean.TopBannerBean topBanner;
        private List<HallTypeListBean> hallTypeList;
        /**
         * The three lists use different record classes: TopHallListBean's RecordsBeanX has
         * rallyCount but no address, while the other two build on HallListBean.RecordsBean.
         */
        private TopHallListBean topHallList;
        private PositionHallListBean positionHallList;
        private HallListBean hallList;

        public ChModelHome.DataBean.TopBannerBean getTopBanner() {
            return topBanner;
        }

        public List<HallTypeListBean> getHallTypeList() {
            return hallTypeList;
        }

        public TopHallListBean getTopHallList() {
            return topHallList;
        }

        public PositionHallListBean getPositionHallList() {
            return positionHallList;
        }

        public HallListBean getHallList() {
            return hallList;
        }

        /**
         * Each category carries only a name here.
         */
        public static class HallTypeListBean {

            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class TopHallListBean {

            private List<RecordsBeanX> records;

            public List<RecordsBeanX> getRecords() {
                return records;
            }

            public static class RecordsBeanX {

                private int id;
                private String name;
                private String imgs;
                /**
                 * Reads 0 both when a venue has no rallies and when the key is missing.
                 */
                private int rallyCount;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getImgs() {
                    return imgs;
                }

                public int getRallyCount() {
                    return rallyCount;
                }
            }
        }

        public static class PositionHallListBean {

            private List<RecordsBeanXX> records;

            public List<RecordsBeanXX> getRecords() {
                return records;
            }

            /** 场馆列表的键加上距离 */
            public static class RecordsBeanXX extends HallListBean.RecordsBean {

                /**
                 * Distance as text: parse it before sorting, because "90" sorts after "1200" as a
                 * string.
                 */
                private String distance;

                public String getDistance() {
                    return distance;
                }
            }
        }

        public static class HallListBean {

            private List<RecordsBean> records;

            public List<RecordsBean> getRecords() {
                return records;
            }

            /**
             * The shared base record; changing its fields also changes the positioned, search and
             * next-page venue records.
             */
            public static class RecordsBean {

                private int id;
                private String name;
                private String imgs;
                private String address;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getImgs() {
                    return imgs;
                }

                public String getAddress() {
                    return address;
                }
            }
        }
    }
}
