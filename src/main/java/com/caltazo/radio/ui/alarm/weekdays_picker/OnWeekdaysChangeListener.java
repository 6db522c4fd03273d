package com.caltazo.radio.ui.alarm.weekdays_picker;

import android.view.View;

import java.util.List;

/**
 * Interface to listen for changes in the checked days of the week
 */
public interface OnWeekdaysChangeListener {

    /**
     * Called when the checked days change.
     *
     * @param view     the view that changed
     * @param cDay     the recently changed day
     * @param allDays  List<Integer> current checked days
     */
    void onChange(View view, int cDay, List<Integer> allDays);
}
