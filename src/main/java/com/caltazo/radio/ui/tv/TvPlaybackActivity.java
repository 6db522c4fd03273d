package com.caltazo.radio.ui.tv;

import com.caltazo.radio.ui.FullScreenPlayerActivity;

/**
 * The player on TV devices: the full-screen player on the playing station.
 */
public class TvPlaybackActivity extends FullScreenPlayerActivity {
}
