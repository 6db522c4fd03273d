/*
 * Shows the user's favorite stations as a list, reading them from the device store or, for a
 * signed-in user whose favorites have not yet been pulled from the server, from a server request.
 * refreshData picks the source. The local path converts the stored map into a response object. The
 * server path answers through onJsonFetched, which saves a non-empty result to the device before
 * rendering it, so both paths end in handleDataFetched. handleDataFetched rebuilds the list and
 * clears the FavManager refresh flag, which onResume checks to decide whether to reload.
 */
package com.caltazo.radio.ui.fragments.favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caltazo.radio.R;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.ImageLoaderMgr;
import com.caltazo.radio.utils.StationsUtils;
import com.caltazo.radio.utils.UserInfo;

import java.util.HashMap;

/**
 * Extension Of The Abstract Page Class, Display All User Favorite Stations
 * <p>
 * Getting all data from local Data base if user not login or did not get
 * favorite from server after login
 */
public class Favorite extends BaseFavoritePage implements GetJsonFromUrlTask.onJsonFetchedListener {


    /**
     * Private Methods
     */
    private void loadFavoriteStationsFromLocal() {
        // The placeholder is set from the stored map before rendering, and handleDataFetched still
        // runs on an empty map, so the page shows an empty list under the placeholder. Any
        // exception is only printed.
        try {
            final HashMap<String, JsonResponsObj.StationInfo> favoriteStations = GlobalSettings.getInstance().loadFavoriteFromDevice();
            if (favoriteStations.isEmpty()) {
                showEmptyFavoritePlaceHolder();
            } else {
                hidePlaceHolder();
            }
            handleDataFetched(StationsUtils.getInstance().convertStationInfoHMtoStationsJsonResponse(favoriteStations));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFavoriteStationsFromServer() {
        final UserJsonRespons userInfo = UserInfo.getInstance().loadUserInfo();
        // The parameter string joins a leading "1" with the stored email and password using
        // commas, and this page is passed as the listener, so the answer arrives in onJsonFetched.
        final GetJsonFromUrlTask task = new GetJsonFromUrlTask(this, RequestType.USER_GET_FAVORITE_STATIONS.getRequestTypeId(), "1," + userInfo.email + "," + userInfo.pass, false);
        task.execute();
    }

    /**
     * This method will build an instance of this Class
     */
    public static Favorite newInstance() {
        // The page takes no arguments, so the bundle stays empty.
        final Bundle args = new Bundle();
        final Favorite fragment = new Favorite();
        fragment.setArguments(args);
        return fragment;
    }

    private void showEmptyFavoritePlaceHolder() {
        showPlaceHolderContent(R.drawable.sad_face, "Nothing saved yet.\n", "When you see a station you like you\ncan tap on the star to save it.\nAll your favorite stations will be saved here.");
    }

    /**
     * AbstractPage Methods
     */
    @Override
    public AbstractPage.eFragType getPageType() {
        return AbstractPage.eFragType.FAVORITES;
    }

    /**
     * Both lists are cleared first, so each call replaces the list rather than adding to it. Only
     * primaryItems is refilled, and secondaryItems is passed on empty.
     */
    public void handleDataFetched(final JsonResponsObj json) {

        secondaryItems.clear();
        primaryItems.clear();

        for (final JsonResponsObj.Station favorite : json.stations) {

            // An empty favCount or the literal text "null" becomes "0". For example, favCount "12"
            // gives a label of "12" followed by a space and the favorites string.
            String favorites = "0";
            if (!TextUtils.isEmpty(favorite.favCount)) {
                favorites = "null".equals(favorite.favCount) ? "0" : favorite.favCount;
            }
            final String secondaryLabel = favorites + " " + getString(R.string.favorites);

            final BaseDataItemWrapper listItem = new BaseDataItemWrapper(favorite.title, secondaryLabel, ImageLoaderMgr.fixImageURL(favorite.imgLogo, "500_500"), R.drawable.favoritescard_outline_icon, "1", favorite.id, -1);
            primaryItems.add(listItem);
        }
        showListPage(AbstractPage.eFragType.FAVORITES, false, false, primaryItems, secondaryItems, null, null);
        hidePreLoader();
        // Clearing the flag stops onResume from reloading until other code sets it again.
        FavManager.getInstance().setRefreshFavoritesPageRequired(false);
    }

    @Override
    public void handleDeepLinkJson(final JsonResponsObj json) {
        handleDataFetched(json);
    }

    @Override
    public void handleFrontPageJson(final JsonResponsObj json) {
        handleDataFetched(json);
    }

    @Override
    public void onJsonFetched(final JsonResponsObj json) {
        // A null response is ignored and the page is left as it was.
        if (json == null) return;

        try {
            // Station-by-id responses go to the parent handling and are not treated as a favorites
            // list.
            if (json.rTid != null && ApiConsts.STATION_BY_ID_REQUEST_TYPE_ID.equals(json.rTid)) {
                super.onJsonFetched(json);
                return;
            }

            if (json.stations != null) {
                // Any stations list, even an empty one, marks the server favorites as loaded, so
                // later refreshes read device data.
                GlobalSettings.getInstance().setLoadFavoriteStationsFromServer(false);

                if (!json.stations.isEmpty()) {
                    hidePlaceHolder();
                    // The server result is stored on the device and then converted back, so the
                    // list is built exactly as on the local path.
                    final HashMap<String, JsonResponsObj.StationInfo> favoritePlaceHM = StationsUtils.getInstance().convertStationsJsonToStationInfoHM(json);
                    GlobalSettings.getInstance().saveFavoriteToDevice(favoritePlaceHM);
                    handleDataFetched(StationsUtils.getInstance().convertStationInfoHMtoStationsJsonResponse(favoritePlaceHM));
                } else {
                    // An empty list is rendered first to clear old items, and then the placeholder
                    // is shown.
                    handleDataFetched(json);
                    showEmptyFavoritePlaceHolder();
                }
            } else {
                // With no stations list, only the placeholder changes; the list and the
                // server-load flag are left untouched, and exceptions below are swallowed.
                showEmptyFavoritePlaceHolder();
            }
        } catch (final Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FavManager.getInstance().isRefreshFavoritesPageRequired()) {
            refreshData(true);
        }
    }

    @Override
    protected void onViewCreated(View rootView) {
        refreshData(true);
    }

    @Override
    public void refreshData(boolean animated) {

        // The server is asked only when all three conditions hold, so refreshData(false) always
        // reads device data.
        if (UserInfo.getInstance().isUserSignedIn() && GlobalSettings.getInstance().isLoadFavoriteStationsFromServer() && animated) {
            loadFavoriteStationsFromServer();
        } else {
            loadFavoriteStationsFromLocal();
        }
    }

    @Override
    public String getPageTitle() {
        return "Favorites";
    }
}
