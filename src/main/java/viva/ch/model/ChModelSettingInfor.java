/*
 * Holds the user's settings reply. Data wraps one BaseInfoBean with phone, area, birthday and an
 * integrality number, and every field can be read and written.
 */
package viva.ch.model;

/**
 * 个人设置信息（ChGsonUtil 解析）
 */
public class ChModelSettingInfor extends ChModelBase<ChModelSettingInfor.DataBean> {

    public static class DataBean {

        private BaseInfoBean baseInfo;

        public BaseInfoBean getBaseInfo() {
            return baseInfo;
        }

        public void setBaseInfo(BaseInfoBean baseInfo) {
            this.baseInfo = baseInfo;
        }

        public static class BaseInfoBean {

            private String phone;
            /**
             * The field initializers run when the bean is constructed, so area and birthday read
             * "" rather than null until something sets them; phone has no such default and reads
             * null.
             */
            private String area = "";
            private String birthday = "";
            /**
             * An int that reads 0 unless set; no range is checked here.
             */
            private int integrality;

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getArea() {
                return area;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public int getIntegrality() {
                return integrality;
            }

            public void setIntegrality(int integrality) {
                this.integrality = integrality;
            }
        }
    }
}
