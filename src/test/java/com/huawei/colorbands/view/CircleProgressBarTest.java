/*
 * Draws CircleProgressBar on a recording canvas to check that its arcs share the centre of a
 * non-square view. It also runs the fill animation on the main looper to check a UV wave started
 * in the middle of the fill.
 */
package com.huawei.colorbands.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.huawei.colorbands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    @Test
    public void progressArcSharesTheCentreOfATallRing() {
        CircleProgressBar ring = new CircleProgressBar(RuntimeEnvironment.getApplication());
        ring.setProgress(50, false);
        ring.layout(0, 0, 300, 400);
        final List<RectF> arcs = new ArrayList<>();
        // Only drawArc is recorded. Each oval is copied in case the view reuses the same RectF
        // between calls.
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(new RectF(oval));
            }
        });
        assertFalse(arcs.isEmpty());
        for (RectF arc : arcs) {
            // A 300 by 400 layout has its centre at (150, 200), which every arc must share.
            assertEquals(150, arc.centerX(), 0.5f);
            assertEquals(200, arc.centerY(), 0.5f);
        }
    }

    @Test
    public void uvTestStartedDuringTheFillKeepsTheFullRingForItsRipple() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.view_main_uv);
        CircleProgressBar ring = activity.findViewById(R.id.circle_uv);
        ring.setProgress(60, true);
        // The UV wave starts 300 ms into the animated fill toward 60. A second later the animated
        // progress is 100, a full ring, not the 60 being filled to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ring.startUVWare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(100, ring.getAnimalProgress());
    }
}
