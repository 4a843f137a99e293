/*
 * Drives a WheelView through touch events and index setting, with and without cycling, and checks
 * the current item and what changed-listeners hear. One helper gives each test a measured,
 * laid-out wheel of ten numbers. Another feeds a slow drag, so the wheel settles by whole rows
 * instead of flinging.
 */
package com.huawei.colorbands.view.wheel;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView wheel(boolean cyclic) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new NumericWheelAdapter(0, 9, "%02d"));
        wheel.setCyclic(cyclic);
        // Touch handling needs a real height, so the wheel is measured at 200 pixels wide with its
        // height left free, then laid out at that size.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        return wheel;
    }

    /** Drags the wheel up by rows items, slowly, so that it is no fling. */
    private void drag(WheelView wheel, float rows) {
        // A row is taken as a fifth of the wheel's height; a drag of 3 rows moves the finger up
        // three of these.
        float row = wheel.getMeasuredHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        float y = wheel.getMeasuredHeight() / 2f;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100,
                    y - row * rows * i / steps, 0));
        }
        // The up event comes 500 ms after the last move, so the speed is near zero and the wheel
        // only settles on the nearest row.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + steps * 50 + 500, MotionEvent.ACTION_UP, 100,
                y - row * rows, 0));
    }

    @Test
    public void dragTurnsTheWheelAndTellsTheListeners() {
        WheelView wheel = wheel(false);
        final List<Integer> seen = new ArrayList<Integer>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                seen.add(newValue);
            }
        });
        drag(wheel, 3);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(3, (int) seen.get(seen.size() - 1));
        // Without cycling the wheel stops at its ends, by drag or by index.
        drag(wheel, 20);
        // Twenty rows from item 3 would pass the last item; without cycling the wheel stops at 9.
        assertEquals(9, wheel.getCurrentItem());
        wheel.setCurrentItem(-4);
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void cyclicWheelRunsPastItsEnds() {
        WheelView wheel = wheel(true);
        drag(wheel, -2);
        // From 0, two rows back wraps to 10 − 2 = 8, and index 12 wraps to 12 − 10 = 2.
        assertEquals(8, wheel.getCurrentItem());
        wheel.setCurrentItem(12);
        assertEquals(2, wheel.getCurrentItem());
    }
}
