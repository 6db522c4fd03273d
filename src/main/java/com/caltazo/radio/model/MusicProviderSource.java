/*
 * Supplies media metadata items; each item stores its stream URL under
 * CUSTOM_METADATA_TRACK_SOURCE.
 */
package com.caltazo.radio.model;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Iterator;

public interface MusicProviderSource {

	 String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";
 
	 Iterator<MediaMetadataCompat> iterator();
}
