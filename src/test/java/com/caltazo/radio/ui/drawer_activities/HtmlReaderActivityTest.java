/*
 * Checks that the reader screen loads into its WebView exactly the URL handed to its static
 * starter. It runs under Robolectric without the app harness, using a bare Activity as the caller.
 */
package com.caltazo.radio.ui.drawer_activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.caltazo.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlReaderActivityTest {

    @Test
    public void showsThePageItIsGiven() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlReaderActivity.startActivity(caller, "https://radio-app.example/about/", "About");
        // The starter only records its intent on the caller's shadow, so the reader is built from
        // that recorded intent.
        HtmlReaderActivity reader = Robolectric.buildActivity(HtmlReaderActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("https://radio-app.example/about/", shadowOf((WebView) reader.findViewById(R.id.html_tv_reader)).getLastLoadedUrl());
    }
}
