/*
 * Shows the countries tab as a drill-down list. When the view is first created, it requests the
 * all-countries listing. Front-page responses turn each country into a row showing its station
 * count. Deep-link responses list stations as primary rows and, in some cases, sub-locations as
 * secondary rows, under a heading built from the response. The title stays fixed at the first
 * stack level and follows pageTitle below it.
 */
package com.caltazo.radio.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;
import com.caltazo.radio.utils.GenericUtils;

public class CountriesPage extends BasePage {

	public static CountriesPage newInstance() {
		Bundle args = new Bundle();

		CountriesPage page = new CountriesPage();
		page.setArguments(args);
		return page;
	}

	@Override
	protected void onViewCreated(View view) {
		// The initial request is pushed only when the stack is empty, so an existing stack is left
		// as it is when the view is created again.
		if (getStack().isEmpty()) {
			setNewParas(RequestType.ALL_COUNTRIES_REQUEST_TYPE_ID.getRequestTypeId(), "1");
		}
	}

	@Override
	public AbstractPage.eFragType getPageType() {
		return AbstractPage.eFragType.COUNTRIES;
	}

	@Override
	public void handleDeepLinkJson(JsonResponsObj json) {
		// Higher results are listed only in portrait, and neither for region listings nor for
		// country listings other than the countries named below
		if (!GenericUtils.getInstance().isLandscape() && !RequestType.STATIONS_BY_REGION_REQUEST_TYPE_ID.getRequestTypeId().equals(json.rTid)
				&& !(RequestType.STATIONS_BY_COUNTRY_REQUEST_TYPE_ID.getRequestTypeId().equals(json.rTid)
				&& !json.title.contains("United States") && !json.title.contains("Australia") && !json.title.contains("Canada")
				&& !json.title.contains("Israel"))) {
			// Each sub-location becomes a secondary row with the shape drawable, the response's
			// nextHRType, its own id and the icon from getNextLocationHrIcon; a null image becomes
			// "".
			for (JsonResponsObj.HigherResults higherResults : json.higherResults) {
				secondaryItems.add(new BaseDataItemWrapper(higherResults.name, higherResults.total, higherResults.image != null ? higherResults.image : "",
						R.drawable.shape, json.nextHRType, higherResults.id, getNextLocationHrIcon()));
			}
		}

		for (JsonResponsObj.Station station : json.stations) {
			// Stations become primary rows with the play drawable, "1" and -1; for example, a
			// portrait response with 3 stations and 2 higher results gives 3 primary and 2
			// secondary rows.
			primaryItems.add(new BaseDataItemWrapper(station.title, station.genres, station.imgLogo != null ? station.imgLogo : "", R.drawable.row_item_play,
					"1", station.id, -1));
		}
		String verticalTitle = null;
		if (json != null) {
			verticalTitle = json.title;
		}
		// The title goes through getHorizontalListTitle before it is joined into the subtitle
		// "Search through the different <hrName> of <title>".
		verticalTitle = getHorizontalListTitle(verticalTitle);
		showListPage(AbstractPage.eFragType.LOCATION, false, true, primaryItems, secondaryItems, json.hrName, "Search through the different " + json.hrName + " of "
				+ verticalTitle);
		hidePreLoader();
	}

	@Override
	public void handleFrontPageJson(JsonResponsObj json) {
		for (JsonResponsObj.HigherResults higherResults : json.higherResults) {
			// Each country's subtitle appends " stations" to its total, so a total of 12 shows as
			// "12 stations".
			primaryItems.add(new BaseDataItemWrapper(higherResults.name, higherResults.total + " stations", higherResults.image != null ? higherResults.image
					: "", R.drawable.shape, json.nextHRType, higherResults.id, -1));
		}

		// The heading and subtitle are null here, unlike deep-link pages.
		showListPage(AbstractPage.eFragType.LOCATION, false, true, primaryItems, secondaryItems, null, null);
		hidePreLoader();
	}

	@Override
	public String getPageTitle() {
		// The first level, with one stack entry (or none yet, when the page is selected before it
		// is created), always shows the fixed title; deeper levels use pageTitle.
		if (getStack() == null || getStack().size() == 1) {
			return "Countries";
		}
		return pageTitle;
	}

}
