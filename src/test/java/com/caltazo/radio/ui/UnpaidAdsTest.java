/*
 * Checks that a user without the purchase sees the remove-ads icon. Once a station plays, the ad
 * views must be requested and must not be visible when no ad arrives.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.InAppPurchaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UnpaidAdsTest extends AppHarness {

    /**
     * True if any AdView log line contains the name; contains, not startsWith, so the name may sit
     * anywhere in the message.
     */
    private static boolean adRequested(String viewName) {
        return ShadowLog.getLogsForTag("AdView").stream().anyMatch(log -> log.msg.contains(viewName));
    }

    @Test
    public void unpaidShowsRemoveAdsAndAdsAreRequestedThenHiddenOnNoFill() throws Exception {
        startMain();
        assertFalse(InAppPurchaseManager.getInstance().isProVersion());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_toolbar_remove_ads).getVisibility());
        tapRow("Pacific Rock FM");
        Host.idle(2000);
        assertTrue(adRequested("adViewControlsFragment"));
        assertEquals(View.GONE, activity.findViewById(R.id.adViewControlsFragment).getVisibility());
        // The trailing space in "adView " keeps it from matching adViewTop or
        // adViewControlsFragment, since those names go on with a letter.
        assertTrue(adRequested("adViewTop") || adRequested("adView "));
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.adViewTop).getVisibility());
    }
}
