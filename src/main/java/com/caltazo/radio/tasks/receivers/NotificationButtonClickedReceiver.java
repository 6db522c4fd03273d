/*
 * Accepts notification button broadcasts but does nothing with them, because onReceive is empty.
 */
package com.caltazo.radio.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationButtonClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
