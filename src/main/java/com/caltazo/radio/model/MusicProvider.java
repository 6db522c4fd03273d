/*
 * Builds the media-browser tree and the playback metadata for a radio app. Browsing the root
 * returns a set of category folders, cached in rootMediaItems. Any other media ID has the form
 * "type,page" and is resolved in one of two ways: from favorites or recents saved on the device,
 * or by a GetJsonFromUrlTask fetch. The result becomes playable station items or browsable
 * sub-folders, delivered through OnLoadChildrenCallback. Voice search scores a shared static
 * station list against the query, fetches the chosen station by ID, saves it as the last played
 * station and signals OnSearchResultReadyCallback. Queue items, session metadata and the
 * mMusicListById entries are all built from that saved station.
 */
package com.caltazo.radio.model;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.caltazo.radio.R;
import com.caltazo.radio.VoiceSearchParams;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.MediaIDHelper;
import com.caltazo.radio.utils.StationsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MusicProvider {

	private static final String TAG = LogHelper.makeLogTag(MusicProvider.class);
	/**
	 * Station list that voice search scores; it is static, so every instance shares it. Once it is
	 * non-empty it is reused as-is for later searches.
	 */
	private static LinkedList<JsonResponsObj.Station> searchResultsStations = new LinkedList<JsonResponsObj.Station>();
	private MusicProviderSource mSource;
	/**
	 * Root folders built on the first root browse. Later root browses return this list instead of
	 * rebuilding it.
	 */
	private List<MediaBrowserCompat.MediaItem> rootMediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

	 /**
	  * Metadata keyed by media ID. retrieveMedia fills it and getMusic reads it; the concurrent
	  * map lets other threads read while it is being filled.
	  */
	 public final ConcurrentMap<String, MutableMediaMetadata> mMusicListById = new ConcurrentHashMap<>();

	/**
	 * Sorted by its long key. This class only hands the map out and clears it.
	 */
	private NavigableMap<Long, String> trackNamesByPositionHM = new TreeMap<>();

	enum State {
		NON_INITIALIZED, INITIALIZING, INITIALIZED
	}

	/**
	 * Volatile so that isInitialized sees the state written by the thread running retrieveMedia.
	 */
	private volatile State mCurrentState = State.NON_INITIALIZED;

	/**
	 * Copies each track and rewrites its media ID to the hierarchy-aware ID built from the
	 * categories. Queue IDs count up from 0 in iteration order.
	 */
	private static List<MediaSessionCompat.QueueItem> convertToQueue(
			Iterable<MediaMetadataCompat> tracks, String... categories) {
		List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
		int count = 0;
		for (MediaMetadataCompat track : tracks) {
			String hierarchyAwareMediaID = MediaIDHelper.createMediaID(track.getDescription().getMediaId(), categories);

			MediaMetadataCompat trackCopy = new MediaMetadataCompat.Builder(track)
					.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
					.build();

			MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(trackCopy.getDescription(),count++);
			queue.add(item);
		}
		return queue;
	}

	private void createBrowsableMediaItems(final OnLoadChildrenCallback callback, String mediaId, final List<MediaBrowserCompat.MediaItem> mediaItems, final Resources resources){
		// parts[0] is the request type ID and parts[1] is the page or ID passed on, so "5,1" gives
		// type "5", page "1". A media ID with no comma makes parts[1] throw
		// ArrayIndexOutOfBoundsException.
		final String[] parts = mediaId.split(",");


		// Favorites come from the device with no network call. A null or empty map leaves the
		// response null, so no items are added and the callback receives an empty list.
		if (parts[0].equals(RequestType.USER_GET_FAVORITE_STATIONS.getRequestTypeId())) {

			HashMap<String, JsonResponsObj.StationInfo> favoritesHM = GlobalSettings.getInstance().loadFavoriteFromDevice();

			JsonResponsObj favoritesJsonResponsObj = null;

			if(favoritesHM != null && !favoritesHM.isEmpty()) {
				StationsUtils stationsUtils = StationsUtils.getInstance();
				favoritesJsonResponsObj = stationsUtils.convertStationInfoHMtoStationsJsonResponse(favoritesHM);
			}

			jsonResponseObjToMediaItems(favoritesJsonResponsObj, mediaItems, resources, parts[0], parts[1]);
			callback.onMusicResultsReady(mediaItems);

		} else if (parts[0].equals(RequestType.USER_GET_RECENTS.getRequestTypeId())) {
			HashMap<String, JsonResponsObj.StationInfo> recentsHM  = GlobalSettings.getInstance().loadRecentFromDevice();

			JsonResponsObj recentsJsonResponsObj = null;

			if(recentsHM != null && !recentsHM.isEmpty()) {
				StationsUtils stationsUtils = StationsUtils.getInstance();
				recentsJsonResponsObj = stationsUtils.convertStationInfoHMtoStationsJsonResponse(recentsHM);
			}

			jsonResponseObjToMediaItems(recentsJsonResponsObj, mediaItems, resources, parts[0], parts[1]);
			callback.onMusicResultsReady(mediaItems);
		}
		else {
			// Every other type is fetched asynchronously, so getChildren returns the list before
			// it is filled and the caller must wait for the callback. A null response means the
			// callback is not called.
			new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {

				@Override
				public void onJsonFetched(JsonResponsObj jsonResponsObj) {

					if (jsonResponsObj != null) {
						jsonResponseObjToMediaItems(jsonResponsObj, mediaItems, resources, parts[0], parts[1]);
						callback.onMusicResultsReady(mediaItems);
					}

				}

			}, parts[0], parts[1]).execute();
		}

	}

	/**
	 * The local folder is added first, and only when local params were saved. Genres, countries,
	 * favorites, recents and featured follow, each with media ID "<type>,1".
	 */
	private void createBrowsableMediaItemsForRoot(List<MediaBrowserCompat.MediaItem> mediaItems,  Resources resources) {
		MediaBrowserCompat.MediaItem local = null;
		MediaBrowserCompat.MediaItem genres;
		MediaBrowserCompat.MediaItem countries;
		MediaBrowserCompat.MediaItem favorites;
		MediaBrowserCompat.MediaItem recents;
		MediaBrowserCompat.MediaItem featured;
		boolean addLocal = false;

		String[] localParams = GlobalSettings.getInstance().loadLastLocalParams();

		if(localParams != null) {
			addLocal = true;
			// Joins the first two saved params with a comma, so ["7","42"] gives "7,42".
			String mediaIdLocal = GlobalSettings.getInstance().loadLastLocalParams()[0] + "," + GlobalSettings.getInstance().loadLastLocalParams()[1];
			Uri iconUriLocal = GenericUtils.getInstance().getUriToResource(resources, R.drawable.navigation);
			local = createMediaItem(resources, mediaIdLocal, FragmentType.LOCAL.getFragmentName(), "", iconUriLocal, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
		}

		String mediaIdGenres = RequestType.ALL_GENRES_REQUEST_TYPE_ID.getRequestTypeId() + ",1";
		Uri iconUriGenres = GenericUtils.getInstance().getUriToResource(resources, R.drawable.genre_02);
		genres= createMediaItem(resources, mediaIdGenres, FragmentType.GENRES.getFragmentName(), "", iconUriGenres, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

		String mediaIdCountries = RequestType.ALL_COUNTRIES_REQUEST_TYPE_ID.getRequestTypeId() + ",1";
		Uri iconUriCountries = GenericUtils.getInstance().getUriToResource(resources, R.drawable.earth_globe_new);
		countries= createMediaItem(resources, mediaIdCountries, FragmentType.LOCATION.getFragmentName(), "", iconUriCountries, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

		String mediaIdFavorites = RequestType.USER_GET_FAVORITE_STATIONS.getRequestTypeId() + ",1";
		Uri iconUriFavorites = GenericUtils.getInstance().getUriToResource(resources, R.drawable.favorites_bottommenu);
		favorites = createMediaItem(resources, mediaIdFavorites, FragmentType.FAVORITES.getFragmentName(), "", iconUriFavorites, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

		String mediaIdRecents = RequestType.USER_GET_RECENTS.getRequestTypeId() + ",1";
		Uri iconUriRecents = GenericUtils.getInstance().getUriToResource(resources, R.drawable.clock);
		recents = createMediaItem(resources, mediaIdRecents, FragmentType.RECENTS.getFragmentName(), "", iconUriRecents, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

		String mediaIdFeatured = RequestType.STATIONS_FEATURED_REQUEST_TYPE_ID.getRequestTypeId() + ",1";
		Uri iconUriFeatured = GenericUtils.getInstance().getUriToResource(resources, R.drawable.trophy);
		featured = createMediaItem(resources, mediaIdFeatured, FragmentType.FEATURED.getFragmentName(), "", iconUriFeatured, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

		if(addLocal)
			mediaItems.add(local);
		mediaItems.add(genres);
		mediaItems.add(countries);
		mediaItems.add(favorites);
		mediaItems.add(recents);
		mediaItems.add(featured);

		// Keeps a copy for getChildren, so later root browses skip this rebuild.
		rootMediaItems.addAll(mediaItems);

	}

	private MediaBrowserCompat.MediaItem createMediaItem(Resources resources, String mediaId, String title, String subTitle, Uri icon, int flags){
		MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
				.setMediaId(mediaId)
				.setTitle(title)
				.setSubtitle(subTitle)
				.setIconUri(icon)
				.build();

		return new MediaBrowserCompat.MediaItem(description, flags);
	}

	private void jsonResponseObjToMediaItems(JsonResponsObj jsonResponsObj, List<MediaBrowserCompat.MediaItem> mediaItems, Resources resources, String mdType, String nextPage){

		// A null response, such as an empty favorites or recents map, adds nothing.
		if(jsonResponsObj == null)
			return;

		MediaDescriptionCompat description;
		MediaBrowserCompat.MediaItem mediaItem;
		MediaDescriptionCompat.Builder builder;
		Uri itemIconUri;

		Uri iconUri = GenericUtils.getInstance().getUriToResource(resources, R.drawable.placeholder_img);

		LinkedList<JsonResponsObj.Station> stations = jsonResponsObj.stations;

		// Stations become playable items when the list is non-empty, unless mdType is "2" and
		// nextPage is "230". In that case, or when there are no stations, higherResults become
		// browsable folders.
		if((stations != null && !stations.isEmpty()) && (!mdType.equals("2") || !nextPage.equals("230"))){

			for (JsonResponsObj.Station station : jsonResponsObj.stations) {
				// A non-empty logo path is appended to the server base taken from the
				// caltazo.server system property, which has a built-in default. Otherwise the
				// placeholder drawable is used.
				itemIconUri = station.imgLogo != null && !station.imgLogo.isEmpty() ? Uri.parse(System.getProperty("caltazo.server", "https://static.stations.example") + station.imgLogo) : iconUri;

				builder = new MediaDescriptionCompat.Builder()
						.setMediaId(station.id)
						.setTitle(station.title)
						.setSubtitle(station.genres)
						.setIconUri(itemIconUri);

				description = builder.build();
				mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
				mediaItems.add(mediaItem);
			}
		}
		else{
			LinkedList<JsonResponsObj.HigherResults> higherResults = jsonResponsObj.higherResults;

			if((higherResults != null && !higherResults.isEmpty())){

				for (JsonResponsObj.HigherResults higherResult : jsonResponsObj.higherResults) {
					itemIconUri = higherResult.image != null && !higherResult.image.isEmpty() ? Uri.parse(System.getProperty("caltazo.server", "https://static.stations.example") + higherResult.image) : iconUri;

					// The subtitle is the total, a space, then the Stations string resource.
					String subTitle = higherResult.total + " " + resources.getString(R.string.Stations);

					// The media ID "nextHRType,id" makes a later browse of this folder re-enter
					// createBrowsableMediaItems with parts[0] set to nextHRType and parts[1] set
					// to id.
					builder = new MediaDescriptionCompat.Builder()
							.setMediaId(jsonResponsObj.nextHRType + "," + higherResult.id)
							.setTitle(higherResult.name)
							.setSubtitle(subTitle)
							.setIconUri(itemIconUri);

					description = builder.build();
					mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
					mediaItems.add(mediaItem);
				}
			}
		}

	}

    /**
     * Fetches page 1 of the featured stations and plays the first one. A null or empty response
     * does nothing, so the callback never fires.
     */
    private void playFeaturedStation(final OnSearchResultReadyCallback callback){
		new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {
			@Override
			public void onJsonFetched(JsonResponsObj jsonResponsObj) {
				if (jsonResponsObj != null) {
					if(jsonResponsObj.stations != null && !jsonResponsObj.stations.isEmpty()) {
						JsonResponsObj.Station station = jsonResponsObj.stations.get(0);
						playStationById(station.id, callback);
					}
				}

			}
		}, RequestType.STATIONS_FEATURED_REQUEST_TYPE_ID.getRequestTypeId(), "1").execute();
    }

    /**
     * Saves the fetched station as the last played station before signalling. getCurrentQueue and
     * getCurrentStationMetaData read that saved station. A null response skips both the save and
     * the callback.
     */
    private void playStationById(String stationId, final OnSearchResultReadyCallback callback){
        new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {
            @Override
            public void onJsonFetched(JsonResponsObj jsonResponsObj) {

                if (jsonResponsObj != null) {
                    GlobalSettings.getInstance().saveLastPlayedStation(jsonResponsObj.stationInfo);
					callback.onSearchResultReady();
                }

            }
        }, RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), stationId).execute();
    }

	/**
	 * Runs retrieveMedia on the calling thread, then reports true even when no station was loaded.
	 */
	public void retrieveMediaAsync(final Callback callback) {
		retrieveMedia();
		callback.onMusicCatalogReady(true);
	}

	public void retrieveMediaAsync(){
		retrieveMedia();
	}

	/**
	 * Synchronized so that concurrent calls do not interleave state changes. The state becomes
	 * INITIALIZED after the first item is stored. If the source yields nothing, for example when
	 * no station is saved, or if it throws, the finally block resets the state to NON_INITIALIZED.
	 * Existing map entries are not cleared here.
	 */
	private synchronized void retrieveMedia() {
		try {
			mCurrentState = State.INITIALIZING;
			mSource = new RemoteJSONSource();

			for (Iterator<MediaMetadataCompat> iterator = mSource.iterator(); iterator.hasNext();) {
				MediaMetadataCompat item = iterator.next();
				String musicId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
				mMusicListById.put(musicId, new MutableMediaMetadata(musicId, item));
				mCurrentState = State.INITIALIZED;
			}
		} finally {
			if (mCurrentState != State.INITIALIZED)
				mCurrentState = State.NON_INITIALIZED;
		}
	}

    /**
     * Keeps the highest weight. The strict comparison means ties keep the earlier station and a
     * weight of 0 or less is never chosen. If no station scores above 0, the featured station
     * plays.
     */
    private void searchAndPlay(OnSearchResultReadyCallback callback, String query) {
        String queryLowerCase = query.toLowerCase(Locale.US);
        double mostRelevantWeight = 0;
        JsonResponsObj.Station mostRelevantStation = null;
        double tempWeight = 0;

        for (JsonResponsObj.Station station : searchResultsStations) {
            tempWeight = GenericUtils.getInstance().getSearchResultWeight(station, queryLowerCase);
            if (tempWeight > mostRelevantWeight){
            	mostRelevantStation = station;
                mostRelevantWeight = tempWeight;
            }
        }

        if(mostRelevantStation != null)
            playStationById(mostRelevantStation.id, callback);
        else
            playFeaturedStation(callback);
    }

    /**
     * The station list is loaded once, from the cache if it holds one and otherwise from the
     * network. A null response or a missing list plays the featured station.
     */
    private void searchMusicAndPlay(final OnSearchResultReadyCallback callback, final String query){
		// An empty list from the cache or the network still reaches searchAndPlay, which then
		// plays the featured station. The next search reloads the list, because it is still empty.
		if(!searchResultsStations.isEmpty())
			searchAndPlay(callback, query);
		else{
			CacheManager cacheManager = CacheManager.getInstance();
			JsonResponsObj remoteData = cacheManager.getCachedJsonData(RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(), "1");

			if(remoteData == null || remoteData.stations == null){
				new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {
					@Override
					public void onJsonFetched(JsonResponsObj jsonResponsObj) {
						if (jsonResponsObj != null && jsonResponsObj.stations != null) {
							searchResultsStations = jsonResponsObj.stations;
							searchAndPlay(callback, query);
						}
						else{
							playFeaturedStation(callback);
						}
					}
				}, RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(), "1").execute();
			}
			else{
				searchResultsStations = remoteData.stations;
				searchAndPlay(callback, query);
			}
		}
    }

	public MediaMetadataCompat getMusic(String musicId) {
		// Returns null for an unknown ID.
		return mMusicListById.containsKey(musicId) ? mMusicListById.get(musicId).metadata : null;
	}

	public boolean isInitialized() {
		return mCurrentState == State.INITIALIZED;
	}

    /**
     * A non-browsable ID gets an empty list and no callback. Root items go to the callback before
     * this method returns. For other IDs the returned list is filled before returning (favorites,
     * recents) or later by the fetch, and the callback fires once it is filled.
     */
    public List<MediaBrowserCompat.MediaItem> getChildren(final OnLoadChildrenCallback callback, String mediaId, Resources resources) {
		List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

		if (!MediaIDHelper.isBrowseable(mediaId)) {
			return mediaItems;
		}

		if ("__ROOT__".equals(mediaId)) {
			if(!rootMediaItems.isEmpty()){
				if(callback != null)
					callback.onMusicResultsReady(rootMediaItems);
				// Returns the cached list itself, so a caller changing it changes the root cache.
				return rootMediaItems;
			}
			createBrowsableMediaItemsForRoot(mediaItems, resources);

			if(callback != null)
				callback.onMusicResultsReady(mediaItems);

			return mediaItems;
		}
		createBrowsableMediaItems(callback, mediaId, mediaItems, resources);
		return mediaItems;
	}

	/**
	 * Builds one queue item from the last played station, using the station ID parsed as a long as
	 * the queue ID. A missing station, a missing stream or a non-numeric ID throws; the exception
	 * is printed and null is returned.
	 */
	public MediaSessionCompat.QueueItem getCurrentQueue(){
		MediaSessionCompat.QueueItem queueItem = null;
		MediaDescriptionCompat description;

		try{
			JsonResponsObj.StationInfo station = GlobalSettings.getInstance().loadLastPlayedStation();
			MediaMetadataCompat metaData = new MediaMetadataCompat.Builder()
							.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.info.id)
							.putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE,  station.getStreamByIndex(0).getURL())
							.putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.info.genres)
							.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, station.info.imgLogo500)
							.putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.info.title)
							.build();
			String hierarchyAwareMediaID = MediaIDHelper.createMediaID(metaData.getDescription().getMediaId(), "");

			MediaMetadataCompat trackCopy = new MediaMetadataCompat.Builder(metaData)
					.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
					.build();

			description = trackCopy.getDescription();
			queueItem = new MediaSessionCompat.QueueItem(description, Long.parseLong(station.info.id));
		} catch (Exception e){
			e.printStackTrace();
		}

		return queueItem;
	}

	public MediaMetadataCompat getCurrentStationMetaData(){
		MediaMetadataCompat metaData;
		// With no saved station, empty metadata is returned.
		JsonResponsObj.StationInfo station = GlobalSettings.getInstance().loadLastPlayedStation();

		if(station != null){

    		String artist = station.trackName;
			// The track name is used only when it is longer than 5 characters. Otherwise genres is
			// used, or country when genres is null. For example, "Live" (4 chars) falls back to
			// genres.
			artist = (artist == null || artist.isEmpty() || artist.length() <= 5) ? station.info.genres == null ? station.info.country : station.info.genres : artist;
			String imgUrl = System.getProperty("caltazo.server", "https://static.stations.example") + station.info.imgLogo500;


			metaData = new MediaMetadataCompat.Builder()
					.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.info.id)
					.putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE,  station.getStreamByIndex(0).getURL())
					.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
					.putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.info.genres)
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, String.valueOf(Uri.parse(imgUrl)))
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.info.title).build();
		}
		else{
			metaData = new MediaMetadataCompat.Builder().build();
		}

		return metaData;
	}

	public NavigableMap<Long, String> getTrackNamesByPositionHM() {
		return trackNamesByPositionHM;
	}

	public void playVoiceSearchResult(final OnSearchResultReadyCallback callback, String query, Bundle extras) {
		VoiceSearchParams searchParams = new VoiceSearchParams(query, extras);

		// When the search params report isAny, the featured station plays. Otherwise the raw query
		// is scored against the station list.
		if(searchParams.isAny){
			playFeaturedStation(callback);
		}
		else{
			searchMusicAndPlay(callback, query);
		}

	}

	public interface Callback {
		void onMusicCatalogReady(boolean success);
	}

	public interface OnLoadChildrenCallback {
		void onMusicResultsReady(List<MediaBrowserCompat.MediaItem> mediaItems);
	}

	public interface OnSearchResultReadyCallback {
		void onSearchResultReady();
	}

	/**
	 * Empties the map that getTrackNamesByPositionHM hands out.
	 */
	public void resetTrackNamesByPositionHM() {
		trackNamesByPositionHM.clear();
	}
}
