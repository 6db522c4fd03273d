/*
 * Hosts the account screens as fragments inside one container and gives those pages shared
 * services. The static startActivity builds the Intent and can attach an eLandPageType; onCreate
 * then picks the first page. It shows the logged-in page when stored user info has a non-empty
 * email, otherwise the page the extra asks for, otherwise the landing page. Pages call the show*
 * methods to swap themselves, and call handleBackground, handlePreLoader, setTitle and
 * showLogOUtDialog to drive views this activity owns. Those views and the logout dialog are bound
 * in onCreate, so these callbacks need onCreate to have run first.
 */
package com.caltazo.radio.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.R;
import com.caltazo.radio.ui.account.pages.ChangePassword;
import com.caltazo.radio.ui.account.pages.EditUserInfoPage;
import com.caltazo.radio.ui.account.pages.ForgotPassPage;
import com.caltazo.radio.ui.account.pages.LandPage;
import com.caltazo.radio.ui.account.pages.LogInPage;
import com.caltazo.radio.ui.account.pages.SignUpPage;
import com.caltazo.radio.ui.account.pages.SignupPageLand;
import com.caltazo.radio.ui.account.pages.UserLogedInPage;
import com.caltazo.radio.utils.AccountUtils;
import com.caltazo.radio.utils.UserInfo;

public class AccountActivity extends AppCompatActivity {

    /**
     * Intent extra key for the requested eLandPageType; onCreate reads it back with
     * getSerializableExtra, which works because Java enums are Serializable.
     */
    public static final String LAND_PAGE_KEY = "land_page_key";
    ImageView backIcon;
    FrameLayout flContainer;
    AlertDialog logoutDialog;
    ImageView backgroundImage;
    /**
     * Two-layer crossfade drawn by backgroundImage; isBackgroundShown records which layer is
     * showing, so handleBackground never starts the same transition twice.
     */
    TransitionDrawable backgroundTransition;
    TextView tvTitle;
    ImageView closeIcon;
    boolean isBackgroundShown = false;

    /**
     * Opens the screen with no requested page, so onCreate falls back to the logged-in page or the
     * landing page.
     */
    public static void startActivity(Activity activity) {
        startActivity(activity, null);
    }

    public static void startActivity(Activity activity, eLandPageType typePage) {
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null type adds no extra, so onCreate reads null and shows a default page.
        if (typePage != null)
            intent.putExtra(LAND_PAGE_KEY, typePage);
        activity.startActivity(intent);
    }

    /**
     * Crossfades between the two background layers over 500 ms, and only when the requested state
     * differs from the current one; two calls with true in a row run startTransition once, and a
     * later false reverses it.
     */
    public void handleBackground(boolean background) {
        if (background && !isBackgroundShown) {
            backgroundTransition.startTransition(500);
            isBackgroundShown = true;
        } else if (!background && isBackgroundShown) {
            backgroundTransition.reverseTransition(500);
            isBackgroundShown = false;
        }
    }

    /**
     * While the preloader overlay is visible, the empty click listener set in onCreate absorbs
     * taps meant for the page below.
     */
    public void handlePreLoader(boolean show) {
        findViewById(R.id.fl_preloader).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        try {
            // The current page is whatever fragment sits in the container; if this lookup throws,
            // the error is logged and the back-stack handling below still runs.
            Fragment f = getSupportFragmentManager().findFragmentById(flContainer.getId());
            // Back from the logged-in page closes the screen rather than popping to whatever page
            // sits under it in the back stack.
            if (f instanceof UserLogedInPage) {
                finish();
                return;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // The first page is added without a back-stack entry, so with a count of 1 (for example
        // landing page, then log-in page) back finishes the activity instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour calls exist only from Lollipop on; clearing the translucent flag and
        // enabling bar-background drawing lets setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //make status bar maintain color
            window.setStatusBarColor(ContextCompat.getColor(AccountActivity.this, R.color.colorPrimaryDark));
        }
        setContentView(R.layout.account_activity_layout);
        // swallow clicks so the views below the preloader stay untouchable
        findViewById(R.id.fl_preloader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        // The back arrow routes through onBackPressed, so it follows the same logged-in and
        // back-stack rules as the system back key, while the close icon below always finishes.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flContainer = (FrameLayout) this.findViewById(R.id.frag_container);


        // OK logs the user out through AccountUtils and closes the screen; Cancel only dismisses.
        // showLogOUtDialog displays this dialog.
        if(logoutDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
            builder.setTitle(getString(R.string.logout_dialog_msg));
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountUtils.getInstance().doUserLogout(AccountActivity.this);
                    AccountActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (logoutDialog != null && logoutDialog.isShowing()) {
                        logoutDialog.dismiss();
                    }
                }
            });
            logoutDialog = builder.create();
        }

