package com.caltazo.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

/**
 * Media ids are either browsable ("__ROOT__" or "requestType,value") or playable: a station id,
 * optionally behind its categories as "category/category|stationId".
 */
public class MediaIDHelper {

    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';

    public static String createMediaID(String musicId, String... categories) {
        StringBuilder sb = new StringBuilder(TextUtils.join(String.valueOf(CATEGORY_SEPARATOR), categories));
        if (musicId != null) {
            sb.append(LEAF_SEPARATOR).append(musicId);
        }
        return sb.toString();
    }

    /**
     * The station id after the leaf separator, or the whole id when it has none.
     */
    public static String extractMusicIDFromMediaID(String mediaId) {
        int pos = mediaId.indexOf(LEAF_SEPARATOR);
        return pos >= 0 ? mediaId.substring(pos + 1) : mediaId;
    }

    public static boolean isBrowseable(String mediaId) {
        return "__ROOT__".equals(mediaId) || (mediaId.indexOf(LEAF_SEPARATOR) < 0 && mediaId.contains(","));
    }

    /**
     * True when the item is the station the activity's media controller is playing.
     */
    public static boolean isMediaItemPlaying(Context context, MediaBrowserCompat.MediaItem mediaItem) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController((Activity) context);
        if (controller == null || controller.getMetadata() == null) {
            return false;
        }
        String playingId = controller.getMetadata().getDescription().getMediaId();
        return playingId != null && TextUtils.equals(extractMusicIDFromMediaID(playingId),
                extractMusicIDFromMediaID(mediaItem.getDescription().getMediaId()));
    }
}
