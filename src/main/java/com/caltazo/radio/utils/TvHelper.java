/*
 * Reports whether the device's current UI mode type is television, logging which case applies.
 */
package com.caltazo.radio.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class TvHelper {
    private static final String TAG = LogHelper.makeLogTag(TvHelper.class);

    public static boolean isTvUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only the mode type is compared, so other UI mode settings such as night mode do not
        // change the result.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            LogHelper.d(TAG, "Running in TV mode");
            return true;
        } else {
            LogHelper.d(TAG, "Running on a non-TV mode");
            return false;
        }
    }

}
