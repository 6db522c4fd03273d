/*
 * Checks that with auto-start on, opening the main screen starts playing the saved last station
 * without any tap. Both settings are saved through GlobalSettings before launchMain, so the launch
 * sees them.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.NetworkHelper;

import org.junit.Test;

public class AutoStartTest extends AppHarness {

    @Test
    public void launchPlaysTheLastStationWhenAutoStartIsOn() throws Exception {
        Host.server();
        // The stub server must be up before this call because fetchJSONFromUrl reaches it. Station
        // 105 comes back, and it is the one whose title the last assertion expects.
        GlobalSettings.getInstance().saveLastPlayedStation(NetworkHelper.fetchJSONFromUrl("1", "105").stationInfo);
        GlobalSettings.getInstance().saveAutoStartSettings(true);
        launchMain();
        Host.idle(1500);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(activity).getPlaybackState().getState());
        assertEquals("Wall Street Business", MediaControllerCompat.getMediaController(activity).getMetadata().getDescription().getTitle());
    }
}
