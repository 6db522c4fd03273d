/*
 * Checks that while a live stream plays, the next and prev time-shift buttons are drawn dimmed.
 * Tapping one still reacts by opening the seekability message.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

public class LiveStreamControlsTest extends AppHarness {

    @Test
    public void liveStreamDimsTimeShiftAndTappingItShowsTheMessage() throws Exception {
        startMain();
        tapRow("Pacific Rock FM");
        Host.idle(1500);
        View next = activity.findViewById(R.id.next);
        // An alpha below 1 is how the dimmed state is detected.
        assertTrue(next.getAlpha() < 1f);
        assertTrue(activity.findViewById(R.id.prev).getAlpha() < 1f);
        next.performClick();
        Host.idle(300);
        // A Y scale of exactly 1 after 300 ms means the message view has opened fully. The zero
        // tolerance accepts no partial scale.
        assertEquals(1f, activity.findViewById(R.id.tv_isseekable_message).getScaleY(), 0f);
    }
}
