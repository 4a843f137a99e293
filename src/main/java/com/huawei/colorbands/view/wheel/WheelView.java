/*
 * Turns touches into a pixel offset and the offset into whole items. A drag goes straight to
 * doScroll, while a fling or a tap starts the Scroller, and computeScroll feeds its movement to
 * doScroll frame by frame. doScroll moves whole item heights out of scrollingOffset into
 * currentItem through setCurrentItem, which tells the listeners. When movement ends, justify
 * animates the leftover offset to zero. currentItem, scrollingOffset, lastScrollY and isScrolling
 * are shared by the gesture callbacks, the animation and drawing.
 */
package com.huawei.colorbands.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle between two lines, a drag or a
 * fling turns the wheel, and it always comes to rest on an item. A cyclic wheel runs on past its
 * ends.
 */
public class WheelView extends View {

    /**
     * Sets the measured height to five item heights plus padding; onDraw paints rows -3 to 3
     * around the middle so rows sliding in at the edges are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ACTIVE_COLOR = 0xFF17AFC6;
    private static final int VALUE_COLOR = 0xFF333333;
    private static final int ITEMS_COLOR = 0xFFAAAAAA;

    /** Text size in dp; pickers set it after setAdapter. */
    public int TEXT_SIZE = 24;

    /**
     * With no adapter the item count is 0, so touch, scrolling, setCurrentItem and drawing all do
     * nothing.
     */
    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private boolean hanziFontFlag = false;
    private boolean isActive = false;

    // How far the wheel has turned past the current item, in px; positive shows the next items.
    private float scrollingOffset = 0;
    /**
     * The Scroller's Y at the previous frame; computeScroll passes on only the difference, so
     * every scroll start resets it to 0 to match the Scroller's start of 0.
     */
    private int lastScrollY;
    /**
     * Lets computeScroll run only while a fling or startScroll animation is in progress.
     */
    private boolean isScrolling = false;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running animation so the finger takes over; returning true keeps the
                // detector getting the rest of the gesture.
                scroller.forceFinished(true);
                isScrolling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which adds to the offset and
                // brings the next items into the middle.
                doScroll(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                int max = Integer.MAX_VALUE;
                // The velocity is negated so an upward fling moves the same way as an upward drag;
                // the bounds are effectively open, and doScroll stops a non-cyclic wheel at its
                // ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                isScrolling = true;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on an item above or below the middle turns the wheel to it.
                int rows = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
                if (rows != 0) {
                    // Subtracting the current offset makes the wheel land exactly on the tapped
                    // row: with 86 px items, a tap 170 px below the middle gives rows =
                    // round(1.98) = 2 and a scroll of 172 px minus the offset.
                    startScroll(rows * getItemHeight() - Math.round(scrollingOffset));
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Assigns currentItem directly when clamping, so the listeners are not told; with no items
        // it becomes 0.
        scrollingOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // The measured width depends on the widest item of the new adapter.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /** true draws the items in the plain typeface that suits words; false in the digit face. */
    public void setHanziFontFlag(boolean hanziFontFlag) {
        this.hanziFontFlag = hanziFontFlag;
        invalidate();
    }

    /** true draws the current item in the highlight colour, marking the wheel being set. */
    public void setColor(boolean isActive) {
        this.isActive = isActive;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index past the ends wraps round on a cyclic wheel and stops at the end otherwise. The
     * changing listeners hear of every change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Wraps negative indexes as well: with 12 items, -1 gives (-1 + 12) % 12 = 11 and 13
            // gives 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates a copy, so a listener may add listeners during the callback without
            // breaking the loop.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getTextSizePx() {
        // Converts TEXT_SIZE from dp to pixels with the screen density.
        return TEXT_SIZE * getResources().getDisplayMetrics().density;
    }

    private int getItemHeight() {
        // The row height is 1.8 times the text size, at least 1 px so the divisions in doScroll
        // and onSingleTapUp never divide by zero; 24 dp at density 2 gives 48 px text and 86 px
        // rows.
        return Math.max(1, (int) (getTextSizePx() * 1.8f));
    }

    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // The cast truncates toward zero, so a row changes only after a whole item height either
        // way: an offset of 200 with 86 px rows gives rows 2 and leaves 28.
        int rows = (int) (scrollingOffset / itemHeight);
        int pos = currentItem + rows;
        if (!isCyclic) {
            // The wheel stops at its first and last items.
            if (pos <= 0) {
                // At the first item the offset may not fall below the rows being taken, so after
                // the subtraction it is never negative and the wheel cannot be pulled past its
                // start; the last item mirrors this with a cap.
                rows = -currentItem;
                pos = 0;
                scrollingOffset = Math.max(scrollingOffset, rows * itemHeight);
            } else if (pos >= count - 1) {
                rows = count - 1 - currentItem;
                pos = count - 1;
                scrollingOffset = Math.min(scrollingOffset, rows * itemHeight);
            }
        }
        // Leaves less than one item height, so the drawn rows stay within one row of currentItem.
        scrollingOffset -= rows * itemHeight;
        if (rows != 0) {
            // pos may be negative or past the end on a cyclic wheel; setCurrentItem wraps it and
            // notifies the listeners.
            setCurrentItem(pos);
        }
        invalidate();
    }

    private void startScroll(int distance) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A 300 ms animation from 0 to distance, played out through computeScroll.
        scroller.startScroll(0, 0, 0, distance, 300);
        isScrolling = true;
        // Asks for a frame; drawing calls computeScroll, which keeps the animation going.
        postInvalidateOnAnimation();
    }

