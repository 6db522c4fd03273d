/*
 * Persists app-wide user settings in two stores: scalar values go in a private SharedPreferences
 * file named global_settings_prefs, and station collections are serialized with Java object
 * streams into private app files named after the *_KEY constants. Most load methods check a static
 * in-memory copy first and touch storage only when that copy is null. The matching save methods
 * write storage and then replace the copy, so later loads return what was saved without rereading.
 * getInstance opens the preferences, so it must run before any method that reads mPrefs. Failures
 * are caught and logged, and a failed load usually writes a default so the next read finds a valid
 * entry.
 */
package com.caltazo.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.constants.GenericConstants;
import com.caltazo.radio.model.JsonResponsObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class GlobalSettings {
    private static final String TAG = LogHelper.makeLogTag(GlobalSettings.class);
    /**
     * Both fields are static, so the one preferences handle and the one instance are shared by
     * every caller of getInstance.
     */
    private static GlobalSettings instance = null;
    private static SharedPreferences mPrefs;
    /**
     * Raised by saveRecentToDevice on every save attempt and lowered only through
     * setRefreshRecentsPageRequired.
     */
    private boolean isRefreshRecentsPageRequired = false;
    private boolean isRefreshExoplayerLoadControl = false;
    private boolean isLoadFavoriteStationsFromServer = false;

    public static final String FIRST_PAGE_KEY = "first_page_";
    /**
     * Cached first-page fragment name; null means it has not been read from preferences yet.
     */
    private static String last_First_page_settings_loaded = null;


    public static final String AUTO_START_MUSIC_KEY = "aurto_start_music_key"; //key to store the auto start music settings
    private static Boolean auto_start_last_ = null; //holds the auto start value last loaded from shared prefs


    public static final String TIME_TO_SHOW_SUGGEST_KEY = "ttssk_";
    public static final String FAVORITES_KEY = "favorites_key";
    public static final String LAST_STATION_PLAYED_KEY = "_last_page_key"; //stores the last played station
    public static final String RECENT_KEY = "_recent_stations";
    public static final String HAS_SEEN_FEEDBACK_POPUP = "hsfp_"; //use to identify if user was suggested with feedback
    public static final String IS_LOAD_FAVORITES_FROM_SERVER_KEY = "_is_lffs"; // (lffs == load favorites from server)
    public static final String LOCAL_STATIONS_KEY = "_local_stations_key";
    public static final String SEARCH_STATIONS_KEY = "_search_stations_key";

    /**
     * In-memory copies of the serialized files; null means "not loaded yet", which sends the next
     * load back to disk.
     */
    private static JsonResponsObj.StationInfo lastPlayedStation = null;
    private static String[] lastLocalParamsLoaded = null;
    private static HashMap<String, JsonResponsObj.StationInfo> lastRecentLoaded = null;
    private static HashMap<String, JsonResponsObj.StationInfo> lastFavorites = null;


    /**
     * Per-key cache for integer preferences, filled by both getIntPrefsValueByKey and
     * setIntPrefsValueByKey.
     */
    private static HashMap<String, Integer> intPrefsKeyValHM = new HashMap<>();

    private GlobalSettings() {
    }

    /**
     * Creates the instance on the first call, and opens the preferences whenever mPrefs is still
     * null. If opening throws, the exception is sent to Crashlytics and the instance is returned
     * with mPrefs still null.
     */
    public static GlobalSettings getInstance() {
        try {
            if (instance == null) {
                instance = new GlobalSettings();
            }

            if (mPrefs == null) {
                mPrefs = App.getInstance().getSharedPreferences("global_settings_prefs", Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * The empty map becomes the cache only after the write and both closes succeed, so on failure
     * both the file and the cached favorites stay as they were.
     */
    public void cleanFavoritesFromDevice() {
        try {
            //overwrite the file with empty hashmap.
            HashMap<String, JsonResponsObj.StationInfo> emptyFavorites = new HashMap<String, JsonResponsObj.StationInfo>();
            FileOutputStream fos = App.getInstance().openFileOutput(FAVORITES_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(emptyFavorites);
            oos.close();
            fos.close();

            lastFavorites = emptyFavorites;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The cache is checked first, so only the first call per key reads preferences. For example,
     * the first call for key "k" reads it with GenericConstants.defaultValueHM.get("k") as the
     * fallback and caches the result; later calls return the cached Integer.
     */
    public Integer getIntPrefsValueByKey(String key) {
        if (intPrefsKeyValHM != null && intPrefsKeyValHM.get(key) != null) {
            //check in cache first
            return intPrefsKeyValHM.get(key);
        }

        //load from shared prefs
        try {
            // SharedPreferences.getInt throws ClassCastException when the key holds a non-int
            // value, which lands in the catch below.
            int val = mPrefs.getInt(key, (Integer) GenericConstants.defaultValueHM.get(key));
            intPrefsKeyValHM.put(key, val);

        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading pref with key: " + key);
            // Writes the default over the bad entry and caches it, so the return below yields the
            // default.
            setIntPrefsValueByKey(key, (Integer) GenericConstants.defaultValueHM.get(key));
        }
        return intPrefsKeyValHM.get(key);
    }


    /**
     * A true in-memory flag short-circuits the read. Otherwise the stored value, false when
     * absent, is read on every call, because setLoadFavoriteStationsFromServer writes only to
     * preferences.
     */
    public boolean isLoadFavoriteStationsFromServer() {
        boolean isloaded = false;
        try {
            if (isLoadFavoriteStationsFromServer) {
                return isLoadFavoriteStationsFromServer;
            }
            isloaded = mPrefs.getBoolean(IS_LOAD_FAVORITES_FROM_SERVER_KEY, false);
        } catch (Exception e) {
            LogHelper.e("isLoadFavoriteStationsFromServer", "File " + IS_LOAD_FAVORITES_FROM_SERVER_KEY + " does not exists!");
        }
        return isloaded;
    }


    public boolean isRefreshExoplayerLoadControl() {
        return isRefreshExoplayerLoadControl;
    }

    public boolean isRefreshRecentsPageRequired() {
        return isRefreshRecentsPageRequired;
    }

    /**
     * Only the first read is cached; saveAutoStartSettings keeps the cache in step afterwards.
     */
    public boolean loadAutoStartSettings() {
        if (auto_start_last_ != null) {
            return auto_start_last_;
        }
        boolean is_auto_start = false;
        try {
            is_auto_start = mPrefs.getBoolean(AUTO_START_MUSIC_KEY, false);
            if (auto_start_last_ == null) {
                auto_start_last_ = is_auto_start;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_auto_start;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, JsonResponsObj.StationInfo> loadFavoriteFromDevice() {
        HashMap<String, JsonResponsObj.StationInfo> favoritesStations = new HashMap<String, JsonResponsObj.StationInfo>();

        // On a cache hit the shared cached map is returned and the new map built above is
        // discarded.
        if (lastFavorites != null) {
            return lastFavorites;
        }


        try {
            FileInputStream fis = App.getInstance().openFileInput(FAVORITES_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            favoritesStations = (HashMap<String, JsonResponsObj.StationInfo>) ois.readObject();
            ois.close();
            fis.close();

            if (lastFavorites == null) {
                lastFavorites = favoritesStations;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + FAVORITES_KEY + ", creating new with empty hashmap");
            // Saving the empty map also makes it the cache, but this call returns its own separate
            // empty map from above.
            saveFavoriteToDevice(new HashMap<String, JsonResponsObj.StationInfo>());
        }

        return favoritesStations;
    }

    public String loadFirstPageNameFromDevice() {
        if (last_First_page_settings_loaded != null) {
            return last_First_page_settings_loaded;
        }
        try {
            // Falls back to the LOCAL fragment's name when the key has never been written.
            last_First_page_settings_loaded = mPrefs.getString(FIRST_PAGE_KEY, FragmentType.LOCAL.getFragmentName());

        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + FIRST_PAGE_KEY);
            // Saving the default also fills the cache, so the return below yields the default name
            // rather than null.
            saveFirstPageNameToDevice(FragmentType.LOCAL.getFragmentName());
        }

        return last_First_page_settings_loaded;
    }


    /**
     * Not cached; false when the flag was never saved or the read fails.
     */
    public boolean loadHasSeenPopUpFeedback() {
        try {
            return mPrefs.getBoolean(HAS_SEEN_FEEDBACK_POPUP, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A file that holds a serialized null leaves the cache null, so every later call reads the
     * file again.
     */
    @SuppressWarnings("unchecked")
    public String[] loadLastLocalParams() {
        String[] lastLocalParams = null;

        if (lastLocalParamsLoaded != null) {
            return lastLocalParamsLoaded;
        }

        try {
            FileInputStream fis = App.getInstance().openFileInput(LOCAL_STATIONS_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            lastLocalParams = (String[]) ois.readObject();
            ois.close();
            fis.close();

            if (lastLocalParamsLoaded == null) {
                lastLocalParamsLoaded = lastLocalParams;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + LOCAL_STATIONS_KEY + ", creating new with null");
            // Writes a null object so the file exists and deserializes next time.
            saveLastLocalParams(null);
        }

        return lastLocalParams;
    }

    /**
     * Same caching rule as loadLastLocalParams: a stored null is never cached, so each call
     * rereads the file until a station is saved.
     */
    public JsonResponsObj.StationInfo loadLastPlayedStation() {
        JsonResponsObj.StationInfo station = null;

        if (lastPlayedStation != null) {
            return lastPlayedStation;
        }

        try {
            FileInputStream fis = App.getInstance().openFileInput(LAST_STATION_PLAYED_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            station = (JsonResponsObj.StationInfo) ois.readObject();
            ois.close();
            fis.close();

            //make sure these settings are stored in memory
            if (lastPlayedStation == null) {
                lastPlayedStation = station;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + LAST_STATION_PLAYED_KEY + ", creating new with NULL data");
            saveLastPlayedStation(null);
        }

        return station;
    }


    /**
     * -1 means no time has been saved yet or the read failed.
     */
    public long loadLastTimeUserWasSuggestedToSendFeedBack() {
        try {
            return mPrefs.getLong(TIME_TO_SHOW_SUGGEST_KEY, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    @SuppressWarnings("unchecked")
    public HashMap<String, JsonResponsObj.StationInfo> loadRecentFromDevice() {
        HashMap<String, JsonResponsObj.StationInfo> recentStations = new HashMap<String, JsonResponsObj.StationInfo>();

        if (lastRecentLoaded != null) {
            return lastRecentLoaded;
        }


        try {
            FileInputStream fis = App.getInstance().openFileInput(RECENT_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            recentStations = (HashMap<String, JsonResponsObj.StationInfo>) ois.readObject();
            ois.close();
            fis.close();

            if (lastRecentLoaded == null) {
                lastRecentLoaded = recentStations;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + RECENT_KEY + ", creating new with empty hashmap");
            saveRecentToDevice(new HashMap<String, JsonResponsObj.StationInfo>());
        }

        return recentStations;
    }

    /**
     * Not cached: every call deserializes the file again. On failure an empty list is saved and
     * the local empty list is returned.
     */
    @SuppressWarnings("unchecked")
    public LinkedList<JsonResponsObj.Station> loadSearchStations() {
        LinkedList<JsonResponsObj.Station> searchStations = new LinkedList<JsonResponsObj.Station>();

        try {
            FileInputStream fis = App.getInstance().openFileInput(SEARCH_STATIONS_KEY);
            ObjectInputStream ois = new ObjectInputStream(fis);
            searchStations = (LinkedList<JsonResponsObj.Station>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            LogHelper.e(TAG, "failed loading filename: " + SEARCH_STATIONS_KEY + ", creating new with empty list");
            saveSearchStations(new LinkedList<JsonResponsObj.Station>());
        }

        return searchStations;
    }

    /**
     * apply() queues the write asynchronously; the cache is updated right away, so loads see the
     * new value before it reaches disk.
     */
    public void saveAutoStartSettings(boolean auto_start) {
        try {
            mPrefs.edit().putBoolean(AUTO_START_MUSIC_KEY, auto_start).apply();
            auto_start_last_ = auto_start;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's map is cached by reference, so changes made to it after this call show up in
     * loadFavoriteFromDevice even without another save.
     */
    public void saveFavoriteToDevice(HashMap<String, JsonResponsObj.StationInfo> favStations) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput(FAVORITES_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(favStations);
            oos.close();
            fos.close();

            lastFavorites = favStations;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFirstPageNameToDevice(String fragmentName) {
        try {
            // The cache is set before the write, so it changes even if the preferences edit
            // throws.
            last_First_page_settings_loaded = fragmentName;
            mPrefs.edit().putString(FIRST_PAGE_KEY, fragmentName).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveHasSeenPopUpFeedback(boolean has_seen_popup) {
        try {
            mPrefs.edit().putBoolean(HAS_SEEN_FEEDBACK_POPUP, has_seen_popup).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing null stores a null object and clears the cache, so the next load reads the file
     * again.
     */
    public void saveLastLocalParams(String[] last_local) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput(LOCAL_STATIONS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(last_local);
            oos.close();
            fos.close();

            lastLocalParamsLoaded = last_local;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastPlayedStation(JsonResponsObj.StationInfo lastPlay) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput(LAST_STATION_PLAYED_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(lastPlay);
            oos.close();
            fos.close();

            lastPlayedStation = lastPlay;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveLastTimeUserWasSuggestedToSendFeedBack(long suggested_time) {
        try {
            mPrefs.edit().putLong(TIME_TO_SHOW_SUGGEST_KEY, suggested_time).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveRecentToDevice(HashMap<String, JsonResponsObj.StationInfo> recentStations) {
        try {
            // Set before the write, so the flag is raised even when writing the file fails.
            isRefreshRecentsPageRequired = true;

            FileOutputStream fos = App.getInstance().openFileOutput(RECENT_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(recentStations);
            oos.close();
            fos.close();

            lastRecentLoaded = recentStations;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No cache is kept, so loadSearchStations always reads what this wrote.
     */
    public void saveSearchStations(LinkedList<JsonResponsObj.Station> searchStations) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput(SEARCH_STATIONS_KEY, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(searchStations);
            oos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setIntPrefsValueByKey(String key, int val) {
        try {
            // The cache is updated first, so getIntPrefsValueByKey returns the new value even if
            // the preferences edit throws.
            intPrefsKeyValHM.put(key, val);
            mPrefs.edit().putInt(key, val).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only preferences are written; the in-memory isLoadFavoriteStationsFromServer field is left
     * untouched.
     */
    public void setLoadFavoriteStationsFromServer(boolean isloaded) {
        try {
            mPrefs.edit().putBoolean(IS_LOAD_FAVORITES_FROM_SERVER_KEY, isloaded).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshExoplayerLoadControl(boolean isRefreshExoplayerLoadControl) {
        this.isRefreshExoplayerLoadControl = isRefreshExoplayerLoadControl;
    }

    /**
     * The only way to lower the flag that saveRecentToDevice raises.
     */
    public void setRefreshRecentsPageRequired(boolean isRefreshRecentsPageRequired) {
        this.isRefreshRecentsPageRequired = isRefreshRecentsPageRequired;
    }
}
