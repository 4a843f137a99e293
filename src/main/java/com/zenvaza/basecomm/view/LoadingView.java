/*
 * Draws an indeterminate loading spinner: a thin ring with a filled dot that travels clockwise
 * around it. Each onDraw schedules a Runnable that advances the dot's angle and invalidates the
 * view. Drawing and scheduling therefore keep feeding each other for as long as the view is
 * redrawn.
 */
package com.zenvaza.basecomm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    private static String TAG = "LoadingView";
    Context mContext;
    private int mColor = 0xffe0e0e0; //默认的加载颜色为浅灰色
    private Paint mPaint = null;
    private int mProgress = 0;   //刷新进度条

    private Handler mHandler = new Handler();


    /**
     * Adds 6 degrees per step, so one lap runs through 61 redraws: 0, 6, ..., 360, then back to 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mProgress = mProgress + 6;
            if (mProgress > 360) {
                mProgress = 0;
            }
            invalidate();

        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViewParameter(attrs);

    }

    private void initViewParameter(AttributeSet attrs) {
        mPaint = new Paint();
    }

    /**
     * 设置加载转圈的颜色
     */
    public void setLoadingColor(int color) {
        // Takes effect on the next draw, which the running animation loop supplies.
        mColor = color;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        int cx = width / 2;
        int cy = height / 2;
        // Both radii come from half the width only: a 100-pixel-wide view gives a ring radius of
        // 40 and a dot radius of 7.
        int radius = (int) (cx * 0.8);   //大圆半径
        int dotRadius = (int) (cx * 0.15); //小圆半径
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(2);
        //画大圆
        canvas.drawCircle(cx, cy, radius, mPaint);
        //画小的移动园
        float dotX = (float) (cx + Math.sin(Math.toRadians(mProgress)) * radius);
        // Angle 0 puts the dot at the top and 90 at the right, because x adds the sine and y
        // subtracts the cosine.
        float dotY = (float) (cy - radius * Math.cos(Math.toRadians(mProgress)));
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(dotX, dotY, dotRadius, mPaint);

        //画完之后进行延迟 触发View重绘，实现动画效果的
        mHandler.postDelayed(runnable, 10);

    }
}
