/*
 * Checks that when an alarm fires for a station that does not start playing in time, the alarm
 * screen falls back to the device alarm sound and hides the keep-listening option. The test
 * prepares the ringtone in the media player shadow, starts the stub host and saves a last-played
 * station. It then schedules a one-time alarm for the current minute and fires it by hand. It
 * follows each started activity from the link handler to the alarm control screen, then advances
 * time until the fallback must have happened.
 */
package com.caltazo.radio.ui.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.AlarmControlActivity;
import com.caltazo.radio.ui.AppLinksNavigationActivity;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

public class AlarmRingtoneTest extends AppHarness {

    @Test
    public void stationThatDoesNotStartInTimeGivesWayToTheAlarmRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Host.server();
        // The pre-buffer preference is set to 0 before the alarm is created.
        GlobalSettings.getInstance().setIntPrefsValueByKey("pre_buffer_time_", 0);
        GlobalSettings.getInstance().saveLastPlayedStation(NetworkHelper.fetchJSONFromUrl("1", "108").stationInfo);
        Calendar now = Calendar.getInstance();
        // An empty day list makes this a one-time alarm, so exactly one entry is scheduled and
        // get(0) below picks it.
        AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), List.of(), true, null, null);
        launchMain();

        // The alarm's PendingIntent is sent directly rather than waiting for its trigger time in
        // the shadow clock.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        Host.idle(300);
        Intent link = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities without launching them, so each hop is built from
        // the recorded intent: the alarm link opens the navigation activity, and that activity
        // starts the alarm control screen.
        AppLinksNavigationActivity navigation = Robolectric.buildActivity(AppLinksNavigationActivity.class, link).setup().get();
        AlarmControlActivity control = Robolectric.buildActivity(AlarmControlActivity.class, shadowOf(navigation).getNextStartedActivity()).setup().get();
        // 11 000 ms of idle time lets the station miss its start window, so the screen can switch
        // to the ringtone.
        Host.idle(11000);
        // The player is a private field, so it is read by reflection; the null check keeps the
        // assertion from throwing if no ringtone was created.
        MediaPlayer ringtone = ReflectionHelpers.getField(control, "mediaPlayerForAlarm");
        assertTrue(ringtone != null && ringtone.isPlaying());
        assertTrue(control.findViewById(R.id.tv_keep_listening).getVisibility() == View.GONE);
    }
}
