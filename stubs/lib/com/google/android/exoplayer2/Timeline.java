/* Stand-in for ExoPlayer 2.10 (not served here): only the members this app calls. */
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        /**
         * A new Window here starts with an unset duration, while ExoPlayer's starts at zero until
         * a timeline fills it.
         */
        public long durationUs = C.TIME_UNSET;
        public long positionInFirstPeriodUs;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public final Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, false, 0);
    }
}
