/*
 * Base for leaf objects whose raw bytes are read once and cached in mData.
 */
package viva.ch.magazine.oldmag;

public class ZineObjectSimple extends ZineObject {
    public static final String TAG = "ZineObjectSimple";
    void readData(VMagReader reader) {
        if (mData == null) {
            mData = reader.getBytes(offset, length);
        }
    }
}
