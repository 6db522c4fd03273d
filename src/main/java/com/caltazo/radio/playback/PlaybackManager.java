/*
 * Links the media session to the player. Session commands become handle* calls: a play takes the
 * provider's current queue item, makes the service started, publishes metadata and plays it. Every
 * player report goes through updatePlaybackState, which republishes the state to the session.
 * While playing, updatePlaybackState also puts the service in the foreground and starts a
 * main-thread poller that keeps the station's track name in step with the stream position.
 */
package com.caltazo.radio.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.caltazo.radio.MusicService;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.model.MusicProvider;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.MediaIDHelper;
import com.caltazo.radio.utils.RecentsManager;

import java.util.Map;

/**
 * Carries the session's commands to the playback and the playback's states back to the session.
 * The station played is always the last played one, which the UI saves before it sends play.
 */
public class PlaybackManager implements Playback.Callback {

    private static final String TAG = LogHelper.makeLogTag(PlaybackManager.class);
    private static final long TRACK_NAME_CHECK_MS = 1000;

    private final MusicService mService;
    private final MusicProvider mMusicProvider;
    private final Playback mPlayback;
    private final MediaSessionCompat mSession;
    /**
     * Bound to the main looper, so the track-name poller runs on the main thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaSessionCallback mMediaSessionCallback = new MediaSessionCallback();

    public PlaybackManager(MusicService service, MusicProvider musicProvider, Playback playback, MediaSessionCompat session) {
        mService = service;
        mMusicProvider = musicProvider;
        mPlayback = playback;
        mSession = session;
        mPlayback.setCallback(this);
    }

    public Playback getPlayback() {
        return mPlayback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mMediaSessionCallback;
    }

    public void handlePlayRequest() {
        mMusicProvider.retrieveMediaAsync();
        MediaSessionCompat.QueueItem item = mMusicProvider.getCurrentQueue();
        // Without a current queue item nothing changes and no state is published.
        if (item == null) {
            LogHelper.w(TAG, "handlePlayRequest: no station to play");
            return;
        }
        // The service is made started and the session active before playback begins, so they
        // survive clients unbinding.
        mService.onPlaybackStart();
        mSession.setMetadata(mMusicProvider.getCurrentStationMetaData());
        mPlayback.play(item);
    }

    public void handlePauseRequest() {
        // A pause while not playing does nothing and leaves the service as it was.
        if (mPlayback.isPlaying()) {
            mPlayback.pause();
            mService.onPlaybackStop();
        }
    }

    public void handleStopRequest(String withError) {
        // Stops the player, leaves the foreground with the notification kept, then publishes the
        // state, which is STATE_ERROR when a message is given.
        mPlayback.stop(true);
        mService.onPlaybackStop();
        updatePlaybackState(withError);
    }

    /**
     * Publishes the playback's state (or STATE_ERROR with the message) to the session.
     */
    public void updatePlaybackState(String error) {
        int state = mPlayback.getState();
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(getAvailableActions());
        // A non-null message overrides the player's state: with the player PLAYING and error
        // "timeout", the published state is STATE_ERROR carrying "timeout".
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // The position, speed 1.0 and elapsedRealtime timestamp let controllers extrapolate the
        // current position between updates.
        stateBuilder.setState(state, mPlayback.getCurrentStreamPosition(), 1.0f, SystemClock.elapsedRealtime());
        mSession.setPlaybackState(stateBuilder.build());
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            mService.onPlaybackPlaying();
            // Removing before posting keeps a single polling chain when several PLAYING updates
            // arrive in a row.
            mHandler.removeCallbacks(mTrackNameUpdater);
            mHandler.post(mTrackNameUpdater);
        }
    }

    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_STOP;
        // While playing, ACTION_PAUSE is added and ACTION_PLAY is not; otherwise the reverse.
        return actions | (mPlayback.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
    }

    /**
     * While playing, the stream title recorded for the played position becomes the station's
     * trackName, which the player views and the notification show.
     */
    private final Runnable mTrackNameUpdater = new Runnable() {
        @Override
        public void run() {
            // floorEntry picks the title recorded at the greatest position not above the current
            // one: with titles at 0 and 120000 and position 90000, it picks the title at 0.
            Map.Entry<Long, String> title = mMusicProvider.getTrackNamesByPositionHM().floorEntry(mPlayback.getCurrentStreamPosition());
            JsonResponsObj.StationInfo station = GlobalSettings.getInstance().loadLastPlayedStation();
            // The station is saved and the metadata republished only when the title changes, so an
            // unchanged title causes no writes.
            if (title != null && station != null && !title.getValue().equals(station.trackName)) {
                station.trackName = title.getValue();
                GlobalSettings.getInstance().saveLastPlayedStation(station);
                mSession.setMetadata(mMusicProvider.getCurrentStationMetaData());
            }
            // Polling stops once playback stops; the next PLAYING update starts it again.
            if (mPlayback.isPlaying()) {
                mHandler.postDelayed(this, TRACK_NAME_CHECK_MS);
            }
        }
    };

    @Override
    public void onCompletion() {
        // The end of a stream is handled as a stop.
        handleStopRequest(null);
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        updatePlaybackState(error);
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            // The skip buttons are handed to the player's forward and rewind, not to a queue.
            mPlayback.forward();
        }

        @Override
        public void onSkipToPrevious() {
            mPlayback.rewind();
        }

        /**
         * A browse leaf: fetches the station, keeps it as the last played one and plays it.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The station is fetched asynchronously, then saved as the last played one before
            // handlePlayRequest runs, so the play picks it up; a failed fetch plays nothing and
            // publishes no state.
            new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {
                @Override
                public void onJsonFetched(JsonResponsObj jsonResponsObj) {
                    if (jsonResponsObj != null && jsonResponsObj.stationInfo != null) {
                        GlobalSettings.getInstance().saveLastPlayedStation(jsonResponsObj.stationInfo);
                        RecentsManager.getInstance().addStationToRecents(jsonResponsObj.stationInfo);
                        handlePlayRequest();
                    }
                }
            }, RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), MediaIDHelper.extractMusicIDFromMediaID(mediaId)).execute();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // Playback starts only once the provider reports that the search result is ready.
            mMusicProvider.playVoiceSearchResult(new MusicProvider.OnSearchResultReadyCallback() {
                @Override
                public void onSearchResultReady() {
                    handlePlayRequest();
                }
            }, query, extras);
        }
    }
}
