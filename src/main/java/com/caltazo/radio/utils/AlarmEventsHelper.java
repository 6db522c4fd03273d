/*
 * Manages the alarms as a singleton with an in-memory map of alarms keyed by id, backed by a
 * serialized file. Each change follows the same order: cancel the alarm's broadcasts using the
 * request codes stored in its array, schedule it again if it is enabled, which writes the new
 * codes into that array, then save the whole map so the codes persist. A request code packs the
 * alarm id and a slot, so one-time, weekday and snooze broadcasts of the same alarm never share a
 * PendingIntent. Snoozes are scheduled separately and cancelled through cancelAlarmByIntent.
 */
package com.caltazo.radio.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.constants.GenericConstants;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.receivers.CaltaZoEventsReceiver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the alarm events in the file named by GenericConstants.ALARM_EVENTS_KEY and schedules
 * them with AlarmManager to CaltaZoEventsReceiver. Days run from 1 (Sunday) to 7 (Saturday); an
 * alarm without days fires once. Each enabled alarm is scheduled once per day at its next
 * occurrence; the receiver reloads all alarms after one fires, which arms the following week.
 * The boolean of the getters tells to read the file again instead of the copy in memory.
 */
public class AlarmEventsHelper {

    public static final String ALARM_EVENT_INTENT_ACTION = "com.caltazo.radio.ALARM_EVENT";
    public static final String ALARM_SNOOZE_EVENT_INTENT_ACTION = "com.caltazo.radio.ALARM_SNOOZE_EVENT";
    private static final String TAG = LogHelper.makeLogTag(AlarmEventsHelper.class);
    /** An alarm delivered later than this after its time is stale. */
    private static final long MAX_DELIVERY_DELAY_MS = 10 * 60 * 1000;
    /** Request code slot of the snooze; slot 0 is the one-time alarm, 1 to 7 the weekdays. */
    private static final int SNOOZE_SLOT = 8;

    private static AlarmEventsHelper instance = null;
    /**
     * Null until the first read; later reads without reload return this same map object.
     */
    private HashMap<Integer, AlarmEventObj> alarmEventsHM = null;

    private AlarmEventsHelper() {
    }

