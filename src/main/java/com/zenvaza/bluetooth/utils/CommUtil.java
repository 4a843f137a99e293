package com.zenvaza.bluetooth.utils;

/**
 * The time (ms) the band's link came up, when a sync may start.
 */
public class CommUtil {

    private static volatile long mSynTime = 0;

    public static void setSynTime(long time) {
        mSynTime = time;
    }
}