        // Layer 0 shows first; handleBackground(true) fades to layer 1.
        Drawable[] layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(AccountActivity.this, R.drawable.splash_background);
        layers[1] = ContextCompat.getDrawable(AccountActivity.this, R.drawable.caltazo_gradient_1);

        backgroundTransition = new TransitionDrawable(layers);
        backgroundImage.setImageDrawable(backgroundTransition);

        // A recreated screen gets its page and back stack back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        // Counts as logged in only when stored user info exists and its email is non-null and
        // non-empty; loadUserInfo is called up to three times here.
        boolean isuserLogedIn = UserInfo.getInstance().loadUserInfo() != null && UserInfo.getInstance().loadUserInfo().email != null && !UserInfo.getInstance().loadUserInfo().email.isEmpty();
        eLandPageType land_page = null;
        try {
            // Without the extra this gives null; a failed read is logged and also leaves null.
            land_page= (eLandPageType) getIntent().getSerializableExtra(LAND_PAGE_KEY);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if (isuserLogedIn) {
            getSupportFragmentManager().beginTransaction().add(flContainer.getId(), UserLogedInPage.newInstance()).commit();
        } else if (land_page != null) {
            // Only LOG_IN and SIGN_UP have cases; they go through the show* methods, which push
            // one back-stack entry, so back from that page still finishes.
            switch (land_page) {
                case LOG_IN:
                    showLogInPage();
                    break;
                case SIGN_UP:
                    showSignUpPageLand();
                    break;
            }
        } else {
            getSupportFragmentManager().beginTransaction().add(flContainer.getId(), LandPage.newInstance()).commit();
        }
    }

    /**
     * The text is set later through tvTitle's message queue, not during this call.
     */
    public void setTitle(final String title) {
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(title);
            }
        });
    }

    /**
     * Pops the top entry before pushing ChangePassword, so the page that opened it drops out of
     * history; with entries log-in then edit-info, back from the new page returns to log-in.
     */
    public void showChangePassword() {
        getSupportFragmentManager().popBackStack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same fade pair is used for enter, exit, pop-enter and pop-exit, here and in the
        // other show* methods.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), ChangePassword.newInstance()).addToBackStack(null).commit();
    }

    public void showEditUserInfo() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), EditUserInfoPage.newInstance()).addToBackStack(null).commit();
    }

    public void showForgotPassword() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), ForgotPassPage.newInstance()).addToBackStack(null).commit();
    }

    public void showLogInPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), LogInPage.newInstance()).addToBackStack(null).commit();
    }

    public void showLogOUtDialog() {
        // Shows the dialog only when it exists and is not already up, so repeated taps do not
        // stack dialogs.
        if (logoutDialog != null && !logoutDialog.isShowing()) {
            logoutDialog.show();
        }
    }

    public void showLoggedInPage() {
        // Pops the top entry first, so the form that led here (for example log-in) leaves history
        // and UserLogedInPage takes its place; onBackPressed then finishes from it.
        getSupportFragmentManager().popBackStack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), UserLogedInPage.newInstance()).addToBackStack(null).commit();
    }

    public void showSignUpPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), SignUpPage.newInstance()).addToBackStack(null).commit();
    }

    public void showSignUpPageLand() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        transaction.replace(flContainer.getId(), SignupPageLand.newInstance()).addToBackStack(null).commit();
    }

    /**
     * Pages startActivity can request through the Intent extra.
     */
    public enum eLandPageType {
        LOG_IN, SIGN_UP, LOG_OUT
    }

}
