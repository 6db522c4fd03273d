/*
 * Gathers app-wide helpers: station search scoring, trimming a station down to the fields kept in
 * favorites, clipboard and toast output, store links, resource URIs, and screen metrics for grid
 * layout. One lazily created instance caches the screen size in dp and the landscape flag after
 * their first successful read, and holds a per-session flag so the rating prompt is evaluated at
 * most once. The rating decision combines days since first use, the number of times the app was
 * used, and days since the rating dialog was last seen, all read from DataCollectionManager. Most
 * methods catch exceptions, report them to Crashlytics and return a default value.
 */
package com.caltazo.radio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.GenericConstants;
import com.caltazo.radio.custom_ui.TypefaceTextView;
import com.caltazo.radio.model.DataCollectorObj;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.RatingActivity;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GenericUtils {
    private static final String TAG = LogHelper.makeLogTag(GenericUtils.class);
    private static GenericUtils instance;

    /**
     * The protected constructor limits creation to getInstance, this package and subclasses.
     */
    protected GenericUtils() {
    }

    public static GenericUtils getInstance() {
        if (null == instance) {
            instance = new GenericUtils();
        }
        return instance;
    }

    private Boolean isShouldTryShowRatingForThisSession = true; // kept for the whole session so showing the rating window is tried only once
    /**
     * Width and height in dp, filled only after a successful measure; null means not measured yet.
     */
    private int[] mScreenDimensions = null;
    /**
     * Null until the resource has been read once; a failed read leaves it null so the next call
     * tries again.
     */
    private Boolean mIsLandscape = null;

    /**
     * Finds this process's name by matching the current pid in the running process list; returns
     * null when no entry matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo p : runningProcesses) {
            if (p.pid == Process.myPid()) {
                return p.processName;
            }
        }
        return null;
    }

    // Return the weight of query string in specific field string
    private double getSearchWeightForFieldValue(String searchStr, String fieldStr, double maxWeight) {
        // An exact case-insensitive match scores twice maxWeight, a substring match scores
        // maxWeight, and no match or a null field scores 0; with maxWeight 50, "rock" against
        // "Rock" gives 100 and against "Classic Rock" gives 50.
        double weight = 0;
        if (fieldStr != null) {
            fieldStr = fieldStr.toLowerCase();
            searchStr = searchStr.toLowerCase();
            if (fieldStr.contains(searchStr)) {
                if (fieldStr.equals(searchStr)) {
                    weight = 2 * maxWeight;
                } else {
                    weight = maxWeight;
                }
            }
        }
        return weight;
    }

    /**
     * Copies only id, title, both logo URLs, favorite count and timeAdded into a new StationInfo,
     * which is the form stored in favorites; a null input gives null.
     */
    public JsonResponsObj.StationInfo convertToMinifiedStationInfo(JsonResponsObj.StationInfo supersizedStationInfo) {
        JsonResponsObj.StationInfo stationInfoMinified = null;
        if (supersizedStationInfo != null) {
            stationInfoMinified = new JsonResponsObj.StationInfo();
            stationInfoMinified.info.id = supersizedStationInfo.info.id;
            stationInfoMinified.info.title = supersizedStationInfo.info.title;
            stationInfoMinified.info.imgLogo100 = supersizedStationInfo.info.imgLogo100;
            stationInfoMinified.info.imgLogo500 = supersizedStationInfo.info.imgLogo500;
            stationInfoMinified.info.favCount = supersizedStationInfo.info.favCount;
            stationInfoMinified.timeAdded = supersizedStationInfo.timeAdded;
        }
        return stationInfoMinified;
    }

    /**
     * Puts plain text labelled "text" on the clipboard and, when asked, shows a short toast
     * centered on screen echoing the copied text.
     */
    public void copyToClipboard(String contentToCopy, boolean isShowNotification) {
        ClipboardManager clipboard =
                (ClipboardManager) App.getInstance().getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text",
                contentToCopy);
        clipboard.setPrimaryClip(clip);
        if (isShowNotification) {
            Toast toast = Toast.makeText(App.getInstance().getApplicationContext(), "Copied " + contentToCopy, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    public Uri generateURIForStation(String contentID) {
        // Builds the app's own link scheme with the station id as the sid query value.
        return Uri.parse("app://caltazo/app/?sid=" + contentID);
    }

    public int getDaysPassedSinceTwoDates(long startTime, long endTime) {
        // Returns whole days between two epoch-millisecond times, or 0 when either time is not
        // positive or the end is not after the start.
        int days = 0;
        if (startTime > 0 && endTime > 0) {
            long diffInMillis = endTime - startTime;
            if (diffInMillis > 0) {
                try {
                    // TimeUnit conversion truncates, so 36 hours gives 1 day and 48 hours gives 2.
                    days = (int) TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
        return days;
    }

    public String getDeviceInformation() {
        try {
            // Upper-cased manufacturer, model and product with the SDK level, joined by
            // underscores, such as MAKER_MODEL_28_PRODUCT; on failure an empty string is returned.
            return Build.MANUFACTURER.toUpperCase() + "_" + Build.MODEL.toUpperCase() + "_" + Build.VERSION.SDK_INT + "_" + Build.PRODUCT.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getGridLayoutNumOfResultsInRow() {
        // Columns are the dp width divided by 160 and truncated: 360 dp gives 2 and 800 dp gives
        // 5; an unknown size (-1) keeps the default of 2, while widths under 160 dp give 0.
        int numberOfColumns = 2;
        try {
            int[] screenDimensionsInDP = getScreenDimensions();
            if (screenDimensionsInDP != null && screenDimensionsInDP[0] > 0 && screenDimensionsInDP[1] > 0) {
                int allowedMinWidthInDP = 160;
                if (isLandscape()) {
                    numberOfColumns = (screenDimensionsInDP[0] / allowedMinWidthInDP);
                } else
                    numberOfColumns = (screenDimensionsInDP[0] / allowedMinWidthInDP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return numberOfColumns;
    }

    public int getNumOfDaysPassedSinceFirstUse() {
        int numOfDatysPassedSinceFirstUse = 0;
        try {
            // First-seen time comes from the collected usage data; when it is not positive the day
            // count comes out as 0.
            long firstSeenTime = DataCollectionManager.getInstance().getDataCollectorObj().getFirstSeenTime();
            long currentTimeInMillis = System.currentTimeMillis();
            numOfDatysPassedSinceFirstUse = getDaysPassedSinceTwoDates(firstSeenTime, currentTimeInMillis);
            LogHelper.d(TAG, "Total days since first use: " + numOfDatysPassedSinceFirstUse);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return numOfDatysPassedSinceFirstUse;
    }

    public int[] getScreenDimensions() { // return screen size in dp
        // After the first successful measure the cached array itself is returned, so every caller
        // shares it and a change made by one is seen by all.
        if (mScreenDimensions != null) {
            return mScreenDimensions;
        }
        // -1 marks an unknown size; on failure these values are returned and nothing is cached, so
        // the next call measures again.
        int[] screenDimensions = {-1, -1};
        try {
            WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics screenDensityPixels = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(screenDensityPixels);
            screenDimensions[0] = screenDensityPixels.widthPixels;
            screenDimensions[1] = screenDensityPixels.heightPixels;
            float  density = App.getInstance().getResources().getDisplayMetrics().density;
            // Dividing pixels by density and truncating gives dp: 1080 px at density 3.0 gives 360
            // dp.
            screenDimensions[0] = (int) (screenDimensions[0]/density);
            screenDimensions[1] = (int) (screenDimensions[1]/density);
            mScreenDimensions = screenDimensions;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        LogHelper.d(TAG, "Screen width: " + screenDimensions[0] + ", height: " + screenDimensions[1]);
        return screenDimensions;
    }

    // Measure how well the station is connected to the search query.
    // Each word of the query is looked up in the fields (title,genres,country,region,city); earlier fields have a higher maxWeight.
    // The weights of all matches are summed to calculate the total weight.
    public double getSearchResultWeight(JsonResponsObj.Station station, String query) {
        double weight = 0;
        try {
            double maxWeightForTitle = 50;
            double maxWeightForGenres = 40;
            double maxWeightForCountry = 30;
            double maxWeightForRegion = 20;
            double maxWeightForCity = 10;
            // Splits on single spaces and adds up the scores of each word over all five fields;
            // for "rock london" and a station titled "Rock FM" in city "London", with no other
            // field matching, "rock" gives 50 on title and "london" gives 2 × 10 = 20 on city, 70
            // in all; a null query or station ends in the catch and returns what was summed so
            // far.
            String[] queryArray = query.split(" ");
            for (String stringFromQueryArray : queryArray) {
                if (!stringFromQueryArray.isEmpty()) { // skip empty parts left by repeated spaces in the query
                    weight += getSearchWeightForFieldValue(stringFromQueryArray, station.title, maxWeightForTitle);
                    weight += getSearchWeightForFieldValue(stringFromQueryArray, station.genres, maxWeightForGenres);
                    weight += getSearchWeightForFieldValue(stringFromQueryArray, station.country, maxWeightForCountry);
                    weight += getSearchWeightForFieldValue(stringFromQueryArray, station.region, maxWeightForRegion);
                    weight += getSearchWeightForFieldValue(stringFromQueryArray, station.city, maxWeightForCity);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return weight;
    }

    public String getShortDayOfWeekByDayInt(int day) {
        // The short weekday array is indexed by Calendar day constants, where Calendar.SUNDAY is
        // 1; an index outside the array throws.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[day];
    }

    public Uri getUriToResource(@NonNull Resources resources,
                                @AnyRes int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/' +
                resources.getResourceTypeName(resId) + '/' +
                resources.getResourceEntryName(resId));
    }

    public void goToStore(Activity activityContext) {
        // Tries the market scheme first, which is handled by an installed store app.
        Uri uri = Uri.parse("market://details?id=" + activityContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Open the store page in a separate task that is not kept in the history
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activityContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            // No store app can handle the link, fall back to the
            // app page on the store website.
            activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("http://play.google.com/store/apps/details?id=" + activityContext.getPackageName())));
        }
    }

    public boolean isLandscape() {
        if (mIsLandscape != null) {
            return mIsLandscape;
        }
        boolean isLandscape = false;
        try {
            // Reads a boolean resource that resource qualifiers can set per configuration; the
            // value from the first successful read is returned on all later calls.
            isLandscape = App.getInstance().getResources().getBoolean(R.bool.is_landscape);
            mIsLandscape = isLandscape;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        LogHelper.d(TAG, "isLandscape: " + isLandscape);
        return isLandscape;
    }

    public boolean isShouldShowAppRatingWindow() {
        boolean shouldShow = false;
        try {
            // The first call in a session clears the flag before any check, so every later call
            // returns false, even when this one did not show the window or failed afterwards.
            if (!isShouldTryShowRatingForThisSession) {
                return shouldShow;
            } else
                isShouldTryShowRatingForThisSession = false;
            DataCollectorObj dataCollectorObj = DataCollectionManager.getInstance().getDataCollectorObj();
            if (!dataCollectorObj.isUserRatedApp()) {
                LogHelper.d(TAG, "user still didn't rate app, this.getNumOfDaysPassedSinceFirstUse: " + getNumOfDaysPassedSinceFirstUse() +
                        ", dataCollectorObj.getNumOfTimesAppUsed: " + dataCollectorObj.getNumOfTimesAppUsed());
                // Both the minimum days since first use and the minimum number of uses from
                // GenericConstants must be reached before the last-seen time is checked.
                if (getNumOfDaysPassedSinceFirstUse() >= GenericConstants.MINIMUM_DAYS_BETWEEN_FIRST_USE_TILL_NOW_FOR_RATING
                        && dataCollectorObj.getNumOfTimesAppUsed() >= GenericConstants.MINIMUM_NUM_OF_TIMES_APP_USE_FOR_RATING) {
                    int numOfDaysPassedSinceLastSawRatingDialog = getDaysPassedSinceTwoDates(dataCollectorObj.getLastTimeUserSawRatingDialog(), System.currentTimeMillis());
                    LogHelper.d(TAG, "numOfDaysPassedSinceLastSawRatingDialog: " + numOfDaysPassedSinceLastSawRatingDialog + ", dataCollectorObj.getLastTimeUserSawRatingDialog: " + dataCollectorObj.getLastTimeUserSawRatingDialog());
                    // A last-seen time of -1 means the dialog was never shown and passes without a
                    // day gap, while getDaysPassedSinceTwoDates would give 0 for it; otherwise the
                    // days since it was last seen must reach the minimum.
                    if (dataCollectorObj.getLastTimeUserSawRatingDialog() == -1 || (numOfDaysPassedSinceLastSawRatingDialog >= GenericConstants.MINIMUM_DAYS_BETWEEN_LAST_SAW_DIALOG_FOR_RATING)) {
                        shouldShow = true;
                    }
                }
            }
            LogHelper.d(TAG, "isShouldShowAppRatingWindow: " + shouldShow);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return shouldShow;
    }

    public void openRatingActivityIfRequired(Activity activityRef, PlaybackStateCompat playbackState) {
        try {
            if (activityRef == null) {
                LogHelper.e(TAG, "openRatingActivityIfRequired Activity is null");
                return;
            }

            // The rating check is evaluated last, so the once-per-session flag is used up only
            // while playback is in the playing state.
            if ((playbackState != null) && (PlaybackStateCompat.STATE_PLAYING == playbackState.getState()) && isShouldShowAppRatingWindow()) {
                Intent intent = new Intent(activityRef, RatingActivity.class);
                activityRef.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void showCustomToast(String messageToDisplay) {
        // Inflates R.layout.toast with no parent, sets the message on its tv_custom_toast view and
        // shows it as a long toast with the application context.
        Context context = App.getInstance().getApplicationContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toast toast = new Toast(App.getInstance().getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        View layout = li.inflate(R.layout.toast, null);
        ((TypefaceTextView) layout.findViewById(R.id.tv_custom_toast)).setText(messageToDisplay);
        toast.setView(layout);
        toast.show();
    }
}
