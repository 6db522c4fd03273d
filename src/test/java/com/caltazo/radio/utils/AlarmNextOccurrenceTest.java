/*
 * Checks which trigger time a new alarm gets. A one-time alarm whose minute has passed moves to
 * tomorrow, and a weekday alarm whose minute has passed today moves to next week. Each test saves
 * a last-played station and captures now once, so scheduled and expected times share one base.
 */
package com.caltazo.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.caltazo.radio.App;
import com.caltazo.radio.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmNextOccurrenceTest {

    private Calendar now;

    /**
     * Runs before each test; now is captured here so every helper call measures from the same
     * instant.
     */
    @Before
    public void lastPlayedStation() {
        Host.server();
        GlobalSettings.getInstance().saveLastPlayedStation(NetworkHelper.fetchJSONFromUrl("1", "201").stationInfo);
        now = Calendar.getInstance();
    }

    /** The trigger times scheduled for a new alarm at now plus the given minutes, on the days. */
    private long scheduled(int minutesFromNow, List<Integer> days) {
        // The shadow's trigger times are listed before and after scheduling, and removeAll keeps
        // only the new one. Exactly one new time must remain, so a time equal to an existing entry
        // would leave zero and fail.
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, minutesFromNow);
        AlarmManager alarms = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        List<Long> before = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) before.add(alarm.triggerAtTime);
        AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), days, true, null, null);
        List<Long> added = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) added.add(alarm.triggerAtTime);
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /**
     * Seconds and milliseconds are zeroed because alarms are set on whole minutes; days are then
     * added through DAY_OF_YEAR, which crosses month and year ends.
     */
    private long expected(int minutesFromNow, int daysLater) {
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, minutesFromNow);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DAY_OF_YEAR, daysLater);
        return at.getTimeInMillis();
    }

    @Test
    public void oneTimeAlarmIsLaterTodayOrElseTomorrow() {
        assertEquals(expected(60, 0), scheduled(60, new ArrayList<>()));
        // A time 60 minutes ago has passed, so the alarm lands tomorrow. For example, at 00:30 the
        // time is 23:30 yesterday, plus one day gives 23:30 today, which is still ahead.
        assertEquals(expected(-60, 1), scheduled(-60, new ArrayList<>()));
    }

    @Test
    public void weekdayAlarmWhoseTimeHasPassedTodayIsNextWeek() {
        int today = now.get(Calendar.DAY_OF_WEEK);
        assertEquals(expected(-5, 7), scheduled(-5, List.of(today)));
        // today % 7 + 1 wraps Saturday (7) to Sunday (1) and maps Tuesday (3) to Wednesday (4).
        int tomorrow = today % 7 + 1;
        assertEquals(expected(-5, 1), scheduled(-5, List.of(tomorrow)));
    }
}
