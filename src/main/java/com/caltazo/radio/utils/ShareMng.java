/*
 * Builds a plain-text share message naming the last played station and its id, records the share
 * in data collection and analytics, then opens the system chooser to pick the target app.
 */
package com.caltazo.radio.utils;

import android.content.Context;
import android.content.Intent;

import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.model.JsonResponsObj;

public class ShareMng {

    public static void shareApplication(Context context) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);

        String caltaZoTitle = "";
        String stationId = "";
        // With no last played station the lookup throws here, and the message is formatted with an
        // empty title and id.
        try {
            caltaZoTitle = GlobalSettings.getInstance().loadLastPlayedStation().info.title;
            stationId = GlobalSettings.getInstance().loadLastPlayedStation().info.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shareBody = context.getString(R.string.caltazo_share, caltaZoTitle, stationId);

        JsonResponsObj.StationInfo info = GlobalSettings.getInstance().loadLastPlayedStation();
        if (info != null) {
            // The id is parsed to an int for the data collector but passed as a string to
            // analytics, so a non-numeric id throws here before the chooser opens.
            DataCollectionManager.getInstance().updatedShareStationDataCollector(Integer.parseInt(info.info.id));
            AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "SHARE", info.info.id, 1);
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        // The chooser lets the user pick the target app every time. NEW_TASK lets the service start it too.
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
