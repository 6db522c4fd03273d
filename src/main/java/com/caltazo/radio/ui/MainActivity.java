/*
 * Hosts the app's main screen: a tab strip bound to a ViewPager of station pages, plus a toolbar
 * with search, options and remove-ads buttons. onCreate builds the pager and tabs, starts
 * background startup work (a stations request, data collection, alarm reload) and registers a
 * broadcast receiver that onDestroy unregisters. Tab selection runs through onTabSelected, which
 * keeps the static currSelectFragIndex in step with the pager. Most page-facing methods resolve
 * the visible page through getCurrentFragment and forward to it only when it is an AbstractPage or
 * BasePage. Back presses fall through the player panel, the page's own navigation, the fragment
 * back stack and finally the default.
 */
package com.caltazo.radio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.App;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.tasks.receivers.MainActivityCommandsReceiver;
import com.caltazo.radio.ui.fragments.CountriesPage;
import com.caltazo.radio.ui.fragments.GenresPage;
import com.caltazo.radio.ui.fragments.LocationPage;
import com.caltazo.radio.ui.fragments.base.AbstractPage;
import com.caltazo.radio.ui.fragments.base.BasePage;
import com.caltazo.radio.ui.fragments.favorite.BaseFavoritePage;
import com.caltazo.radio.ui.fragments.favorite.Favorite;
import com.caltazo.radio.ui.fragments.favorite.Featured;
import com.caltazo.radio.ui.fragments.favorite.Recent;
import com.caltazo.radio.utils.AdsHelper;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.DialogManager;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.InAppPurchaseManager;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.TestLog;
import com.caltazo.radio.utils.cPair;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

	private static final String TAG = LogHelper.makeLogTag(MainActivity.class);

    /**
     * Static, so it outlives any single activity instance; maps each page kind to a stack of
     * pairs.
     */
    public static HashMap<AbstractPage.eFragType, Stack<cPair>> netStack = new HashMap<>();
    /**
     * Index of the selected tab, static so it survives activity recreation; -1 means no tab chosen
     * yet, which initFirstPageSelection tests before applying the device default.
     */
    private static int currSelectFragIndex = -1;

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    public static String MAIN_ACTIVITY_COMMAND_INTENT_ACTION = "com.caltazo.radio.MAIN_ACTIVITY_COMMAND";

    ImageButton ivSearch;
    ImageView ivOptions;
    ImageView ivRemoveAds;
    TabLayout tabs;
    ViewPager viewPager;
    MainActivityCommandsReceiver commandsReceiver;

    /**
     * Shows the feedback prompt at most once. The first call only stores the current time; later
     * calls show the dialog when 7 or more whole days have passed and the seen flag is unset. For
     * example, a stored time 10 days back gives days = 10, so the dialog shows and the flag is
     * saved. The stored time is not updated afterwards, so the flag alone stops repeats.
     */
    private void checkAndShowFeedBackPopup(){

        //check if need to suggest user to send feedback
        long lastTimeUserSawFeedBack = GlobalSettings.getInstance().loadLastTimeUserWasSuggestedToSendFeedBack();

        if (lastTimeUserSawFeedBack == -1){ //if first time, the update to current time
            GlobalSettings.getInstance().saveLastTimeUserWasSuggestedToSendFeedBack(System.currentTimeMillis());
        }
        else { //if not first time, check if needs to show suggest to send feedback
            long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastTimeUserSawFeedBack);
            if (days >= 7) { //suggest to send feedback once at least 7 days have passed

                if (!GlobalSettings.getInstance().loadHasSeenPopUpFeedback()){
                    showFeedbackDialog();
                    GlobalSettings.getInstance().saveHasSeenPopUpFeedback(true);
                }
            }
        }
    }


    /**
     * For FragmentStatePagerAdapter, instantiateItem returns the page already held for that
     * position or creates one through getItem. Any exception, for example while
     * currSelectFragIndex is still -1, is reported to Crashlytics and null is returned, so every
     * caller must null-check.
     */
    private Fragment getCurrentFragment(){

        Fragment retFrag = null;

        try {
            retFrag = (Fragment)viewPager.getAdapter().instantiateItem(viewPager, currSelectFragIndex);
        }
        catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return retFrag;

    }

    /**
     * Looks up the saved page name in the name map and returns that page's position. An empty name
     * or a name missing from the map gives 0, the first tab.
     */
    private int getDefaultFirstPageFromDevice(){

        String pageName = GlobalSettings.getInstance().loadFirstPageNameFromDevice();
        if (!pageName.isEmpty()){
            FragmentType defaultPageFragmentType = FragmentType.getFragmentTypeByNameHM().get(pageName);
            if (defaultPageFragmentType != null){
                return defaultPageFragmentType.getFragmentPosition();
            }

        }

        return 0;
    }

    private Fragment getFragmentByPosition(int pageIndex){

        Fragment retFrag = null;
        try {
            retFrag =  (Fragment)viewPager.getAdapter().instantiateItem(viewPager, pageIndex);
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return retFrag;
    }

    /**
     * Runs the settings lookup off the UI thread, then posts the pager change back to it, because
     * ViewPager may only be touched on the UI thread.
     */
    private void initFirstPageSelection(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int defaultPageIndex = getDefaultFirstPageFromDevice();
                try {
                    // Only applies the default when no tab has been chosen yet; a recreated
                    // activity keeps the tab from before because the index is static.
                    if (currSelectFragIndex == -1){
                        currSelectFragIndex = defaultPageIndex;

                        // A non-zero default is reported as a tab selection; tab 0 is not reported
                        // here.
                        if (currSelectFragIndex != 0){
                            reportAnalyticsTabSelectedEvent();
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currSelectFragIndex);
                        }
                    });


                }
                catch (Exception ex){
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                }

                TestLog.log("MainActivity initializeTabs");
            }
        }).start();
    }

    private void initSearchButtonLogic(){

        // Posting defers the listener until the view's message queue runs it; any earlier listener
        // is cleared first so exactly one click handler remains.
        ivSearch.post(new Runnable() {
            @Override
            public void run() {

                ivSearch.setOnClickListener(null);

                ivSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, SearchActivity.class));
                    }
                });
            }
        });

    }

    /**
     * Tabs must already exist (setupWithViewPager runs first in onCreate) because each tab's text
     * is copied from its adapter title into a single-line white TextView. Tab 0 starts bold since
     * it is the pager's initial page; this activity is added as listener only after the views
     * exist, so onTabSelected and onTabUnselected can cast getCustomView to TextView.
     */
    private void initTabsLook(){

        for (int i = 0; i < tabs.getTabCount(); i++) {

            try {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    TextView tabTextView = new TextView(this);
                    tab.setCustomView(tabTextView);
                    // Padding values are raw pixels, not density-scaled.
                    tabTextView.setPadding(12, 0, 12, 0);
                    tabTextView.setLines(1);
                    tabTextView.setTextColor(Color.WHITE);
                    tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

                    setTextViewProps(false, tabTextView);

                    tabTextView.setGravity(Gravity.CENTER);
                    tabTextView.setText(tab.getText());

                    if (i == 0) {
                        setTextViewProps(true, tabTextView);
                    }
                }
            }
            catch (Exception ex){
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }

        try {
            tabs.addOnTabSelectedListener(this);
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Maps currSelectFragIndex to its FragmentType by position; an index with no entry, such as
     * -1, sends nothing.
     */
    private void reportAnalyticsTabSelectedEvent(){

        FragmentType fragmentType = FragmentType.getFragmentTypeByPositionHM().get(currSelectFragIndex);
        if (fragmentType != null) {
            AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_TABS, fragmentType.getFragmentName(), "", 1);
        }

    }

    private void resfreshPageCacheIfRequired(){
        Fragment frag = getCurrentFragment();
        if (frag != null && frag instanceof AbstractPage){
            ((AbstractPage)frag).resfreshPageCacheIfRequired();
        }
    }

    /**
     * Picks the bold or regular font resource; if loading fails or returns null the TextView keeps
     * its current typeface.
     */
    private void setTextViewProps(boolean isTabBold, TextView currTabText){
        int fontID = isTabBold ? R.font.open_sans_bold : R.font.open_sans;

        try {

            Typeface tempTf = ResourcesCompat.getFont(MainActivity.this, fontID);
            if (tempTf != null){
                currTabText.setTypeface(tempTf);
            }
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * YES dismisses the dialog and opens FeedbackActivity; NO only dismisses.
     */
    private void showFeedbackDialog(){
        AlertDialog.Builder dialogBuilder = DialogManager.getDialog(this, "Thank you for using the Radio", "Got any feedback for us ?", R.drawable.favoritesfill_littleplayer);

        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                FeedbackActivity.startActivity(MainActivity.this);
            }
        });

        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Only the visible page is notified, and only when it is a BasePage; other pages are left
     * untouched.
     */
    public void notifyDataSetChangedToChildFrags(boolean isCoverAlwaysUpdated){

        try {
            Fragment frag = getCurrentFragment();
            if (frag != null && frag instanceof BasePage){
                ((BasePage)frag).notifyDatasetChanged(isCoverAlwaysUpdated);
            }
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * On a successful purchase the pro state is stored, the ad in the inherited
     * adViewControlsFragment is stopped and hidden, and the remove-ads button disappears. Any
     * other result code leaves ads as they are.
     */
    @Override
    protected void onActivityResult(int ttRequestCode, int ttResultCode, Intent data) {
        Log.d(TAG, "onActivityResult("+ttRequestCode+","+ttResultCode+","+data);

        // in-app purchase response
        if (ttRequestCode == 543) {
            // update purchase ads on ui

            if (ttResultCode == RESULT_OK) {
                InAppPurchaseManager.getInstance().setIsPro(true);
                AdsHelper.getInstance().stopAd(adViewControlsFragment);

                if (adViewControlsFragment != null){
                    adViewControlsFragment.setVisibility(View.GONE);
                }
                ivRemoveAds.setVisibility(View.GONE);

                // Uses the application context, so the toast does not hold this activity.
                Toast tToast = Toast.makeText(App.getInstance().getApplicationContext(), "Thank you for supporting us, ads will be removed shortly :)", Toast.LENGTH_LONG);
                tToast.setGravity(Gravity.CENTER, 0, 0);
                tToast.show();
            }
        }
    }


    /**
     * Each step returns once it handles the press: an expanded player panel collapses first;
     * otherwise a page that is not its main page steps back inside itself; otherwise a fragment
     * back stack entry is popped; only then does the activity close.
     */
    @Override
    public void onBackPressed() {

        if (slidingPanelLayout != null) {

            if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
        }


        try {
            Fragment frag = getCurrentFragment();
            // instanceof is false for null, so a failed page lookup falls through to the back
            // stack check.
            if (frag instanceof AbstractPage && !((AbstractPage)frag).isMainPage()) {
                ((AbstractPage) frag).onBackPressed();
                return;
            }
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

        if (getFragmentManager().getBackStackEntryCount() > 0){
            getFragmentManager().popBackStack();
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so views inflated from the layout use it.
        setTheme(R.style.UAmpAppTheme);

        super.onCreate(savedInstanceState);

        super.setUpToolbarAndDrawer();
        super.onLayoutReady();

        //init views
        ivSearch = (ImageButton) findViewById(R.id.iv_toolbar_search);
        ivOptions = (ImageView) findViewById(R.id.iv_toolbar_options);
        ivRemoveAds = (ImageView) findViewById(R.id.iv_toolbar_remove_ads);

        tabs = (TabLayout) findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.main_Activity_viewpager);
        // Keeps up to six pages on each side of the current one alive, so pages are not destroyed
        // while switching tabs.
        viewPager.setOffscreenPageLimit(6);


        CustomPagerAdapter adapter = new CustomPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, titled from getPageTitle; initTabsLook depends on
        // these tabs existing.
        tabs.setupWithViewPager(viewPager);

        initTabsLook();

        initSearchButtonLogic();

        // Posted to the main looper so the pro check runs after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                InAppPurchaseManager.getInstance().isProVersion();
            }
        });


        // Startup work kept off the UI thread. DataCollectionManager.init runs before the
        // Crashlytics user id is read from its collector object; any exception stops the remaining
        // steps and is reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    new GetJsonFromUrlTask(null, RequestType.STATIONS_ALL_DETAILED.getRequestTypeId(), "1").execute();
                    DataCollectionManager.getInstance().init();

                    //reset alarms and print alarm events
                    AlarmEventsHelper.getInstance().reloadAllAlarmEventsToAlarmManager(true);
                    AlarmEventsHelper.getInstance().printAllAlarmEvents();
                    Crashlytics.setUserIdentifier(DataCollectionManager.getInstance().getDataCollectorObj().getUserUUID());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }).start();


        initFirstPageSelection();


        ivOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionBarOptionsMenu(v);
            }
        });

        // The remove-ads button is shown only when shared preferences do not mark the user as pro.
        if (!InAppPurchaseManager.getInstance().isProVersionBySharedPreferences()) {
            ivRemoveAds.setVisibility(View.VISIBLE);
        }


        ivRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPurchaseManager.getInstance().performBuy(MainActivity.this, "caltazo_no_visual_ads");
            }
        });

        // Reacts to a broadcast whose "command" extra is "notifyDataSetChangedToChildFrags" by
        // refreshing the visible page without forcing cover updates; other commands are ignored
        // here after the base receiver runs.
        commandsReceiver = new MainActivityCommandsReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                LogHelper.d(TAG, "mMainActivityCommandsReceiver receive");

                try {
                    String commandReceivedFromNotification = intent.getStringExtra("command");
                    if (commandReceivedFromNotification != null &&
                            commandReceivedFromNotification.equals("notifyDataSetChangedToChildFrags")) {
                        ((MainActivity) context).notifyDataSetChangedToChildFrags(false);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        };
        // Registered with the action string MAIN_ACTIVITY_COMMAND_INTENT_ACTION holds; onDestroy
        // unregisters it, so the two calls must stay paired.
        registerReceiver(commandsReceiver, new IntentFilter("com.caltazo.radio.MAIN_ACTIVITY_COMMAND"));

        LogHelper.d(TAG, "MainActivity onCreate");
        TestLog.log("MainActivity onCreate");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity_layout_v3;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(commandsReceiver);
    }



    @Override
    protected void onNewIntent(Intent in){
        super.onNewIntent(in);
    }

    public boolean isCurrentlyFavoriteVisible() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the base class flag each time this screen returns to the foreground.
        try {
            //set isSettingsActivityColorChange to false when user is back to main activity from other activities
            setIsSettingsActivityColorChange(false);

            TestLog.log("MainActivity onResume");
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.d(TAG, "MainActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.d(TAG, "MainActivity onStop");
    }

    /**
     * Tapping the already selected tab resets its page to its first state.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        refreshPageToFirstState();
    }

    /**
     * Order matters: the index is updated first because reportAnalyticsTabSelectedEvent,
     * getCurrentFragment and the refresh calls all read currSelectFragIndex.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        //set selected tab variable
        currSelectFragIndex = tab.getPosition();


        reportAnalyticsTabSelectedEvent();

        //set current page
        viewPager.setCurrentItem(currSelectFragIndex);

        //set selected tab text
        TextView selectedText = (TextView) tab.getCustomView();
        setTextViewProps(true, selectedText);

        updateToolbarTitle();

        //refresh tab's screen to first state
        refreshPageToFirstState();
        resfreshPageCacheIfRequired();
        refreshPageData(currSelectFragIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView currTabText = (TextView) tab.getCustomView();
        setTextViewProps(false, currTabText);
    }

    /**
     * Refreshes at most one stored page per call, with favorites taking priority. If favorites
     * need a refresh the Favorites page is used; otherwise Recents is used only if it needs one;
     * otherwise nothing happens. For example, favorites false and recents true refreshes the page
     * at Recents' position.
     */
    public void refreshPageData(int currSelectedTab){

        boolean isFavoritesDataRefreshRequired = FavManager.getInstance().isRefreshFavoritesPageRequired();
        boolean isRecentsDataRefreshRequired = GlobalSettings.getInstance().isRefreshRecentsPageRequired();

        FragmentType fragmentType = FragmentType.FAVORITES;

        if (!isFavoritesDataRefreshRequired){

            fragmentType = FragmentType.RECENTS;

            if (!isRecentsDataRefreshRequired){
                return;
            }

        }

        Fragment frag = getFragmentByPosition(fragmentType.getFragmentPosition());
        if (frag != null){
            if (frag instanceof BaseFavoritePage){

                ((BaseFavoritePage)frag).refreshData(false);
            }
            else {
                // Reaching here means the page at that position is not a BaseFavoritePage, so its
                // type is logged as an error instead of refreshing.
                LogHelper.e(TAG, "Page is not Favorite, position: "+fragmentType.getFragmentPosition()+", page type: "+((AbstractPage) frag).getPageType().toString());
            }
        }

    }


    public void refreshPageToFirstState(){

        Fragment frag = getCurrentFragment();
        if (frag != null && frag instanceof AbstractPage) {
            ((AbstractPage) frag).refreshPageToFirstState();
        }

    }


    public void updateToolbarTitle() {
        Fragment frag = getCurrentFragment();
        if (frag != null && frag instanceof AbstractPage){

            setToolbarTitle(((AbstractPage) frag).getPageTitle());
        }
    }

    /**
     * Builds pages on demand for the ViewPager; the page count equals the number of FragmentType
     * constants.
     */
    public class CustomPagerAdapter extends FragmentStatePagerAdapter {


        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return FragmentType.values().length;
        }

        @Override
        public Fragment getItem(int position) {

            // Pages are matched by FragmentType ordinal; a position with no match returns null.
            Fragment f = null;
            if (position == FragmentType.LOCAL.ordinal())
            {
                f = LocationPage.newInstance();
            }
            else if (position == FragmentType.GENRES.ordinal())
            {
                f = GenresPage.newInstance();
            }
            else if (position == FragmentType.LOCATION.ordinal())
            {
                f = CountriesPage.newInstance();
            }
            else if (position == FragmentType.FAVORITES.ordinal())
            {
                f = Favorite.newInstance();
            }
            else if (position == FragmentType.RECENTS.ordinal())
            {
                f = Recent.newInstance();
            }
            else if (position == FragmentType.FEATURED.ordinal())
            {
                f = Featured.newInstance();
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels for positions 0 to 5; any other position gets an empty title.
            if (position == 0)
                return "Local";
            else if (position == 1)
                return "Genres";
            else if (position == 2)
                return "Countries";
            else if (position == 3)
                return "Favorites";
            else if (position == 4)
                return "Recents";
            else if (position == 5)
                return "Featured";

            return "";
        }
    }

}
