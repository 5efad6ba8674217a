/*
 * Holds a named group of Download entries with two further text fields; groups compare equal by
 * name only.
 */
package viva.ch.download;

import java.util.ArrayList;

public class DownloadGroup {
    public DownloadGroup() {

    }

    /** 组名 **/
    String textGroupName = null;
    /** 组名内容 **/
    String textName = null;
    /** 组名内容 **/
    String text = null;
    ArrayList<Download> list = null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextName() {
        return textName;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public String getTextGrupName() {
        return textGroupName;
    }

    public void setTextGroupName(String textGroupName) {
        this.textGroupName = textGroupName;
    }

    public ArrayList<Download> getList() {
        return list;
    }

    public void setList(ArrayList<Download> list) {
        this.list = list;
    }

    /**
     * Equality uses textGroupName alone. The other group's name must be non-null, while a null
     * name on this group just yields false. Anything that is not a DownloadGroup falls back to
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadGroup) {
            return ((DownloadGroup) o).textGroupName.equals
                    (this.textGroupName);
        }
        return super.equals(o);
    }

}
