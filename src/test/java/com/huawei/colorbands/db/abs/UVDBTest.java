/*
 * Tests that UVDB groups the UV readings of one local day into a single UVDayInfo. The Noon rule
 * keeps local time between 12:00 and 13:00, so the readings one and two minutes after midnight
 * fall on the same day as the current time. Every save is queued without a drain, then
 * quertUVDayInfo is queued, and one drain runs them all in the order submitted.
 */
package com.huawei.colorbands.db.abs;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.zenvaza.baseadpter.entity.UVInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UVDBTest {
    private static final String USER = "uvUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    private Context context;

    @Before
    public void setUp() {
        context = user.context;
    }

    private void save(int time, int level) {
        UVInfo info = new UVInfo();
        info.setTime(time);
        info.setLevel(level);
        UVDB.getIntance(context).insertUVInfo(info, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
    }

    @Test
    public void todaysReadingsMakeTodaysUVDay() throws Exception {
        // Local midnight in seconds: today's date is formatted as yyyyMMdd in the user's zone,
        // parsed back to UTC milliseconds, and divided by 1000.
        int midnight = (int) (DateConvertUtils.convertUserToUTCMill(
                DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000);
        save(midnight + 60, 3);
        save(midnight + 120, 5);
        // measured again at the same time: replaces the reading
        save(midnight + 120, 6);
        final List<List<UVDayInfo>> days = new ArrayList<>();
        UVDB.getIntance(context).quertUVDayInfo(new DBListener<List<UVDayInfo>>() {
            @Override
            public void restult(List<UVDayInfo> result) {
                days.add(result);
            }
        });
        drain();

        // Three saves at two distinct times give one day and two readings.
        assertEquals(1, days.get(0).size());
        UVDayInfo today = days.get(0).get(0);
        // The day is keyed by that local midnight. Its readings come back in time order, 3 and
        // then 6, the value of the second save at midnight + 120.
        assertEquals(midnight, today.getTime());
        assertEquals(2, today.getListInfos().size());
        assertEquals(3, today.getListInfos().get(0).getLevel());
        assertEquals(6, today.getListInfos().get(1).getLevel());
    }
}
