/*
 * Chooses one of two layouts by asking SleepTimerHelper whether a timer is active. In the active
 * layout a CountDownTimer shows the time left until the stored finish time as hh:mm:ss every
 * second and closes the screen at zero; the other layout offers durations. Every direct child of
 * the chosen layout is wired to onClick, which stops the timer, just closes, or reads the child's
 * tag as a duration to save and register. The event object and countdown timer are static, so all
 * instances share them.
 */
package com.caltazo.radio.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.model.SleepTimerEventObj;
import com.caltazo.radio.utils.SleepTimerHelper;

import java.util.concurrent.TimeUnit;

/**
 * Lets the user set or stop the sleep timer, showing the remaining time while a timer is active.
 */

public class SleepTimerActivity extends AppCompatActivity implements View.OnClickListener {

  private static SleepTimerEventObj currentSleepTimerEventObj = null;
  private static CountDownTimer countDownTimer = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (SleepTimerHelper.getInstance().isSleepTimerEventActive()) {
      currentSleepTimerEventObj = SleepTimerHelper.getInstance().getSleepTimerEventObj();
      setContentView(R.layout.activity_sleep_timer_active);
      timerLayout = (ConstraintLayout) findViewById(R.id.cl_timer_active);
      countdownText = (TextView) findViewById(R.id.tv_timer_countdown);
      // Remaining time comes from the stored finish time; a finish time already passed closes the
      // screen at once and skips the click wiring.
      long millisInFuture = currentSleepTimerEventObj.getFinishTimeInMS() - System.currentTimeMillis();
      if (millisInFuture <= 0) {
        SleepTimerActivity.this.finish();
        return;
      }
      countDownTimer = new CountDownTimer(millisInFuture, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Splits the remaining time into parts: 3,725,000 ms gives 1 hour, the 125,000 ms left
          // gives 2 minutes, then 5,000 ms gives 5 seconds, shown as 01:02:05.
          long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
          millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
          long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
          millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
          long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
          String timeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
          countdownText.setText(timeText);
        }

        @Override
        public void onFinish() {
          SleepTimerActivity.this.finish();
        }
      }.start();
    } else {
      setContentView(R.layout.activity_sleep_timer);
      timerLayout = (ConstraintLayout) findViewById(R.id.cl_set_timer);
    }

    attachOnClickEventToChilds();
  }

  private void attachOnClickEventToChilds() {
    try{
      // Only direct children get the listener; a failure such as a missing layout is reported to
      // Crashlytics and the screen stays without click handling.
      for (int i = 0; i < timerLayout.getChildCount(); i++) {
        View child = timerLayout.getChildAt(i);
        child.setOnClickListener(this);
      }
    } catch (Exception ex) {
      Crashlytics.logException(ex);
      ex.printStackTrace();
    }
  }

  ConstraintLayout timerLayout;
  TextView countdownText;

  @Override
  public void onClick(View view) {
    try {
      int id = view.getId();

      switch (id) {
        case R.id.tv_stop_timer:
          SleepTimerHelper.getInstance().saveSleepTimerEventObjToDevice(new SleepTimerEventObj(-1));
          SleepTimerHelper.getInstance().cancelSleepTimerEvent();
          Toast toast = Toast.makeText(this, R.string.sleep_timer_stopped, Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          finish();
          break;
        case R.id.tv_timer_cancel:
          finish();
          break;
        case R.id.constraintLayout6:
          finish();
          break;
        default:
          // Any other child must carry a numeric string tag, which is both the event's duration
          // and the text in the toast; a missing or non-numeric tag throws into the catch, which
          // logs it and leaves the screen open.
          String tagStr = (String) view.getTag();
          int tag = Integer.valueOf(tagStr);
          SleepTimerEventObj timerEventObj = new SleepTimerEventObj(tag);
          SleepTimerHelper.getInstance().saveSleepTimerEventObjToDevice(timerEventObj);
          SleepTimerHelper.getInstance().registerSleepTimerEvent(timerEventObj);
          Toast durationToast = Toast.makeText(this, getString(R.string.sleep_timer_set_duration, tagStr), Toast.LENGTH_LONG);
          durationToast.setGravity(Gravity.CENTER, 0, 0);
          durationToast.show();
      }

      // Finish the activity
      finish();
    } catch (Exception ex) {
      Crashlytics.logException(ex);
      ex.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Stops the static timer so its ticks do not keep updating this destroyed screen's text view.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }
}
