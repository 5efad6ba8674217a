package viva.ch.model;

import java.util.List;

/**
 * 全部场馆：按场馆分类分组的场馆（ChGsonUtil 解析）
 */
public class ChModelAllVenue {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<HallTypeListBean> hallTypeList;

        public List<HallTypeListBean> getHallTypeList() {
            return hallTypeList;
        }

        public static class HallTypeListBean {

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
        }
    }
}
