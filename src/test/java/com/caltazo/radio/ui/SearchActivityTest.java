/*
 * Covers the search screen, which the toolbar icon opens, that ranks stations by typed words and
 * plays a tapped result. The first test builds SearchActivity from the intent the main screen
 * started, so it gets the same extras the app sent. The second test tears the screen down while a
 * search is still running.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SearchActivityTest extends AppHarness {

    @Test
    public void typedWordsRankAllStationsAndATappedResultPlays() throws Exception {
        startMain();
        activity.findViewById(R.id.iv_toolbar_search).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Host.idle(2000);
        ((EditText) search.findViewById(R.id.tv_toolbar_editsearch)).setText("jazz");
        // No search button is pressed, so the results must follow the text change within this idle
        // before the rows are read.
        Host.idle(2000);
        List<String> rows = Host.shownTexts(search.findViewById(R.id.fl_container));
        System.out.println("SEARCH " + rows);
        assertTrue(rows.toString(), rows.containsAll(List.of("Bay Jazz 88", "Berlin Jazz Radio")));
        assertFalse(rows.toString(), rows.contains("Pacific Rock FM"));
        Host.tapRow(search.findViewById(R.id.fl_container), "Berlin Jazz Radio");
        Host.idle(3000);
        // The tapped result must become the last played station, so its id is read back from
        // GlobalSettings.
        assertEquals("302", GlobalSettings.getInstance().loadLastPlayedStation().info.id);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, MediaControllerCompat.getMediaController(search).getPlaybackState().getState());
    }

    @Test
    public void closingTheScreenWhileASearchRunsIsQuiet() throws Exception {
        startMain();
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        Host.idle(2000);
        ((EditText) screen.get().findViewById(R.id.tv_toolbar_editsearch)).setText("rock");
        // The screen is paused, stopped and destroyed right after the text changes, and the test
        // passes only if the idle that follows throws nothing.
        screen.pause().stop().destroy();
        Host.idle(1000);
    }
}
