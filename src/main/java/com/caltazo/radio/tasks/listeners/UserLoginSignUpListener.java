/*
 * Handles the server answer to a login or sign-up request on the UI thread, after hiding the
 * preloader. An answer without status messages counts as success: the response is saved as the
 * user info, the user's stations are merged into favourites, and favourites are flagged for
 * loading from the server and for refresh before the logged-in page is shown.
 */
package com.caltazo.radio.tasks.listeners;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.UserInfo;

import java.util.ArrayList;

public class UserLoginSignUpListener implements UserUrlTask.onUserJsonFetch {
    private FragmentActivity activity;
    private Context context;

    public UserLoginSignUpListener(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;

    }

    @Override
    public void onJsonFetchedUser(UserJsonRespons jsonResponsObj) {

        ((AccountActivity) activity).handlePreLoader(false);

        // the request failed without a response
        if (jsonResponsObj == null) {
            return;
        }

        ArrayList<String> list = jsonResponsObj.statusMsgs;
        if (list == null || (list != null && list.isEmpty())) {
            // A failure in any of these steps is logged and skips the rest, including showing the
            // logged-in page.
            try {
                UserInfo.getInstance().saveUserInfo(jsonResponsObj);
                FavManager.getInstance().mergeUserStations();
                GlobalSettings.getInstance().setLoadFavoriteStationsFromServer(true);
                FavManager.getInstance().setRefreshFavoritesPageRequired(true);

                ((AccountActivity) activity).showLoggedInPage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            for (String s : jsonResponsObj.statusMsgs) {

                AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER, "LOGIN/SIGNUP FAILED", s, 1);
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

            }
            // On failure each message is tracked and toasted, and then the saved user info is set
            // to null.
            UserInfo.getInstance().saveUserInfo(null);
        }
    }
}
