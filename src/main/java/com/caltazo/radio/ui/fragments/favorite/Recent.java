/*
 * Shows recently played stations from the device store, each labelled "Today" or with the whole
 * number of days since it was added. onViewCreated and refreshData both copy the stored map into a
 * response object and pass it to handleDataFetched. handleDataFetched ignores that argument, reads
 * the store again and builds the list from it. Each item gets its added time as its weight before
 * the list is sorted with the items' own ordering. refreshData also clears the recents refresh
 * flag in GlobalSettings.
 */
package com.caltazo.radio.ui.fragments.favorite;

import android.os.Bundle;
import android.view.View;

import com.caltazo.radio.R;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.utils.GlobalSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Recent extends BaseFavoritePage {

    /**
     * This method will build an instance of  this Class
     */
    public static Recent newInstance() {
        final Bundle args = new Bundle();
        final Recent fragment = new Recent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * AbstractPage Methods
     */
    @Override
    public AbstractPage.eFragType getPageType() {
        return AbstractPage.eFragType.RECENT;
    }

    /**
     * The json argument is not read; the list always comes from the device store.
     */
    public void handleDataFetched(final JsonResponsObj json) {
        // Only primaryItems is cleared, and secondaryItems is passed on as it stands.
        primaryItems.clear();
        try {
            final HashMap<String, JsonResponsObj.StationInfo> recentStations = GlobalSettings.getInstance().loadRecentFromDevice();
            final ArrayList<JsonResponsObj.StationInfo> stations = new ArrayList<>(recentStations.values());

            // now is read once, so every item is measured against the same moment.
            long now = System.currentTimeMillis();

            for (final JsonResponsObj.StationInfo station : stations) {
                try {
                    String secondaryLabel = "Today";

                    long elapsed = (now - station.timeAdded);
                    // toDays truncates. For example, 36 hours elapsed gives 1 and the label "1
                    // Days ago", while 23 hours gives 0 and keeps "Today", as does any negative
                    // elapsed time.
                    int days = (int) TimeUnit.MILLISECONDS.toDays(elapsed);
                    if (days > 0) {
                        secondaryLabel = String.valueOf(days) + " Days ago";
                    }
                    final BaseDataItemWrapper listItem = new BaseDataItemWrapper(station.info.title, secondaryLabel, station.info.imgLogo500, R.drawable.watch_recents_icon, "1", station.info.id, -1);
                    // The weight is the added time, and it is the value the sort below can order
                    // by.
                    listItem.setWeight(station.timeAdded);
                    primaryItems.add(listItem);
                } catch (final Exception e) {
                }
            }
            Collections.sort(primaryItems);
            showListPage(AbstractPage.eFragType.RECENT, false, false, primaryItems, secondaryItems, null, null);
            hidePreLoader();
        } catch (final Exception e) {
            e.printStackTrace();
        }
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
    protected void onViewCreated(View rootView) {

        final HashMap<String, JsonResponsObj.StationInfo> recentStations = GlobalSettings.getInstance().loadRecentFromDevice();
        // The placeholder depends only on whether the store is empty; the list is still built
        // below.
        if (recentStations.isEmpty()) {
            showPlaceHolderContent(R.drawable.sad_face, "Nothing listened yet", "Your most recently listened stations will be saved here.");
        } else {
            hidePlaceHolder();
        }
        final JsonResponsObj json = new JsonResponsObj();

        for (final JsonResponsObj.StationInfo station : recentStations.values()) {
            final JsonResponsObj.Station st = new JsonResponsObj.Station();
            st.id = station.info.id;
            st.title = station.info.title;
            st.regionId = station.info.region_id;
            st.cityId = station.info.city_id;
            st.genres = station.info.genres;
            st.imgLogo = station.info.imgLogo100;
            // Each stored entry is copied into a station using its 100-size logo, but
            // handleDataFetched reads the store itself and uses the 500-size logo.
            json.stations.push(st);
        }

        handleDataFetched(json);
    }

    @Override
    public void refreshData(boolean animated) {
        final HashMap<String, JsonResponsObj.StationInfo> recentStations = GlobalSettings.getInstance().loadRecentFromDevice();

        if (recentStations.isEmpty()) {
            showPlaceHolderContent(R.drawable.sad_face, "Nothing listened yet", "Your most recently listened stations will be saved here.");
        } else {
            hidePlaceHolder();
        }

        /**
         * Simulate server side response
         */
        final JsonResponsObj json = new JsonResponsObj();
        for (final JsonResponsObj.StationInfo station : recentStations.values()) {
            try {
                // Each copy is guarded here, unlike in onViewCreated, so one bad entry does not
                // stop the refresh.
                final JsonResponsObj.Station st = new JsonResponsObj.Station();
                st.id = station.info.id;
                st.title = station.info.title;
                st.regionId = station.info.region_id;
                st.cityId = station.info.city_id;
                st.genres = station.info.genres;
                st.imgLogo = station.info.imgLogo100;
                json.stations.push(st);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        try {
            handleDataFetched(json);
            /** Set Recents Refreshed */
            GlobalSettings.getInstance().setRefreshRecentsPageRequired(false);

            /** Hide the preloader only while the favorites screen is visible */
            if (getActivity() instanceof MainActivity) {
                final MainActivity mainActivity = (MainActivity) getActivity();
                // handleDataFetched has already hidden the preloader when it succeeded; this hides
                // it again only when the favorites screen is visible.
                if (mainActivity.isCurrentlyFavoriteVisible()) {
                    hidePreLoader();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageTitle() {
        return "Recents";
    }
}
