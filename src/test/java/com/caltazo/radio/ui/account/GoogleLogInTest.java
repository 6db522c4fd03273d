/*
 * Checks that the Google button starts Google's sign-in activity. An OK result with an auth code
 * must lead to a sign-up request carrying that code and a signed-in user with the expected name.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleLogInTest {

    @Test
    public void googleButtonStartsTheSdkAndItsResultSignsUpWithTheAuthCode() throws Exception {
        Host.server();
        Host.bootApp();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent()
                .putExtra(AccountActivity.LAND_PAGE_KEY, AccountActivity.eLandPageType.LOG_IN)).setup().get();
        Host.idle(500);
        account.findViewById(R.id.login_google).performClick();
        Intent started = shadowOf(account).getNextStartedActivity();
        // Only part of the class name is checked, so the package of the sign-in screen may be any.
        assertTrue(started.getComponent().getClassName().contains("SignInHubActivity"));
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, Host.googleSignInResult("g-code-1"));
        Host.idle(1500);
        // contains on the request list needs one request equal to this whole string, not just a
        // prefix.
        assertTrue(Host.server().requests.toString(), Host.server().requests.contains("UR,1,,,,,,,3,g-code-1"));
        assertTrue(UserInfo.getInstance().isUserSignedIn());
        assertEquals("Google listener", UserInfo.getInstance().loadUserInfo().name);
    }
}
