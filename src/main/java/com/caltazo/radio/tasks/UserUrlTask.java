package com.caltazo.radio.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.caltazo.radio.model.UserJsonRespons;
import com.caltazo.radio.utils.NetworkHelper;

import java.lang.ref.SoftReference;

/**
 * An AsyncTask that fetch user json
 */
public class UserUrlTask extends AsyncTask<Void, Void, UserJsonRespons> {

    private String KEY, VAL;

    /**
     * Interface for a listener to be called when JSON has been fetched
     */
    public interface onUserJsonFetch {
        /**
         * Called when JSON has been fetched
         *
         * @param json the fetched JSON response object
         */
        void onJsonFetchedUser(UserJsonRespons json);
    }

    private SoftReference<onUserJsonFetch> listener;

    /**
     * new instance
     *
     * @param l    listener to be called when JSON is fetched
     * @param KEY request key
     * @param VAL request value
     */
    public UserUrlTask(onUserJsonFetch l, String KEY, String VAL) {
        this.KEY = KEY;
        this.VAL = VAL;
        listener = new SoftReference<>(l);
    }

    /**
     * Runs on the UI thread; the listener gets null when the fetch threw or returned nothing.
     */
    @Override
    protected void onPostExecute(UserJsonRespons userObj) {
        super.onPostExecute(userObj);
        if (listener != null) {
            if (listener.get() != null) {
                listener.get().onJsonFetchedUser(userObj);
            }
        }
    }

    /**
     * download data from url, and return JSON representation as {@link UserJsonRespons}
     */
    @Override
    protected UserJsonRespons doInBackground(Void... params) {
        UserJsonRespons userJsonRespons = null;
        try {
            // Any exception is logged and leaves the result null, which still reaches
            // onPostExecute.
            userJsonRespons = NetworkHelper.fetchUserJsonFromURL(KEY, VAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged whether or not the fetch succeeded.
        Log.d("NetworkLog", "request key: " + KEY + ", val: " + VAL);
        return userJsonRespons;
    }
}
