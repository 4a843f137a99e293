/*
 * Runs BandService linked to a StandInBand and checks how phone-state broadcasts become band
 * reminders, and that a boot broadcast starts the service. setUp grants the Bluetooth-connect and
 * phone-state permissions and turns phone Bluetooth on before the band is made. tearDown stops
 * whatever service a test linked.
 */
package com.huawei.colorbands.service;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.activity.MainScreen;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.standin.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {
    private static final String USER = "bandServiceUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_STATE");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:66");
    }

    @After
    public void tearDown() {
        MainScreen.stop(service);
    }

    /**
     * Stores call-reminder settings with the switch on and the given start and end times, then
     * drains so the write is done before the test goes on.
     */
    private void remindCalls(String start, String end) throws Exception {
        SettingNoteInfo info = new SettingNoteInfo();
        info.setTelSwitchType(true);
        info.setTelStartString(start);
        info.setTelEndString(end);
        SettingNoteDB.getIntance(app).udapterData(info, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
        drain();
    }

    /**
     * Sends the system phone-state broadcast with the given state, then drains so the reminder it
     * leads to reaches the band before any assertion.
     */
    private void phone(String state) throws Exception {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        drain();
    }

    @Test
    public void callInsideTheWindowIsRemindedAndHangingUpEndsIt() throws Exception {
        // The window 00:00 to 23:59 takes in nearly the whole day. Ringing gives a "call"
        // reminder, and going off hook and then idle adds "call end".
        remindCalls("00:00", "23:59");
        service = MainScreen.linkedService(band);

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Arrays.asList("call"), band.getReminders());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList("call", "call end"), band.getReminders());
    }

    @Test
    public void bootStartsTheBandService() {
        // Idling the main looper lets the boot receiver run, after which BandService is the next
        // service the app started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BandService.class), started.getComponent());
    }
}
