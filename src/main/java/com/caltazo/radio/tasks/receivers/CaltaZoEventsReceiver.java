/*
 * Handles the app's scheduled broadcasts: alarm events, snooze events and the sleep timer. For an
 * alarm or a snooze, the event id in the intent extras is looked up through AlarmEventsHelper. An
 * unknown id cancels the matching AlarmManager entry and a disabled event is dropped. Otherwise
 * the event is disabled or rescheduled, and then an app-link activity is launched to play the
 * event's station. The sleep timer sends a stop command to MusicService, and any exception is
 * logged to Crashlytics and swallowed rather than thrown out of onReceive.
 */
package com.caltazo.radio.tasks.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.ui.AppLinksNavigationActivity;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.LogHelper;

import io.fabric.sdk.android.Fabric;

public final class CaltaZoEventsReceiver extends BroadcastReceiver {

    private final static String TAG = LogHelper.makeLogTag(CaltaZoEventsReceiver.class);

    /**
     * Keeps the schedule in step after an event fires: a one-time event is disabled by its id, and
     * for a repeating event every event is reloaded into AlarmManager. A failure is only logged,
     * so the caller still goes on to launch the station activity.
     */
    private void disableIfOneTimeAlarmEventAndReloadAllIfRepeatAlarmEvent(AlarmEventObj alarmEventObj) {
        try {
            if (AlarmEventsHelper.getInstance().isOneTimeAlarmEvent(alarmEventObj)) {
                AlarmEventsHelper.getInstance().disableAlarmEventIfOneTime(alarmEventObj.getAlarmEventId());
            } else {
                AlarmEventsHelper.getInstance().reloadAllAlarmEventsToAlarmManager(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // setting up the Crashlytics
            Fabric.with(App.getInstance().getApplicationContext(), new Crashlytics());

            // The action is compared by calling equals on getAction(), so an intent with no action
            // throws here and ends in the outer catch.
            if (intent.getAction().equals("com.caltazo.radio.ALARM_EVENT")) {
                // This cast unboxes the extra, so a missing alarmEventId throws and is caught
                // below.
                int alarmEventId = (Integer) intent.getExtras().get("alarmEventId");
                // stationId is only logged; the launched URI takes the station id from the stored
                // event instead.
                String stationId = (String) intent.getExtras().get("stationId");

                LogHelper.d(TAG, "Received broadcast - alarmEventId: " + alarmEventId + ", stationId: " + stationId);

                AlarmEventObj alarmEventObj = AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarmEventId, true);

                // start the alarm event station corresponding activity, disable or reload all alarm events if necessary
                if (alarmEventObj != null) {
                    LogHelper.d(TAG, "valid alarm event id: " + alarmEventId + " obj station id: " + alarmEventObj.getStationId());
                    LogHelper.d(TAG, "Alarm event info: " + alarmEventObj.toString());

                    // discard if the corresponding alarm event is disabled
                    if (!alarmEventObj.isEnabled()) return;

                    // Plain alarms must match the current time. On a mismatch the event is
                    // reported as a non-fatal exception and nothing is launched, and the event is
                    // neither disabled nor rescheduled.
                    if (!AlarmEventsHelper.getInstance().isAlarmEventTimeMatchesCurrentTime(alarmEventObj)) {
                        Crashlytics.logException(new Exception("alarm event time not matching current time"));
                        LogHelper.e(TAG, "alarm event time not matching current time, ignoring the alarm event");
                        return;
                    }

                    // This runs before the activity starts, so a one-time event is already
                    // disabled even if the launch below fails.
                    disableIfOneTimeAlarmEventAndReloadAllIfRepeatAlarmEvent(alarmEventObj);

                    // start the alarm station playing activity
                    Intent appLinkNavigation = new Intent(context, AppLinksNavigationActivity.class);
                    appLinkNavigation.setData(Uri.parse("app://caltazo/app/?sid=" + alarmEventObj.getStationId() + "&c=AE&aai=" + alarmEventId + "&callTimeInMS=" + System.currentTimeMillis()));
                    // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is
                    // needed for startActivity to work from here.
                    appLinkNavigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appLinkNavigation);

                } else {
                    // alarm event no longer exists, remove it from the AlarmManager
                    LogHelper.d(TAG, "invalid alarm event id: " + alarmEventId + ", canceling the alarm event from AlarmManager");
                    // The alarm is cancelled using the received intent itself, so the pending
                    // alarm that matches it is removed.
                    AlarmEventsHelper.getInstance().cancelAlarmByIntent(intent);
                }
            } else if (intent.getAction().equals("com.caltazo.radio.ALARM_SNOOZE_EVENT")) {
                // The snooze path reads the same alarmEventId extra, here as the parent event's
                // id, and it differs from the alarm path only in skipping the time-match check.
                int alarmEventId = (Integer) intent.getExtras().get("alarmEventId");
                String stationId = (String) intent.getExtras().get("stationId");

                LogHelper.d(TAG, "Received broadcast for snooze - parentAlarmEventId: " + alarmEventId + ", stationId: " + stationId);

                AlarmEventObj alarmEventObj = AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarmEventId, true);
                if (alarmEventObj != null) {
                    LogHelper.d(TAG, "valid alarm event id: " + alarmEventId);
                    LogHelper.d(TAG, "Alarm event info: " + alarmEventObj.toString());

                    // discard if the corresponding alarm event is disabled
                    if (!alarmEventObj.isEnabled()) return;

                    disableIfOneTimeAlarmEventAndReloadAllIfRepeatAlarmEvent(alarmEventObj);

                    // start the alarm station playing activity
                    Intent appLinkNavigation = new Intent(context, AppLinksNavigationActivity.class);
                    appLinkNavigation.setData(Uri.parse("app://caltazo/app/?sid=" + alarmEventObj.getStationId() + "&c=AE&aai=" + alarmEventId + "&callTimeInMS=" + System.currentTimeMillis()));
                    appLinkNavigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appLinkNavigation);

                } else {
                    // parent alarm event no longer exists, remove it from the AlarmManager
                    LogHelper.d(TAG, "invalid parent alarm event id: " + alarmEventId + ", canceling the alarm event from AlarmManager");
                    AlarmEventsHelper.getInstance().cancelAlarmByIntent(intent);
                }
            } else if (intent.getAction().equals("com.caltazo.radio.SLEEP_TIMER_EVENT")) {
                LogHelper.d(TAG, "Received broadcast for sleep timer");

                // For the sleep timer, the service is told to stop with an ACTION_CMD intent whose
                // CMD_NAME extra is CMD_STOP, sent through startService.
                Intent serviceIntent = new Intent(context, MusicService.class);
                serviceIntent.setAction("com.caltazo.radio.ACTION_CMD");
                serviceIntent.putExtra("CMD_NAME", "CMD_STOP");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


}
