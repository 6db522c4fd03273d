/*
 * Checks that the panel's share button opens a system chooser. The chooser wraps a share intent
 * whose text is the caltazo_share string filled with the tapped station's title and id.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

public class ShareFromPlayerTest extends AppHarness {

    @Test
    public void panelShareOpensTheChooserWithTheStationText() throws Exception {
        startMain();
        tapRow("Empire Pop Radio");
        Host.idle(1000);
        activity.findViewById(R.id.iv_top_share).performClick();
        // The started activity is the chooser itself. The actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // 104 is the id of the station tapped above.
        assertEquals(activity.getString(R.string.caltazo_share, "Empire Pop Radio", "104"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
