/*
 * Logs out once from the account edit page and once from the main screen's drawer, each time
 * through a confirmation dialog. Both ways must clear the stored user. The first must also turn
 * off loading favourites from the server and close AccountActivity. The second must swap the
 * drawer's log-out item for log-in.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;

public class LogOutTest extends AppHarness {

    private void confirm() throws Exception {
        // Takes the newest dialog, which is the confirmation opened by the preceding click; the
        // cast throws ClassCastException if it is not a support AlertDialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(500);
    }

    @Test
    public void logOutFromTheEditPageAndFromTheDrawerClearsTheUser() throws Exception {
        Host.server();
        AccountActivity account = logIn("demo@caltazo.invalid", "demo1234");
        assertTrue(GlobalSettings.getInstance().isLoadFavoriteStationsFromServer());
        account.findViewById(R.id.tv_edit_user).performClick();
        Host.idle(500);
        account.findViewById(R.id.login_btn).performClick();
        confirm();
        assertNull(UserInfo.getInstance().loadUserInfo());
        assertFalse(GlobalSettings.getInstance().isLoadFavoriteStationsFromServer());
        assertTrue(account.isFinishing());

        // Logs in again so the drawer part starts from a signed-in user.
        logIn("demo@caltazo.invalid", "demo1234");
        startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_log_out).getVisibility());
        activity.findViewById(R.id.nav_item_log_out).performClick();
        confirm();
        assertNull(UserInfo.getInstance().loadUserInfo());
        Host.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.nav_item_log_out).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_log_in).getVisibility());
    }
}
