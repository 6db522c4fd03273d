/*
 * Checks that a favourite marked on the device before log-in is merged into the account on the
 * server and shown in the favourites tab. Adding and then removing another favourite must each
 * reach the server.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class ServerFavoritesTest extends AppHarness {

    @Test
    public void logInMergesDeviceFavouritesAndChangesReachTheServer() throws Exception {
        startMain();
        tapRow("Bay Jazz 88");
        Host.idle(1000);
        activity.findViewById(R.id.fav_btn).performClick();
        logIn("demo@caltazo.invalid", "demo1234");
        // assertEquals on lists compares order too, so the merged list must be exactly these three
        // ids in this order.
        assertEquals(List.of("101", "201", "102"), Host.server().favoritesOf("demo@caltazo.invalid"));

        startMain();
        List<String> rows = selectTab(3);
        assertTrue(rows.toString(), rows.containsAll(List.of("Pacific Rock FM", "Tel Aviv Classical", "Bay Jazz 88")));

        selectTab(0);
        tapRow("Golden State News");
        Host.idle(1000);
        activity.findViewById(R.id.fav_btn).performClick();
        Host.idle(1000);
        assertTrue(Host.server().favoritesOf("demo@caltazo.invalid").contains("103"));
        activity.findViewById(R.id.fav_btn).performClick();
        Host.idle(1000);
        // The second tap removes the new favourite, so the server list must be back to the same
        // three ids.
        assertEquals(List.of("101", "201", "102"), Host.server().favoritesOf("demo@caltazo.invalid"));
    }
}
