/*
 * Runs feedback from the drawer with a five-star rating. The stub server must store the message
 * and the rating, the sent-feedback count must reach one, and a dialog must offer a store review.
 * Accepting the offer must open a market link and write an analytics log line.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.DataCollectionManager;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FeedbackTest extends AppHarness {

    @Test
    public void highRatingIsStoredOnTheServerAndOffersTheStoreReview() throws Exception {
        startMain();
        activity.findViewById(R.id.nav_item_send_feedback).performClick();
        // The drawer item starts FeedbackActivity, and its recorded intent is used to build that
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((SimpleRatingBar) feedback.findViewById(R.id.ratebar)).setRating(5);
        ((EditTextRegex) feedback.findViewById(R.id.et_email)).setText("dana@caltazo.invalid");
        ((EditTextRegex) feedback.findViewById(R.id.et_message)).setText("Great stations");
        feedback.findViewById(R.id.fl_send).performClick();
        Host.idle(1500);
        String stored = Host.server().feedback.get(Host.server().feedback.size() - 1);
        // The stored line must start with 1, and end with the rating 5.0, the email and the
        // message. Fields in between are not checked.
        assertTrue(stored, stored.startsWith("1,") && stored.endsWith(",5.0,dana@caltazo.invalid,Great stations"));
        assertEquals(1, DataCollectionManager.getInstance().getDataCollectorObj().getNumOfTimesFeedbackSent());

        // The review offer is the latest dialog shown after sending.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(feedback.getString(R.string.feedback_sent_offer_a_review_on_store),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        // Accepting the offer opens a URI with the market scheme.
        assertEquals("market", shadowOf(feedback).getNextStartedActivity().getData().getScheme());
        // The analytics event is found among the log lines under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("action=FEEDBACK HIGH OK")));
    }
}
