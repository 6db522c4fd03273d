/*
 * Opens the genres tab, checks the genre names and a station-count label, then drills into two
 * genres in turn. After going back between them, it checks that each genre shows only its own
 * stations or sub-kinds.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class GenresPageTest extends AppHarness {

    @Test
    public void genreStationsAndKindStrip() throws Exception {
        startMain();
        List<String> rows = selectTab(1);
        assertTrue(rows.toString(), rows.containsAll(List.of("Music", "News", "Sports", "Talk", "Jazz", "2 Stations")));
        rows = tapRow("Jazz");
        assertTrue(rows.toString(), rows.containsAll(List.of("Bay Jazz 88", "Berlin Jazz Radio")));
        activity.onBackPressed();
        Host.idle(2000);
        // After back, the Sports drill-down shows its own kinds and not the Jazz entry from the
        // previous genre.
        rows = tapRow("Sports");
        assertTrue(rows.toString(), rows.containsAll(List.of("Football", "Sports Talk")));
        assertFalse(rows.toString(), rows.contains("Jazz"));
    }
}
