/*
 * Static helpers that turn hex text into bytes and back, two digits per byte, and dp into pixels
 * with the screen density.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;

/**
 * Hex and size conversions.
 */
public class ConvertUtils {

    /**
     * "0A1b" gives {0x0A, 0x1B}. The string must have an even length.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * {0x0A, 0x1B} gives "0a1b".
     */
    public static String byteArrayTohexString(byte[] b) {
        StringBuilder builder = new StringBuilder(b.length * 2);
        for (byte v : b) {
            // Masking with 0xFF keeps negative bytes in 0 to 255, so -1 prints as "ff".
            builder.append(String.format("%02x", v & 0xFF));
        }
        return builder.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
