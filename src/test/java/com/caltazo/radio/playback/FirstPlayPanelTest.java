/*
 * Checks that on a fresh install the playback controls fragment starts hidden. After the first
 * tapped station has time to start, the fragment is revealed and the full-screen play/pause button
 * shows.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

public class FirstPlayPanelTest extends AppHarness {

    @Test
    public void firstPlayOnAFreshInstallShowsThePanelControls() throws Exception {
        startMain();
        Fragment controls = activity.getFragmentManager().findFragmentById(R.id.fragment_playback_controls);
        assertTrue("hidden before any station", controls.isHidden());
        tapRow("Pacific Rock FM");
        Host.idle(1500);
        // The idle above gives playback time to start, and only then must the fragment be
        // revealed.
        assertFalse(controls.isHidden());
        assertTrue(activity.findViewById(R.id.full_screen_play_pause).isShown());
    }
}
