/*
 * Decodes a barcode from an Android Bitmap with ZXing. The pixels are copied into an ARGB int
 * array, wrapped as a luminance source, binarized with a global histogram and passed to
 * MultiFormatReader with the shared HINTS map.
 */
package viva.ch.util;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeDecoder {

    /**
     * Starts empty and is shared by every call, so anything put into it changes all later decodes.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    /**
     * 解析二维码
     */
    public static String decodeQRCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Result result = null;
        // When no code is found, the stack trace is printed and result stays null, so the caller
        // gets null rather than an exception.
        try {
            result = new MultiFormatReader()
                    .decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS);
        }
        catch (NotFoundException e) {
            e.printStackTrace();
        }
        if (result != null) {
            return result.getText();
        }
        else {
            return null;
        }
    }

}
