/*
 * Checks how CustomTextView fits its text size to the width it is laid out at. The paint's widths
 * are fixed arithmetic, so the results do not depend on fonts. Each test measures, lays out and
 * draws the view at 292 px wide.
 */
package com.huawei.colorbands.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    /** Text whose width is half the font size per character, the same on every machine. */
    static class Measured extends CustomTextView {
        private int measures;
        private final TextPaint paint = new TextPaint() {
            @Override
            public float measureText(String text) {
                // More than 1000 measurements over one view's life count as a fit that never
                // stops, which turns a hang into a failure.
                if (++measures > 1000) {
                    throw new AssertionError("the fit does not end");
                }
                // For example, at 14 px "Sleep time" (10 characters) measures 14 × 10 / 2 = 70 px.
                return Measured.this.getTextSize() * text.length() / 2;
            }
        };

        Measured(Context context) {
            super(context, null);
        }

        @Override
        public TextPaint getPaint() {
            return paint;
        }
    }

    private static Measured view(String text) {
        Measured view = new Measured(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
        view.setText(text);
        return view;
    }

    private static void drawAt(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 100);
        view.draw(new Canvas(Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void longTextWhoseWidthStepsPastTheFitStillEndsTheFit() {
        // 30 characters move 15 px per px of font: 19 px gives 285, 20 px gives 300, and neither
        // is within 5 px of 292.
        Measured view = view("Steps, distance and kcal today");
        drawAt(view, 292);
        // The fitted width must be at most 292, which means a size of at most about 19.47 px.
        assertTrue(view.getTextSize() * 30 / 2 <= 292);
    }

    @Test
    public void fittedTextKeepsItsSizeOnTheNextDraw() {
        Measured view = view("Sleep time");
        drawAt(view, 292);
        float fitted = view.getTextSize();
        drawAt(view, 292);
        // A second draw at the same width must neither request another layout nor change the size
        // fitted by the first.
        assertFalse("the size changed again while drawing", view.isLayoutRequested());
        assertEquals(fitted, view.getTextSize(), 0f);
    }
}
