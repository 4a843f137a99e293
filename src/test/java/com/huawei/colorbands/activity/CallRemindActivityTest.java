/*
 * Robolectric tests of the call-reminder settings screen. The toggle and the hour window picked in
 * its time dialog are checked in the stored notes, in the screen's own text, in the main screen's
 * left drawer, and by whether a simulated call sends reminders to a StandInBand. setUp grants the
 * Bluetooth and phone-state permissions and enters the app's notification listener in the secure
 * settings before any activity is built. pickWindow and ring call drain after their clicks and
 * broadcasts, so stored settings and receivers have finished before anything is asserted.
 */
package com.huawei.colorbands.activity;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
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

@RunWith(RobolectricTestRunner.class)
public class CallRemindActivityTest {
    private static final String USER = "callRemindUser";
    /**
     * Gives each test the named user; the rule sets it up and releases it around each test.
     */
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Application app;
    private StandInBand band;
    /**
     * Set only by the test that links the band; tearDown passes it to MainScreen.stop.
     */
    private ServiceController<BandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_STATE");
        // Puts the app's listener component into the setting where enabled notification listeners
        // are kept.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.huawei.colorbands.notification.NotificationService");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:77");
    }

    @After
    public void tearDown() {
        MainScreen.stop(service);
    }

    /** Picks start and end hours (minute 0) in the time dialog and presses OK. */
    private void pickWindow(CallRemindActivity act, int startHour, int endHour) throws Exception {
        act.findViewById(R.id.act_call_remind_time_lay).performClick();
        // The dialog that the click on the time row just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpl1)).setCurrentItem(startHour);
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpl2)).setCurrentItem(0);
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpr1)).setCurrentItem(endHour);
        ((WheelView) dialog.findViewById(R.id.act_call_remind_dialog_tpr2)).setCurrentItem(0);
        dialog.findViewById(R.id.ok_bt).performClick();
        drain();
    }

    private void ring() throws Exception {
        // A ring followed by a return to idle, drained after each so the receivers see them in
        // that order; this gives one call start and one call end.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        drain();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        drain();
    }

    @Test
    public void toggleAndWindowAreSavedAndOnlyCallsInsideRemindTheBand() throws Exception {
        CallRemindActivity act = Robolectric.buildActivity(CallRemindActivity.class).setup().get();
        drain();
        ToggleButton toggle = (ToggleButton) act.findViewById(R.id.act_call_remind_tb);
        toggle.performClick();
        drain();
        assertTrue(DbTestSupport.storedNotes(app).isTelSwitchType());

        // The device's current hour, so the window can be placed around the moment of the call.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // A window from the hour before now to the hour after it, across midnight or not.
        pickWindow(act, (hour + 23) % 24, (hour + 1) % 24);
        String start = String.format("%02d:00", (hour + 23) % 24);
        String end = String.format("%02d:00", (hour + 1) % 24);
        assertEquals(start, DbTestSupport.storedNotes(app).getTelStartString());
        assertEquals(end, DbTestSupport.storedNotes(app).getTelEndString());
        assertEquals(start, ((TextView) act.findViewById(R.id.act_call_remind_time_l_tv)).getText().toString());
        assertEquals(end, ((TextView) act.findViewById(R.id.act_call_remind_time_r_tv)).getText().toString());

        service = MainScreen.linkedService(band);
        ring();
        // One reminder for the ring and one for the end of the call.
        assertEquals(Arrays.asList("call", "call end"), band.getReminders());

        // A window from two to three hours from now leaves this call out.
        pickWindow(act, (hour + 2) % 24, (hour + 3) % 24);
        ring();
        // The list is unchanged, so the second call sent no reminders.
        assertEquals(Arrays.asList("call", "call end"), band.getReminders());
    }

    @Test
    public void toggleAndWindowAreShownInTheLeftDrawer() throws Exception {
        MainScreen screen = new MainScreen(app).start();
        try {
            Intent intent = screen.tap(R.id.left_fragment_call_remind_rlay);
            CallRemindActivity act = Robolectric.buildActivity(CallRemindActivity.class, intent).setup().get();
            drain();
            act.findViewById(R.id.act_call_remind_tb).performClick();
            // 21:00 to 06:00 crosses midnight, which is why the drawer must add the next-day
            // suffix checked below.
            pickWindow(act, 21, 6);
            act.finish();
            // Going back to the main screen makes the drawer show the saved settings.
            screen.back();

            assertEquals("21:00", ((TextView) screen.activity.findViewById(R.id.left_fragment_call_remind_time_l_tv)).getText().toString());
            assertEquals("06:00", ((TextView) screen.activity.findViewById(R.id.left_fragment_call_remind_time_r_tv)).getText().toString());
            assertEquals(" - " + app.getString(R.string.act_call_next_day),
                    ((TextView) screen.activity.findViewById(R.id.left_fragment_call_next_day)).getText().toString());
            assertTrue(((ToggleButton) screen.activity.findViewById(R.id.left_fragment_call_remind_tog)).isChecked());
        } finally {
            screen.close();
        }
    }
}
