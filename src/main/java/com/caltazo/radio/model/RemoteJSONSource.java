/*
 * Yields at most one metadata item, built from the last played station saved in GlobalSettings
 * rather than fetched here. MusicProvider.retrieveMedia iterates it to fill its map.
 */
package com.caltazo.radio.model;

import android.content.res.Resources;
import android.support.v4.media.MediaMetadataCompat;

import com.caltazo.radio.App;
import com.caltazo.radio.R;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteJSONSource implements MusicProviderSource {

	private static final String TAG = LogHelper.makeLogTag(RemoteJSONSource.class);

	@Override
	public Iterator<MediaMetadataCompat> iterator() {
		ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();

		try {
			JsonResponsObj.StationInfo station = GlobalSettings.getInstance().loadLastPlayedStation();

			// With no saved station the iterator is empty, which leaves MusicProvider
			// non-initialized.
			if (station == null)
				return tracks.iterator();

			String artist = station.trackName;
			// Genres falls back to country when it is null, and the result fills both artist keys.
			String genre = station.info.genres != null ? station.info.genres : station.info.country;

			Resources resources = App.getInstance().getResources();
			String defaultUri = GenericUtils.getInstance().getUriToResource(resources, R.drawable.placeholder_img).toString();
			// Artwork is the caltazo.server base plus the 500 logo path, or the placeholder
			// resource URI when that path is null.
			String imgLogoUri = station.info.imgLogo500 != null ?  System.getProperty("caltazo.server", "https://static.stations.example") + station.info.imgLogo500 : defaultUri;

			MediaMetadataCompat item = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, station.info.id)
					.putString(MusicProviderSource.CUSTOM_METADATA_TRACK_SOURCE, station.getStreamByIndex(0).getURL())
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, genre)
					.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, genre)
					.putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.info.genres)
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imgLogoUri)
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.info.title).build();

			tracks.add(item);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks.iterator();
	}

}
