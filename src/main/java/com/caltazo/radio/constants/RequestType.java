package com.caltazo.radio.constants;

import java.util.HashMap;

/**
 * Lists server request types, each with an id string, a flag for whether its response is cached, a
 * cache lifetime in minutes and a cap on cached objects. A static block indexes every constant by
 * its id in allRequestTypes, and getAllRequestTypes returns that live map.
 * getCacheTTLInMiliSeconds converts the lifetime from minutes to milliseconds.
 */
public enum RequestType {

    /**
     * Lifetimes are written as products of minutes: 60 * 24 * 7 = 10080 is one week, 60 * 24 is
     * one day, 60 * 24 * 3 is three days and 60 * 5 = 300 is five hours.
     */
    STATION_BY_ID_REQUEST_TYPE_ID("1", true, 60 * 24 * 7, 50),
    STATIONS_BY_COUNTRY_REQUEST_TYPE_ID("2", true, 60 * 24, 20),
    ALL_GENRES_REQUEST_TYPE_ID("3", true, 60 * 24 * 3, 20),
    STATIONS_BY_REGION_REQUEST_TYPE_ID("4", true, 60 * 24, 20),
    STATIONS_BY_CITY_REQUEST_TYPE_ID("5", true, 60 * 24, 20),
    STATIONS_FEATURED_REQUEST_TYPE_ID("36", true, 60, 20),
    ALL_COUNTRIES_REQUEST_TYPE_ID("8", true, 60 * 24 * 3, 20),
    STATIONS_ALL_DETAILED("35", true, 60 * 24 * 3, 20),
    ALL_MUSIC_GENRES_REQUEST_TYPE_ID("13", true, 60 * 24 * 3, 20),
    ALL_NEWS_GENRES_REQUEST_TYPE_ID("14", true, 60 * 24 * 3, 20),
    ALL_SPORTS_GENRES_REQUEST_TYPE_ID("15", true, 60 * 24 * 3, 20),
    ALL_TALK_GENRES_REQUEST_TYPE_ID("16", true, 60 * 24 * 3, 20),
    /**
     * Types that are not cached carry a lifetime of 0, yet USER_GET_FAVORITE_STATIONS keeps an
     * object cap of 20 while the other three use 0.
     */
    USER_GET_FAVORITE_STATIONS("GF", false, 0, 20),
    USER_GET_LOCATION("UGL", true, 60 * 5, 50),
    USER_ADD_FEEDBACK("UAF", false, 0, 0),
    UPDATE_STATION_STATE("USS", false, 0, 0),
	USER_GET_RECENTS("UGR", false, 0, 0),
    /**
     * DEFAULT uses the id "-1", which no other constant shares, with a one-hour lifetime.
     */
    DEFAULT("-1", true, 60, 20); // DEFAULT
    
    String requestTypeId;
    boolean cacheResponse;
    int cacheTTLInMinutes;
    int maxObjectsInCache;

    RequestType(String requestTypeId, boolean cacheResponse, int cacheTTLInMinutes, int maxObjectsInCache){
        this.requestTypeId = requestTypeId;
        this.cacheResponse = cacheResponse;
        this.cacheTTLInMinutes = cacheTTLInMinutes;
        this.maxObjectsInCache = maxObjectsInCache;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public getters
    ///////////////////////////////////////////////////////////////////////////

    /**
     * All request types by their request type id
     */
    private static HashMap<String, RequestType> allRequestTypes = new HashMap<>();
    public static HashMap<String, RequestType> getAllRequestTypes(){
        return allRequestTypes;
    }
    static {
        // Ids must be unique, because a duplicate id would make the later constant replace the
        // earlier one in the map.
        RequestType[] types = values();
        for (RequestType type : types)
            allRequestTypes.put(type.getRequestTypeId(), type);
    }

    public long getCacheTTLInMiliSeconds() {
        // The product is computed in int and only then widened to long. The largest lifetime here,
        // 10080 minutes, gives 604,800,000 ms, which fits, but any lifetime above about 35,791
        // minutes would overflow.
        return this.cacheTTLInMinutes * 1000 * 60;
    }

    public int getCacheTTLInMinutes() {
        return cacheTTLInMinutes;
    }

    public int getMaxObjectsInCache(){
        return maxObjectsInCache;
    }

    public String getRequestTypeId() {
        return requestTypeId;
    }

    public boolean isCacheResponse() {
        return cacheResponse;
    }
}
