/*
 * Stores a sport day and a UV reading, then checks that HealthDatasManagerUtils answers each query
 * on the main thread and keeps the loaded lists for later reads. It also checks which time ranges
 * isMoonSleep accepts. The Noon rule and a per-test user wrap each test. settle() sits between the
 * writes and the reads because the answers travel from the DB thread back to the main looper.
 */
package com.huawei.colorbands.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.MyScheduledExecutorService;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.db.DbTestSupport;
import com.zenvaza.baseadpter.entity.UVInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthDatasManagerUtilsTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User("healthUser");
    private Context app;

    @Before
    public void setUp() {
        app = user.context;
    }

    /** Runs the DB thread and the main looper in turn until the DB answers have arrived. */
    private static void settle() throws Exception {
        // Each round waits for an empty task on the DB executor, then runs whatever the main
        // looper has queued. The 20 rounds leave room for answers that pass between the two
        // several times.
        for (int i = 0; i < 20; i++) {
            MyScheduledExecutorService.getService().submit(new Runnable() {
                public void run() {
                }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storedDaysReachEveryCallerOnTheMainThread() throws Exception {
        SportDayInfo day = new SportDayInfo();
        // The day key is today's yyyyMMdd number, so the stored row is today's.
        day.setTime(Integer.parseInt(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd")));
        day.setDay_steps(4321);
        day.setStepList(new int[24]);
        day.setkCalList(new int[24]);
        SportDayDB.getInstance(app).udapterSportDay(Collections.singletonList(day));
        UVInfo uv = new UVInfo();
        // A UV reading from one minute ago, in seconds, at level 5.
        uv.setTime((int) (System.currentTimeMillis() / 1000) - 60);
        uv.setLevel(5);
        UVDB.getIntance(app).insertUVInfo(uv, new DBListener<Long>() {
            public void restult(Long result) {
            }
        });
        settle();

        final List<List<SportDayInfo>> answers = new ArrayList<>();
        HealthDatasManagerUtils.ISleepSportDatasCallBack callBack = new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
            @Override
            public void onDatasQuerySuccesful(List<SportDayInfo> datasSport, List<SleepDayInfo> datasSleep,
                                              List<CheckAllInfo> datasAllCheck, List<UVDayInfo> datasAllUV) {
                // An answer delivered on the DB thread would fail here.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers.add(datasSport);
            }
        };
        // the second ask comes while the first is loading
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(app, callBack);
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(app, callBack);
        settle();

        // Both queries are answered even though the second came while the first was loading. The
        // kept sport list ends with today's 4321-step row, and the UV list starts with the level-5
        // reading.
        assertEquals(2, answers.size());
        List<SportDayInfo> sport = HealthDatasManagerUtils.getInstance().getSportDayInfoList();
        assertEquals(4321, sport.get(sport.size() - 1).getDay_steps());
        assertEquals(5, HealthDatasManagerUtils.getInstance().getUVListInfos().get(0).getLevel());
    }

    /**
     * Seconds since the epoch for today at the given local hour and minute; the current seconds
     * and milliseconds are kept.
     */
    private static int at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return (int) (c.getTimeInMillis() / 1000);
    }

    @Test
    public void onlyAMiddayRunCountsAsANap() {
        HealthDatasManagerUtils utils = HealthDatasManagerUtils.getInstance();
        // Only the run from 12:10 to 12:25 counts. One that starts at 11:50 is refused though it
        // ends after noon, and one at 02:00 is refused too.
        assertTrue(utils.isMoonSleep(at(12, 10), at(12, 25)));
        assertFalse(utils.isMoonSleep(at(11, 50), at(12, 5)));
        assertFalse(utils.isMoonSleep(at(2, 0), at(2, 15)));
    }
}
