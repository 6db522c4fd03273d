/*
 * Handles signing the user out and recognising generated placeholder account emails, through one
 * lazily created shared instance. Logout clears the locally stored user and favourites first, then
 * signs out of Google and Facebook, refreshes the favourites display and records an analytics
 * event.
 */
package com.caltazo.radio.utils;

import android.support.v7.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.ui.ActionBarActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AccountUtils instance = null;

    protected AccountUtils() {

    }

    private static Pattern anonymousUserEmailPattern = Pattern.compile("df_(google|facebook)_\\d+@mail\\.example");

    /**
     * Any exception is printed and swallowed, so a failed Facebook sign-out does not stop the rest
     * of the logout.
     */
    private void doFacebookLogout() {

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skipped when activity is null, because the Google client is built from it; signOut's result
     * is not awaited.
     */
    private void doGoogleLogout(AppCompatActivity activity) {

        if (activity != null) {
            try {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);

                googleSignInClient.signOut();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public static AccountUtils getInstance() {

        if (instance == null) {
            instance = new AccountUtils();
        }

        return instance;
    }

    /**
     * Local user data is cleared before the provider sign-outs, so it is gone even if either of
     * them fails.
     */
    public void doUserLogout(AppCompatActivity activity) {

        UserInfo.getInstance().saveUserInfo(null);
        GlobalSettings.getInstance().cleanFavoritesFromDevice();
        GlobalSettings.getInstance().setLoadFavoriteStationsFromServer(false);

        doGoogleLogout(activity);
        doFacebookLogout();

        // An ActionBarActivity has its favourites view refreshed now; any other activity only sets
        // a flag so the favourites page reloads later.
        if(activity instanceof ActionBarActivity){
            TYFragmentsUtils.getInstance().refreshFavoritesFragmentData(activity, false);
        } else {
            FavManager.getInstance().setRefreshFavoritesPageRequired(true);
        }
        TYFragmentsUtils.getInstance().updateControlsFragmentFavoriteImage(activity);

        AnalyticsManager.getInstance().trackEvent("USER", "LOGOUT", "SUCCESS", 1);
    }

    public boolean isAnonymousUserEmail(String email) {

        Matcher m = anonymousUserEmailPattern.matcher(email);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

}
