package com.caltazo.radio.utils;

import android.content.res.Resources;

public class SizeUtils {

    /**
     * Converts dp to pixels with the system display density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
