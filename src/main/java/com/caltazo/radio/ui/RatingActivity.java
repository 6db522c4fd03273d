/*
 * Shows a star-rating screen, records when it was shown and, on send, submits the rating. Ratings
 * of 4 or more open the store page; lower ratings only thank the user. Every path, including back
 * and the close button, ends with finish.
 */
package com.caltazo.radio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.ReportsApiUtils;

public class RatingActivity extends Activity implements View.OnClickListener  {
    FrameLayout sendRatingLayout;
    LinearLayout llContainer;
    SimpleRatingBar ratingBar;
    ImageButton closeButton;


    /**
     * The float rating is turned into text for the reports API and parsed back into a double for
     * the data collector; for example 3.5 becomes "3.5" and then 3.5. Failures are reported to
     * Crashlytics and do not stop the click handler.
     */
    private void sendRating(){

        String caltazoRatingString = String.valueOf(ratingBar.getRating());

        if (!TextUtils.isEmpty(caltazoRatingString)){
            try {
                ReportsApiUtils.getInstance().sendUserFeedback(caltazoRatingString, "", "");
                DataCollectionManager.getInstance().updateRatingDataCollector(Double.parseDouble(caltazoRatingString), System.currentTimeMillis(), true);
            }
            catch (Exception ex){
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the send area is handled here; the close button has its own listener.
        if(sendRatingLayout.getId() == v.getId())
        {
            sendRating();
            // The rating is sent before branching, so both paths submit it. For example, 4.0 opens
            // the store, while 3.5 logs a low rating event with "3.5" and shows a toast.
            if(ratingBar.getRating() >= 4)
            {
                AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK HIGH - OPENING STORE", "", 1);

                GenericUtils.getInstance().goToStore(this);
                finish();
            }
            else
            {

                AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK LOW - RATING", String.valueOf(ratingBar.getRating()), 1);

                final Toast tToast = Toast.makeText(this, "Thank you for helping us improve", Toast.LENGTH_LONG);
                tToast.setGravity(Gravity.CENTER, 0, 0);
                tToast.show();

                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_layout);
        // Taps outside the window do not close the screen; only send, close or back do.
        setFinishOnTouchOutside(false);

        sendRatingLayout = (FrameLayout) findViewById(R.id.fl_send_rating);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        ratingBar = (SimpleRatingBar) findViewById(R.id.ratebar_rating);
        closeButton = (ImageButton) findViewById(R.id.close_rating);

        //remember when the rating dialog was last shown
        DataCollectionManager.getInstance().updateLastTimeUserSawRatingDialog(System.currentTimeMillis());

        sendRatingLayout.setOnClickListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        YoYo.with(Techniques.BounceInLeft)
                .duration(800)
                .repeat(0)
                .playOn(llContainer);

        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "RATING ACTIVITY SHOW", "", 1);
    }

}
