/*
 * Generic building blocks that the feed responses extend rather than a response itself: a page
 * holds a list of groups plus old and new timestamps, a group holds a template number and items,
 * and an item holds the common content fields. Subclasses bind the type parameters, as
 * ChModelCollectContext does with a page of its own groups.
 */
package viva.ch.model;

import java.util.List;

/**
 * 资讯流各接口共用的部分（ChGsonUtil 解析）
 */
public class ChModelFeed {

    /** 按时间戳翻页的一页 */
    public static class Page<F> {

        private List<F> feedlist;
        /**
         * Both timestamps are longs and stay 0 when absent.
         */
        private long oldTimestamp;
        private long newTimestamp;

        public List<F> getFeedlist() {
            return feedlist;
        }

        public long getOldTimestamp() {
            return oldTimestamp;
        }

        public long getNewTimestamp() {
            return newTimestamp;
        }
    }

    /** 同一模板（templet）的一组条目 */
    public static class Group<I> {

        /**
         * The template number sits on the group, not on each item.
         */
        private int templet;
        private List<I> items;

        public int getTemplet() {
            return templet;
        }

        public List<I> getItems() {
            return items;
        }
    }

    /** 一条内容 */
    public static class Item {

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

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public int getHot() {
            return hot;
        }

        public String getFileurl() {
            return fileurl;
        }

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }
    }
}
