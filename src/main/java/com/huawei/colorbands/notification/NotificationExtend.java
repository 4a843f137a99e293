/*
 * Builds and posts three kinds of notification: the ongoing step and battery notice, the
 * low-battery alert and the upgrade progress. Each uses tag "Show" with its own fixed id (529,
 * 528, 527), so posting again replaces it and the cancel methods remove it. Text is stored first
 * through setParam, updatePower or upgradeTitle and read later by showNotification, so the
 * matching setter must run before the show call. setActivity must also run first; showNotification
 * and the cancel methods return quietly when no context was set or the weak reference has been
 * cleared.
 */
package com.huawei.colorbands.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.colorbands.R;

import java.lang.ref.WeakReference;

public class NotificationExtend {
    private final String TAG = "Show";
    /**
     * Values for showNotification's type argument; any other value posts nothing.
     */
    public static final int STEP_AND_POWER_NOTIFICATION = 1;
    public static final int LOW_POWER = 2;
    public static final int UPGRADE = 3;
    private String steps = "";
    private String powers = "";
    private String titles = "";
    /**
     * The guards and system-service lookups go through the weak reference, while the builders use
     * mContext.
     */
    private WeakReference<Context> mContextReference;
    private Context mContext;


    /**
     * Drops the old weak reference before replacing it; both fields then point at the latest
     * context.
     */
    public void setActivity(Context context) {
        if (mContextReference != null) {
            mContextReference.clear();
        }
        mContextReference = new WeakReference<>(context);
        mContext = context;
    }


    public void setParam(String aSteps, String aPowerString) {
        steps = aSteps;
        powers = aPowerString;
    }

    public void updatePower(String aPowerString) {
        powers = aPowerString;
    }

    public void upgradeTitle(String aTitle) {
        titles = aTitle;
    }

    public Context getContext() {
        if (mContextReference == null) {
            return null;
        }
        return mContextReference.get();
    }

    /**
     * progress is read only for UPGRADE: 0-100 shows a percentage, and -1 shows the title alone.
     */
    public void showNotification(int type, int progress) {

        if (mContextReference == null) {
            return;
        }
        if (mContextReference.get() == null) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        PendingIntent pendingIntent;
        Notification notification;
        PackageManager pm = mContextReference.get().getPackageManager();
        // Tapping any of these notifications opens the app's launch activity; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        intent = pm.getLaunchIntentForPackage(mContextReference.get().getPackageName());
        pendingIntent = PendingIntent.getActivity(mContextReference.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews mRemoteViews = new RemoteViews(mContextReference.get().getPackageName(), R.layout.view_progress);
        if (type == STEP_AND_POWER_NOTIFICATION) {
            // Nothing is posted until setParam has supplied step text, even if updatePower has
            // already set the battery text.
            if (steps == null || steps.equals("")) {
                return;
            }
            // The channel id must match the channel PushMessageUtils creates on API 26 and later.
            notification = new NotificationCompat.Builder(mContext, "com.huawei.colorbands.subscribe")
                    .setContentTitle(steps)
                    .setContentText(powers)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(pendingIntent)
                    .build();
            // Assigning flags replaces whatever build() set, leaving only the ongoing flag, so the
            // user cannot swipe the notice away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(TAG, 529, notification);
        } else if (type == LOW_POWER) {
            notification = new NotificationCompat.Builder(mContext, "com.huawei.colorbands.subscribe")
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.notification_low_power))
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(pendingIntent)
                    .build();
            // Auto-cancel lets a tap dismiss the alert.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(TAG, 528, notification);
        } else if (type == UPGRADE) {
            notification = new NotificationCompat.Builder(mContext, "com.huawei.colorbands.subscribe")
                    .setSmallIcon(R.drawable.app_icon)
                    .build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // For title "Upgrading" and progress 45, the text reads "Upgrading: 45%" and the bar
            // shows 45 of 100. Values outside 0-100 other than -1 leave the layout's own text and
            // bar.
            if (progress <= 100 && progress >= 0) {
                mRemoteViews.setTextViewText(R.id.tv_progress_title, titles + ": " + progress + "%");
                mRemoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
                mRemoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
            } else if (progress == -1) {
                mRemoteViews.setTextViewText(R.id.tv_progress_title, titles);
                mRemoteViews.setProgressBar(R.id.progressbar, 0, 0, false);
                mRemoteViews.setViewVisibility(R.id.progressbar, View.GONE);
            }
            // The custom layout replaces the builder's content, so the content intent is set
            // directly on the notification.
            notification.contentView = mRemoteViews;
            notification.contentIntent = pendingIntent;
            notificationManager.notify(TAG, 527, notification);
        }

    }

    public void cancelStepNotification() {
        if (mContextReference == null) {
            return;
        }
        if (mContextReference.get() == null) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TAG, 529);
    }

    public void cancelLowPowerNotification() {
        if (mContextReference == null) {
            return;
        }
        if (mContextReference.get() == null) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TAG, 528);
    }

    public void cancelUpgradeNotification() {
        if (mContextReference == null) {
            return;
        }
        if (mContextReference.get() == null) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mContextReference.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TAG, 527);
    }
}
