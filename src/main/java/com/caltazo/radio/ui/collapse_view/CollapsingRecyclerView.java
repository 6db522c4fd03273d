/*
 * Resizes a set of registered header views while the user drags this list at its top, then
 * animates them fully open or closed when the finger lifts. onTouchEvent keeps the raw Y of the
 * previous event and a VelocityTracker. While the list's scroll offset is zero, an upward drag
 * sends the delta to collapseViews and a downward drag sends it to expandViews, and both pass it
 * on to each view's OnScrollView callback. On release, three things choose between collapseAll and
 * expandAll: the direction of the last significant move, how open the headers are and the fling
 * speed. With no views registered, or with the parent-behavior flag set, every touch gets plain
 * RecyclerView handling.
 */
package com.caltazo.radio.ui.collapse_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Calendar;

public class CollapsingRecyclerView extends RecyclerView {

    /**
     * Registered header views, at most four, because addView accepts a view only while the list
     * holds three or fewer.
     */
    private ArrayList<OnScrollView> mViews = new ArrayList<>();
    private int mScrolledAmount = 0;
    /**
     * Raw screen Y of the previous touch event, or -1 when no gesture is in progress; each drag
     * step is measured from this value.
     */
    private float mLastTouchEvent = -1;
    /**
     * Sign of the last move larger than 2 pixels; a negative value means the finger moved up,
     * which the release logic reads as a collapse gesture.
     */
    private float mLastDirection = 0;
    private VelocityTracker mVelocityTracker;
    private boolean isUseParentBehvaior = false;
    /**
     * Time of the last ACTION_DOWN, used to let quick releases pass through as taps.
     */
    private long clickTime;

    public CollapsingRecyclerView(Context context) {
        super(context);
    }

    private boolean collapseViews(CollapsingRecyclerView recyclerView, int dy) {
        boolean usesTouchEvent = false;
        for (final OnScrollView scrollView : mViews) {
            ViewGroup.LayoutParams params = scrollView.getView().getLayoutParams();
            if (params.height > scrollView.getMin()) {
                // Splits dy evenly across the views by integer division: with three views a drag
                // of -30 gives each -15, and a single view gets the full amount. Only views still
                // taller than their minimum are called, and the result is true if any callback
                // consumed the step.
                boolean b = scrollView.onCollapse(recyclerView, scrollView.getView(),
                        scrollView.getAcceleration(), dy / Math.max(mViews.size() - 1, 1));
                if (b) usesTouchEvent = true;
            }
        }
        return usesTouchEvent;
    }

