package com.huawei.colorbands.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks for the share screens.
 */
public class Utils {

    /**
     * True when the package is installed on this device.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
