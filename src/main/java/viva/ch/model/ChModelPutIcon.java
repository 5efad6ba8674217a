/*
 * Holds the reply to an avatar upload; its data carries one string, headIcon, with a getter and
 * setter.
 */
package viva.ch.model;

/**
 * 上传头像的应答（ChGsonUtil 解析）
 */
public class ChModelPutIcon extends ChModelBase<ChModelPutIcon.DataBean> {

    public static class DataBean {

        private String headIcon;

        public String getHeadIcon() {
            return headIcon;
        }

        public void setHeadIcon(String headIcon) {
            this.headIcon = headIcon;
        }
    }
}
