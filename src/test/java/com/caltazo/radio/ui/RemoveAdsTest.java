/*
 * Checks the remove-ads path when the purchase does not go through. Tapping the toolbar icon must
 * end in an error toast, the user must stay non-pro and the icon must stay visible.
 * RemoveAdsActivity is then opened on its own and must show the price title and an enabled buy
 * button.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.InAppPurchaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RemoveAdsTest extends AppHarness {

    @Test
    public void purchaseIsRefusedSoNothingIsGrantedAndTheStoreScreenOffersTheItem() throws Exception {
        startMain();
        activity.findViewById(R.id.iv_toolbar_remove_ads).performClick();
        Host.idle(1000);
        // Passing the toast text as the message shows what was actually displayed when the prefix
        // check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(InAppPurchaseManager.getInstance().isProVersion());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_toolbar_remove_ads).getVisibility());

        RemoveAdsActivity store = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        Host.idle(1000);
        assertEquals("buy for $1.99", ((TextView) store.findViewById(R.id.tvTitle)).getText().toString());
        Button buy = store.findViewById(R.id.btnRemoveAds);
        assertEquals("buy", buy.getText().toString());
        assertTrue(buy.isEnabled());
    }
}
