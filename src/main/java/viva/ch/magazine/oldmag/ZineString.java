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
            switch(this.type) {
            case 1000:
                mString = new String(mData, "gb2312");
            break;
            case 1010:
                byte[] b = GZIP.inflate(mData);
                mString = new String(b, "gb2312");
            break;
            case 1100:
                mString = new String(mData, "UTF-16");
            break;
            case 1110:
                byte[] c = GZIP.inflate(mData);
                mString = new String(c, "UTF-16");
            break;
            case 1200:
                mString = new String(mData, "UTF-8");
            break;
            case 1210:
                byte[] d = GZIP.inflate(mData);
                mString = new String(d, "UTF-8");
            break;
            case 1400:
                mString = new String(mData);
            break;
            case 1410:
                byte[] e = GZIP.inflate(mData);
                mString = new String(e);
            break;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        mData = null;
        return mString;
    }
}
