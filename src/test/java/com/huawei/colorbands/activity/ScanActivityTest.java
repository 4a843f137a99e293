package com.huawei.colorbands.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Application app;
    private StandInBand band;
    private ServiceController<BandService> service;

    // Local noon now, so that the band's minutes from 00:10 on lie in today's past.
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This user's database is released again in tearDown.
        DbTestSupport.useUser(app, "scan-test");
        DbTestSupport.storeKeyPair(app);
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:AB:CD");
        // Robolectric runs no service on bindService: the screen gets the running service's binder.
        service = Robolectric.buildService(BandService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class),
                service.get().onBind(new Intent(app, BandService.class)));
    }

    @After
    public void tearDown() {
        // Advertising stops and the service is flagged and destroyed before the user's database is
        // released.
        band.stopAdvertising();
        BandService.isDisconnect = true;
        service.destroy();
        DbTestSupport.release(app, "scan-test");
    }

    private static int today(String hhmm) {
        // Turns "HH:mm" into a time on the current day, in the user's time zone, for example
        // today("00:10").
        return DbTestSupport.at(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd") + " " + hhmm);
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void findsTheBandBindsItAndTheMainScreenSyncsIt() throws Exception {
        // Steps 300 and 250 add to the 550 that the main screen must show.
        band.addSportMinute(today("00:10"), 1, 300, 200, 30);
        band.addSportMinute(today("00:11"), 1, 250, 170, 25);
        band.advertise();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        // One second of main-looper time lets the scan find the advertising band.
        idleFor(1000);

        TextView device = (TextView) activity.findViewById(R.id.scanning_device_mac);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_connect_chose_layout).getVisibility());
        assertTrue(device.getText().toString().endsWith("AB:CD"));

        device.performClick();
        idleFor(100);
        // The frames are checked in the order the band received them.
        assertEquals((byte) 0xB1, band.getFrames().get(0)[0]);
        assertArrayEquals(new byte[]{0x42, 0x01}, band.getFrames().get(1));
        assertTrue("B5 on the first bind", band.isBound());

        // 2.6 s lets the delayed move to the main screen run.
        idleFor(2600);
        assertTrue(SharedPreferencesUtils.getSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), next.getComponent());
        assertTrue(activity.isFinishing());

        // On into the main screen, which finds the band linked and syncs it on its own.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Five seconds of DB and main-looper time let the main screen link and finish its sync.
        MainScreen.settle(5000);
        TextView steps = main.get().findViewById(R.id.main_step);
        assertEquals("550", steps.getText().toString());
        // A later pull syncs again.
        band.addSportMinute(today("00:12"), 1, 100, 70, 10);
        // The pull is made on the view tagged "SportView"; the extra 100 steps raise the total to
        // 650.
        MainScreen.pullDown(main.get().getWindow().getDecorView().findViewWithTag("SportView"));
        MainScreen.settle(5000);
        assertEquals("650", steps.getText().toString());
        // The main screen is torn down so it does not stay bound to the service after the test.
        main.pause().stop().destroy();
    }

    @Test
    public void noBandFoundShowsTheScanFailure() {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        // No band advertises here, so after 8.1 s the scan has ended with nothing found.
        idleFor(8100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_scan_failed_layout).getVisibility());
        // The count of scans that ended without a connection becomes 1.
        assertEquals(1, SharedPreferencesUtils.getSharedIntData(app, SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT));
        assertTrue(band.getFrames().isEmpty());
    }
}
