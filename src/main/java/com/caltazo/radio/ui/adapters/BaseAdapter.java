/*
 * Base for RecyclerView adapters holding a vertical and a horizontal list of BaseDataItemWrapper
 * items, each kept as a full copy and a filtered copy. The constructor seeds both copies from the
 * given lists. filterByTxt starts an AsyncTask that matches the query against each item's title
 * and subtitle off the UI thread. It then swaps the results into the filtered lists and refreshes
 * the adapter. The running task sits in a static field, so it is shared by every adapter instance,
 * and cancelFilterTask cancels whichever task was started last.
 */
package com.caltazo.radio.ui.adapters;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.model.BaseDataItemWrapper;
import com.caltazo.radio.ui.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<BaseDataItemWrapper> filteredVerticalItems = new ArrayList<>();
    private static InPageSearchTask inPageSearchTask;
    protected ArrayList<BaseDataItemWrapper> verticalItems = new ArrayList<>();
    protected ArrayList<BaseDataItemWrapper> filteredHorizontalItems = new ArrayList<>();

    protected View.OnClickListener horiClickListener;

    protected View.OnClickListener vertClickListener;

    protected ArrayList<BaseDataItemWrapper> horizontalItems = new ArrayList<>();
    MediaControllerCompat controller;
    /**
     * The caller's lists are copied, so later changes to them do not reach the adapter, though the
     * item objects are shared. Each filtered list starts equal to its full list, so no filter is
     * applied until filterByTxt runs.
     */
    public BaseAdapter(ArrayList<BaseDataItemWrapper> vertItems, ArrayList<BaseDataItemWrapper> horiItems, View.OnClickListener horiClickListener, View.OnClickListener vertClickListener, BaseActivity activity) {
        verticalItems.clear();
        verticalItems.addAll(vertItems);
        filteredVerticalItems.clear();
        filteredVerticalItems.addAll(vertItems);
        horizontalItems.clear();
        horizontalItems.addAll(horiItems);
        filteredHorizontalItems.clear();
        filteredHorizontalItems.addAll(horiItems);
        this.horiClickListener = horiClickListener;
        this.vertClickListener = vertClickListener;
        // getMediaController returns null when the activity has no controller set, so controller
        // can be null.
        controller = MediaControllerCompat.getMediaController(activity);
    }


    public abstract void handleHoriClick(int pos);

    public abstract void handleVertClick(int pos);

    /**
     * Every non-empty space-separated word of query must occur in text after text is lowercased.
     * query is not lowercased, so its words must already be lowercase to match. For example, title "Jazz
     * FM" with "jazz fm" gives true, and with "jazz rock" gives false. A null argument, or a query
     * of only spaces, gives false.
     */
    private boolean checkEqual(String text, String query) {
        boolean matches = false;
        try {
            for (String s : query.split(" ")) {
                if (!s.isEmpty()) {
                    matches = text.toLowerCase().contains(s);
                    if (!matches)
                        return false;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return matches;
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return filteredVerticalItems.size();
    }

    public void cancelFilterTask() {
        if (inPageSearchTask != null) {
            inPageSearchTask.cancel(true);
            inPageSearchTask = null;
        }
    }

    public void filterByTxt(String text, FragmentActivity act) {
        // The previous task's reference is replaced without cancelling it, so only the newest task
        // can be reached through cancelFilterTask.
        inPageSearchTask = new InPageSearchTask(text, act, this);
        inPageSearchTask.execute();
    }

    public ArrayList<BaseDataItemWrapper> getFilteredHorizontalItems() {
        return filteredHorizontalItems;
    }

    public ArrayList<BaseDataItemWrapper> getFilteredVerticalItems() {
        return filteredVerticalItems;
    }


    private static class InPageSearchTask extends AsyncTask<Void, Void, Void> {
        private SoftReference<FragmentActivity> activityRef;
        private String txtToFilter;
        private com.caltazo.radio.ui.adapters.BaseAdapter baseAdapter;
        // Filled off the UI thread and handed to the adapter in onPostExecute, so the lists that
        // the views read change only on the UI thread.
        private final ArrayList<BaseDataItemWrapper> filteredVerticalItems = new ArrayList<>();
        private final ArrayList<BaseDataItemWrapper> filteredHorizontalItems = new ArrayList<>();

        public InPageSearchTask(String txtToFilter, FragmentActivity act, com.caltazo.radio.ui.adapters.BaseAdapter baseAdapter) {

            activityRef = new SoftReference<>(act);
            this.txtToFilter = txtToFilter;
            this.baseAdapter = baseAdapter;
        }

        /**
         * doInBackground reads this field at each comparison, so a change made during a run
         * applies to the items compared after it.
         */
        public void setCurrentText(String txt) {
            this.txtToFilter = txt;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // TextUtils.isEmpty is true for null or "", and both cases restore the full lists. A
            // query of only spaces is not empty, so it goes through checkEqual, which rejects
            // every item, and both lists end up empty.
            if (TextUtils.isEmpty(txtToFilter)) {

                filteredVerticalItems.clear();
                filteredVerticalItems.addAll(baseAdapter.verticalItems);
                filteredHorizontalItems.clear();
                filteredHorizontalItems.addAll(baseAdapter.horizontalItems);

            } else {


                filteredVerticalItems.clear();
                for (BaseDataItemWrapper vs : baseAdapter.verticalItems) {
                    // A cancelled task returns with a partly built list of its own. AsyncTask
                    // then skips onPostExecute, so the adapter never sees it.
                    if (isCancelled()) {
                        return null;
                    }

                    boolean titleMatches = baseAdapter.checkEqual(vs.title, txtToFilter);
                    boolean subTitleMatches = baseAdapter.checkEqual(vs.subTitle, txtToFilter);

                    // An item stays if either field matches. For the query "jazz", an item titled
                    // "Radio One" with subtitle "Smooth Jazz" is kept because its lowercased
                    // subtitle contains the word.
                    if (titleMatches || subTitleMatches) {
                        filteredVerticalItems.add(vs);
                    }
                }


                filteredHorizontalItems.clear();
                for (BaseDataItemWrapper hs : baseAdapter.horizontalItems) {
                    if (isCancelled()) {
                        return null;
                    }
                    boolean titleMatches = baseAdapter.checkEqual(hs.title, txtToFilter);
                    boolean subTitleMatches = baseAdapter.checkEqual(hs.subTitle, txtToFilter);
                    if (titleMatches || subTitleMatches) {
                        filteredHorizontalItems.add(hs);
                    }
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread only for a task that was not cancelled. The adapter's lists
            // are refilled in place rather than replaced, so lists returned earlier by the getters
            // show the new contents.
            baseAdapter.filteredVerticalItems.clear();
            baseAdapter.filteredVerticalItems.addAll(filteredVerticalItems);
            baseAdapter.filteredHorizontalItems.clear();
            baseAdapter.filteredHorizontalItems.addAll(filteredHorizontalItems);
            baseAdapter.notifyDataSetChanged();
        }
    }


}
