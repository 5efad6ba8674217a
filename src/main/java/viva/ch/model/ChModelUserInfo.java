/*
 * Holds the logged-in user's reply. Data carries the uid, the tk string, name, portrait, a
 * registerType code and an optional upgrade notice made of a flag, a type and a message.
 */
package viva.ch.model;

/**
 * 登录用户信息（ChGsonUtil 解析）
 */
public class ChModelUserInfo extends ChModelBase<ChModelUserInfo.DataBean> {

    public static class DataBean {

        /**
         * Reads 0 unless the reply sets it, because int fields default to zero.
         */
        private int uid;
        /**
         * Stored exactly as received; this class neither checks it nor renews it.
         */
        private String tk;
        private String name;
        private String portrait;
        // 1 = 未登录（游客）：还没有登录过的 ChUserInfor 也是游客
        private int registerType = 1;
        /**
         * Null when the reply omits it, so check it before calling isIsUpd, getType or getMsg.
         */
        private UpgradeInfoVoBean upgradeInfoVo;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getTk() {
            return tk;
        }

        public void setTk(String tk) {
            this.tk = tk;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getRegisterType() {
            return registerType;
        }

        public void setRegisterType(int registerType) {
            this.registerType = registerType;
        }

        public UpgradeInfoVoBean getUpgradeInfoVo() {
            return upgradeInfoVo;
        }

        public void setUpgradeInfoVo(UpgradeInfoVoBean upgradeInfoVo) {
            this.upgradeInfoVo = upgradeInfoVo;
        }

        public static class UpgradeInfoVoBean {

            private boolean isUpd;
            private int type;
            private String msg;

            /**
             * The getter's name repeats the field's "is", so bean tools see a property named
             * isUpd, not upd.
             */
            public boolean isIsUpd() {
                return isUpd;
            }

            public int getType() {
                return type;
            }

            public String getMsg() {
                return msg;
            }
        }
    }
}
