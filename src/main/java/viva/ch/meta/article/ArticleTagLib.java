/*
 * Serializable bean for an article's tag: the tag's own id and name, the classification it belongs
 * to, and a type code. It has plain getters and setters and does no parsing.
 */
package viva.ch.meta.article;

import java.io.Serializable;

/**
 * 文章所属的标签（频道分类），由 NewsModel 的 tagLib 解析
 */
public class ArticleTagLib implements Serializable {

    private static final long serialVersionUID = 2046338571902L;

    private int id;
    private String name;
    /**
     * classifyId and classifyName describe the enclosing classification, kept apart from the tag's
     * own id and name.
     */
    private int classifyId;
    private String classifyName;
    /** 10 表示个人主页，其它为兴趣页 */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
