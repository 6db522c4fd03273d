/*
 * Shows search results as a single list. Both response handlers go through handleData. It builds
 * rows from higher results first and then stations, appends them to primaryItems and shows them as
 * a SEARCH list. The view's creation requests the detailed all-stations listing, and the title is
 * always "Search".
 */
package com.caltazo.radio.ui.fragments;

import android.view.View;

import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;

import java.util.ArrayList;

public class SearchPage extends BasePage {

	/**
	 * Holds only the rows built from the latest response.
	 */
	protected ArrayList<BaseDataItemWrapper> searchResults = new ArrayList<BaseDataItemWrapper>();

	private void handleData(JsonResponsObj json) {
		// Only searchResults is cleared here; primaryItems is not cleared before the new rows are
		// appended to it.
		searchResults.clear();

		for (JsonResponsObj.HigherResults higherResults : json.higherResults) {
			searchResults.add(new BaseDataItemWrapper(higherResults.name, higherResults.total + " stations",
					higherResults.image != null ? higherResults.image : "", R.drawable.shape, json.nextHRType, higherResults.id, -1));
		}

		for (JsonResponsObj.Station station : json.stations) {

			searchResults.add(new BaseDataItemWrapper(station.title, station.genres, station.imgLogo != null ? station.imgLogo : "", R.drawable.row_item_play,
					"1", station.id, -1));
		}
		// For example, 2 higher results and 5 stations append 7 rows, with the 2 higher results
		// first.
		primaryItems.addAll(searchResults);
		showListPage(AbstractPage.eFragType.SEARCH, false, true, primaryItems, secondaryItems, null, null);
	}

	@Override
	public AbstractPage.eFragType getPageType() {
		return AbstractPage.eFragType.SEARCH;
	}

	@Override
	public void handleDeepLinkJson(JsonResponsObj json) {
		handleData(json);
	}

	@Override
	public void handleFrontPageJson(JsonResponsObj json) {
		handleData(json);
	}

	@Override
	protected void onViewCreated(View view) {
		setNewParas(RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(), "1");
	}

	@Override
	public String getPageTitle() {
		return "Search";
	}

}
