/*
 * Takes a new user through email sign-up from the drawer. Bad input must be caught on the device,
 * and an address already in use must get the server's message. A new address must sign up, show a
 * greeting and change the drawer. The helpers share the account field and read or fill views of
 * the AccountActivity built in the test.
 */
package com.caltazo.radio.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SignUpTest extends AppHarness {

    /**
     * Set by the test before type, error or fill is called, since all three read views from it.
     */
    private AccountActivity account;

    private void type(int id, String text) {
        ((EditTextRegex) account.findViewById(id)).setText(text);
    }

    private String error(int id) {
        // Each form field holds its own custom_tv_error view, so the lookup starts from the field
        // to get that field's message.
        return ((TextView) account.findViewById(id).findViewById(R.id.custom_tv_error)).getText().toString();
    }

    private void fill(String email, String pass) throws Exception {
        type(R.id.etName, "Dana");
        type(R.id.etEmail, email);
        type(R.id.etPass, pass);
        type(R.id.etBirthDate, "1988");
        account.findViewById(R.id.sing_up_btn).performClick();
        Host.idle(1500);
    }

    @Test
    public void emailSignUpCreatesTheUserAndRulesAndDuplicatesAreShown() throws Exception {
        startMain();
        activity.findViewById(R.id.nav_item_sign_up).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        Host.idle(500);
        account.findViewById(R.id.signup_btn).performClick();
        Host.idle(500);

        // Request count before the invalid fill; it must not change, which shows invalid input is
        // stopped before anything is sent.
        int sent = Host.server().requests.size();
        fill("not-an-email", "short");
        assertEquals("Email is invalid!", error(R.id.etEmail));
        assertTrue(error(R.id.etPass).startsWith("Must be longer than"));
        assertEquals(sent, Host.server().requests.size());

        fill("demo@caltazo.invalid", "goodpass123");
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());

        fill("dana@caltazo.invalid", "goodpass123");
        assertEquals("Dana", UserInfo.getInstance().loadUserInfo().name);
        List<String> page = Host.shownTexts(account.findViewById(R.id.frag_container));
        assertTrue(page.toString(), page.get(0).contains("Welcome") && page.get(0).contains("Dana"));

        account.finish();
        // A fresh MainActivity is built so its drawer is set up from the now signed-in state.
        activity = Robolectric.buildActivity(com.caltazo.radio.ui.MainActivity.class).setup().get();
        Host.idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_item_sign_up).getVisibility());
    }
}
