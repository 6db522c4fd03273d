package com.caltazo.radio.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.TestLog;

import java.util.Locale;

/**
 * Location page; its first request asks for the user's location, and the country found drives
 * which stations are loaded.
 */
public class LocationPage extends BasePage {

	/**
	 * Starts true and is cleared the first time a front-page response takes the location branch,
	 * so that branch runs at most once per instance.
	 */
	private boolean isUserLocationRefreshRequired = true;

	public static LocationPage newInstance() {
		Bundle args = new Bundle();

		LocationPage page = new LocationPage();
		page.setArguments(args);
		return page;
	}

	@Override
	protected void onViewCreated(View view) {
		if (getStack().isEmpty()) {
			setNewParas(RequestType.USER_GET_LOCATION.getRequestTypeId(), "1");
		}
	}

	@Override
	public AbstractPage.eFragType getPageType() {
		return AbstractPage.eFragType.LOCATION;
	}

	/**
	 * Detects the user's country from the SIM card or, on non-CDMA phones, from the network.
	 * 
	 * @return The lowercase two-letter country code, or null if not found.
	 */
	public String getUserCountry(Context context) {
		try {
			// Any failure here, such as a missing service, is logged and ends in null.
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// Lowercasing with Locale.US keeps the result stable under locales with other case
			// rules, for example "US" becomes "us".
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is only used on non-CDMA phones
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void handleDeepLinkJson(JsonResponsObj json) {
		// Higher results are listed only in portrait, and neither for region listings nor for
		// country listings other than the countries named below
		if (!GenericUtils.getInstance().isLandscape() && !RequestType.STATIONS_BY_REGION_REQUEST_TYPE_ID.getRequestTypeId().equals(json.rTid)
				&& !(RequestType.STATIONS_BY_COUNTRY_REQUEST_TYPE_ID.getRequestTypeId().equals(json.rTid)
				&& !json.title.contains("United States") && !json.title.contains("Australia") && !json.title.contains("Canada")
				&& !json.title.contains("Israel"))) {
			for (JsonResponsObj.HigherResults higherResults : json.higherResults) {
				secondaryItems.add(new BaseDataItemWrapper(higherResults.name, higherResults.total, higherResults.image != null ? higherResults.image : "",
						R.drawable.shape, json.nextHRType, higherResults.id, getNextLocationHrIcon()));
			}
		}

		for (JsonResponsObj.Station station : json.stations) {
			// Each station is wrapped separately so a failing entry is logged and skipped without
			// dropping the rest.
			try {
				primaryItems.add(new BaseDataItemWrapper(station.title, station.genres, station.imgLogo != null ? station.imgLogo : "", R.drawable.row_item_play,
						"1", station.id, -1));
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		String verticalTitle = null;
		if (json != null) {
			verticalTitle = json.title;
		}
		verticalTitle = getHorizontalListTitle(verticalTitle);
		showListPage(AbstractPage.eFragType.LOCATION, false, true, primaryItems, secondaryItems, json.hrName, "Search through the different " + json.hrName + " of "
				+ verticalTitle);
		hidePreLoader();
		TestLog.log("BasePage " + getPageType() + " handleDeepLinkJson");
	}

	@Override
	public void handleFrontPageJson(final JsonResponsObj json) {
		// Taken when saved params exist and either the refresh already ran or the response carries
		// no country id. With nothing saved, or on the first response that has a country id, the
		// location branch runs.
		if (GlobalSettings.getInstance().loadLastLocalParams() != null && (!isUserLocationRefreshRequired || json == null || json.getUserLocation() == null || json.getUserLocation().getCountryId() == null)) {

			// Saved local params exist and no fresh user location is needed, so the data is shown directly.
			handleDeepLinkJson(json);
		} else {
			// Resolve the user's country and load its stations, falling back to the default params.

			isUserLocationRefreshRequired = false;

			final JsonResponsObj.UserLocation userLocation = json.userLocation;

			Runnable activityRunnable = new Runnable() {
				// Defaults used when the response has no usable location.
				private String countryId = "230";
				private String rTid = RequestType.STATIONS_BY_COUNTRY_REQUEST_TYPE_ID.getRequestTypeId();

				@Override
				public void run() {
					showListPage(AbstractPage.eFragType.LOCATION, false, true, primaryItems, secondaryItems, null, null);
					boolean isValidLocation = false;
					String countryName;
					// A country is used only when both its name and id are present; otherwise the
					// empty name selects the defaults.
					if (userLocation != null && userLocation.getCountryName() != null && userLocation.getCountryId() != null) {
						countryName = userLocation.getCountryName();
					} else {
						countryName = "";
					}

					if (!countryName.isEmpty()) {
						// Both branches pop the top stack entry once before setting the new
						// params.
						getStack().pop();
						// Here we set the country and put the stations by country list below
						isValidLocation = true;
						rTid = RequestType.STATIONS_BY_COUNTRY_REQUEST_TYPE_ID.getRequestTypeId();
						countryId = userLocation.getCountryId().toString();
						setNewParas(rTid, countryId);
						// Saved as {request type, country id}, which is what the first check in
						// handleFrontPageJson looks for.
						GlobalSettings.getInstance().saveLastLocalParams(new String[] { rTid, countryId });
						getNewData();
					}
					// The flag makes sure only one of the two branches runs.
					if (!isValidLocation) {
						getStack().pop();
						// No user location found, so the default params are used.
						setNewParas(rTid, countryId);
						GlobalSettings.getInstance().saveLastLocalParams(new String[] { rTid, countryId });
						getNewData();
						// The preloader is shown only on the default-params path.
						showPreLoader();
					}
				}

			};

			// Posted to the main thread, which owns the views, the lists and the stack it touches.
			new Handler(Looper.getMainLooper()).post(activityRunnable);

		}
		TestLog.log("BasePage " + getPageType() + " handleFrontPageJson");
	}

	@Override
	public String getPageTitle() {
		// No fixed first-level title here, unlike the other browse pages.
		return pageTitle;
	}

}
