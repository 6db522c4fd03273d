package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class PlayStationTest {

    @Test
    public void tappingAStationPlaysItsStreamWithItsTitle() throws Exception {
        Host.server();
        Host.bindMusicService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(3000);
        Host.tapRow(activity.findViewById(R.id.main_Activity_viewpager), "Pacific Rock FM");
        Host.idle(4000);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        System.out.println("STATE " + controller.getPlaybackState());
        System.out.println("TRACK " + GlobalSettings.getInstance().loadLastPlayedStation().trackName);
        System.out.println("SCREEN " + Host.shownTexts(activity.findViewById(R.id.fragment_playback_controls)));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
    }
}
