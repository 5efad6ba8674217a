/*
 * Immutable entry for the recommended-software list: the constructor sets all four strings once,
 * and there are no setters.
 */
package viva.ch.meta;

/**
 * 精品软件推荐的一项：图标、简介、下载数和发布时间.
 */
public class GoodSoftModel {

    private String image;
    private String desc;
    private String count;
    private String time;

    /**
     * count and time stay strings, exactly as passed, with no parsing.
     */
    public GoodSoftModel(String image, String desc, String count, String time) {
        this.image = image;
        this.desc = desc;
        this.count = count;
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public String getCount() {
        return count;
    }

    public String getTime() {
        return time;
    }
}
