/*
 * Runs feedback from the settings screen with a two-star rating and no email. The stub server must
 * store the feedback, a thank-you toast must show, and the activity must start MainActivity and
 * finish.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.drawer_activities.SettingsActivity;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LowFeedbackTest {

    @Test
    public void lowRatingFromSettingsThanksAndReturnsToMain() throws Exception {
        // There is no harness here, so the stub server and the app boot are set up by hand before
        // SettingsActivity is built.
        Host.server();
        Host.bootApp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.fl_send_feedback).performClick();
        // The settings button starts FeedbackActivity, and its recorded intent is used to build
        // that activity.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((SimpleRatingBar) feedback.findViewById(R.id.ratebar)).setRating(2);
        ((EditTextRegex) feedback.findViewById(R.id.et_message)).setText("Too few stations");
        feedback.findViewById(R.id.fl_send).performClick();
        Host.idle(1500);
        // The empty field between 2.0 and the message is the email left blank.
        assertTrue(Host.server().feedback.toString(), Host.server().feedback.get(0).endsWith(",2.0,,Too few stations"));
        assertEquals("Thank you for helping us improve", ShadowToast.getTextOfLatestToast());
        // After sending, the activity starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feedback.isFinishing());
    }
}
