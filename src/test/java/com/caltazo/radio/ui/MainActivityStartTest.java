/*
 * Checks the first screen after a fresh start. This covers the six tabs with the Local page
 * selected, the toolbar menu's alarm item when no station is chosen, and the signed-out drawer
 * with its contact and submit links. setUp starts the stub server and the app, builds MainActivity
 * and idles 3 s, so each test begins on a loaded Local page.
 */
package com.caltazo.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class MainActivityStartTest {

    /**
     * setUp builds a fresh activity for each test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.bootApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle gives the Local page time to load and the splash time to close.
        Host.idle(3000);
    }

    @Test
    public void startShowsToolbarTabsAndLocalPage() {
        TabLayout tabs = activity.findViewById(R.id.viewpagertab);
        // Tab order matters elsewhere: index 4, Recents, is what PlayStationTest selects.
        String[] expected = {"Local", "Genres", "Countries", "Favorites", "Recents", "Featured"};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], tabs.getTabAt(i).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("United States Radio Stations", ((TextView) activity.findViewById(R.id.tv_toolbar_title_include)).getText().toString());
        List<String> screen = Host.shownTexts(activity.getWindow().getDecorView());
        // Region headers and station rows from the stub data must both be on screen.
        assertTrue(screen.toString(), screen.containsAll(List.of("California", "Texas", "Pacific Rock FM", "Lone Star Football")));
        Dialog splash = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown, or the splash is no longer showing.
        assertTrue(splash == null || !splash.isShowing());
    }

    @Test
    public void setAlarmBeforeAnyStationAsksForOne() {
        activity.findViewById(R.id.iv_toolbar_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The options menu holds exactly three items.
        assertEquals(3, popup.getMenu().size());
        // Calls the menu's listener directly with the alarm item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_set_alarm));
        assertEquals(activity.getString(R.string.please_select_a_station_first_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutDrawerShowsSignInItemsAndStartsMailAndBrowser() {
        // When signed out, log in and sign up are visible while log out and account are gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_log_in).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_item_sign_up).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_item_log_out).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_item_account).getVisibility());
        activity.findViewById(R.id.nav_item_contact_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Contact us opens a mailto link through ACTION_VIEW.
        assertEquals("mailto", mail.getData().getScheme());
        activity.findViewById(R.id.nav_item_submit_radio).performClick();
        // Submit radio opens a page with the https scheme.
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
