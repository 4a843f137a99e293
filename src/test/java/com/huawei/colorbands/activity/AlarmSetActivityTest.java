/*
 * Drives the alarm list and edit screens against a StandInBand linked through an
 * AW600HealthManager, and checks that each save or delete lands in AlarmDB, on the band and in the
 * ALARM preference. setUp gives the test its own user, grants the Bluetooth permissions, connects
 * the band and idles the main looper, so the link is up before any screen opens. tearDown shuts
 * the manager down after every test. Database results arrive through listeners, so the helpers
 * drain after each step before reading them.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.AlarmDB;
import com.huawei.colorbands.db.info.AlarmInfo;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.view.wheel.WheelView;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.service.AW600HealthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetActivityTest {

    private Application app;
    private StandInBand band;
    private AW600HealthManager manager;
    /**
     * Built inside each test and used by the helpers, which read the list's started intents and
     * click its rows.
     */
    private ActivityController<AlarmSetActivity> list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.useUser(app, "alarm-test");
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:77");
        manager = new AW600HealthManager(app);
        // The test stops here unless connect returns true; the idle then runs the main-thread work
        // that the connection posted.
        assertTrue(manager.connect(band.getDevice()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.onDestroy("test end");
    }

    /** Runs the started AlarmAddActivity; the caller edits it, then it saves or deletes. */
    private AlarmAddActivity openAdd(boolean fromRow) throws Exception {
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AlarmAddActivity.class.getName(), started.getComponent().getClassName());
        // alarm_del is read with a default of true, so the add button must send false explicitly,
        // while a row may send true or leave the extra out.
        assertEquals(fromRow, started.getBooleanExtra("alarm_del", true));
        return Robolectric.buildActivity(AlarmAddActivity.class, started).setup().get();
    }

    /** Finishes the edit screen and shows the list again. */
    private void backToList(AlarmAddActivity add) throws Exception {
        // The first drain lets the save or delete reach the database before the screen is checked
        // for finishing.
        DbTestSupport.drain();
        assertTrue(add.isFinishing());
        // Pausing and resuming the list replays returning to it, so its resume-time work runs; the
        // second drain lets that work finish.
        list.pause().resume();
        DbTestSupport.drain();
    }

    private List<AlarmInfo> storedAlarms() throws Exception {
        // A one-element array lets the anonymous listener hand back its result; it stays null if
        // the query yields null, as after the delete below.
        final Object[] got = new Object[1];
        AlarmDB.getInstance(app).queryAllDatas(new DBListener<List<AlarmInfo>>() {
            @Override
            public void restult(List<AlarmInfo> result) {
                got[0] = result;
            }
        });
        DbTestSupport.drain();
        @SuppressWarnings("unchecked")
        List<AlarmInfo> alarms = (List<AlarmInfo>) got[0];
        return alarms;
    }

    private void clickRow(int position) {
        ListView lv = (ListView) list.get().findViewById(R.id.act_alarm_set_lv);
        // The list has no window in the test, so it is measured and laid out at 480 by 800, and
        // the row view is taken from the adapter before the click.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
    }

    @Test
    public void alarmsAddedEditedAndDeletedReachTheBandAndAreReplayedAtConnect() throws Exception {
        list = Robolectric.buildActivity(AlarmSetActivity.class).setup();
        DbTestSupport.drain();

        // Add: 07:30 on Monday to Friday.
        list.get().findViewById(R.id.act_alarm_set_add).performClick();
        AlarmAddActivity add = openAdd(false);
        ((WheelView) add.findViewById(R.id.act_alarm_add_wv_l)).setCurrentItem(7);
        ((WheelView) add.findViewById(R.id.act_alarm_add_wv_r)).setCurrentItem(30);
        ((CheckBox) add.findViewById(R.id.alarm_cbox_1)).setChecked(true);
        ((EditText) add.findViewById(R.id.alarm_switch_etext)).setText("Work");
        add.findViewById(R.id.act_alarm_add_save).performClick();
        backToList(add);

        List<AlarmInfo> stored = storedAlarms();
        assertEquals(1, stored.size());
        assertEquals("Work", stored.get(0).getNotification());
        assertEquals(1, list.get().<ListView>findViewById(R.id.act_alarm_set_lv).getCount());
        // Each band alarm is hour, minute and a day mask; 0x1F sets the low five bits, which here
        // come from checking alarm_cbox_1 alone.
        assertArrayEquals(new int[]{7, 30, 0x1F}, band.getAlarms().get(0));

        // Edit: the row opens the same alarm, moved to 08:15.
        clickRow(0);
        add = openAdd(true);
        ((WheelView) add.findViewById(R.id.act_alarm_add_wv_l)).setCurrentItem(8);
        ((WheelView) add.findViewById(R.id.act_alarm_add_wv_r)).setCurrentItem(15);
        add.findViewById(R.id.act_alarm_add_save).performClick();
        backToList(add);
        stored = storedAlarms();
        assertEquals(1, stored.size());
        assertEquals(8, stored.get(0).getHour());
        assertArrayEquals(new int[]{8, 15, 0x1F}, band.getAlarms().get(0));
        // With the colons removed and upper-cased, the stored string is hour, minute and days as
        // two hex digits each: 08, then 0F for 15, then 1F.
        assertEquals("080F1F", SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.ALARM)
                .replace(":", "").toUpperCase());

        // The next connect replays what was last sent.
        band.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        // The band's record is cleared after the drop, so any alarm it holds after the reconnect
        // must come from the replay.
        band.getAlarms().clear();
        assertTrue(manager.connect(band.getDevice()));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{8, 15, 0x1F}, band.getAlarms().get(0));

        // Delete: the band's alarm is switched off.
        clickRow(0);
        add = openAdd(true);
        add.findViewById(R.id.alarm_delete_btn).performClick();
        backToList(add);
        assertNull(storedAlarms());
        // A deleted alarm is sent as 0xFF for hour, minute and days, and the database then holds
        // no alarms, so the query yields null.
        assertArrayEquals(new int[]{0xFF, 0xFF, 0xFF}, band.getAlarms().get(0));
    }

    @Test
    public void leavingAnEditedAlarmAsksFirstAndSavesNothing() throws Exception {
        list = Robolectric.buildActivity(AlarmSetActivity.class).setup();
        DbTestSupport.drain();
        list.get().findViewById(R.id.act_alarm_set_add).performClick();
        AlarmAddActivity add = openAdd(false);
        ((CheckBox) add.findViewById(R.id.alarm_cbox_7)).setChecked(true);
        add.findViewById(R.id.act_alarm_add_back).performClick();

        // getLatestDialog returns the last dialog shown in the test, here the prompt raised by
        // Back.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(!add.isFinishing());
        // Choosing give-up finishes the screen without saving, so the database stays empty.
        clickButton(prompt, app.getString(R.string.act_personal_info_prompt_giveup));
        assertTrue(add.isFinishing());
        DbTestSupport.drain();
        assertNull(storedAlarms());
    }

    private static void clickButton(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText finds every view whose text contains the label, ignoring case; only
        // the first Button among them is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                return;
            }
        }
        // Reached when no Button carries the label, failing the test with that label named.
        throw new AssertionError("no button " + text);
    }
}
