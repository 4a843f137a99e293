/*
 * Listens to notifications posted on the device and, for messaging apps, sends a message reminder
 * through AW600Command when the stored reminder settings allow it. onNotificationPosted filters by
 * ongoing state and package name. CheckPushSMSMessage then queries SettingNoteDB and decides
 * inside the DBListener callback, keeping the result in settingNoteInfo. Removed notifications are
 * ignored.
 */
package com.huawei.colorbands.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;

public class NotificationService extends NotificationListenerService {

    private static final String TAG = "onNotificationPosted";

    SettingNoteInfo settingNoteInfo;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (sbn.isOngoing()) { //获取是否处于正在运行状态
            //如果是音乐等正在运行的不接收
            return;
        }
        String packname = sbn.getPackageName();
        // Matching ignores case: any package whose lowercased name contains com.android.mms
        // counts, plus two other messaging packages matched exactly.
        if (TextUtils.isEmpty(packname)) {
            return;
        } else if ("com.android.mms".equalsIgnoreCase(packname)
                || packname.toLowerCase().contains("com.android.mms") || "com.samsung.android.messaging".equalsIgnoreCase(packname)
                || "com.google.android.apps.messaging".equalsIgnoreCase(packname)) {
            //短信提醒
            CheckPushSMSMessage();


        }

    }

    private void CheckPushSMSMessage() {
        SettingNoteDB.getIntance(this).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo info) {
                settingNoteInfo = info;
                if (settingNoteInfo != null) {
                    String startTime = settingNoteInfo.getSmsStartString();
                    String endTime = settingNoteInfo.getSmsEndString();
                    // Missing times, or times without a colon, fall back to 08:00-22:00, and those
                    // values are also written onto the settings object.
                    if ((startTime == null || endTime == null) || !startTime.contains(":") || !endTime.contains(":")) {
                        startTime = "08:00";
                        endTime = "22:00";
                        settingNoteInfo.setSmsStartString("08:00");
                        settingNoteInfo.setSmsEndString("22:00");
                    }

                    long startMillis = DateConvertUtils.convertUserToUTCMill(startTime, "HH:mm");
                    long endMillis = DateConvertUtils.convertUserToUTCMill(endTime, "HH:mm");
                    boolean remindEnabled = settingNoteInfo.isNoteSwitchType();
                    // The current time is cut to hours and minutes and parsed back the same way as
                    // the start and end times, so the three values can be compared.
                    long nowMillis = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),
                            "HHmm"), "HHmm");

                    // With the switch on, equal start and end mean reminders all day, and a later
                    // end means a same-day window with both ends inclusive. An earlier end means
                    // the window crosses midnight, so 22:00-07:00 fires at 23:30 and at 06:00 but
                    // not at 12:00. With the switch off, nothing is sent.
                    if (remindEnabled && startMillis == endMillis) {
                        //发送提醒消息
                        //24小时提醒
                        AW600Command.sendMessageRemindMessage();

                    } else if (remindEnabled && endMillis > startMillis) {
                        if (startMillis <= nowMillis && nowMillis <= endMillis) {
                            //发送提醒消息
                            //非24小时提醒
                            AW600Command.sendMessageRemindMessage();
                        }
                    } else if (remindEnabled && startMillis > endMillis) {
                        if (nowMillis >= startMillis || nowMillis <= endMillis) {
                            //发送提醒消息
                            //非24小时提醒
                            AW600Command.sendMessageRemindMessage();
                        }
                    }

                } else {
                    //发送提醒消息
                    //24小时提醒
                    AW600Command.sendMessageRemindMessage();
                }

            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
