package com.caltazo.radio.custom_ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.R;
import com.caltazo.radio.utils.MediaIDHelper;

/**
 * Turns a media item's playback status into one of the STATE_ constants and into a tinted icon for
 * a list row. getMediaItemState marks playable items, asks MediaIDHelper whether the item is the
 * current one, and only then asks the activity's MediaControllerCompat whether it is playing or
 * paused. getDrawableByState builds two shared color lists on first use and picks a play arrow, an
 * animated equalizer or a still equalizer for the state.
 */
public class MediaItemViewHolder {
    public static final int STATE_INVALID = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAYABLE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

    // We use a single instance for the colors because it's the same for
    // all holders and this avoid creating a new one for each item.
    private static ColorStateList sColorStatePlaying;
    /**
     * Both lists are built together from the first Context passed in and reused for every later
     * call; they hold only colors.
     */
    private static ColorStateList sColorStateNotPlaying;

    /**
     * STATE_NONE, STATE_INVALID and any other unlisted value fall to the default branch and return
     * null, so callers must handle a missing icon.
     */
    public static Drawable getDrawableByState(Context ctx, int state) {
        if (sColorStateNotPlaying == null || sColorStatePlaying == null) {
            initializeColorStateLists(ctx);
        }

        switch (state) {
            case STATE_PLAYABLE:
                Drawable playDrawable = ContextCompat.getDrawable(ctx,
                        R.drawable.ic_play_arrow_black_36dp);
                DrawableCompat.setTintList(playDrawable, sColorStateNotPlaying);
                return playDrawable;
            case STATE_PLAYING:
                // The cast requires the equalizer resource to be an animation-list drawable;
                // start() sets the frames running before the drawable is returned.
                AnimationDrawable animationDrawable = (AnimationDrawable)
                        ContextCompat.getDrawable(ctx, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animationDrawable, sColorStatePlaying);
                animationDrawable.start();
                return animationDrawable;
            case STATE_PAUSED:
                Drawable pausedDrawable = ContextCompat.getDrawable(ctx,
                        R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(pausedDrawable, sColorStatePlaying);
                return pausedDrawable;
            default:
                return null;
        }
    }

    public static int getMediaItemState(Context contxt, MediaBrowserCompat.MediaItem mediaItem) {
        int state = STATE_NONE;
        // Set state to playable first, then override to playing or paused state if needed
        if (mediaItem.isPlayable()) {
            state = STATE_PLAYABLE;
            if (MediaIDHelper.isMediaItemPlaying(contxt, mediaItem)) {
                // Example: for a playable current item while the controller reports buffering,
                // getStateFromController returns STATE_PAUSED, because every state other than
                // playing, error or a missing state maps to paused.
                state = MediaItemViewHolder.getStateFromController(contxt);
            }
        }
        return state;
    }

    public static int getStateFromController(Context context) {
        // The context must be an Activity whose media controller has been set.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(
                (Activity) context);
        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return MediaItemViewHolder.STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return MediaItemViewHolder.STATE_PLAYING;
        } else {
            return MediaItemViewHolder.STATE_PAUSED;
        }
    }

    private static void initializeColorStateLists(Context ctx) {
        // Colors are read once from app resources, and later contexts never refresh them.
        sColorStateNotPlaying = ColorStateList.valueOf(ctx.getResources().getColor(
                R.color.media_item_icon_not_playing));
        sColorStatePlaying = ColorStateList.valueOf(ctx.getResources().getColor(
                R.color.media_item_icon_playing));
    }
}
