/*
 * Verifies that the playing station's favourite state stays in step between the player panel's
 * star and the media notification's action. A tap on the panel star, then broadcasts of the
 * notification's remove and add actions, each flip the favourite. After every flip the test checks
 * the stored flag from FavManager, the star drawable or the notification's action titles. The two
 * helpers read the panel and the notification through Robolectric shadows.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.MediaNotificationManager;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.utils.FavManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFromPlayerTest extends AppHarness {

    /**
     * Collects the titles of the actions on the posted media notification. If no notification with
     * that id is posted, reading its actions throws a NullPointerException.
     */
    private List<String> notificationActions() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /**
     * Returns the resource id the star's drawable was created from, which tells the outline star
     * apart from the filled one.
     */
    private int panelStar() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void panelAndNotificationFavouriteFollowEachOther() throws Exception {
        startMain();
        tapRow("Golden State News");
        Host.idle(1000);
        // The idle above lets the panel build. Tapping its star makes the tapped station, id 103,
        // a favourite.
        activity.findViewById(R.id.iv_fav).performClick();
        Host.idle(1000);
        assertTrue(FavManager.getInstance().isStationFavorite("103"));
        // Once the station is a favourite, the notification offers removal rather than adding. The
        // printed list is the failure message.
        assertTrue(notificationActions().toString(), notificationActions().contains(activity.getString(R.string.label_remove_fav)));

        // Sends the same action that the notification's remove button carries, addressed to this
        // app's package.
        activity.sendBroadcast(new Intent(MediaNotificationManager.ACTION_REMOVE_STATION_FROM_FAVORITES).setPackage(activity.getPackageName()));
        Host.idle(1000);
        assertFalse(FavManager.getInstance().isStationFavorite("103"));
        assertEquals(R.drawable.ic_star_line, panelStar());
        assertTrue(notificationActions().toString(), notificationActions().contains(activity.getString(R.string.label_add_fav)));

        activity.sendBroadcast(new Intent(MediaNotificationManager.ACTION_ADD_STATION_TO_FAVORITES).setPackage(activity.getPackageName()));
        Host.idle(1000);
        assertTrue(FavManager.getInstance().isStationFavorite("103"));
        // After re-adding, the panel must show the filled star drawable.
        assertEquals(R.drawable.favorites_full_player_selected, panelStar());
    }
}
