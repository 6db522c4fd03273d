/*
 * Loads, pauses, shows and hides banner ads through one shared instance. Pro-version users get no
 * ad load or resume. Ad views are hidden with INVISIBLE, so they keep their place in the layout.
 */
package com.caltazo.radio.utils;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsHelper {
	
	private static final String TAG = LogHelper.makeLogTag(AdsHelper.class);
	
	/**
	 * Durations in milliseconds.
	 */
	public static final long HIDE_COVER_MS = 8000;
	public static final long HIDE_COVER_ON_USER_CLOSE_MS = 20000;
	public static final long TIME_BEFORE_HIDE_COVER = 30000;
	public static final long TIME_BEFORE_HIDE_COVER_AND_SHOW_BANNER_MS = 30000;
	public static final long TIME_BEFORE_SHOW_COVER_BANNER_MS = 2000;
	
	/**
	 * Keys naming the places where ads appear.
	 */
	public static final String AD_FULL_PLAYER_COVER = "AD_FULL_PLAYER_COVER";
	public static final String AD_FULL_PLAYER_TOP = "AD_FULL_PLAYER_TOP";
	public static final String AD_FULL_PLAYER_BOTTOM = "AD_FULL_PLAYER_BOTTOM";
	public static final String AD_CONTROLS_FRAGMENT = "AD_CONTROLS_FRAGMENT";
	
	private static AdsHelper instance = null;
	
	protected AdsHelper(){
	}
	
	public static AdsHelper getInstance() {
		
		if(instance == null) {
			instance = new AdsHelper();
		}
		
		return instance;
	}

	public void loadAd(AdView adView, AdListener adListener){

		try {

			// Pro users return before any request is built, so no ad is loaded.
			if(InAppPurchaseManager.getInstance().isProVersion()) {
				Log.d(TAG, "App is Pro version :), skipping ads load;");
				return;
			}

			AdRequest adRequest = new AdRequest.Builder().build();

			// A null listener leaves any listener already set on the view in place.
			if(adListener != null) {
				adView.setAdListener(adListener);
			}

			adView.loadAd(adRequest);

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public void pauseAd(AdView adView){
		adView.pause();
	}

	public void resumeAd(AdView adView, View... elementsToShow){

		// The Pro check runs before the null check, so the ad and the extra views stay hidden for
		// Pro users.
		if(InAppPurchaseManager.getInstance().isProVersion()) {
			Log.d(TAG, "App is Pro version :), skipping ads load;");
			return;
		}

		if(adView == null)
			return;

		adView.resume();
		adView.setVisibility(View.VISIBLE);
		
		// Each extra view, such as a label around the ad, is shown along with the ad.
		for (View element : elementsToShow) {
			element.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Has no Pro check, so it pauses and hides the ad for every user; the extra views are hidden
	 * too.
	 */
	public void stopAd(AdView adView, View... elementsToHide){

		if(adView == null)
			return;

		adView.pause();

		adView.setVisibility(View.INVISIBLE);

		for (View element : elementsToHide) {
			element.setVisibility(View.INVISIBLE);
		}

	}

}
