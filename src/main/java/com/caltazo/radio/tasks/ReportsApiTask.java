/*
 * Sends a KEY/VAL request through NetworkHelper on a background thread and then tells the softly
 * held listener once, always with null. The callback runs on the worker thread, not the UI thread,
 * and is skipped if the listener has been collected.
 */
package com.caltazo.radio.tasks;

import android.os.AsyncTask;

import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.utils.NetworkHelper;

import java.lang.ref.SoftReference;

public class ReportsApiTask extends AsyncTask<Void, Void, Void> {
    private String KEY, VAL;

    public interface onReportsApiCallResponseListener {
        public void onReportsApiCallResponse(JsonResponsObj jsonResponsObj);
    }

    private SoftReference<onReportsApiCallResponseListener> listener;


    public ReportsApiTask(onReportsApiCallResponseListener l, String KEY, String VAL) {
        this.KEY = KEY;
        this.VAL = VAL;
        listener = new SoftReference<>(l);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The response is discarded; only the fact that the call finished is reported.
            NetworkHelper.fetchJSONFromUrl(KEY, VAL);

            if (listener != null) {
                if (listener.get() != null) {
                    listener.get().onReportsApiCallResponse(null);
                    listener.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
