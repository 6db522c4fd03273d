/*
 * Shows the featured stations list, whose request parameters are set only when the page's stack is
 * empty, so recreating the view does not request again. Responses given to handleFrontPageJson or
 * handleDeepLinkJson both go to handleDataFetched, which turns each station into a list item with
 * a headphone icon. The items are passed to showListPage as the first list, stacked in portrait
 * and not stacked in landscape.
 */
package com.caltazo.radio.ui.fragments.favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.ImageLoaderMgr;

public class Featured extends BasePage {

    /**
     * This method will build an instance of this Class
     */
    public static Featured newInstance() {
        final Bundle args = new Bundle();
        final Featured fragment = new Featured();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * AbstractPage Methods
     */
    @Override
    public AbstractPage.eFragType getPageType() {
        return AbstractPage.eFragType.FEATURE;
    }

    public void handleDataFetched(final JsonResponsObj json) {

        try {
            // indx counts only the items added successfully. If the first station throws, the next
            // station gets index 0 and shows the first station's genres.
            int indx = 0;

            for (final JsonResponsObj.Station feature : json.stations) {

                try {
                    String secondaryLabel = "0";
                    // The first featured station shows its genres instead of a favorites count
                    if (indx == 0) {
                        secondaryLabel = json.stations.get(0).genres;
                    } else if (!TextUtils.isEmpty(feature.favCount) && !"null".equals(feature.favCount)) {
                        secondaryLabel = feature.favCount;
                    }

                    final BaseDataItemWrapper listItem = new BaseDataItemWrapper(feature.title, secondaryLabel, ImageLoaderMgr.fixImageURL(feature.imgLogo, "500_500"), R.drawable.headphone_symbol, "1", feature.id, -1);
                    secondaryItems.add(listItem);
                    indx++;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            final boolean stacked = !GenericUtils.getInstance().isLandscape();
            showListPage(AbstractPage.eFragType.FEATURE, stacked, false, secondaryItems, primaryItems, null, null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // The preloader is hidden even when building the list failed.
        hidePreLoader();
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
        /** Don't fetch data Each time view recreated, only fetch when build new instance */
        if (getStack().isEmpty()) {
            // The featured request type is sent with the parameter "1".
            setNewParas(RequestType.STATIONS_FEATURED_REQUEST_TYPE_ID.getRequestTypeId(), "1");
        }
    }

    @Override
    public String getPageTitle() {
        return "Featured";
    }
}
