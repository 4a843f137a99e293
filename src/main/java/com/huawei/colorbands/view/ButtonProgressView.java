/*
 * Draws a rounded-rectangle upgrade button whose look and label depend on the current step:
 * normal, pressed, ready, upgrading with a progress fill, success or failed. onDraw reads the view
 * size and dispatches on mStep to one show method, and all of them share mRingPaint. Touch input
 * moves NORMAL to PRESSED. On release inside the bounds it reports the step to the listener, and
 * on release outside it goes back to NORMAL. The other steps are set from outside through the
 * public setters, each of which stores the step and calls invalidate.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaza.basecomm.util.ConvertUtils;
import com.huawei.colorbands.R;

public class ButtonProgressView extends View {

    private static String TAG = "ButtonProgressView";

    boolean mPressed = false;
    int margin;
    /**
     * Stroke width in px for every shape; it only shows in the STROKE outlines of the ready and
     * upgrading steps.
     */
    int mRingW = 1;
    /**
     * ViewWidth and ViewHeight are refreshed only in onDraw. Until the first draw they are 0, so
     * any ACTION_UP before then fails the inside-bounds test.
     */
    int ViewWidth;
    int ViewHeight;

    /**
     * Step values pick the branch in onDraw and are the argument passed to
     * IOnClickListner.onClickEvent.
     */
    public static final int NORMAL = 1;
    public static final int PRESSED = 2;
    public static final int REDADY_UPGRADE = 3;
    public static final int UPGRADING = 4;
    public static final int SUCCESS = 5;
    public static final int FIALED = 6;
    private int mStep = NORMAL;

    Context mContext;
    /**
     * Right edge of the progress fill, recomputed on each draw of the UPGRADING step.
     */
    int upgradingRightX = 0;
    int upgradingRightY = 0;
    /**
     * Kept within 0..100 by setProgress and reset to 0 on each press.
     */
    private int mProgress;
    IOnClickListner listner;
    private Paint mRingPaint;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonProgressView(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViewParameter(attrs);
    }

    private void initViewParameter(AttributeSet attrs) {

        mRingPaint = new Paint();
        // Inset applied to all four sides of every rounded rectangle, computed here from 0 dip.
        margin=ConvertUtils.dip2px(mContext,0.0F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewWidth = this.getWidth();
        ViewHeight = this.getHeight();
        // An unknown step draws nothing, leaving the view blank.
        switch (mStep) {
            case NORMAL:
                showNormal(canvas);
                break;
            case PRESSED:
                showPressed(canvas);
                break;
            case REDADY_UPGRADE:
                showReadyUpgrade(canvas);
                break;
            case UPGRADING:
                showUpgrading(canvas);
                break;
            case SUCCESS:
                showSuccessful(canvas);
                break;
            case FIALED:
                showFailed(canvas);
                break;
            default:
                break;
        }
    }

    private void drawOneKeyUpgradeText(Canvas canvas) {
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext, 16.0F));
        // Centres the label horizontally. For example, with width 300 and text width 100, x = 150
        // - 50 = 100. The baseline sits a quarter of getFontHeight below the vertical middle.
        final int fontWidth = (int) mRingPaint.measureText(mContext.getString(R.string.upgrade_pop_onekey));
        canvas.drawText(mContext.getString(R.string.upgrade_pop_onekey), ViewWidth / 2 - fontWidth / 2, ViewHeight / 2 + getFontHeight() / 4, mRingPaint);
    }

    private void drawProgressText(Canvas canvas, int progress) {
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext, 16.0F));
        final int fontWidth = (int) mRingPaint.measureText(progress + "%");
        // Right-aligns the percentage with a 16-dip gap. With width 300, text width 40 and a 48 px
        // gap, x = 300 - 40 - 48 = 212.
        canvas.drawText(progress + "%", ViewWidth - fontWidth - ConvertUtils.dip2px(mContext, 16.0F),
                ViewHeight / 2 + getFontHeight() / 4, mRingPaint);
    }

    private void drawSureText(Canvas canvas) {
        mRingPaint.setColor(0xb0000000);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setTextSize(ConvertUtils.dip2px(mContext, 16.0F));
        final int fontWidth = (int) mRingPaint.measureText(mContext.getString(R.string.btn_sure_text));
        canvas.drawText(mContext.getString(R.string.btn_sure_text), ViewWidth / 2 - fontWidth / 2, ViewHeight / 2 + getFontHeight() / 4,
                mRingPaint);
    }

    /**
     * step normal show:初始状态
     */
    private void showNormal(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xff26bfc4);
        mRingPaint.setStrokeWidth(mRingW);
        RectF oval = new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        drawOneKeyUpgradeText(canvas);
    }

    /**
     * step pressed show:一键升级按钮按下
     */
    private void showPressed(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        // Same shape as showNormal, and only the darker fill colour differs, so the press shows as
        // a colour change.
        mRingPaint.setColor(0xff22a0a0);
        mRingPaint.setStrokeWidth(mRingW);
        RectF oval = new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        drawOneKeyUpgradeText(canvas);
    }

    /**
     * step ready upgrade show:进入升级页面
     */
    private void showReadyUpgrade(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        // Outline only, at the thin mRingW stroke. The label always reads 0%, whatever mProgress
        // holds.
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0xff22a0a0);
        mRingPaint.setStrokeWidth(mRingW);
        RectF oval = new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        drawProgressText(canvas, 0);
    }

    /**
     * step upgrading show:正在升级
     */
    private void showUpgrading(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0xff22a0a0);
        mRingPaint.setStrokeWidth(mRingW);
        RectF oval = new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        RectF progressOval;
        // At 100 the fill takes the full inner width directly, skipping the minimum-width
        // arithmetic.
        if (mProgress < 100) {
            // Multiplying before dividing keeps the fraction. For example, with width 300 and
            // margin 0, smallMargin = 300*2/100 = 6.
            int smallMargin=(ViewWidth-margin*2)*2/100;
            // With width 300 and progress 50, this is 294*50/100 + 6 = 147 + 6 = 153. At 0% the
            // bar is still 6 px wide, so the rounded fill stays visible.
            upgradingRightX = margin +(ViewWidth-margin*2-smallMargin)*mProgress/100+smallMargin;
        } else {
            upgradingRightX = ViewWidth - margin;
        }
        progressOval = new RectF(margin, margin, upgradingRightX, ViewHeight - margin);
        // The outline and the fill share one paint and colour, and only the style changes between
        // the two rectangles.
        mRingPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(progressOval, 30, 30, mRingPaint);
        drawProgressText(canvas, mProgress);
    }

    /**
     * step show successful:升级成功
     */
    private void showSuccessful(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xff26bfc4);
        mRingPaint.setStrokeWidth(mRingW);
        // Success and failure draw the same button. The listener tells them apart only by the step
        // passed on release.
        RectF oval = new RectF(margin, margin, ViewWidth - margin,ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        drawSureText(canvas);
    }

    /**
     * step show failed:升级失败
     */
    private void showFailed(Canvas canvas) {
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setColor(0xff26bfc4);
        mRingPaint.setStrokeWidth(mRingW);
        RectF oval = new RectF(margin, margin, ViewWidth - margin, ViewHeight - margin);
        canvas.drawRoundRect(oval, 30, 30, mRingPaint);
        drawSureText(canvas);
    }

    /**
     * 绘制过程中，通过改变step来改变不同环节的显示
     *
     * @param step step
     */
    private void setStep(int step) {
        // Private, so outside code changes the step only through the public setters, and each of
        // them invalidates.
        mStep = step;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float uX = event.getX();
        float uY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the NORMAL step reacts to a press. During the other steps touches are
                // consumed without effect.
                if (mStep == NORMAL) {
                    mProgress = 0;
                    setStep(PRESSED);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Strict bounds test on the release point. After the listener call the step stays
                // PRESSED until a setter such as setUpgradeReady or setProgress changes it.
                if (mStep == PRESSED && uX > 0 && uX < ViewWidth && uY > 0 && uY < ViewHeight) {
                    if (listner != null) {
                        listner.onClickEvent(PRESSED);
                    }
                } else if (mStep == PRESSED) {
                    setStep(NORMAL);
                    invalidate();
                } else if ((mStep == SUCCESS || mStep == FIALED) && uX > 0 && uX < ViewWidth && uY > 0 && uY < ViewHeight) {
                    if (listner != null) {
                        listner.onClickEvent(mStep);
                    }
                } else if (mStep == SUCCESS || mStep == FIALED) {
                    setStep(NORMAL);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent that takes over the gesture ends the press.
                if (mStep == PRESSED) {
                    setStep(NORMAL);
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so MOVE, UP and CANCEL keep arriving after DOWN.
        return true;
    }

    /**
     * Clamps the value to 0..100. Any call switches the step to UPGRADING, even from NORMAL.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        this.mProgress = progress;
        setStep(UPGRADING);
        invalidate();
    }

    public void setUpgradeReady() {
        setStep(REDADY_UPGRADE);
        invalidate();
    }

    public void setUpgradeSuccess() {
        setStep(SUCCESS);
        invalidate();
    }

    public void setUpgradeFailed() {
        setStep(FIALED);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setOnClickListner(IOnClickListner listner) {
        this.listner = listner;
    }

    public interface IOnClickListner {
        void onClickEvent(int step);
    }

    /**
     * get font height
     */
    public int getFontHeight() {
        // Uses a fresh Paint at 16 dip, independent of mRingPaint, and it is allocated on each
        // text draw. The height is descent minus top, rounded up, plus 2. For example, top -15.2
        // and descent 4.1 give ceil(19.3) + 2 = 22.
        Paint paint = new Paint();
        paint.setTextSize(ConvertUtils.dip2px(mContext, 16.0F));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}
