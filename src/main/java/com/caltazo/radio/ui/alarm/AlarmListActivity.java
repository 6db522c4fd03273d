/*
 * Shows the saved alarm events as a list, or a placeholder when there are none, and turns row
 * actions into changes to those alarms. onResume reloads the alarms from AlarmEventsHelper into a
 * map keyed by alarm event id, derives the display list from that map and attaches a fresh
 * AlarmsRecyclerAdapter. The adapter calls back into onItemClicked, onItemDeleted and
 * onItemSwitchClick. Each change edits the map, rebuilds the ordered list from it and saves the
 * map through the helper, so the map is what gets edited and persisted.
 */
package com.caltazo.radio.ui.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.ui.AlarmEventActivity;
import com.caltazo.radio.ui.BaseActivity;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.AlarmEventsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmListActivity extends BaseActivity implements AlarmsRecyclerAdapter.onAlarmItemListener {

    private RecyclerView recycler;
    private LinearLayout llnoAlarms;
    /**
     * Display order derived from alarmsMap; the field is reassigned after each change, while an
     * attached adapter keeps the list object it was built with.
     */
    private List<AlarmEventObj> alarmsOrderedList = new ArrayList<>();
    /**
     * Alarm events keyed by alarm event id; replaced with a fresh map on every onResume.
     */
    private HashMap<Integer, AlarmEventObj> alarmsMap = new HashMap<>();

    /**
     * Visibility follows the map, so call this after the map changes.
     */
    private void handleShowHideViews() {
        if (alarmsMap.isEmpty()) {
            llnoAlarms.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            llnoAlarms.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter over the current list, since the attached one still references the list
     * it was given. Does nothing when no adapter is attached, as after an onResume that found no
     * alarms.
     */
    private void updateAdapter() {
        if (recycler != null && recycler.getAdapter() != null) {
            recycler.setAdapter(new AlarmsRecyclerAdapter(this, this, alarmsOrderedList));
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the row at pos and leaves every other row untouched.
     */
    private void updateAdapterByPosition(int pos) {
        if (recycler != null && recycler.getAdapter() != null) {
            recycler.getAdapter().notifyItemChanged(pos);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started explicitly and this screen is
        // finished.
        startActivity(new Intent(AlarmListActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alarm_list_activity_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUpToolbarAndDrawer();
        super.onLayoutReady();

        // Views are only looked up here; the layout manager and adapter are attached in onResume
        // once the alarms are loaded.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        llnoAlarms = (LinearLayout) findViewById(R.id.ll_no_alarms);
    }

    @Override
    public void onItemClicked(Integer alarmEventId) {
        Intent intent = new Intent(this, AlarmEventActivity.class);
        // The receiving screen gets the alarm id plus a flag asking it to show the station name.
        intent.putExtra("alarmEventId", alarmEventId);
        intent.putExtra("showStationName", true);
        startActivity(intent);
    }

    @Override
    public void onItemDeleted(Integer id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_alarm_event_dialog_msg, AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(id, false).getStationName()));
        builder.setCancelable(true);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    try {
                    // An id already gone from the map skips cancelling and removal, but the list
                    // is still rebuilt and saved.
                    if (alarmsMap.containsKey(id)) {
                        AlarmEventsHelper.getInstance()
                                .cancelAlarmIntents(
                                        null,
                                        AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(id, false)
                                );
                        alarmsMap.remove(id);
                    }
                    alarmsOrderedList = AlarmEventsHelper.getInstance().getAlarmEventsOrderedList(alarmsMap);

                    handleShowHideViews();
                    AlarmEventsHelper.getInstance().saveAlarmEventsListToDevice(alarmsMap);
                    updateAdapter();
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.printStackTrace();
                    }
                    }
                });
        builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onItemSwitchClick(Integer alarmEventId, Integer position) {
        if (alarmsMap.containsKey(alarmEventId)) {
            AlarmEventObj selectedAlarmObj = alarmsMap.get(alarmEventId);
            selectedAlarmObj.setEnabled(!selectedAlarmObj.isEnabled());
        }

        alarmsOrderedList = AlarmEventsHelper.getInstance().getAlarmEventsOrderedList(alarmsMap);
        AlarmEventsHelper.getInstance().saveAlarmEventsListToDevice(alarmsMap);
        AlarmEventsHelper.getInstance().reloadAllAlarmEventsToAlarmManager(false);
        updateAdapterByPosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A fresh map each time, so alarms removed while this screen was in the background do not
        // linger.
        alarmsMap = new HashMap<>();

        // The helper reloads the alarm manager before the map is filled from it.
        AlarmEventsHelper.getInstance().reloadAllAlarmEventsToAlarmManager(true);
        alarmsMap.putAll(AlarmEventsHelper.getInstance().getAlarmEventsHM(false));

        alarmsOrderedList = AlarmEventsHelper.getInstance().getAlarmEventsOrderedList(alarmsMap);
        handleShowHideViews();

        // With no alarms no layout manager or adapter is set, so the hidden list stays empty and
        // updateAdapter does nothing until the next onResume.
        if (!alarmsMap.isEmpty()) {
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new AlarmsRecyclerAdapter(this, this, alarmsOrderedList));
        }
    }
}
