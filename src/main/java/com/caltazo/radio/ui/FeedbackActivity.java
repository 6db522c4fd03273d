/*
 * Feedback screen that collects a star rating, a message and, for signed-out users, an email, and
 * sends them when the send frame is clicked. onCreate wires the views, fades the background from
 * the splash image to the gradient and fades the form in. onClick calls sendReview, then offers a
 * store review for ratings of 4 or more, or else thanks the user and returns to MainActivity.
 */
package com.caltazo.radio.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.custom_ui.EditTextRegex;
import com.caltazo.radio.custom_ui.EditTextRuleFactory;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.ReportsApiUtils;
import com.caltazo.radio.utils.UserInfo;

public class FeedbackActivity extends Activity implements View.OnClickListener
{
    TransitionDrawable backgroundTransition;
    ImageView backgroundImage;
    FrameLayout sendButton;
    EditTextRegex messageField;
    EditTextRegex etEmail;
    SimpleRatingBar ratingBar;

    LinearLayout llContainer;

    /**
     * Guards handleBackground so the transition is only started from its first image and only
     * reversed from its second.
     */
    boolean isBackgroundShown;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The status bar colour is set only on API 21 and above, where setStatusBarColor exists.
        // Translucency must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for it to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        setContentView( R.layout.feedback_layout );

        etEmail = (EditTextRegex) findViewById( R.id.et_email );
        // Only the email field gets a validation rule; the message field has none.
        etEmail.addRule( "Email not valid!", EditTextRuleFactory.getIsValidEmailRule() );

        messageField = (EditTextRegex) findViewById( R.id.et_message );
        sendButton = (FrameLayout) findViewById( R.id.fl_send );
        backgroundImage = (ImageView) findViewById( R.id.iv_background );
        llContainer = (LinearLayout) findViewById( R.id.ll_container );
        ratingBar = (SimpleRatingBar) findViewById( R.id.ratebar );

        // Index 0 (splash) is shown before the transition runs and index 1 (gradient) after it.
        Drawable[] backgroundDrawables = new Drawable[]{ContextCompat.getDrawable( this, R.drawable.splash_background ), ContextCompat.getDrawable( this, R.drawable.caltazo_gradient_1 )};
        backgroundTransition = new TransitionDrawable( backgroundDrawables );
        backgroundImage.setImageDrawable( backgroundTransition );

        etEmail.setVisibility( View.VISIBLE );
        // Signed-in users do not see the email field; sendReview then falls back to the email in
        // the stored user info.
        if( UserInfo.getInstance().isUserSignedIn() )
            etEmail.setVisibility( View.GONE );

        handleBackground( true );

        // The form fades to full opacity starting 800 ms after creation and over 800 ms. It
        // finishes at 1600 ms, after the 500 ms background fade.
        llContainer.animate().setStartDelay( 800 ).setDuration( 800 ).setInterpolator( new AccelerateDecelerateInterpolator() ).alpha( 1f ).start();
        sendButton.setOnClickListener( this );

        AnalyticsManager.getInstance().trackEvent( AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK ACTIVITY OPEN", "", 1 );
    }

