/*
 * Schedules, cancels and stores one sleep timer as an AlarmManager alarm that broadcasts to
 * CaltaZoEventsReceiver. The timer state is a SleepTimerEventObj cached in a static field and
 * serialized to a private file. Its event id is the PendingIntent request code, so registering,
 * cancelling and the registered check must use the same id and action to reach the same alarm.
 * Registering only schedules the alarm; the object reaches the disk and the cache only through
 * saveSleepTimerEventObjToDevice.
 */
package com.caltazo.radio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.model.SleepTimerEventObj;
import com.caltazo.radio.tasks.receivers.CaltaZoEventsReceiver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class SleepTimerHelper {

    public static final String SLEEP_TIMER_EVENT_INTENT_ACTION = "com.caltazo.radio.SLEEP_TIMER_EVENT";

    public static final String SLEEP_TIMER_EVENT_ID_INTENT_EXTRA_KEY = "sleepTimerEventId";
    private static final String TAG = LogHelper.makeLogTag(SleepTimerHelper.class);
    private static SleepTimerHelper instance = null;
    /**
     * Cache of the stored timer; once it is set, getSleepTimerEventObj returns it without reading
     * the file.
     */
    private static SleepTimerEventObj sleepTimerEventObj = null;

    private AlarmManager alarmManager;

    private SleepTimerHelper() {
    }

    public static SleepTimerHelper getInstance() {
        if (instance == null) {
            instance = new SleepTimerHelper();
        }

        return instance;
    }

    private void initializeAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        }
    }

    public void cancelSleepTimerEvent() {
        try {
            // The result is discarded; the call only logs the alarm state before cancelling, and
            // the matching call after cancelling logs it again.
            isSleepTimerEventRegistered();
            initializeAlarmManager();

            // Extras play no part in PendingIntent matching, so this intent, with only the
            // component and action, still finds the alarm that was registered with the id extra.
            Intent intentToFire = new Intent(App.getInstance(), CaltaZoEventsReceiver.class);
            intentToFire.setAction(SLEEP_TIMER_EVENT_INTENT_ACTION);
            final SleepTimerEventObj sleepTimerEventData = getSleepTimerEventObj();
            if (sleepTimerEventData != null) {
                PendingIntent sleepTimerEventPendingIntent =
                        PendingIntent.getBroadcast(App.getInstance(), sleepTimerEventData.getSleepTimerEventId(), intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

                // Cancelling both the alarm and the PendingIntent makes a later FLAG_NO_CREATE
                // lookup return null, so the timer then reads as not registered.
                alarmManager.cancel(sleepTimerEventPendingIntent);
                sleepTimerEventPendingIntent.cancel();
            }
            isSleepTimerEventRegistered();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public SleepTimerEventObj getSleepTimerEventObj() {
        // Fallback returned when the file cannot be read.
        SleepTimerEventObj eventObj = new SleepTimerEventObj(-1);
        if (sleepTimerEventObj != null) {
            return sleepTimerEventObj;
        }

        try {
            FileInputStream fis = App.getInstance().openFileInput("_sleep_timer_event");
            ObjectInputStream ois = new ObjectInputStream(fis);
            eventObj = (SleepTimerEventObj) ois.readObject();
            ois.close();
            fis.close();
            if (sleepTimerEventObj == null) {
                sleepTimerEventObj = eventObj;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            LogHelper.e(TAG, "failed loading filename: _sleep_timer_event, creating new with empty hashmap");
            // A missing or unreadable file is replaced by a -1 object, and that save fills the
            // cache so later calls return it; this call still returns its own -1 object.
            saveSleepTimerEventObjToDevice(new SleepTimerEventObj(-1));
        }
        return eventObj;
    }

    public boolean isSleepTimerEventActive() {
        boolean isSleepTimerActive = true;
        // Active only while the finish time lies in the future; a finish time equal to the current
        // time counts as finished.
        if (getSleepTimerEventObj().getFinishTimeInMS() <= System.currentTimeMillis()) {
            isSleepTimerActive = false;
        }
        return isSleepTimerActive;
    }

    public boolean isSleepTimerEventRegistered() {
        boolean isRegistered = false;
        SleepTimerEventObj eventObj = getSleepTimerEventObj();

        Intent sleepTimerEventIntentCheck = new Intent(App.getInstance(), CaltaZoEventsReceiver.class);
        sleepTimerEventIntentCheck.setAction(SLEEP_TIMER_EVENT_INTENT_ACTION);

        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one,
        // so the check schedules nothing.
        if (PendingIntent.getBroadcast(App.getInstance(), eventObj.getSleepTimerEventId(), sleepTimerEventIntentCheck, PendingIntent.FLAG_NO_CREATE) != null) {
            isRegistered = true;
        }
        LogHelper.d(TAG, "Sleep timer is " + (isRegistered ? "" : "not") + " working. sleepTimeEventId: " + eventObj.getSleepTimerEventId());
        return isRegistered;
    }

    public void registerSleepTimerEvent(SleepTimerEventObj sleepTimerEventObj) {
        Intent intentToFire = new Intent(App.getInstance(), CaltaZoEventsReceiver.class);
        intentToFire.putExtra(SLEEP_TIMER_EVENT_ID_INTENT_EXTRA_KEY, sleepTimerEventObj.getSleepTimerEventId());
        intentToFire.setAction(SLEEP_TIMER_EVENT_INTENT_ACTION);
        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same id and replaces its extras, and
        // setting an alarm for that PendingIntent replaces any earlier alarm for it.
        PendingIntent sleepTimerEventPendingIntent = PendingIntent.getBroadcast(App.getInstance(), sleepTimerEventObj.getSleepTimerEventId(), intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

        final Calendar sleepTimerEventFireTimeCalendar = Calendar.getInstance();
        sleepTimerEventFireTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        // The fire time is now plus the duration, so a 30-minute timer fires 1,800,000 ms after
        // this call.
        sleepTimerEventFireTimeCalendar.add(Calendar.MINUTE, sleepTimerEventObj.getDurationInMinutes());

        initializeAlarmManager();
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // From Android 6 the alarm may fire while the device idles in Doze; from 4.4 plain set is
        // inexact, so setExact keeps the time; on older versions plain set is already exact.
        if (apiVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, sleepTimerEventFireTimeCalendar.getTimeInMillis(), sleepTimerEventPendingIntent);
        } else if (apiVersion >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, sleepTimerEventFireTimeCalendar.getTimeInMillis(), sleepTimerEventPendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, sleepTimerEventFireTimeCalendar.getTimeInMillis(), sleepTimerEventPendingIntent);
        }
    }

    public void saveSleepTimerEventObjToDevice(SleepTimerEventObj sleepTimerEventObj) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput("_sleep_timer_event", Context.MODE_PRIVATE);
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(fos);
            oos.writeObject(sleepTimerEventObj);
            oos.close();
            fos.close();
            // The cache is updated only after a successful write, so a failed write leaves the
            // previous value in memory.
            SleepTimerHelper.sleepTimerEventObj = sleepTimerEventObj;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


}
