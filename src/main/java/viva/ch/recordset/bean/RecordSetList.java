/*
 * Serializable bean for a user's personal collection page, carrying the user id, a create
 * permission flag, article and album set counts, two AlbumSet lists and a create address. It has
 * no logic of its own: each field is read and written only through its own getter and setter.
 * Every field keeps its default value, 0 for numbers and null for the lists and the address, until
 * a setter is called.
 */
package viva.ch.recordset.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人集合页
 */

public class RecordSetList implements Serializable {
    /**
     * 没有权限创建文集和杂志
     */
    public static final int RECORD_SET_PERMISSIONS_NO = 0;
    /**
     * 有权限创建文集和杂志
     */
    public static final int RECORD_SET_PERMISSIONS_YES = 1;
    /* 用户id */
    private int uid;
    /* 创建文集和杂志的权限 1有权限 0没有权限 */
    private int permission;
    /* 我创建的文章个数 */
    private int myCreateArticleCount;
    /* 我收藏的文章个数 */
    private int myCollectArticleCount;
    /* 我创建的文集个数 */
    private int myCreateCollectedworksCount;
    /* 我创建的杂志个数 */
    private int myCollectedworksMagazineCount;
    /* 我创建的文集列表 */
    private List<AlbumSet> myCreateCollectedworks;
    /* 我收藏的杂志列表 */
    private List<AlbumSet> myCollectCollectedworksMagazine;
    /* 创建地址 */
    private String createUrl;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Meant to hold RECORD_SET_PERMISSIONS_YES (1) or RECORD_SET_PERMISSIONS_NO (0), but the
     * setter does not check, so any int can be stored.
     */
    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getMyCreateArticleCount() {
        return myCreateArticleCount;
    }

    public void setMyCreateArticleCount(int myCreateArticleCount) {
        this.myCreateArticleCount = myCreateArticleCount;
    }

    public int getMyCollectArticleCount() {
        return myCollectArticleCount;
    }

    public void setMyCollectArticleCount(int myCollectArticleCount) {
        this.myCollectArticleCount = myCollectArticleCount;
    }

    public int getMyCreateCollectedworksCount() {
        return myCreateCollectedworksCount;
    }

    public void setMyCreateCollectedworksCount(int myCreateCollectedworksCount) {
        this.myCreateCollectedworksCount = myCreateCollectedworksCount;
    }

    public int getMyCollectedworksMagazineCount() {
        return myCollectedworksMagazineCount;
    }

    public void setMyCollectedworksMagazineCount(int myCollectedworksMagazineCount) {
        this.myCollectedworksMagazineCount = myCollectedworksMagazineCount;
    }

    /**
     * Returns the stored list object itself, or null if it was never set, so callers should check
     * for null before iterating.
     */
    public List<AlbumSet> getMyCreateCollectedworks() {
        return myCreateCollectedworks;
    }

    public void setMyCreateCollectedworks(List<AlbumSet> myCreateCollectedworks) {
        this.myCreateCollectedworks = myCreateCollectedworks;
    }

    /**
     * Like the created list, this may be null and is handed out as the same object, so changes
     * made through it show up in this bean.
     */
    public List<AlbumSet> getMyCollectCollectedworksMagazine() {
        return myCollectCollectedworksMagazine;
    }

    public void setMyCollectCollectedworksMagazine(List<AlbumSet> myCollectCollectedworksMagazine) {
        this.myCollectCollectedworksMagazine = myCollectCollectedworksMagazine;
    }

    public String getCreateUrl() {
        return createUrl;
    }

    /**
     * Stored exactly as given, with no check on format or emptiness.
     */
    public void setCreateUrl(String createUrl) {
        this.createUrl = createUrl;
    }
}
