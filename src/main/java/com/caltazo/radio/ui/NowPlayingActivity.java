/*
 * Forwards to the TV playback screen when the system UI mode is television and to MainActivity
 * otherwise, then closes itself.
 */
package com.caltazo.radio.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caltazo.radio.ui.tv.TvPlaybackActivity;
import com.caltazo.radio.utils.LogHelper;

/**
 * Proxy Activity that forwards to the TV player on TV devices and to the main activity otherwise.
 */
public class NowPlayingActivity extends Activity {

    private static final String TAG = LogHelper.makeLogTag(NowPlayingActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");

        Intent intent;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // UiModeManager reports the device's current UI mode type; only the television type
        // selects the TV screen.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            LogHelper.d(TAG, "Running on a TV Device");
            intent = new Intent(this, TvPlaybackActivity.class);
        } else {
            LogHelper.d(TAG, "Running on a non-TV Device");
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing right after starting the target keeps this forwarding screen out of the back
        // stack.
        finish();
    }
}
