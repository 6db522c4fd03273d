/*
 * Opens the countries tab, checks country rows with their station counts, drills into one country
 * to see its cities and stations, then goes back to the full list.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class CountriesPageTest extends AppHarness {

    @Test
    public void countryDrillDownAndBack() throws Exception {
        startMain();
        List<String> rows = selectTab(2);
        assertTrue(rows.toString(), rows.containsAll(List.of("United States", "8 stations", "Israel", "2 stations")));
        rows = tapRow("Israel");
        assertTrue(rows.toString(), rows.containsAll(List.of("Tel Aviv", "Jerusalem", "Tel Aviv Classical", "Jerusalem Talk")));
        // Back leaves the country's stations; the 2000 ms idle lets the country list redraw before
        // rows() reads it again.
        activity.onBackPressed();
        Host.idle(2000);
        assertTrue(rows().contains("Germany"));
    }
}
