/*
 * Builds prefixed log tags that fit the 23-character limit and writes messages to the Android log
 * at a chosen level, joining the message parts and an optional stack trace; it can also log the
 * device's available memory.
 */
package com.caltazo.radio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.caltazo.radio.App;

public class LogHelper {
    private static final String LOG_PREFIX = "myradio_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // The prefix and name together may take 23 characters, which leaves 15 for the name;
        // longer names keep only 14. For example, InAppPurchaseManager (20 characters) becomes
        // myradio_InAppPurchaseM (22 characters).
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Dont use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Verbose messages are discarded because the body is empty.
     */
    public static void v(String tag, Object... messages) {
    }

    public static void d(String tag, Object... messages) {
        log(tag, android.util.Log.DEBUG, null, messages);
    }

    public static void i(String tag, Object... messages) {
        log(tag, android.util.Log.INFO, null, messages);
    }

    public static void w(String tag, Object... messages) {
        log(tag, android.util.Log.WARN, null, messages);
    }

    public static void e(String tag, Object... messages) {
        log(tag, android.util.Log.ERROR, null, messages);
    }

    public static void w(String tag, Throwable tr, Object... messages) {
        log(tag, android.util.Log.WARN, tr, messages);
    }

    public static void e(String tag, Throwable tr, Object... messages) {
        log(tag, android.util.Log.ERROR, tr, messages);
    }

    public static void log(String tag, int level, Throwable tr, Object... messages) {
        String msg;
        // A single message with no throwable is logged by its toString. Every other case joins all
        // parts with no separator and adds the stack trace after a newline.
        if (tr == null && messages != null && messages.length == 1) {
            msg = messages[0].toString();
        } else {
            // Build message string.
            StringBuilder sb = new StringBuilder();
            if (messages != null) for (Object msg2 : messages) {
                sb.append(msg2);
            }
            if (tr != null) {
                sb.append("\n").append(Log.getStackTraceString(tr));
            }
            msg = sb.toString();
        }

        Log.println(level, tag, msg);
    }

    public static void m(String tag){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The long division by 1048576 happens before the value becomes a double, so only whole
        // megabytes remain: 1573388288 bytes (1500.5 MB) gives 1500.0.
        double availableMegs = mi.availMem / 1048576L;

        String info = "available memo: "+availableMegs;
        log(tag, android.util.Log.WARN, null, info);

    }
}
