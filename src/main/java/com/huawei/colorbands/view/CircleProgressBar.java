/*
 * Draws a circular progress ring on a canvas in one of three modes picked by an integer type read
 * from layout attributes: a single coloured arc, three back-to-back sleep arcs, or a gradient arc
 * with expanding ripple circles. Callers set targets through setProgress or setSleepProgress; with
 * animation on, a Handler reposts a runnable that steps the animated fields and invalidates, and
 * onDraw sizes the arcs from those fields. In ripple mode, startUVWare arms the state, onDraw
 * calls showUVWare, and that posts wareRunnable, which grows five ripple offsets and counts
 * mProgress down from 100 while reporting a countdown to the listener. Touch events only toggle a
 * pressed flag that decides whether the pressed background drawable is painted.
 */
package com.huawei.colorbands.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;

/**
 * Ring progress view for sleep, sport and uv exercise.
 * Progress is animated when setProgress() is invoked with animation enabled.
 */
public class CircleProgressBar extends View {
	/**
	 * Delay in milliseconds between animation ticks until getAnimTime chooses one from the target
	 * percentage.
	 */
	private static final int ANIM_INVALID_TIME = 100;
	private static String TAG = CircleProgressBar.class.getSimpleName();

	/**
	 * Type codes compared against type, which comes from styleable index 0: 0 draws one arc, 1
	 * draws three stacked arcs, 2 draws the gradient arc and ripples.
	 */
	private int SPORT = 0;
	private int SLEEP = 1;
	private int UV = 2;
	private int type = SPORT;
	/**
	 * Outer ring diameter in pixels, recomputed on each onDraw as 93.4% of the width; wareRunnable
	 * and showUVWare use the value from the last draw.
	 */
	int mRingW;
	private SweepGradient sweepGradient;
	private PorterDuffXfermode dst_in = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Matrix mMatrix = new Matrix();
	//sleep  type
	private int mAwakeSleepColor = 0xFFF2C1D9;
	private int mLightSleepColor = 0xFFA9E5FB;
	private int mDeepSleepColor = 0xFF35719E;

	private int mSportColor = 0xFFFF715E;
	private int mCircleCenterColor = 0xFF79E4D9;

