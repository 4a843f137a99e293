/*
 * Runs a whole sync as the main screen starts it. BandService is created and bound for the app,
 * and MainActivity finds the advertising band by its stored address, connects and syncs. The day
 * and month tables are then read back through the DB singletons. The band holds two sport minutes
 * and an hour of sleep, so the expected sums can be worked out by hand.
 */
package com.zenvaza.bluetooth.service;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.colorbands.activity.MainActivity;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.standin.StandInBand;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A sync as the main screen runs it: the band's stored records reach the DB as days and months.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleMessageTest {
    private static final String USER = "syncUser";
    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        StandInBand.phoneBluetoothOn();
        DbTestSupport.useUser(app, USER);
        DbTestSupport.storeKeyPair(app);
        band = new StandInBand("C0:11:22:33:44:77");
        // The band counts as bound already, so the main screen reconnects by the stored address
        // below.
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND, true);
        service = Robolectric.buildService(BandService.class).create();
        // Robolectric hands this created service's binder to any bindService for BandService, so
        // the activity talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class),
                service.get().onBind(new Intent(app, BandService.class)));
    }

    @After
    public void tearDown() {
        // The flag is static, so setting it before the destroy also carries it into whatever runs
        // next.
        BandService.isDisconnect = true;
        service.destroy();
        DbTestSupport.release(app, USER);
    }

    @Test
    public void syncBringsSportMinutesAndSleepIntoDaysAndMonths() throws Exception {
        // at gives the seconds the band's records take. Type 1 is a slow walk with 100 steps, 70 m
        // and kcal 5; type 4 is a slow run with 150 steps, 200 m and kcal 12.
        band.addSportMinute(at("20240503 10:00"), 1, 100, 70, 5);
        band.addSportMinute(at("20240503 10:01"), 4, 150, 200, 12);
        for (int i = 0; i < 30; i++) {
            // Thirty deep records a minute apart from 23:00 and thirty light ones from 23:30 make
            // one hour of sleep.
            band.addSleepRecord(at("20240502 23:00") + 60 * i, 0x0C);
            band.addSleepRecord(at("20240502 23:30") + 60 * i, 0x0B);
        }
        // The band was bound before: the main screen finds it by its stored address and syncs.
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.MAC, band.getAddress());
        band.advertise();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Twelve one-second steps leave time for the half-second adverts, the scan, the connect
        // sequence and the sync. drain after each lets the queued DB work finish.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drain();
        }

        final List<List<SportDayInfo>> sportDays = new ArrayList<>();
        final List<List<SportMonthInfo>> sportMonths = new ArrayList<>();
        final List<List<SleepDayInfo>> sleepDays = new ArrayList<>();
        final List<List<SleepMonthInfo>> sleepMonths = new ArrayList<>();
        SportAllDB.getInstance(app).selectSportDayData(new DBListener<List<SportDayInfo>>() {
            @Override
            public void restult(List<SportDayInfo> result) {
                sportDays.add(result);
            }
        });
        SportAllDB.getInstance(app).selectSportMonthList(new DBListener<List<SportMonthInfo>>() {
            @Override
            public void restult(List<SportMonthInfo> result) {
                sportMonths.add(result);
            }
        });
        SleepAllDB.getInstance(app).selectDayList(new DBListener<List<SleepDayInfo>>() {
            @Override
            public void restult(List<SleepDayInfo> result) {
                sleepDays.add(result);
            }
        });
        SleepAllDB.getInstance(app).selectMonthList(new DBListener<List<SleepMonthInfo>>() {
            @Override
            public void restult(List<SleepMonthInfo> result) {
                sleepMonths.add(result);
            }
        });
        // The selects answer through their listeners, which have run only once this drain returns.
        drain();

        SportDayInfo may3 = sportDays.get(0).get(0);
        // The day is a yyyyMMdd number. Steps are split by kind, 100 walking and 150 running;
        // metres are 70 + 200 = 270 and kcal 5 + 12 = 17.
        assertEquals(20240503, may3.getTime());
        assertEquals(100, may3.getDaySteps_Step());
        assertEquals(150, may3.getDaySteps_run());
        assertEquals(270, may3.getDay_meters());
        assertEquals(17, may3.getDay_kCalories());
        assertEquals(202405, sportMonths.get(0).get(0).getMonthTime());
        // With one day in the month, the average of total steps is 100 + 150 = 250.
        assertEquals(250, sportMonths.get(0).get(0).getAveTotalSteps());

        SleepDayInfo night = sleepDays.get(0).get(0);
        // The night is filed under the following day, though every record falls in the hour before
        // midnight of the day before.
        assertEquals(20240503, night.getTime());
        assertEquals(30, night.getDeepDuration());
        assertEquals(30, night.getLightDuration());
        assertEquals(202405, sleepMonths.get(0).get(0).getTime());
        // Each record counts one minute, giving 30 deep and 30 light. With one night in the month,
        // the average is 60.
        assertEquals(60, sleepMonths.get(0).get(0).getAveSleepTime());
    }
}
