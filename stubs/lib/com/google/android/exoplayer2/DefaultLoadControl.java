/* Stand-in for ExoPlayer 2.10 (not served here): only the members this app calls. */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    final int minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;
    int maxBackBufferMs;

    DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        // Unlike ExoPlayer, which also rejects negative playback and rebuffer durations, this stub
        // accepts them and checks only their order.
        if (bufferForPlaybackMs > minBufferMs || bufferForPlaybackAfterRebufferMs > minBufferMs || maxBufferMs < minBufferMs) {
            throw new IllegalArgumentException("buffer durations out of order");
        }
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    @Override
    public void setMaxBackBufferSizeInMs(int maxBackBufferMs) {
        this.maxBackBufferMs = maxBackBufferMs;
    }

    public static final class Builder {
        private int min = 15000, max = 50000, playback = 2500, rebuffer = 5000;

        public Builder setBufferDurationsMs(int min, int max, int playback, int rebuffer) {
            this.min = min;
            this.max = max;
            this.playback = playback;
            this.rebuffer = rebuffer;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(min, max, playback, rebuffer);
        }
    }
}
