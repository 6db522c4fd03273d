package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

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

    private void logIn(String email, String pass) throws Exception {
        ((EditTextRegex) account.findViewById(R.id.etEmail)).setText(email);
        ((EditTextRegex) account.findViewById(R.id.etPass)).setText(pass);
        account.findViewById(R.id.login_btn).performClick();
        Host.idle(1500);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        logIn("demo@caltazo.invalid", "wrongpass1");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.getInstance().loadUserInfo());
        logIn("demo@caltazo.invalid", "demo1234");
        assertTrue(UserInfo.getInstance().isUserSignedIn());
        assertEquals("Demo Listener", UserInfo.getInstance().loadUserInfo().name);
    }
}
