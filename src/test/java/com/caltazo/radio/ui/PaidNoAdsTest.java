/*
 * Checks that when the billing answer lists the remove-ads product as owned, the app treats the
 * user as pro, hides the remove-ads toolbar icon and logs no ad request once a station is tapped.
 * PaidBilling is put into Host.billing before startMain, and the ad check reads only AdView log
 * lines written after a fresh MainActivity is built.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.BillingStandIn;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.InAppPurchaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PaidNoAdsTest extends AppHarness {

    /** Test-only: the store answers that the remove-ads item is owned. */
    private static class PaidBilling extends BillingStandIn {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Keeps everything the base reply holds and only adds the purchase list, so the other
            // keys of the answer stay as BillingStandIn sets them.
            Bundle reply = super.getPurchases(apiVersion, packageName, type, continuationToken);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(
                    "{\"productId\":\"caltazo_no_visual_ads\",\"purchaseToken\":\"t\"}")));
            return reply;
        }
    }

    @Test
    public void paidUserSeesNoRemoveAdsAndNoAdIsRequested() throws Exception {
        // Must be set before startMain so the purchase lookup at start-up already sees the owned
        // item.
        Host.billing = new PaidBilling();
        startMain();
        assertTrue(InAppPurchaseManager.getInstance().isProVersion());
        // Clearing the log here means only AdView lines written by the activity built next are
        // checked.
        ShadowLog.clear();
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_toolbar_remove_ads).getVisibility());
        tapRow("Pacific Rock FM");
        Host.idle(1500);
        assertFalse(ShadowLog.getLogsForTag("AdView").toString(),
                ShadowLog.getLogsForTag("AdView").stream().anyMatch(log -> log.msg.startsWith("ad requested")));
    }
}
