/*
 * Tests of AlarmDB through its listener API, which runs on the DB executor. save and all call
 * insertData and queryAllDatas and drain before they return. saveAll only queues insertDataSet, so
 * a test can queue several batches before it drains. The field saved collects every insert result
 * across a test, and the asserts check that whole sequence. Together the tests cover
 * insert-or-update by id, deletion, a batch rolled back by a null row, two batches queued behind a
 * busy executor, one id used from two sources, and the command bytes of a one-time alarm after a
 * Parcel round trip.
 */
package com.huawei.colorbands.db.abs;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.MyScheduledExecutorService;
import com.huawei.colorbands.db.info.AlarmInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AlarmDBTest {
    private static final String USER = "alarmUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;

    @Before
    public void setUp() {
        context = user.context;
    }

    /**
     * Filled by the listeners of both save and saveAll in the order their results arrive. A
     * successful save adds 1, whatever the alarm's id, and the failed batch adds -1.
     */
    private final List<Long> saved = new ArrayList<>();

    private void save(AlarmInfo alarm) throws Exception {
        AlarmDB.getInstance(context).insertData(alarm, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                saved.add(result);
            }
        });
        drain();
    }

    /**
     * Does not drain, unlike save. The caller drains once everything it wants queued is submitted.
     */
    private void saveAll(List<AlarmInfo> alarms) throws Exception {
        AlarmDB.getInstance(context).insertDataSet(alarms, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                saved.add(result);
            }
        });
    }

    /**
     * get(0) is the single callback of queryAllDatas. When no alarm is stored that callback may
     * carry null, as the rolled-back batch test expects, and the null is returned unchanged.
     */
    private List<AlarmInfo> all() throws Exception {
        final List<List<AlarmInfo>> result = new ArrayList<>();
        AlarmDB.getInstance(context).queryAllDatas(new DBListener<List<AlarmInfo>>() {
            @Override
            public void restult(List<AlarmInfo> alarms) {
                result.add(alarms);
            }
        });
        drain();
        return result.get(0);
    }

    /**
     * Scans a fresh read for the first alarm with this id, whatever its source, and returns null
     * if none has it.
     */
    private AlarmInfo find(int id) throws Exception {
        for (AlarmInfo info : all()) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void alarmsAreStoredEditedAndDeleted() throws Exception {
        // Arguments in order: id 1, name, hour 7, minute 30, day mask 0x1F, switch 1, interval 10
        // and source. The asserts below read each of them back.
        AlarmInfo workdays = new AlarmInfo((byte) 1, "work", (byte) 7, (byte) 30, (byte) 0x1F, (byte) 1, 10, AlarmInfo.FROM_MOBILE);
        workdays.setNotification("Get up");
        workdays.setUtcTime(1714700000);
        save(workdays);
        save(new AlarmInfo((byte) 2, "once", (byte) 22, (byte) 5, (byte) 0, (byte) 1, 0, AlarmInfo.FROM_MOBILE));

        assertEquals(2, all().size());
        AlarmInfo stored = find(1);
        assertEquals(7, stored.getHour());
        assertEquals(30, stored.getMinute());
        assertEquals(0x1F, stored.getDaysOfWeek());
        assertEquals(1, stored.getAlarmSwitch());
        assertEquals(10, stored.getIntervalTime());
        assertEquals("Get up", stored.getNotification());
        assertEquals(1714700000, stored.getUtcTime());

        workdays.setHour((byte) 6);
        workdays.setAlarmSwitch((byte) 0);
        // The same id saved again updates the stored alarm: the count stays at 2 and the new hour
        // and switch are read back. The result is 1 again, giving 1, 1, 1 for the three saves.
        save(workdays);
        assertEquals(Arrays.asList(1L, 1L, 1L), saved);
        assertEquals(2, all().size());
        assertEquals(6, find(1).getHour());
        assertEquals(0, find(1).getAlarmSwitch());

        final List<Integer> deleted = new ArrayList<>();
        AlarmDB.getInstance(context).deleteAlarm(2, AlarmInfo.FROM_MOBILE, new DBListener<Integer>() {
            @Override
            public void restult(Integer id) {
                deleted.add(id);
            }
        });
        drain();
        // deleteAlarm hands the id it removed, 2, to its listener.
        assertEquals(2, (int) deleted.get(0));
        assertEquals(1, all().size());
    }

    @Test
    public void aBatchWithARowThatFailsKeepsNoneOfIt() throws Exception {
        AlarmInfo morning = new AlarmInfo((byte) 1, "morning", (byte) 7, (byte) 0, (byte) 0x1F, (byte) 1, 0, AlarmInfo.FROM_MOBILE);
        // The null second element makes the batch fail: one -1 result arrives, the first alarm is
        // not kept, and all() then returns null.
        saveAll(Arrays.asList(morning, null));
        drain();

        assertEquals(Arrays.asList(-1L), saved);
        assertNull(all());
    }

    @Test
    public void twoBatchesQueuedTogetherAreBothSaved() throws Exception {
        // Submitted first, this task blocks on the latch, so both saveAll batches are submitted
        // while it is still waiting. countDown then lets the queue run.
        final CountDownLatch busy = new CountDownLatch(1);
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        saveAll(Arrays.asList(new AlarmInfo((byte) 1, "early", (byte) 6, (byte) 0, (byte) 0x1F, (byte) 1, 0, AlarmInfo.FROM_MOBILE)));
        saveAll(Arrays.asList(new AlarmInfo((byte) 2, "late", (byte) 9, (byte) 0, (byte) 0x60, (byte) 1, 0, AlarmInfo.FROM_MOBILE)));
        busy.countDown();
        drain();

        // One result per batch, each 1, and both alarms are stored with their own hours.
        assertEquals(Arrays.asList(1L, 1L), saved);
        assertEquals(2, all().size());
        assertEquals(6, find(1).getHour());
        assertEquals(9, find(2).getHour());
    }

    @Test
    public void theSameIdFromTheOtherSourceIsKept() throws Exception {
        // The same id 1 from FROM_PC and from FROM_MOBILE is stored as two rows. Each row keeps
        // its own hour, 5 or 7 according to its source.
        save(new AlarmInfo((byte) 1, "pc", (byte) 5, (byte) 45, (byte) 0x7F, (byte) 1, 0, AlarmInfo.FROM_PC));
        save(new AlarmInfo((byte) 1, "phone", (byte) 7, (byte) 30, (byte) 0x1F, (byte) 1, 0, AlarmInfo.FROM_MOBILE));

        List<AlarmInfo> alarms = all();
        assertEquals(2, alarms.size());
        for (AlarmInfo alarm : alarms) {
            assertEquals(alarm.getFromDevice() == AlarmInfo.FROM_PC ? 5 : 7, alarm.getHour());
        }
    }

    @Test
    public void aOneTimeAlarmHandedOnInAParcelIsStillSentSwitchedOn() throws Exception {
        AlarmInfo once = new AlarmInfo((byte) 3, "once", (byte) 22, (byte) 5, (byte) 0, (byte) 1, 0, AlarmInfo.FROM_MOBILE);
        // Day mask 0 with a UTC time one hour ahead, so this one-time alarm still lies in the
        // future when it is parcelled.
        once.setUtcTime((int) (System.currentTimeMillis() / 1000) + 3600);
        save(once);

        // as the alarm list hands a stored alarm to the edit screen
        Parcel parcel = Parcel.obtain();
        // Written and then rewound to position 0 so that readParcelable reads the same bytes back.
        parcel.writeParcelable(find(3), 0);
        parcel.setDataPosition(0);
        AlarmInfo handedOn = parcel.readParcelable(AlarmInfo.class.getClassLoader());
        parcel.recycle();

        // The copy read from the parcel must still give the command bytes 22, 5, 0.
        assertArrayEquals(new byte[]{22, 5, 0}, handedOn.getCommandBytes());
    }
}