    private void goToStore()
    {
        final String appPackageName = getPackageName();
        // Tries the store app through the market scheme first. If no activity handles it, the same
        // package id is opened as a web URL.
        Intent goToMarket = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) );
        // NO_HISTORY keeps the store out of this task's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        goToMarket.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
        try
        {
            startActivity( goToMarket );
        }
        catch ( ActivityNotFoundException anfe )
        {
            Crashlytics.logException(anfe);
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + appPackageName ) ) );
        }
    }

    private void sendReview()
    {
        // The email resolves to the typed address if valid, else the stored account email, else an
        // empty string. An exception keeps whatever value was set before it.
        String email = "";

        try
        {
            if( isValidEmail( etEmail.getText() ) )
                email = etEmail.getText();
            else
            {
                UserJsonRespons userInfo = UserInfo.getInstance().loadUserInfo();
                if( userInfo != null && userInfo.email != null )
                    email = UserInfo.getInstance().loadUserInfo().email;
            }
        }

        catch( Exception e )
        {
            Crashlytics.logException(e);
        }

        String rating = String.valueOf( ratingBar.getRating() );
        String message = messageField.getText();

        boolean isEmpty = false;

        // Sending is skipped only when all three are empty. For example, rating 0, no email and
        // message "hi" is still sent.
        if( ratingBar.getRating() == 0 && TextUtils.isEmpty( email ) && TextUtils.isEmpty( message ) )
            isEmpty = true;

        if( ! isEmpty )
        {
            try
            {
                ReportsApiUtils.getInstance().sendUserFeedback( rating, email, message );
                // The float rating is turned into a string, for example 3.5 gives "3.5", and
                // parsed back to 3.5 for the data collector. A failure in either call is logged.
                DataCollectionManager.getInstance().updateFeedbackDataCollector(Double.parseDouble(rating));
            } catch( Exception e )
            {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added to the intent before it is started from the caller.
     */
    public static void startActivity( Activity caller )
    {
        Intent i = new Intent( caller, FeedbackActivity.class );
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        caller.startActivity( i );
    }


    /**
     * Fades forward or back over 500 ms. Repeating a call with the same argument does nothing
     * because of isBackgroundShown.
     */
    public void handleBackground( boolean fadeInToBackground )
    {
        if( fadeInToBackground && isBackgroundShown == false )
        {
            backgroundTransition.startTransition( 500 );
            isBackgroundShown = true;
        }

        else
        if( ! fadeInToBackground && isBackgroundShown )
        {
            backgroundTransition.reverseTransition( 500 );
            isBackgroundShown = false;
        }
    }

    /**
     * Null or empty input gives false; otherwise the whole text must match the platform email
     * pattern.
     */
    public boolean isValidEmail( CharSequence target )
    {
        if( TextUtils.isEmpty(target) )
        {
            return false;
        } else
        {
            return Patterns.EMAIL_ADDRESS.matcher( target ).matches();
        }
    }

    /**
     * Back goes explicitly to a new MainActivity and closes this screen, rather than returning to
     * the previous activity.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent( this, MainActivity.class );
        startActivity( i );
        finish();
    }

    @Override
    public void onClick( View v )
    {
        if( sendButton.getId() == v.getId() )
        {

            // Feedback is sent before the dialog or toast, so it goes out whatever the user then
            // chooses.
            sendReview();

            // For example, ratings of 4 or 5 show the store dialog, while 3.5 shows the toast.
            if( ratingBar.getRating() >= 4 )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                // The dialog is cancelable, and dismissing it without a button leaves the user on
                // this screen.
                builder.setMessage( R.string.feedback_sent_offer_a_review_on_store )
                        .setCancelable( true )
                        .setNegativeButton( "NOT NOW", new DialogInterface.OnClickListener()
                        {
                            public void onClick( final DialogInterface dialog, final int id )
                            {

                                AnalyticsManager.getInstance().trackEvent( AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK HIGH NOT NOW", "", 1 );
                                Intent i = new Intent( FeedbackActivity.this, MainActivity.class );
                                startActivity( i );
                                finish();
                            }
                        } )
                        .setPositiveButton( "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick( final DialogInterface dialog, final int id )
                            {
                                AnalyticsManager.getInstance().trackEvent( AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK HIGH OK", "", 1 );
                                // OK opens the store and finishes without starting MainActivity,
                                // unlike the other exits.
                                goToStore();
                                finish();
                            }
                        } );
                final AlertDialog alert = builder.create();
                alert.show();
            } else
            {
                AnalyticsManager.getInstance().trackEvent( AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "FEEDBACK LOW", String.valueOf( ratingBar.getRating() ), 1 );
                Toast toast = Toast.makeText( this, "Thank you for helping us improve", Toast.LENGTH_LONG );
                toast.setGravity( Gravity.CENTER, 0, 0 );
                toast.show();

                Intent i = new Intent( this, MainActivity.class );
                startActivity( i );
                finish();
            }
        }
    }

}
