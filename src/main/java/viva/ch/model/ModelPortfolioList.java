package viva.ch.model;

import java.util.List;

/**
 * 作品列表（ChGsonUtil 解析）
 */
public class ModelPortfolioList {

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

        private int count;
        private List<FeedlistBean> feedlist;
        private long oldTimestamp;
        private long newTimestamp;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<FeedlistBean> getFeedlist() {
            return feedlist;
        }

        public void setFeedlist(List<FeedlistBean> feedlist) {
            this.feedlist = feedlist;
        }

        public long getOldTimestamp() {
            return oldTimestamp;
        }

        public void setOldTimestamp(long oldTimestamp) {
            this.oldTimestamp = oldTimestamp;
        }

        public long getNewTimestamp() {
            return newTimestamp;
        }

        public void setNewTimestamp(long newTimestamp) {
            this.newTimestamp = newTimestamp;
        }

        public static class FeedlistBean {

            private int id;
            private int templet;
            private List<ItemsBean> items;

            public int getId() {
                return id;
            }

            public int getTemplet() {
                return templet;
            }

            public void setTemplet(int templet) {
                this.templet = templet;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public void setItems(List<ItemsBean> items) {
                this.items = items;
            }

            public static class ItemsBean {

                private int id;
                private String title;
                private String img;
                private int hot;
                private String fileurl;
                private int status;
                private long time;
                private String desc;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getImg() {
                    return img;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public int getHot() {
                    return hot;
                }

                public void setHot(int hot) {
                    this.hot = hot;
                }

                public String getFileurl() {
                    return fileurl;
                }

                public void setFileurl(String fileurl) {
                    this.fileurl = fileurl;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public long getTime() {
                    return time;
                }

                public void setTime(long time) {
                    this.time = time;
                }

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }
        }
    }
}
