/*
 * Draws a month of nightly sleep durations, in minutes, as a line chart. The chart has a filled
 * shade beneath the line, a dashed reference line at 480 minutes, one vertical grid line per day
 * and day labels along the bottom. setMonthSleepDates stores the array and month, finds the
 * largest value, widens the vertical scale when that value exceeds 480, and requests a redraw.
 * onDraw recomputes all geometry from the current view size on each pass. onTouchEvent records the
 * finger's x, and the next onDraw picks the day under it, highlighting its dot and drawing its
 * date, value and a dashed guide; lifting the finger clears the selection.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import java.util.Calendar;

public class SleepMonthChartView extends View {
    /**
     * Sleep minutes per day, with index 0 being day 1; when null, only the axis, reference line,
     * grid and date labels are drawn.
     */
    int[] sleepMonthDates;
    float textWidth;
    float pointX;
    float pointY;
    float touch_X;
    float touch_Y;
    /**
     * Last touch x in view pixels; it is 0 when no finger is down, which lies left of every point,
     * so no day is hit.
     */
    float dashed_X;
    boolean dashedVisibleSign;
    private final String TAG = "SleepMonthChartView";
    private int LINE_COLOR = 0xff336a9a;
    private int SHADE_COLOR = 0xffe7f7ff;
    private int marginLeft;
    private int marginRight;
    private int drawWidth;
    private int marginBottom;
    private int height;
    private int width;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    /**
     * Index of the day under the finger, found anew in each onDraw, or -1.
     */
    private int dashedIndex;
    private int dashedColor = Color.rgb(0, 0, 0);
    int textColor = Color.argb(128, 0, 0, 0);
    PathEffect effects = new DashPathEffect(new float[]{4, 4}, 1);    // 虚线样式
    /**
     * First index of the largest value, set by setMonthSleepDates; its dot stays filled and
     * carries its value as a label.
     */
    private int maxIndex;
    /**
     * Minutes that map to the full plot height: 480, or the month's largest value when that is
     * larger.
     */
    private int targetTime;

    /**
     * Every constructor sets the same defaults: no selection and no maximum, a 480-minute scale,
     * 31-column spacing and month 0 until data arrives.
     */
    public SleepMonthChartView(Context context) {
        super(context);
        this.dashedIndex = -1;
        this.maxIndex = -1;
        mMonth = 0;
        this.targetTime = 480;
        dayCount = 31;
        isLeapYear = false;
        monthDays = 30;
        mContext = context;
    }

    public SleepMonthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dashedIndex = -1;
        this.maxIndex = -1;
        mMonth = 0;
        this.targetTime = 480;
        dayCount = 31;
        isLeapYear = false;
        monthDays = 30;
        mContext = context;
    }

    public SleepMonthChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.dashedIndex = -1;
        this.maxIndex = -1;
        mMonth = 0;
        this.targetTime = 480;
        dayCount = 31;
        isLeapYear = false;
        monthDays = 30;
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取控件的宽高
        this.width = getWidth();
        this.height = getHeight();
        // The plotted width is 70% of the view width, computed in integer math.
        this.drawWidth = width - width * 3 / 10;
        textWidth = 14;
        paint.setStyle(Paint.Style.FILL);
        // 评分line起始和结束的X值
        marginLeft = this.width / 10;
        marginRight = this.width * 9 / 10;
        // 评分line起始和结束的Y值
        marginBottom = this.height * 13 / 16 - getFontHeight() - 10;
        // 画评分line
        paint.setColor(Color.BLACK);
        canvas.drawLine(marginLeft, marginBottom, marginRight, marginBottom, paint);

        // 计算最佳时长的位置
        float pointPerMinute = (this.height * 3 / 5 - 10 - 5 - this.height * 2 / 16) / (this.targetTime * 1.0f);

        // 最佳时长的线的颜色和字体大小
        paint.setColor(textColor);
        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
        // 画最佳时长的刻度文字对应的时长
        textWidth = paint.measureText("" + TextSpannableUtils.CreateSleepViewValueForm(mContext,480));
        // The reference label and line always use 480 minutes, not targetTime, so when a larger
        // maximum widens the scale the line sits below the top of the plot.
        String targetText = ""+TextSpannableUtils.CreateSleepViewValueForm(mContext,480);
        // 最佳时长的刻度文字
        canvas.drawText(targetText, marginRight - textWidth, marginBottom - 480
                * pointPerMinute - 10, paint);

        // 画最佳推荐虚线
        paint.setPathEffect(effects);
        canvas.drawLine(marginLeft, marginBottom - 480 * pointPerMinute,
                marginRight, marginBottom - 480
                        * pointPerMinute, paint);
        paint.setPathEffect(null);

        // 画线
        Path shadePath = new Path();
        // At i == 0 the path moves to the baseline under day 1, rises to that point, follows each
        // later point, and drops back to the baseline under the last day. The lineTo after the
        // loop then closes the area. With null or empty data only this move and that closing line
        // exist, so nothing is filled.
        shadePath.moveTo(0, 0);
        double widthspace = 0;
        for (int i = 0; sleepMonthDates != null && i < sleepMonthDates.length; i++) {
            //画下面阴影
            paint.setColor(SHADE_COLOR);
            paint.setStrokeWidth(3);
            // 设置阴影填充的下起始点
            widthspace = 1.5 * marginLeft + i * (drawWidth / dayCount);
            pointX = (float) widthspace;
            pointY = marginBottom - sleepMonthDates[i] * pointPerMinute;

            if (i >= 1) {
                shadePath.lineTo(pointX, pointY);
                if(i == sleepMonthDates.length -1){
                    shadePath.lineTo(pointX, marginBottom);
                }
            } else {
                shadePath.moveTo(pointX, marginBottom);
                shadePath.lineTo(pointX, pointY);
            }

        }
        shadePath.lineTo(1.5f * marginLeft, marginBottom);
        canvas.drawPath(shadePath, paint);

        // 画直线
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        // One grid line is drawn per day of the month, from a fifth of the height down to the
        // baseline.
        pointY = this.height / 5;
        for (int i = 0; i < monthDays; i++) {
            widthspace = 1.5 * marginLeft + i * (drawWidth / dayCount);
            pointX = (float) widthspace;
            canvas.drawLine(pointX, pointY, pointX, marginBottom, paint);

        }


        // 画睡眠数据图形
        paint.setColor(LINE_COLOR);
        // A finger outside every hit area selects no dot.
        dashedIndex = -1;
        // Each pass draws the segment from day i to day i+1; its hit zone runs from day i's x up
        // to, but not including, day i+1's x.
        for (int i = 0; sleepMonthDates != null && i < sleepMonthDates.length - 1; i++) {
            // 设置原点点击区域
            widthspace = 1.5 * marginLeft + i * (drawWidth / dayCount);
            pointX = (float) widthspace;
            pointY = marginBottom - sleepMonthDates[i] * pointPerMinute;
            widthspace = 1.5 * marginLeft + (i + 1) * (drawWidth / dayCount);
            // 重新设置画笔点的X、Y的下一个数据值
            float stopX = (float) widthspace;
            float stopY = marginBottom - sleepMonthDates[i + 1]
                    * pointPerMinute;
            // 画点 图表连线
            canvas.drawLine(pointX, pointY, stopX, stopY, paint);

            //判断手指划过点
            if (dashed_X >= pointX && dashed_X < stopX) {
                paint.setStrokeWidth(0);
                dashedIndex = i;
                paint.setColor(Color.GRAY);
                if (dashedVisibleSign) {
                    paint.setColor(dashedColor);
                    // The label reads "{ month/day , value }"; the day is i + 1 because index 0 is
                    // day 1.
                    String txt = "{ " +  mMonth + "/" + (i + 1) +" , " + TextSpannableUtils.CreateSleepViewValueForm(mContext,sleepMonthDates[i]) +" }";
                    textWidth = paint.measureText(txt);
                    // 画数字
                    canvas.drawText(txt, pointX - textWidth / 2,
                            this.height / 5, paint);
                    // 画虚线
                    paint.setPathEffect(effects);
                    paint.setColor(textColor);
                    canvas.drawLine(pointX, this.height / 5
                            + 15, pointX, pointY, paint);
                    paint.setPathEffect(null);
                }
                // The later segments are drawn with the line's own colour and width again.
                paint.setStrokeWidth(1);
                paint.setColor(LINE_COLOR);
            } else {
                // 最后一个图形点击区域
                if (i == sleepMonthDates.length - 2) {
                    // The last dot has no following segment, so its zone is made as wide as one
                    // step past it. For example, with 24 px steps and the last dot at 882, the
                    // zone runs from 882 up to 906. With a single value this loop never runs, so
                    // that dot cannot be selected.
                    if (dashed_X >= stopX && dashed_X < stopX - pointX + stopX) {
                        paint.setStrokeWidth(0);
                        dashedIndex = (i+1);
                        paint.setColor(Color.GRAY);
                        if (dashedVisibleSign) {
                            paint.setColor(dashedColor);
                            String txt = "{ " +  mMonth + "/" + (i + 2) +" , " + TextSpannableUtils.CreateSleepViewValueForm(mContext,sleepMonthDates[i+1]) +" }";
                            textWidth = paint.measureText(txt);
                            canvas.drawText(txt, stopX - textWidth
                                    / 2, this.height / 5, paint);
                            // 画虚线
                            paint.setPathEffect(effects);
                            paint.setColor(textColor);
                            canvas.drawLine(stopX, this.height / 5 + 15, stopX,
                                    stopY, paint);
                            paint.setPathEffect(null);
                        }
                    }
                }

            }
        }
        // 画圆点
        for (int i = 0; sleepMonthDates != null && i < sleepMonthDates.length; i++) {

            widthspace = 1.5 * marginLeft + i * (drawWidth / dayCount);
            pointX = (float) widthspace;
            pointY = marginBottom - sleepMonthDates[i] * pointPerMinute;

            // 画没填充内容的圆
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(LINE_COLOR);
            canvas.drawCircle(pointX, pointY, 8, paint);

            // 画实心圆，选中点和最大值点保留线条颜色
            if (i != dashedIndex && i != maxIndex) {
                paint.setColor(Color.rgb(255, 255, 255));
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointX, pointY, 7, paint);
            // The maximum day's value is printed in black, centred 20 px above its dot.
            if(i == maxIndex){
                paint.setColor(Color.BLACK);
                String txt = TextSpannableUtils.CreateSleepViewValueForm(mContext,sleepMonthDates[i]);
                textWidth = paint.measureText(txt);
                canvas.drawText(txt, pointX - textWidth / 2,
                        pointY - 20, paint);
            }
        }


        // 画日期
        paint.setColor(Color.GRAY);
        paint.setAlpha(50);
        paint.setStrokeWidth(0);
        paint.setAlpha(255);
        paint.setTextSize(ConvertUtils.dip2px(getContext(), 10));
        // Labels are drawn at i = 0, 7, 14 and 21 (days 1, 8, 15 and 22), each in its own column.
        // At i = 28 the last day of the month is drawn instead: February shows 28 in column 27, a
        // leap-year February shows 29 in column 28, 30-day months show 30 in column 29 and 31-day
        // months show 31 in column 30. A month outside 1..12, such as the default 0, falls through
        // to the last branch and shows 29.
        for (int i = 0; i < 29; i++) {
            if (i % 7 == 0) {
                if (i == 28 && mMonth == 2 && isLeapYear == true) {
                    textWidth = paint.measureText("29");
                    canvas.drawText("29",
                            (float) (1.5 * marginLeft + i * (drawWidth / dayCount) - textWidth / 2),
                            this.height * 13 / 16 - 5, paint);
                } else if (i == 28 && mMonth == 2 && isLeapYear == false) {
                    textWidth = paint.measureText("28");
                    canvas.drawText("28",
                            (float) ( 1.5 * marginLeft + (i - 1) * (drawWidth / dayCount) - textWidth / 2),
                            this.height * 13 / 16 - 5, paint);
                } else if (i == 28
                        && (mMonth == 1 || mMonth == 3 || mMonth == 5
                        || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12)) {
                    textWidth = paint.measureText("31");
                    canvas.drawText("31",
                            (float) (1.5 * marginLeft + (i + 2) * (drawWidth / dayCount) - textWidth / 2),
                            this.height * 13 / 16 - 5, paint);
                } else if (i == 28
                        && (mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11)) {
                    textWidth = paint.measureText("30");
                    canvas.drawText("30",
                            (float) (1.5 * marginLeft + (i + 1) * (drawWidth / dayCount) - textWidth / 2),
                            this.height * 13 / 16 - 5, paint);
                } else {
                    textWidth =  paint.measureText(""+ (i + 1));
                    canvas.drawText((i + 1) + "",
                            (float) (1.5 * marginLeft + i * (drawWidth / dayCount) - textWidth / 2),
                            this.height * 13 / 16 - 5, paint);
                }
            }
        }
    }

    /**
     * Measures text at 25 px with a fresh paint as ceil(descent - top) + 2; onDraw reserves this
     * height below the baseline, independently of the 10 dp size used for the labels.
     */
    public int getFontHeight() {
        Paint paint = new Paint();
        // 确定字体大小
        paint.setTextSize(25);
        // 得到系统字体信息,测的精确一点
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 返回计算后的数值
        return (int) Math.ceil(fm.descent - fm.top) + 2;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is taken only when its y lies within the height recorded by the last
                // onDraw; before the first draw that height is 0.
                if (event.getY() <= this.height) {
                    dashed_X = event.getX();
                    dashedVisibleSign = true;
                    postInvalidate();
                }
                break;
            // Moves update the x even after the finger leaves the view vertically, so the
            // selection keeps following it.
            case MotionEvent.ACTION_MOVE:
                dashed_X = event.getX();
                dashedVisibleSign = true;
                postInvalidate();
                break;
            // Resetting the x to 0 makes the next onDraw find no day, so the label and guide line
            // disappear.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dashedVisibleSign = false;
                dashedIndex = -1;
                dashed_X = 0;
                postInvalidate();
                break;
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture's move and up events coming
        // to this view.
        return true;
    }


    /**
     * dayCount only sets the column spacing, while monthDays is the real month length used for the
     * grid lines.
     */
    int dayCount;
    boolean isLeapYear;
    int mMonth;
    int monthDays;
    private boolean isLeapYear(int year) {
        // Applies the Gregorian rule: a year divisible by 4 is a leap year, except that a year
        // divisible by 100 is a leap year only when it is also divisible by 400.
        return (year % 4 == 0 && year % 100 != 0 ) || (year % 400 == 0 );
    }

    public void setMonthSleepDates(int[] sleepDates, Calendar calendar){
        // Calendar.MONTH counts from 0, so adding 1 gives the 1..12 values that getMonthDays and
        // the labels compare against.
        this.mMonth =  calendar.get(Calendar.MONTH) + 1;
        isLeapYear = isLeapYear(calendar.get(Calendar.YEAR));
        monthDays =  getMonthDays();
        // The given array itself is kept, so onDraw reads whatever it holds at each redraw.
        this.sleepMonthDates = sleepDates;
        targetTime = 480;
        this.maxIndex = -1;
        if(this.sleepMonthDates != null){
            int maxValue = 0;
            // The strict comparison keeps the first index on ties; if all values are 0 or
            // negative, maxIndex stays -1.
            for(int i = 0; i < this.sleepMonthDates.length; i++){
                if(this.sleepMonthDates[i] > maxValue){
                    this.maxIndex = i;
                    maxValue = this.sleepMonthDates[i];
                }
            }
            // For example, a maximum of 600 makes targetTime 600, so the best night reaches the
            // full plot height and the 480 reference line drops to 0.8 of it; a maximum of 400
            // keeps targetTime at 480.
            if(maxValue != 0){
                if(targetTime > maxValue){
                    targetTime = 480;
                }else{
                    targetTime = maxValue;
                }
            }
        }
        // Unlike the postInvalidate calls in onTouchEvent, invalidate must be called on the UI
        // thread.
        invalidate();
    }


    /**
     * Any month outside 1..12, including the constructor default of 0, counts as 30 days.
     */
    public int getMonthDays(){

        if(mMonth == 2 && isLeapYear == true){
            return 29;
        }else if(mMonth == 2 && isLeapYear == false){
            return 28;
        }else if( mMonth == 1 || mMonth == 3 || mMonth == 5
                || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12){
            return 31;
        }else if(mMonth == 4 || mMonth == 6 || mMonth == 9 || mMonth == 11){
            return 30;
        }else{
            return 30;
        }
    }


}
