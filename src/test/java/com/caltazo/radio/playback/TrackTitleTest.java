/*
 * Checks that the stream's track title shows as the panel's line4 and as the notification text,
 * and that both change when the stream reports the next title. The two known titles alternate, so
 * whichever appears first decides which one must come next.
 */
package com.caltazo.radio.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.MediaNotificationManager;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class TrackTitleTest extends AppHarness {

    /**
     * The titles the Bay Jazz 88 stream is expected to report, in the order they follow each
     * other.
     */
    private static final List<String> TITLES = List.of("Ella Moon - Blue Hour", "Trio Nova - Late Train");

    private String panelLine() {
        return ((TextView) activity.findViewById(R.id.line4)).getText().toString();
    }

    private String notificationLine() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Converting to a String throws if the notification carries no text.
        return shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void streamTitleShowsInPanelAndNotificationAndFollowsTheStream() throws Exception {
        startMain();
        // Uses Host.tapRow on the current page directly, where the other tests use the harness's
        // tapRow.
        Host.tapRow(page(), "Bay Jazz 88");
        Host.idle(1200);
        String first = panelLine();
        assertTrue(first, TITLES.contains(first));
        assertEquals(first, notificationLine());
        // The next title wraps around. If the first is at index 1, then (1 + 1) % 2 = 0, so Ella
        // Moon follows Trio Nova.
        String next = TITLES.get((TITLES.indexOf(first) + 1) % TITLES.size());
        // Polls at most 30 times at 200 ms, about 6 s of idling, until the panel shows the
        // expected title. If it never does, the assertions below fail on the last value.
        for (int i = 0; i < 30 && !panelLine().equals(next); i++) Host.idle(200);
        assertEquals(next, panelLine());
        assertEquals(next, notificationLine());
    }
}
