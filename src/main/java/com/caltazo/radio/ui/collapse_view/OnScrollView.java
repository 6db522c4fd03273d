/*
 * Pairs a view with its height limits and an acceleration factor, and leaves to subclasses how the
 * view reacts when CollapsingRecyclerView reports a collapse or expand step of dy pixels. The
 * boolean each callback returns tells the list whether that step consumed the touch.
 */
package com.caltazo.radio.ui.collapse_view;

import android.view.View;

public abstract class OnScrollView {
    private View mView;
    private int mAcceleration;
    private int mMin, mMax;

    public OnScrollView(View v, int acceleration, int min, int max) {
        this.mView = v;
        this.mAcceleration = acceleration;
        this.mMin = min;
        this.mMax = max;
    }

    public int getAcceleration() {
        return mAcceleration;
    }

    public int getMax() {
        return mMax;
    }

    public int getMin() {
        return mMin;
    }

    public View getView() {
        return mView;
    }

    public abstract boolean onCollapse(CollapsingRecyclerView recyclerView, View view, int acceleration, int dy);

    public abstract boolean onExpand(CollapsingRecyclerView rv, View view, int acceleration, int dy);
}
