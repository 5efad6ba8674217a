/*
 * Decodes a text record, choosing the charset from its type and inflating GZIP-compressed variants
 * first. The result is cached and the raw bytes are then dropped.
 */
package viva.ch.magazine.oldmag;

import viva.ch.util.GZIP;

public class ZineString extends ZineObjectSimple {
    String mString;

    public String getString() {
        return mString;
    }

    String getString(VMagReader reader) {
        
        if (mString != null) {
            return mString;
        }
        try {
            if (mData == null) {
                readData(reader);
            }
            // Types ending in G are GZIP-inflated before decoding. The Eng types use the
            // platform's default charset. An unknown type leaves mString null.
            switch(this.type) {
            case OldZine.TYPE_Text:
                mString = new String(mData, "gb2312");
            break;
            case OldZine.TYPE_TextG:
                byte[] b = GZIP.inflate(mData);
                mString = new String(b, "gb2312");
            break;
            case OldZine.TYPE_TextUtf16:
                mString = new String(mData, "UTF-16");
            break;
            case OldZine.TYPE_TextUtf16G:
                byte[] c = GZIP.inflate(mData);
                mString = new String(c, "UTF-16");
            break;
            case OldZine.TYPE_TextUtf8:
                mString = new String(mData, "UTF-8");
            break;
            case OldZine.TYPE_TextUtf8G:
                byte[] d = GZIP.inflate(mData);
                mString = new String(d, "UTF-8");
            break;
            case OldZine.TYPE_TextEng:
                mString = new String(mData);
            break;
            case OldZine.TYPE_TextEngG:
                byte[] e = GZIP.inflate(mData);
                mString = new String(e);
            break;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        // Bytes are cleared even after a failure, so the next call reads them again and returns
        // null again unless decoding now succeeds.
        mData = null;
        return mString;
    }
}
