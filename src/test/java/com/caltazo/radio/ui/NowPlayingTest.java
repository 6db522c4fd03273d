/*
 * Checks where NowPlayingActivity sends the user: to MainActivity on a phone, and to
 * TvPlaybackActivity when the UI mode is television. There the full-screen player must show the
 * playing station. The nowPlaying helper builds the activity and returns the intent it starts, so
 * the same check runs before and after the mode switch.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.tv.TvPlaybackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUIModeManager;

public class NowPlayingTest extends AppHarness {

    /**
     * Each call builds a new NowPlayingActivity, so it sees the current UI mode.
     */
    private Intent nowPlaying() {
        NowPlayingActivity proxy = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        return shadowOf(proxy).getNextStartedActivity();
    }

    @Test
    public void phoneGoesToMainAndTvToTheFullScreenPlayerOnThePlayingStation() throws Exception {
        startMain();
        tapRow("Lone Star Football");
        Host.idle(1000);
        assertEquals(MainActivity.class.getName(), nowPlaying().getComponent().getClassName());

        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        ((ShadowUIModeManager) Shadow.extract(uiMode)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Intent tv = nowPlaying();
        assertEquals(TvPlaybackActivity.class.getName(), tv.getComponent().getClassName());
        // Stopping at create leaves the activity unstarted for the tap below.
        ActivityController<TvPlaybackActivity> screen = Robolectric.buildActivity(TvPlaybackActivity.class, tv).create();
        // A tap before the session has connected does nothing.
        screen.get().findViewById(R.id.full_screen_play_pause).performClick();
        // Finishes the lifecycle by hand in the order start, postCreate, resume, visible.
        TvPlaybackActivity player = screen.start().postCreate(null).resume().visible().get();
        Host.idle(1500);
        // On the TV player, line2 shows the title of the station playing.
        assertEquals("Lone Star Football", ((TextView) player.findViewById(R.id.line2)).getText().toString());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(player).getPlaybackState().getState());
        // Once the session is connected, the play/pause control is shown.
        assertTrue(player.findViewById(R.id.full_screen_play_pause).isShown());
    }
}
