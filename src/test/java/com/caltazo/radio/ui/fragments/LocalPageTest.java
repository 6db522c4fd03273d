/*
 * The main screen opens on a page listing the user's country regions alongside stations. Tapping a
 * region sets the page title to that region and lists only its stations.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;

import org.junit.Test;

import java.util.List;

public class LocalPageTest extends AppHarness {

    @Test
    public void userCountryThenARegionsStations() throws Exception {
        startMain();
        assertTrue(rows().containsAll(List.of("California", "Texas", "Pacific Rock FM")));
        List<String> rows = tapRow("Texas");
        assertEquals("Texas Radio Stations", title());
        assertTrue(rows.toString(), rows.containsAll(List.of("Lone Star Football", "Texas Comedy Hour")));
        // A California station must not appear among the Texas rows.
        assertFalse(rows.toString(), rows.contains("Pacific Rock FM"));
    }
}
