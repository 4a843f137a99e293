/*
 * Draws CircleSeekBar on a canvas that records arcs and circles. It checks that the arcs share the
 * centre of a tall view and that the thumb sits where the progress puts it.
 */
package com.huawei.colorbands.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleSeekBarTest {
    /**
     * Filled by draw(); each test starts with empty lists because JUnit builds a new instance per
     * test.
     */
    private final List<RectF> arcs = new ArrayList<>();
    private final List<float[]> circles = new ArrayList<>();

    /** Lays the ring out at the given size and draws it, keeping its arcs and circles. */
    private void draw(CircleSeekBar ring, int width, int height) {
        ring.layout(0, 0, width, height);
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(new RectF(oval));
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy, radius});
            }
        });
    }

    @Test
    public void arcsShareTheCentreOfATallRing() {
        draw(new CircleSeekBar(RuntimeEnvironment.getApplication()), 400, 500);
        assertFalse(arcs.isEmpty());
        for (RectF arc : arcs) {
            assertEquals(200, arc.centerX(), 0.5f);
            assertEquals(250, arc.centerY(), 0.5f);
        }
    }

    @Test
    public void progressOfHalfTheMaximumPutsTheThumbHalfWayRound() {
        CircleSeekBar ring = new CircleSeekBar(RuntimeEnvironment.getApplication());
        ring.setProgress(50);
        assertEquals(50, ring.getProgress(), 0.01f);
        draw(ring, 400, 400);
        // The thumb's white disc is 4/5 of the 16 px ring width; 50 of 100 is 178°, drawn at 182°.
        float[] thumb = null;
        // The thumb is taken as the last circle with radius 12; circles of other radii are
        // ignored.
        for (float[] c : circles) {
            if (c[2] == 12) {
                thumb = c;
            }
        }
        // The thumb lies 184 px from the centre (200, 200), with x from the sine and y from minus
        // the cosine, so 0° is at the top and angles grow clockwise. At 182° that gives about
        // (193.6, 383.9), just left of the bottom.
        assertEquals(200 + 184 * Math.sin(Math.toRadians(182)), thumb[0], 0.5);
        assertEquals(200 - 184 * Math.cos(Math.toRadians(182)), thumb[1], 0.5);
    }
}
