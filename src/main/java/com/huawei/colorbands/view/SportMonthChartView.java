/*
 * setMonthSportDates stores the month's values and works out the scale top and the highest day.
 * onDraw then rebuilds the frame from the view's current size on every pass and turns each value
 * into a bar height through that scale. onTouchEvent only records the finger's x and whether a
 * finger is down, and onDraw uses these to pick the slot under it. Before the first
 * setMonthSportDates call, only the axis and the day labels of a default 30-day month are drawn.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws one month of sport as a bar per day, steps or kcal (stored in tenths, the target in whole
 * kcal), against a dashed target line. Days that reach the target are drawn in the full colour.
 * The highest day carries its value, and a touch shows the day and value of the bar under it.
 */
public class SportMonthChartView extends View {

    public enum RectColorType {
        STEP, Cal
    }

    /**
     * One raw value per day, with index 0 being day 1: steps, or kcal in tenths.
     */
    int[] sportMonthDates;
    float textWidth;
    /**
     * The finger's x in view pixels and whether a finger is down; onTouchEvent sets them and
     * onDraw reads them to find the touched bar.
     */
    float dashed_X;
    boolean dashedVisibleSign;
    /**
     * The full colours are for days at or above the target. The lighter BELOW colours are for the
     * other days, and for every day when there is no target.
     */
    private int STEP_COLOR = 0xff3dc7e8;
    private int STEP_BELOW_COLOR = 0xffa8e4f3;
    private int CAL_COLOR = 0xffff9838;
    private int CAL_BELOW_COLOR = 0xffffd0a4;
    private int marginLeft;
    private int marginRight;
    private int drawWidth;
    private int marginBottom;
    private int height;
    private int width;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int textColor = Color.argb(128, 0, 0, 0);
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);
    private int maxIndex = -1;
    private int target;
    /**
     * The value drawn at the full bar height; it stays at least 1, so the division in onDraw never
     * uses zero.
     */
    private float scaleTop = 1;
    private RectColorType colorType = RectColorType.STEP;
    /**
     * The slot count is fixed at 31 whatever the month, so a shorter month leaves its last slots
     * empty.
     */
    int dayCount = 31;
    /**
     * The month number 1 to 12 used in the touch label, and the month's length used for the last
     * day label; these are 0 and 30 until setMonthSportDates runs.
     */
    int mMonth = 0;
    int monthDays = 30;
    DecimalFormat calFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public SportMonthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.width = getWidth();
        this.height = getHeight();
        // Same frame as the sleep month chart: 31 day slots from 15% of the width.
        this.drawWidth = width - width * 3 / 10;
        marginLeft = this.width / 10;
        marginRight = this.width * 9 / 10;
        // The axis sits a font height plus 10 px above 13/16 of the height, clearing the day
        // labels whose baseline is 5 px above that line.
        marginBottom = this.height * 13 / 16 - getFontHeight() - 10;
        // drawWidth / dayCount is integer division before the float store: a 1080 px width gives
        // 756 / 31 = 24 px per slot.
        float slot = drawWidth / dayCount;
        // Pixels per unit of value, so that scaleTop reaches the full bar height. For a height of
        // 800: 480 - 15 - 100 = 365 px; with scaleTop 10000 each step is 0.0365 px, and a target
        // of 8000 lies 292 px above the axis.
        float perValue = (this.height * 3 / 5 - 10 - 5 - this.height * 2 / 16) / scaleTop;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        canvas.drawLine(marginLeft, marginBottom, marginRight, marginBottom, paint);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);

        // With no target, no line is drawn and no bar counts as reaching it. A kcal target is
        // already in whole kcal, so it is used as it stands.
        if (target > 0) {
            float targetY = marginBottom - target * perValue;
            paint.setColor(textColor);
            String targetText = "" + target;
            textWidth = paint.measureText(targetText);
            canvas.drawText(targetText, marginRight - textWidth, targetY - 10, paint);
            paint.setPathEffect(effects);
            canvas.drawLine(marginLeft, targetY, marginRight, targetY, paint);
            paint.setPathEffect(null);
        }

        for (int i = 0; sportMonthDates != null && i < sportMonthDates.length; i++) {
            // shownValue turns kcal tenths into kcal, so bars, target and scale share one unit.
            // Days of zero or less leave their slot empty.
            float value = shownValue(sportMonthDates[i]);
            if (value <= 0) {
                continue;
            }
            // Day i is centred i slots right of 15% of the width, and its bar fills the middle two
            // thirds of the slot. With marginLeft 108 and slot 24, day 1 centres at 162 px and
            // spans 154 to 170.
            float centerX = (float) (1.5 * marginLeft + i * slot);
            float left = centerX - slot / 3;
            float right = centerX + slot / 3;
            float top = marginBottom - value * perValue;
            boolean touched = dashedVisibleSign && dashed_X >= centerX - slot / 2 && dashed_X < centerX + slot / 2;
            if (colorType == RectColorType.Cal) {
                paint.setColor(target > 0 && value >= target ? CAL_COLOR : CAL_BELOW_COLOR);
            } else {
                paint.setColor(target > 0 && value >= target ? STEP_COLOR : STEP_BELOW_COLOR);
            }
            if (touched) {
                paint.setColor(Color.GRAY);
            }
            canvas.drawRect(left, top, right, marginBottom - 1, paint);
            if (touched) {
                // Index i is day i + 1 of mMonth.
                paint.setColor(Color.BLACK);
                String txt = "{ " + mMonth + "/" + (i + 1) + " , " + valueText(sportMonthDates[i]) + " }";
                textWidth = paint.measureText(txt);
                // The label hangs at a fifth of the height, and the dashed line runs from 15 px
                // below it down to the bar's top.
                canvas.drawText(txt, centerX - textWidth / 2, this.height / 5, paint);
                paint.setPathEffect(effects);
                paint.setColor(textColor);
                canvas.drawLine(centerX, this.height / 5 + 15, centerX, top, paint);
                paint.setPathEffect(null);
            } else if (i == maxIndex) {
                paint.setColor(Color.BLACK);
                String txt = colorType == RectColorType.Cal ? calFormat.format(value) : "" + sportMonthDates[i];
                textWidth = paint.measureText(txt);
                canvas.drawText(txt, centerX - textWidth / 2, top - 20, paint);
            }
        }

        // Labels days 1, 8, 15, 22 and the month's last day at its own slot.
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 4; i++) {
            textWidth = paint.measureText("" + (i * 7 + 1));
            canvas.drawText("" + (i * 7 + 1), (float) (1.5 * marginLeft + i * 7 * slot - textWidth / 2),
                    this.height * 13 / 16 - 5, paint);
        }
        textWidth = paint.measureText("" + monthDays);
        canvas.drawText("" + monthDays, (float) (1.5 * marginLeft + (monthDays - 1) * slot - textWidth / 2),
                this.height * 13 / 16 - 5, paint);
    }

    /**
     * Kcal come in tenths and are shown in kcal, like the target.
     */
    private float shownValue(int value) {
        return colorType == RectColorType.Cal ? value / 10f : value;
    }

    /**
     * Steps take the plural unit above 1 and the singular unit for 0 and 1.
     */
    private String valueText(int value) {
        if (colorType == RectColorType.Cal) {
            return calFormat.format(value / 10f) + " " + getResources().getString(R.string.unit_cal);
        }
        return value + " " + getResources().getString(value > 1 ? R.string.unit_step : R.string.unit_step1);
    }

    /**
     * Text height at size 25, from top to descent, rounded up, plus 2 px. It uses a fresh Paint,
     * so it does not follow the 10 dp size set in onDraw.
     */
    public int getFontHeight() {
        Paint paint = new Paint();
        paint.setTextSize(25);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // height comes from the last onDraw, so before the first draw it is 0 and a down
                // anywhere below the top edge is ignored.
                if (event.getY() <= this.height) {
                    dashed_X = event.getX();
                    dashedVisibleSign = true;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dashed_X = event.getX();
                dashedVisibleSign = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dashedVisibleSign = false;
                // Up or cancel hides the touch label and line, and the next draw shows the
                // highest-day label again.
                dashed_X = 0;
                postInvalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes one value per day of the month (null draws an empty month), the month itself, the
     * day target (steps, or whole kcal) and the series the values hold. The scale top is the
     * larger of the target and the month's highest day.
     */
    public void setMonthSportDates(int[] sportDates, Calendar calendar, int target, RectColorType type) {
        // Calendar months count from 0, hence the + 1.
        this.mMonth = calendar.get(Calendar.MONTH) + 1;
        this.monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.sportMonthDates = sportDates;
        this.target = target;
        this.colorType = type;
        // Strict > keeps the first of equal highest days. A null or all-zero array leaves maxIndex
        // at -1, and no day is labelled.
        this.maxIndex = -1;
        float maxValue = 0;
        for (int i = 0; sportDates != null && i < sportDates.length; i++) {
            if (shownValue(sportDates[i]) > maxValue) {
                maxIndex = i;
                maxValue = shownValue(sportDates[i]);
            }
        }
        // Bars and target are both measured against this top; if both are zero or below it falls
        // back to 1.
        scaleTop = Math.max(target, maxValue);
        if (scaleTop <= 0) {
            scaleTop = 1;
        }
        invalidate();
    }
}
