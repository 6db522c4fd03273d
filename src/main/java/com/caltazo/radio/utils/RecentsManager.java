/*
 * Keeps a capped set of recently played stations, keyed by station id and stored through
 * GlobalSettings, and evicts the entries with the earliest timeAdded to make room for a new one.
 */
package com.caltazo.radio.utils;

import com.caltazo.radio.constants.GenericConstants;
import com.caltazo.radio.model.JsonResponsObj;

import java.util.HashMap;
import java.util.Map;

public class RecentsManager {

    private static RecentsManager instance = null;
    public static RecentsManager getInstance() {

        if (instance == null) {
            instance = new RecentsManager();
        }
        return instance;
    }

    /**
     * Removes the entry with the smallest timeAdded, then recurses until the map holds fewer than
     * MAX_NUM_OF_RECENTS, so it always leaves room for one addition. When times tie, the first
     * entry in HashMap iteration order goes; on an empty map it only removes the absent key 0.
     */
    private void removeOldestRecents(HashMap<String, JsonResponsObj.StationInfo> recentStationsInfoHashMap) {

        String oldesRecentId = "0";
        long oldesTimeAdded = Long.MAX_VALUE;

            for (Map.Entry<String,JsonResponsObj.StationInfo > entry : recentStationsInfoHashMap.entrySet()) {
                final String key = entry.getKey();
                final JsonResponsObj.StationInfo stationInfo = entry.getValue();

                if(stationInfo.timeAdded < oldesTimeAdded){
                    oldesRecentId = key;
                    oldesTimeAdded = stationInfo.timeAdded;
                }
            }

        recentStationsInfoHashMap.remove(oldesRecentId);

        if(recentStationsInfoHashMap.size() >= GenericConstants.MAX_NUM_OF_RECENTS){
            removeOldestRecents(recentStationsInfoHashMap);
        }

    }

    public void addStationToRecents(JsonResponsObj.StationInfo stationInfo) {

        HashMap<String,JsonResponsObj.StationInfo> recentStationsInfoHashMap =
                GlobalSettings.getInstance().loadRecentFromDevice();

        // Trimming happens before the station's own id is removed, so re-adding a station that is
        // already listed can leave the map one entry below the cap.
        if(recentStationsInfoHashMap.size() >= GenericConstants.MAX_NUM_OF_RECENTS){
            removeOldestRecents(recentStationsInfoHashMap);
        }

        // Sets timeAdded on the caller's object itself.
        stationInfo.timeAdded = System.currentTimeMillis();

        recentStationsInfoHashMap.remove(stationInfo.info.id);

        JsonResponsObj.StationInfo miniStationInfo = GenericUtils.getInstance().convertToMinifiedStationInfo(stationInfo);
        // When minifying returns null, nothing is saved, including the trimming above.
        if(miniStationInfo != null) {
            recentStationsInfoHashMap.put(miniStationInfo.info.id, miniStationInfo);

            GlobalSettings.getInstance().saveRecentToDevice(recentStationsInfoHashMap);
        }

    }
}
