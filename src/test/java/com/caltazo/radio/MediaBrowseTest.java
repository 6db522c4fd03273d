/*
 * Connects a MediaBrowserCompat to MusicService from MainActivity and walks the browse tree from
 * the root to a genre's stations. It then plays one station by media id and one by search text,
 * checking the last played station and the playback state after each.
 */
package com.caltazo.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowseTest extends AppHarness {

    private MediaBrowserCompat browser;

    /**
     * Children arrive through the subscription callback, so the returned list holds only what the
     * callback delivered by the time Host.idle returns.
     */
    private List<MediaBrowserCompat.MediaItem> children(String parentId) throws Exception {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                items.addAll(children);
            }
        });
        Host.idle(1500);
        return items;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) titles.add(item.getDescription().getTitle().toString());
        return titles;
    }

    @Test
    public void browseTreeLeadsToStationsThatPlayAndVoiceSearchPlaysTheBestMatch() throws Exception {
        startMain();
        browser = new MediaBrowserCompat(activity, new ComponentName(activity, MusicService.class), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // getRoot and getSessionToken need a finished connection; MediaBrowserCompat throws
        // IllegalStateException when they are called before it.
        Host.idle(500);
        assertEquals(List.of("Local", "Genres", "Location", "Favorites", "Recents", "Featured"), titles(children(browser.getRoot())));

        // "3,1" has the "requestType,value" form with no leaf separator, so
        // MediaIDHelper.isBrowseable counts it as browsable.
        List<MediaBrowserCompat.MediaItem> genres = children("3,1");
        MediaBrowserCompat.MediaItem jazz = genres.get(titles(genres).indexOf("Jazz"));
        assertTrue(jazz.isBrowsable());
        List<MediaBrowserCompat.MediaItem> stations = children(jazz.getMediaId());
        assertEquals(List.of("Bay Jazz 88", "Berlin Jazz Radio"), titles(stations));
        assertTrue(stations.get(0).isPlayable());

        MediaControllerCompat controller = new MediaControllerCompat(activity, browser.getSessionToken());
        // The second station, Berlin Jazz Radio, must become the last played station, with id 302.
        controller.getTransportControls().playFromMediaId(stations.get(1).getMediaId(), null);
        Host.idle(2000);
        assertEquals("302", GlobalSettings.getInstance().loadLastPlayedStation().info.id);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        // The search text is not a media id; the station chosen for it must be the one with id
        // 103, and playback must be running again.
        controller.getTransportControls().playFromSearch("golden state news", null);
        Host.idle(2000);
        assertEquals("103", GlobalSettings.getInstance().loadLastPlayedStation().info.id);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
    }
}
