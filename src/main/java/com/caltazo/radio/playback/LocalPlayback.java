/*
 * Plays a radio stream with ExoPlayer behind the Playback interface, and manages audio focus, a
 * Wi-Fi lock, a headphone-unplug receiver and a volume fade-in around it. play() builds the player
 * and media source when the media id changes, when no player exists or after a player error, then
 * configurePlayerState applies the current focus state to volume and playWhenReady. pause() and
 * stop() undo this in steps, and only stop() releases the player. Stream titles arriving as
 * metadata are stored in the music provider's map, keyed by buffered position. The shared timeline
 * window turns player positions into the values shown by getTransformedPosition and
 * updateProgress. A fade-in is armed by pause and by new media, and it starts from getState once
 * the player is ready and playing.
 */
package com.caltazo.radio.playback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.exoplayer.icy.IcyHttpDataSource;
import com.caltazo.radio.exoplayer.icy.IcyHttpDataSourceFactory;
import com.caltazo.radio.model.MusicProvider;
import com.caltazo.radio.tasks.DownloadStreeamBytesTask;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.MediaIDHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A class that implements local media playback using ExoPlayer.
 */
public final class LocalPlayback implements Playback {

    // The volume we set the media player to when we lose audio focus, but are allowed to reduce
    // the volume instead of stopping playback.
    public final static float VOLUME_DUCK = 0.2f;
    // The volume we set the media player when we have audio focus.
    public final static float VOLUME_NORMAL = 1.0f;
    /**
     * Delay, 10 seconds, that CustomLoadErrorHandlingPolicy returns before retrying an HTTP read
     * error on the stream.
     */
    public final static int TIME_TO_RETRY_STREAM_WHEN_READ_EXCEPTION_IN_MS = 10 * 1000;
    // Type of audio focus we have:
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /**
     * configurePlayerState treats both this state and AUDIO_NO_FOCUS_NO_DUCK as having no focus
     * and pauses the player.
     */
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    private static final String TAG = LogHelper.makeLogTag(LocalPlayback.class);
    /**
     * The constructor sets this to a file in the app's data directory; it stays empty if the
     * package lookup fails.
     */
    public static String FILE_DEVICE_URI = "";
    /**
     * Integer fade scale from 0 to 100 that updateVolume maps onto the float player volume from
     * 0.0 to 1.0.
     */
    private static final int INT_VOLUME_MIN = 0; //0 is mute
    private static final int INT_VOLUME_MAX = 100;
    private static final float FLOAT_VOLUME_MIN = 0.0f; //0 is mute
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    /**
     * Main-looper handler: updateVolume posts each volume step here, because the fade timer runs
     * on its own background thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final WifiManager.WifiLock mWifiLock;
    private final AudioManager mAudioManager;
    private final MusicProvider mMusicProvider;
    /**
     * Set by onPlayerError. It makes the next play() rebuild the media source even when the media
     * id is unchanged, and play() then clears it.
     */
    private boolean mIsStreamErrorOccured;
    /**
     * Guards the receiver so it is registered at most once and only unregistered while registered.
     */
    private boolean mAudioNoisyReceiverRegistered;
    private String mCurrentMediaId;
    private SimpleExoPlayer mExoPlayer;
    private DownloadStreeamBytesTask downloader;
    private Playback.Callback mCallback;
    // Current audio focus state
    private int mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Added to the player when play() creates it, and removed again in releaseResources.
     */
    private final ExoPlayerEventListener mEventListener = new ExoPlayerEventListener();
    // Whether to return STATE_NONE or STATE_STOPPED when mExoPlayer is null;
    private boolean mExoPlayerNullIsStopped = false;
    // Whether playback should start once audio focus is gained
    private boolean mPlayOnFocusGain;
    /**
     * Seek steps in ms, both 15000 from the constructor; rewind() and forward() do nothing when
     * their step is 0 or less.
     */
    private int rewindMs;
    private int fastForwardMs;
    /**
     * Armed by pause() and by play() on new media. While set, configurePlayerState starts at
     * volume 0, and doFadeInIfRequired clears it and ramps the volume up.
     */
    private boolean isPlayerShouldFadeIn = false;
    /**
     * Set in play() from Util.inferContentType on the source URI, and used there to pick the media
     * source type.
     */
    @SuppressLint("WrongConstant")
    private int streamType = C.TYPE_OTHER;

