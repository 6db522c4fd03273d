/*
 * Picks the next station to play on shuffle. A suggestion comes first from the cached recommended
 * stations of the last played station, skipping every id already in the suggested set. Otherwise
 * it comes from a shuffled copy of the cached featured stations, consumed from the front. The
 * shared instance keeps both the suggested set and the featured queue for its whole life, so each
 * call narrows what later calls can return.
 */
package com.caltazo.radio.utils;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.JsonResponsObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton
 */
public class ShuffleManager {

    private static final String TAG = LogHelper.makeLogTag(ShuffleManager.class);
    private static ShuffleManager instance = null;
    /**
     * Null until first needed. After loading it is a queue of featured ids that only shrinks, and
     * it is not reloaded once it is empty.
     */
    private List<String> mRandomFeaturedStations = null;
    /**
     * Holds ids as integers, so every station id handled here must parse as an int; a parse
     * failure ends the call with null.
     */
    private HashSet<Integer> mAlreadySuggestedRadioStations = new HashSet<>();

    protected ShuffleManager() {
    }

    public static ShuffleManager getInstance() {
        if (instance == null) {
            instance = new ShuffleManager();
        }
        return instance;
    }

    /**
     * Suggests the next station id, first from the recommended stations of the last played station and
     * otherwise from the featured stations. Stations added to
     * {@link ShuffleManager#mAlreadySuggestedRadioStations} are not suggested again from the recommended ones.
     */
    public String getSuggestedStationId() {
        String chosenStationId = null;
        try {
            //Fill already suggested with the id of the current station
            JsonResponsObj.StationInfo info = GlobalSettings.getInstance().loadLastPlayedStation();
            // Marking the current station keeps the recommended pick from returning the station
            // that is already playing.
            if (info != null) {
                mAlreadySuggestedRadioStations.add(Integer.parseInt(info.info.id));
            }

            chosenStationId = getSuggestedStationIdFromRecommendedStations();

            if (chosenStationId == null) {
                // Featured picks are not checked against the suggested set, so a featured id can
                // repeat one handed out before.
                chosenStationId = getSuggestedStationFromFeaturedStations();
            }

            if (chosenStationId != null) {
                // Example: with current station 5, recommended stations 5, 7 and 9, and 7
                // suggested earlier, 9 is the only candidate; adding 9 here leaves the next call
                // none, so it falls back to featured.
                mAlreadySuggestedRadioStations.add(Integer.parseInt(chosenStationId));
            }

            LogHelper.d(TAG, "chosenStationId: " + chosenStationId);
            LogHelper.d(TAG, mAlreadySuggestedRadioStations.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
        return chosenStationId;
    }

    private String getSuggestedStationFromFeaturedStations() {
        String chosenStationId = null;
        // The featured list is loaded at most once, on the first call that needs it.
        if (mRandomFeaturedStations == null) {
            loadRandomFeaturedStationToSet();
        }

        if (mRandomFeaturedStations != null && mRandomFeaturedStations.size() > 0) {
            // Removing from the front hands out each featured id only once per load.
            chosenStationId = mRandomFeaturedStations.remove(0);
        }
        LogHelper.d(TAG, "Suggested station ID from Featured: " + chosenStationId);
        return chosenStationId;
    }

    private String getSuggestedStationIdFromRecommendedStations() {
        String chosenStationId = null;
        try {
            List<String> suggestedStationIds = new ArrayList<>();
            JsonResponsObj.StationInfo info = GlobalSettings.getInstance().loadLastPlayedStation();
            if (info != null) {
                JsonResponsObj savedStation = CacheManager.getInstance().getCachedJsonData(RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), info.info.id);
                if (savedStation != null && savedStation.stations != null && savedStation.stations.size() > 0) {
                    for (JsonResponsObj.Station station : savedStation.stations) {
                        if (!mAlreadySuggestedRadioStations.contains(Integer.parseInt(station.id))) {
                            suggestedStationIds.add(station.id);
                        }
                    }
                }
            }
            // Shuffling and then taking the first element picks evenly among the remaining
            // candidates.
            Collections.shuffle(suggestedStationIds);

            if (suggestedStationIds.size() > 0) {
                chosenStationId = suggestedStationIds.get(0);
            }
            LogHelper.d(TAG, "Suggested station ID from Recommended: " + chosenStationId);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }

        return chosenStationId;
    }

    private void loadRandomFeaturedStationToSet() {
        try {
            // The list is assigned before the cache is read, so even when the cache is empty or
            // throws it is non-null and no reload happens.
            mRandomFeaturedStations = new ArrayList<>();
            JsonResponsObj savedFeaturedStations = CacheManager.getInstance().getCachedJsonData(RequestType.STATIONS_FEATURED_REQUEST_TYPE_ID.getRequestTypeId(), "1");

            if (savedFeaturedStations != null && savedFeaturedStations.stations != null && savedFeaturedStations.stations.size() > 0) {
                for (JsonResponsObj.Station station : savedFeaturedStations.stations) {
                    mRandomFeaturedStations.add(station.id);
                }
            }
            Collections.shuffle(mRandomFeaturedStations);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

}
