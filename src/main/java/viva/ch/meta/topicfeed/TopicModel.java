/*
 * A mutable holder for a topic being composed, filled only through setters with no parsing or
 * checks. Every field starts at its default: imgList is null until setImgList is called, and
 * topicType and topicIsAnonymous start at 0.
 */
package viva.ch.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 编辑中的话题：标题、内容、图片、话题类型、是否匿名（1 匿名）
 */
public class TopicModel implements Serializable {

    private static final long serialVersionUID = 6203418157600L;

    private String title;
    private String content;
    /**
     * Stored as the reference given to setImgList, so later changes the caller makes to that list
     * show up here.
     */
    private ArrayList<String> imgList;
    private int topicType;
    private int topicIsAnonymous;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicIsAnonymous() {
        return topicIsAnonymous;
    }

    public void setTopicIsAnonymous(int topicIsAnonymous) {
        this.topicIsAnonymous = topicIsAnonymous;
    }
}
