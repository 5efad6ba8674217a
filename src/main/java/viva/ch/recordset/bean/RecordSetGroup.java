/*
 * Serializable holder for three AlbumSet entries named left, middle and right, each set and read
 * through plain accessors; any of them may stay null, since nothing here fills or checks them.
 */
package viva.ch.recordset.bean;

import java.io.Serializable;

public class RecordSetGroup implements Serializable{
    private AlbumSet leftSet;
    private AlbumSet middleSet;
    private AlbumSet rightSet;

    public AlbumSet getLeftSet() {
        return leftSet;
    }

    public void setLeftSet(AlbumSet leftSet) {
        this.leftSet = leftSet;
    }

    public AlbumSet getMiddleSet() {
        return middleSet;
    }

    public void setMiddleSet(AlbumSet middleSet) {
        this.middleSet = middleSet;
    }

    public AlbumSet getRightSet() {
        return rightSet;
    }

    public void setRightSet(AlbumSet rightSet) {
        this.rightSet = rightSet;
    }
}
