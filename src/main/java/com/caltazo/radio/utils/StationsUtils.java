/*
 * Converts favorite stations between a map of StationInfo keyed by station id and a stations
 * response. Both methods copy the same seven station fields plus the time added, in opposite
 * directions, so a field added to one mapping must be added to the other to survive a round trip.
 */
package com.caltazo.radio.utils;

import com.caltazo.radio.model.JsonResponsObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton
 *
 */
public class StationsUtils {

    private static StationsUtils instance = null;

    protected StationsUtils() {
    }

    public static StationsUtils getInstance() {
        if (instance == null) {
            instance = new StationsUtils();
        }
        return instance;
    }

    /**
     * Converts the favorites map to a stations response, sorted by the time each station was added.
     */
    public JsonResponsObj convertStationInfoHMtoStationsJsonResponse(HashMap<String, JsonResponsObj.StationInfo> stationFavMap) {
        JsonResponsObj result = new JsonResponsObj();

        // Null or empty input gives a new empty response, not null.
        if (stationFavMap == null || stationFavMap.isEmpty()) {
            LogHelper.d("StationsUtils", "convertStationInfoHMtoStationsJsonResponse Input Hashmap is null or empty");
            return result;
        }

        List<JsonResponsObj.StationInfo> handledValuesFavList = new ArrayList<>(stationFavMap.values());

        // Sorts ascending by timeAdded; every timeAdded must be non-null, because compareTo is
        // called on it.
        Collections.sort(handledValuesFavList, new Comparator<JsonResponsObj.StationInfo>() {
            @Override
            public int compare(JsonResponsObj.StationInfo lhs, JsonResponsObj.StationInfo rhs) {
                return lhs.timeAdded.compareTo(rhs.timeAdded);
            }
        });

        for (final JsonResponsObj.StationInfo stationFavFav : handledValuesFavList) {
            JsonResponsObj.Station item = new JsonResponsObj.Station();

            item.id = stationFavFav.info.id;
            item.title = stationFavFav.info.title;
            item.regionId = stationFavFav.info.region_id;
            item.cityId = stationFavFav.info.city_id;
            item.genres = stationFavFav.info.genres;
            item.imgLogo = stationFavFav.info.imgLogo100;
            item.favCount = stationFavFav.info.favCount;

            // Keeps the time added so the reverse conversion can restore it.
            item.timeAddedToFav = stationFavFav.timeAdded;

            // Items are pushed one by one in ascending timeAdded order.
            result.stations.push(item);
        }

        return result;
    }

    public HashMap<String, JsonResponsObj.StationInfo> convertStationsJsonToStationInfoHM(JsonResponsObj input) {
        HashMap<String, JsonResponsObj.StationInfo> result = new HashMap<>();

        // The input itself must be non-null; only its stations list is checked for null or empty.
        if (input.stations == null || input.stations.isEmpty()) {
            LogHelper.d("StationsUtils", "convertStationsJsonToStationInfoHM Input Hashmap is null or empty");
            return result;
        }

        for (JsonResponsObj.Station item : input.stations) {
            JsonResponsObj.StationInfo stationInfo = new JsonResponsObj.StationInfo();

            stationInfo.info.id = item.id;
            stationInfo.info.title = item.title;

            stationInfo.info.region_id = item.regionId;
            stationInfo.info.city_id = item.cityId;

            stationInfo.info.genres = item.genres;
            stationInfo.info.imgLogo100 = item.imgLogo;
            stationInfo.info.favCount = item.favCount;

            stationInfo.timeAdded = item.timeAddedToFav;

            // Keyed by station id, so when ids repeat only the last station with that id remains.
            result.put(stationInfo.info.id, stationInfo);
        }

        return result;
    }
}
