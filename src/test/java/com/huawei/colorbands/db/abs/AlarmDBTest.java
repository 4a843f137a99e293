package com.huawei.colorbands.db.abs;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.info.AlarmInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        assertEquals(2, (int) deleted.get(0));
        assertEquals(1, all().size());
    }
}
