/*
 * Single entry point for the app's notifications. It creates the notification channel once on API
 * 26 and later, turns raw step and battery numbers into localized text, and hands that text to one
 * shared NotificationExtend, created on first use, before asking it to show or cancel. Every show
 * call passes the current context to setActivity first, so the notifier uses the caller's latest
 * context. The clean methods do nothing until a show method has created the notifier.
 */
package com.huawei.colorbands.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.huawei.colorbands.R;

import java.util.Locale;

public class PushMessageUtils {

    /**
     * Battery values with special meaning: 200 selects the charging text and 300 the fully-charged
     * text, while 0 selects the left_fragment_cannot_battery text.
     */
    public static final int CHARGING = 200;
    public static final int CHARGING_FULL = 300;
    private static PushMessageUtils instance;
    private Context mContext;
    private NotificationExtend mNotificationExtend;

    private PushMessageUtils(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("com.huawei.colorbands.subscribe", "message", NotificationManager.IMPORTANCE_LOW);
        }
    }

    @TargetApi(26)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Only the first call's context is kept and used to create the channel; later contexts are
     * ignored here.
     */
    public static PushMessageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageUtils(context);
        }
        return instance;
    }

    public void setPushNotify(Context aContext, int aSteps, int powers, int type) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        String stepString;
        // Any other value is formatted as a percentage: 57 gives notification_power1 formatted
        // with 57, followed by "%". Locale.US keeps the digits ASCII.
        String powerString = String.format(Locale.US, aContext.getString(R.string.notification_power1), powers) + "%";
        if (powers == 0) {
            powerString = aContext.getString(R.string.left_fragment_cannot_battery);
        } else if (powers == CHARGING) {
            powerString = aContext.getString(R.string.left_fragment_charging);
        } else if (powers == CHARGING_FULL) {
            powerString = aContext.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(aContext);
        // Counts above 1 take unit_step; 0 and 1 take unit_step1.
        if (aSteps > 1) {
            stepString = String.format(Locale.US, aContext.getString(R.string.notification_step), aSteps) + aContext.getString(R.string.unit_step);
        } else {
            stepString = String.format(Locale.US, aContext.getString(R.string.notification_step), aSteps) + aContext.getString(R.string.unit_step1);
        }
        mNotificationExtend.setParam(stepString, powerString);
        mNotificationExtend.showNotification(type, 0);
    }

    /**
     * Updates only the battery text; the step text stays from the last four-argument call, and a
     * step notification stays hidden until such a call has been made.
     */
    public void setPushNotify(Context aContext, int powers, int type) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        String powerString = String.format(Locale.US, aContext.getString(R.string.notification_power1), powers) + "%";
        if (powers == 0) {
            powerString = aContext.getString(R.string.left_fragment_cannot_battery);
        } else if (powers == CHARGING) {
            powerString = aContext.getString(R.string.left_fragment_charging);
        } else if (powers == CHARGING_FULL) {
            powerString = aContext.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(aContext);
        mNotificationExtend.updatePower(powerString);
        mNotificationExtend.showNotification(type, 0);
    }

    /**
     * Always reposts the step and battery notification, so it shows nothing before step text
     * exists.
     */
    public void updatePower(Context aContext, int powers) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        String powerString = String.format(Locale.US, aContext.getString(R.string.notification_power1), powers) + "%";
        if (powers == 0) {
            powerString = aContext.getString(R.string.left_fragment_cannot_battery);
        } else if (powers == CHARGING) {
            powerString = aContext.getString(R.string.left_fragment_charging);
        } else if (powers == CHARGING_FULL) {
            powerString = aContext.getString(R.string.left_fragment_charging_full);
        }
        mNotificationExtend.setActivity(aContext);
        mNotificationExtend.updatePower(powerString);
        mNotificationExtend.showNotification(NotificationExtend.STEP_AND_POWER_NOTIFICATION, 0);
    }

    /**
     * Pass -1 as progress to show the title without a bar; values above 100 or below -1 leave the
     * layout's defaults.
     */
    public void updateProgress(Context aContext, String title, int progress, int type) {
        if (mNotificationExtend == null) {
            mNotificationExtend = new NotificationExtend();
        }
        mNotificationExtend.setActivity(aContext);
        mNotificationExtend.upgradeTitle(title);
        mNotificationExtend.showNotification(type, progress);
    }

    /**
     * Any exception thrown while cancelling is swallowed.
     */
    public void cleanStepNotify() {
        try {
            if (mNotificationExtend != null) {
                mNotificationExtend.cancelStepNotification();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public void cleanLowPowerNotify() {
        if (mNotificationExtend != null) {
            mNotificationExtend.cancelLowPowerNotification();
        }
    }

    public void cleanUpgradeNotify() {
        if (mNotificationExtend != null) {
            mNotificationExtend.cancelUpgradeNotification();
        }
    }
}
