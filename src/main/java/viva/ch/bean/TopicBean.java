/*
 * Serializable topic record whose public fields callers set directly; picList starts null until
 * assigned.
 */
package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicBean implements Serializable { // 专题封装
    public int type;
    public String title;
    public String accessId;
    public String topicId;
    public String content;
    public String objAction;
    public String objId;
    public String channeIno;
    public String platform;
    public int permissionState;
    public ArrayList<String> picList;

}