	private Drawable mAwakeThumb = null;
	private Drawable mLightThumb = null;
	private Drawable mDeepThumb = null;
	/**
	 * The plain fields hold the sleep targets clamped to mMaxProgress; the Anim fields are what
	 * onDraw draws, stepped toward the targets or copied from them when animation is off.
	 */
	private int mAwakeProgress = 0;
	private int mDeepProgress = 0;
	private int mLightProgress = 0;
	private int mAwakeAnimProgress = 0;
	private int mDeepAnimProgress = 0;
	private int mLightAnimProgress = 0;
	OnProgressChangerListner listner;
	/**
	 * Base stroke unit; onDraw replaces 30 with 3.3% of the width, and every ring, arc and cap
	 * size is a multiple of it.
	 */
	private int mRingWidth = 30;
	private Drawable mSportThumb = null;
	private Drawable mSportDrawable = null;
	private Drawable mExerciseThumb = null;
	private Drawable mExerciseDrawable = null;
	private Drawable mBGImg = null;
	private Drawable mPressedBGImg = null;
	private Paint mRingPaint = null;
	private int mMaxProgress = 100;//设置最大进度
	/**
	 * Target for the single arc, the largest stage value in sleep mode, or the countdown value in
	 * ripple mode.
	 */
	private float mProgress ;//设置初始进度
	/**
	 * Value drawn while animating; showUVWare draws ripples only when this equals mMaxProgress.
	 */
	private float mAnimProgress = 0;
	/**
	 * When false, onDraw draws targets directly; setProgressWhileTest forces it false so the
	 * countdown shows without stepping.
	 */
	private boolean mAnimFill = true;
	private boolean mChanged = false;
	private boolean mPressed = false;
	// animation for  move
	int animalSpan = 0;
	/**
	 * Radial offsets of five ripple rings beyond a base radius of mRingW/8. Each grows by 6 per
	 * tick, a ring starts only after the one before passes a fifth of the travel, and each wraps
	 * to 0 at the full travel. Example: width 300 gives mRingW 280, travel 140 - 35 = 105 and
	 * fifth 21, so the second ring starts on the fourth tick when the first reaches 24.
	 */
	int animal01 = 0;
	int animal02 = 0;
	int animal03 = 0;
	int animal04 = 0;
	int animal05 = 0;
	int span = 0;
	/**
	 * One ripple tick. It invalidates only while the countdown is non-negative; the next tick is
	 * posted from showUVWare inside onDraw, so skipping invalidate ends the loop.
	 */
	Runnable wareRunnable = new Runnable() {
		@Override
		public void run() {
			if (isUVWare) {
				span = ((mRingW / 2 - mRingW / 8) / 5);
				animal01 += 6;
				if (animal01 > ((mRingW / 2 - mRingW / 8) / 5) || animal02 != 0) {
					animal02 += 6;
				}
				if (animal02 > ((mRingW / 2 - mRingW / 8) / 5) || animal03 != 0) {
					animal03 += 6;
				}
				if (animal03 > ((mRingW / 2 - mRingW / 8) / 5) || animal04 != 0) {
					animal04 += 6;
				}
				if (animal04 > ((mRingW / 2 - mRingW / 8) / 5) || animal05 != 0) {
					animal05 += 6;
				}
				if (animal01 >= mRingW / 2 - mRingW / 8) {
					animal01 = 0;
				}
				if (animal02 >= mRingW / 2 - mRingW / 8) {
					animal02 = 0;
				}
				if (animal03 >= mRingW / 2 - mRingW / 8) {
					animal03 = 0;
				}
				if (animal04 >= mRingW / 2 - mRingW / 8) {
					animal04 = 0;
				}
				if (animal05 >= mRingW / 2 - mRingW / 8) {
					animal05 = 0;
				}
				boolean hasValue = setProgressWhileTest();
				if (hasValue) {
					invalidate();
				}
			}
		}
	};
	/**
	 * Starts at -2 so the first increment of 2 yields 0 and mProgress 100.
	 */
	float progressCount = -2;
	boolean isUVWare = false;
	/**
	 * Single-arc tick: adds 2 and reposts until the value passes mProgress, then clamps and draws
	 * once more. Example: target 50 with a 50 ms delay takes 26 ticks, since the clamp happens
	 * only once 52 exceeds 50.
	 */
	Runnable animalRunnable = new Runnable() {
		@Override
		public void run() {
			mAnimProgress += 2.0f;
			if (mAnimProgress > mProgress) {
				mAnimProgress = mProgress;
				invalidate();
			} else {
				invalidate();
				mHandler.postDelayed(this, mAnimTime);
			}
		}
	};
	/**
	 * Bound to the looper of the thread that builds the view, so the posted runnables run there
	 * and may touch fields and call invalidate.
	 */
	private Handler mHandler = new Handler();
	private int mAnimTime = ANIM_INVALID_TIME;
	Context mContext;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViewParameter(attrs);
	}

	/**
	 * Reads the styleable by raw index. Indices 8, 17 and 1 all set mBGImg, and 9, 18 and 2 set
	 * mPressedBGImg; later checks win, so index 1 overrides 17, which overrides 8. The array must
	 * be recycled after reading.
	 */
	private void initViewParameter(AttributeSet attrs) {
		mRingPaint = new Paint();
		TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);


		if (array.hasValue(0)) {
			type = array.getInt(0, 0);
		}
		if (array.hasValue(8)) {
			mBGImg = array.getDrawable(8);
		}
		if (array.hasValue(9)) {
			mPressedBGImg = array.getDrawable(9);
		}
		if (array.hasValue(7)) {
			mAwakeThumb = array.getDrawable(7);
		}
		if (array.hasValue(16)) {
			mLightThumb = array.getDrawable(16);
		}
		if (array.hasValue(13)) {
			mDeepThumb = array.getDrawable(13);
		}
		if (array.hasValue(17)) {
			mBGImg = array.getDrawable(17);
		}

		if (array.hasValue(18)) {
			mPressedBGImg = array.getDrawable(18);
		}
		if (array.hasValue(19)) {
			mSportDrawable = array.getDrawable(19);
		}
		if (array.hasValue(20)) {
			mSportThumb = array.getDrawable(20);
		}
		if (array.hasValue(1)) {
			mBGImg = array.getDrawable(1);
		}
		if (array.hasValue(2)) {
			mPressedBGImg = array.getDrawable(2);
		}
		if (array.hasValue(3)) {
			mExerciseDrawable = array.getDrawable(3);
		}
		if (array.hasValue(4)) {
			mExerciseThumb = array.getDrawable(4);
		}

		array.recycle();

	}
	@Deprecated
	public void setLayerType(int layerType) { }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mChanged = true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		if (mChanged) {
			mChanged = false;
		}

		int centerX = width / 2;
		int centerY = height / 2;
		mRingW = (int) (width * 0.934);
		mRingWidth = (int) (width * 0.033);

			mRingPaint.setAntiAlias(true);
			// The one Paint carries shader, style, colour and stroke between draws and branches,
			// so each step resets what it relies on.
			mRingPaint.setShader(null);
			mRingPaint.setStyle(Style.FILL);
			mRingPaint.setColor(mCircleCenterColor);

			canvas.drawCircle(centerX, centerY, (float) (mRingW / 2 - 1.8 * mRingWidth), mRingPaint);

			if (type == UV) {
				showUVWare(canvas, centerX, centerY, (float) (mRingW / 2 - 1.8 * mRingWidth));
			}
			mRingPaint.setStrokeWidth((float) (mRingWidth * 0.4));
			mRingPaint.setStyle(Style.STROKE);
			mRingPaint.setColor(0xFFFED5A5);
			canvas.drawCircle(centerX, centerY, (float) (mRingW / 2 - 1.8 * mRingWidth + 0.2 * mRingWidth), mRingPaint);
			mRingPaint.setStrokeWidth(mRingWidth);
			mRingPaint.setColor(0xffffffff);
			canvas.drawCircle(centerX, centerY, (float) (mRingW / 2 - 1.8 * mRingWidth + 0.6 * mRingWidth + 0.3 * mRingWidth), mRingPaint);
			mRingPaint.setStrokeWidth((float) (mRingWidth * 1.4));
			mRingPaint.setStyle(Style.STROKE);
			mRingPaint.setColor(0xFF46B3C5);
			canvas.drawCircle(centerX, centerY, mRingW / 2, mRingPaint);

			if (mPressed) {
				if (mPressedBGImg != null) {
					// The bounds run from 0 to 2 × centerX, covering the whole view, one pixel
					// short when a dimension is odd.
					mPressedBGImg.setBounds(centerX - centerX, centerY - centerY, centerX + centerX,
							centerY + centerY);

					mPressedBGImg.draw(canvas);
				}
			}
			// Zero, negative or above 100 draws no arc; the bound is the literal 100 whatever
			// mMaxProgress is.
			if (mProgress > 0 && mProgress <= 100) {
				mRingPaint.setStyle(Style.STROKE);
				if (type == SLEEP) {
					if (!mAnimFill) {
						mAwakeAnimProgress = mAwakeProgress;
						mLightAnimProgress = mLightProgress;
						mDeepAnimProgress = mDeepProgress;
					}
					// Each angle is value / mMaxProgress × 360. Example: awake 20, light 30, deep
					// 50 of 100 give 72°, 108° and 180°, drawn clockwise from the top (-90°),
					// awake first.
					float deepAngel = (float) mDeepAnimProgress / (float) mMaxProgress * 360;
					float lightAngel = (float) mLightAnimProgress / (float) mMaxProgress * 360;
					float awakeAngel = (float) mAwakeAnimProgress / (float) mMaxProgress * 360;
					if (awakeAngel != 0) {
						mRingPaint.setColor(mAwakeSleepColor);
						canvas.drawArc(new RectF(centerX - mRingW / 2, centerY - mRingW / 2,
								centerX + mRingW / 2, centerY + mRingW / 2), -90, awakeAngel, false, mRingPaint);
					}
					if (lightAngel != 0) {
						mRingPaint.setColor(mLightSleepColor);
						canvas.drawArc(new RectF(centerX - mRingW / 2, centerY - mRingW / 2,
						centerX + mRingW / 2, centerY + mRingW / 2), -90 + awakeAngel, lightAngel, false, mRingPaint);
					}
					if (deepAngel != 0) {
						mRingPaint.setColor(mDeepSleepColor);
						canvas.drawArc(new RectF(centerX - mRingW / 2, centerY - mRingW / 2,
						centerX + mRingW / 2, centerY + mRingW / 2), -90 + lightAngel + awakeAngel, deepAngel, false, mRingPaint);
					}
					//draw circle in beginning
					double x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(0)));
					double y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(0)));
					mRingPaint.setStyle(Style.FILL);
					// Caps are filled circles whose diameter equals the 1.4 × mRingWidth stroke,
					// placed at arc ends to round them; x = cx + r·sinθ, y = cy − r·cosθ measures
					// θ clockwise from the top, matching the arcs. The start cap appears only when
					// the arcs total under 359° and takes the first non-empty stage's colour.
					if (awakeAngel + lightAngel + deepAngel < 359) {
						if (awakeAngel != 0) {
							mRingPaint.setColor(mAwakeSleepColor);
						} else if (lightAngel != 0) {
							mRingPaint.setColor(mLightSleepColor);
						} else if (deepAngel != 0) {
							mRingPaint.setColor(mDeepSleepColor);
						}
						if (awakeAngel != 0 || lightAngel != 0 || deepAngel != 0) {
							canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
						}
					}
					// Each end cap sits at the running angle sum, so stage boundaries are rounded
					// in that stage's colour.
					if (awakeAngel != 0) {
						x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(awakeAngel)));
						y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(awakeAngel)));
						mRingPaint.setColor(mAwakeSleepColor);
						canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					}
					if (lightAngel != 0) {
						x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(awakeAngel + lightAngel)));
						y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(awakeAngel + lightAngel)));
						mRingPaint.setColor(mLightSleepColor);
						canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					}

					if (deepAngel != 0) {
						x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(deepAngel + awakeAngel + lightAngel)));
						y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(deepAngel + awakeAngel + lightAngel)));
						mRingPaint.setColor(mDeepSleepColor);
						canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					}
				} else if (type == SPORT) {
					if (!mAnimFill) {
						mAnimProgress = mProgress;
					}
					// Example: 25 of 100 gives 90°, putting the end cap at cx + r, cy, the three
					// o'clock point.
					float sportAngel = mAnimProgress / (float) mMaxProgress * 360;
					mRingPaint.setColor(mSportColor);
					canvas.drawArc(new RectF(centerX - mRingW / 2, centerY - mRingW / 2,
					centerX + mRingW / 2, centerY + mRingW / 2), -90, sportAngel, false, mRingPaint);

					//draw circle in beginning
					double x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(0)));
					double y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(0)));
					// Both caps use mSportColor, the last colour set.
					mRingPaint.setStyle(Style.FILL);
					canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					//draw circle in end
					x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(sportAngel)));
					y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(sportAngel)));
					canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
				} else if (type == UV) {
					//draw circle in beginning
					double x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(0)));
					double y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(0)));

					float exerciseAngel;
					if (!mAnimFill) {
						exerciseAngel = mProgress / (float) mMaxProgress * 360;
					} else {
						exerciseAngel = mAnimProgress / (float) mMaxProgress * 360;
					}
					// draw background
					mRingPaint.setStyle(Style.FILL);
					mRingPaint.setColor(0xFF69FF94);
					canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					mRingPaint.setStyle(Style.STROKE);
					// The sweep is rotated by -90° about the centre so its first colour starts at
					// the top with the arc; the start cap is painted in that same colour.
					sweepGradient = new SweepGradient(centerX, centerY, new int[]{0xFF69FF94,
							0xFFFFF55F,
							0xFFFEBF5D,
							0xFFFF514E,
							0xFFFF514E}, null);
					mMatrix.setRotate(-90, centerX, centerY);
					sweepGradient.setLocalMatrix(mMatrix);
					mRingPaint.setShader(sweepGradient);
					canvas.drawArc(new RectF(centerX - mRingW / 2, centerY - mRingW / 2,
							centerX + mRingW / 2, centerY + mRingW / 2), -90, exerciseAngel, false, mRingPaint);


					//draw circle in end
					mRingPaint.setStyle(Style.FILL);
					x0 = centerX + mRingW / 2 * (Math.sin(Math.toRadians(exerciseAngel)));
					y0 = centerY - mRingW / 2 * (Math.cos(Math.toRadians(exerciseAngel)));

					// Past 350° the cap overlaps the top, where the sweep returns to its first
					// colour, so the shader is dropped and the final gradient colour is used;
					// otherwise the cap takes the gradient colour at its spot and the shader is
					// cleared afterwards.
					if (exerciseAngel > 350) {
						mRingPaint.setShader(null);
						mRingPaint.setColor(0xFFFF514E);
						canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
					} else {
						canvas.drawCircle((float) x0, (float) y0, mRingWidth * 1.4f / 2, mRingPaint);
						mRingPaint.setShader(null);
					}


				}

			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result comes from View, which consumes a gesture only if the view is clickable; if
		// ACTION_DOWN is not consumed, the UP or CANCEL that clears mPressed is not delivered
		// here.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				mPressed = false;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				mPressed = false;
				invalidate();
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Neither redraws nor re-clamps values already set; it takes effect on the next setter call
	 * and draw.
	 */
	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	/**
	 * Blur is set just for the ripples and removed before the rest of onDraw. Removing before
	 * posting keeps at most one pending tick, even though onDraw runs on every invalidate.
	 */
	public void showUVWare(Canvas canvas, final float centerX, final float centerY, float radius) {
		if (mAnimProgress == mMaxProgress) {
			if (isUVWare) {
				BlurMaskFilter maskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER);
				mRingPaint.setMaskFilter(maskFilter);
				mRingPaint.setColor(0xffffffff);
				mRingPaint.setStyle(Style.STROKE);
				mRingPaint.setStrokeWidth((float) (0.2 * mRingWidth));
				canvas.drawCircle(centerX , centerY, mRingW/8+ animal01, mRingPaint);
				canvas.drawCircle(centerX , centerY, mRingW/8+ animal02, mRingPaint);
				canvas.drawCircle(centerX , centerY, mRingW/8+ animal03, mRingPaint);
				canvas.drawCircle(centerX , centerY, mRingW/8+ animal04, mRingPaint);
				canvas.drawCircle(centerX , centerY, mRingW/8+ animal05, mRingPaint);
				mRingPaint.setMaskFilter(null);
				mHandler.removeCallbacks(wareRunnable);
				mHandler.postDelayed(wareRunnable, 55);
			}
		}
	}

	/**
	 * Counts of 0, 22, 44, 66 and 88 report 5, 4, 3, 2 and 1, and 100 reports 0; mProgress falls
	 * from 100 by 2, and at count 102 it is -2, so it returns false.
	 */
	private boolean setProgressWhileTest() {
		mAnimFill = false;
		progressCount += 2;
		if (progressCount % 22 == 0) {
			if (listner != null) {
				listner.OnTimeCount((int) (5 - progressCount / 22));
			}
		} else if (progressCount == 100) {
			if (listner != null) {
				listner.OnTimeCount(0);
			}
		}

		mProgress = 100 - progressCount;
		if (mProgress < 0) {
			return false;
		} else
			return true;
	}

	/**
	 * Sets mAnimProgress to 100, not mMaxProgress, so showUVWare's equality check passes only when
	 * the maximum is 100. It does not invalidate; ripples start at the next onDraw. Cancelling
	 * animalRunnable keeps it from overwriting mAnimProgress.
	 */
	public void startUVWare() {
		animal01 = 0;
		animal02 = 0;
		animal03 = 0;
		animal04 = 0;
		animal05 = 0;
		isUVWare = true;
		progressCount = -2;
		mAnimProgress = 100;
		mHandler.removeCallbacks(animalRunnable);
	}

	/**
	 * With both values at 0, onDraw draws no arc and showUVWare's check fails; no redraw happens
	 * until something invalidates.
	 */
	public void stopUVWare() {
		isUVWare = false;
		animal01 = 0;
		animal02 = 0;
		animal03 = 0;
		animal04 = 0;
		animal05 = 0;
		mAnimProgress = 0;
		mProgress = 0;
		mHandler.removeCallbacks(wareRunnable);
	}

	/**
	 * Only the upper bound is clamped; a negative value is stored and draws nothing. Removing the
	 * pending tick keeps repeated calls from running two loops. Example: 75 of 100 gives a 30 ms
	 * delay.
	 */
	public synchronized void setProgress(int progress, boolean anim) {
		mAnimProgress = 0;
		mAnimFill = anim;
		mProgress = progress;

		if (progress > mMaxProgress) {
			mProgress = mMaxProgress;
		}
		if (mAnimFill) {
			int per = (int) (mProgress * 100 / (float) mMaxProgress);
			mHandler.removeCallbacks(animalRunnable);
			mAnimTime = getAnimTime(per);
			mHandler.postDelayed(animalRunnable, mAnimTime);
		} else {
			invalidate();
		}
	}

	public synchronized void setSleepProgress(int[] sleepProgress, boolean anim) {
		mAnimProgress = 0;
		mAwakeAnimProgress = 0;
		mDeepAnimProgress = 0;
		mLightAnimProgress = 0;
		mAnimFill = anim;
		progressCount = -1;
		// Needs at least 4 entries. sleepProgress[0] is not read. On a short array the animation state above
		// is already reset and nothing else changes.
		if (sleepProgress.length < 4) {
			return;
		}
		mAwakeProgress = sleepProgress[1];
		mLightProgress = sleepProgress[2];
		mDeepProgress = sleepProgress[3];

		if (mAwakeProgress > mMaxProgress) {
			mAwakeProgress = mMaxProgress;
		}
		if (mLightProgress > mMaxProgress) {
			mLightProgress = mMaxProgress;
		}
		if (mDeepProgress > mMaxProgress) {
			mDeepProgress = mMaxProgress;
		}
		mProgress = getTheMaxNum(mAwakeProgress, mLightProgress, mDeepProgress);

		if (mAnimFill) {
			int per = (int) (mProgress * 100 / (float) mMaxProgress);
			// Clears every pending callback on this Handler, including wareRunnable and
			// animalRunnable.
			mHandler.removeCallbacksAndMessages(null);
			mAnimTime = getAnimTime(per);
			// Steps all three stages and the overall value by 3 until the overall value reaches
			// the largest stage; by then every stage equals its target. Example: 20, 30, 40 stops
			// at the tick that reaches 42.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAwakeAnimProgress += 3;
					if (mAwakeAnimProgress >= mAwakeProgress) {
						mAwakeAnimProgress = mAwakeProgress;
					}
					mLightAnimProgress += 3;
					if (mLightAnimProgress >= mLightProgress) {
						mLightAnimProgress = mLightProgress;
					}
					mDeepAnimProgress += 3;
					if (mDeepAnimProgress >= mDeepProgress) {
						mDeepAnimProgress = mDeepProgress;
					}
					mAnimProgress += 3;
					if (mAnimProgress >= mProgress) {
						mAnimProgress = mProgress;
						changeProgressNum(mAnimFill);
						invalidate();
					} else {
						invalidate();
						mHandler.postDelayed(this, mAnimTime);
					}
				}
			}, mAnimTime);
		} else {
			changeProgressNum(mAnimFill);
			invalidate();

		}
	}

	/**
	 * Gives the rest of mMaxProgress to the stage equal to mProgress, checked awake, deep, light
	 * in that order, so a tie goes to the earlier one. Example: 20, 30, 40 of 100 leave 10, deep
	 * becomes 50, the angles sum to 360°, and onDraw skips the start cap.
	 */
	private void changeProgressNum(boolean isAnim) {
		int max;
		int awake;
		int deep;
		int light;
		if (isAnim) {
			max = mMaxProgress;
			awake = mAwakeAnimProgress;
			deep = mDeepAnimProgress;
			light = mLightAnimProgress;
			int addAnim = max - awake - deep - light;
			if (mProgress == awake) {
				mAwakeAnimProgress = awake + addAnim;
			} else if (mProgress == deep) {
				mDeepAnimProgress = deep + addAnim;
			} else if (mProgress == light) {
				mLightAnimProgress = light + addAnim;
			}
		} else {
			max = mMaxProgress;
			awake = mAwakeProgress;
			deep = mDeepProgress;
			light = mLightProgress;
			int addAnim = max - awake - deep - light;
			if (mProgress == awake) {
				mAwakeProgress = awake + addAnim;
			} else if (mProgress == deep) {
				mDeepProgress = deep + addAnim;
			} else if (mProgress == light) {
				mLightProgress = light + addAnim;
			}
		}
	}

	public int getProgress() {
		return (int) mProgress;
	}

	public int getAnimalProgress() {
		return (int) mAnimProgress;
	}

	public void setBGDrawable(Drawable dr) {
		mBGImg = dr;
		invalidate();
	}

	public void setPressedBGDrawable(Drawable dr) {
		mPressedBGImg = dr;
		invalidate();
	}

	public void setOnProgressChangerListner(OnProgressChangerListner l) {
		listner = l;
	}

	/**
	 * OnTimeCount receives the countdown from 5 to 0 sent by setProgressWhileTest.
	 */
	public interface OnProgressChangerListner {
		void OnProgressChanger(int progress);

		void OnTimeCount(int time);
	}

	/**
	 * A larger share gets a shorter delay, so short and full rings finish in similar time: 10%
	 * takes 6 ticks of 100 ms, 100% takes 51 ticks of 10 ms.
	 */
	private int getAnimTime(int percent) {
		if (percent <= 10) {
			return 100;
		} else if (percent <= 20) {
			return 80;
		} else if (percent <= 50) {
			return 50;
		} else if (percent <= 80) {
			return 30;
		}
		return 10;
	}

	private int getTheMaxNum(int awake, int light, int deep) {
		int larger = awake > light ? awake : light;
		return deep > larger ? deep : larger;
	}
}
