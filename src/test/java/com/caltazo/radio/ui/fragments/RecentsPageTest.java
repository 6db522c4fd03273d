/*
 * Plays two stations in turn and expects the recents tab to list them newest first, each followed
 * by a Today label.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertEquals;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class RecentsPageTest extends AppHarness {

    @Test
    public void playedStationsNewestFirstWithDayLabels() throws Exception {
        startMain();
        tapRow("Bay Jazz 88");
        Host.idle(1500);
        tapRow("Empire Pop Radio");
        Host.idle(1500);
        List<String> rows = selectTab(4);
        // The exact list also proves nothing else, such as a duplicate entry, is shown.
        assertEquals(List.of("Empire Pop Radio", "Today", "Bay Jazz 88", "Today"), rows);
    }
}