    public static AlarmEventsHelper getInstance() {
        if (instance == null) {
            instance = new AlarmEventsHelper();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public HashMap<Integer, AlarmEventObj> getAlarmEventsHM(boolean reloadFromDevice) {
        if (alarmEventsHM != null && !reloadFromDevice) {
            return alarmEventsHM;
        }
        try {
            FileInputStream fis = App.getInstance().openFileInput(GenericConstants.ALARM_EVENTS_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Any failure, such as a missing file on first run or an unreadable one, yields an
            // empty map that becomes the cached set.
            alarmEventsHM = (HashMap<Integer, AlarmEventObj>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            LogHelper.d(TAG, "no alarm events stored yet: " + e);
            alarmEventsHM = new HashMap<>();
        }
        return alarmEventsHM;
    }

    public void saveAlarmEventsListToDevice(HashMap<Integer, AlarmEventObj> alarmEvents) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput(GenericConstants.ALARM_EVENTS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(alarmEvents);
            oos.close();
            fos.close();
            // The cache takes the new map only after the write succeeds.
            alarmEventsHM = alarmEvents;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sorted by time of day.
     */
    public List<AlarmEventObj> getAlarmEventsOrderedList(HashMap<Integer, AlarmEventObj> alarmEvents) {
        List<AlarmEventObj> list = new ArrayList<>(alarmEvents.values());
        Collections.sort(list);
        return list;
    }

    public AlarmEventObj getAlarmEventObjByAlarmEventId(int alarmEventId, boolean reloadFromDevice) {
        return getAlarmEventsHM(reloadFromDevice).get(alarmEventId);
    }

    /**
     * Creates an alarm, or replaces the given one under its id, for the given station or, without
     * one, the kept station of the given alarm or else the last played station. Saves and
     * schedules it. Returns null when there is no station or saving fails.
     */
    public AlarmEventObj initOrUpdateExisintgAlarmEvent(int hour, int minute, List<Integer> weekDays, boolean isEnabled,
                                                        JsonResponsObj.StationInfo station, AlarmEventObj existingAlarmEvent) {
        try {
            String stationId;
            String stationName;
            // Editing without a new station keeps the existing alarm's station.
            if (station == null && existingAlarmEvent != null) {
                stationId = existingAlarmEvent.getStationId();
                stationName = existingAlarmEvent.getStationName();
            } else {
                if (station == null) {
                    station = GlobalSettings.getInstance().loadLastPlayedStation();
                }
                if (station == null) {
                    return null;
                }
                stationId = station.info.id;
                stationName = station.info.title;
            }

            HashMap<Integer, AlarmEventObj> alarmEvents = getAlarmEventsHM(false);
            int alarmEventId;
            if (existingAlarmEvent != null) {
                alarmEventId = existingAlarmEvent.getAlarmEventId();
                // The old broadcasts are cancelled with the codes stored in the existing object
                // before a new object takes its id.
                cancelAlarmIntents(null, existingAlarmEvent);
            } else {
                // Ids continue after the largest one: with keys {1, 4} the new id is 5, and with
                // no alarms it is 1.
                alarmEventId = alarmEvents.isEmpty() ? 1 : Collections.max(alarmEvents.keySet()) + 1;
            }

            AlarmEventObj alarmEvent = new AlarmEventObj(alarmEventId, isEnabled, stationId, stationName, hour, minute,
                    new ArrayList<>(weekDays));
            alarmEvents.put(alarmEventId, alarmEvent);
            // Scheduling comes before saving because it writes the request codes that the saved
            // map must hold for later cancels.
            scheduleAlarmEvent(alarmEvent);
            saveAlarmEventsListToDevice(alarmEvents);
            return alarmEvent;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cancels every scheduled broadcast of every alarm, then schedules the enabled ones again.
     */
    public void reloadAllAlarmEventsToAlarmManager(boolean reloadFromDevice) {
        HashMap<Integer, AlarmEventObj> alarmEvents = getAlarmEventsHM(reloadFromDevice);
        // Disabled alarms are only cancelled, which zeroes their stored codes, and are not
        // scheduled again.
        for (AlarmEventObj alarmEvent : alarmEvents.values()) {
            cancelAlarmIntents(null, alarmEvent);
            scheduleAlarmEvent(alarmEvent);
        }
        saveAlarmEventsListToDevice(alarmEvents);
    }

    public void printAllAlarmEvents() {
        for (AlarmEventObj alarmEvent : getAlarmEventsHM(false).values()) {
            LogHelper.d(TAG, alarmEvent.toString());
        }
    }

    public boolean isOneTimeAlarmEvent(AlarmEventObj alarmEvent) {
        return alarmEvent.getWeekDaysList() == null || alarmEvent.getWeekDaysList().isEmpty();
    }

    public void disableAlarmEventIfOneTime(int alarmEventId) {
        // Reads the file rather than the cache before changing the alarm.
        HashMap<Integer, AlarmEventObj> alarmEvents = getAlarmEventsHM(true);
        AlarmEventObj alarmEvent = alarmEvents.get(alarmEventId);
        if (alarmEvent != null && isOneTimeAlarmEvent(alarmEvent)) {
            alarmEvent.setEnabled(false);
            cancelAlarmIntents(null, alarmEvent);
            saveAlarmEventsListToDevice(alarmEvents);
        }
    }

    public void enableAlarmEventById(int alarmEventId) {
        HashMap<Integer, AlarmEventObj> alarmEvents = getAlarmEventsHM(false);
        AlarmEventObj alarmEvent = alarmEvents.get(alarmEventId);
        if (alarmEvent != null) {
            alarmEvent.setEnabled(true);
            cancelAlarmIntents(null, alarmEvent);
            scheduleAlarmEvent(alarmEvent);
            saveAlarmEventsListToDevice(alarmEvents);
        }
    }

    /**
     * True when the alarm's time, on one of its days (any day for a one-time alarm), lies at most
     * MAX_DELIVERY_DELAY_MS before now.
     */
    public boolean isAlarmEventTimeMatchesCurrentTime(AlarmEventObj alarmEvent) {
        long now = System.currentTimeMillis();
        // Yesterday is checked too, for alarms near midnight: an alarm at 23:58 seen at 00:03 is 5
        // minutes late against yesterday's date, whose weekday is then checked.
        for (int daysBack = 0; daysBack <= 1; daysBack++) {
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.setTimeInMillis(now);
            alarmTime.add(Calendar.DAY_OF_YEAR, -daysBack);
            alarmTime.set(Calendar.HOUR_OF_DAY, alarmEvent.getHour());
            alarmTime.set(Calendar.MINUTE, alarmEvent.getMinute());
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
            long delay = now - alarmTime.getTimeInMillis();
            boolean onItsDay = isOneTimeAlarmEvent(alarmEvent)
                    || alarmEvent.getWeekDaysList().contains(alarmTime.get(Calendar.DAY_OF_WEEK));
            if (delay >= 0 && delay <= MAX_DELIVERY_DELAY_MS && onItsDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules the snooze broadcast of the parent alarm the given minutes from now.
     */
    public void initAlarmSnoozeEvent(int parentAlarmEventId, String stationId, String stationName, int snoozeTimeInMinutes) {
        LogHelper.d(TAG, "snooze " + snoozeTimeInMinutes + " min for alarm " + parentAlarmEventId + ", station " + stationName);
        Intent intent = createAlarmIntent(ALARM_SNOOZE_EVENT_INTENT_ACTION, parentAlarmEventId, stationId);
        // Five minutes gives now plus 300000 ms; the long literal keeps the product in long
        // arithmetic. For parent alarm 3 the request code is 38, so a new snooze replaces the
        // pending one.
        setExactAlarm(System.currentTimeMillis() + snoozeTimeInMinutes * 60 * 1000L,
                PendingIntent.getBroadcast(App.getInstance(), getRequestCode(parentAlarmEventId, SNOOZE_SLOT), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Cancels the broadcasts scheduled for the alarm's days. A null context stands for the app.
     */
    public void cancelAlarmIntents(Context context, AlarmEventObj alarmEvent) {
        Context ctx = context != null ? context : App.getInstance();
        Intent intent = createAlarmIntent(ALARM_EVENT_INTENT_ACTION, alarmEvent.getAlarmEventId(), alarmEvent.getStationId());
        // Indexed by slot: 0 for the one-time alarm and 1 to 7 for the weekdays; 0 means nothing
        // is scheduled in that slot.
        int[] requestCodes = alarmEvent.getWeekDaysIntentIdsArray();
        for (int slot = 0; slot < requestCodes.length; slot++) {
            if (requestCodes[slot] != 0) {
                cancelPendingIntent(ctx, requestCodes[slot], intent);
                // Zeroed in place so later cancels skip the slot; the change persists only once
                // the caller saves the map.
                requestCodes[slot] = 0;
            }
        }
    }

    /**
     * Cancels whatever is scheduled for the alarm the received broadcast names.
     */
    public void cancelAlarmByIntent(Intent receivedIntent) {
        // The rebuilt intent has no extras, because PendingIntent lookup matches component, action
        // and request code and ignores extras.
        int alarmEventId = (Integer) receivedIntent.getExtras().get("alarmEventId");
        Intent intent = new Intent(App.getInstance(), CaltaZoEventsReceiver.class);
        intent.setAction(receivedIntent.getAction());
        // Covers slots 0 to 8, one-time, weekdays and snooze, but only codes scheduled with the
        // received action are found.
        for (int slot = 0; slot <= SNOOZE_SLOT; slot++) {
            cancelPendingIntent(App.getInstance(), getRequestCode(alarmEventId, slot), intent);
        }
    }

    private void scheduleAlarmEvent(AlarmEventObj alarmEvent) {
        if (!alarmEvent.isEnabled()) {
            return;
        }
        Intent intent = createAlarmIntent(ALARM_EVENT_INTENT_ACTION, alarmEvent.getAlarmEventId(), alarmEvent.getStationId());
        // A one-time alarm uses slot 0, which matches any day; a weekly alarm uses its day numbers
        // as slots.
        List<Integer> slots = isOneTimeAlarmEvent(alarmEvent) ? Collections.singletonList(0) : alarmEvent.getWeekDaysList();
        for (int slot : slots) {
            int requestCode = getRequestCode(alarmEvent.getAlarmEventId(), slot);
            // Indexes up to 7 are written here, so the array needs at least eight entries.
            alarmEvent.getWeekDaysIntentIdsArray()[slot] = requestCode;
            setExactAlarm(getNextOccurrenceInMS(alarmEvent.getHour(), alarmEvent.getMinute(), slot, System.currentTimeMillis()),
                    PendingIntent.getBroadcast(App.getInstance(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * The first time after now at the given hour and minute, on the given day of the week, or on
     * any day for day 0.
     */
    static long getNextOccurrenceInMS(int hour, int minute, int dayOfWeek, long now) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // For 07:30 on day 2 (Monday) with now a Wednesday at 08:00, it steps from Wednesday 07:30
        // through each day to the next Monday 07:30; day 0 stops at the first time after now.
        while (next.getTimeInMillis() <= now || (dayOfWeek != 0 && next.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }

    private static int getRequestCode(int alarmEventId, int slot) {
        // Alarm 3 gives 30 for one-time, 32 for Monday and 38 for snooze, since slots 0 to 8 fit
        // in the last digit.
        return alarmEventId * 10 + slot;
    }

    private Intent createAlarmIntent(String action, int alarmEventId, String stationId) {
        Intent intent = new Intent(App.getInstance(), CaltaZoEventsReceiver.class);
        intent.setAction(action);
        // Boxed as Integer, which cancelAlarmByIntent casts back when reading the extra.
        intent.putExtra("alarmEventId", Integer.valueOf(alarmEventId));
        intent.putExtra("stationId", stationId);
        return intent;
    }

    private void cancelPendingIntent(Context context, int requestCode, Intent intent) {
        // FLAG_NO_CREATE returns null when nothing matches, so cancelling an empty slot creates
        // nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // The PendingIntent is cancelled as well, so later FLAG_NO_CREATE lookups no longer
            // find it.
            pendingIntent.cancel();
        }
    }

    private void setExactAlarm(long triggerAtMillis, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle still fires during Doze; RTC_WAKEUP wakes the
        // device at the wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
