/*
 * Tests how SleepAllDB turns minute-by-minute sleep records into nights and months. The helper
 * minutes adds one record per minute of a single type. insertAndRead inserts through a new
 * SleepAllDB and drains, then queues selectDayList and selectMonthList and drains again. Each
 * result is appended to days and months, so index 0 holds the only read in a test. The asserts
 * expect a night to count for the day it ends on, type 1 as deep and type 2 as light, a short run
 * far from the night to be left out, upload flags to read back, and the nights of a month with a
 * clock change to keep their slots.
 */
package com.huawei.colorbands.db.imp;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.SleepDayDB;
import com.huawei.colorbands.db.abs.SleepMonthDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SleepAllDBTest {
    private static final String USER = "sleepUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;
    private final List<List<SleepDayInfo>> days = new ArrayList<>();
    private final List<List<SleepMonthInfo>> months = new ArrayList<>();

    @Before
    public void setUp() {
        context = user.context;
    }

    /** One record a minute of the given type, from start for count minutes. */
    private static void minutes(List<SleepInfo> list, String start, int count, int type) {
        for (int i = 0; i < count; i++) {
            SleepInfo info = new SleepInfo();
            // at reads the time in the current default zone, so records follow any zone a test
            // sets before calling this.
            info.setTime(at(start) + i * 60);
            info.setSleepType(type);
            list.add(info);
        }
    }

    private void insertAndRead(List<SleepInfo> records) throws Exception {
        SleepAllDB db = new SleepAllDB(context);
        // No listener is passed for the insert; the reads after the drain are what the tests
        // check.
        db.insertSleepInfoList(records, null);
        // Must drain before the selects are queued, or they may not see the nights built from this
        // insert.
        drain();
        db.selectDayList(new DBListener<List<SleepDayInfo>>() {
            @Override
            public void restult(List<SleepDayInfo> result) {
                days.add(result);
            }
        });
        db.selectMonthList(new DBListener<List<SleepMonthInfo>>() {
            @Override
            public void restult(List<SleepMonthInfo> result) {
                months.add(result);
            }
        });
        drain();
    }

    @Test
    public void sleepRecordsBecomeTheDayTheyEndOnAndItsMonth() throws Exception {
        List<SleepInfo> records = new ArrayList<>();
        // Three blocks: 30 deep minutes from 23:00 and 30 light from 23:30 on 2 May, then 30 light
        // from 00:05 to 00:34 on 3 May. That makes 90 records and one 5-minute gap.
        minutes(records, "20240502 23:00", 30, 1);
        minutes(records, "20240502 23:30", 30, 2);
        // awake from 00:00 to 00:04
        minutes(records, "20240503 00:05", 30, 2);
        insertAndRead(records);

        assertEquals(1, days.get(0).size());
        SleepDayInfo night = days.get(0).get(0);
        assertEquals(20240503, night.getTime());
        assertEquals(30, night.getDeepDuration());
        assertEquals(60, night.getLightDuration());
        assertEquals(90, night.getDaySleeps());
        // The single gap of 00:00 to 00:04 is expected as one awake episode lasting 5 minutes in
        // total.
        assertEquals(1, night.getAwakeDuration());
        assertEquals(5, night.getAwakeTime());
        // Fall-asleep is the first record, at 23:00, and get-up is the last, at 00:34.
        assertEquals(at("20240502 23:00"), night.getFallAsleepTime());
        assertEquals(at("20240503 00:34"), night.getGetUpTime());
        assertEquals(90, night.getListInfos().size());

        assertEquals(1, months.get(0).size());
        SleepMonthInfo may = months.get(0).get(0);
        assertEquals(202405, may.getTime());
        assertEquals(90, may.getAveSleepTime());
        // One slot per day of May. The night of 3 May sits at index 2, so the slot index is the
        // day minus one.
        assertEquals(31, may.getSleepTime().length);
        assertEquals(90, may.getSleepTime()[2]);
    }

    @Test
    public void aShortRunAwayFromTheNightIsLeftOutOfTheDay() throws Exception {
        List<SleepInfo> records = new ArrayList<>();
        // An hour of deep sleep from 23:00, then a six-minute light run at 03:00 after a
        // three-hour gap. The run is expected to be dropped, leaving 60 minutes, no light sleep
        // and a get-up time of 23:59.
        minutes(records, "20240502 23:00", 60, 1);
        minutes(records, "20240503 03:00", 6, 2);
        insertAndRead(records);

        SleepDayInfo night = days.get(0).get(0);
        assertEquals(60, night.getDaySleeps());
        assertEquals(0, night.getLightDuration());
        assertEquals(at("20240502 23:59"), night.getGetUpTime());
    }

    @Test
    public void syncedSleepReadsBackNotUploaded() throws Exception {
        List<SleepInfo> records = new ArrayList<>();
        minutes(records, "20240502 23:00", 30, 1);
        insertAndRead(records);

        // The record, the day and the month built from a sync must all read back as not uploaded.
        assertFalse(days.get(0).get(0).getListInfos().get(0).isIsisUpload());
        // The overload that takes a range of yyyyMMdd days also reports the flag.
        assertFalse(SleepDayDB.getInstance(context).selectSleepDayList(20240501, 20240601).get(0).isIsisUpload());
        assertFalse(months.get(0).get(0).isIsisUpload());
    }

    @Test
    public void aDayAndMonthMarkedUploadedReadBackUploaded() throws Exception {
        SleepDayInfo day = new SleepDayInfo();
        day.setTime(20240503);
        day.setDaySleeps(90);
        day.setIsisUpload(true);
        SleepDayDB.getInstance(context).udapterDayInfoData(Arrays.asList(day), false);
        SleepMonthInfo month = new SleepMonthInfo();
        month.setTime(202405);
        month.setSleepTime(new int[31]);
        month.setIsisUpload(true);
        SleepMonthDB.getInsatance(context).udapterMonthData(Arrays.asList(month));

        // Both overloads of selectSleepDayList, and selectAllMonthList, must carry the uploaded
        // flag that was saved.
        assertTrue(SleepDayDB.getInstance(context).selectSleepDayList(20240501, 20240601).get(0).isIsisUpload());
        assertTrue(SleepDayDB.getInstance(context).selectSleepDayList().get(0).isIsisUpload());
        assertTrue(SleepMonthDB.getInsatance(context).selectAllMonthList().get(0).isIsisUpload());
    }

    @Test
    public void aMonthWithTheSpringChangeKeepsEachNightInItsSlot() throws Exception {
        // The default zone is saved here and restored in finally, so later tests are not left
        // running in New York time.
        TimeZone zone = TimeZone.getDefault();
        // New York changes its clocks during March. The record times below are read in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            List<SleepInfo> records = new ArrayList<>();
            minutes(records, "20240314 23:00", 60, 1);
            insertAndRead(records);

            SleepMonthInfo march = months.get(0).get(0);
            assertEquals(31, march.getSleepTime().length);
            // The night from 23:00 on the 14th is expected in slot 14, the 15th's slot under the
            // day-minus-one rule above. The hour lost earlier in the month must not shift it.
            assertEquals(60, march.getSleepTime()[14]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
