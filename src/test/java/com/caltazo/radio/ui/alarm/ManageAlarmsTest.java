/*
 * Exercises the alarm list screen end to end. It plays a station, creates one one-time alarm and
 * one weekday alarm through the helper, then opens the list from the toolbar menu. It then checks
 * the sort order, that tapping a row opens the editor, that the switch cancels scheduling, and
 * that deleting asks first. Each step is checked against the number of entries the shadow
 * AlarmManager holds, so the steps must run in this order.
 */
package com.caltazo.radio.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.AlarmEventActivity;
import com.caltazo.radio.utils.AlarmEventsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

public class ManageAlarmsTest extends AppHarness {

    /**
     * Counts every alarm entry the shadow holds, so a weekday alarm adds one entry per chosen day.
     */
    private int scheduled() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void listSortedByTimeEditsTogglesAndDeletesAfterAsking() throws Exception {
        startMain();
        tapRow("Empire Pop Radio");
        Host.idle(1000);
        AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(8, 15, List.of(), true, null, null);
        // Days 2 through 6 are the Calendar constants Monday through Friday, so the two alarms
        // give 1 + 5 = 6 scheduled entries.
        AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(6, 45, List.of(2, 3, 4, 5, 6), true, null, null);
        assertEquals(6, scheduled());

        activity.findViewById(R.id.iv_toolbar_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_manage_alarms));
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.idle(500);
        RecyclerView rows = list.findViewById(R.id.recycler);
        // Each row contributes three texts: time, repeat label and station. 06:45 comes first
        // although it was added second, which shows the list is ordered by time, not by insertion.
        assertEquals(List.of("06:45", "Mon, Tue, Wed, Thu, Fri", "Empire Pop Radio", "08:15", list.getString(R.string.no_repeat), "Empire Pop Radio"),
                Host.shownTexts(rows).subList(0, 6));

        // Child 1 is the 08:15 one-time alarm; tapping its body starts the alarm editor.
        rows.getChildAt(1).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmEventActivity.class.getName(), edit.getComponent().getClassName());

        // Switching the one-time alarm off cancels its single entry: 6 - 1 = 5.
        rows.getChildAt(1).findViewById(R.id.sw_alarm_enabled).performClick();
        Host.idle(300);
        assertEquals(5, scheduled());

        // Child 0 is the 06:45 weekday alarm; confirming its delete removes its five entries, 5 -
        // 5 = 0, and the disabled 08:15 row moves up to child 0.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertEquals(0, scheduled());
        // Deleting the last row empties the list, which must bring up the no-alarms placeholder.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_alarms).getVisibility());
    }
}
