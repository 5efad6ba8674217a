/*
 * Home page response: one data object gathering function shortcuts, hot venues, hot and random
 * campaigns, random article groups, a middle and a top carousel, a campaign list and a server
 * timestamp. Several nested types are reused elsewhere: the all-venue records, the news carousel
 * and the category and detail-adjacent campaign lists extend or reference them, so changing a
 * field here changes those responses too. Every class in this file exposes getters only, and a key
 * absent from the response leaves its field null or 0.
 */
package viva.ch.model;

import java.util.List;

/**
 * 首页数据（ChGsonUtil 解析）
 */
public class ChModelHome extends ChModelBase<ChModelHome.DataBean> {

    public static class DataBean {

        /**
         * Server time as a string, not a long as in the feed page timestamps.
         */
        private String currentTimestamp;
        private List<FuncAreaLinkListBean> funcAreaLinkList;
        private List<HotHallListBean> hotHallList;
        /**
         * Hot campaigns are a plain list of RallyListBean.RecordsBeanX, while rallyList below
         * wraps the same record type in an object under a records key.
         */
        private List<RallyListBean.RecordsBeanX> hotRallyList;
        private MidBannerBean midBanner;
        /**
         * A list of article groups, each with its own id and items.
         */
        private List<RandomArticleListBean> randomArticleList;
        /**
         * An object whose records key holds the list, not a list itself.
         */
        private RandomRallyListBean randomRallyList;
        private RallyListBean rallyList;
        /**
         * Top carousel; ChModelConsult's banner type extends it, so its fields also shape that
         * response.
         */
        private TopBannerBean topBanner;

        public String getCurrentTimestamp() {
            return currentTimestamp;
        }

        public List<FuncAreaLinkListBean> getFuncAreaLinkList() {
            return funcAreaLinkList;
        }

        public List<HotHallListBean> getHotHallList() {
            return hotHallList;
        }

        public List<RallyListBean.RecordsBeanX> getHotRallyList() {
            return hotRallyList;
        }

        public MidBannerBean getMidBanner() {
            return midBanner;
        }

        public List<RandomArticleListBean> getRandomArticleList() {
            return randomArticleList;
        }

        public RandomRallyListBean getRandomRallyList() {
            return randomRallyList;
        }

        public RallyListBean getRallyList() {
            return rallyList;
        }

        public TopBannerBean getTopBanner() {
            return topBanner;
        }

        public static class FuncAreaLinkListBean {

            /**
             * Shortcut entries are keyed by an int no instead of an id.
             */
            private int no;
            private String name;
            private String imgs;

            public int getNo() {
                return no;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }
        }

        /**
         * Venue record extended by ChModelAllVenue's category records, so fields added here appear
         * there too.
         */
        public static class HotHallListBean {

            private int id;
            private String name;
            private String imgs;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgs() {
                return imgs;
            }
        }

        /** 首页轮播条目共用的键（stypeid 的类型两处不同，留在各自的条目里） */
        public static class BannerItemBean {

            /**
             * The banner id is a string, unlike the int ids of the venue and campaign records.
             */
            private String id;
            /**
             * Numeric flags such as action, corner, status and templet read 0 when the key is
             * absent, so 0 cannot be told apart from a missing value.
             */
            private int action;
            private String bigimg;
            private String channels;
            private int commentCount;
            private int corner;
            private String desc;
            private int docs;
            private String ext;
            private String fileurl;
            private int followCount;
            private int hot;
            private String img;
            private String img02;
            private String img03;
            /**
             * A missing size reads 0, so guard any aspect-ratio calculation: integer division of
             * imgWidth by a 0 imgHeight throws ArithmeticException.
             */
            private int imgHeight;
            private int imgWidth;
            /**
             * isAnonymous and isFollowed are ints, not booleans, so test them against numbers.
             */
            private int isAnonymous;
            private int isFollowed;
            private String mimg;
            private int piccount;
            private String source;
            private int status;
            private String stypename;
            private int subCount;
            private String subtitle;
            private int templet;
            /**
             * time is a string here, but a long in ChModelFeed.Item and in the random article
             * items.
             */
            private String time;
            private String title;
            /**
             * Nested user block; null when absent.
             */
            private UserInfoBean userInfo;

            public String getId() {
                return id;
            }

            public int getAction() {
                return action;
            }

            public String getBigimg() {
                return bigimg;
            }

            public String getChannels() {
                return channels;
            }

            public int getCommentCount() {
                return commentCount;
            }

            public int getCorner() {
                return corner;
            }

            public String getDesc() {
                return desc;
            }

            public int getDocs() {
                return docs;
            }

            public String getExt() {
                return ext;
            }

            public String getFileurl() {
                return fileurl;
            }

            public int getFollowCount() {
                return followCount;
            }

            public int getHot() {
                return hot;
            }

