/*
 * Checks that the paid flag is persisted and stops ad loading and resuming, while the unpaid flag
 * lets both proceed. Ad requests are counted by log entries under the AdView tag.
 */
package com.caltazo.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProFlagTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh AdView.
     */
    private final AdView ad = new AdView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());

    /**
     * Counts log lines under the AdView tag, which here stand for ad requests.
     */
    private static int requests() {
        return ShadowLog.getLogsForTag("AdView").size();
    }

    @Test
    public void paidFlagIsKeptAndGatesEveryLoadAndResume() {
        // Setting the flag must also be visible through the shared-preferences check.
        InAppPurchaseManager.getInstance().setIsPro(true);
        assertTrue(InAppPurchaseManager.getInstance().isProVersion());
        assertTrue(InAppPurchaseManager.getInstance().isProVersionBySharedPreferences());
        ad.setVisibility(View.GONE);
        AdsHelper.getInstance().loadAd(ad, null);
        AdsHelper.getInstance().resumeAd(ad);
        // No request is logged and the view stays GONE for a paid user.
        assertEquals(0, requests());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void unpaidFlagLetsAdsLoadAndResume() {
        InAppPurchaseManager.getInstance().setIsPro(false);
        assertFalse(InAppPurchaseManager.getInstance().isProVersionBySharedPreferences());
        ad.setVisibility(View.GONE);
        AdsHelper.getInstance().loadAd(ad, null);
        AdsHelper.getInstance().resumeAd(ad);
        // One request is logged for the load, and the view is made visible.
        assertEquals(1, requests());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
