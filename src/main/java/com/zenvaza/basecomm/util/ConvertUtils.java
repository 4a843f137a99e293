package com.zenvaza.basecomm.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hex, size and age conversions.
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
            builder.append(String.format("%02x", v & 0xFF));
        }
        return builder.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whole years from a "yyyy/MM/dd" birthday to today; 0 when it cannot be read.
     */
    public static int birthdayToage(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
