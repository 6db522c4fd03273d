/*
 * Follows one tap on a station through the app: the order of session states, the player panel
 * texts, the notification's title and actions, the Recents tab and the play report the stub server
 * receives. A callback registered before the tap records every state change, so the order is
 * checked and not only the final state.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.MediaNotificationManager;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlayStationTest extends AppHarness {

    @Test
    public void tappedStationStreamsAndShowsInPlayerNotificationAndRecents() throws Exception {
        startMain();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        // The callback fills this list. It has to be registered before the tap, or the early
        // states would be missed.
        List<Integer> states = new ArrayList<>();
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        tapRow("Pacific Rock FM");
        Host.idle(2000);
        // Compares the first positions of the two states in the recorded list. For example,
        // [BUFFERING, PLAYING] gives 0 < 1.
        assertTrue(states.toString(), states.indexOf(PlaybackStateCompat.STATE_BUFFERING) < states.indexOf(PlaybackStateCompat.STATE_PLAYING));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // The panel's texts must include the station title, and its second text must be one of the
        // three track titles.
        List<String> panel = Host.shownTexts(activity.findViewById(R.id.fragment_playback_controls));
        assertTrue(panel.toString(), panel.contains("Pacific Rock FM")
                && List.of("The Cables - Open Road", "Night Owls - Neon Lights", "Coastline - Summer Drive").contains(panel.get(1)));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID);
        assertEquals("Pacific Rock FM", notification.extras.getString(Notification.EXTRA_TITLE));
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        // The notification must offer pause, add-to-favourites and close-app actions.
        assertTrue(actions.toString(), actions.containsAll(List.of(activity.getString(R.string.label_pause),
                activity.getString(R.string.label_add_fav), activity.getString(R.string.label_close_app))));

        // Tab 4 is Recents in the tab order checked by MainActivityStartTest. Its first row must
        // be the station just played.
        assertEquals("Pacific Rock FM", selectTab(4).get(0));
        // The reports the stub server received must include the entry 101,0 for the played
        // station.
        assertTrue(Host.server().reports.toString(), Host.server().reports.contains("101,0"));
    }
}
