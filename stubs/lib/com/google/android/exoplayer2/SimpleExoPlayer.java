/* Stand-in for ExoPlayer 2.10 (not served here): a player without renderers. prepare() opens the
 * source's DataSource on a worker thread and keeps reading it, reports BUFFERING then READY,
 * advances the position while playWhenReady, and reports a failed open or read as
 * onPlayerError once the source's LoadErrorHandlingPolicy gives up. Nothing is decoded. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private static final int DATA_TYPE_MEDIA = 1;
    private static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
            return window;
        }
    };

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Timeline timeline = EMPTY;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private long positionMs, clockStartMs, firstDataMs = -1, bufferedMs;
    private Loader loader;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource source) {
        cancelLoader();
        boolean looping = source instanceof LoopingMediaSource;
        BaseMediaSource media = (BaseMediaSource) (looping ? ((LoopingMediaSource) source).childSource : source);
        positionMs = 0;
        bufferedMs = 0;
        firstDataMs = -1;
        timeline = new SinglePeriodTimeline(C.TIME_UNSET, false, true);
        for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null, 0);
        setState(STATE_BUFFERING);
        loader = new Loader(media, looping);
        loader.start();
    }

    public void release() {
        cancelLoader();
        foldClock();
        state = STATE_IDLE;
    }

    public void stop() {
        cancelLoader();
        setState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        foldClock();
        this.playWhenReady = playWhenReady;
        // Listeners are told on every call, even when the value does not change, whereas ExoPlayer
        // reports only an actual change.
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setVolume(float volume) {
        // The volume is only stored here, while ExoPlayer applies it to its audio renderers.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void seekTo(long positionMs) {
        foldClock();
        // Seeks are clamped to the buffered position, which ExoPlayer does not do, so a seek past
        // the data received so far stops at its end.
        this.positionMs = Math.max(0, Math.min(positionMs, getBufferedPosition()));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(1);
            listener.onSeekProcessed();
        }
    }

    public long getCurrentPosition() {
        return positionMs + (isClockRunning() ? SystemClock.elapsedRealtime() - clockStartMs : 0);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getBufferedPosition() {
        return Math.max(bufferedMs, getCurrentPosition());
    }

    public int getBufferedPercentage() {
        return 0;
    }

    public long getDuration() {
        // The duration stays unknown for every source, even once READY, while ExoPlayer reports
        // the duration of media it has loaded.
        return C.TIME_UNSET;
    }

    public boolean isPlayingAd() {
        return false;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public int getPreviousWindowIndex() {
        return C.INDEX_UNSET;
    }

    public int getNextWindowIndex() {
        return C.INDEX_UNSET;
    }

    private boolean isClockRunning() {
        return state == STATE_READY && playWhenReady;
    }

    private void foldClock() {
        long now = SystemClock.elapsedRealtime();
        if (isClockRunning()) positionMs += now - clockStartMs;
        clockStartMs = now;
    }

    private void setState(int newState) {
        foldClock();
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
    }

    private void cancelLoader() {
        if (loader != null) {
            loader.canceled = true;
            loader.interrupt();
            loader = null;
        }
    }

    private void onData(Loader from) {
        if (from != loader) return;
        long now = SystemClock.elapsedRealtime();
        if (firstDataMs < 0) firstDataMs = now;
        // The buffered position is wall time since the first chunk arrived, not the media time
        // read from the stream as in ExoPlayer.
        bufferedMs = now - firstDataMs;
        if (state == STATE_BUFFERING) setState(STATE_READY);
    }

    private void onEnded(Loader from) {
        if (from == loader) setState(STATE_ENDED);
    }

    private void onError(Loader from, IOException error) {
        if (from != loader) return;
        loader = null;
        foldClock();
        state = STATE_IDLE;
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : listeners) listener.onPlayerError(exception);
    }

    private final class Loader extends Thread {
        private final BaseMediaSource media;
        private final boolean looping;
        volatile boolean canceled;

        Loader(BaseMediaSource media, boolean looping) {
            super("SimpleExoPlayer:Loader");
            this.media = media;
            this.looping = looping;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            int errorCount = 0;
            while (!canceled) {
                DataSource dataSource = media.dataSourceFactory.createDataSource();
                long startMs = SystemClock.elapsedRealtime();
                try {
                    dataSource.open(new DataSpec(media.uri));
                    int read;
                    while (!canceled && (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                        if (read > 0) {
                            errorCount = 0;
                            handler.post(() -> onData(this));
                        }
                    }
                    close(dataSource);
                    if (!looping) {
                        handler.post(() -> onEnded(this));
                        return;
                    }
                } catch (IOException e) {
                    close(dataSource);
                    if (canceled) return;
                    errorCount++;
                    long delayMs = media.loadErrorHandlingPolicy.getRetryDelayMsFor(DATA_TYPE_MEDIA,
                            SystemClock.elapsedRealtime() - startMs, e, errorCount);
                    if (delayMs == C.TIME_UNSET
                            || errorCount > media.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA)) {
                        handler.post(() -> onError(this, e));
                        return;
                    }
                    SystemClock.sleep(delayMs);
                }
            }
        }

        private void close(DataSource dataSource) {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }
    }
}
