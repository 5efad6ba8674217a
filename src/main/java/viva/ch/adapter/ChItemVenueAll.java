/*
 * Mutable data holder for one row of a venue list: the row's category title and type together with
 * the venue's id, name and image. Fields keep Java defaults (0 or null) until the setters fill
 * them.
 */
package viva.ch.adapter;

/**
 * 全部场馆右侧列表的一行：所属分类（title、type 为分类在 hallTypeList 中的序号）和场馆（id、name、img）
 */
public class ChItemVenueAll {

    private int id;
    private String name;
    private String title;
    private int type;
    private String img;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
