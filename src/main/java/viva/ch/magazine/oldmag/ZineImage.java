/*
 * Holds one image record of an old-format magazine, reading its raw bytes lazily through the
 * reader. getBitmap decodes those bytes once and caches the bitmap, and toFile copies the raw
 * bytes to a file.
 */
package viva.ch.magazine.oldmag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.ch.util.Log;

public class ZineImage extends ZineObjectSimple {
    Bitmap mBitmap;
    public static final String TAG = ZineImage.class.getCanonicalName();

    public void clearData() {
    }

    /**
     * The first call reads and decodes the bytes. Later calls return the cached bitmap without
     * touching the reader.
     */
    public Bitmap getBitmap(VMagReader reader) {
        if (mBitmap == null) {
            readData(reader);
            mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
            // Once the bitmap is decoded the raw bytes are dropped, so only one copy stays in
            // memory.
            mData = null;
        }
        return mBitmap;
    }
    
    public void toFile(VMagReader reader, File f) throws IOException {
        readData(reader);
        // The file is written only when it is empty or does not exist, since File.length gives 0
        // for both, so an existing image is never overwritten.
        if (f != null && f.length() == 0 && mData != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                out.write(mData);
                out.flush();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException x) {
                        Log.d(TAG, x.getMessage());
                    }
                }
            }
        }
        // The raw bytes are released whether or not anything was written.
        mData = null;
        System.gc();
    }
    /**
     * Returns null until getBitmap(reader) has decoded the image.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
