package com.caltazo.radio.ui.alarm.weekdays_picker;

import android.view.View;

import java.util.List;

/**
 * Interface to listen for changes in the recurring days of the week
 */
public interface OnWeekRecurrenceChangeListener {

    /**
     * Called when the week recurrence changes.
     *
     * @param view               the view that changed
     * @param selectedWeekDays   List<Integer> current checked days
     * @param selectionRecursion current selected week recursion
     */
    void onWeekChange(View view, List<Integer> selectedWeekDays, int selectionRecursion);
}
