/*
 * Covers the forgot-password page. An unknown address must get the not-registered status and a
 * known one the success text, both in the same status view. The second test rotates the screen
 * while the request is pending and checks that the page is still shown afterwards.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ForgotPasswordTest extends AppHarness {

    @Test
    public void forgotPasswordForKnownAndUnknownEmails() throws Exception {
        Host.server();
        AccountActivity account = openEmailLogIn();
        account.findViewById(R.id.tv_forgot_pass).performClick();
        Host.idle(500);
        ((EditTextRegex) account.findViewById(R.id.etEmail)).setText("nobody@caltazo.invalid");
        account.findViewById(R.id.forgot_password_send_btn).performClick();
        Host.idle(1500);
        // The same TextView is read again after the second request, so the status must be updated
        // in place.
        TextView status = account.findViewById(R.id.status);
        assertEquals("This email is not registered", status.getText().toString());
        ((EditTextRegex) account.findViewById(R.id.etEmail)).setText("demo@caltazo.invalid");
        account.findViewById(R.id.forgot_password_send_btn).performClick();
        Host.idle(1500);
        assertEquals(account.getString(R.string.forgot_password_success), status.getText().toString());
    }

    @Test
    public void turningTheScreenWhileTheRequestRunsKeepsThePage() throws Exception {
        Host.server();
        Host.bootApp();
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class,
                new Intent().putExtra(AccountActivity.LAND_PAGE_KEY, AccountActivity.eLandPageType.LOG_IN)).setup();
        Host.idle(500);
        screen.get().findViewById(R.id.login_email).performClick();
        screen.get().findViewById(R.id.tv_forgot_pass).performClick();
        Host.idle(500);
        ((EditTextRegex) screen.get().findViewById(R.id.etEmail)).setText("demo@caltazo.invalid");
        screen.get().findViewById(R.id.forgot_password_send_btn).performClick();
        // recreate comes right after the click and before any idle, so the page must survive a new
        // activity while its request is still pending.
        screen.recreate();
        Host.idle(1500);
        // Reads from screen.get(), which is now the new activity, so the check is on the page
        // after recreation.
        assertNotNull(screen.get().findViewById(R.id.forgot_password_send_btn));
    }
}
