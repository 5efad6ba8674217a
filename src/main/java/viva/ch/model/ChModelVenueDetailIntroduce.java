/*
 * A single desc string with a getter and a setter, null until set.
 */
package viva.ch.model;

/**
 * 场馆详情中的“场馆介绍”一节（ChVenueDetailFour）
 */
public class ChModelVenueDetailIntroduce {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
