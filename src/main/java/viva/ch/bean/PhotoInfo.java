/*
 * One local image path plus a selection flag.
 */
package viva.ch.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片及其选中状态
 */
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 5120934871L;

    private String path_absolute;
    /**
     * Public, and also wrapped by isChecked and setChecked; both routes change the same state,
     * which starts unchecked.
     */
    public boolean isChecked;

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
