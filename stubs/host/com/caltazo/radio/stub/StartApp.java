/* The app's start here (README): the server stand-in, then App and MainActivity created by
 * Robolectric as the device would create them, and what the screen shows printed. */
package com.caltazo.radio.stub;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.caltazo.radio.R;
import com.caltazo.radio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * This run always uses a fixed 411 by 1500 dp screen set by the qualifiers, rather than the screen
 * of whatever device the app would run on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + Host.server().baseUrl());
        Host.bootApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three seconds are real time: Host.idle sleeps in 50 ms steps and runs the main
        // looper after each step, so the server's replies have that long to arrive before the
        // screen is read.
        Host.idle(3000);
        TabLayout tabs = activity.findViewById(R.id.viewpagertab);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.append(i == tabs.getSelectedTabPosition() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.tv_toolbar_title_include)).getText());
        System.out.println("Tabs:" + tabTitles);
        System.out.println("Page: " + String.join(" | ", Host.shownTexts(Host.currentPage(activity.findViewById(R.id.main_Activity_viewpager)))));
    }
}
