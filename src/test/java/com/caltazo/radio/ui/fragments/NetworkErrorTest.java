/*
 * Starts the app with the stub server stopped and expects the network-error placeholder. It then
 * restarts the server and taps the placeholder, expecting the stations to load.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class NetworkErrorTest extends AppHarness {

    @Test
    public void stoppedServerShowsThePlaceholderAndTappingItRetries() throws Exception {
        Host.server();
        Host.stopServer();
        launchMain();
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.network_error)));
        // The server is brought back before the tap, so the retry has a working host to reach.
        Host.server();
        page().findViewById(R.id.ll_placeholder_container).performClick();
        Host.idle(3000);
        rows = rows();
        assertTrue(rows.toString(), rows.contains("Pacific Rock FM"));
    }
}
