/*
 * Runs the radio player as a bound and started media browser service. onCreate builds the station
 * provider, the media session and a PlaybackManager, which becomes the session's callback, then
 * the notification manager. Browse requests go to MusicProvider, and ACTION_CMD intents go to the
 * playback manager. The manager calls back onPlaybackStart, onPlaybackPlaying, onPlaybackStop and
 * stopService to move the service between started, foreground and stopped. The static playback
 * manager field exposes the manager of the latest created service to other code.
 */
package com.caltazo.radio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.model.MusicProvider;
import com.caltazo.radio.playback.LocalPlayback;
import com.caltazo.radio.playback.PlaybackManager;
import com.caltazo.radio.ui.NowPlayingActivity;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.MediaIDHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The media browser service: owns the media session, the playback and the notification, and
 * serves the browse tree (Local, Genres, Location, Favorites, Recents, Featured) through
 * MusicProvider. Commands also arrive as ACTION_CMD intents with a CMD_NAME extra.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private static final String TAG = LogHelper.makeLogTag(MusicService.class);
    public static final String ACTION_CMD = "com.caltazo.radio.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";
    public static final String CMD_STOP = "CMD_STOP";
    public static final String CMD_STOP_CASTING = "CMD_STOP_CASTING";
    public static final String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * Static and replaced on every onCreate, so getmPlaybackManager returns null until the service
     * has been created once.
     */
    private static PlaybackManager mPlaybackManager;
    private MusicProvider mMusicProvider;
    private MediaSessionCompat mSession;
    private MediaNotificationManager mMediaNotificationManager;

    public static PlaybackManager getmPlaybackManager() {
        return mPlaybackManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMusicProvider = new MusicProvider();
        mSession = new MediaSessionCompat(this, "MusicService");
        // Clients that connect through MediaBrowserCompat receive this token and build their
        // controllers from it.
        setSessionToken(mSession.getSessionToken());
        // Without these flags the session would not receive media button and transport control
        // events.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Tapping the session's UI, such as the notification, opens NowPlayingActivity;
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent on each creation.
        mSession.setSessionActivity(PendingIntent.getActivity(this, 99,
                new Intent(this, NowPlayingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // No cast device is ever connected, so the session extras carry no CAST_NAME.
        mSession.setExtras(new Bundle());
        // The PlaybackManager constructor registers itself as the LocalPlayback callback, so it
        // must exist before its session callback is set on the next line.
        mPlaybackManager = new PlaybackManager(this, mMusicProvider, new LocalPlayback(this, mMusicProvider), mSession);
        mSession.setCallback(mPlaybackManager.getMediaSessionCallback());
        // Publishes a first state with its action set, so controllers see valid actions before
        // anything plays.
        mPlaybackManager.updatePlaybackState(null);
        // A failure here is logged and rethrown, so the service never runs without a notification
        // manager; onPlaybackPlaying and onDestroy use it unchecked.
        try {
            mMediaNotificationManager = new MediaNotificationManager(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // The plain start intent sent by onPlaybackStart has no action and falls through; it only
        // keeps the service started.
        if (startIntent != null && ACTION_CMD.equals(startIntent.getAction())) {
            String command = startIntent.getStringExtra(CMD_NAME);
            LogHelper.d(TAG, "onStartCommand: ", command);
            if (CMD_PAUSE.equals(command)) {
                mPlaybackManager.handlePauseRequest();
            } else if (CMD_STOP.equals(command)) {
                mPlaybackManager.handleStopRequest(null);
            }
        }
        // The system does not recreate the service after killing it, since a stream cannot resume
        // by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping first still publishes the final state to the session, so the session must be
        // released last.
        mPlaybackManager.handleStopRequest(null);
        mMediaNotificationManager.stopNotification();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no check of the calling package.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Playable leaves have no children, so an empty list is sent at once.
        if (!MediaIDHelper.isBrowseable(parentId)) {
            result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
            return;
        }
        // Detaching lets the provider's asynchronous callback send the result later; it must send
        // it exactly once.
        result.detach();
        mMusicProvider.getChildren(new MusicProvider.OnLoadChildrenCallback() {
            @Override
            public void onMusicResultsReady(List<MediaBrowserCompat.MediaItem> mediaItems) {
                result.sendResult(mediaItems);
            }
        }, parentId, getResources());
    }

    /**
     * Keeps the service running while a station plays, also when every client unbinds.
     */
    public void onPlaybackStart() {
        // An active session receives media buttons, and being started keeps the service alive
        // after every client unbinds, until stopSelf.
        mSession.setActive(true);
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    public void onPlaybackPlaying() {
        // When the notification manager returns null, the service stays in the background.
        Notification notification = mMediaNotificationManager.startNotification();
        if (notification != null) {
            startForeground(MediaNotificationManager.NOTIFICATION_ID, notification);
        }
    }

    public void onPlaybackStop() {
        // Passing false leaves the notification on screen, so the controls stay visible while the
        // service may be killed.
        stopForeground(false);
    }

    /**
     * Closes the player: the notification goes and the service stops.
     */
    public void stopService() {
        // Removing the notification and calling stopSelf ends the started state; the service then
        // goes once no client is bound.
        mSession.setActive(false);
        stopForeground(true);
        stopSelf();
    }
}
