/*
 * Counts usage across launches: it opens the main screen, plays a station, shares it, then builds
 * a second main activity. It expects two launches, one open of that station and one share in the
 * stored usage object.
 */
package com.caltazo.radio.utils;

import static org.junit.Assert.assertEquals;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.model.DataCollectorObj;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

public class DataCollectionTest extends AppHarness {

    @Test
    public void launchesPlayerOpeningsOfAStationAndSharesAreCounted() throws Exception {
        startMain();
        tapRow("Texas Comedy Hour");
        Host.idle(1000);
        activity.findViewById(R.id.iv_top_share).performClick();
        Host.idle(500);
        // Building a second main activity counts as the second app launch.
        activity = org.robolectric.Robolectric.buildActivity(com.caltazo.radio.ui.MainActivity.class).setup().get();
        Host.idle(1000);
        DataCollectorObj usage = DataCollectionManager.getInstance().getDataCollectorObj();
        assertEquals(2, usage.getNumOfTimesAppUsed());
        // The click map is keyed by numeric station id; 107 is the station opened above.
        assertEquals(Integer.valueOf(1), usage.getClickedStationsAndNumOfTimesClicked().get(107));
        assertEquals(1, usage.getNumOfTimesSharedStation());
    }
}
