/*
 * Enrollment detail response: campaign name, fee, address and organizer, the enrolled user's name,
 * phone number and ticket text, a status string and one session with its start and end.
 */
package viva.ch.model;

/**
 * 报名详情（ChGsonUtil 解析）；场次的开始、结束时间为秒时间戳字符串，
 * userRegStatus："1" 已报名，"2" 已参加，"-1" 已取消
 */
public class ChModelEnrollDetail extends ChModelBase<ChModelEnrollDetail.DataBean> {

    public static class DataBean {

        private String name;
        private String fee;
        private String username;
        private String userPhoneNo;
        private String ticketInfo;
        private String address;
        private String organization_name;
        /**
         * Compare with equals against the string codes; a missing key leaves it null, which
         * matches none of them.
         */
        private String userRegStatus;
        private PartyBean party;

        public String getName() {
            return name;
        }

        public String getFee() {
            return fee;
        }

        public String getUsername() {
            return username;
        }

        public String getUserPhoneNo() {
            return userPhoneNo;
        }

        public String getTicketInfo() {
            return ticketInfo;
        }

        public String getAddress() {
            return address;
        }

        public String getOrganization_name() {
            return organization_name;
        }

        public String getUserRegStatus() {
            return userRegStatus;
        }

        public PartyBean getParty() {
            return party;
        }

        public static class PartyBean {

            /**
             * Parse before use: "1700000000" becomes 1700000000L seconds, times 1000 for the
             * milliseconds java.util.Date expects.
             */
            private String startDate;
            private String endDate;

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }
        }
    }
}
