package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.SetGoalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetTargetActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.useUser(app, "target-test");
        AW600Info.getInstance().clearWhileLogout();
    }

    /** A finger on the ring at the given angle, clockwise from the top, in window coordinates. */
    private static MotionEvent touch(View dial, int action, double degrees) {
        int[] at = new int[2];
        dial.getLocationInWindow(at);
        double radius = dial.getWidth() / 2.0 - 10;
        float x = (float) (at[0] + dial.getWidth() / 2.0 + radius * Math.sin(Math.toRadians(degrees)));
        float y = (float) (at[1] + dial.getHeight() / 2.0 - radius * Math.cos(Math.toRadians(degrees)));
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void dialedStepTargetIsSavedToGoalStepDB() throws Exception {
        SetTargetActivity activity = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        DbTestSupport.drain();
        TextView steps = (TextView) activity.findViewById(R.id.act_set_target_step_tv);
        assertEquals("first goal", "10000", steps.getText().toString());

        // A finger on the ring at 20 degrees drags it round to 45, through the window.
        View dial = activity.findViewById(R.id.act_set_target_circle_seekbar);
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_DOWN, 20));
        for (int degrees = 25; degrees <= 45; degrees += 5) {
            window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_MOVE, degrees));
        }
        window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_UP, 45));
        assertEquals("5000", steps.getText().toString());
        assertEquals("161", ((TextView) activity.findViewById(R.id.act_set_target_cal_tv)).getText().toString());

        activity.findViewById(R.id.act_set_target_save_ib).performClick();
        DbTestSupport.drain();
        assertTrue(activity.isFinishing());

        final SetGoalInfo[] saved = new SetGoalInfo[1];
        GoalStepDB.getIntance(app).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                saved[0] = result;
            }
        });
        DbTestSupport.drain();
        assertEquals(5000, saved[0].getGoalSteps());
        assertEquals(161, saved[0].getGoalCalorie());
        assertEquals(5000, AW600Info.getInstance().getGoalInfoData().getGoalSteps());
    }
}
