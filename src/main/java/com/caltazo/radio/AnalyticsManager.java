/*
 * Sends app analytics events and screen views to Google Analytics through one shared tracker, and
 * also writes each event to the Facebook SDK logger. initAnalytics must run first, because
 * getDefaultTracker builds the tracker lazily from the stored GoogleAnalytics instance. trackEvent
 * cleans up its arguments and sends from a new thread on each call, while sendScreenView sends on
 * the caller's thread.
 */
package com.caltazo.radio;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.LoggingBehavior;
import com.facebook.internal.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {

	private static AnalyticsManager mInstance = null;

	public static String ANALAYTICS_EVENT_CATEGORY_APP = "APP";

	public static String ANALAYTICS_EVENT_CATEGORY_STATION = "STATION";

	public static String ANALAYTICS_EVENT_CATEGORY_USER = "USER";
	public static String ANALAYTICS_EVENT_CATEGORY_TABS = "TABS";
	public static String ANALAYTICS_EVENT_CATEGORY_ADS = "ADS";
	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	/**
	 * The instance is created on first call; the GoogleAnalytics and Tracker fields are static, so
	 * they are shared whatever the instance.
	 */
	public static AnalyticsManager getInstance() {
		if (mInstance == null) {

			mInstance = new AnalyticsManager();

		}
		return mInstance;
	}

	/**
	 * Each destination has its own try block, so a failure in the logger call does not stop the
	 * Google Analytics hit.
	 */
	private void sendToGoogleAnalytic(String category, String action,
                                      String label, int value) {

		try {

			Logger.log(LoggingBehavior.APP_EVENTS, action, label, value);


		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}


	/**
	 * Synchronized so that concurrent trackEvent threads create the tracker, and turn on
	 * advertising-ID collection, only once; before initAnalytics has run, sAnalytics is null and
	 * this call throws.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.xml.global_tracker);

			sTracker.enableAutoActivityTracking(true);

			sAnalytics.enableAdvertisingIdCollection(true);
		}
		return sTracker;
	}

	public void initAnalytics(Context ctx)
	{
		sAnalytics = GoogleAnalytics.getInstance(ctx);

	}

	public void sendScreenView(final String screen_name)
	{


		try {

			// The screen name stays set on the shared tracker, so later hits from it carry the
			// same name.
			getDefaultTracker().setScreenName(screen_name);

			// Send a screen view.
			getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}
	public void trackEvent(final String category, final String action, final String label,
						   final int value) {

		(new Thread(new Runnable() {

			@Override
			public void run() {

				String sentCategory = "", sentAction = "", sentLabel = "";
				int sentValue = 0;
				if (!TextUtils.isEmpty(category))
					sentCategory = category;

				if (!TextUtils.isEmpty(action))
					sentAction = action;

				if (!TextUtils.isEmpty(label))
					sentLabel = label;

				// Null or empty strings become "", and -1 is sent as 0; for example,
				// trackEvent("APP", null, "x", -1) sends ("APP", "", "x", 0).
				if (value != 0 && value != -1)
					sentValue = value;

				sendToGoogleAnalytic(sentCategory, sentAction, sentLabel, sentValue);
			}
		})).start();


	}

}
