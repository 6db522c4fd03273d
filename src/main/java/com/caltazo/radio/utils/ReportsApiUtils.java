/*
 * Sends station-state and feedback reports to the server through a shared instance, each as a
 * ReportsApiTask given a request type id and a comma-joined argument string. Offline and online
 * reports read the last played station from GlobalSettings and also log an analytics event. Each
 * state is sent at most once per station id for the life of the instance. Feedback uses the stored
 * user's email when no sender is given, and stops sending once a request has been answered.
 */
package com.caltazo.radio.utils;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.constants.ApiConsts;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.ReportsApiTask;

import java.util.HashSet;

public class ReportsApiUtils {
    private static ReportsApiUtils reportsApiUtilsInstance = null;
    /**
     * Ids already reported offline, kept apart from the online set, so a station can be reported
     * in both states but in each only once.
     */
    private HashSet<String> offlineReportedStations = new HashSet<>();
    private HashSet<String> onlineReportedStations = new HashSet<>();
    private boolean isFeedbackAlreadySent = false;

    protected ReportsApiUtils() {
    }

    public static ReportsApiUtils getInstance() {
        if (reportsApiUtilsInstance == null) {
            reportsApiUtilsInstance = new ReportsApiUtils();
        }
        return reportsApiUtilsInstance;
    }

    public void reportStationOffline() {
        JsonResponsObj.StationInfo info = GlobalSettings.getInstance().loadLastPlayedStation();
        if (info != null && !offlineReportedStations.contains(info.info.id)) {
            // The id is recorded before the task starts, so a second call while the request is in
            // flight sends nothing, and no shown code removes the id afterwards.
            offlineReportedStations.add(info.info.id);
            AnalyticsManager.getInstance().trackEvent("Station", "Offline", info.info.id, 1);
            // The argument is the station id and the offline state constant joined by a comma, so
            // station "42" gives "42," followed by that constant.
            new ReportsApiTask(null,
                    RequestType.UPDATE_STATION_STATE.getRequestTypeId(),
                    info.info.id + "," + ApiConsts.STATION_OFFLINE_STATE)
                    .execute();
        }
    }

    public void reportStationOnline() {
        JsonResponsObj.StationInfo info = GlobalSettings.getInstance().loadLastPlayedStation();
        if (info != null && !onlineReportedStations.contains(info.info.id)) {
            onlineReportedStations.add(info.info.id);
            AnalyticsManager.getInstance().trackEvent("Station", "Online", info.info.id, 1);
            new ReportsApiTask(null,
                    RequestType.UPDATE_STATION_STATE.getRequestTypeId(),
                    info.info.id + "," + ApiConsts.STATION_ONLINE_STATE)
                    .execute();
        }
    }

    public void sendUserFeedback(String emailTitle, String emailFrom, String emailMsg) {
        // The flag turns true only in the response callback, so sending stops after the first
        // answered request rather than after the first call.
        if (!isFeedbackAlreadySent) {
            // With no sender given, the stored user's email is used; if none is stored, emailFrom
            // keeps its null or empty value.
            if (emailFrom == null || emailFrom.isEmpty()) {
                try {
                    UserJsonRespons info = UserInfo.getInstance().loadUserInfo();
                    if (info != null && info.email != null) {
                        emailFrom = UserInfo.getInstance().loadUserInfo().email;
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // The argument joins, with commas in this fixed order, 1, the device information, the
            // title, the sender and the message.
            new ReportsApiTask(new ReportsApiTask.onReportsApiCallResponseListener() {
                @Override
                public void onReportsApiCallResponse(JsonResponsObj data) {
                    isFeedbackAlreadySent = true;
                    AnalyticsManager.getInstance().trackEvent("FEEDBACK", "SEND", "SUCCESS", 1);
                }
            },
                    RequestType.USER_ADD_FEEDBACK.getRequestTypeId(),
                    "1," + GenericUtils.getInstance().getDeviceInformation() + "," + emailTitle + "," + emailFrom + "," + emailMsg)
                    .execute();
        }
    }
}
