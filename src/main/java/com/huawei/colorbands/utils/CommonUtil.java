/*
 * Converts dp to pixels with the screen density, and flags whether a day's sleep records include a
 * time at noon or one o'clock, so that the data is shown split.
 */
package com.huawei.colorbands.utils;

import android.content.Context;

import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;

import java.util.List;

/**
 * 公共方法工具类
 */

public class CommonUtil {
    /**
     * 将dip或dp值转成px值(保证尺寸大小不变)
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values: 7dp at density 1.5 gives
        // 10.5, plus 0.5 is 11.0, which casts to 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 判断睡眠数据中是否有时间处于 11-14 点之间，如是则数据要分段显示
     *
     * @param sleepDayInfo
     */
    public static int checkNoonSleep(SleepDayInfo sleepDayInfo) {
        int isSplit = 0; // 0不分段显示1分段显示
        if (sleepDayInfo != null) {
            List<SleepInfo> sleepInfoList = sleepDayInfo.getListInfos();
            if (sleepInfoList != null && sleepInfoList.size() > 0) {
                for (int index = 0; index < sleepInfoList.size(); index++) {
                    long sleepTime = sleepInfoList.get(index).getTime();
                    // Record times are in seconds, so they are scaled to milliseconds and
                    // formatted in the device's default time zone.
                    String hour = DateConvertUtils.convertUTCToUser(
                            sleepTime * 1000, "HH");
                    int hourOfDay = Integer.valueOf(hour);
                    // The bounds are strict, so only hours 12 and 13 match; 11:59 and 14:00 do not
                    // trigger splitting.
                    if ((hourOfDay > 11 && hourOfDay < 14)) {
                        isSplit = 1;
                        break;
                    }
                }
            }
        }
        return isSplit;
    }
}
