/*
 * Lazily reads a two-byte target page number and caches it; -1 means it has not been read yet.
 */
package viva.ch.magazine.oldmag;

public class ZineSkip extends ZineObjectSimple {
    int mSkipTo = -1;

    public int getSkipPage(VMagReader reader) {
        if (mSkipTo == -1) {
            if (mData == null)
                readData(reader);
            mSkipTo = OldZine.getInt2(mData);
            mData = null;
        }
        return mSkipTo;
    }

    public int getSkipPage() {
        return mSkipTo;
    }

}
