/*
 * Drives the settings screen after playing and favoriting a station. It checks how each slider
 * value is stored, that the auto-restart and start-page options respond, and that deleting
 * favorites asks first. It checks which links the policy rows open. Last it toggles playback to
 * see that the player clears the buffer-refresh flag raised by the sliders.
 */
package com.caltazo.radio.ui.drawer_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppHarness {

    /**
     * Assigned in the test before slide is called; slide reads it.
     */
    private SettingsActivity settings;

    /**
     * setProgress alone does not save anything here, so the listener's stop-tracking callback is
     * called as if the user let go of the thumb. The 300 ms idle then lets the save finish.
     */
    private void slide(int id, int progress) throws Exception {
        SeekBar bar = settings.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.idle(300);
    }

    @Test
    public void optionsAreSavedAndUsed() throws Exception {
        startMain();
        tapRow("Pacific Rock FM");
        Host.idle(1000);
        activity.findViewById(R.id.fav_btn).performClick();
        activity.findViewById(R.id.nav_item_settings).performClick();
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        // Stored values differ from slider positions: pre-buffer 7 is saved as 10 and buffer size
        // 2 as 15, while volume 80 stays 80 and fade-in 20 becomes 20000 (20 × 1000).
        slide(R.id.sb_pre_buffer_time, 7);
        slide(R.id.sb_buffer_size, 2);
        slide(R.id.sb_alarm_volume, 80);
        slide(R.id.sb_alarm_fadein_duration, 20);
        assertEquals(10, (int) GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_"));
        assertEquals(15, (int) GlobalSettings.getInstance().getIntPrefsValueByKey("buffer_size_"));
        assertEquals(80, (int) GlobalSettings.getInstance().getIntPrefsValueByKey("alarm_volume_"));
        assertEquals(20000, (int) GlobalSettings.getInstance().getIntPrefsValueByKey("_alarm_fade_in_duration"));
        assertTrue("the player rebuilds its buffers on the next play", GlobalSettings.getInstance().isRefreshExoplayerLoadControl());

        // One tap turns auto-restart on, so the stored setting reads true.
        settings.findViewById(R.id.autorestart_container).performClick();
        assertTrue(GlobalSettings.getInstance().loadAutoStartSettings());

        // Tapping the start-page row reveals the landing-page choices; the genres choice is tapped
        // without an assertion.
        settings.findViewById(R.id.startpage_container).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_landpage_container).getVisibility());
        settings.findViewById(R.id.genres_picker).performClick();

        // Station id 101 was favorited by the fav_btn click above.
        assertTrue(FavManager.getInstance().isStationFavorite("101"));
        settings.findViewById(R.id.delete_favs_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(FavManager.getInstance().isStationFavorite("101"));

        // Both policy rows open ACTION_VIEW intents; only a path fragment of the data string is
        // checked.
        settings.findViewById(R.id.nav_item_privacy_policy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy-policy"));
        settings.findViewById(R.id.nav_item_term_of_service).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("terms-of-service"));

        // Play/pause is tapped twice with idle time between; afterwards the refresh flag must be
        // false, showing the player consumed it.
        activity.findViewById(R.id.play_pause).performClick();
        Host.idle(1000);
        activity.findViewById(R.id.play_pause).performClick();
        Host.idle(1500);
        assertFalse(GlobalSettings.getInstance().isRefreshExoplayerLoadControl());
    }
}
