/*
 * Checks when the app-rating prompt is offered. It needs at least three days since first use and
 * five launches, no earlier rating, and a two-day gap since the last offer. The prompt is tried at
 * most once per session.
 */
package com.caltazo.radio.utils;

import static org.junit.Assert.assertEquals;

import com.caltazo.radio.model.DataCollectorObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RatingConditionsTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86 400 000, kept long so multiples do not overflow
     * int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Whether a new session would offer rating to a user with these counters. */
    private static boolean offered(long daysSinceFirstUse, int launches, long daysSinceLastOffer, boolean rated) {
        long now = System.currentTimeMillis();
        DataCollectorObj usage = new DataCollectorObj();
        usage.setFirstSeenTime(now - daysSinceFirstUse * DAY);
        usage.setNumOfTimesAppUsed(launches);
        // A negative gap is stored as -1, which the tests use to mean the prompt was never shown.
        usage.setLastTimeUserSawRatingDialog(daysSinceLastOffer < 0 ? -1 : now - daysSinceLastOffer * DAY);
        usage.setUserRatedApp(rated);
        DataCollectionManager.getInstance().saveDataCollectorObj(usage);
        // The session flag is reset by reflection before each check; otherwise an earlier call in
        // the same test would already have used it.
        ReflectionHelpers.setField(GenericUtils.getInstance(), "isShouldTryShowRatingForThisSession", true);
        return GenericUtils.getInstance().isShouldShowAppRatingWindow();
    }

    @Test
    public void offeredAfterThreeDaysAndFiveLaunchesToAUserWhoNeverRated() {
        // Three days with five launches is the lowest passing pair; two days, or four launches,
        // fails, and a user who already rated is never asked.
        assertEquals(true, offered(3, 5, -1, false));
        assertEquals(false, offered(2, 5, -1, false));
        assertEquals(false, offered(3, 4, -1, false));
        assertEquals(false, offered(10, 50, -1, true));
    }

    @Test
    public void offeredAgainOnlyTwoDaysAfterTheLastOffer() {
        // One day since the last offer is too soon, and two days is enough.
        assertEquals(false, offered(5, 9, 1, false));
        assertEquals(true, offered(5, 9, 2, false));
    }

    @Test
    public void triedOncePerSession() {
        assertEquals(true, offered(3, 5, -1, false));
        // The first call used up this session's try, so a second call returns false with the same
        // counters.
        assertEquals(false, GenericUtils.getInstance().isShouldShowAppRatingWindow());
    }
}
