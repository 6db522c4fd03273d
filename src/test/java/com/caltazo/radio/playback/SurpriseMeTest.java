/*
 * Checks that the surprise button switches to another station and, once no candidate is left,
 * shows the no_surprise_station_found toast. The station playing is read back from the last one
 * saved in GlobalSettings.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SurpriseMeTest extends AppHarness {

    private String playing() {
        return GlobalSettings.getInstance().loadLastPlayedStation().info.id;
    }

    @Test
    public void playsAnotherStationUntilNothingIsLeft() throws Exception {
        startMain();
        tapRow("Pacific Rock FM");
        Host.idle(1000);
        activity.findViewById(R.id.iv_surprise_me).performClick();
        Host.idle(2000);
        // Starting from a rock station, the first surprise must be station 301, the only other
        // rock one.
        assertEquals("the only other rock station", "301", playing());
        // Presses up to six more times and stops at the first toast, so the loop ends as soon as
        // no station is left.
        for (int i = 0; i < 6 && ShadowToast.getLatestToast() == null; i++) {
            activity.findViewById(R.id.iv_surprise_me).performClick();
            Host.idle(2000);
        }
        assertEquals(activity.getString(R.string.no_surprise_station_found), ShadowToast.getTextOfLatestToast());
    }
}
