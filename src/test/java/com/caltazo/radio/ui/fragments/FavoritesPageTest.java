/*
 * Favorites a playing station, checks that it appears on the favorites tab, then taps its row
 * icon. It checks the confirmation dialog's title names the station, confirms, and expects the row
 * to disappear.
 */
package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.view.View;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class FavoritesPageTest extends AppHarness {

    @Test
    public void savedStationShowsAndIsRemovedAfterAsking() throws Exception {
        startMain();
        tapRow("Pacific Rock FM");
        Host.idle(2000);
        activity.findViewById(R.id.fav_btn).performClick();
        List<String> rows = selectTab(3);
        assertTrue(rows.toString(), rows.contains("Pacific Rock FM"));
        // Climbs from the station's text view to the first ancestor holding the icon, so the loop
        // relies on some ancestor having that view.
        View row = Host.find(page(), "Pacific Rock FM");
        while (row.findViewById(R.id.fl_icon) == null) row = (View) row.getParent();
        row.findViewById(R.id.fl_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog title is the remove-from-favorites message formatted with the station name.
        assertEquals(activity.getString(R.string.remove_station_from_favorites_dialog_msg, "Pacific Rock FM"),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(1500);
        // rows() is read again after the idle, so the check sees the redrawn list.
        assertFalse(rows().toString(), rows().contains("Pacific Rock FM"));
    }
}
