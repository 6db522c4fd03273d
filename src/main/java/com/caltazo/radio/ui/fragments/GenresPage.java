/*
 * Shows the genres tab. Each time the view is created, it requests the all-genres listing. In
 * portrait, the front page combines the genre list with fixed category rows for music, news,
 * sports and talk; in landscape it shows the genre list alone. Deep-link responses show either
 * stations or sub-genres, never both. The title depends on the stack depth and on whether the top
 * stack entry is a genre-type request.
 */
package com.caltazo.radio.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;
import com.caltazo.radio.utils.GenericUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class GenresPage extends BasePage {

	public static GenresPage newInstance() {
		Bundle args = new Bundle();

		GenresPage page = new GenresPage();
		page.setArguments(args);
		return page;
	}

	@Override
	protected void onViewCreated(View view) {
		// There is no empty-stack check, unlike the countries page, so every view creation calls
		// setNewParas with the all-genres request.
		setNewParas(RequestType.ALL_GENRES_REQUEST_TYPE_ID.getRequestTypeId(), "1");
	}

	@Override
	public AbstractPage.eFragType getPageType() {
		return AbstractPage.eFragType.GENRES;
	}

	@Override
	public void handleDeepLinkJson(JsonResponsObj json) {
		// Stations take precedence: higher results are listed only when there are no stations, and
		// an empty list is shown when both are empty.
		if (!json.stations.isEmpty()) {
			for (JsonResponsObj.Station station : json.stations) {
				primaryItems.add(new BaseDataItemWrapper(station.title, station.genres, station.imgLogo, R.drawable.row_item_play, "1", station.id, -1));
			}
		} else if (!json.higherResults.isEmpty()) {

			for (JsonResponsObj.HigherResults hr : json.higherResults) {
				primaryItems.add(new BaseDataItemWrapper(hr.name, hr.total + " " + getString(R.string.Stations), hr.image, R.drawable.shape, json.nextHRType,
						hr.id, -1));
			}
		}
		// A new empty list is passed as the second list, so deep-link pages show a single list.
		showListPage(AbstractPage.eFragType.GENRES, false, true, primaryItems, new ArrayList<BaseDataItemWrapper>(), null, null);
		hidePreLoader();
	}

	@Override
	public void handleFrontPageJson(JsonResponsObj json) {
		for (JsonResponsObj.HigherResults subHr : getStubHeaderItems()) {
			// Stub rows have an empty subtitle and image and a -1 drawable; the request type id
			// goes where other rows pass nextHRType, and "1" goes where they pass an item id.
			primaryItems.add(new BaseDataItemWrapper(subHr.name, "", "", -1, subHr.id, "1", subHr.customImage));
		}

		for (JsonResponsObj.HigherResults hr : json.higherResults) {
			secondaryItems.add(new BaseDataItemWrapper(hr.name, hr.total + " " + getString(R.string.Stations), hr.image, R.drawable.shape, json.nextHRType, hr.id,
					hr.customImage));
		}

		// secondaryItems (the genres) is passed as the first list and primaryItems (the stub
		// categories) as the second, under the BROWSE heading and sub text.
		showListPage(AbstractPage.eFragType.GENRES, false, true, secondaryItems, primaryItems, getString(R.string.BROWSE), getString(R.string.genre_page_sub_text));
		hidePreLoader();
	}

	@Override
	public String getPageTitle() {
		if (getStack() == null || getStack().size() == 1) {
			return "Genres";
		}
		// isGenreTypePage looks at the top stack entry; for example, a news genres request on top
		// gives getHorizontalListTitle(pageTitle) + " Genres".
		if (isGenreTypePage()) {
			// We want the format to be 'News Genres'
			return getHorizontalListTitle(pageTitle) + " Genres";
		}
		return pageTitle;
	}

	private LinkedList<JsonResponsObj.HigherResults> getStubHeaderItems() {
		LinkedList<JsonResponsObj.HigherResults> stubHrs = new LinkedList<JsonResponsObj.HigherResults>();

		try {
			// In landscape, no stubs are built and the returned list is empty.
			if (!GenericUtils.getInstance().isLandscape()) {
				JsonResponsObj.HigherResults musicItem = new JsonResponsObj.HigherResults();
				musicItem.name = getString(R.string.genre_type_music);
				musicItem.id = RequestType.ALL_MUSIC_GENRES_REQUEST_TYPE_ID.getRequestTypeId();
				musicItem.customImage = R.drawable.music_slider;

				JsonResponsObj.HigherResults newsItem = new JsonResponsObj.HigherResults();
				newsItem.name = getString(R.string.genre_type_news);
				newsItem.id = RequestType.ALL_NEWS_GENRES_REQUEST_TYPE_ID.getRequestTypeId();
				newsItem.customImage = R.drawable.news_slider;

				JsonResponsObj.HigherResults sportsItem = new JsonResponsObj.HigherResults();
				sportsItem.name = getString(R.string.genre_type_sports);
				sportsItem.id = RequestType.ALL_SPORTS_GENRES_REQUEST_TYPE_ID.getRequestTypeId();
				sportsItem.customImage = R.drawable.sports_slider;

				JsonResponsObj.HigherResults talkItem = new JsonResponsObj.HigherResults();
				talkItem.name = getString(R.string.genre_type_talk);
				talkItem.id = RequestType.ALL_TALK_GENRES_REQUEST_TYPE_ID.getRequestTypeId();
				talkItem.customImage = R.drawable.talks_slider;

				// The order of these adds sets the display order: music, news, sports, talk.
				stubHrs.add(musicItem);
				stubHrs.add(newsItem);
				stubHrs.add(sportsItem);
				stubHrs.add(talkItem);
			}
		} catch (Exception e) {
			// Because the adds come after all four items are built, a failure while building them
			// is logged and leaves the list empty.
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		return stubHrs;
	}

	private boolean isGenreTypePage() {
		// The first level never counts, even when its request matches.
		if (getStack().size() > 1) {
			String peekId = getStack().peek().first;

			// Only the talk, music and news requests match; a sports request on top falls through
			// to the plain pageTitle.
			if (peekId.equals(RequestType.ALL_TALK_GENRES_REQUEST_TYPE_ID.getRequestTypeId())
					|| peekId.equals(RequestType.ALL_MUSIC_GENRES_REQUEST_TYPE_ID.getRequestTypeId())
					|| peekId.equals(RequestType.ALL_NEWS_GENRES_REQUEST_TYPE_ID.getRequestTypeId())) {
				return true;
			}
		}
		return false;
	}
}
