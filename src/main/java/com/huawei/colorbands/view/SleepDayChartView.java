/*
 * Draws one night's sleep as a row of coloured bars, one per SleepChartViewData item, on a
 * horizontal time axis whose ends are rounded to whole hours. setSleepData stores the items,
 * resets the grow animation, sets the axis range in minTime/maxTime and picks the longest unbroken
 * run of items as the marked span; onDraw reads all of that state. Bars grow upward over repeated
 * onDraw calls, which the Handler reschedules until animalHeigh reaches animalMaxHeigh. Touching
 * or dragging sets dashed_X, which whitens the bar under the finger and shows its time range and
 * sleep type above a dashed guide line; lifting the finger hides it.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.modle.SleepChartViewData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All times held in fields are epoch seconds and are multiplied by 1000 wherever a Date is built.
 */
public class SleepDayChartView extends View {
    float touch_X;
    float touch_Y;
    /**
     * Horizontal pixel position of the touch guide line, written by onTouchEvent and read by
     * onDraw.
     */
    float dashed_X;
    /**
     * True only between a touch-down inside the chart and the matching up or cancel.
     */
    boolean dashedVisibleSign;
    /**
     * Dash pattern of 4 px drawn, 4 px gap, phase 1, shared by the touch guide line and the
     * marked-span edges.
     */
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int width;
    private int height;
    private int mAwakeSleepColor = 0xFFF2C1D9;
    private int mLightSleepColor = 0xFFA9E5FB;
    private int mDeepSleepColor = 0xFF35719E;
    int awakeColor = Color.rgb(242, 193, 217);
    int lightColor = Color.rgb(169, 229, 251);
    int deepColor = Color.rgb(53, 113, 158);
    int dashedColor = Color.rgb(61, 251, 102);
    int textColor = Color.argb(128, 0, 0, 0);
    private Bitmap mPopBitmap = null;
    long sleepStartTime;
    long sleepEndTime;
    long markSleepStartTime;
    long markSleepEndTime;

    int startMin;
    int intervalMin;
    int mSportValueMargin = 15;
    /**
     * Until setSleepData runs, the axis spans a 24 hour window from 12 h to 36 h after the epoch.
     */
    long minTime = 12 * 60 * 60;//minTime in seconds
    long maxTime = 36 * 60 * 60;//maxTime in seconds

    Date maxDate;
    Date minDate;
    String timeRegion;
    int regionTextColor = Color.rgb(61, 251, 102);
    /**
     * Both defaults are replaced in the constructor by the pixel sizes of 10dp and 20dp.
     */
    int dp10 = 10;
    int dp20 = 15;
    List<SleepChartViewData> sleepItems;

    /**
     * Current growth of the bars in pixels; starts at 0 and is capped by each sleep type's top
     * limit in onDraw.
     */
    int animalHeigh = 0;
    int animalMaxHeigh = 0;
    int animalCount = 0;
    /**
     * Set once the bars have reached animalMaxHeigh, so the Runnable stops invalidating.
     */
    boolean isFull = false;

    Handler sleepRaiseHandler = new Handler();
    /**
     * One animation step: grows animalHeigh and requests a redraw, and onDraw posts the next step.
     */
    Runnable sleepRaiseRunnable = new Runnable() {
        @Override
        public void run() {
            if (animalMaxHeigh == 0) {
                invalidate();
            } else {
                // Growth is geometric, 0 becomes 6, then 15, 28, 48, 78, so only a handful of
                // frames are needed.
                animalHeigh = (int) (animalHeigh * 1.5 + 6);
                if (!isFull) {
                    invalidate();
                }
            }
        }
    };

    String sleepStartTimeString;
    String sleepEndTimeString;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm", Locale.US);

