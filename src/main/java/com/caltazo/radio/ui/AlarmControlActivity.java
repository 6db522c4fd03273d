/*
 * Runs the alarm screen shown when an alarm fires. It reads the station id, command and alarm id
 * from the launching intent, sets the music stream volume, and wakes and unlocks the display. Once
 * onConnected is called, it sets the playback fade-in, requests the station by id and arms a
 * delayed check. If the stream is not playing or buffering when that check runs, it switches to
 * the device's default alarm ringtone on a looping MediaPlayer. The snooze, stop and
 * keep-listening buttons all cancel that pending check first; stopMedia, onStop and onDestroy
 * release the ringtone, and audio focus changes pause or resume it.
 */
package com.caltazo.radio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DigitalClock;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.App;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.playback.Playback;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;

import java.text.DateFormat;
import java.util.Date;

public class AlarmControlActivity extends BaseActivity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    public static final int OPERATION_STOP_PLAYER = 1;
    public static final int OPERATION_SNOOZE = 2;
    /**
     * Used both as the number shown in the snooze toast text and as the value passed to
     * initAlarmSnoozeEvent.
     */
    public static final int OPERATION_SNOOZE_5_MIN = 5;
    private TextView dateInformation;
    private TextClock textClock;
    private DigitalClock digitalClock;
    private TextView snooze;
    private TextView stop;
    private TextView listen;
    private AudioManager mAudioManager;

    private static final String TAG = LogHelper.makeLogTag(AlarmControlActivity.class);
    /**
     * Set only from the "aai" extra in handleIntent; the snooze path parses it with
     * Integer.valueOf, so it must hold a numeric id by then.
     */
    private String alarmEventId = "";
    /**
     * Station id from the "sid" extra, later sent in the station-by-id request that onConnected
     * starts.
     */
    private String alarmEventStationId = "";

    /**
     * Static, so one ringtone player is shared by every instance of this activity; it is null
     * whenever no ringtone is held, which stopAlarmRingtone and onAudioFocusChange check before
     * touching it.
     */
    private static MediaPlayer mediaPlayerForAlarm = null;

    /**
     * Holds the pending fallback check posted by initAlarmEventFallBackHandler; onClick, stopMedia
     * and stopAlarmRingtone clear it with removeCallbacksAndMessages(null).
     */
    private final Handler alarmEventVerificationAndFallbackHandler = new Handler();
    private final Handler snoozeDelayCloseActivityHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_control;
    }

    private void handleIntent(Intent intent) {
        // Without a "sid" extra nothing is read, so the volume is left unchanged and alarmEventId
        // keeps its initial value.
        if (intent == null || !intent.hasExtra("sid")) {
            return;
        }
        alarmEventStationId = intent.getStringExtra("sid");
        if (intent.hasExtra("c")) {
            String command = intent.getStringExtra("c");
            // Only the "AE" command sets the volume and records the alarm id; this is also the
            // only place mAudioManager is assigned, and playAlarmRingtone and stopAlarmRingtone
            // use it later.
            if (command != null && !command.isEmpty() && command.equals("AE")) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int volumeValue = GlobalSettings.getInstance().getIntPrefsValueByKey("alarm_volume_");
                double maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The stored setting is treated as a percentage of the stream maximum: a setting
                // of 50 with a maximum of 15 gives 50 * (15 / 100.0) = 7.5, which is truncated to
                // 7.
                int currentVolume = (int) (volumeValue * (maxVolume / 100));
                // Keeps the volume at least 1, so a setting of 0 or a very small percentage still
                // gives an audible alarm.
                currentVolume = Math.max(currentVolume, 1);
                String alarmEventIdFromIntent = intent.getStringExtra("aai");
                if (alarmEventIdFromIntent != null && !alarmEventIdFromIntent.isEmpty()) {
                    alarmEventId = alarmEventIdFromIntent;
                }
                // Flag 0 changes the volume without showing the system volume UI.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
    }

    private void initAlarmEventFallBackHandler() {
        Activity activity = this;
        // Wait time is the pre-buffer setting in seconds plus 10 s: a setting of 5 gives 5 * 1000
        // + 10 * 1000 = 15000 ms.
        int alarmEventStreamWaitBeforeFallbackTimeMs = (GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_") * 1000) + (10 * 1000);
        // Queued on alarmEventVerificationAndFallbackHandler so that
        // removeCallbacksAndMessages(null) in onClick, stopMedia or stopAlarmRingtone can cancel
        // the check before it fires.
        runOnUiThread(() -> alarmEventVerificationAndFallbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaControllerCompat mediaController = null;
                if (activity != null) {
                    mediaController = MediaControllerCompat.getMediaController(activity);
                }
                // Fall back to the ringtone if the stream did not start playing in time
                if (mediaController == null || (mediaController.getPlaybackState() != null
                        && mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING
                        && mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_BUFFERING)) {
                    // A missing controller also triggers the fallback, but a controller with a
                    // null playback state does not. stopMedia runs first so that a late stream is
                    // stopped and the pending check is cleared before the ringtone starts.
                    stopMedia();
                    playAlarmRingtone();
                }
            }
        }, alarmEventStreamWaitBeforeFallbackTimeMs));
    }

    /**
     * Called by the fallback check; it hides the keep-listening button because the stream is no
     * longer what is playing.
     */
    final void playAlarmRingtone() {
        try {
            LogHelper.d(TAG, "playAlarmRingtone()");
            findViewById(R.id.tv_keep_listening).setVisibility(View.GONE);
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // MediaPlayer.create returns an already prepared player, so start can follow directly;
            // if create returns null, the next call throws and the catch logs the exception.
            mediaPlayerForAlarm = MediaPlayer.create(AlarmControlActivity.this, ringtoneUri);
            mediaPlayerForAlarm.setLooping(true);
            mediaPlayerForAlarm.start();
            // Focus is requested after start, so onAudioFocusChange can later pause and resume
            // this player.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void stopAlarmRingtone() {
        // Clearing the fallback first keeps a pending check from restarting the ringtone after it
        // has been silenced.
        alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
        LogHelper.d(TAG, "stopAlarmRingtone()");
        try {
            if (mediaPlayerForAlarm != null) {
                mediaPlayerForAlarm.stop();
                mediaPlayerForAlarm.release();
                // Nulling the reference makes repeated calls, such as onStop followed by
                // onDestroy, do nothing.
                mediaPlayerForAlarm = null;
                // Gives back the focus that playAlarmRingtone took.
                mAudioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Opens MainActivity and finishes without calling stopMedia here; the ringtone is still
     * released when onStop runs.
     */
    public void closeActivity(View v) {
        Intent intent = new Intent(AlarmControlActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogHelper.d(TAG, "onAudioFocusChange: " + focusChange);
        // AUDIOFOCUS_LOSS, LOSS_TRANSIENT and LOSS_TRANSIENT_CAN_DUCK are all negative, so any
        // loss pauses the ringtone and any gain resumes it.
        if (focusChange <= 0) {
            LogHelper.d(TAG, "onAudioFocusChange stoping MediaPlayer for alarm");
            //LOSS -> PAUSE
            if (mediaPlayerForAlarm != null && mediaPlayerForAlarm.isPlaying()) {
                mediaPlayerForAlarm.pause();
            }
        } else {
            //GAIN -> PLAY
            LogHelper.d(TAG, "onAudioFocusChange starting MediaPlayer for alarm");
            // start resumes from the paused position; nothing happens once the player has been
            // released and nulled.
            if (mediaPlayerForAlarm != null) {
                mediaPlayerForAlarm.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like keep listening and goes to MainActivity instead of only closing this
        // screen.
        closeActivity(null);
    }

    @Override
    public void onClick(View v) {
        // Cancelled before any branch so the fallback ringtone cannot start after the user has
        // answered the alarm.
        alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
        switch (v.getId()) {
            case R.id.tv_snooze_alarm:
                stopMedia();
                // Enables the event by its numeric id before snoozeAlarmEvent schedules the snooze
                // and finishes the activity.
                AlarmEventsHelper.getInstance().enableAlarmEventById(Integer.valueOf(alarmEventId));
                String message = getString(R.string.snooze_alarm_minutes, String.valueOf(OPERATION_SNOOZE_5_MIN));
                Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                snoozeAlarmEvent(v);
                break;
            case R.id.tv_stop_alarm:
                stopMedia();
                // Stop finishes without opening MainActivity, unlike keep listening.
                finish();
                break;
            case R.id.tv_keep_listening:
                closeActivity(v);
                break;
        }
    }

    /**
     * The order is fade-in setup, then the station request for alarmEventStationId, then the
     * fallback timer, so the wait starts only after the stream has been requested.
     */
    public void onConnected() {
        LogHelper.d(TAG, "onConnected()");
        try {
            Playback playBack = MusicService.getmPlaybackManager().getPlayback();
            if (playBack != null) {
                // Fade-in duration comes from the alarm settings; any exception here is logged,
                // and the station request below still runs.
                playBack.setFadeInDuration(GlobalSettings.getInstance().getIntPrefsValueByKey("_alarm_fade_in_duration"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        GetJsonFromUrlTask task = new GetJsonFromUrlTask(AlarmControlActivity.this, RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), alarmEventStationId);
        task.execute();
        initAlarmEventFallBackHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidePreLoader();
        setFinishOnTouchOutside(false);
        // The intent is handled before the views are looked up; it sets the volume and the ids
        // that onConnected and the snooze path use later.
        Intent newIntent = getIntent();
        if (newIntent != null) {
            handleIntent(newIntent);
        }

        //region flags
        Window window = getWindow();
        // Lets the alarm show over the lock screen, dismiss the keyguard, turn the screen on and
        // keep it on while the activity is visible.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        //endregion


        dateInformation = (TextView) findViewById(R.id.tv_date_information);
        // Shows today's date in the FULL style of the default locale.
        dateInformation.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()));
        // TextClock exists from API 17; older devices use DigitalClock under the same view id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textClock = (TextClock) findViewById(R.id.textClock1);
        } else {
            digitalClock = (DigitalClock) findViewById(R.id.textClock1);
        }

        snooze = (TextView) findViewById(R.id.tv_snooze_alarm);
        stop = (TextView) findViewById(R.id.tv_stop_alarm);
        listen = (TextView) findViewById(R.id.tv_keep_listening);
        // All three buttons share onClick, which branches on the view id.
        snooze.setOnClickListener(this);
        stop.setOnClickListener(this);
        listen.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy()");
        // Performs the same release as onStop, in case the ringtone is still held when the
        // activity is destroyed.
        stopAlarmRingtone();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogHelper.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogHelper.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop()");
        // Leaving the screen silences the ringtone and cancels the fallback check.
        stopAlarmRingtone();
        super.onStop();
    }


    public void snoozeAlarmEvent(View v) {
        // Only the snooze button schedules a snooze, but any view passed here finishes the
        // activity.
        if (v.getId() == R.id.tv_snooze_alarm) {
            int alarmEventIdAsInt = Integer.valueOf(alarmEventId);
            AlarmEventObj event = AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarmEventIdAsInt, false);
            // If no stored event matches the id, no snooze is scheduled, but the activity still
            // finishes.
            if (event != null) {
                AlarmEventsHelper.getInstance().initAlarmSnoozeEvent(event.getAlarmEventId(), event.getStationId(), event.getStationName(), OPERATION_SNOOZE_5_MIN);
            }
        }
        finish();
    }

    @Override
    public void stopMedia() {
        // Extends the base stop with the alarm parts: it clears the pending fallback before
        // stopping the stream, then releases the ringtone.
        alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
        super.stopMedia();
        stopAlarmRingtone();
    }

}
