/*
 * Stores the user as a serialized object in a private file and caches it in a static field.
 * Loading reads the file only while nothing is cached, and saving writes the file and replaces the
 * cache.
 */
package com.caltazo.radio.utils;

import android.content.Context;
import android.text.TextUtils;

import com.caltazo.radio.App;
import com.caltazo.radio.model.UserJsonRespons;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserInfo {

    public static final String USER_INFO_KEY = "user_data";
    private static UserInfo instance = null;
    private static UserJsonRespons saved_user = null;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }

        return instance;
    }

    public boolean isUserSignedIn() {
        boolean isUserSignedIn = false;
        try {
            UserJsonRespons info = loadUserInfo();
            // Signed in means a stored user with both a non-empty email and a non-empty password.
            if (info != null && !TextUtils.isEmpty(info.email)
                    && !TextUtils.isEmpty(info.pass)) {
                isUserSignedIn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUserSignedIn;
    }

    public UserJsonRespons loadUserInfo() {
        // Once a user is cached, the file is not read again.
        if (saved_user != null) {
            return saved_user;
        }

        UserJsonRespons userInfo = null;
        try {
            FileInputStream fis = App.getInstance().openFileInput("user_data");
            ObjectInputStream ois = new ObjectInputStream(fis);
            userInfo = (UserJsonRespons) ois.readObject();
            ois.close();
            fis.close();
            if (saved_user == null) {
                saved_user = userInfo;
            }

        } catch (Exception e) {
            // No saved user: null is returned
        }
        // Returns null when the file is missing or unreadable; null is not cached, so the next
        // call tries the file again.
        return userInfo;
    }

    public void saveUserInfo(UserJsonRespons response) {
        try {
            FileOutputStream fos = App.getInstance().openFileOutput("user_data", Context.MODE_PRIVATE);
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(fos);
            oos.writeObject(response);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cache is set even when the write fails, so the new user is returned for the rest of
        // the process although the file may hold an older one.
        saved_user = response;
    }
}
