/*
 * Holds a recommended live tag's numeric id and its display name, both set by the constructor.
 */
package viva.ch.liveroom.bean;

/***
 *直播推荐标签
 */
public class LiveTag {

    public int tagId;//标签ID
    public String tagName;//标签名称

    public LiveTag(int id, String name) {
        this.tagId = id;
        this.tagName = name;
    }

}
