/*
 * Mutable carousel item holding an image address and a file URL, each with a getter and a setter.
 */
package viva.ch.model;

/**
 * 轮播图的一项
 */
public class ChModelBanner {

    private String img;
    private String fileurl;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
}
