package com.zenvaza.bluetooth.utils;

/**
 * The time (ms) of the last activity of a sync: set at connect and by every history frame;
 * HandleMessage times a sync out from it.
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
