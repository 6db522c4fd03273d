/*
 * Keeps the user's favorite stations on the device and, for a signed-in user, mirrors each change
 * to the server. Every change loads the favorites map from GlobalSettings, edits it by station id,
 * saves the whole map back, and raises a shared flag that tells the favorites page to refresh.
 * Server calls go through a UserUrlTask whose parameter is a comma-joined string that includes the
 * user's email and password, and GlobalSettings is told to take favorites from the server on the
 * next load. One lazily created instance holds the refresh flag, so callers must go through
 * getInstance to see the same value. Failures are caught and printed, leaving the saved state as
 * far as it got.
 */
package com.caltazo.radio.utils;

import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.model.JsonResponsObj.StationInfo;
import com.caltazo.radio.tasks.UserUrlTask;

import java.util.HashMap;

public class FavManager {
    /**
     * Set true after each add, remove or clear, and stays true until a caller resets it through
     * the setter.
     */
    private boolean isRefreshFavoritesPageRequired = false;

    private static FavManager instance;

    /**
     * Lazily creates the single shared instance on first call and returns that same instance
     * afterwards.
     */
    public static FavManager getInstance() {
        if (null == instance) {
            instance = new FavManager();
        }
        return instance;
    }

    /**
     * Adds the last played station, reduced by convertToMinifiedStationInfo, under its id; adding
     * an id that is already present replaces the entry and its time.
     */
    public void addStationToFavorites() {
        boolean isUserSignedIn = UserInfo.getInstance().isUserSignedIn();
        try {
            HashMap<String, StationInfo> favoriteStations = GlobalSettings.getInstance().loadFavoriteFromDevice();
            StationInfo lastPlayedStation = GlobalSettings.getInstance().loadLastPlayedStation();
            StationInfo stationInfo = GenericUtils.getInstance().convertToMinifiedStationInfo(lastPlayedStation);
            if (stationInfo != null) {
                // The time of adding is set here, replacing the time copied from the played
                // station.
                stationInfo.timeAdded = System.currentTimeMillis();
                favoriteStations.put(stationInfo.info.id, stationInfo);
                GlobalSettings.getInstance().saveFavoriteToDevice(favoriteStations);
                getInstance().setRefreshFavoritesPageRequired(true); // update favorites page when it will be displayed
            }

            if (isUserSignedIn) { // Add station to favorites on the server
                // Marks the server list as the one to load next, so the favorites page takes the
                // server's copy.
                GlobalSettings.getInstance().setLoadFavoriteStationsFromServer(true);
                // The parameter is the station id, email and password joined by commas, in that
                // order.
                new UserUrlTask(null, ApiConsts.USER_ADD_STATION_TO_FAVORITES_API_KEY,
                        lastPlayedStation.info.id + "," +
                                UserInfo.getInstance().loadUserInfo().email + "," +
                                UserInfo.getInstance().loadUserInfo().pass).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isRefreshFavoritesPageRequired() {
        return isRefreshFavoritesPageRequired;
    }

    /**
     * Looks the id up in a freshly loaded map on every call; any failure while loading is reported
     * as not favorite.
     */
    public boolean isStationFavorite(String id) {
        try {
            return GlobalSettings.getInstance().loadFavoriteFromDevice().containsKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Send the favorite stations stored on device to the server to be merged with the user's favorites there
    public void mergeUserStations() {
        boolean isUserSignedIn = UserInfo.getInstance().isUserSignedIn();
        try {
            // Each device favorite id is followed by '^', so two ids give "a^b^" with a trailing
            // separator and an empty map gives an empty string; HashMap iteration gives the ids in
            // no set order.
            String stationsIds = "";
            HashMap<String, StationInfo> loadFavoriteFromDevice = GlobalSettings.getInstance().loadFavoriteFromDevice();
            for (StationInfo stationInfo : loadFavoriteFromDevice.values()) {
                stationsIds += stationInfo.info.id + "^";
            }

            if (isUserSignedIn) {
                String paramValue = UserInfo.getInstance().loadUserInfo().email + "," +
                        UserInfo.getInstance().loadUserInfo().pass;
                // The parameter is "1", the email, the password and the id list, joined by commas
                // in that order.
                new UserUrlTask(null, "UMS", "1,"
                        + paramValue + ","
                        + stationsIds).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the device copy; no server request is sent, whatever the sign-in state.
     */
    public void removeAllStationsFromFav() {
        try {
            HashMap<String, StationInfo> favoriteStations = GlobalSettings.getInstance().loadFavoriteFromDevice();
            favoriteStations.clear();
            GlobalSettings.getInstance().saveFavoriteToDevice(favoriteStations);
            setRefreshFavoritesPageRequired(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Will remove the station with id: stationIdToDelete. If stationIdToDelete is null, will try to remove the current station,
    */
    public void removeStationFromFavorites(String stationIdToDelete) {
        boolean isUserSignedIn = UserInfo.getInstance().isUserSignedIn();
        try {
            HashMap<String, StationInfo> favoriteStations = GlobalSettings.getInstance().loadFavoriteFromDevice();
            // A null id means the last played station, whose id is read before removal and also
            // sent to the server.
            if (stationIdToDelete == null) {
                StationInfo lastPlayedStation = GlobalSettings.getInstance().loadLastPlayedStation();
                stationIdToDelete = lastPlayedStation.info.id;
            }
            // Removing an id that is not present leaves the map as it was, but it is still saved,
            // the flag raised and, when signed in, the server request sent.
            favoriteStations.remove(stationIdToDelete);
            GlobalSettings.getInstance().saveFavoriteToDevice(favoriteStations);
            getInstance().setRefreshFavoritesPageRequired(true); // update favorites page when will be displayed

            if (isUserSignedIn) { // remove station from favorites on our server
                GlobalSettings.getInstance().setLoadFavoriteStationsFromServer(true);
                new UserUrlTask(null, ApiConsts.USER_REMOVE_STATION_FROM_FAVORITES_API_KEY,
                        stationIdToDelete + "," +
                                UserInfo.getInstance().loadUserInfo().email + "," +
                                UserInfo.getInstance().loadUserInfo().pass).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the add, remove and clear methods and by whoever shows the favorites page.
     */
    public void setRefreshFavoritesPageRequired(boolean refreshFavoritesPageRequired) {
        isRefreshFavoritesPageRequired = refreshFavoritesPageRequired;
    }

}
