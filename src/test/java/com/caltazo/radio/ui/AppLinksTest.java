/*
 * Checks a deep link end to end. A view intent whose sid parameter is 201, opened in
 * AppLinksNavigationActivity, must start MainActivity. That activity then plays the station and
 * stores it as the last played.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

    @Test
    public void stationLinkOpensMainActivityAndPlaysIt() throws Exception {
        Host.server();
        // No harness is used here, so the stub server and the app are started by hand before any
        // activity is built.
        Host.bootApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://caltazo/app/?sid=201"));
        AppLinksNavigationActivity navigation = Robolectric.buildActivity(AppLinksNavigationActivity.class, link).setup().get();
        // Robolectric only records started activities, so the recorded intent is used to build
        // MainActivity by hand.
        Intent main = shadowOf(navigation).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The 4 s idle covers the main screen's own start as well as fetching and playing the
        // linked station.
        Host.idle(4000);
        assertEquals("Tel Aviv Classical", GlobalSettings.getInstance().loadLastPlayedStation().info.title);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(activity).getPlaybackState().getState());
    }
}
