/*
 * Checks the sleep timer screen: choosing a duration shows a toast and schedules an alarm,
 * reopening the screen shows a running countdown, and stopping removes the alarm.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class SleepTimerTest extends AppHarness {

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void durationSchedulesTheTimerThenTheCountdownShowsAndStopCancelsIt() throws Exception {
        startMain();
        tapRow("Pacific Rock FM");
        Host.idle(1000);
        SleepTimerActivity timer = openSleepTimer();
        Host.tapRow(timer.getWindow().getDecorView(), "30 minutes");
        assertEquals(timer.getString(R.string.sleep_timer_set_duration, "30"), ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getScheduledAlarms().get(0);
        // Adding 30,000 ms before the integer division rounds to the nearest minute; a trigger
        // 1,799,000 ms ahead gives (1,799,000 + 30,000) / 60,000 = 30.
        assertEquals(30, (alarm.triggerAtTime - System.currentTimeMillis() + 30000) / 60000);

        timer = openSleepTimer();
        Host.idle(1500);
        String countdown = ((TextView) timer.findViewById(R.id.tv_timer_countdown)).getText().toString();
        // About 1.5 s into a 30 minute timer the display must show 29 whole minutes left, so only
        // the hour and minute part of the text is fixed.
        assertTrue(countdown, countdown.startsWith("00:29:"));
        timer.findViewById(R.id.tv_stop_timer).performClick();
        assertEquals(timer.getString(R.string.sleep_timer_stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
