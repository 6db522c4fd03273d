package com.caltazo.radio.model;

import android.support.v4.media.MediaMetadataCompat;

/**
 * A station's metadata kept by MusicProvider under its id; metadata may be replaced.
 */
public class MutableMediaMetadata {

    public final String trackId;
    public MediaMetadataCompat metadata;

    public MutableMediaMetadata(String trackId, MediaMetadataCompat metadata) {
        this.trackId = trackId;
        this.metadata = metadata;
    }
}