    /** Turns the wheel from where it stopped to the nearest whole item. */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = Math.round(scrollingOffset);
        // Moves to whichever row is nearer: with 86 px rows, an offset of 50 is past 43, so it
        // becomes -36 and startScroll(36) finishes the turn to the next item; an offset of 30
        // scrolls back by 30.
        if (offset > itemHeight / 2) {
            offset -= itemHeight;
        } else if (offset < -itemHeight / 2) {
            offset += itemHeight;
        }
        if (offset != 0) {
            startScroll(-offset);
        } else {
            // Already on a row: drops any sub-pixel rest and ends the movement.
            scrollingOffset = 0;
            isScrolling = false;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (!isScrolling) {
            return;
        }
        // Returns false once the animation is over, which hands control to justify.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            postInvalidateOnAnimation();
        } else {
            // Cleared before justify, which sets it again only if it has to start a snapping
            // scroll.
            isScrolling = false;
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not reach the views behind
        // it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A plain drag is snapped here; if a fling or tap scroll has started, computeScroll snaps
        // after it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private void setupPaint() {
        float size = getTextSizePx();
        // Words are drawn at 80 % of the size in the default typeface, digits at full size in the
        // monospace face.
        paint.setTextSize(hanziFontFlag ? size * 0.8f : size);
        paint.setTypeface(hanziFontFlag ? Typeface.DEFAULT : Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setupPaint();
        float maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            // The width fits the widest item as measured with the current paint, plus one text
            // size of room.
            maxWidth = Math.max(maxWidth, paint.measureText(adapter.getItem(i)));
        }
        int width = (int) (maxWidth + getTextSizePx())
                + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within the parent's limits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        setupPaint();
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this shift centres the glyphs vertically on
        // each row's y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // 5 / 2 + 1 = 3: one more row above and below than the five visible ones.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Each row sits i item heights from the centre, and the whole set moves up as the
            // offset grows.
            float y = centerY + i * itemHeight - scrollingOffset;
            // Only the row within half an item of the centre gets the value colour.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(center ? (isActive ? ACTIVE_COLOR : VALUE_COLOR) : ITEMS_COLOR);
            canvas.drawText(text, centerX, y + baseline, paint);
        }
        // The two lines lie half an item above and below the centre, framing the middle row.
        paint.setColor(isActive ? ACTIVE_COLOR : Color.LTGRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
