/*
 * Tests the network layer against the stub server. A fetch's request and reply must cross the
 * encryption correctly, GetJsonFromUrlTask must serve repeats from CacheManager until they expire,
 * and type GF requests must bypass the cache. The server's request log counts how often each
 * request actually reached the network.
 */
package com.caltazo.radio.tasks;

import static org.junit.Assert.assertEquals;

import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.stub.StubServer;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.NetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class NetworkCacheTest {

    /**
     * Calling Host.server() during construction puts the stub in place before any test fetches.
     */
    private final StubServer server = Host.server();

    /**
     * Counts log entries equal to the request. For example, two network fetches of 2,105 give 2.
     */
    private long sent(String request) {
        return server.requests.stream().filter(request::equals).count();
    }

    private void fetch(String type, String value) throws Exception {
        // Runs the task and blocks on get() until it has finished.
        new GetJsonFromUrlTask(null, type, value).execute().get();
    }

    @Test
    public void requestAndReplyCrossTheEncryptionBothWays() {
        JsonResponsObj reply = NetworkHelper.fetchJSONFromUrl("1", "104");
        // The last logged request must read back as type,value, which shows the server decoded it.
        assertEquals("1,104", server.requests.get(server.requests.size() - 1));
        assertEquals("Empire Pop Radio", reply.stationInfo.info.title);
        // The stream URLs in the reply point back at the stub's own base URL.
        assertEquals(server.baseUrl() + "/stream/104", reply.stationInfo.getStreamByIndex(0).getURL());
    }

    @Test
    public void repeatWithinTtlComesFromCacheAndAfterTtlFromNetwork() throws Exception {
        fetch("2", "105");
        fetch("2", "105");
        assertEquals(1, sent("2,105"));
        // Setting the cached entry's expiry one millisecond in the past forces the next fetch to
        // go to the network.
        CacheManager.getInstance().getCachedJsonData("2", "105").expirationTimeInMS = System.currentTimeMillis() - 1;
        fetch("2", "105");
        assertEquals(2, sent("2,105"));
    }

    @Test
    public void typesThatOptOutOfTheCacheAlwaysGoToTheNetwork() throws Exception {
        // Two identical GF fetches must both reach the server.
        fetch("GF", "1,nobody@caltazo.invalid,x");
        fetch("GF", "1,nobody@caltazo.invalid,x");
        assertEquals(2, sent("GF,1,nobody@caltazo.invalid,x"));
    }
}
