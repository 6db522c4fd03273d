/*
 * Routes an incoming link to the right screen. A path under "/app/" with a numeric "sid" from 1 to
 * 49999 and a non-empty "aai" opens AlarmControlActivity in a fresh task; the same link without
 * "aai" opens MainActivity with the station id; anything else opens MainActivity plainly. The
 * activity finishes after starting the next screen.
 */
package com.caltazo.radio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;

public class AppLinksNavigationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_links_navigation);
        Intent intent = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            try {
                if (data.getPath().startsWith("/app/")) {
                    String sid = data.getQueryParameter("sid");
                    // A missing or non-numeric sid leaves 0, which the range check below rejects.
                    int sidAsInt = 0;
                    try {
                        sidAsInt = Integer.valueOf(sid);
                    } catch (Exception e) {

                    }
                    // Only ids from 1 to 49999 are routed: sid=120 passes, while sid=0 or
                    // sid=60000 falls through to the plain MainActivity launch.
                    if (sidAsInt > 0 && sidAsInt < 50000) {

                        String aai = data.getQueryParameter("aai");
                        if (aai != null && !aai.isEmpty()) {
                            Intent alarmIntent = new Intent(this, AlarmControlActivity.class);
                            // The original string is passed, not the parsed int, because
                            // handleIntent reads it with getStringExtra.
                            alarmIntent.putExtra("sid", sid);

                            String command = data.getQueryParameter("c");
                            if (command != null && !command.isEmpty()) {
                                // Only a non-empty command is forwarded; AlarmControlActivity acts
                                // only on the "AE" command.
                                alarmIntent.putExtra("c", command);
                            }
                            alarmIntent.putExtra("aai", aai);
                            // Clears any existing task so the alarm screen starts as the root of a
                            // new task.
                            alarmIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alarmIntent);
                            finish();
                            return;
                        } else {
                            Intent mainActivity = new Intent(this, MainActivity.class);
                            mainActivity.putExtra("sid", sid);
                            startActivity(mainActivity);
                            finish();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // A link with no path, or any other failure, is logged and falls through to the
                // default launch.
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
        // Default launch for a missing URI, a path outside "/app/" or an out-of-range sid.
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }
}
