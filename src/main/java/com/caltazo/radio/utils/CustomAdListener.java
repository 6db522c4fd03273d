/*
 * Ad listener that shows or hides a fixed set of views when an ad loads or fails to load. It
 * records the outcome with AnalyticsManager and forwards it to the activity, which the code casts
 * to ActionBarActivity.
 */
package com.caltazo.radio.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.ui.ActionBarActivity;

import java.util.ArrayList;

public class CustomAdListener extends AdListener {

    String adName;
    Activity activity;
    boolean enabled;
    ArrayList<View> views;


    public CustomAdListener(String adName, Activity activity, boolean enabled, View... views) {
        this.adName = adName;
        this.activity = activity;
        this.enabled = enabled;
        this.views = new ArrayList<View>();
        for (View v : views) {
            this.views.add(v);
        }
    }

    /**
     * Nulling the list makes every later callback skip the view and tracking step, so after a
     * failure this listener neither hides, shows nor tracks again.
     */
    private void clearArray() {
        this.views.clear();
        this.views = null;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        try {
            super.onAdFailedToLoad(errorCode);
            if (views != null) {
                for(View v :views) {
                    v.setVisibility(View.INVISIBLE);
                }
                AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_ADS, "FAILED", this.adName, 1);
                clearArray();
            }

            // A failed cast, or any other exception, is caught and logged, so the ad callback
            // itself never throws.
            if (activity != null && adName != null) {
                ((ActionBarActivity) (activity)).onAdFailedToLoad(adName);
            }
        } catch(Exception e) {
            Log.e("CustomAdListener", e.getMessage());
        }

        // The activity reference is dropped after each failure, so a later onAdLoaded on this
        // listener does not notify the activity.
        activity = null;
    }

    @Override
    public void onAdLoaded() {
        try {
            super.onAdLoaded();
            // Views are shown only if no earlier failure has cleared the list.
            if (views != null) {
                for(View v :views) {
                    v.setVisibility(View.VISIBLE);
                }
                AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_ADS, "LOADED", this.adName, 1);
            }
            if (activity != null && adName != null) {
                ((ActionBarActivity) (activity)).onAdLoaded(adName);
            }
        } catch(Exception e) {
            Log.e("CustomAdListener", e.getMessage());
        }
    }

}
