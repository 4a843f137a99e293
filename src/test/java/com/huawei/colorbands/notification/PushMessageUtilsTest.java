package com.huawei.colorbands.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageUtilsTest {

    private static Notification posted(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == id && "Show".equals(sbn.getTag())) {
                return sbn.getNotification();
            }
        }
        return null;
    }

    @Test
    public void ongoingNoticeShowsTodaysStepsAndBattery() {
        Application app = RuntimeEnvironment.getApplication();
        PushMessageUtils.getInstance(app).setPushNotify(app, 1234, 57, NotificationExtend.STEP_AND_POWER_NOTIFICATION);
        Notification n = posted(app, 529);
        assertNotNull(n);
        assertEquals("Today: 1234 steps", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Band battery: 57%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A battery update keeps the steps; charging shows its text in place of a percentage.
        PushMessageUtils.getInstance(app).updatePower(app, PushMessageUtils.CHARGING);
        n = posted(app, 529);
        assertEquals("Today: 1234 steps", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Charging", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PushMessageUtils.getInstance(app).cleanStepNotify();
        assertNull(posted(app, 529));
    }

    @Test
    public void lowBatteryPostsItsNotice() {
        Application app = RuntimeEnvironment.getApplication();
        PushMessageUtils.getInstance(app).setPushNotify(app, 0, NotificationExtend.LOW_POWER);
        Notification n = posted(app, 528);
        assertNotNull(n);
        assertEquals(app.getString(com.huawei.colorbands.R.string.notification_low_power),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PushMessageUtils.getInstance(app).cleanLowPowerNotify();
        assertNull(posted(app, 528));
    }
}
