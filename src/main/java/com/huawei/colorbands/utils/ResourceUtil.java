package com.huawei.colorbands.utils;

import android.content.Context;
import android.os.Build;

/**
 * System resource lookups for laying out the main pages.
 */
public class ResourceUtil {

    /**
     * Height of the status bar in px, or 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True on a Flyme build, whose display id names it.
     */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
