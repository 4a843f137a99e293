package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.view.CircleSeekBar;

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

    @Test
    public void dialedStepTargetIsSavedToGoalStepDB() throws Exception {
        SetTargetActivity activity = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
        DbTestSupport.drain();
        TextView steps = (TextView) activity.findViewById(R.id.act_set_target_step_tv);
        assertEquals("first goal", "10000", steps.getText().toString());

        // A touch on the ring at three o'clock, 90 degrees, dials 9700 steps.
        CircleSeekBar dial = (CircleSeekBar) activity.findViewById(R.id.act_set_target_circle_seekbar);
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                dial.getWidth() - 1, dial.getHeight() / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP,
                dial.getWidth() - 1, dial.getHeight() / 2f, 0));
        assertEquals("9700", steps.getText().toString());
        assertEquals("313", ((TextView) activity.findViewById(R.id.act_set_target_cal_tv)).getText().toString());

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
        assertEquals(9700, saved[0].getGoalSteps());
        assertEquals(313, saved[0].getGoalCalorie());
        assertEquals(9700, AW600Info.getInstance().getGoalInfoData().getGoalSteps());
    }
}
