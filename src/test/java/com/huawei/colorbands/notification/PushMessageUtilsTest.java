/*
 * Checks the notifications PushMessageUtils posts: an ongoing steps-and-battery notice with id 529
 * and a low-battery notice with id 528, both found by id and the tag "Show". One test reaches them
 * through MainScreen started with a band that reports steps and battery. The other drives
 * PushMessageUtils directly and changes only the battery line.
 */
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

import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.MainScreen;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.standin.StandInBand;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushMessageUtilsTest {
    // Today's steps below stay on today's date.
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();

    @Before
    public void setUp() {
        // The helper keeps the context of the first caller: bind it to this test's app.
        ReflectionHelpers.setStaticField(PushMessageUtils.class, "instance", null);
    }

    /**
     * Gives the active notification with this id and the tag "Show", or null when none is posted;
     * the last test relies on the null to see the step notice removed.
     */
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
    public void mainScreenShowsTodaysStepsAndBatteryAndALowBatteryNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbTestSupport.useUser(app, "noticeUser");
        StandInBand.phoneBluetoothOn();
        StandInBand band = new StandInBand("C0:11:22:33:44:BB");
        // At 8% the band shows "Band battery: 8%" in the step notice and also raises the separate
        // low-power notice 528.
        band.setPower(8, false);
        long now = System.currentTimeMillis() / 1000;
        // Two sport minutes, 120 and 60 seconds ago, sum to the 1020 steps of the title.
        band.addSportMinute(now - 120, 1, 500, 300, 50);
        band.addSportMinute(now - 60, 1, 520, 310, 52);
        MainScreen screen = new MainScreen(app).startWithBand(app, band);
        try {
            Notification n = posted(app, 529);
            assertNotNull(n);
            assertEquals("Today: 1020 steps", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Band battery: 8%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            assertEquals(app.getString(R.string.notification_low_power),
                    posted(app, 528).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            screen.close();
            DbTestSupport.release(app, "noticeUser");
        }
    }

    @Test
    public void batteryUpdateKeepsTheStepsAndShowsCharging() {
        Application app = RuntimeEnvironment.getApplication();
        // With 1 step, the title uses the singular "step".
        PushMessageUtils.getInstance(app).setPushNotify(app, 1, 57, NotificationExtend.STEP_AND_POWER_NOTIFICATION);
        assertEquals("Today: 1 step", posted(app, 529).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A power update rewrites only the text line. The title keeps its step count while the
        // text becomes "Charging" and then "Fully charged".
        PushMessageUtils.getInstance(app).updatePower(app, PushMessageUtils.CHARGING);
        Notification n = posted(app, 529);
        assertEquals("Today: 1 step", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Charging", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PushMessageUtils.getInstance(app).updatePower(app, PushMessageUtils.CHARGING_FULL);
        assertEquals("Fully charged", posted(app, 529).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // cleanStepNotify removes notice 529, so posted gives null.
        PushMessageUtils.getInstance(app).cleanStepNotify();
        assertNull(posted(app, 529));
    }
}
