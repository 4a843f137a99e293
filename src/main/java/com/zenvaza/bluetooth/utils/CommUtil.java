package com.zenvaza.bluetooth.utils;

/**
 * The time (ms) of the last activity of a sync: set at connect, at a sync request and by every
 * history frame.
 */
public class CommUtil {

    private static volatile long mSynTime = 0;

    public static void setSynTime(long time) {
        mSynTime = time;
    }

    public static long getSynTime() {
        return mSynTime;
    }
}
