/*
 * Plain mutable bean with a no-argument constructor and one getter/setter pair per field. It
 * records which reader stopped where in which chapter of which comic.
 */
package viva.ch.meta.comic;

/**
 * 漫画阅读位置记录（fastjson 存入 SharedPreferences）
 */
public class ComicDownLoad {
    /**
     * The field name is kept in upper case, and its accessor pair is getIMEI/setIMEI.
     */
    private String IMEI;
    private String userId;
    private String comicId;
    private String chapterId;
    /**
     * Reading position within the chapter; it stays 0 until it is set.
     */
    private int position;

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
