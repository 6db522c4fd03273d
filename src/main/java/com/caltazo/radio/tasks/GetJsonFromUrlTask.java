/*
 * Loads a JsonResponsObj for a KEY/VAL pair on a background thread, first from CacheManager and
 * otherwise from the network through NetworkHelper, stamping and caching any fetched result. The
 * onJsonFetchedListener is called from doInBackground itself, so off the UI thread, and is cleared
 * afterwards. The optional post-execute listener is called on the UI thread from onPostExecute.
 * Both listeners are held through SoftReference, so a listener that has been garbage collected is
 * silently skipped.
 */
package com.caltazo.radio.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.NetworkHelper;
import com.caltazo.radio.utils.TestLog;

import java.lang.ref.SoftReference;

/**
 * An AsyncTask that fetch json from URL
 */
public class GetJsonFromUrlTask extends AsyncTask<Void, JsonResponsObj, JsonResponsObj> {

    /**
     * Request key and value, passed unchanged to the cache lookup, the network fetch and the cache
     * save.
     */
    private String KEY, VAL;
    /**
     * Set only by the constructor that takes two listeners and null otherwise, which is why
     * onPostExecute checks it before calling get().
     */
    private SoftReference<onJSONFetchedPostExecuteListener> mPostExecuteListener= null;

    public interface onJSONFetchedPostExecuteListener {
        public void onJSONFetchedPostExecute(JsonResponsObj jsonResponsObj);
    }
    private boolean isFeaturePage;


    /**
     * Interface for a listener to be called when JSON has been fetched
     */
    public interface onJsonFetchedListener {
        /**
         * Called when JSON has been fetched
         *
         * @param jsonResponsObj the fetched JSON response object
         */
        public void onJsonFetched(JsonResponsObj jsonResponsObj);
    }

    private SoftReference<onJsonFetchedListener> listener;

    /**
     * new instance
     *
     * @param listener listener to be called when JSON is fetched
     * @param KEY request key
     * @param VAL request value
     */
    public GetJsonFromUrlTask(onJsonFetchedListener listener, String KEY, String VAL) {
        this.KEY = KEY;
        this.VAL = VAL;
        this.listener = new SoftReference<>(listener);
        isFeaturePage = false;
    }


    public GetJsonFromUrlTask(onJsonFetchedListener listener,
                              onJSONFetchedPostExecuteListener postExecuteListener, String KEY, String VAL) {
        this.KEY = KEY;
        this.VAL = VAL;
        this.listener = new SoftReference<>(listener);
        isFeaturePage = false;
        mPostExecuteListener = new SoftReference<onJSONFetchedPostExecuteListener>(postExecuteListener);
    }

    public GetJsonFromUrlTask(onJsonFetchedListener listener, String KEY, String VAL, boolean isFeaturePage) {
        this.KEY = KEY;
        this.VAL = VAL;
        this.listener = new SoftReference<>(listener);
        this.isFeaturePage = isFeaturePage;
    }

    @Override
    protected void onPostExecute(JsonResponsObj jsonResponsObj) {
        super.onPostExecute(jsonResponsObj);
        if (mPostExecuteListener != null) {
            if (mPostExecuteListener.get() != null) {
                mPostExecuteListener.get().onJSONFetchedPostExecute(jsonResponsObj);
            }
        }
    }


    /**
     * return cached data, or download data from url, as {@link JsonResponsObj}
     */
    @Override
    protected JsonResponsObj doInBackground(Void... params) {
        JsonResponsObj jsonResponsObj = null;

        try {
            // A failing cache read is only logged and leaves jsonResponsObj null, so the network
            // branch runs instead.
            jsonResponsObj = CacheManager.getInstance().getCachedJsonData(KEY, VAL);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (jsonResponsObj != null) {


                if (listener != null) {
                    if (listener.get() != null) {
                        listener.get().onJsonFetched(jsonResponsObj);
                    }
                }
                TestLog.log("GetJsonFromUrlTask onPostExecute key: " + KEY + ", VAL: " + VAL);

            } else {
                // This may return null, and the listener is still told, with null, so listeners
                // must accept a null response.
                jsonResponsObj = NetworkHelper.fetchJSONFromUrl(KEY, VAL);

                if (listener != null) {
                    if (listener.get() != null) {
                        listener.get().onJsonFetched(jsonResponsObj);
                    }
                }
                if (jsonResponsObj != null) {

                    // The fetch time is set before saving, so the cached copy carries the time of
                    // this download.
                    jsonResponsObj.timeStamp = System.currentTimeMillis();
                    CacheManager.getInstance().saveJsonDataToHMAndDiskCache(KEY, VAL, jsonResponsObj);

                }

                TestLog.log("GetJsonFromUrlTask" + " onPostExecute");
                Log.d("NetworkLog", "request key: " + KEY + ", val: " + VAL);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every constructor sets listener, so it is never null here; clearing it after
            // delivery means the listener is reached at most once per task.
            listener.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResponsObj;
    }
}
