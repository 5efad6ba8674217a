/*
 * Serializable holder for one comment acted on in an article page. Its public fields are filled
 * one at a time through setters, with no parsing or checks.
 */
package viva.ch.meta;

import java.io.Serializable;

/**
 * 文章页中被操作（回复、复制、举报）的评论
 */
public class CommentModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4264222772007L;

    public String id;
    public int uid;
    public String name;
    public String content;
    public String fsid;
    public int lvl;
    /**
     * action is stored exactly as given; its codes are not defined or checked in this class.
     */
    public int action;

    public CommentModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFsid(String fsid) {
        this.fsid = fsid;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
