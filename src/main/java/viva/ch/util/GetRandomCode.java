/*
 * Builds a code string that carries a click count in clear text between two UUID-derived halves.
 * createCode splits a fresh 32-hex-digit UUID into four 8-digit segments and shifts each one by
 * the char value of the matching letter in viva_2. It pads and joins the shifted segments,
 * reverses the whole string and remaps its digits through add. The raw segments, each reversed on
 * its own, form the tail, and the count sits between the two halves as "v<times>i".
 */
package viva.ch.util;

import java.util.UUID;

import viva.ch.app.VivaApplication;

/**
 * 生成带有返回错误按钮点击数的随机码
 */
public class GetRandomCode {
    /**
     * Reused by every createCode call; each call overwrites all four slots.
     */
    private String[] uStr = new String[4];
    private final char[] viva_2 = new char[] { 'v', 'i', 'v', 'a' };
    // 每段的长度
    private final int aveCount = 8;

    /**
     * 生成验证码
     * @param times  返回错误按钮点击数
     */
    public String createCode(long times) {
        // Records the count in the shared app config before the code is built.
        VivaApplication.config.setErrorBackCount(times);
        String uuid = getUUID();
        for (int i = 0; i < uStr.length; i++) {
            if (i < uStr.length - 1) {
                // A 32-digit UUID yields segments at 0-8, 8-16 and 16-24 here, and the last branch
                // takes 24 up to the end.
                uStr[i] = uuid.substring(aveCount * i, (i + 1) * aveCount);
            } else {
                uStr[i] = uuid.substring(aveCount * i, uuid.length());
            }
        }
        StringBuffer buffer1 = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        StringBuffer buffer3 = new StringBuffer();
        for (int i = 0; i < uStr.length; i++) {
            Long segmentValue = Long.parseLong(uStr[i],16);
            // Example: segment "000000ff" is 255; minus 'v' (118) gives 137, which is hex "89" and
            // is padded with six x to "89xxxxxx". A segment smaller than the char value gives a
            // negative difference, which toHexString prints as 16 digits, so no padding is added.
            Long shifted = (segmentValue - viva_2[i]);
            String toHexString = Long.toHexString((shifted));
            int lenAdd = aveCount-toHexString.length();
            if (lenAdd > 0) {
                for (int k = 0; k < lenAdd; k++) {
                    toHexString = toHexString + "x";
                }
            }
            buffer1.append(toHexString);

            String str = uStr[i];
            int lenAdd1 = aveCount-str.length();
            if (lenAdd1 > 0) {
                for (int k = 0; k < lenAdd1; k++) {
                    str = str + "x";
                }
                // Each raw segment is reversed on its own, unlike buffer1, which is reversed as a
                // whole.
                buffer2.append(trans(str));
            } else {
                buffer2.append(trans(str));
            }
        }
        // Continuing the example, "89xxxxxx" reversed is "xxxxxx98", and add turns it into
        // "yyyyyya9".
        buffer3.append(add(trans(buffer1.toString())));
        buffer3.append("v").append(times).append("i");
        buffer3.append(buffer2.toString());
        return buffer3.toString();
    }

    /**
     * 反转字符串
     */
    private String trans(String str) {
        char[] cm = str.toCharArray();
        // Swaps characters from both ends inward; for an odd length the middle character stays
        // put.
        for (int i = 0; i < cm.length / 2; i++) {
            char swap = cm[i];
            cm[i] = cm[cm.length - i - 1];
            cm[cm.length - i - 1] = swap;
        }
        return new String(cm);
    }

    /**
     * 取得GUID
     */
    private String getUUID() {
        UUID uuid = UUID.randomUUID();
        String randomUUID = uuid.toString();
        // Removing the four hyphens leaves 32 hex digits, which the four 8-digit segments rely on.
        randomUUID = randomUUID.replaceAll("-", "");
        return randomUUID;
    }

    /**
     * 参与加密的数字，+1再转为16进制
     */
    public String add(String str) {
        StringBuffer buffer = new StringBuffer();
        // Maps each character on its own: padding x becomes y, and f has no single-digit successor
        // so it becomes g. Any other hex digit is replaced by its value plus one, so 9 becomes a.
        for (int i = 0; i < str.length(); i++) {
            String digit = str.substring(i, i + 1);
            if ("x".equals(digit)) {
                buffer.append("y");
            } else {
                int j = Integer.parseInt(digit, 16);
                if (j > 14) {
                    buffer.append("g");
                } else {
                    int next = j + 1;
                    buffer.append(Integer.toHexString(next));
                }
            }
        }
        return buffer.toString();
    }
}
