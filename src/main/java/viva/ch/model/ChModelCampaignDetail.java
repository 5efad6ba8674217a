/*
 * Response for a campaign detail page: the campaign itself, a list of other campaigns and a list
 * of sessions grouped by date. The campaign block carries contact, location, fee and status data,
 * almost all as strings; each session group holds a date stamp and records with an id, an
 * attendance limit and start and end times. Every class exposes getters only, so the data is
 * read-only once parsed.
 */
package viva.ch.model;

import java.util.List;

/**
 * 活动详情（ChGsonUtil 解析）
 */
public class ChModelCampaignDetail extends ChModelBase<ChModelCampaignDetail.DataBean> {

    public static class DataBean {

        /**
         * Single object, not a list; null if the response lacks it.
         */
        private RallyBean rally;
        /**
         * Shorter campaign entries with only id, name, images and start and end dates.
         */
        private List<RallyListBean> rallyList;
        /**
         * Sessions are grouped: each group is keyed by a date stamp and holds the sessions for it.
         */
        private List<PartyListBean> partyList;

        public RallyBean getRally() {
            return rally;
        }

        public List<RallyListBean> getRallyList() {
            return rallyList;
        }

        public List<PartyListBean> getPartyList() {
            return partyList;
        }

        public static class RallyBean {

            /**
             * The campaign id is an int, while the related venue id hallId is held as a string.
             */
            private int id;
            private String name;
            private String imgs;
            private String address;
            private String phoneNo;
            private String fee;
            private String whoCan;
            private String hallId;
            /**
             * Coordinates and distance are strings, so parse them before any numeric use; a
             * malformed value fails at that point, not during deserialization.
             */
            private String latitude;
            private String longitude;
            private String distance;
            private String organization_name;
            private String periodDateStr;
            private String remarks;
            private String action;
            private String applicant;
            /**
             * Status flags are strings, so compare them with equals against string codes, not as
             * integers.
             */
            private String canbeRegStatus;
            private String userCollStatus;
            /**
             * The expiry time is a string too; convert it to a number before comparing it with a
             * clock reading.
             */
            private String expirationTimestamp;
            /**
             * The only list inside the campaign block; null when the key is absent, empty when the
             * server sends [].
             */
            private List<String> rallyTypeNames;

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

            public String getFee() {
                return fee;
            }

            public String getWhoCan() {
                return whoCan;
            }

            public String getHallId() {
                return hallId;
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

            public String getOrganization_name() {
                return organization_name;
            }

            public String getPeriodDateStr() {
                return periodDateStr;
            }

            public String getRemarks() {
                return remarks;
            }

            public String getAction() {
                return action;
            }

            public String getApplicant() {
                return applicant;
            }

            public String getCanbeRegStatus() {
                return canbeRegStatus;
            }

            public String getUserCollStatus() {
                return userCollStatus;
            }

            public String getExpirationTimestamp() {
                return expirationTimestamp;
            }

            public List<String> getRallyTypeNames() {
                return rallyTypeNames;
            }
        }

        public static class RallyListBean {

            private int id;
            private String name;
            private String imgs;
            private String startDate;
            private String endDate;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }
        }

        public static class PartyListBean {

            /**
             * Groups sessions by this date stamp string; each record below also carries its own
             * start and end.
             */
            private String dateTimeStamp;
            private List<RecordsBean> records;

            public String getDateTimeStamp() {
                return dateTimeStamp;
            }

            public List<RecordsBean> getRecords() {
                return records;
            }

            public static class RecordsBean {

                private int id;
                /**
                 * The attendance limit arrives as a string and must be parsed before arithmetic.
                 */
                private String numlimit;
                private String startDate;
                private String endDate;

                public int getId() {
                    return id;
                }

                public String getNumlimit() {
                    return numlimit;
                }

                public String getStartDate() {
                    return startDate;
                }

                public String getEndDate() {
                    return endDate;
                }
            }
        }
    }
}
