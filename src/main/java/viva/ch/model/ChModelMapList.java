/*
 * Describes the map page's reply as two lists, halls and rallies, whose items share one base bean,
 * so code that places a marker can take either kind as a MapItemBean.
 */
package viva.ch.model;

import java.util.List;

/**
 * 地图页：某位置附近（或按关键字搜索到）的场馆和活动（ChGsonUtil 解析）；
 * distance 为到该位置的距离（米，整数字符串），经纬度为 GCJ-02
 */
public class ChModelMapList extends ChModelBase<ChModelMapList.DataBean> {

    public static class DataBean {

        private List<HallListBean> hallList;
        private List<RallyListBean> rallyList;

        public List<HallListBean> getHallList() {
            return hallList;
        }

        public List<RallyListBean> getRallyList() {
            return rallyList;
        }

        /** 场馆和活动的地图条目共用的键 */
        public static class MapItemBean {

            private int id;
            private String name;
            private String imgs;
            /**
             * Kept as the reply's text, so parse it before comparing or sorting: as strings "1200"
             * sorts before "950", but as numbers 950 comes first.
             */
            private String distance;
            private String latitude;
            private String longitude;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }

            public String getDistance() {
                return distance;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }

        /**
         * An empty subclass that adds no keys; a hall item and a rally item differ only in which
         * list they arrived in.
         */
        public static class HallListBean extends MapItemBean {
        }

        /**
         * Like HallListBean, this adds nothing to MapItemBean.
         */
        public static class RallyListBean extends MapItemBean {
        }
    }
}
