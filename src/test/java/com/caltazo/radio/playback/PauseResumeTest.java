/*
 * Drives pause and resume of one station from each entry point and checks the session state after
 * every step: the mini player button, the full-screen panel button, notification broadcasts and a
 * headphone unplug. Closing from the notification must then stop playback, cancel the notification
 * and stop the service. A second test fakes audio focus changes: a user pause or an unplug during
 * a transient loss must keep playback paused when focus returns. Both tests set the shared
 * controller before using assertState, and the helpers let queued work run before anything is
 * checked.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.MediaNotificationManager;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class PauseResumeTest extends AppHarness {

    /**
     * Each test assigns this before the first assertState, which reads it.
     */
    private MediaControllerCompat controller;

    /**
     * Idles 1500 ms first so the state change from the previous step has reached the controller.
     */
    private void assertState(int expected) throws Exception {
        Host.idle(1500);
        assertEquals(expected, controller.getPlaybackState().getState());
    }

    /**
     * Broadcasts the action to this app's package, idles 300 ms, then has Host deliver pending
     * service commands before the caller asserts.
     */
    private void broadcast(String action) throws Exception {
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()));
        Host.idle(300);
        Host.deliverServiceCommands();
    }

    @Test
    public void miniPlayerPanelNotificationAndHeadphonesPauseAndResume() throws Exception {
        startMain();
        // Kept so the final assertion can check that the service stopped itself.
        ServiceController<MusicService> service = Host.musicService();
        controller = MediaControllerCompat.getMediaController(activity);
        tapRow("Bay Jazz 88");
        assertState(PlaybackStateCompat.STATE_PLAYING);
        activity.findViewById(R.id.play_pause).performClick();
        assertState(PlaybackStateCompat.STATE_PAUSED);
        activity.findViewById(R.id.play_pause).performClick();
        assertState(PlaybackStateCompat.STATE_PLAYING);
        // Reads the private mWifiLock field of the current playback by reflection. It must be held
        // while a station plays.
        WifiManager.WifiLock wifiLock = ReflectionHelpers.getField(MusicService.getmPlaybackManager().getPlayback(), "mWifiLock");
        assertTrue(wifiLock.isHeld());
        activity.findViewById(R.id.full_screen_play_pause).performClick();
        assertState(PlaybackStateCompat.STATE_PAUSED);
        activity.findViewById(R.id.full_screen_play_pause).performClick();
        assertState(PlaybackStateCompat.STATE_PLAYING);
        broadcast(MediaNotificationManager.ACTION_PAUSE);
        assertState(PlaybackStateCompat.STATE_PAUSED);
        broadcast(MediaNotificationManager.ACTION_PLAY);
        assertState(PlaybackStateCompat.STATE_PLAYING);
        // The noisy-audio broadcast, which Android sends when audio output is about to leave
        // headphones, must pause just like a user pause.
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        assertState(PlaybackStateCompat.STATE_PAUSED);
        broadcast(MediaNotificationManager.ACTION_PLAY);
        assertState(PlaybackStateCompat.STATE_PLAYING);

        // Closing from the notification must end in STOPPED, leave no notification under
        // NOTIFICATION_ID and make the service stop itself.
        broadcast(MediaNotificationManager.ACTION_CLOSE_APP);
        assertState(PlaybackStateCompat.STATE_STOPPED);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPauseOrUnplugDuringATransientFocusLossHoldsWhenFocusReturns() throws Exception {
        startMain();
        controller = MediaControllerCompat.getMediaController(activity);
        tapRow("Bay Jazz 88");
        assertState(PlaybackStateCompat.STATE_PLAYING);
        // Takes the listener from the focus request made when playback began, so the test can call
        // it with fake focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // A transient loss pauses. The explicit pause sent during the loss must then hold through
        // the GAIN that follows.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertState(PlaybackStateCompat.STATE_PAUSED);
        controller.getTransportControls().pause();
        Host.idle(300);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertState(PlaybackStateCompat.STATE_PAUSED);

        controller.getTransportControls().play();
        assertState(PlaybackStateCompat.STATE_PLAYING);
        // Repeats the check with an unplug in place of the pause. The broadcast helper does its
        // own idling.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertState(PlaybackStateCompat.STATE_PAUSED);
    }
}
