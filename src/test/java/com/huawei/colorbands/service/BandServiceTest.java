package com.huawei.colorbands.service;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.standin.StandInBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {
    private static final String USER = "bandServiceUser";
    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.READ_PHONE_STATE");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:66");
        DbTestSupport.useUser(app, USER);
    }

    @After
    public void tearDown() {
        if (service != null) {
            BandService.isDisconnect = true;
            service.destroy();
        }
        DbTestSupport.release(app, USER);
    }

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

    private void startAndConnect() {
        service = Robolectric.buildService(BandService.class).create();
        BandService.BandServiceBinder binder = (BandService.BandServiceBinder) service.get().onBind(new Intent());
        assertTrue(binder.connect(band.getDevice()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, binder.getConnectionState());
    }

    private void phone(String state) throws Exception {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        drain();
    }

    private static String hourFromNow(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return String.format(Locale.US, "%02d:00", c.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void callInsideTheWindowIsRemindedAndHangingUpEndsIt() throws Exception {
        remindCalls("00:00", "23:59");
        startAndConnect();

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Arrays.asList("call"), band.getReminders());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList("call", "call end"), band.getReminders());
    }

    @Test
    public void callOutsideTheWindowIsNotReminded() throws Exception {
        // A window that starts two hours from now and ends an hour later, past midnight or not.
        remindCalls(hourFromNow(2), hourFromNow(3));
        startAndConnect();

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(band.getReminders().isEmpty());
    }

    @Test
    public void bootStartsTheBandService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BandService.class), started.getComponent());
    }
}
