/*
 * Checks that the featured tab lists its station of the week first, followed by other stations in
 * its grid.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;

import org.junit.Test;

import java.util.List;

public class FeaturedPageTest extends AppHarness {

    @Test
    public void gridHeadsWithTheStationOfTheWeek() throws Exception {
        startMain();
        List<String> rows = selectTab(5);
        System.out.println("FEATURED " + rows);
        // The first shown text must be the station of the week.
        assertEquals("Pacific Rock FM", rows.get(0));
        assertTrue(rows.toString(), rows.containsAll(List.of("Empire Pop Radio", "Tel Aviv Classical", "London World News")));
    }
}