            public String getImg() {
                return img;
            }

            public String getImg02() {
                return img02;
            }

            public String getImg03() {
                return img03;
            }

            public int getImgHeight() {
                return imgHeight;
            }

            public int getImgWidth() {
                return imgWidth;
            }

            public int getIsAnonymous() {
                return isAnonymous;
            }

            public int getIsFollowed() {
                return isFollowed;
            }

            public String getMimg() {
                return mimg;
            }

            public int getPiccount() {
                return piccount;
            }

            public String getSource() {
                return source;
            }

            public int getStatus() {
                return status;
            }

            public String getStypename() {
                return stypename;
            }

            public int getSubCount() {
                return subCount;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public int getTemplet() {
                return templet;
            }

            public String getTime() {
                return time;
            }

            public String getTitle() {
                return title;
            }

            public UserInfoBean getUserInfo() {
                return userInfo;
            }

            public static class UserInfoBean {

                private int type;
                /**
                 * Null when absent; entries carry only a head icon and an int status.
                 */
                private List<LikeUserListBean> likeUserList;

                public int getType() {
                    return type;
                }

                public List<LikeUserListBean> getLikeUserList() {
                    return likeUserList;
                }

                public static class LikeUserListBean {

                    private String headIcon;
                    private int status;

                    public String getHeadIcon() {
                        return headIcon;
                    }

                    public int getStatus() {
                        return status;
                    }
                }
            }
        }

        public static class MidBannerBean {

            /**
             * Items here are ItemsBeanX, the int-stypeid variant of BannerItemBean.
             */
            private List<ItemsBeanX> items;

            public List<ItemsBeanX> getItems() {
                return items;
            }

            public static class ItemsBeanX extends BannerItemBean {

                /**
                 * getStypeid() returns an int here, while the top carousel's item returns a String
                 * from the same getter name, so code handling both carousels needs separate paths.
                 */
                private int stypeid;

                public int getStypeid() {
                    return stypeid;
                }
            }
        }

        public static class RallyListBean {

            private List<RecordsBeanX> records;

            public List<RecordsBeanX> getRecords() {
                return records;
            }

            /**
             * Shared campaign record: the home hot list, the home campaign list and the category
             * campaign list all hold this type, so a field change affects all three.
             */
            public static class RecordsBeanX {

                private int id;
                private String name;
                private String imgs;
                private String address;
                /**
                 * Registration, process and user status plus template type are strings; compare
                 * them with equals, since == on strings tests identity.
                 */
                private String canbeRegStatus;
                private String processStatus;
                private String userRegStatus;
                private String patternTemplateType;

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

                public String getCanbeRegStatus() {
                    return canbeRegStatus;
                }

                public String getProcessStatus() {
                    return processStatus;
                }

                public String getUserRegStatus() {
                    return userRegStatus;
                }

                public String getPatternTemplateType() {
                    return patternTemplateType;
                }
            }
        }

        public static class RandomArticleListBean {

            /**
             * The group id is an int while the item ids below are strings.
             */
            private int id;
            private List<ItemsBeanXX> items;

            public int getId() {
                return id;
            }

            public List<ItemsBeanXX> getItems() {
                return items;
            }

            public static class ItemsBeanXX {

                /**
                 * Unlike ChModelFeed.Item, id is a string and a uid is present, and this class
                 * does not extend ChModelFeed.Item.
                 */
                private String id;
                private String title;
                private String desc;
                private String img;
                private String fileurl;
                private String channels;
                private int status;
                private int hot;
                private int uid;
                private long time;

                public String getId() {
                    return id;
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

                public String getFileurl() {
                    return fileurl;
                }

                public String getChannels() {
                    return channels;
                }

                public int getStatus() {
                    return status;
                }

                public int getHot() {
                    return hot;
                }

                public int getUid() {
                    return uid;
                }

                public long getTime() {
                    return time;
                }
            }
        }

        public static class RandomRallyListBean {

            private List<RecordsBean> records;

            public List<RecordsBean> getRecords() {
                return records;
            }

            public static class RecordsBean {

                /**
                 * Random campaign records are a separate, smaller type with a registration start
                 * string instead of status fields.
                 */
                private int id;
                private String name;
                private String imgs;
                /**
                 * A string; parse it before comparing with another time.
                 */
                private String regStartDate;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getImgs() {
                    return imgs;
                }

                public String getRegStartDate() {
                    return regStartDate;
                }
            }
        }

        public static class TopBannerBean {

            /**
             * Items are the string-stypeid variant of BannerItemBean.
             */
            private List<ItemsBean> items;

            public List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean extends BannerItemBean {

                /**
                 * String here, int in the middle carousel's items.
                 */
                private String stypeid;

                public String getStypeid() {
                    return stypeid;
                }
            }
        }
    }
}
