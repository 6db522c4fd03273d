package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private AccountActivity account;

    @Before
    public void openEmailLogIn() throws Exception {
        Host.server();
        Host.bootApp();
        account = Robolectric.buildActivity(AccountActivity.class, new Intent()
                .putExtra(AccountActivity.LAND_PAGE_KEY, AccountActivity.eLandPageType.LOG_IN)).setup().get();
        Host.idle(500);
        account.findViewById(R.id.login_email).performClick();
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmails() throws Exception {
        account.findViewById(R.id.tv_forgot_pass).performClick();
        Host.idle(500);
        ((EditTextRegex) account.findViewById(R.id.etEmail)).setText("nobody@caltazo.invalid");
        account.findViewById(R.id.forgot_password_send_btn).performClick();
        Host.idle(1500);
        TextView status = account.findViewById(R.id.status);
        assertEquals("This email is not registered", status.getText().toString());
        ((EditTextRegex) account.findViewById(R.id.etEmail)).setText("demo@caltazo.invalid");
        account.findViewById(R.id.forgot_password_send_btn).performClick();
        Host.idle(1500);
        assertEquals(account.getString(R.string.forgot_password_success), status.getText().toString());
    }
}
