package com.huawei.colorbands.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Unit and date conversions used by the main and profile screens.
 */
public class ConvertUtils {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, int dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Age in whole years on today's date from a "yyyy/MM/dd" birthday. Returns 0 for a birthday
     * that cannot be parsed or lies in the future.
     */
    public static int birthdayToage(String birthday) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(birthday);
        } catch (ParseException e) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? 0 : age;
    }
}
