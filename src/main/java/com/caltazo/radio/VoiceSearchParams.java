package com.caltazo.radio;

import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * The parameters of a voice search (onPlayFromSearch). An empty query, or one whose focus is any
 * item, asks to play anything.
 */
public class VoiceSearchParams {

    public final String query;
    public boolean isAny;

    public VoiceSearchParams(String query, Bundle extras) {
        this.query = query;
        isAny = TextUtils.isEmpty(query) || (extras != null
                && "vnd.android.cursor.item/*".equals(extras.getString(MediaStore.EXTRA_MEDIA_FOCUS)));
    }
}
