package com.huawei.colorbands.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.colorbands.R;

/**
 * A view with a header above it that a pull down reveals. Releasing the pull past the header's
 * height starts a refresh and tells the listener; so does startRefreshing. Pull up (load more)
 * works the same way at the bottom when enabled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** The header follows the finger at this fraction of its travel. */
    private static final float OFFSET_RATIO = 2.5f;
    private static final int SCROLL_DURATION = 250;

    public interface OnRefreshListener<V extends View> {
        /**
         * fromAuto is startRefreshing's argument when the code started the refresh, and false
         * for a pull by hand.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView, boolean fromAuto);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        /** A sideways swipe with the finger moving right, towards what lies to the left. */
        void onLeftGesture();

        /** A sideways swipe with the finger moving left, towards what lies to the right. */
        void onRightGesture();
    }

    T mRefreshableView;
    private TextView mHeaderView;
    private int mHeaderHeight;
    private int mTouchSlop;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private OnRefreshListener<T> mRefreshListener;
    /** fromAuto of a refresh started before a listener was set, for the listener set next. */
    private Boolean mUntoldRefresh;
    private float mDownX, mDownY, mLastMotionY;
    private boolean mGestureSent;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(R.string.pull_to_refresh_pull_label);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header sits above the visible area until a pull scrolls it in.
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is at its top, so a pull down reveals the header. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content is at its end, so a pull up loads more. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
        if (listener != null && mUntoldRefresh != null) {
            boolean fromAuto = mUntoldRefresh;
            mUntoldRefresh = null;
            listener.onPullDownToRefresh(this, fromAuto);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    /**
     * Shows the header refreshing and tells the listener, passing fromAuto on; without a listener
     * yet, the one set next is told. Does nothing while a refresh already runs.
     */
    public void startRefreshing(boolean fromAuto) {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeaderView.setText(R.string.pull_to_refresh_refreshing_label);
        smoothScrollTo(-mHeaderHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this, fromAuto);
        } else {
            mUntoldRefresh = fromAuto;
        }
    }

    /** Ends a pull-down refresh and hides the header. */
    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        mUntoldRefresh = null;
        mHeaderView.setText(R.string.pull_to_refresh_pull_label);
        smoothScrollTo(0);
    }

    /** Ends a pull-up load and scrolls back. */
    public void onPullUpRefreshComplete() {
        mPullLoading = false;
        smoothScrollTo(0);
    }

    /** Tells the listener to load more, once until onPullUpRefreshComplete. */
    protected void startLoading() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    /** Scrolls the whole view to y (negative shows the header) over a short animation. */
    public void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sideways swipes are reported here, before a parent pager takes the gesture over.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastMotionY = ev.getY();
                mGestureSent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mGestureSent && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mGestureSent = true;
                    if (mRefreshListener != null) {
                        if (dx > 0) {
                            mRefreshListener.onLeftGesture();
                        } else {
                            mRefreshListener.onRightGesture();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_MOVE || mPullRefreshing || mPullLoading) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        mLastMotionY = ev.getY();
        return (dy > 0 && mPullRefreshEnabled && isReadyForPullDown())
                || (dy < 0 && mPullLoadEnabled && isReadyForPullUp());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                if (mPullRefreshing || mPullLoading) {
                    return false;
                }
                float delta = (ev.getY() - mLastMotionY) / OFFSET_RATIO;
                mLastMotionY = ev.getY();
                int y = (int) (getScrollY() - delta);
                if (mPullRefreshEnabled && y <= 0) {
                    scrollTo(0, Math.max(y, -3 * mHeaderHeight));
                    mHeaderView.setText(-y >= mHeaderHeight ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                } else if (mPullLoadEnabled && y >= 0) {
                    scrollTo(0, Math.min(y, 3 * mHeaderHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullRefreshing || mPullLoading) {
                    return false;
                }
                if (mPullRefreshEnabled && -getScrollY() >= mHeaderHeight) {
                    startRefreshing(false);
                } else if (mPullLoadEnabled && getScrollY() >= mHeaderHeight) {
                    startLoading();
                } else {
                    smoothScrollTo(0);
                }
                return true;
            default:
                return false;
        }
    }
}
