package com.huawei.colorbands.activity;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ToggleButton;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.notification.NotificationService;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SMSRemindActivityTest {
    private static final String USER = "smsRemindUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth connection and phone-state permissions are granted up front.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_STATE");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:88");
    }

    @After
    public void tearDown() {
        // MainScreen.stop skips a null service, so the first test, which never links, ends
        // cleanly.
        MainScreen.stop(service);
    }

    private boolean storedSwitch() throws Exception {
        SettingNoteInfo stored = DbTestSupport.storedNotes(app);
        // A missing notes row counts as the switch being off.
        return stored != null && stored.isNoteSwitchType();
    }

    private static StatusBarNotification posted(String pkg, boolean ongoing) {
        Notification n = new Notification();
        if (ongoing) {
            n.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // The notification has id 1 and is posted for the current user; FLAG_ONGOING_EVENT is set
        // only when ongoing is true.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void toggleAsksForNotificationAccessWhenItIsMissing() throws Exception {
        SMSRemindActivity act = Robolectric.buildActivity(SMSRemindActivity.class).setup().get();
        drain();
        ToggleButton toggle = (ToggleButton) act.findViewById(R.id.act_sms_remind_tb);
        toggle.performClick();
        drain();
        // Without access the switch springs back to off and nothing is stored.
        assertFalse(toggle.isChecked());
        assertFalse(storedSwitch());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.notify_ok_bt).performClick();
        // The dialog's OK opens the notification-listener settings screen.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
    }

    @Test
    public void withAccessAnSmsInsideTheWindowRemindsTheBand() throws Exception {
        // Access is granted by listing this app's NotificationService as "package/class" in the
        // secure setting the platform reads.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
        SMSRemindActivity act = Robolectric.buildActivity(SMSRemindActivity.class).setup().get();
        drain();
        ToggleButton toggle = (ToggleButton) act.findViewById(R.id.act_sms_remind_tb);
        toggle.performClick();
        drain();
        assertTrue(toggle.isChecked());
        assertTrue(storedSwitch());
        // A window from the hour before now to the hour after it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        act.findViewById(R.id.act_sms_remind_time_lay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpl1)).setCurrentItem((hour + 23) % 24);
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpr1)).setCurrentItem((hour + 1) % 24);
        dialog.findViewById(R.id.ok_bt).performClick();
        drain();

        // The band is linked only after the switch and window are stored.
        service = MainScreen.linkedService(band);
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();

        // Neither a non-messaging app nor an ongoing messaging notification sends a reminder.
        listener.onNotificationPosted(posted("com.example.chat", false));
        listener.onNotificationPosted(posted("com.google.android.apps.messaging", true));
        drain();
        assertEquals(Collections.emptyList(), band.getReminders());

        listener.onNotificationPosted(posted("com.google.android.apps.messaging", false));
        drain();
        // A plain messaging notification inside the window reaches the band as one "message"
        // reminder.
        assertEquals(Arrays.asList("message"), band.getReminders());
    }
}
