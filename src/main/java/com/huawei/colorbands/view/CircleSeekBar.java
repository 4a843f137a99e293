/*
 * Draws a circular slider as three 112° track arcs separated by 8° gaps, with angles measured
 * clockwise from the top and the first arc starting at 4°. A progress arc and a thumb are drawn
 * over the track. A touch inside a band around the rim becomes an angle about the centre, and that
 * angle is clamped near the ends and held back when it jumps too far during a drag. setAngle turns
 * the angle into progress over a 356° span and calls the three-argument setProgress without
 * animation, which tells the listener the angle. setProgress(float) works the other way, from
 * progress to angle. With fill set, a Handler loop advances mAnimProgress in steps of 3 and
 * notifies the listener on each tick.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleSeekBar extends View {
    private static String TAG = "CircleSeekBar";
    /**
     * Colour of the progress arc, its start cap and the thumb's ring.
     */
    private int mSportColor = 0xfffd395f;
    private Paint mRingPaint;
    private int mMaxProgress = 100;
    /**
     * Advanced by 3 on each animation tick until it reaches mProgress.
     */
    private float mAnimProgress = 0;// 虚拟进度
    private boolean mAnimFill = true;
    private static final int ANIM_INVALID_TIME = 50;
    private boolean mChanged = false;
    /**
     * Created when the view is constructed, and the animation Runnable is posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Sweep of the progress arc in degrees from the 4° start. The thumb sits at angle + 4 from the
     * top.
     */
    private float angle = 0;
    private boolean up = true;
    private boolean isMoving = false;//wheel is moving
    /**
     * Last accepted touch angle, which isOutOfLimit compares against to refuse large jumps while
     * dragging.
     */
    float lastDegress = 0;

    /**
     * Delay in ms between animation ticks, chosen by getAnimTime.
     */
    private int mAnimTime = ANIM_INVALID_TIME;
    private float mProgress; // 显示的真实百分比
    OnProgressChangerListner listner;

    Context mContext;
    /**
     * The 30 is only the starting value, because onDraw resets it to 4% of the width on each draw.
     */
    private int mRingWidth = 30;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * create circlesektbar
     */
    public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViewParameter(attrs);
    }

    private void initViewParameter(AttributeSet attrs) {
        mRingPaint = new Paint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mChanged = true;
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int ViewWidth = this.getWidth();
        int ViewHeight = this.getHeight();
        if (mChanged) {
            mChanged = false;
        }
        int center_x = ViewWidth / 2;
        int center_y = ViewHeight / 2;
        // With width 500: ring width 20, radius (int)460 / 2 = 230, and the white disc's radius
        // 230 - 20 - 10 = 200 stays inside the ring, which spans 220..240.
        mRingWidth = (int) (0.04 * ViewWidth);
        Paint sportPaint = new Paint();
        sportPaint.setAntiAlias(true);
        sportPaint.setStyle(Paint.Style.FILL);
        sportPaint.setColor(0xffffffff);
        // The radius comes from the width alone, while the centre uses both dimensions.
        int radius = (int) (0.92 * ViewWidth) / 2;
        canvas.drawCircle(center_x, center_y, radius - mRingWidth - mRingWidth / 2, sportPaint);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(mRingWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(0xffa0cfda);

        RectF trackOval = new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius);

        // 顺时针 4度到116度 left 顶部为0度
        canvas.drawArc(trackOval, -86f, 112f, false, bgPaint);
        // 4度两端绘制小圆
        bgPaint.setStyle(Paint.Style.FILL);
        // x = cx + r·sin θ and y = cy − r·cos θ turn an angle measured clockwise from the top into
        // screen coordinates with y pointing down. These dots round off each arc end.
        canvas.drawCircle((float) (center_x + radius * Math.sin(Math.toRadians(4))), center_y - (float) (radius * Math.cos(Math.toRadians(4))),
                mRingWidth / 2, bgPaint);
        canvas.drawCircle((float) (center_x + radius * Math.sin(Math.toRadians(116))), center_y-(float)
                        (radius * Math.cos(Math.toRadians(116))), mRingWidth / 2, bgPaint);

        bgPaint.setStyle(Paint.Style.STROKE);
        // 领4度 顺时针 124度到236度 left 顶部为0度
        canvas.drawArc(trackOval, -326f, 112f, false, bgPaint);
        // 124度两端绘制小圆
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center_x + (float) (radius * Math.sin(Math.toRadians(124))), center_y
                - (float) (radius * Math.cos(Math.toRadians(124))), mRingWidth / 2, bgPaint);
        canvas.drawCircle(center_x + (float) (radius * Math.sin(Math.toRadians(236))), center_y
                - (float) (radius * Math.cos(Math.toRadians(236))), mRingWidth / 2, bgPaint);

        bgPaint.setStyle(Paint.Style.STROKE);
        // 顺时针 244度到356度 left 顶部为0度
        canvas.drawArc(trackOval, -206f, 112f, false, bgPaint);
        // 244度两端绘制小圆
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center_x + (float) (radius * Math.sin(Math.toRadians(244))), center_y
                - (float) (radius * Math.cos(Math.toRadians(244))), mRingWidth / 2, bgPaint);
        canvas.drawCircle(center_x + (float) (radius * Math.sin(Math.toRadians(356))), center_y
                - (float) (radius * Math.cos(Math.toRadians(356))), mRingWidth / 2, bgPaint);


        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(mSportColor);

        RectF progressOval = new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius);
        // One continuous arc from the same 4° start, so above 112° it also covers the gaps between
        // track arcs.
        canvas.drawArc(progressOval, -86f, angle, false, mRingPaint);

        mRingPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center_x + (float) (radius * Math.sin(Math.toRadians(4))), center_y - (float) (radius * Math.cos(Math.toRadians(4))),
                mRingWidth / 2, mRingPaint);


        // Thumb at the progress end. For example, angle 86 gives 90° from the top, which is (cx +
        // r, cy).
        float thumbX = center_x + radius * ((float) Math.sin(Math.toRadians(angle + 4)));
        float thumbY = center_y - radius * ((float) Math.cos(Math.toRadians(angle + 4)));

        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(Color.argb(0xFF, 255, 255, 255));
        // White disc of 4/5 ring width, outlined at 1 px in mSportColor, then a solid centre of
        // half ring width. A ring width of 20 gives radii 16 and 10.
        canvas.drawCircle(thumbX, thumbY, (mRingWidth*4 )/ 5, mRingPaint);

        mRingPaint.setStrokeWidth(1);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(mSportColor);
        canvas.drawCircle(thumbX, thumbY, (mRingWidth*4) / 5, mRingPaint);

        mRingPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumbX, thumbY, mRingWidth / 2, mRingPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float uX = event.getX();
        float uY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On DOWN isMoving is false, unless a gesture ended without ACTION_UP, so the jump
                // filter is skipped and the thumb goes straight to the touched angle.
                moved(uX, uY);
                break;
            case MotionEvent.ACTION_MOVE:
                isMoving = true;
                moved(uX, uY);
                break;
            case MotionEvent.ACTION_UP:
                isMoving = false;
                break;
            default:
                break;
        }

        // Returning true keeps the MOVE and UP events coming after DOWN, whether or not the view
        // is clickable.
        return true;
    }

    private void moved(float uX, float uY) {
        float app_border_width = 200 + 0;// 两个控件之间最小距离
        float distance = (float) Math.sqrt(Math.pow(uX - this.getWidth() / 2, 2) + Math.pow(uY - this.getHeight() / 2, 2));
        //if touch one point out of the wheel inner radius,do not move
        if (distance < this.getWidth() / 2 + app_border_width && distance > this.getWidth() / 2 - app_border_width / 2) {
            // atan2(dx, −dy) gives the clockwise angle from the top. A touch straight left of
            // centre gives −π/2, then −90°, then (360 − 90) % 360 = 270.
            float degress = (float) (Math.atan2(uX - this.getWidth() / 2, this.getHeight() / 2 - uY));
            degress = (float) (degress * 360 / (2 * Math.PI));
            degress = (360 + degress) % 360;
            // Clamps both ends. 359 gives 359/356 of max in setAngle, which setProgress caps at
            // mMaxProgress.
            if (degress < 2) {
                degress = 1;
            }
            if (degress > 355 - 0) {
                degress = 359;
            }
            //if slide two fast,we should do other thing
            if (isOutOfLimit(lastDegress, degress)) {
                degress = lastDegress;
                if (degress < 10) {
                    degress = 1;
                    lastDegress = 1;
                } else if (degress > 350) {
                    degress = 359;
                    lastDegress = 359;
                }
            } else {
                lastDegress = degress;
            }

            setAngle(degress);
            invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * check slider is out of limit
     * @param lastTimeAngle
     * @param angle
     * @return true:out of limit
     *          false:is in limit
     */
    private boolean isOutOfLimit(float lastTimeAngle, float angle) {
        if (isMoving) {
            if (lastTimeAngle - angle > 50 || lastTimeAngle - angle < -50) {
                return true;
            }
        }
        return false;
    }


    /**
     * set valid angle
     * @param angle float
     */
    public void setAngle(float angle) {
        this.angle = angle;
        // The ×100/100 cancels, so fraction = angle / 356. For example, 178° gives 0.5, which is
        // 50 of 100.
        float fraction = (((angle / 356) * 100) / 100);
        float progress = fraction * getMaxProgress();
        setProgress(progress, angle, false);
    }

    /**
     * 最大进度
     *
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Unlike the three-argument form, it neither caps progress nor notifies the listener.
     */
    public synchronized void setProgress(float progress) {
        // The inverse of setAngle: 50 of 100 is 178°.
        mProgress = progress;
        angle = progress * 356 / mMaxProgress;
        invalidate();
    }

    public synchronized void setProgress(final float progress, final float angle, boolean fill) {
        mAnimProgress = 0;
        mAnimFill = fill;
        mProgress = progress;
        // Progress is capped at the maximum, while the angle reaches the listener unchanged.
        if (progress > mMaxProgress) {
            mProgress = mMaxProgress;
        }

        if (mAnimFill) {
            // The percent of the maximum picks the tick delay, and
            // removeCallbacksAndMessages(null) cancels any earlier animation still posted.
            int currentProgress = (int) ((mProgress * 100) / mMaxProgress);
            mHandler.removeCallbacksAndMessages(null);
            mAnimTime = getAnimTime(currentProgress);
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    // For example, target 10 of 100 uses a 100 ms delay: ticks at 3, 6, 9, then 12
                    // capped to 10 stop the loop. The listener gets the same angle on each tick.
                    mAnimProgress += 3;// 以3的增量逼近目标进度
                    if (mAnimProgress > mProgress) {
                        mAnimProgress = mProgress;
                        invalidate(); // 当虚拟进度大于设置的进度时，则将现实进度 = 设置的进度
                    } else {
                        invalidate();
                        mHandler.postDelayed(this, mAnimTime);// 通过时间延迟给人一种动画的感觉
                    }
                    if (listner != null) {
                        listner.OnProgressChanger(angle);
                    }
                }
            }, mAnimTime);
        } else {// 不需要动画时直接通知并刷新
            // The path without animation notifies once and redraws.
            if (listner != null) {
                listner.OnProgressChanger(angle);
            }
            invalidate();
        }
    }

    public float getProgress() {
        return mProgress;
    }

    public void setBGDrawable(Drawable bg) {
        invalidate();
    }

    /**
     * 设置按压时背景图
     *
     * @param drawable
     */
    public void setPressedBGDrawable(Drawable drawable) {
        invalidate();
    }

    @Deprecated
    public void setLayerType(int layerType) {
        // MAKE NOTHING
    }

    public void setOnProgressChangerListner(OnProgressChangerListner listner) {
        this.listner = listner;
    }

    public interface OnProgressChangerListner {
        void OnProgressChanger(float angle);
    }

    /**
     * Higher percentages tick faster: up to 10 gives 100 ms, up to 20 gives 80, up to 50 gives 50,
     * up to 80 gives 30, and anything above gives 10.
     */
    private int getAnimTime(int percent) {
        int time;
        if (percent <= 10) {
            time = 100;
        } else if (percent <= 20) {
            time = 80;
        } else if (percent <= 50) {
            time = 50;
        } else if (percent <= 80) {
            time = 30;
        } else {
            time = 10;
        }
        return time;
    }

}
