package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.modle.SportPeriodData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws one day of sport as 24 hourly bars of steps or of kcal (stored in tenths). The bars rise
 * with an animation, the highest one carries its value, and a touch shows a dashed line with the
 * hour and value of the bar under it.
 */
public class SportDayChartView extends View {

    public enum RectColorType {
        STEP, Cal
    }

    float dashed_X;
    boolean dashedVisibleSign;
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int width;
    private int height;
    int stepColor = Color.rgb(61, 199, 232);
    int calColor = Color.rgb(255, 152, 56);
    int textColor = Color.argb(128, 0, 0, 0);
    int dp10 = 10;
    int dp20 = 20;
    SportPeriodData[] datas;
    RectColorType colorType = RectColorType.STEP;
    int maxValue;
    int maxIndex = -1;

    int animalHeigh = 0;
    int animalMaxHeigh = 0;
    int animalCount = 0;
    boolean isFull = false;

    /**
     * Same rise as the sleep chart: each tick grows animalHeigh as h * 1.5 + 6 and redraws, and
     * onDraw posts the next tick until the bars reach their full height.
     */
    Handler sportRaiseHandler = new Handler();
    Runnable sportRaiseRunnable = new Runnable() {
        @Override
        public void run() {
            if (animalMaxHeigh == 0) {
                invalidate();
            } else {
                animalHeigh = (int) (animalHeigh * 1.5 + 6);
                if (!isFull) {
                    invalidate();
                }
            }
        }
    };

    SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm", Locale.US);
    DecimalFormat calFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public SportDayChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dp10 = (int) (10 * density + 0.5f);
        dp20 = (int) (20 * density + 0.5f);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        // As in the sleep chart, 20 px are kept below the hour labels and the bars may rise to
        // 14/16 of the rest.
        height -= 20;
        animalMaxHeigh = height * 14 / 16;
        int startY = dp20;
        int bottom = height - startY;

        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, bottom, width, bottom, paint);
        paint.setTextSize(dp10);

        // The day runs from 10% to 90% of the width; ticks at 00:00, 06:00, 12:00, 18:00, 24:00.
        float hourWidth = width * 4f / 5 / 24;
        float labelWidth = paint.measureText("00:00");
        for (int i = 0; i < 5; i++) {
            float x = width / 10 + i * 6 * hourWidth;
            canvas.drawLine(x, bottom, x, bottom + 5, paint);
            String label = String.format(Locale.US, "%02d:00", i * 6);
            canvas.drawText(label, x - labelWidth / 2, bottom + dp10 * 3 / 2, paint);
        }

        int barColor = colorType == RectColorType.Cal ? calColor : stepColor;
        // The tallest bar reaches dp20 + dp10 from the top, so its value label fits above it.
        int fullHeight = bottom - (dp20 + dp10);
        for (int i = 0; datas != null && i < datas.length; i++) {
            if (datas[i] == null || datas[i].getValue() <= 0 || maxValue <= 0) {
                continue;
            }
            float left = width / 10 + i * hourWidth + hourWidth / 5;
            float right = left + hourWidth * 3 / 5;
            int barTop = bottom - (int) ((long) fullHeight * datas[i].getValue() / maxValue);
            // The bar grows from the axis until it reaches its own top.
            int rectTop = bottom - animalHeigh >= barTop ? bottom - animalHeigh : barTop;
            boolean touched = dashedVisibleSign && dashed_X >= width / 10 + i * hourWidth
                    && dashed_X < width / 10 + (i + 1) * hourWidth;
            paint.setColor(touched ? Color.WHITE : barColor);
            canvas.drawRect(left, rectTop, right, bottom - 1, paint);

            if (touched) {
                String timeStart = hmFormat.format(new Date(datas[i].getStartTime() * 1000L));
                String timeEnd = hmFormat.format(new Date(datas[i].getEndTime() * 1000L));
                String timeString = "{ " + timeStart + "-" + timeEnd + "  " + valueString(datas[i].getValue()) + " }";
                float timeWidth = paint.measureText(timeString);
                canvas.drawText(timeString, dashed_X - timeWidth / 2, dp20, paint);
                paint.setPathEffect(effects);
                paint.setColor(textColor);
                canvas.drawLine(dashed_X, dp20 + dp10 / 2, dashed_X, bottom, paint);
                paint.setPathEffect(null);
            } else if (i == maxIndex && rectTop == barTop) {
                // Once risen, the highest bar carries its value.
                paint.setColor(textColor);
                String txt = colorType == RectColorType.Cal ? calFormat.format(datas[i].getValue() / 10f) : "" + datas[i].getValue();
                float txtWidth = paint.measureText(txt);
                canvas.drawText(txt, (left + right) / 2 - txtWidth / 2, barTop - dp10 / 2, paint);
            }
        }

        if (animalHeigh >= animalMaxHeigh) {
            animalCount = 0;
            isFull = true;
        } else {
            animalCount++;
            sportRaiseHandler.removeCallbacks(sportRaiseRunnable);
            sportRaiseHandler.postDelayed(sportRaiseRunnable, animalCount);
        }
    }

    private String valueString(int value) {
        if (colorType == RectColorType.Cal) {
            return calFormat.format(value / 10f) + " " + getResources().getString(R.string.unit_cal);
        }
        return value + " " + getResources().getString(value > 1 ? R.string.unit_step : R.string.unit_step1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() <= height) {
                    dashed_X = event.getX();
                    dashedVisibleSign = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dashed_X = event.getX();
                dashedVisibleSign = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dashedVisibleSign = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Takes the 24 hourly periods of the day, or null to clear the chart, and the series they
     * hold: steps, or kcal in tenths. A new set restarts the rise animation.
     */
    public void setSportPeriodDatas(SportPeriodData[] sportPeriodDatas, RectColorType type) {
        sportRaiseHandler.removeCallbacks(sportRaiseRunnable);
        animalHeigh = 0;
        animalCount = 0;
        isFull = false;
        datas = sportPeriodDatas;
        colorType = type;
        maxValue = 0;
        maxIndex = -1;
        for (int i = 0; datas != null && i < datas.length; i++) {
            if (datas[i] != null && datas[i].getValue() > maxValue) {
                maxValue = datas[i].getValue();
                maxIndex = i;
            }
        }
        invalidate();
    }
}