    /**
     * Takes the application context, which is used for system services, for receiver registration
     * and for the service intent. It also creates a full-mode Wi-Fi lock that play() holds while
     * streaming.
     */
    public LocalPlayback(Context context, MusicProvider musicProvider) {
        this.rewindMs = 15000;
        this.fastForwardMs = 15000;
        this.mContext = context.getApplicationContext();
        this.mMusicProvider = musicProvider;
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        this.mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        try {
            // The stored path is the package's data directory plus "/stream.mp3". A failure is
            // printed and the field keeps its old value.
            FILE_DEVICE_URI = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.dataDir + "/stream.mp3";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the focus state to the player. The focused branch dereferences mExoPlayer, so
     * callers need a player: onAudioFocusChange checks for one, and play() creates one first.
     * Example: play() sets mPlayOnFocusGain, focus is granted and a fade is pending, so volume
     * goes to 0, playWhenReady goes to true and the flag is cleared.
     */
    private void configurePlayerState() {
        LogHelper.d(TAG, "configurePlayerState. mCurrentAudioFocusState=", mCurrentAudioFocusState);
        // pause() clears mPlayOnFocusGain and unregisters the receiver, so the flag is saved first
        // and both are restored afterwards.
        if (mCurrentAudioFocusState == AUDIO_NO_FOCUS_NO_DUCK || mCurrentAudioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
            // We don't have audio focus at the moment. Pause the player. A start that waits for
            // focus keeps its flag and the headphone receiver, so unplugging meanwhile pauses it.
            boolean playOnFocusGain = mPlayOnFocusGain;
            pause();
            if (playOnFocusGain) {
                mPlayOnFocusGain = true;
                registerAudioNoisyReceiver();
            }
        } else { // we have audio focus:
            registerAudioNoisyReceiver();
            if (mCurrentAudioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                // If we don't have audio focus and can duck, we set the volume to low volume
                mExoPlayer.setVolume(VOLUME_DUCK);
            } else {
                // Start muted when a fade-in is pending, otherwise at normal volume.
                if (isPlayerShouldFadeIn) {
                    // Starts silent so the fade that getState triggers at READY can raise the
                    // volume from 0 in steps.
                    mExoPlayer.setVolume(FLOAT_VOLUME_MIN);
                } else {
                    mExoPlayer.setVolume(VOLUME_NORMAL);
                }
            }
            // Playback starts only for a pending start request. Clearing the flag stops a later
            // focus change from starting it again.
            if (mPlayOnFocusGain) {
                mExoPlayer.setPlayWhenReady(true);
                mPlayOnFocusGain = false;
            }
        }
    }

    // Tracks audio focus changes and updates the player accordingly.
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Maps system focus changes to the three internal states, then reapplies them through
            // configurePlayerState.
            LogHelper.d(TAG, "onAudioFocusChange. focusChange=", focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mCurrentAudioFocusState = AUDIO_FOCUSED;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Audio focus was lost temporarily: remember whether to resume playback afterwards.
                    mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    // Read before configurePlayerState pauses the player. A transient loss during
                    // playback therefore resumes on the next gain, and one while paused does not.
                    mPlayOnFocusGain = mExoPlayer != null && mExoPlayer.getPlayWhenReady();
                    break;
                // A permanent loss leaves mPlayOnFocusGain as it was, so only a start request that
                // was already pending survives it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    break;
            }
            // No player exists before the first play() or after stop(), so only the state is
            // recorded then.
            if (mExoPlayer != null) {
                // Update the player state based on the change
                configurePlayerState();
            }
        }
    };

