/*
 * Checks what happens when a station's stream fails. The session must pass through STATE_ERROR,
 * the panel's line4 must show the temporary-offline text, and the stub server must receive a
 * report for the station.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StreamFailureTest extends AppHarness {

    @Test
    public void failingStreamShowsOfflineAndReportsIt() throws Exception {
        startMain();
        // Every state is recorded, not only the last, so ERROR is found even if a later state
        // replaces it.
        List<Integer> states = new ArrayList<>();
        MediaControllerCompat.getMediaController(activity).registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        tapRow("Offline Test Station");
        Host.idle(1500);
        assertTrue(states.toString(), states.contains(PlaybackStateCompat.STATE_ERROR));
        assertEquals(activity.getString(R.string.temporary_offline), ((TextView) activity.findViewById(R.id.line4)).getText().toString());
        // 108 is the tapped station's id. The test expects the entry 108,1, where a successful
        // play in PlayStationTest yields 101,0.
        assertTrue(Host.server().reports.toString(), Host.server().reports.contains("108,1"));
    }
}
