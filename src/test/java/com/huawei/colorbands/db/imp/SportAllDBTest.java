/*
 * Writes per-minute sport records through SportAllDB and reads them back as day and month
 * summaries, checking the totals, per-minute lists and averages derived from them. Each test
 * writes, calls drain() so the queued work finishes, and then calls read(), which adds one answer
 * per select to days and months. Two tests write a day or month row with a mis-sized list straight
 * through SportDayDB or SportMonthDB, to show that a failed write leaves the stored row as it was.
 * Two tests swap the default time zone to cover a month and a day whose length changes with summer
 * time, and restore it in finally.
 */
package com.huawei.colorbands.db.imp;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.CheckAllDataDB;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.SportMonthDB;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SportAllDBTest {
    private static final String USER = "sportUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;
    private final List<List<SportDayInfo>> days = new ArrayList<>();
    private final List<List<SportMonthInfo>> months = new ArrayList<>();

    @Before
    public void setUp() {
        context = user.context;
    }

    private static SportInfo record(String time, int type, int steps, int meters, int kcal) {
        SportInfo info = new SportInfo();
        info.setTime(at(time));
        info.setSportType(type);
        info.setSteps(steps);
        info.setMeters(meters);
        info.setkCalories(kcal);
        return info;
    }

    /**
     * Queues both selects and drains once, so both answers are in place when this returns. Each
     * call appends, so the first read's answers sit at index 0.
     */
    private void read(SportAllDB db) throws Exception {
        db.selectSportDayData(new DBListener<List<SportDayInfo>>() {
            @Override
            public void restult(List<SportDayInfo> result) {
                days.add(result);
            }
        });
        db.selectSportMonthList(new DBListener<List<SportMonthInfo>>() {
            @Override
            public void restult(List<SportMonthInfo> result) {
                months.add(result);
            }
        });
        drain();
    }

    /**
     * Finds a day by its yyyyMMdd number, e.g. 20240503, and gives null when no row has that day.
     */
    private static SportDayInfo day(List<SportDayInfo> list, int time) {
        for (SportDayInfo info : list) {
            if (info.getTime() == time) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void minuteRecordsBecomeDayTotalsAndMonthAverages() throws Exception {
        SportAllDB db = new SportAllDB(context);
        final List<String> done = new ArrayList<>();
        db.udpteSportSet(Arrays.asList(
                record("20240503 00:00", 1, 100, 70, 5),
                record("20240503 00:01", 1, 120, 80, 6),
                record("20240503 10:00", 2, 150, 200, 12),
                record("20240503 10:01", 3, 0, 300, 8),
                // more than 30 steps and no kcal: a bad record, not stored
                record("20240503 11:00", 1, 500, 400, 0),
                record("20240503 23:59", 1, 30, 20, 0),
                record("20240505 08:00", 2, 200, 150, 10)), new DBListener<String>() {
            @Override
            public void restult(String result) {
                done.add(result);
            }
        });
        drain();
        assertEquals(1, done.size());
        read(db);

        // May 3 totals: walking (type 1) keeps 100+120+30 = 250 steps, 5+6+0 = 11 kcal and
        // 70+80+20 = 170 m over 3 minutes. The 23:59 record, at exactly 30 steps with no kcal, is
        // kept, while 11:00 is dropped. Running (type 2) gives 150 steps, 12 kcal and 200 m, and
        // cycling (type 3) adds 300 m and 8 kcal but no steps. So the day has 400 steps, 670 m and
        // 31 kcal.
        SportDayInfo may3 = day(days.get(0), 20240503);
        assertNotNull(may3);
        assertEquals(250, may3.getDaySteps_Step());
        assertEquals(11, may3.getStep_kCal());
        assertEquals(170, may3.getStep_distance());
        assertEquals(3, may3.getStep_duration());
        assertEquals(150, may3.getDaySteps_run());
        assertEquals(12, may3.getRun_kCal());
        assertEquals(200, may3.getRun_distance());
        assertEquals(1, may3.getRun_duration());
        assertEquals(8, may3.getBike_kCal());
        assertEquals(300, may3.getBike_distance());
        assertEquals(1, may3.getBike_duration());
        assertEquals(400, may3.getDay_steps());
        assertEquals(670, may3.getDay_meters());
        assertEquals(31, may3.getDay_kCalories());
        // The minute lists are indexed by hour*60 + minute: 10:00 is 600, 10:01 is 601, 11:00 is
        // 660 and stays 0 because that record was refused, and 23:59 is 1439.
        assertEquals(1440, may3.getStepList().length);
        assertEquals(1440, may3.getkCalList().length);
        assertEquals(100, may3.getStepList()[0]);
        assertEquals(120, may3.getStepList()[1]);
        assertEquals(150, may3.getStepList()[600]);
        assertEquals(8, may3.getkCalList()[601]);
        assertEquals(0, may3.getStepList()[660]);
        assertEquals(30, may3.getStepList()[1439]);
        assertEquals(200, day(days.get(0), 20240505).getDay_steps());

        // Both days fall in one month, and its averages divide by the 2 days with data, not by 31,
        // truncating: steps (400+200)/2 = 300, kcal (31+10)/2 = 20, walk steps (250+0)/2 = 125,
        // walk kcal 11/2 = 5, run steps (150+200)/2 = 175 and run kcal (12+10)/2 = 11.
        assertEquals(1, months.get(0).size());
        SportMonthInfo may = months.get(0).get(0);
        assertEquals(202405, may.getMonthTime());
        assertEquals(300, may.getAveTotalSteps());
        assertEquals(20, may.getAveTotalKCalory());
        assertEquals(125, may.getAveWalkSteps());
        assertEquals(5, may.getAveWalkKCalory());
        assertEquals(175, may.getAveRunSteps());
        assertEquals(11, may.getAveRunKCalory());
        // The 31 month slots are indexed by day of month minus one, so May 3 is slot 2 and May 5
        // is slot 4.
        assertEquals(31, may.getTotalStepList().length);
        assertEquals(400, may.getTotalStepList()[2]);
        assertEquals(200, may.getTotalStepList()[4]);
        assertEquals(250, may.getWalkStepList()[2]);
        assertEquals(350, may.getRunStepList()[4] + may.getRunStepList()[2]);
    }

    @Test
    public void aRecordSentAgainReplacesItsDayAndMonth() throws Exception {
        SportAllDB db = new SportAllDB(context);
        db.udpteSportSet(Arrays.asList(record("20240505 08:00", 2, 200, 150, 10)), null);
        drain();
        // The 08:00 minute comes again with new values. The expected 300 steps is 260+40 and 16
        // kcal is 14+2, so the stored 200 was replaced; adding to it would give 500.
        db.udpteSingleSportSet(Arrays.asList(record("20240505 08:00", 2, 260, 180, 14),
                record("20240505 08:01", 1, 40, 30, 2)), null);
        drain();
        read(db);

        assertEquals(1, days.get(0).size());
        assertEquals(300, days.get(0).get(0).getDay_steps());
        assertEquals(16, days.get(0).get(0).getDay_kCalories());
        assertEquals(1, months.get(0).size());
        assertEquals(300, months.get(0).get(0).getAveTotalSteps());
    }

    @Test
    public void aDayThatFailsToWriteLeavesTheStoredDay() throws Exception {
        SportAllDB db = new SportAllDB(context);
        db.udpteSportSet(Arrays.asList(record("20240505 08:00", 2, 200, 150, 10)), null);
        drain();
        // The kcal list has 10 slots against the step list's 1440. The write gives null, and the
        // 200-step day from the first write is still read back.
        SportDayInfo broken = new SportDayInfo();
        broken.setTime(20240505);
        broken.setStepList(new int[1440]);
        broken.setkCalList(new int[10]);
        assertNull(SportDayDB.getInstance(context).udapterSportDay(Arrays.asList(broken)));
        read(db);

        assertNotNull(day(days.get(0), 20240505));
        assertEquals(200, day(days.get(0), 20240505).getDay_steps());
    }

    @Test
    public void aMonthThatFailsToWriteGivesMinusOneAndLeavesTheStoredMonth() throws Exception {
        SportAllDB db = new SportAllDB(context);
        db.udpteSportSet(Arrays.asList(record("20240505 08:00", 2, 200, 150, 10)), null);
        drain();
        // Every list has 31 slots except the kcal totals, which have 3. The month keeps its
        // average of 200 from the first write.
        SportMonthInfo broken = new SportMonthInfo();
        broken.setMonthTime(202405);
        broken.setTotalStepList(new int[31]);
        broken.setTotalKcalList(new int[3]);
        broken.setWalkStepList(new int[31]);
        broken.setWalkKcalList(new int[31]);
        broken.setRunStepList(new int[31]);
        broken.setRunKcalList(new int[31]);
        assertEquals(-1, SportMonthDB.getInstance(context).udapterMonth(Arrays.asList(broken)));
        read(db);

        assertEquals(1, months.get(0).size());
        assertEquals(200, months.get(0).get(0).getAveTotalSteps());
    }

    @Test
    public void aMonthWithTheSpringChangeKeepsEachDayInItsSlot() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // March in this zone holds the day the clocks move forward. The records on the 9th and
        // 15th lie on either side of it and must still land in slots 8 and 14.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            SportAllDB db = new SportAllDB(context);
            db.udpteSportSet(Arrays.asList(record("20240309 08:00", 1, 20, 15, 1),
                    record("20240315 08:00", 1, 30, 20, 2)), null);
            drain();
            read(db);

            SportMonthInfo march = months.get(0).get(0);
            assertEquals(31, march.getTotalStepList().length);
            assertEquals(20, march.getTotalStepList()[8]);
            assertEquals(30, march.getTotalStepList()[14]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A zone whose summer time ends at 02:00 today, so today has 25 hours; it is about noon now. */
    private static TimeZone summerTimeEndsToday() {
        // Raw offset that puts local time at about noon. For a UTC hour of 15 it is (12-15) h = -3
        // h, so the local hour is 12. Dates are read in a zone with this offset and no summer
        // time.
        int raw = (12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000;
        Calendar now = Calendar.getInstance(new SimpleTimeZone(raw, "raw"));
        int month = now.get(Calendar.MONTH);
        // A day of week of 0 makes both rules fall on an exact day of month. Summer time starts on
        // the 1st of the month six months away at 02:00 and ends today at 02:00, when the clocks
        // go back an hour, so today runs 25 hours.
        return new SimpleTimeZone(raw, "endsToday", (month + 6) % 12, 1, 0, 7200000,
                month, now.get(Calendar.DAY_OF_MONTH), 0, 7200000);
    }

    @Test
    public void recordsInTheLastHourOfA25HourDayReachTheDayAndTheTimeline() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(summerTimeEndsToday());
        try {
            String today = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
            List<SportInfo> late = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                late.add(record(today + " 23:3" + i, 1, 20, 15, 1));
            }
            SportAllDB db = new SportAllDB(context);
            final List<String> done = new ArrayList<>();
            db.udpteSportSet(late, new DBListener<String>() {
                @Override
                public void restult(String result) {
                    done.add(result);
                }
            });
            drain();
            assertEquals(1, done.size());
            read(db);
            SportDayInfo day = day(days.get(0), Integer.parseInt(today));
            assertEquals(120, day.getDay_steps());
            // On a 25-hour day, 23:30 is 25*60 - 30 = 1470 minutes after local midnight, beyond
            // the 1440 slots of a normal day. So the list is indexed by elapsed minutes and has
            // more than 1470 slots.
            assertEquals(20, day.getStepList()[25 * 60 - 30]);

            final List<List<CheckAllInfo>> timeLine = new ArrayList<>();
            CheckAllDataDB.getInstance(context).selectTimeLineInfo(new DBListener<List<CheckAllInfo>>() {
                @Override
                public void restult(List<CheckAllInfo> result) {
                    timeLine.add(result);
                }
            });
            drain();
            // The six consecutive minutes come back as one timeline entry. It runs from the first
            // record's time to the last record's time, 23:35 and not 23:36, and carries their 6 ×
            // 20 = 120 steps.
            assertEquals(1, timeLine.size());
            assertEquals(1, timeLine.get(0).size());
            assertEquals(at(today + " 23:30"), timeLine.get(0).get(0).getStatTime());
            assertEquals(at(today + " 23:35"), timeLine.get(0).get(0).getEndTime());
            assertEquals(120, timeLine.get(0).get(0).getStepValue());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
