/*
 * Static helpers that read exact byte counts from an InputStream and decode little-endian integers
 * from a byte array. The two readBytes overloads work as a pair: the offset form skips ahead and
 * then hands off to the size form. Both return null rather than throwing when the stream ends
 * early. The getters do no bounds checks, so the caller must ensure that position plus the width
 * fits in the array.
 */
package viva.ch.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 字节读取工具，多字节数值按低字节序（与杂志文件一致）
 */
public class BytesUtil {

    /** 从流中读取 size 个字节，流提前结束时返回 null */
    public static byte[] readBytes(InputStream is, int size) throws IOException {
        // A negative size returns null, while a size of 0 returns an empty array without touching
        // the stream.
        if (is == null || size < 0) {
            return null;
        }
        byte[] bytes = new byte[size];
        int read = 0;
        while (read < size) {
            // A single read may return fewer bytes than asked for, so the loop keeps filling from
            // the current offset until size bytes are in hand or the stream reports -1.
            int n = is.read(bytes, read, size - read);
            if (n == -1) {
                return null;
            }
            read += n;
        }
        return bytes;
    }

    /** 跳过 offset 个字节后读取 length 个字节，流不够长时返回 null */
    public static byte[] readBytes(InputStream is, int offset, int length) throws IOException {
        if (is == null || offset < 0) {
            return null;
        }
        long left = offset;
        while (left > 0) {
            long n = is.skip(left);
            // skip() may return 0 without the stream being at its end, so one byte is read to tell
            // the two cases apart: -1 means end of stream, otherwise that byte counts as one
            // skipped.
            if (n <= 0) {
                if (is.read() == -1) {
                    return null;
                }
                n = 1;
            }
            left -= n;
        }
        return readBytes(is, length);
    }

    /** 从 position 处按低字节序读取2字节 */
    public static short getShort(byte[] data, int position) {
        // The & 0xff masks stop each signed byte from sign-extending before the shift; for
        // example, bytes 0x34, 0x12 give 0x1234.
        return (short) ((data[position] & 0xff) | (data[position + 1] & 0xff) << 8);
    }

    /** 从 position 处按低字节序读取4字节 */
    public static int getInt(byte[] data, int position) {
        // The four masked bytes are combined from lowest to highest, so bytes 0x78, 0x56, 0x34,
        // 0x12 give 0x12345678; the top byte's sign bit becomes the int's sign.
        return (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
    }
}
