/*
 * Converts between epoch milliseconds and formatted date strings in the device's default time
 * zone, and steps yyyyMMdd integers by months or days. Month stepping uses integer arithmetic; day
 * stepping uses Calendar so that month and year ends roll over.
 */
package com.huawei.colorbands.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换工具类
 */
public class DateConvertUtils {
    /**
     * 获取系统时间毫秒值（精确到秒）
     *
     * @return
     */
    public static long getCurrentTimeMillis() {
        // Integer division drops the milliseconds: 1699999999123 becomes 1699999999000.
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /**
     * UTC转成用户选择的时间字符串
     *
     * @param currentTime
     * @param format      格式例如 yyyyMMdd ,yyyyMM
     * @return
     */
    public static String convertUTCToUser(long currentTime, String format) {
        // Locale.US keeps the digits and month names ASCII whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 用户选择的时间字符串转成UTC毫秒
     *
     * @param timeStr
     * @param format  格式例如 yyyyMMdd ,yyyyMM
     * @return
     */
    public static long convertUserToUTCMill(String timeStr, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        try {
            Date date = dateFormat.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, which cannot be told apart from the epoch itself.
        return 0;
    }

    /**
     * 获取若干个月后的月份第一天
     *
     * @param currentDate yyyyMMdd 格式
     * @param count       月份偏移量
     * @return yyyyMM01 格式
     */
    public static int getNextMonth(int currentDate, int count) {
        // Reads the year and month from the yyyyMMdd digits. The day is ignored, and the result
        // always has day 01.
        int year = currentDate / 10000;
        int month = currentDate / 100 % 100;
        month = month + count;
        int addYear = month / 12;
        if (month >= 12) {
            month = month % 12;
            // A sum that is a multiple of 12 lands on December one year short of addYear. From
            // 20231115, count 1 gives month 12 and remainder 0, so the year stays 2023 and the
            // result is 20231201. Count 3 gives month 14, which becomes 20240201.
            if (month == 0) {
                year = year + (addYear - 1);
            } else {
                year = year + addYear;
            }
            if (month == 0) {
                month = 12;
            }
        }
        return year * 10000 + month * 100 + 1;
    }

    /**
     * 获取 昨天或者明天 的yyyyMMdd格式
     *
     * @param currentdate yyyyMMdd
     * @param count       正数表示下一天，负数表示前一天
     * @return String yyyyMMdd
     */
    public static String getNextOrPreDay(int currentdate, int count) {
        int year = currentdate / 10000;
        // Calendar months start at 0, hence the minus one.
        int month = (currentdate % 10000) / 100 - 1;
        int day = currentdate % 100;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        // Calendar.add carries into the month and year, so 20240301 with count -1 gives 20240229.
        cal.add(cal.DATE, count); // 得到前一天或者后一天的日期
        return simpleDateFormat.format(cal.getTime());
    }
}
