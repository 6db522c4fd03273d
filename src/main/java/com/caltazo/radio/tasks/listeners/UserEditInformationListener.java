/*
 * Handles the server answer to a user information edit. It hides the AccountActivity preloader and
 * shows each status message as a toast. Only when statusCode is 1 does it save the information
 * passed to the constructor, not the response itself.
 */
package com.caltazo.radio.tasks.listeners;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.tasks.UserUrlTask;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.utils.UserInfo;

import java.util.ArrayList;

public class UserEditInformationListener implements UserUrlTask.onUserJsonFetch {

    private Context context;
    private FragmentActivity activity;
    private UserJsonRespons newUserInformation;

    public UserEditInformationListener(FragmentActivity activity, Context context, UserJsonRespons newUserInformation) {
        this.activity = activity;
        this.context = context;
        this.newUserInformation = newUserInformation;
    }

    @Override
    public void onJsonFetchedUser(UserJsonRespons jsonResponsObj) {

        // Any failure, such as an activity that is not an AccountActivity or a null message list,
        // is caught and logged, and the remaining steps are skipped.
        try {
            ((AccountActivity) activity).handlePreLoader(false);

            if (jsonResponsObj == null) {
                return;
            }
            ArrayList<String> list = jsonResponsObj.statusMsgs;
            for (String s : list) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }


            if (jsonResponsObj.statusCode != 1) {
                return;
            }
            UserInfo.getInstance().saveUserInfo(newUserInformation);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
