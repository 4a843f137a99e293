/*
 * Checks whether a notification listener of this app is enabled in secure settings and, if not,
 * opens the system screen where the user can grant it.
 */
package com.huawei.colorbands.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NotifyPermission {

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Returns true when access is already granted; otherwise it opens settings and returns false,
     * so a grant only shows up on a later check.
     */
    public static boolean launchAccessibilitySettings(Context context, boolean show) {
        if (isEnabled(context)) {
            return true;
        } else {
            // API 18 and up open the notification-listener settings, while older versions fall
            // back to accessibility settings; FLAG_ACTIVITY_NEW_TASK lets a non-activity context
            // start the screen.
            if (Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return false;
        }
    }

    public static boolean isEnabled(Context context) {
        final String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // The setting holds flattened component names separated by colons. Only the package is
            // compared, so any listener component of this app counts, and unparsable entries are
            // skipped; an empty or missing setting gives false.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
