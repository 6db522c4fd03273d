package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogInTest extends AppHarness {

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        Host.server();
        logIn("demo@caltazo.invalid", "wrongpass1");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.getInstance().loadUserInfo());
        logIn("demo@caltazo.invalid", "demo1234");
        assertTrue(UserInfo.getInstance().isUserSignedIn());
        assertEquals("Demo Listener", UserInfo.getInstance().loadUserInfo().name);
    }
}
