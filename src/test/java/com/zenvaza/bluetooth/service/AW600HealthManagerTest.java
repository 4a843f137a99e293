/*
 * Runs AW600HealthManager against a StandInBand over Robolectric's Bluetooth shadows. The tests
 * cover the connect sequence, power and version reports, UV tests, history and real-time sync,
 * sync timeouts and reconnecting. The band posts its answers on the main looper, so each step is
 * followed by idling it. Tear-down destroys the manager and turns the static sync lock back on, so
 * the next test starts with it free.
 */
package com.zenvaza.bluetooth.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.standin.StandInBand;
import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.LockUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AW600HealthManagerTest {

    private Application app;
    private StandInBand band;
    private AW600HealthManager manager;
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<byte[]> responses = new ArrayList<byte[]>();

    private final IOnDeviceStateListener stateListener = new IOnDeviceStateListener() {
        @Override
        public void onResponse(byte[] response) {
            responses.add(response);
        }

        @Override
        public void onErrorHappen(int errorCode, String errorMsg) {
        }

        @Override
        public void onDeviceConnectionStateChanged(int status) {
            states.add(status);
        }
    };

    /**
     * Keeps what a sync delivers. sports and sleeps stay null until the history result comes, live
     * minutes pile up across callbacks, and timeOuts counts each timeout.
     */
    private static class Sync implements IOnSyncDatasListener {
        List<SportData> sports;
        List<SleepData> sleeps;
        final List<SportData> liveSports = new ArrayList<SportData>();
        int timeOuts;

        @Override
        public void onTimeOut() {
            timeOuts++;
        }

        @Override
        public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            sports = sportDatas;
            sleeps = sleepDatas;
        }

        @Override
        public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            liveSports.addAll(sportDatas);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.ownPreferences();
        // Grants the Bluetooth permissions and switches on the phone-side Bluetooth LE and
        // location that the shadows leave off, so connect can reach the band.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        StandInBand.phoneBluetoothOn();
        band = new StandInBand("C0:11:22:33:44:55");
        manager = new AW600HealthManager(app);
        manager.setOnDeviceStateListener(stateListener);
    }

    @After
    public void tearDown() {
        manager.onDestroy("test end");
        LockUtils.setSynEnable(true);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock; the band's
        // answers and the connection callback wait there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        assertTrue(manager.connect(band.getDevice()));
        idle();
        // connect returns true at once, but the state reaches 3 only after the posted connection
        // steps have run.
        assertEquals(3, manager.getConnectionState());
    }

    @Test
    public void connectSequenceReachesTheBand() {
        // The stored alarm holds hex fields: 07, 1E = 30 and 7F, which the band records as {7, 30,
        // 0x7F}.
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.ALARM, "07:1E:7F");
        // The band's clock must fall between the seconds taken before and after connecting, which
        // allows for a tick during the connect.
        long before = System.currentTimeMillis() / 1000;
        connect();
        long after = System.currentTimeMillis() / 1000;

        assertEquals(1, (int) states.get(0));
        assertEquals(3, (int) states.get(states.size() - 1));
        assertEquals(band.getDevice(), manager.getConnectedDevice());
        // band info with the clock, real-time on, then the stored alarm
        assertEquals((byte) 0xB1, band.getFrames().get(0)[0]);
        assertTrue(before <= band.getClock() && band.getClock() <= after);
        assertArrayEquals(new byte[]{0x42, 0x01}, band.getFrames().get(1));
        assertTrue(band.isStreaming());
        assertArrayEquals(new int[]{7, 30, 0x7F}, band.getAlarms().get(0));
    }

    @Test
    public void badStoredAlarmIsSkippedAndConnectGoesOn() {
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.ALARM, "07:1E:7");
        connect();
        // With its last field cut short, the alarm is not sent, so only the B1 and 42 frames reach
        // the band.
        assertEquals(2, band.getFrames().size());
        assertTrue(band.getAlarms().isEmpty());
    }

    @Test
    public void powerAndVersionReachTheirListeners() {
        final List<String> versions = new ArrayList<String>();
        final List<String> powers = new ArrayList<String>();
        band.setVersion("2.1.3");
        band.setPower(55, false);
        // The power callback is set before connecting, so it catches the B2 answer the band sends
        // on B1.
        manager.getDevicePower(new IDevicePowerCallBack() {
            @Override
            public void onDevicePowerReceived(int power, boolean isCharging) {
                powers.add(power + (isCharging ? " charging" : ""));
            }
        });
        connect();
        // The listener is set after connecting and gets the version without further idling, so
        // setting it delivers the version already read.
        manager.setOnVersionListener(new IBandVersionCallBack() {
            @Override
            public void onBandVersionCallBack(String version) {
                versions.add(version);
            }
        });
        assertEquals(Arrays.asList("2.1.3"), versions);
        assertEquals(Arrays.asList("55"), powers);

        // The band sends power only when charging changes, so 56 charging arrives as a second
        // report after idling.
        band.setPower(56, true);
        idle();
        assertEquals(Arrays.asList("55", "56 charging"), powers);
    }

    @Test
    public void uvTestBringsTheBandsReadings() {
        final List<UVInfo> readings = new ArrayList<UVInfo>();
        manager.setOnUVDataListener(new IOnUVDatasListener() {
            @Override
            public void onResult(int errorCode, UVInfo uvinfo) {
                readings.add(uvinfo);
            }
        });
        band.addUVReading(6, 300, 20);
        connect();

        assertTrue(AW600Command.sendStartUVTest(app));
        idle();
        assertTrue(band.isUVTesting());
        assertEquals(6, readings.get(0).getLevel());
        // The raw A value comes back split into bytes. 300 = 0x012C gives Ah 1 and Al 0x2C = 44,
        // and (1 << 8) + 44 = 300.
        assertEquals(300, ((readings.get(0).getAh() & 0xff) << 8) + (readings.get(0).getAl() & 0xff));
        assertEquals(20, readings.get(0).getBl());
        AW600Command.sendStopUVTest();
        idle();
        assertFalse(band.isUVTesting());
    }

    @Test
    public void syncBringsHistoryThenRealTime() {
        Sync sync = new Sync();
        manager.setOnSyncDataListener(sync);
        band.addSportMinute(1_700_000_000L, 4, 150, 180, 95);
        band.addSportMinute(1_700_000_060L, 6, 0, 400, 120);
        band.addSleepRecord(1_699_990_000L, 0x0C);
        band.addSleepRecord(1_699_990_600L, 0x0B);
        connect();

        // The band answers C1 with each stored minute as C2, each sleep record as C3 and a C4 end
        // frame with their count, then forgets them.
        manager.startSyncData();
        idle();

        assertEquals(2, sync.sports.size());
        SportData run = sync.sports.get(0);
        assertEquals(1_700_000_000L, run.getTime());
        // In the band's table type 4 is a slow run and 6 riding; kcal comes back as the 95 the
        // band sent.
        assertEquals(SportData.SportDataType.S_RUN_SLOW, run.getType());
        assertEquals(150, run.getSteps());
        assertEquals(180, run.getDistance());
        assertEquals(95f, run.getKCal(), 0f);
        assertEquals(SportData.SportDataType.S_RIDING, sync.sports.get(1).getType());
        assertEquals(SleepData.SleepDataType.S_SLEEP_DEEP, sync.sleeps.get(0).getSleepDataType());
        assertEquals(1_699_990_600L, sync.sleeps.get(1).getTime());
        assertTrue(LockUtils.isSynEnable());

        // The band sends live minutes as D2 frames only while real-time records are on, which the
        // connect sequence arranged.
        band.liveSportMinute(1_700_000_120L, 1, 30, 20, 10);
        idle();
        assertEquals(SportData.SportDataType.S_WALK_SLOW, sync.liveSports.get(0).getType());
        assertEquals(0, sync.timeOuts);
    }

    @Test
    public void syncThatGetsNoEndTimesOut() {
        Sync sync = new Sync();
        manager.setOnSyncDataListener(sync);
        connect();
        band.addSportMinute(1_700_000_000L, 1, 10, 8, 5);
        band.dropLink();
        idle();
        manager.startSyncData();
        assertEquals("no link: at once", 1, sync.timeOuts);

        manager.connect(band.getDevice());
        idle();
        manager.startSyncData();
        // a second request while the first runs goes nowhere
        manager.startSyncData();
        // the band answers, but the link drops before the end frame arrives
        band.dropLink();
        // The band's answers are posted, and each checks the link when it runs. Dropping the link
        // first means none of them, the end frame included, reaches the manager.
        idle();
        assertNull(sync.sports);
        // Twenty seconds on, the one running request has timed out. That makes 2 timeouts in all,
        // so the repeated start added none, and the lock is free again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(2, sync.timeOuts);
        assertTrue(LockUtils.isSynEnable());
    }

    @Test
    public void lostLinkReconnectsUnlessDisconnected() {
        connect();
        band.dropLink();
        idle();
        // Right after the drop the shared XwConnection state is 2; four seconds later the manager
        // has reconnected to 3 without being asked.
        assertEquals(2, XwConnection.getConnectionState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, manager.getConnectionState());

        // After an explicit disconnect the state goes to 0 and stays there past the same four
        // seconds. The device is forgotten and command sends fail.
        assertTrue(manager.disconnect());
        idle();
        assertEquals(0, manager.getConnectionState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, manager.getConnectionState());
        assertNull(manager.getConnectedDevice());
        assertFalse(AW600Command.sendFindBandMessage());
    }
}
