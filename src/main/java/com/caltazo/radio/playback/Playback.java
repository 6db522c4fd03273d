/*
 * Sets the contract between PlaybackManager and a stream player. The manager drives it with play,
 * pause, stop and the position calls, and registers itself through setCallback. The player reports
 * completion, state changes and errors back through Callback.
 */
package com.caltazo.radio.playback;

import android.support.v4.media.session.MediaSessionCompat;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A player of station streams, driven by MusicService's playback manager. States are
 * PlaybackStateCompat states.
 */
public interface Playback {

    void start();

    void stop(boolean notifyListeners);

    void setState(int state);

    int getState();

    boolean isConnected();

    boolean isPlaying();

    boolean isSeekableAndPrevNextEnabled();

    /**
     * PlaybackManager publishes this value in the session state and also uses it as the key into
     * the provider's track-name map.
     */
    long getCurrentStreamPosition();

    long getTransformedPosition();

    int getBufferPercents();

    void updateLastKnownStreamPosition();

    void updateProgress(SeekBar trackScrubHandle, TextView startTimeText, TextView endTimeText);

    void play(MediaSessionCompat.QueueItem item);

    void pause();

    void seekTo(long position);

    void forward();

    void rewind();

    void setFadeInDuration(int duration);

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    /**
     * The PlaybackManager constructor installs itself here.
     */
    void setCallback(Callback callback);

    interface Callback {
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }
}
