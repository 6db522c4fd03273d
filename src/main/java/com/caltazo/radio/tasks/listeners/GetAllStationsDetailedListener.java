/*
 * When station JSON has been fetched, makes the toolbar search button visible, but only when the
 * activity is a MainActivity.
 */
package com.caltazo.radio.tasks.listeners;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.caltazo.radio.R;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.ui.MainActivity;

public class GetAllStationsDetailedListener implements GetJsonFromUrlTask.onJsonFetchedListener {

    private FragmentActivity activity;
    private ImageButton ivSearch;

    public GetAllStationsDetailedListener(FragmentActivity fragmentActivity, ImageButton ivSearch) {
        this.ivSearch = ivSearch;
        activity = fragmentActivity;
    }

    @Override
    public void onJsonFetched(JsonResponsObj jsonResponsObj) {
        // onJsonFetched is called from the task's background thread, so the view change is posted
        // to the UI thread; it runs even when the fetched object is null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof MainActivity) activity.findViewById(R.id.iv_toolbar_search).setVisibility(View.VISIBLE);
            }
        });

    }
}
