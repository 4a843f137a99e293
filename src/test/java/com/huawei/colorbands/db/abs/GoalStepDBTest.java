/*
 * Tests that GoalStepDB.quert returns the most recently saved goal. The helper goal fills a
 * SetGoalInfo with steps, calories, distance in meters and total time in minutes. Two inserts and
 * one read are all queued before a single drain, and the read is expected to return the second
 * goal. Both inserts report to the same listener.
 */
package com.huawei.colorbands.db.abs;

import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.info.SetGoalInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoalStepDBTest {
    private static final String USER = "goalUser";
    @Rule
    public final DbTestSupport.User user = new DbTestSupport.User(USER);
    private Context context;

    @Before
    public void setUp() {
        context = user.context;
    }

    private static SetGoalInfo goal(int steps, int kcal, int meters, int minutes) {
        SetGoalInfo info = new SetGoalInfo();
        info.setGoalSteps(steps);
        info.setGoalCalorie(kcal);
        info.setGoalDistance(meters);
        info.setGoalTotalTime(minutes);
        return info;
    }

    @Test
    public void theLastSavedGoalIsReadBack() throws Exception {
        final List<Long> saved = new ArrayList<>();
        DBListener<Long> onSaved = new DBListener<Long>() {
            @Override
            public void restult(Long result) {
                saved.add(result);
            }
        };
        GoalStepDB.getIntance(context).insertData(goal(8000, 300, 5600, 60), onSaved);
        GoalStepDB.getIntance(context).insertData(goal(12000, 450, 8400, 90), onSaved);
        final List<SetGoalInfo> read = new ArrayList<>();
        GoalStepDB.getIntance(context).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                read.add(result);
            }
        });
        drain();

        assertEquals(2, saved.size());
        // Two results are expected, and the second save reports 1.
        assertEquals(1L, (long) saved.get(1));
        SetGoalInfo goal = read.get(0);
        // Every field of the read goal matches the second insert: 12000 steps, 450 kcal, 8400 m
        // and 90 minutes. None comes from the first.
        assertEquals(12000, goal.getGoalSteps());
        assertEquals(450, goal.getGoalCalorie());
        assertEquals(8400, goal.getGoalDistance());
        assertEquals(90, goal.getGoalTotalTime());
    }
}