    /**
     * Registered while playing or waiting to play. When headphones are unplugged it sends a pause
     * command intent to MusicService instead of calling pause() directly.
     */
    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                LogHelper.d(TAG, "Headphones disconnected.");
                // isPlaying() is also true while a start waits for focus, so unplugging then
                // pauses as well.
                if (isPlaying()) {
                    Intent i = new Intent(context, MusicService.class);
                    i.setAction("com.caltazo.radio.ACTION_CMD");
                    i.putExtra("CMD_NAME", "CMD_PAUSE");
                    mContext.startService(i);
                }
            }
        }
    };

    /**
     * Fade-in length in ms, from settings. setFadeInDuration overrides it, and each fade reads the
     * setting again once its timer is scheduled.
     */
    private int mFadeInDuration = GlobalSettings.getInstance().getIntPrefsValueByKey("_fade_in_duration");
    /**
     * Current fade level, 0 to 100. It is written by the timer thread through updateVolume.
     */
    private int iVolume;


    /**
     * Starts one fade per armed flag, on a new thread. A positive duration schedules a timer that
     * adds 1 to the level every duration/100 ms until it reaches 100. Example: 3000 ms gives a 30
     * ms period and 100 steps, about 3 s. A duration of 0 or less goes straight to full volume.
     */
    private void doFadeInIfRequired() {
        Log.d(TAG, "device volume: " + getDeviceVolume());
        if (isPlayerShouldFadeIn != true) return;
        // Cleared before the thread starts, so repeated getState calls at READY do not start a
        // second fade.
        isPlayerShouldFadeIn = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mFadeInDuration > 0) {
                        iVolume = 0;
                        // The daemon timer thread does not keep the process alive.
                        final Timer fadeInTimer = new Timer(true);
                        TimerTask fadeInTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                updateVolume(+1);

                                // Stops the timer once the level is full; purge drops the
                                // cancelled task from the timer's queue.
                                if (iVolume == INT_VOLUME_MAX) {
                                    LogHelper.d(TAG, "canceling fadein timer");
                                    fadeInTimer.cancel();
                                    fadeInTimer.purge();
                                }
                            }
                        };

                        // Integer division: 50 ms gives 0, which becomes a 1 ms period.
                        long fadeInDelay = mFadeInDuration / INT_VOLUME_MAX;
                        if (fadeInDelay == 0)
                            fadeInDelay = 1;

                        // The first step runs at once, then one runs every fadeInDelay ms.
                        fadeInTimer.schedule(fadeInTimerTask, 0, fadeInDelay);
                    } else {
                        // updateVolume adds its argument to iVolume, so the total 200 is clamped
                        // back to 100 and the volume becomes 1.0.
                        iVolume = INT_VOLUME_MAX;

                        updateVolume(iVolume);
                    }


                    // re-read the fade-in duration from the settings
                    mFadeInDuration = GlobalSettings.getInstance().getIntPrefsValueByKey("_fade_in_duration");
                } catch (Exception e) {
                    // Any failure is reported, and volume goes back to normal so the player is not
                    // left silent.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    if (mExoPlayer != null)
                        mExoPlayer.setVolume(VOLUME_NORMAL);
                }
            }
        }).start();
    }

    /**
     * Shared window filled from timeline window 0, the current window or onTimelineChanged. Its
     * positionInFirstPeriodUs and durationUs feed the position and progress methods.
     */
    private final Timeline.Window window = new Timeline.Window();
    private Timeline.Window currentWindow;

    /**
     * Lazily creates and returns a window object separate from the shared window field.
     */
    public Timeline.Window getCurrentWindow() {
        if (currentWindow == null) {
            currentWindow = new Timeline.Window();
        }
        return currentWindow;
    }

    /**
     * Reused buffer for Util.getStringForTime in updateProgress; formatter writes into it.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Seeks ahead by fastForwardMs from the content position, clamped to the duration when known.
     * The target is kept at least 15 s behind the buffered edge. Example: position 40000, buffered
     * 60000 gives 55000, which is within 15000 of the edge, so it becomes 45000.
     */
    @Override
    public void forward() {
        if (mExoPlayer != null) {
            if (fastForwardMs <= 0) {
                return;
            }

            Log.d("FORWARD", "position: " + mExoPlayer.getCurrentPosition() + ", buffered: " + mExoPlayer.getBufferedPosition() + ", duration: " + mExoPlayer.getDuration() + ", content: " + mExoPlayer.getContentPosition());

            long duration = mExoPlayer.getDuration();
            // A negative content position counts as 0.
            long positionMs = mExoPlayer.getContentPosition() > 0 ? mExoPlayer.getContentPosition() : 0;
            positionMs += fastForwardMs;
            // Live streams report TIME_UNSET as duration, so no clamp applies.
            if (duration != C.TIME_UNSET) {
                positionMs = Math.min(positionMs, duration);
            }
            if (positionMs > 15000 && mExoPlayer.getBufferedPosition() > 0 && mExoPlayer.getBufferedPosition() - positionMs < 15000) {
                positionMs = mExoPlayer.getBufferedPosition() - 15000;
            }
            seekTo(positionMs);
        }
    }

    /**
     * Returns the time buffered ahead as a percent of the pre-buffer setting, rounded up and
     * capped at 100. Example: setting 10 s, so 10000 ms; buffered 60000 and current 55000 give
     * 5000/10000*100 = 50. A setting of 0 divides by zero in double: time ahead gives 100, and
     * none gives NaN, which becomes 0.
     */
    @Override
    public int getBufferPercents() {
        LogHelper.d(TAG, "getBufferPercents()");
        int bufferedPercent;
        if (mExoPlayer != null) {
            double bufferedTimeInMS = GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_") * 1000;//convert to ms
            bufferedTimeInMS = (mExoPlayer.getBufferedPosition() - mExoPlayer.getCurrentPosition()) / bufferedTimeInMS * 100;
            bufferedPercent = Math.min((int) Math.ceil(bufferedTimeInMS), 100);
        } else {
            bufferedPercent = 0;
        }
        return bufferedPercent;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public long getCurrentStreamPosition() {
        // 0 when there is no player.
        return mExoPlayer != null ? mExoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Ratio of the music stream volume to its maximum, from 0 to 1; for example 7 of 15 gives
     * about 0.47. doFadeInIfRequired logs it.
     */
    public float getDeviceVolume() {
        float curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = curVolume / maxVolume;
        return volume;
    }

    /**
     * Maps ExoPlayer states to session states, with IDLE and ENDED reported as paused. Without a
     * player it is STOPPED once releaseResources has set the flag, and NONE before that.
     */
    @Override
    public int getState() {
        if (mExoPlayer == null) {
            return mExoPlayerNullIsStopped ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        }
        Log.d("STATE: ", Integer.toString(mExoPlayer.getPlaybackState()));
        switch (mExoPlayer.getPlaybackState()) {

            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                if (mExoPlayer.getPlayWhenReady()) {
                    // Side effect: onPlayerStateChanged calls getState, so an armed fade starts as
                    // soon as the player is READY and playing.
                    doFadeInIfRequired();
                    return PlaybackStateCompat.STATE_PLAYING;
                } else {
                    return PlaybackStateCompat.STATE_PAUSED;
                }
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    /**
     * Refreshes the shared window, then returns the player position plus the window's offset in
     * the first period, converted to ms.
     */
    @Override
    public long getTransformedPosition() {
        LogHelper.d(TAG, "getTransformedPosition");
        // Called first because it also loads timeline window 0 into window, whose offset is read
        // below.
        long transformedBufferedPositionForSongName = getTransformedBufferedPositionForSongName();
        long transformedCurrentPosition = 0;

        if (mExoPlayer != null) {
            // During an ad the content position stands in for the current position.
            transformedCurrentPosition += mExoPlayer.isPlayingAd() ? mExoPlayer.getContentPosition() : mExoPlayer.getCurrentPosition();
        }

        if (window != null) {
            // Example: position 5000 ms and offset 2,000,000 us give 7000.
            if (transformedCurrentPosition >= 0) {
                return transformedCurrentPosition + C.usToMs(window.positionInFirstPeriodUs);
            } else {
                return C.usToMs(window.positionInFirstPeriodUs);
            }
        }

        return transformedBufferedPositionForSongName;
    }

    // Returns a "time in ms" value that represents the buffered position in the stream
    private long getTransformedBufferedPositionForSongName() {
        // Loads window 0, then picks the buffered position itself or the end of the window. The
        // result keys stream titles in the provider's map.
        LogHelper.d(TAG, "getTransformedBufferedPositionForSongName()");
        long transformedBufferedPosition = 0;
        if (mExoPlayer != null && window != null) {
            Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
            // An empty timeline leaves window holding whatever was loaded last.
            if (!currentTimeline.isEmpty())
                currentTimeline.getWindow(0, window);

            if (mExoPlayer.getBufferedPercentage() < 100 && window.positionInFirstPeriodUs == 0)
                return mExoPlayer.getBufferedPosition();

            // A zero offset gives the raw buffered position; otherwise offset plus duration in ms.
            // Example: 2,000,000 us plus 30,000,000 us gives 32000.
            transformedBufferedPosition += window.positionInFirstPeriodUs == 0 ? mExoPlayer.getBufferedPosition() : C.usToMs(window.positionInFirstPeriodUs + window.durationUs);
        }

        return transformedBufferedPosition;
    }

    @Override
    public boolean isConnected() {
        // Always true, since playback is local.
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Also true while play() waits for focus, not only while the player is set to play.
        return mPlayOnFocusGain || (mExoPlayer != null && mExoPlayer.getPlayWhenReady());
    }

    /**
     * True only when the current window is seekable and both previous and next are enabled.
     */
    @Override
    public boolean isSeekableAndPrevNextEnabled() {
        boolean isSeekable = false;
        boolean enablePrevious = false;
        boolean enableNext = false;
        Timeline currentTimeline = mExoPlayer != null ? mExoPlayer.getCurrentTimeline() : null;
        boolean haveNonEmptyTimeline = currentTimeline != null && !currentTimeline.isEmpty();
        if (haveNonEmptyTimeline && !mExoPlayer.isPlayingAd()) {
            currentTimeline.getWindow(mExoPlayer.getCurrentWindowIndex(), window);
            isSeekable = window.isSeekable;
            // When isSeekable is true this is true as well, so the result comes down to isSeekable
            // and enableNext.
            enablePrevious = isSeekable || !window.isDynamic || mExoPlayer.getPreviousWindowIndex() != C.INDEX_UNSET;
            enableNext = window.isDynamic || mExoPlayer.getNextWindowIndex() != C.INDEX_UNSET;
        }

        if (isSeekable && enablePrevious && enableNext) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void pause() {
        // Arms a fade-in for the next start after this pause.
        isPlayerShouldFadeIn = true;
        // A pause also drops a start that waits for focus, so regaining focus does not resume.
        mPlayOnFocusGain = false;
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }

        // Releases the Wi-Fi lock but keeps the player.
        releaseResources(false);

        // With a player, its state-change event reports the pause through the listener. Without
        // one, the callback is told directly.
        if (mExoPlayer == null) {
            if (mCallback != null)
                mCallback.onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED);
        }

        unregisterAudioNoisyReceiver();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        try {
            // After buffering settings change, the player is released once so that it is rebuilt
            // below with the new load control values.
            if (GlobalSettings.getInstance().isRefreshExoplayerLoadControl()) {
                GlobalSettings.getInstance().setRefreshExoplayerLoadControl(false);
                releaseResources(true); //release to apply buffering modifications
            }

            // Set before asking for focus. configurePlayerState then starts playback now if focus
            // is held, or on a later gain.
            mPlayOnFocusGain = true;
            // The focus result sets the state that configurePlayerState reads at the end of
            // play().
            tryToGetAudioFocus();
            this.registerAudioNoisyReceiver();
            String mediaId = item.getDescription().getMediaId();
            // TextUtils.equals handles null ids. The same id with a live player and no error skips
            // the rebuild and only resumes.
            boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
            if (mediaHasChanged) {
                mCurrentMediaId = mediaId;
            }

            if (mediaHasChanged || mExoPlayer == null || mIsStreamErrorOccured) {
                isPlayerShouldFadeIn = true;
                // Clears the stored titles, since buffered positions start again with the new
                // source.
                mMusicProvider.resetTrackNamesByPositionHM();
                mIsStreamErrorOccured = false;

                // Releases only the Wi-Fi lock. An existing player is kept and prepared again with
                // the new source.
                releaseResources(false); // release everything except the player
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                // The stream URL is looked up under "__SOURCE__" for the music id taken from the
                // media id.
                String source = mMusicProvider.getMusic(MediaIDHelper.extractMusicIDFromMediaID(item.getDescription().getMediaId())).getString("__SOURCE__");
                if (source != null) {
                    // Only spaces are escaped; other characters pass through unchanged.
                    source = source.replaceAll(" ", "%20"); // Escape spaces for URLs
                }

                // OkHttp client with a 30-second read timeout for stream reads.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();


                // The HTTP factory reports stream metadata. Only title changes are acted on; the
                // header listener does nothing.
                IcyHttpDataSourceFactory icyHttpDataSourceFactory =
                        new IcyHttpDataSourceFactory.Builder(client)
                                .setIcyHeadersListener(new IcyHttpDataSource.IcyHeadersListener() {
                                    @Override
                                    public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {

                                    }
                                })
                                .setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {
                                    @Override
                                    public void onIcyMetaData(IcyHttpDataSource.IcyMetadata icyMetadata) {
                                        Log.d(TAG, "trackName: " + icyMetadata.getStreamTitle());
                                        // Posted to the main looper, so map writes and player
                                        // position reads happen on the main thread.
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            if (icyMetadata != null && icyMetadata.getStreamTitle() != null && !icyMetadata.getStreamTitle().isEmpty()) {
                                                // The first title is stored at key 0, and later ones
                                                // at the buffered position when they arrive.
                                                // Example: "A" goes at 0, then "B" at 42000 once
                                                // 42000 ms are buffered.
                                                long trackPosition = 0;
                                                if (!mMusicProvider.getTrackNamesByPositionHM().isEmpty()) {
                                                    trackPosition = getTransformedBufferedPositionForSongName();
                                                }
                                                mMusicProvider.getTrackNamesByPositionHM().put(trackPosition, icyMetadata.getStreamTitle());
                                            }

                                            LogHelper.d(TAG, "trackNamesByPositionHM: " + Arrays.asList(mMusicProvider.getTrackNamesByPositionHM()));
                                        });
                                    }
                                })
                                .build();
                // Non-network URIs are handled by the default data source, and HTTP loads go
                // through the metadata-aware factory.
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, null, icyHttpDataSourceFactory);


                // This is the MediaSource representing the media to be played:
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // The type is inferred from the URI path; for example a ".m3u8" path gives HLS.
                streamType = Util.inferContentType(Uri.parse(source), null);
                LogHelper.d(TAG, "streamType: " + streamType);
                MediaSource mediaSource;
                // Only HLS gets its own source. SS, DASH and everything else use the progressive
                // source with the custom retry policy.
                switch (streamType) {
                    case C.TYPE_HLS:
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(source));
                        break;
                    case C.TYPE_SS:
                    case C.TYPE_DASH:
                    case C.TYPE_OTHER:
                    default:
                        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                                .setLoadErrorHandlingPolicy(new CustomLoadErrorHandlingPolicy())
                                .createMediaSource(Uri.parse(source));
                        break;
                }
                // The looping wrapper makes the player repeat the source from its start instead of
                // ending.
                LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);

                // The player is built once and reused across media changes until
                // releaseResources(true).
                if (mExoPlayer == null) {
                    // Set up the track selector and renderer factory so that we can create the ExoPlayer instance
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector = new DefaultTrackSelector();

                    // Buffer size is set in minutes and pre-buffer in seconds. Example: 5 and 10
                    // give a max of 300000 ms, a pre-buffer of 10000 ms and a min of max(15000,
                    // 10000) = 15000.
                    int maxBufferInMS = GlobalSettings.getInstance().getIntPrefsValueByKey("buffer_size_") * 60 * 1000;
                    int preBufferTimeInMS = GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_") * 1000;
                    int minBufferInMS = Math.max(15000, preBufferTimeInMS);
                    // 15 s must be buffered again before playback resumes after a rebuffer.
                    int bufferTimeAfterRebuffer = 15000;
                    LogHelper.d(TAG, "minBufferInMS: " + minBufferInMS + ", maxBufferInMS: " + maxBufferInMS + ", preBufferTimeInMS: " + preBufferTimeInMS);
                    LoadControl loadControl =
                            new DefaultLoadControl.Builder()
                                    .setBufferDurationsMs(minBufferInMS, maxBufferInMS, preBufferTimeInMS, bufferTimeAfterRebuffer)
                                    .createDefaultLoadControl();

                    loadControl.setMaxBackBufferSizeInMs(maxBufferInMS);

                    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);

                    mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSelector, loadControl);
                    // The listener is added once here, and removed in releaseResources.
                    mExoPlayer.addListener(mEventListener);
                }


                // Prepare the MediaSource.
                mExoPlayer.prepare(loopingMediaSource);
                // Playback is requested at once; configurePlayerState below pauses again if focus
                // is not held.
                mExoPlayer.setPlayWhenReady(true);
                mWifiLock.acquire();
            }

            // A resume keeps the player, so the lock that pause released is taken again here.
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }

            // Applies focus: with focus held it sets the volume, 0 when a fade is pending, and
            // starts playback.
            configurePlayerState();
        } catch (Exception e) {
            // Any exception is reported and swallowed. The flag, receiver and focus set earlier in
            // play() stay as they are.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Example: content position 10000 minus 15000 is clamped to 0.
     */
    @Override
    public void rewind() {

        if (mExoPlayer != null) {
            if (rewindMs <= 0) {
                return;
            }
            seekTo(Math.max(mExoPlayer.getContentPosition() - rewindMs, 0));
        }
    }

    @Override
    public void seekTo(long position) {
        LogHelper.d(TAG, "seekTo called with ", position);

        if (mExoPlayer != null) {
            // Registers the headphone receiver; the flag makes this a no-op if it is already
            // registered.
            registerAudioNoisyReceiver();
            mExoPlayer.seekTo(position);
        }
    }

    @Override
    public void setCallback(Playback.Callback callback) {
        // The callback receives status, completion and error events from the listener, and the
        // pause status from pause() when there is no player.
        this.mCallback = callback;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

        this.mCurrentMediaId = mediaId;
    }

    @Override
    public void setFadeInDuration(int duration) {
        // Holds only until the next fade re-reads the setting.
        this.mFadeInDuration = duration;
    }

    @Override
    public void setState(int state) {

    }

    @Override
    public void start() {

    }

    /**
     * Abandons focus, unregisters the receiver, releases the player and lock, then reports. With
     * the player gone and the flag set, getState gives STATE_STOPPED.
     */
    @Override
    public void stop(boolean notifyListeners) {
        // Give up audio focus.
        this.giveUpAudioFocus();
        this.unregisterAudioNoisyReceiver();
        // Releases the Wi-Fi lock and the player.
        this.releaseResources(true);
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(getState());
        }
    }

    @Override
    public void updateLastKnownStreamPosition() {

    }

    /**
     * Loads window 0 and writes position text and a scrub bar. The end text is always the LIVE
     * string. The bar's progress, secondary progress and max are the position, buffered position
     * and window duration in ms, cast to int.
     */
    @Override
    public void updateProgress(SeekBar mTrackScrubHandle, TextView mStartTimeText, TextView mEndTimeText) {
        if (mExoPlayer != null) {
            Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
            if (!currentTimeline.isEmpty())
                currentTimeline.getWindow(0, window);
            long duration = 0; //Int, Long

            duration += C.usToMs(window.durationUs);
            long transformedBufferedPositionForSongName;
            long transformedCurrentPosition = 0;

            if (mExoPlayer.isPlayingAd()) {
                // C.usToMs(0) is 0, so these are the raw player positions.
                transformedBufferedPositionForSongName = C.usToMs(0) + mExoPlayer.getContentPosition();
                transformedCurrentPosition = transformedBufferedPositionForSongName;
            } else {
                transformedCurrentPosition += C.usToMs(0) + mExoPlayer.getCurrentPosition();
                transformedBufferedPositionForSongName = C.usToMs(0) + mExoPlayer.getBufferedPosition();
            }

            if (mEndTimeText != null) {
                mEndTimeText.setText(mContext.getString(R.string.LIVE));
            }

            if (mStartTimeText != null) {
                long startTime;
                if (transformedCurrentPosition >= 0) {
                    // Example: position 60000 plus offset 5,000,000 us gives 65000, which
                    // getStringForTime formats as "1:05".
                    startTime = transformedCurrentPosition + C.usToMs(window.positionInFirstPeriodUs);
                } else {
                    startTime = C.usToMs(window.positionInFirstPeriodUs);
                }

                mStartTimeText.setText(Util.getStringForTime(formatBuilder, formatter, startTime));
            }

            if (mTrackScrubHandle != null) {
                int progressInPercent = (int) transformedCurrentPosition;
                int bufferedProgressInPercent = (int) transformedBufferedPositionForSongName;
                int max = (int) duration;
                mTrackScrubHandle.setProgress(progressInPercent);
                mTrackScrubHandle.setSecondaryProgress(bufferedProgressInPercent);
                mTrackScrubHandle.setMax(max);
            }
        }
    }

    /**
     * The focus state is reset only when abandoning is granted.
     */
    private void giveUpAudioFocus() {
        LogHelper.d(TAG, "giveUpAudioFocus");
        // Releases the audio focus so other playback apps can resume playback.
        if (mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            // Unregistering a receiver that is not registered throws, so the flag also guards
            // unregisterAudioNoisyReceiver.
            mContext.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    /**
     * Releases the Wi-Fi lock and, if requested, the player.
     *
     * @param releasePlayer Indicates whether the player should also be released or not
     */
    private void releaseResources(boolean releasePlayer) {
        // Every path that stops or pauses playback calls this, so the lock is never kept while
        // paused.
        LogHelper.d(TAG, "releaseResources. releasePlayer=", releasePlayer);

        // Stops and releases player (if requested and available).
        if (releasePlayer && mExoPlayer != null) {
            // Once the player is set to null and marked, getState reports STOPPED, and clearing
            // the pending start makes isPlaying() false.
            mExoPlayer.release();
            mExoPlayer.removeListener(mEventListener);
            mExoPlayer = null;
            mExoPlayerNullIsStopped = true;
            mPlayOnFocusGain = false;
        }

        // Releasing a lock that is not held throws, so it is checked first.
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * On Android O and above it requests focus with media/music attributes, no delayed gain and
     * pause-on-duck. Older versions use the stream-based call. A refusal sets the no-focus state,
     * so configurePlayerState keeps the player paused with its start request kept.
     */
    private void tryToGetAudioFocus() {
        LogHelper.d(TAG, "tryToGetAudioFocus");
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(playbackAttributes)
                    .build();
            result = mAudioManager.requestAudioFocus(focusRequest);
        } else {
            result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mCurrentAudioFocusState = AUDIO_FOCUSED;
        } else {
            mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    /**
     * Adds change to the level, clamps it to 0 to 100 and maps it to 1 - (100 - level)/100, which
     * is level/100. Example: 37 gives 0.37. The result is then posted to the main thread.
     */
    private void updateVolume(int change) {
        try {
            iVolume += change;

            if (iVolume < INT_VOLUME_MIN)
                iVolume = INT_VOLUME_MIN;
            else if (iVolume > INT_VOLUME_MAX)
                iVolume = INT_VOLUME_MAX;

            Log.d(TAG, "INT_VOLUME_MAX: " + (INT_VOLUME_MAX - iVolume) / (float) INT_VOLUME_MAX);
            float fVolume = FLOAT_VOLUME_MAX - (INT_VOLUME_MAX - iVolume) / (float) INT_VOLUME_MAX;
            if (fVolume < FLOAT_VOLUME_MIN)
                fVolume = FLOAT_VOLUME_MIN;
            else if (fVolume > FLOAT_VOLUME_MAX)
                fVolume = FLOAT_VOLUME_MAX;

            Log.d(TAG, "INT_VOLUME_MAX: " + INT_VOLUME_MAX + ", iVolume: " + iVolume + ", fVolume: " + fVolume);

            float finalFVolume = fVolume;

            // Dropped if the player is released before the post runs.
            mainHandler.post(() -> {
                if (mExoPlayer != null)
                    mExoPlayer.setVolume(finalFVolume);
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            if (mExoPlayer != null)
                mExoPlayer.setVolume(VOLUME_NORMAL);
        }
    }


    /**
     * Read only by registerAudioNoisyReceiver, after construction has finished.
     */
    private final IntentFilter mAudioNoisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Load error policy for progressive stream sources that retries read errors after a fixed
     * delay.
     */
    public final class CustomLoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            // At least 6 retries for any data type.
            return 6;
        }

        // Retries HTTP errors other than open/close failures after a fixed delay.
        @Override
        public long getRetryDelayMsFor(int dataType, long loadDurationMs,
                                       IOException exception, int errorCount) {
            // Every load error is reported before deciding.
            Crashlytics.logException(exception);
            if (exception instanceof HttpDataSource.HttpDataSourceException) {
                HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) exception;
                // Read errors are retried after 10 s. Open and close errors, and non-HTTP errors,
                // return TIME_UNSET, so there is no retry and the error reaches onPlayerError.
                if (httpDataSourceException.type != HttpDataSource.HttpDataSourceException.TYPE_OPEN && httpDataSourceException.type != HttpDataSource.HttpDataSourceException.TYPE_CLOSE) {
                    LogHelper.d(TAG, "got HttpDataSourceException type: " + httpDataSourceException.type + " retrying MS: " + TIME_TO_RETRY_STREAM_WHEN_READ_EXCEPTION_IN_MS + ", errorCount: " + errorCount);
                    return TIME_TO_RETRY_STREAM_WHEN_READ_EXCEPTION_IN_MS;
                } else {
                    LogHelper.d(TAG, "got HttpDataSourceException type: " + httpDataSourceException.type + " returning error, errorCount: " + errorCount);
                }
            }

            return C.TIME_UNSET;
        }
    }

    /**
     * Relays player events: timeline windows to the shared window, state changes and errors to the
     * callback.
     */
    private final class ExoPlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // For a single-period timeline it loads window 0 with no position projection, and
            // moves a negative content position to 0.
            if (timeline instanceof SinglePeriodTimeline) {
                timeline.getWindow(0, window, false, 0);
                if (mExoPlayer.getContentPosition() < 0) {
                    Log.d(TAG, "mExoPlayer.getContentPosition(): " + mExoPlayer.getContentPosition());
                    seekTo(0);
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Reported through getState, which may start an armed fade at READY.
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                case Player.STATE_READY:
                    if (mCallback != null) {
                        mCallback.onPlaybackStatusChanged(getState());
                    }
                    break;
                case Player.STATE_ENDED:
                    // The media player finished playing the current song.
                    if (mCallback != null) {
                        // The end of the source is reported as completion rather than a state
                        // change.
                        mCallback.onCompletion();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Takes the message from the exception matching the error type.
            String errorString = null;
            switch (e.type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    errorString = e.getRendererException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    errorString = e.getUnexpectedException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_SOURCE:
                    errorString = e.getSourceException().getMessage();
                    break;
                default:
                    errorString = "Unknown: " + e;
            }
            // Makes the next play() rebuild the media source even for the same media id.
            mIsStreamErrorOccured = true;
            LogHelper.e(TAG, "ExoPlayer error: what=" + errorString);
            if (mCallback != null) {
                mCallback.onError("ExoPlayer error " + errorString);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            LogHelper.d(TAG, "onPositionDiscontinuity reason: " + reason);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }
}
