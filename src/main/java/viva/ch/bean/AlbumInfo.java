/*
 * Holds one local album: a name, a cover path and its photos, kept Serializable so the whole album
 * can be passed along.
 */
package viva.ch.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地相册：名称、封面路径（最新一张）与其中的图片
 */
public class AlbumInfo implements Serializable {

    /**
     * A fixed id lets serialized albums read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 5120934872L;

    private String path_absolute;
    private String name_album;
    /**
     * Null until setList is called.
     */
    private ArrayList<PhotoInfo> list;

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getName_album() {
        return name_album;
    }

    public void setName_album(String name_album) {
        this.name_album = name_album;
    }

    public ArrayList<PhotoInfo> getList() {
        return list;
    }

    public void setList(ArrayList<PhotoInfo> list) {
        this.list = list;
    }
}
