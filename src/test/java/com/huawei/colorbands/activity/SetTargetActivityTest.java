/*
 * Dials a step goal by dragging round the target ring and checks the goal's text, calories, saved
 * record and where the ring's thumb is drawn when the screen opens again. touch() places a finger
 * 10 px inside the ring at a given clockwise angle, and thumb() turns the drawn thumb back into
 * such an angle. Both tests dispatch events through the window, so the dial receives them as a
 * real touch would. Each save is drained before GoalStepDB or a reopened screen is read.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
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
        // Each test starts with its own user's database and a cleared AW600Info.
        DbTestSupport.useUser(app, "target-test");
        AW600Info.getInstance().clearWhileLogout();
    }

    /** A finger on the ring at the given angle, clockwise from the top, in window coordinates. */
    private static MotionEvent touch(View dial, int action, double degrees) {
        int[] at = new int[2];
        // Window coordinates are used because the events are dispatched to the decor view, not to
        // the dial.
        dial.getLocationInWindow(at);
        // The point is 10 px inside the ring's edge: x = centre + r·sin, y = centre − r·cos, so 0°
        // is the top and 90° the right, for example (cx + r, cy).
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
        // Dragging from 20° to 45° in 5° steps sets the goal to 5000 steps and 161 calories.
        window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_DOWN, 20));
        for (int degrees = 25; degrees <= 45; degrees += 5) {
            window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_MOVE, degrees));
        }
        window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_UP, 45));
        assertEquals("5000", steps.getText().toString());
        assertEquals("161", ((TextView) activity.findViewById(R.id.act_set_target_cal_tv)).getText().toString());

        activity.findViewById(R.id.act_set_target_save_ib).performClick();
        DbTestSupport.drain();
        // Saving closes the screen.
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
        // The goal is both stored in GoalStepDB and kept in the AW600Info singleton.
        assertEquals(5000, AW600Info.getInstance().getGoalInfoData().getGoalSteps());
    }

    /** Where the dial's thumb, its last circle, is drawn, in degrees clockwise from the top. */
    private static double thumb(View dial) {
        final float[] last = new float[2];
        // A Canvas subclass records only the centre of the last drawCircle call, which is taken to
        // be the thumb.
        dial.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                last[0] = cx;
                last[1] = cy;
            }
        });
        // atan2(dx, −dy) measures clockwise from the top; a thumb left of centre gives −90°, which
        // the +360 and % 360 turn into 270°.
        double degrees = Math.toDegrees(Math.atan2(last[0] - dial.getWidth() / 2.0, dial.getHeight() / 2.0 - last[1]));
        return (degrees + 360) % 360;
    }

    @Test
    public void reopenedScreenDrawsTheDialWhereTheSavedGoalWasDialed() throws Exception {
        // Drags from the first angle to the second give these goals, in the first and upper bands.
        double[][] drags = {{50, 57.9}, {120, 129}};
        String[] goals = {"6200", "14100"};
        for (int i = 0; i < goals.length; i++) {
            SetTargetActivity activity = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
            DbTestSupport.drain();
            View dial = activity.findViewById(R.id.act_set_target_circle_seekbar);
            View window = activity.getWindow().getDecorView();
            window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_DOWN, drags[i][0]));
            window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_MOVE, drags[i][1]));
            window.dispatchTouchEvent(touch(dial, MotionEvent.ACTION_UP, drags[i][1]));
            assertEquals(goals[i], ((TextView) activity.findViewById(R.id.act_set_target_step_tv)).getText().toString());
            // The angle is read before saving, while the dial still shows the drag.
            double dialed = thumb(dial);
            activity.findViewById(R.id.act_set_target_save_ib).performClick();
            DbTestSupport.drain();

            SetTargetActivity reopened = Robolectric.buildActivity(SetTargetActivity.class).setup().get();
            DbTestSupport.drain();
            assertEquals(goals[i], ((TextView) reopened.findViewById(R.id.act_set_target_step_tv)).getText().toString());
            // The reopened dial must draw its thumb within one degree of where the goal was
            // dialed.
            assertEquals(goals[i], dialed, thumb(reopened.findViewById(R.id.act_set_target_circle_seekbar)), 1.0);
        }
    }
}
