/*
 * Chooses the countries page as the start page in settings, relaunches the main screen and expects
 * the tab at index 2 to be selected. The app is booted before settings is built, so the choice is
 * saved before launch reads it.
 */
package com.caltazo.radio.ui.drawer_activities;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartPageTest extends AppHarness {

    @Test
    public void chosenStartPageIsWhereTheAppOpens() throws Exception {
        Host.server();
        Host.bootApp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.startpage_container).performClick();
        settings.findViewById(R.id.countries_picker).performClick();
        launchMain();
        // Index 2 is the tab whose rows list countries, as CountriesPageTest also relies on.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.viewpagertab)).getSelectedTabPosition());
    }
}
