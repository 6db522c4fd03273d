/*
 * Gathers preference-key fragments with their defaults and limits, event parameter names, a cap on
 * recents and the thresholds for the app-rating prompt. The static block puts each settings key
 * with its default into defaultValueHM, so a lookup by key yields a boxed Integer; the
 * alarm-events and sleep-timer keys get no default entry. Units differ from constant to constant:
 * seconds, minutes, milliseconds or a volume capped at 100.
 */
package com.caltazo.radio.constants;

import java.util.HashMap;

public class GenericConstants {

    //
    // Settings values key types
    //
    public static final String PRE_BUFFER_TIME_KEY = "pre_buffer_time_";

    public static final String BUFFER_SIZE_KEY = "buffer_size_";

    public static final String ALARM_VOLUME_KEY = "alarm_volume_";

    public static final String FADE_IN_DURATION_KEY = "_fade_in_duration";
    /**
     * 1500 ms is a 1.5 second fade-in.
     */
    public static final int FADE_IN_DURATION_DEFAULT_VALUE_MS = 1500;

    public static final String ALARM_FADE_IN_DURATION_KEY = "_alarm_fade_in_duration";
    /**
     * The alarm fade-in default and maximum are each given in two units, 15000 ms as 15 s and
     * 60000 ms as 60 s, so changing one value of a pair without the other lets the two disagree.
     */
    public static final int ALARM_FADE_IN_DURATION_DEFAULT_VALUE_MS = 15000;
    public static final int ALARM_FADE_IN_DURATION_DEFAULT_VALUE_SECONDS = 15;
    public static final int ALARM_FADE_IN_DURATION_MAX_VALUE_MS = 60000;
    public static final int ALARM_FADE_IN_DURATION_MAX_VALUE_SECONDS = 60;

    public static final String ALARM_EVENTS_KEY = "_alarm_events";
    public static final String SLEEP_TIMER_EVENT_KEY = "_sleep_timer_event";

    public static final int PRE_BUFFER_TIME_DEFAULT_VALUE_IN_SECONDS = 3;
    public static final int BUFFER_SIZE_DEFAULT_VALUE_IN_MINUTES = 15;
    public static final int ALARM_VOLUME_DEFAULT_VALUE = 60;
    public static final int ALARM_VOLUME_MAX_VALUE = 100;

    /**
     * The map is public and not final, and it stores values as Object, so readers must cast them
     * to Integer; both fade-in entries hold the millisecond values, not the seconds variants.
     */
    public static HashMap<String, Object> defaultValueHM = new HashMap<>();
    static {
        // Add all default values
        defaultValueHM.put(PRE_BUFFER_TIME_KEY,PRE_BUFFER_TIME_DEFAULT_VALUE_IN_SECONDS);
        defaultValueHM.put(BUFFER_SIZE_KEY,BUFFER_SIZE_DEFAULT_VALUE_IN_MINUTES);
        defaultValueHM.put(ALARM_VOLUME_KEY , ALARM_VOLUME_DEFAULT_VALUE);
        defaultValueHM.put(FADE_IN_DURATION_KEY , FADE_IN_DURATION_DEFAULT_VALUE_MS);
        defaultValueHM.put(ALARM_FADE_IN_DURATION_KEY , ALARM_FADE_IN_DURATION_DEFAULT_VALUE_MS);
    }

    //
    // Event params
    //
    public static final String PARAM_STATION_ID = "sid";
    public static final String PARAM_CONTEXT = "c";
    public static final String PARAM_ALARM_EVENT_ID = "aai";
    public static final String PARAM_CALL_TIME_IN_MS = "callTimeInMS";
    
    public static final String PARAM_CONTEXT_ALARM_EVENT_VALUE = "AE";

    //
    // History
    //
    public static final int MAX_NUM_OF_RECENTS = 50;

    //
    // App rating
    //
    public static final int MINIMUM_DAYS_BETWEEN_FIRST_USE_TILL_NOW_FOR_RATING = 3;
    /**
     * Together these set the rating-prompt thresholds: at least 3 days since first use, at least 5
     * uses and at least 2 days since the dialog was last shown.
     */
    public static final int MINIMUM_NUM_OF_TIMES_APP_USE_FOR_RATING = 5;
    public static final int MINIMUM_DAYS_BETWEEN_LAST_SAW_DIALOG_FOR_RATING = 2;

}
