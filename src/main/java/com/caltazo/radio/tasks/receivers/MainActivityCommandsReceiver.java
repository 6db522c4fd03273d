/*
 * Receives a broadcast and only logs that it arrived; it reads no intent data and changes no
 * state.
 */
package com.caltazo.radio.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltazo.radio.utils.LogHelper;

public class MainActivityCommandsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d("MainActivityCommandsReceiver", "onReceive");
    }

}
