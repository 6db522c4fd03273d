/* Stand-in for ExoPlayer 2.10 (not served here): only the members this app calls. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
