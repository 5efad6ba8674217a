/*
 * Models a venue's detail reply. Data holds the venue itself, its rooms and its related rallies.
 * HallBean carries contact, location and status strings plus a list of video sections, and each
 * section is a titled list of items reused from the home banner model. The rally list reuses the
 * campaign detail's related-rally type through an empty subclass.
 */
package viva.ch.model;

import java.util.List;

/**
 * 场馆详情（ChGsonUtil 解析）
 */
public class ChModelVenueDetail extends ChModelBase<ChModelVenueDetail.DataBean> {

    public static class DataBean {

        private HallBean hall;
        /**
         * roomList and rallyList are each null when their key is missing.
         */
        private List<RoomListBean> roomList;
        private List<RallyListBean> rallyList;

        public HallBean getHall() {
            return hall;
        }

        public List<RoomListBean> getRoomList() {
            return roomList;
        }

        public List<RallyListBean> getRallyList() {
            return rallyList;
        }

        public static class HallBean {

            private int id;
            private String name;
            private String imgs;
            private String address;
            private String phoneNo;
            private String openTime;
            /**
             * latitude, longitude and distance are all strings, so parse them before doing any
             * arithmetic.
             */
            private String latitude;
            private String longitude;
            private String distance;
            private String remarks;
            /**
             * A String here, while ChModelVideo's items carry action as an int, so convert before
             * comparing the two.
             */
            private String action;
            /**
             * userCollStatus and userThumpStauts are text codes, so compare them with equals. The
             * field names, spelling included, decide which key fills them.
             */
            private String userCollStatus;
            private String userThumpStauts;
            /**
             * Null when the key is missing and possibly empty when present, so check both before
             * showing video sections.
             */
            private List<VideoListBean> videoList;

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

            public String getPhoneNo() {
                return phoneNo;
            }

            public String getOpenTime() {
                return openTime;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getDistance() {
                return distance;
            }

            public String getRemarks() {
                return remarks;
            }

            public String getAction() {
                return action;
            }

            public String getUserCollStatus() {
                return userCollStatus;
            }

            public String getUserThumpStauts() {
                return userThumpStauts;
            }

            public List<VideoListBean> getVideoList() {
                return videoList;
            }

            public static class VideoListBean {

                private String title;
                /**
                 * Each section's items use the home banner's item type, so banner code can show
                 * them.
                 */
                private List<ChModelHome.DataBean.TopBannerBean.ItemsBean> items;

                public String getTitle() {
                    return title;
                }

                public List<ChModelHome.DataBean.TopBannerBean.ItemsBean> getItems() {
                    return items;
                }
            }
        }

        public static class RoomListBean {

            private String name;
            private String imgs;

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }
        }

        /** 键与活动详情的相关活动相同 */
        public static class RallyListBean extends ChModelCampaignDetail.DataBean.RallyListBean {
        }
    }
}
