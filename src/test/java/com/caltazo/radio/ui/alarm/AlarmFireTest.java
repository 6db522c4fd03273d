/*
 * Fires the app's alarms and checks what follows. The stored station must play and a one-time
 * alarm must be disabled afterwards. Snooze must stop playback and schedule a new alarm five
 * minutes out, and keep listening must open MainActivity without stopping play. A repeating alarm
 * must be armed again about a week later. Each alarm is found among the scheduled ones by its
 * intent action and fired by sending its PendingIntent. fire builds each activity in the chain by
 * hand from the intent the previous step started.
 */
package com.caltazo.radio.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.AlarmControlActivity;
import com.caltazo.radio.ui.AppLinksNavigationActivity;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class AlarmFireTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first scheduled alarm whose saved intent has the given action, or null when none
     * matches.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** The scheduled broadcast goes off; the activities it starts open as the device opens them. */
    private AlarmControlActivity fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the operation delivers the alarm's broadcast at once instead of at its trigger
        // time.
        alarm.operation.send();
        Host.idle(300);
        // The broadcast must start AppLinksNavigationActivity from the application, and that
        // activity in turn starts AlarmControlActivity; each hop is taken from the last started
        // intent.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLinksNavigationActivity.class.getName(), link.getComponent().getClassName());
        AppLinksNavigationActivity navigation = Robolectric.buildActivity(AppLinksNavigationActivity.class, link).setup().get();
        Intent control = shadowOf(navigation).getNextStartedActivity();
        AlarmControlActivity alarmControl = Robolectric.buildActivity(AlarmControlActivity.class, control).setup().get();
        Host.idle(2000);
        return alarmControl;
    }

    private static int state(AlarmControlActivity control) {
        return MediaControllerCompat.getMediaController(control).getPlaybackState().getState();
    }

    @Test
    public void oneTimeAlarmPlaysIsDisabledAndSnoozeAndKeepListeningWork() throws Exception {
        Host.server();
        // Stores station 402 as last played, so the check after firing can confirm the id is still
        // 402.
        GlobalSettings.getInstance().saveLastPlayedStation(NetworkHelper.fetchJSONFromUrl("1", "402").stationInfo);
        Calendar now = Calendar.getInstance();
        // An empty day list with the current hour and minute sets an alarm that fires once, now.
        AlarmEventObj alarm = AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), List.of(), true, null, null);
        launchMain();

        AlarmControlActivity control = fire(scheduled("com.caltazo.radio.ALARM_EVENT"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(control));
        assertEquals("402", GlobalSettings.getInstance().loadLastPlayedStation().info.id);
        assertFalse(AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarm.getAlarmEventId(), true).isEnabled());

        control.findViewById(R.id.tv_snooze_alarm).performClick();
        Host.idle(500);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(control));
        ShadowAlarmManager.ScheduledAlarm snooze = scheduled("com.caltazo.radio.ALARM_SNOOZE_EVENT");
        // Rounds to whole minutes: a trigger 299,000 ms ahead gives (299,000 + 30,000) / 60,000 =
        // 5.
        long inMinutes = (snooze.triggerAtTime - System.currentTimeMillis() + 30000) / 60000;
        assertEquals(5, inMinutes);

        control = fire(snooze);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(control));
        control.findViewById(R.id.tv_keep_listening).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
        Host.idle(500);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(control));
    }

    @Test
    public void repeatingAlarmIsArmedForNextWeekAndStopStopsIt() throws Exception {
        Host.server();
        GlobalSettings.getInstance().saveLastPlayedStation(NetworkHelper.fetchJSONFromUrl("1", "301").stationInfo);
        Calendar now = Calendar.getInstance();
        // Passing today's DAY_OF_WEEK makes the alarm repeat on this weekday.
        AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), List.of(now.get(Calendar.DAY_OF_WEEK)), true, null, null);
        launchMain();

        AlarmControlActivity control = fire(scheduled("com.caltazo.radio.ALARM_EVENT"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(control));
        // Dividing by 3,600,000 gives whole hours, so the bounds 6 * 24 and 7 * 24 accept 144 to
        // 168 hours ahead, which is the same weekday next week.
        long daysAhead = (scheduled("com.caltazo.radio.ALARM_EVENT").triggerAtTime - System.currentTimeMillis()) / (3600 * 1000L);
        assertTrue(String.valueOf(daysAhead), daysAhead >= 6 * 24 && daysAhead <= 7 * 24);
        control.findViewById(R.id.tv_stop_alarm).performClick();
        Host.idle(500);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(control));
    }
}
