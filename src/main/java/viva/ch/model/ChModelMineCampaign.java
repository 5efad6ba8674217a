/*
 * Models the reply for the user's registered rallies. Its data holds one records list, and each
 * record combines a rally's display fields with the user's registration for one session.
 */
package viva.ch.model;

import java.util.List;

/**
 * 我的活动（报名记录）列表（ChGsonUtil 解析）。一条记录是报名的活动：id 为活动 id，
 * partyId 为报名的场次，userRegStatus 为报名状态（"0" 未报名、"1" 已报名、"2" 已参加、"-1" 已取消），
 * regStartDate 为秒时间戳字符串，经纬度为 GCJ-02
 */
public class ChModelMineCampaign extends ChModelBase<ChModelMineCampaign.DataBean> {

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {

            /**
             * This names only the rally; pair it with partyId to pick out a single registration.
             */
            private int id;
            private String partyId;
            private String name;
            private String imgs;
            private String address;
            /**
             * Seconds, not milliseconds, so multiply by 1000 before building a java.util.Date:
             * "1500000000" becomes 1500000000000L.
             */
            private String regStartDate;
            /**
             * A text code, so compare it with equals against "1" and the other codes; null means
             * the reply set no value.
             */
            private String userRegStatus;
            private String latitude;
            private String longitude;
            /**
             * An int that reads 0 unless the reply sets it, so a missing venue cannot be told
             * apart from id 0.
             */
            private int hallId;

            public int getId() {
                return id;
            }

            public String getPartyId() {
                return partyId;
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

            public String getRegStartDate() {
                return regStartDate;
            }

            public String getUserRegStatus() {
                return userRegStatus;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getHallId() {
                return hallId;
            }
        }
    }
}