    public CollapsingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts one 500 ms decelerating animation per view. On every frame it hands onCollapse the
     * rounded animated value between -1 and -100, so the callback receives growing negative steps
     * rather than a target height.
     */
    private void collapseAll() {
        for (final OnScrollView scrollView : mViews) {
            ValueAnimator va = ValueAnimator.ofFloat(-1, -100);
            int mDuration = 500; //in millis
            va.setDuration(mDuration)
                    .setInterpolator(new DecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollView.onCollapse(CollapsingRecyclerView.this, scrollView.getView(),
                            scrollView.getAcceleration(),
                            Math.round((float) animation.getAnimatedValue()));
                }
            });
            va.start();
        }
    }


    /**
     * Mirrors collapseAll with positive steps from 1 to 100, and passes a fixed acceleration of 1
     * instead of the view's own.
     */
    public void expandAll() {
        for (final OnScrollView scrollView : mViews) {
            ValueAnimator va = ValueAnimator.ofFloat(1, 100);
            int mDuration = 500; //in millis
            va.setDuration(mDuration)
                    .setInterpolator(new DecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollView.onExpand(CollapsingRecyclerView.this, scrollView.getView(),
                            1,
                            Math.round((float) animation.getAnimatedValue()));
                }
            });
            va.start();
        }
    }

    public void addView(OnScrollView view) {
        if (mViews.size() <= 3)
            mViews.add(view);
    }

    private boolean expandViews(CollapsingRecyclerView recyclerView, int dy) {
        boolean usesTouchEvent = false;
        for (final OnScrollView scrollView : mViews) {
            if (scrollView.getView().getHeight() < scrollView.getMax()) {
                boolean b = scrollView.onExpand(recyclerView, scrollView.getView(), scrollView.getAcceleration(), dy / Math.max(mViews.size() - 1, 1));
                if (b) usesTouchEvent = true;
            }
        }
        return usesTouchEvent;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (mViews.isEmpty() || isUseParentBehvaior) {
            return super.onTouchEvent(e);
        }
        boolean result = true;
        if (mLastTouchEvent == -1)
            mLastTouchEvent = e.getRawY();
        int index = e.getActionIndex();
        // Secondary pointers go to RecyclerView, so only the first finger drives resizing.
        if (index > 0) return super.onTouchEvent(e);
        int pointerId = e.getPointerId(e.getActionIndex());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clickTime = Calendar.getInstance().getTimeInMillis();
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(e);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(e);
                mVelocityTracker.computeCurrentVelocity(1000);

                // Headers resize only while the list is scrolled to its very top; otherwise the
                // drag scrolls the content normally.
                if (computeVerticalScrollOffset() == 0) {
                    mScrolledAmount = Math.round(e.getRawY() - mLastTouchEvent);
                    if ((e.getRawY() - mLastTouchEvent) < 0) {
                        // When no view consumes an upward drag, for example because all are at
                        // their minimum, the list scrolls itself instead.
                        if (!collapseViews(this, mScrolledAmount)) {
                            result = super.onTouchEvent(e);
                        } else result = true;
                    } else if ((e.getRawY() - mLastTouchEvent) > 0) {
                        expandViews(this, mScrolledAmount);
                    }
                    // Stops ancestors from intercepting the rest of the gesture while the headers
                    // resize.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    result = super.onTouchEvent(e);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within 200 ms of the down counts as a tap and is handled by
                // RecyclerView.
                if (Calendar.getInstance().getTimeInMillis() - clickTime < 200) {
                    return super.onTouchEvent(e);
                }
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                if (computeVerticalScrollOffset() == 0) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float totalHeight = getTotalActualSize();
                    float totalMaxHeight = getTotalMaxSize();
                    // Ratio of the headers' current heights to their summed (max - min) ranges;
                    // for example, heights of 300 over a range of 500 give 0.6.
                    float percentage = getTotalActualSize() / getTotalMaxSize();
                    float yVelocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, pointerId);
                    if (mLastDirection < 0) {
                        // After an upward move the headers collapse unless they are at least 80%
                        // open and the fling is slower than 200 px/s, so the 0.6 example
                        // collapses.
                        if (percentage < 0.8 || (Math.abs(yVelocity) > 200)) {
                            collapseAll();
                        } else {
                            expandAll();
                        }

                    } else {
                        // After a downward move the headers expand when they are more than 60%
                        // open, taller than the total range, or flung faster than 200 px/s.
                        if (percentage > 0.6F
                                || (totalHeight > totalMaxHeight)
                                || (Math.abs(yVelocity) > 200)) {
                            expandAll();
                        } else {
                            collapseAll();
                        }
                    }
                    // Halts any fling so the list stays at its top while the animations run.
                    stopScroll();
                } else {
                    result = super.onTouchEvent(e);
                }
                // Gesture finished: reset tracking state
                mLastTouchEvent = -1;
                // The tracker is released here; the next ACTION_DOWN or ACTION_MOVE obtains a
                // fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return result;
        }
        // Moves of 2 pixels or less keep the previous direction, so a small jitter before lifting
        // does not flip the release decision.
        if (Math.abs(e.getRawY() - mLastTouchEvent) > 2) {
            mLastDirection = (e.getRawY() - mLastTouchEvent);
        }
        mLastTouchEvent = e.getRawY();
        return result;
    }

    private float getTotalMaxSize() {
        int size = 0;
        for (OnScrollView sc : mViews)
            size += sc.getMax() - sc.getMin();

        return size;
    }

    private float getTotalActualSize() {

        int size = 0;
        for (OnScrollView sc : mViews)
            size += sc.getView().getHeight();

        return size;
    }

    public ArrayList<OnScrollView> getmViews() {
        return mViews;
    }

    public void setUseParentBehvaior(boolean useParentBehvaior) {
        isUseParentBehvaior = useParentBehvaior;
    }

    public boolean isUseParentBehvaior() {
        return isUseParentBehvaior;
    }

}
