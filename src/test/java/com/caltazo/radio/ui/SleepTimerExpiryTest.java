/*
 * Checks what happens when the sleep timer runs out during playback: the playback state must end
 * STOPPED and the media notification must be gone. The test does not wait out the chosen 15
 * minutes but sends the scheduled alarm's PendingIntent at once.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.MediaNotificationManager;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

public class SleepTimerExpiryTest extends AppHarness {

    /**
     * Reads the activity field, so it can only be used after startMain has set it.
     */
    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void expiryStopsPlaybackAndTheNotificationGoes() throws Exception {
        startMain();
        tapRow("Bay Jazz 88");
        Host.idle(1000);
        Host.tapRow(openSleepTimer().getWindow().getDecorView(), "15 minutes");
        shadowOf(alarms()).getScheduledAlarms().get(0).operation.send();
        Host.idle(300);
        // Pending service commands are handed over explicitly before the playback state is read.
        Host.deliverServiceCommands();
        Host.idle(500);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MediaControllerCompat.getMediaController(activity).getPlaybackState().getState());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID));
    }
}
