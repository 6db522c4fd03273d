/*
 * Shows a horizontal row of seven day toggles whose selection is read and written as lists of
 * Calendar day numbers. The constructor builds one TextView per day, tagged with its day number
 * and sharing this view as click listener. A boolean array keyed by day minus one holds the
 * selection. Every change repaints all seven backgrounds through refresh.
 */
package com.caltazo.radio.ui.alarm.weekdays_picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven day toggles, Sunday to Saturday, as Calendar numbers them (1 = Sunday .. 7 = Saturday).
 * A tap toggles a day only while the picker is editable.
 */
public class WeekdaysPicker extends LinearLayout implements View.OnClickListener {

    private static final String[] DAY_LETTERS = {"S", "M", "T", "W", "T", "F", "S"};
    private static final int SELECTED_COLOR = Color.parseColor("#FF8A00");
    private static final int UNSELECTED_COLOR = Color.parseColor("#E0E0E0");

    /**
     * Index 0 is Sunday and index 6 is Saturday, one below the Calendar number.
     */
    private final boolean[] selected = new boolean[7];
    private boolean editable = true;

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            TextView day = new TextView(context);
            day.setText(DAY_LETTERS[i]);
            day.setGravity(Gravity.CENTER);
            day.setTextColor(Color.parseColor("#212121"));
            // The tag holds the Calendar number, so a tap on "M" (tag 2) toggles index 1.
            day.setTag(i + 1);
            day.setOnClickListener(this);
            // A width of 0 with weight 1 gives each day an equal share of the row.
            addView(day, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (!editable) {
            return;
        }
        // Relies on the tags set in the constructor; refresh likewise relies on children 0 to 6
        // being the days in order.
        int index = (Integer) v.getTag() - 1;
        selected[index] = !selected[index];
        refresh();
    }

    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (selected[i]) {
                days.add(i + 1);
            }
        }
        return days;
    }

    public void setSelectedDays(List<Integer> days) {
        for (int i = 0; i < 7; i++) {
            // Numbers outside 1 to 7 are ignored, and duplicates select a day only once.
            selected[i] = days.contains(i + 1);
        }
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Only taps are blocked and the row dimmed; the selection stays as it is.
        setAlpha(editable ? 1f : 0.5f);
    }

    private void refresh() {
        for (int i = 0; i < 7; i++) {
            getChildAt(i).setBackgroundColor(selected[i] ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
