package com.caltazo.radio.custom_ui;

import android.support.v4.media.MediaBrowserCompat;

/**
 * Provides access to a MediaBrowser.
 */
public interface MediaBrowserProvider {
    /**
     * Gives views access to the shared MediaBrowserCompat connection.
     */
    MediaBrowserCompat getMediaBrowser();
}
