/*
 * Covers email log-in and the account screen on rotation. A wrong password must show the server's
 * message and store no user, and the right one must sign in. Recreating AccountActivity must not
 * leave two landing pages.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LogInTest extends AppHarness {

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        Host.server();
        logIn("demo@caltazo.invalid", "wrongpass1");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // A failed log-in must leave no stored user at all, not an empty one.
        assertNull(UserInfo.getInstance().loadUserInfo());
        logIn("demo@caltazo.invalid", "demo1234");
        assertTrue(UserInfo.getInstance().isUserSignedIn());
        assertEquals("Demo Listener", UserInfo.getInstance().loadUserInfo().name);
    }

    @Test
    public void turningTheScreenKeepsOneLandingPage() throws Exception {
        Host.bootApp();
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).setup();
        Host.idle(500);
        screen.recreate();
        Host.idle(500);
        int pages = 0;
        // Only fragments placed in frag_container count, so other fragments the manager holds do
        // not change the expected total of one.
        for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.frag_container) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }
}
