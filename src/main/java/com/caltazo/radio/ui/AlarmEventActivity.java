/*
 * Creates or edits an alarm event in a dialog-style screen. onCreate loads an existing event when
 * an "alarmEventId" extra is present, and otherwise shows the last played station's title; it then
 * fills the switch, time picker and weekday picker. The enabled switch dims and locks the time and
 * weekday editors. saveAlarm reads the picked values in an AsyncTask, passes them to
 * AlarmEventsHelper, then finishes and shows a toast for the result. isAlarmManage decides both
 * the station passed on save and the toast wording.
 */
package com.caltazo.radio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.alarm.weekdays_picker.WeekdaysPicker;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.GlobalSettings;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    ConstraintLayout weekdaysEditor;
    ConstraintLayout timeEditor;
    WeekdaysPicker weekdaysPicker;
    TimePicker timePicker;
    Switch enabledSwitch;
    TextView stationName;

    /**
     * Null when creating a new alarm or when no stored event matched the id; each init method then
     * leaves its view at its default, and the weekday picker is cleared.
     */
    AlarmEventObj alarmEvent = null;

    /**
     * True only for an existing event opened with the "showStationName" extra.
     */
    private boolean isAlarmManage = false;

    private void initEnableAlarmSwitch() {
        if (alarmEvent != null) {
            enabledSwitch.setChecked(alarmEvent.isEnabled());
        }
    }

    private AlarmEventObj initOrUpdateExistingAlarmEvent() {
        int hours;
        int minutes;
        // getHour and getMinute exist from API 23 (M); older versions use the deprecated
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hours = timePicker.getCurrentHour();
            minutes = timePicker.getCurrentMinute();
        } else {
            hours = timePicker.getHour();
            minutes = timePicker.getMinute();
        }

        List<Integer> daysOfWeek = weekdaysPicker.getSelectedDays();

        boolean enabled = enabledSwitch.isChecked();
        // For a managed event the station is rebuilt from the stored event's id and title;
        // otherwise null is passed, together with alarmEvent, which may itself be null.
        if (isAlarmManage && alarmEvent != null) {
            JsonResponsObj.StationInfo station = new JsonResponsObj.StationInfo();
            station.info.title = alarmEvent.getStationName();
            station.info.id = alarmEvent.getStationId();

            return AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(hours, minutes, daysOfWeek, enabled, station, alarmEvent);
        }

        return AlarmEventsHelper.getInstance().initOrUpdateExisintgAlarmEvent(hours, minutes, daysOfWeek, enabled, null, alarmEvent);

    }

    private void initTimerPicker() {
        if (alarmEvent != null) {
            int hour = alarmEvent.getHour();
            int minutes = alarmEvent.getMinute();
            // Same API 23 split as when reading the picker in initOrUpdateExistingAlarmEvent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minutes);

            } else {
                timePicker.setHour(hour);
                timePicker.setMinute(minutes);
            }
        }
    }

    private void initWeekDaysPicker() {
        if (alarmEvent != null) {
            weekdaysPicker.setSelectedDays(alarmEvent.getWeekDaysList());
        } else {
            // A new alarm starts with no weekdays selected.
            weekdaysPicker.setSelectedDays(new ArrayList<Integer>());
        }
    }

    private void initializeAlarmDialog() {
        initEnableAlarmSwitch();
        initTimerPicker();
        initWeekDaysPicker();
        updateEnabledDisabledView();
    }

    private void updateEnabledDisabledView() {
        // Disabled editors are locked and drawn at half opacity.
        if (enabledSwitch.isChecked()) {
            timePicker.setEnabled(true);
            weekdaysPicker.setEditable(true);
            weekdaysEditor.setAlpha(1.0f);
            timeEditor.setAlpha(1.0f);
        } else {
            timePicker.setEnabled(false);
            weekdaysPicker.setEditable(false);
            weekdaysEditor.setAlpha(0.5f);
            timeEditor.setAlpha(0.5f);
        }
    }


    public void cancelAlarm(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Also fires when initEnableAlarmSwitch sets the checked state, because onCreate attaches
        // this listener first.
        updateEnabledDisabledView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_event);
        setFinishOnTouchOutside(false);

        timeEditor = (ConstraintLayout) findViewById(R.id.cl_time_editor);
        weekdaysEditor = (ConstraintLayout) findViewById(R.id.cl_weekdays_editor);
        timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
        // Hours are shown from 0 to 23.
        timePicker.setIs24HourView(true);
        weekdaysPicker = (WeekdaysPicker) findViewById(R.id.alarm_weekdays_picker);
        enabledSwitch = (Switch) findViewById(R.id.alarm_enabled_switch);
        stationName = (TextView) findViewById(R.id.tv_alarm_station_name);

        Intent currentIntent = getIntent();
        if (currentIntent != null && currentIntent.hasExtra("alarmEventId")) {
            // -1 marks a missing id, which leaves alarmEvent null so the dialog opens with default
            // values.
            int alarmEventId = currentIntent.getIntExtra("alarmEventId", -1);
            if (alarmEventId != -1) {
                alarmEvent = AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarmEventId, false);
            }
            // The station name is shown only for an event that was found, and only then is
            // isAlarmManage set.
            if (currentIntent.hasExtra("showStationName")) {
                if (alarmEvent != null) {
                    stationName.setText(alarmEvent.getStationName());
                    stationName.setVisibility(View.VISIBLE);
                    isAlarmManage = true;
                }
            }

        } else {
            // For a new alarm the title of the last played station is shown, if one is stored.
            JsonResponsObj.StationInfo station = GlobalSettings.getInstance().loadLastPlayedStation();
            if (station != null && station.info != null && station.info.title != null) {
                stationName.setText(station.info.title);
                stationName.setVisibility(View.VISIBLE);
            }
        }

        // Attached before initializeAlarmDialog so the switch state applied there also updates the
        // editors.
        enabledSwitch.setOnCheckedChangeListener(this);
        initializeAlarmDialog();

    }

    public void saveAlarm(View v) {
        try {
            // Each tap starts a new task; the catch covers only failures when starting it, not
            // errors inside doInBackground.
            new initAlarmEventTask().execute();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Runs the save off the main thread and reports its result with a toast.
     */
    private class initAlarmEventTask extends AsyncTask<Void, Void, AlarmEventObj> {

        @Override
        protected void onPostExecute(AlarmEventObj response) {
            // Finishes first; the toasts still use this activity as their context.
            finish();
            if (response != null) {
                String message;
                // Managed events report ON or OFF from the saved state and new ones report Added;
                // the chosen word is then formatted into alarm_event_state.
                if (isAlarmManage) {
                    message = (response.isEnabled()) ? getString(R.string.ON) : getString(R.string.OFF);
                } else {
                    message = getString(R.string.Added);
                }

                message = getString(R.string.alarm_event_state, message);
                Toast toast = Toast.makeText(AlarmEventActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // A null result from the helper is shown as a failure toast.
                Toast toast = Toast.makeText(AlarmEventActivity.this, R.string.alarm_event_failed, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        protected AlarmEventObj doInBackground(Void... params) {
            // Reads the pickers and the switch from this background thread, then saves.
            return initOrUpdateExistingAlarmEvent();
        }
    }


}
