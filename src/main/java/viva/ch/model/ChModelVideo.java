/*
 * Models the video page. Data holds a banner reused from the home model and a list of channels;
 * each channel has records and each record has items, so one video is reached as channel → record
 * → item. Items carry ids, text, an image, two link strings, a status, a subCount and a time.
 */
package viva.ch.model;

import java.util.List;

/**
 * 视听页：顶部 banner 和各视频频道（ChGsonUtil 解析）
 */
public class ChModelVideo extends ChModelBase<ChModelVideo.DataBean> {

    public static class DataBean {

        private ChModelHome.DataBean.TopBannerBean banner;
        private List<ChannelListBean> channelList;

        public ChModelHome.DataBean.TopBannerBean getBanner() {
            return banner;
        }

        public List<ChannelListBean> getChannelList() {
            return channelList;
        }

        /**
         * 一个频道：名称（"直播"、"文化"、"生活"、"原创"……）和它的内容
         */
        public static class ChannelListBean {

            /**
             * Reads 0 unless the reply sets it.
             */
            private int id;
            private String name;
            private List<RecordsBean> records;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<RecordsBean> getRecords() {
                return records;
            }

            public static class RecordsBean {

                private int id;
                /**
                 * Null when the record has no items key, so a channel can hold records that show
                 * nothing.
                 */
                private List<ItemsBean> items;

                public int getId() {
                    return id;
                }

                public List<ItemsBean> getItems() {
                    return items;
                }

                /**
                 * 一条视频内容，键与 TopicItem 相同；subCount 为视频时长（秒），status 为直播状态
                 */
                public static class ItemsBean {

                    private int id;
                    /**
                     * An int here but a String in ChModelVenueDetail.HallBean.
                     */
                    private int action;
                    private String title;
                    private String desc;
                    private String img;
                    /**
                     * url and fileurl are stored separately; this class does not choose between
                     * them.
                     */
                    private String url;
                    private String fileurl;
                    private String ext;
                    private int status;
                    /**
                     * As seconds, 125 shows as 2:05, from 125 / 60 = 2 and 125 % 60 = 5.
                     */
                    private int subCount;
                    /**
                     * A long, so values beyond the int range fit.
                     */
                    private long time;

                    public int getId() {
                        return id;
                    }

                    public int getAction() {
                        return action;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getDesc() {
                        return desc;
                    }

                    public String getImg() {
                        return img;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getFileurl() {
                        return fileurl;
                    }

                    public String getExt() {
                        return ext;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public int getSubCount() {
                        return subCount;
                    }

                    public long getTime() {
                        return time;
                    }
                }
            }
        }
    }
}
