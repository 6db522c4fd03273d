/*
 * Searches a locally held station list as the user types. populateSearchStationsArr takes the full
 * list from CacheManager or, when it is not cached, fetches it while a progress bar shows. Each
 * text change cancels the running FilterResultTask and, for non-empty text, starts a new one that
 * weights every station through GenericUtils, sorts and trims the matches and passes them to the
 * ListPage fragment tagged "SEARCH_PAGE". Empty text shows the placeholder and an empty list.
 * playStation fetches a station's details, and onJsonFetched saves them as the last played
 * station, starts playback and records it in recents.
 */
package com.caltazo.radio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.ListPage;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.RecentsManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class SearchActivity extends BaseActivity implements GetJsonFromUrlTask.onJsonFetchedListener {

    /**
     * Null while the full station list is being fetched and empty after a failed fetch;
     * afterTextChanged ignores typing in the first case and shows an error toast in the second.
     */
    private LinkedList<JsonResponsObj.Station> stationsArr = new LinkedList<>();
    /**
     * Static, so it outlives one activity instance; beforeTextChanged cancels and clears it so
     * only the task for the latest text stays uncancelled.
     */
    private static FilterResultTask filterTask;
    private Toast toastMessage = null;
    private EditText etSeach;
    /**
     * Also static: the soft keyboard is opened automatically only on the first onResume while the
     * class stays loaded.
     */
    private static boolean isFirstLaunch = true;
    /**
     * Cap on delivered matches: 350 matches are cut to the first 200 after sorting, while 40 are
     * all kept.
     */
    private static int MAX_SEARCH_RESULTS = 200;
    protected LinearLayout placeholderContainer;
    protected ImageView placeholderImage, clearSearchButton;
    protected TextView placeholderTitle;
    protected TextView placeholderSubTitle;
    protected RelativeLayout loadSearchStationsProgressBar;
    private
    boolean getIsInCharArray(char[] arr, String search){
      return false;
    }
    /**
     * Scores and sorts stations off the UI thread. It holds the activity through a SoftReference
     * and reads that activity's stationsArr and search page when it runs.
     */
    private static class FilterResultTask extends AsyncTask<Void, Void, Void> {

        private SoftReference<SearchActivity> activityRef;

        private String txtToFilter;

        public FilterResultTask(String textToFilter, SearchActivity searchActivity) {
            this.activityRef = new SoftReference<>(searchActivity);
            this.txtToFilter = textToFilter;

        }

        public void setCurrentText(String txt) {
            this.txtToFilter = txt;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<BaseDataItemWrapper> resultsList = new ArrayList<>();
            int orderIndex = 0;
            for (JsonResponsObj.Station currStation : activityRef.get().stationsArr) {

                // Checked for every station so a cancel from the next keystroke stops the scan
                // early instead of scoring the whole list.
                if (isCancelled()) return null;

                double result = GenericUtils.getInstance().getSearchResultWeight(currStation, txtToFilter);

                // A weight of 0 means the station does not match the text, and it is left out.
                if (result != 0) {
                    // Counts matches from 1 in list order before sorting, so the third matching
                    // station gets 3 whatever its final position.
                    orderIndex++;

                    BaseDataItemWrapper currStationWrapper = new BaseDataItemWrapper(currStation.title,
                        currStation.genres + " | " + currStation.country, (currStation.imgLogo == null ? "" : currStation.imgLogo), R.drawable.row_item_play, "1", currStation.id, -1);

                    currStationWrapper.setWeight(result);

                    currStationWrapper.setOrderIndex(orderIndex);
                    resultsList.add(currStationWrapper);
                }
            }

            Collections.sort(resultsList);

            // subList is only a view, so it is copied into a new list of at most
            // MAX_SEARCH_RESULTS items; with fewer matches the whole list is kept.
            resultsList = new ArrayList<>(resultsList.subList(0, Math.min(MAX_SEARCH_RESULTS, resultsList.size())));

            // Checked again after sorting so a task cancelled during the sort hands nothing to the
            // page.
            if (isCancelled()) return null;

            ListPage searchPage = activityRef.get().getSearchPage();
            if (searchPage != null) {
                // Only the data is set here, on the UI thread where the list reads it. The
                // adapter notify follows in onPostExecute.
                final ArrayList<BaseDataItemWrapper> results = resultsList;
                activityRef.get().runOnUiThread(() -> searchPage.setDataForSearchActivity(AbstractPage.eFragType.SEARCH, false, true, results,
                        new ArrayList<>(), null, null));
            }

            Log.d("SEARCH_ACTIVITY", "POPULATING SEARCH RESULTS");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread and only for a task that was not cancelled, so a
            // superseded search neither hides the placeholder nor refreshes the list.
            activityRef.get().hidePlaceHolder();
            // The page is gone once the screen has closed or been recreated.
            ListPage searchPage = activityRef.get().getSearchPage();
            if (searchPage != null) {
                searchPage.passNotifyDataSetChanged();
            }
        }
    }


    private void hideLoadSearchStationsProgressBar() {
        // Posted to the UI thread so callers on any thread, such as the fetch callback below, can
        // use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSeach.setCursorVisible(true); // set the cursor visible
                loadSearchStationsProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }

    private void hidePlaceHolder() {
      // Resource 0 clears the image along with the texts; any failure, for example views not yet
      // bound, is reported to Crashlytics and swallowed.
      try{
        placeholderContainer.setVisibility(View.GONE);
        placeholderImage.setImageResource(0);
        placeholderTitle.setText("");
        placeholderSubTitle.setText("");
      } catch (Exception ex) {
        Crashlytics.logException(ex);
        ex.printStackTrace();
      }
    }

    private void populateSearchStationsArr() {

        stationsArr.clear();
        JsonResponsObj obj = CacheManager.getInstance().getCachedJsonData(RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(),
            "1");
        // A missing cache entry sets the field to null, which marks the list as loading until the
        // fetch below replaces it.
        stationsArr = (obj == null ? null : obj.stations);

        if (stationsArr == null) {
            // Load the data as it's missing from the cache
            showLoadSearchStationsProgressBar();

            GetJsonFromUrlTask tmpTask = new GetJsonFromUrlTask(new GetJsonFromUrlTask.onJsonFetchedListener() {
                @Override
                public void onJsonFetched(JsonResponsObj result) {

                    hideLoadSearchStationsProgressBar();

                    // A failed response or one without stations still leaves a non-null empty
                    // list, so typing afterwards shows the error toast instead of being ignored.
                    if (result != null && result.stations != null) {
                        stationsArr = result.stations;
                    } else {
                        stationsArr = new LinkedList<>();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastMessage(getString(R.string.temp_error));
                            }
                        });
                    }
                }
            }, RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(), "1");

            tmpTask.execute();
        }
    }


    private void showLoadSearchStationsProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etSeach.setCursorVisible(true);
                loadSearchStationsProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    private void showPlaceHolder() {

      try {
        placeholderContainer.setClickable(false);
        placeholderContainer.setVisibility(View.VISIBLE);
        placeholderImage.setImageResource(R.drawable.headphones_generalsearch_icon);
        placeholderTitle.setText("Find what you are looking for :)");
        placeholderSubTitle.setText("Search for stations all over the world, the stations near you or stations according to different genres.");
      } catch (Exception ex) {
        Crashlytics.logException(ex);
        ex.printStackTrace();
      }
    }

    private void showToastMessage(String message) {
        // The previous toast is cancelled first so repeated errors replace each other instead of
        // queueing up.
        if (toastMessage != null) {
            toastMessage.cancel();
        }

        toastMessage = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toastMessage.show();
    }

    @Override
    public void onBackPressed() {

        // An expanded player panel is collapsed first and the back press is consumed; otherwise
        // the screen closes and MainActivity is started explicitly.
        if (slidingPanelLayout != null && slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }

        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUpToolbarAndDrawer();

        super.onLayoutReady();

      placeholderContainer = (LinearLayout) findViewById(R.id.ll_placeholder_container);
        placeholderImage =(ImageView) findViewById(R.id.iv_placeholder);
        placeholderTitle = (TextView) findViewById(R.id.tv_placeholder_title);
        placeholderSubTitle = (TextView) findViewById(R.id.tv_placeholder_sub_title);


        etSeach = (EditText) findViewById(R.id.tv_toolbar_editsearch);
        loadSearchStationsProgressBar = (RelativeLayout) findViewById(R.id.rl_load_search_stations_progressbar);
        clearSearchButton= (ImageView) findViewById(R.id.clear_search_text);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSeach.setText("");
            }
        });

        etSeach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cancelling with interruption before every edit leaves only the task started for
                // the newest text uncancelled; older ones stop at their isCancelled checks.
                if (filterTask != null) {
                    filterTask.cancel(true);
                    filterTask = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (stationsArr == null) return;

                if (stationsArr.isEmpty()) {
                    showToastMessage(getString(R.string.temp_error));
                    return;
                }

                // Non-empty text starts a fresh task; empty text brings back the placeholder and
                // clears the page directly on the UI thread.
                if (!TextUtils.isEmpty(editable.toString())) {

                    try {
                        filterTask = new FilterResultTask(editable.toString(), SearchActivity.this);
                        filterTask.execute();
                    } catch (Exception ex) {
                      Crashlytics.logException(ex);
                      ex.printStackTrace();
                    }


                } else {
                    Log.d("SEARCH_ACTIVITY", "SEARCH EMPTY, SHOWING PLACE HOLDER");
                    showPlaceHolder();
                    getSearchPage().setDataForSearchActivity(AbstractPage.eFragType.SEARCH,
                        false, false, new ArrayList<>(), new ArrayList<>(),
                        null, null);
                    getSearchPage().passNotifyDataSetChanged();
                }
            }
        });

        // The station list load starts before the page fragment exists; commit only schedules the
        // transaction, so getSearchPage can return null until it runs.
        populateSearchStationsArr();

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.fl_container, ListPage.newInstance(), "SEARCH_PAGE");
        transaction.commit();
        showPlaceHolder();
    }

    @Override
    public void onJsonFetched(JsonResponsObj obj) {
        // A failed fetch brings no station: the preloader goes and nothing plays.
        if (obj == null || obj.stationInfo == null) {
            hidePreLoader();
            return;
        }
        GlobalSettings.getInstance().saveLastPlayedStation(obj.stationInfo);
        hidePreLoader();
        playStation(true);
        RecentsManager.getInstance().addStationToRecents(obj.stationInfo);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        hidePreLoader();
        getSearchPage().passNotifyDataSetChanged(true);

        if (isFirstLaunch) {
            isFirstLaunch = false;


            // Only on the first launch, the keyboard request is posted on the edit text with a 250
            // ms delay instead of being made during onResume.
            etSeach.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSeach, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 250);

        }
    }

    public void playStation(String key, String val) {
        // Shows the preloader and fetches with this activity as listener; onJsonFetched hides the
        // preloader on both its success and failure paths.
        showPreLoader();
        GetJsonFromUrlTask tmpTask = new GetJsonFromUrlTask(this, key, val);
        tmpTask.execute();
    }

    protected ListPage getSearchPage() {
        // Looks the page up by the tag given in onCreate; returns null if it has not been added
        // yet or has been removed.
        return (ListPage) getSupportFragmentManager().findFragmentByTag("SEARCH_PAGE");
    }
}