    Date sleepStartDate;
    Date sleepEndDate;
    /**
     * Field initializers run after the View super constructor returns, so getResources() is
     * already usable here.
     */
    String awakeString = getResources().getString(R.string.main_sleep_circle_awake);
    String lightString = getResources().getString(R.string.main_sleep_circle_light);
    String deepString = getResources().getString(R.string.main_sleep_circle_deep);

    public SleepDayChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.detail_pop);
        dp10 = ConvertUtils.dip2px(getContext(), 10);
        dp20 = ConvertUtils.dip2px(getContext(), 20);
    }

    @Override
    @SuppressLint({"DrawAllocation", "SimpleDateFormat"})
    protected void onDraw(Canvas canvas) {

        sleepStartDate = new Date(sleepStartTime * 1000);
        sleepStartTimeString = sdf.format(sleepStartDate);
        sleepEndDate = new Date(sleepEndTime * 1000);
        sleepEndTimeString = sdf.format(sleepEndDate);

        width = getWidth();
        height = getHeight();
        // Reserves 20 px at the bottom; the axis sits dp20 above this reduced height with tick
        // labels below it.
        height -= 20;
        // The animation ends once bars could rise 14/16 of the chart height, which is more than
        // any clamped bar needs.
        animalMaxHeigh = height * 14 / 16;

        minDate = new Date(minTime * 1000);
        maxDate = new Date(maxTime * 1000);

        try {
            sleepStartDate = sdf.parse(sleepStartTimeString);
            sleepEndDate = sdf.parse(sleepEndTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int startY = dp20;
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        // Horizontal time axis.
        canvas.drawLine(0, height - startY, width, height - startY, paint);

        paint.setTextSize(dp10);

        // Width of a typical "HH:mm" label, used to centre every tick label under its tick.
        float starHourWidth = paint.measureText("20:00");

        // Total minutes on the axis, e.g. 22:00 to 07:00 gives 540.
        intervalMin = (int) ((maxDate.getTime() - minDate.getTime()) / 1000 / 60);

        // From here sdf formats hour:minute for tick labels and the touch label, and it stays
        // replaced on later draws.
        sdf = new SimpleDateFormat("HH:mm", Locale.US);
        //5 ticks with time labels, splitting the range into 4 equal parts
        for (int i = 0; i < 5; i++) {
            // Ticks sit at 1/10, 3/10, 5/10, 7/10 and 9/10 of the width, so the time range fills
            // the middle 4/5.
            canvas.drawLine(width / 10 * (i * 2 + 1), height - startY, width / 10 * (i * 2 + 1), height - startY + 5, paint);
            Calendar cl = Calendar.getInstance();
            cl.setTime(minDate);
            //use int is ok
            cl.add(Calendar.MINUTE, intervalMin / 4 * i);

            String time = sdf.format(cl.getTime());
            canvas.drawText(time, width / 10 * (i * 2 + 1) - starHourWidth / 2, height - startY + ConvertUtils.dip2px(getContext(), 15), paint);
        }

        //4/5 of the width holds the time range: width per minute
        float widthPerMinute = (float) (4.0 * width / 5 / ((maxTime - minTime) / 60));
        long sleepTimeOffset = sleepStartTime;
        String regionName = null;
        int i = 0;
        while (sleepItems != null && i < sleepItems.size()) {
            // Offset of this item from the axis start in seconds; getStartTime and getEndTime are
            // seconds too.
            long toStartTime = sleepItems.get(i).getStartTime() - minTime;
            int timeRegionLast = sleepItems.get(i).getEndTime() - sleepItems.get(i).getStartTime();

            int rect_buttom_right_y = height - startY - 1;
            float offsetX = width / 10;
            long startMinute = toStartTime / 60;
            // Example: width 1000, 480 minute axis, widthPerMinute 800/480 ≈ 1.667; an item
            // starting 30 min after minTime and lasting 60 min ends at 100 + 90 × 1.667 = 250.
            int rect_bottom_right_x = (int) (offsetX + (timeRegionLast / 60 + startMinute) * widthPerMinute);
            // The left edge starts one minute early, so the same item starts at 100 + 29 × 1.667 =
            // 148, overlapping its neighbour slightly and leaving no hairline gap.
            int rect_top_left_x = (int) (width / 10 + (startMinute - 1) * widthPerMinute);

            //bars grow upward with the animation, each sleep type stops at its own top limit
            int rectTop;
            // The bar is selected only when the guide line lies inside its horizontal span, so
            // over a gap no label or guide line is drawn.
            if (dashed_X >= rect_top_left_x && dashed_X < rect_bottom_right_x && dashedVisibleSign) {
                paint.setColor(Color.WHITE);
                switch (sleepItems.get(i).getType()) {
                    case 1:
                        //deep sleep
                        regionName = deepString;
                        // The top follows the animation but never rises above its type's limit:
                        // deep stops at dp20+dp10, light one dp20 lower, awake two dp20 lower, so
                        // deep bars end tallest.
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                    case 2:
                        //light sleep
                        regionName = lightString;
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                    case 3:
                        //awake
                        regionName = awakeString;
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp20 + dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp20 + dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                }
                Calendar cl = Calendar.getInstance();
                cl.setTime(new Date(sleepItems.get(i).getStartTime() * 1000L));
                String timeStart = sdf.format(cl.getTime());

                cl.setTime(new Date(sleepItems.get(i).getEndTime() * 1000L));
                String timeEnd = sdf.format(cl.getTime());

                // Example label: "{ 23:10-23:45  Deep }", with the type text coming from the
                // string resources.
                String timeString = "{ " + timeStart + "-" + timeEnd + "  " + regionName + " }";

                float timeWidth = paint.measureText(timeString);
                paint.setColor(Color.WHITE);
                // Centred on the finger at the top of the view, above the bars' highest possible
                // top.
                canvas.drawText(timeString, dashed_X - timeWidth / 2, dp20, paint);
                //drawText done

                paint.setPathEffect(effects);
                paint.setColor(textColor);
                // Dashed guide line from just below the label down to the axis.
                canvas.drawLine(dashed_X, dp20 + dp10 / 2, dashed_X, height - startY, paint);
                paint.setPathEffect(null);

            } else {
                switch (sleepItems.get(i).getType()) {
                    case 1:
                        paint.setColor(deepColor);
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                    case 2:
                        paint.setColor(lightColor);
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                    case 3:
                        paint.setColor(awakeColor);
                        rectTop = height * 15 / 16 - animalHeigh >= dp20 + dp20 + dp20 + dp10 ? height * 15 / 16 - animalHeigh : dp20 + dp20 + dp20 + dp10;
                        canvas.drawRect(rect_top_left_x, rectTop, rect_bottom_right_x, rect_buttom_right_y, paint);
                        break;
                }
            }
            i++;
        }

        //decide mark the MarkSleep Time
        if (markSleepEndTime != 0) {
            //preset shadow position
            int markShadow_top_left_x = 0;
            // Only set when calTheMarkSleepTime found a span; markSleepEndTime of 0 means nothing
            // is marked.
            int markShadow_bottom_right_x = 0;
            int markShadow_bottom_left_y = 0;
            int markShadow_top_right_y = 0;

            // Edges use the same minute mapping as the bars, including the one-minute shift on the
            // left edge.
            markShadow_top_left_x = (int) (width / 10 + ((markSleepStartTime - minTime) / 60 - 1) * widthPerMinute);
            markShadow_bottom_right_x = (int) (width / 10 + ((markSleepEndTime - minTime) / 60) * widthPerMinute);

            markShadow_bottom_left_y = height - startY - 1;
            // The edge lines reach up to the deep-sleep bar limit.
            markShadow_top_right_y = dp20 + dp10;
            //写上辅助线
            paint.setColor(textColor);
            paint.setPathEffect(effects);
            canvas.drawLine(markShadow_top_left_x, markShadow_bottom_left_y, markShadow_top_left_x, markShadow_top_right_y, paint);
            canvas.drawLine(markShadow_bottom_right_x, markShadow_bottom_left_y, markShadow_bottom_right_x, markShadow_top_right_y, paint);
            paint.setPathEffect(null);

            //绘制 时间
            paint.setColor(Color.WHITE);

            String formatStartTime = DateConvertUtils.convertUTCToUser(markSleepStartTime * 1000, "HH:mm");
            String formatEndTime = DateConvertUtils.convertUTCToUser(markSleepEndTime * 1000, "HH:mm");
            float startLabelWidth = paint.measureText(formatStartTime);
            // The start label is right-aligned against the left edge line, the end label starts at
            // the right edge line, both dp10 below the top of those lines.
            canvas.drawText(formatStartTime, markShadow_top_left_x - startLabelWidth, markShadow_top_right_y + dp10, paint);
            canvas.drawText(formatEndTime, markShadow_bottom_right_x, markShadow_top_right_y + dp10, paint);
        }

        // Stop rescheduling once fully grown; otherwise post the next step with a delay that grows
        // by 1 ms each frame.
        if (animalHeigh >= animalMaxHeigh) {
            animalCount = 0;
            isFull = true;
        } else {
            animalCount++;
            // Removing first keeps at most one pending step even when other invalidations also
            // trigger onDraw.
            sleepRaiseHandler.removeCallbacks(sleepRaiseRunnable);
            sleepRaiseHandler.postDelayed(sleepRaiseRunnable, animalCount);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // height is the reduced value from the last onDraw, so touches in the bottom 20 px
                // do not start a selection.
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
            // Falls through to ACTION_CANCEL, so lifting and cancelling both hide the selection.
            case MotionEvent.ACTION_UP:
                ;
            case MotionEvent.ACTION_CANCEL:
                dashedVisibleSign = false;
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /**
     * Expects the items in time order: the first item's start and the last item's end set the axis
     * range.
     */
    public void setSleepData(List<SleepChartViewData> chartData) {
        // Restarts the grow animation from zero for the new data and cancels any pending step of
        // the old one.
        sleepRaiseHandler.removeCallbacks(sleepRaiseRunnable);
        animalHeigh = 0;
        animalCount = 0;
        markSleepEndTime = 0;
        markSleepStartTime = 0;
        isFull = false;

        // With no items, sleepItems is cleared, nothing is marked and the axis keeps its previous
        // range.
        if (chartData == null || chartData.size() == 0) {
            sleepItems = null;
            invalidate();
            return;
        }
        sleepItems = chartData;

        //Get the selected mark start time and end time
        calTheMarkSleepTime(sleepItems);

        sleepStartTime = chartData.get(0).getStartTime();
        sleepEndTime = chartData.get(chartData.size() - 1).getEndTime();

        //round the start down to the full hour
        minTime = (sleepStartTime / 3600) * 3600;

        //round the end up to the next full hour when minutes are left over
        if (((sleepEndTime / 60) % 60) > 0) {
            // Example: an end of 07:20 becomes 08:00, while 07:00:30 has no whole minutes past the
            // hour and stays 07:00. Rounding works on epoch seconds, so hours are counted from the
            // epoch.
            maxTime = (sleepEndTime / 3600) * 3600 + 60 * 60;
        } else {
            maxTime = (sleepEndTime / 3600) * 3600;
        }
        invalidate();
    }

    private class TrunkSleepData {
        long sleepStartTime;
        long sleepEndTime;
        long sleepTime;
    }

    // judge to calculate the selected the min and max time
    public void calTheMarkSleepTime(List<SleepChartViewData> chartData) {
        // Splits the items into runs where each next item starts at most 60 s after the previous
        // one ends, then marks the longest run.
        if (chartData == null || chartData.size() == 0) {
            markSleepEndTime = 0;
            markSleepStartTime = 0;
            return;
        }
        // Holds the run being built; a new object is created for each run so earlier entries in
        // the list are not overwritten.
        TrunkSleepData trunkSleepData = new TrunkSleepData();
        List<TrunkSleepData> arrSleepChartData = new ArrayList<TrunkSleepData>();

        // With more than one item, every path reaches s == size - 2 and adds the last run there,
        // so get(s + 1) never passes the end.
        for (int s = 0; s < chartData.size(); s++) {
            if (chartData.size() > 1) {
                if (s == 0) {
                    trunkSleepData.sleepStartTime = chartData.get(s).getStartTime();
                }

                // A gap of more than 60 s closes the current run at this item and opens a new one
                // at the next item. Example: 22:00–23:00, 23:00–01:00, 01:30–03:00 gives runs
                // 22:00–01:00 and 01:30–03:00.
                if ((chartData.get(s + 1).getStartTime() - chartData.get(s).getEndTime()) > 60) {
                    trunkSleepData.sleepEndTime = chartData.get(s).getEndTime();
                    trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;
                    arrSleepChartData.add(trunkSleepData);

                    trunkSleepData = new TrunkSleepData();
                    trunkSleepData.sleepStartTime = chartData.get(s + 1).getStartTime();
                    // When the gap is just before the last item, that item alone forms the final
                    // run.
                    if (s == chartData.size() - 2) {
                        trunkSleepData.sleepEndTime = chartData.get(s + 1).getEndTime();
                        trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;

                        arrSleepChartData.add(trunkSleepData);
                        break;
                    }
                } else {
                    // Without a gap, the final item extends the current run to its end.
                    if (s == chartData.size() - 2) {
                        trunkSleepData.sleepEndTime = chartData.get(s + 1).getEndTime();
                        trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;

                        arrSleepChartData.add(trunkSleepData);
                        break;
                    }
                }
            } else {
                //sleep has one region
                trunkSleepData = new TrunkSleepData();
                // A single item is its own run.
                trunkSleepData.sleepStartTime = chartData.get(s).getStartTime();
                trunkSleepData.sleepEndTime = chartData.get(s).getEndTime();
                trunkSleepData.sleepTime = trunkSleepData.sleepEndTime - trunkSleepData.sleepStartTime;

                arrSleepChartData.add(trunkSleepData);
            }
        }

        if (arrSleepChartData.size() > 0) {
            //若存在SleepTime 相等的情况 则取后一个。
            Collections.sort(arrSleepChartData, new Comparator<TrunkSleepData>() {
                @Override
                public int compare(TrunkSleepData o1, TrunkSleepData o2) {
                    // Ascending by duration; Collections.sort is stable, so among equal durations
                    // the later run stays last and is the one picked.
                    if (o1.sleepTime > o2.sleepTime)
                        return 1;
                    if (o1.sleepTime < o2.sleepTime)
                        return -1;
                    return 0;
                }
            });

            // The last entry after sorting is the longest run.
            markSleepStartTime = arrSleepChartData.get(arrSleepChartData.size() - 1).sleepStartTime;
            markSleepEndTime = arrSleepChartData.get(arrSleepChartData.size() - 1).sleepEndTime;
        }else {
            markSleepEndTime = 0;
            markSleepStartTime = 0;
        }
    }

    /**
     * Bar colours for unselected bars; the setters do not call invalidate, so a change appears on
     * the next redraw.
     */
    public int getAwakeColor() {
        return awakeColor;
    }

    public void setAwakeColor(int awakeColor) {
        this.awakeColor = awakeColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    public int getDeepColor() {
        return deepColor;
    }

    public void setDeepColor(int deepColor) {
        this.deepColor = deepColor;
    }

    public int getRegionTextColor() {
        return regionTextColor;
    }

    public void setRegionTextColor(int regionTextColor) {
        this.regionTextColor = regionTextColor;
    }
}
