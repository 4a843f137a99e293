package com.zenvaza.bluetooth.utils;

import android.content.Context;

import com.zenvaza.baseadpter.entity.SportData;

/**
 * Remembers the band's latest real-time sport minute. That minute is stored as a whole minute of
 * its activity while it is still running, so the screens take it off the durations.
 */
public class SynTimeUtils {

    private static SynTimeUtils mInstance;

    private long mRealTimeMinute = -1;
    private SportData.SportDataType mRealTimeType;

    private SynTimeUtils() {
    }

    public static synchronized SynTimeUtils getInastance() {
        if (mInstance == null) {
            mInstance = new SynTimeUtils();
        }
        return mInstance;
    }

    public synchronized void setRealTimeSport(long timeSecond, SportData.SportDataType type) {
        mRealTimeMinute = timeSecond / 60;
        mRealTimeType = type;
    }

    /**
     * Returns 1 (walking or climbing), 2 (running) or 3 (riding) when the band's real-time minute
     * is the minute of currentSecond, and -1 otherwise.
     */
    public synchronized int whichTypeisNotEnoughoOneMinuter(Context context, int currentSecond) {
        if (mRealTimeType == null || mRealTimeMinute != currentSecond / 60) {
            return -1;
        }
        switch (mRealTimeType) {
            case S_WALK_SLOW:
            case S_WALK_FAST:
            case S_CLIMBING_MOUNT:
                return 1;
            case S_RUN_SLOW:
            case S_RUN_FAST:
                return 2;
            case S_RIDING:
                return 3;
            default:
                return -1;
        }
    }
}
