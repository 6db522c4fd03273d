/*
 * Runs an account edit end to end. The values stored at log-in must fill the edit form. A changed
 * name and gender must reach both the server and the device copy. The password change is refused
 * with a wrong old password and accepted with the right one. The last step drops the local user
 * and logs in again with the new password, which shows the server took the change and not only the
 * device.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.CustomRadioButton;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditAccountTest extends AppHarness {

    private String field(AccountActivity account, int id) {
        // getText here yields a String, so the value is compared directly without toString.
        return ((EditTextRegex) account.findViewById(id)).getText();
    }

    @Test
    public void editSavesOnServerAndDeviceAndPasswordChangeWorksForTheNextLogIn() throws Exception {
        Host.server();
        AccountActivity account = logIn("demo@caltazo.invalid", "demo1234");
        account.findViewById(R.id.tv_edit_user).performClick();
        Host.idle(500);
        assertEquals("Demo Listener", field(account, R.id.etName));
        assertEquals("1990", field(account, R.id.etBirthDate));
        assertTrue(((CustomRadioButton) account.findViewById(R.id.male)).getIsActivie());

        ((EditTextRegex) account.findViewById(R.id.etName)).setText("Demo Two");
        account.findViewById(R.id.female).performClick();
        account.findViewById(R.id.sing_up_btn).performClick();
        Host.idle(1500);
        assertTrue(Host.server().requests.toString(),
                Host.server().requests.get(Host.server().requests.size() - 1).startsWith("UUI,1,demo@caltazo.invalid,"));
        // The request must end with the new name, the unchanged birth year and a gender of 0,
        // matching the device copy after female was tapped.
        assertTrue(Host.server().requests.get(Host.server().requests.size() - 1).endsWith(",Demo Two,1990,0,1"));
        assertEquals("Demo Two", UserInfo.getInstance().loadUserInfo().name);
        assertEquals("0", UserInfo.getInstance().loadUserInfo().gender);

        account.findViewById(R.id.et_change_pass).performClick();
        Host.idle(500);
        ((EditTextRegex) account.findViewById(R.id.etOldPass)).setText("notmypass1");
        ((EditTextRegex) account.findViewById(R.id.etPass1)).setText("newpass123");
        ((EditTextRegex) account.findViewById(R.id.etPass2)).setText("newpass123");
        account.findViewById(R.id.sing_up_btn).performClick();
        Host.idle(1500);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        ((EditTextRegex) account.findViewById(R.id.etOldPass)).setText("demo1234");
        account.findViewById(R.id.sing_up_btn).performClick();
        Host.idle(1500);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());

        // Clearing the saved user makes the next log-in depend on the server accepting the new
        // password.
        UserInfo.getInstance().saveUserInfo(null);
        logIn("demo@caltazo.invalid", "newpass123");
        assertEquals("Demo Two", UserInfo.getInstance().loadUserInfo().name);
    }
}
