package viva.ch.model;

import java.util.List;

/**
 * 活动搜索结果（ChGsonUtil 解析）
 */
public class ChModelSearchCampaign {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public static class RecordsBean {

            private int id;
            private String name;
            private String imgs;
            private String address;
            private String canbeRegStatus;
            private String processStatus;
            private String userRegStatus;
            private String patternTemplateType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImgs() {
                return imgs;
            }

            public void setImgs(String imgs) {
                this.imgs = imgs;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getCanbeRegStatus() {
                return canbeRegStatus;
            }

            public void setCanbeRegStatus(String canbeRegStatus) {
                this.canbeRegStatus = canbeRegStatus;
            }

            public String getProcessStatus() {
                return processStatus;
            }

            public void setProcessStatus(String processStatus) {
                this.processStatus = processStatus;
            }

            public String getUserRegStatus() {
                return userRegStatus;
            }

            public void setUserRegStatus(String userRegStatus) {
                this.userRegStatus = userRegStatus;
            }

            public String getPatternTemplateType() {
                return patternTemplateType;
            }

            public void setPatternTemplateType(String patternTemplateType) {
                this.patternTemplateType = patternTemplateType;
            }
        }
    }
}
