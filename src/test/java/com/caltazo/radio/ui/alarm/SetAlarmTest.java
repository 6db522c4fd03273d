/*
 * Sets a weekday alarm through the editor screen opened from the toolbar menu. It checks that the
 * editor is prefilled with the station just played. It then enables the alarm, sets the time to
 * 07:30, picks Monday and Friday and saves. Finally it reads the shadow AlarmManager to confirm
 * one trigger for each chosen day.
 */
package com.caltazo.radio.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TimePicker;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.AlarmEventActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SetAlarmTest extends AppHarness {

    @Test
    public void setAlarmForTheLastStationSchedulesItsWeekdays() throws Exception {
        startMain();
        tapRow("Bay Jazz 88");
        Host.idle(1000);
        activity.findViewById(R.id.iv_toolbar_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_set_alarm));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AlarmEventActivity editor = Robolectric.buildActivity(AlarmEventActivity.class, intent).setup().get();
        // The editor shows the last-played station without being told which station to use.
        assertEquals("Bay Jazz 88", Host.shownTexts(editor.findViewById(R.id.tv_alarm_station_name)).get(0));

        ((Switch) editor.findViewById(R.id.alarm_enabled_switch)).setChecked(true);
        TimePicker time = editor.findViewById(R.id.alarm_time_picker);
        time.setHour(7);
        time.setMinute(30);
        ViewGroup days = editor.findViewById(R.id.alarm_weekdays_picker);
        // Picker children are indexed by the Calendar day constant minus one, so Monday (2) is
        // child 1 and Friday (6) is child 5.
        days.getChildAt(Calendar.MONDAY - 1).performClick();
        days.getChildAt(Calendar.FRIDAY - 1).performClick();
        // Save is tapped by its visible label rather than by view id.
        Host.tapRow(editor.getWindow().getDecorView(), "Save");
        Host.idle(1000);
        // The confirmation toast is the alarm_event_state string formatted with the Added string.
        assertEquals(editor.getString(R.string.alarm_event_state, editor.getString(R.string.Added)), ShadowToast.getTextOfLatestToast());

        List<Integer> scheduledDays = new ArrayList<>();
        // Only entries firing at 07:30 local time are kept, and each one's day of week is
        // recorded, so other alarms in the shadow cannot skew the count.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            if (at.get(Calendar.HOUR_OF_DAY) == 7 && at.get(Calendar.MINUTE) == 30) scheduledDays.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // Requires exactly two 07:30 entries, one Monday and one Friday; a third day or a
        // duplicate fails the size check.
        assertTrue(scheduledDays.toString(), scheduledDays.containsAll(List.of(Calendar.MONDAY, Calendar.FRIDAY)) && scheduledDays.size() == 2);
    }
}
