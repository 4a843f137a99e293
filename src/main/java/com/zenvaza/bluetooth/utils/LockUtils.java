package com.zenvaza.bluetooth.utils;

/**
 * Flags shared by the band link and the screens.
 * SynEnable: no sync is running, so a new one may start. SaveHistoryDone: the last history was
 * stored. FirstTimeSyn: set at connect, cleared once the first bind is confirmed. IsInOTAMode: a
 * firmware upgrade owns the link.
 */
public class LockUtils {

    private static volatile boolean synEnable = true;
    private static volatile boolean saveHistoryDone = true;
    private static volatile boolean firstTimeSyn = false;
    private static volatile boolean inOTAMode = false;

    public static void setSynEnable(boolean enable) {
        synEnable = enable;
    }

    public static boolean isSynEnable() {
        return synEnable;
    }

    public static void setIsSaveHistoryDone(boolean done) {
        saveHistoryDone = done;
    }

    public static boolean isSaveHistoryDone() {
        return saveHistoryDone;
    }

    public static void setFirstTimeSyn(boolean first) {
        firstTimeSyn = first;
    }

    public static void setIsInOTAMode(boolean inOTA) {
        inOTAMode = inOTA;
    }
}
