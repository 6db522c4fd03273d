/*
 * Walks the rating prompt from stored usage data that allows it, through closing the player panel,
 * to the chosen stars reaching the server. The usage object is seeded and saved before
 * MainActivity starts. Closing the panel is expected to start RatingActivity. The test runner does
 * not open started activities by itself, so RatingActivity is built from the captured intent.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.model.DataCollectorObj;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.GenericUtils;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RatingTest extends AppHarness {

    @Test
    public void collapsingThePlayerOffersRatingOnceConditionsHoldAndTheStarsReachTheServer() throws Exception {
        Host.server();
        DataCollectorObj usage = DataCollectionManager.getInstance().getDataCollectorObj();
        // 4 * 24 * 3600 is 345,600 as an int, and the 1000L makes the product the long 345,600,000
        // ms, so the first-seen time is four days before now.
        usage.setFirstSeenTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        usage.setNumOfTimesAppUsed(4);
        DataCollectionManager.getInstance().saveDataCollectorObj(usage);
        launchMain();
        tapRow("Pacific Rock FM");
        Host.idle(1000);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.player_sliding_panel);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Gives the panel at most 40 rounds of 25 ms, 1000 ms in all, and stops as soon as it
        // reports COLLAPSED.
        for (int i = 0; i < 40 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED; i++) {
            panel.computeScroll(); // the frames the device would draw while the panel settles
            Host.idle(25);
        }
        System.out.println("PANEL " + panel.getPanelState());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), intent.getComponent().getClassName());

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        ((SimpleRatingBar) rating.findViewById(R.id.ratebar_rating)).setRating(3);
        rating.findViewById(R.id.fl_send_rating).performClick();
        Host.idle(1000);
        // The rating of 3 reaches the server as the text 3.0, so the first feedback line must end
        // with it followed by two empty fields.
        assertTrue(Host.server().feedback.toString(), Host.server().feedback.get(0).endsWith(",3.0,,"));
        assertTrue(DataCollectionManager.getInstance().getDataCollectorObj().isUserRatedApp());
        // Reflection sets the private session flag to true first, so the check below runs with
        // that flag set and must still answer false once the user has rated.
        org.robolectric.util.ReflectionHelpers.setField(GenericUtils.getInstance(), "isShouldTryShowRatingForThisSession", true);
        assertFalse(GenericUtils.getInstance().isShouldShowAppRatingWindow());
    }
}
