/*
 * Base activity for screens that have a toolbar and an optional navigation drawer. Subclasses call
 * setUpToolbarAndDrawer after setting their layout; it binds the toolbar, builds the drawer toggle
 * and wires the drawer rows to onClick, and their visibility follows the sign-in state. The drawer
 * indicator switches between the drawer icon and the up arrow as the fragment back stack changes.
 * It is driven by a listener added in onResume and removed in onPause, the same as the Cast state
 * listener that can show a one-time cast introduction. onCreate shows a splash dialog once per
 * process, and a popup menu opens the alarm and sleep-timer screens only after a station has been
 * played.
 */
package com.caltazo.radio.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.caltazo.radio.R;
import com.caltazo.radio.ui.account.AccountActivity;
import com.caltazo.radio.ui.alarm.AlarmListActivity;
import com.caltazo.radio.ui.drawer_activities.SettingsActivity;
import com.caltazo.radio.utils.AccountUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.TestLog;
import com.caltazo.radio.utils.UserInfo;

public abstract class ActionBarActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String TAG = LogHelper.makeLogTag(ActionBarActivity.class);
    /**
     * Delay before checking whether the cast icon is visible after a cast state change.
     */
    private static final int DELAY_MILLIS = 1000;

    /**
     * The flag is static, so only the first ActionBarActivity created in the process shows the
     * splash, not one per subclass or per screen.
     */
    private static boolean isSplashAlreadyShowed = false;
    private Toolbar mToolbar;
    private TextView mToolBarTitle;
    private DrawerLayout mDrawerLayout;
    private FrameLayout flAppBar;
    protected ActionBarDrawerToggle drawerToggle;

    private CastContext mCastContext;
    private MenuItem mMediaRouteMenuItem;
    /**
     * This is set only on the instance that showed the splash and stays null on every later
     * activity, which hidePreLoader allows for.
     */
    Dialog preLoaderDialog;

    /**
     * Built lazily in onResume; onClick shows it only once it exists.
     */
    AlertDialog logoutDialog;

    private final String PRIVACY_POLICY = "Privacy Policy";
    private final String TERM_OF_SERVICE = "Term Of Service";


    private CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            // Any state other than no devices available schedules a check one second later, and
            // the overlay appears only if the media route item exists and is visible at that
            // point.
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaRouteMenuItem != null && mMediaRouteMenuItem.isVisible()) {
                            LogHelper.d(TAG, "Cast Icon is visible");
                            showFtu();
                        }
                    }
                }, DELAY_MILLIS);
            }
        }
    };

    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // The callbacks forward to the toggle so the indicator animates with the drawer; each
            // null check skips the forwarding when no toggle exists.
            if (drawerToggle != null) drawerToggle.onDrawerOpened(drawerView);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_name);
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (drawerToggle != null) drawerToggle.onDrawerSlide(drawerView, slideOffset);
            // The header fades in with the slide offset, which runs from 0 when closed to 1 when
            // open, so a half-open drawer gives alpha 0.5. The drawer view must contain
            // nav_header_container.
            drawerView.findViewById(R.id.nav_header_container).setAlpha(slideOffset);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawerToggle != null) drawerToggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (drawerToggle != null) drawerToggle.onDrawerStateChanged(newState);
        }
    };

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener
            = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Keeps the indicator in step whenever fragments are pushed or popped.
            updateDrawerIndicator();
        }
    };

    /**
     * Posts the work to the calling thread's looper instead of running it inline, so it runs after
     * the current message. It reads the sign-in state once and then walks each LinearLayout child
     * of the NavigationView. Each row is made clickable through onClick and shown or hidden by its
     * String tag.
     */
    private void populateDrawerItems(NavigationView navigationView) {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                boolean loggedIn = false;
                try {
                    // If this throws, loggedIn stays false and the drawer shows the login and
                    // signup rows.
                    loggedIn = UserInfo.getInstance().isUserSignedIn();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                try {
                    if (navigationView != null) {
                        for (int i = 0; i < navigationView.getChildCount(); i++) {
                            if (navigationView.getChildAt(i) instanceof LinearLayout) {
                                LinearLayout drawerMenuLinear = (LinearLayout) navigationView.getChildAt(i);
                                for (int j = 0; j < drawerMenuLinear.getChildCount(); j++) {
                                    drawerMenuLinear.getChildAt(j).setOnClickListener(ActionBarActivity.this);

                                    View childView = drawerMenuLinear.getChildAt(j);
                                    // Every row is expected to carry a String tag; a row without
                                    // one makes equals throw, and the catch below then ends the
                                    // walk.
                                    String tag = (String) childView.getTag();


                                    // Logout and account rows are visible only when signed in and
                                    // login and signup only when signed out; rows with other tags
                                    // are left unchanged.
                                    if (tag.equals("logout") || tag.equals("account")) {
                                        if (loggedIn) {
                                            childView.setVisibility(View.VISIBLE);
                                        } else {
                                            childView.setVisibility(View.GONE);
                                        }
                                    }

                                    if (tag.equals("login") || tag.equals("signup")) {
                                        if (loggedIn) {
                                            childView.setVisibility(View.GONE);
                                        } else {
                                            childView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

                TestLog.log("ActionBarActivity populateDrawerItems");
            }
        });
    }

    /**
     * Anchors the Cast introductory overlay to the media route item, and setSingleTime lets the
     * Cast framework show it at most once, however often the state changes. The check uses the
     * toolbar's own menu item view, but the overlay anchors on mMediaRouteMenuItem from
     * onCreateOptionsMenu.
     */
    private void showFtu() {
        Menu menu = mToolbar.getMenu();
        View view = menu.findItem(R.id.media_route_menu_item).getActionView();
        if (view != null && view instanceof MediaRouteButton) {
            IntroductoryOverlay.Builder builder = new IntroductoryOverlay.Builder(
                    this, mMediaRouteMenuItem);
            builder.setTitleText(R.string.touch_to_cast)
                    .setSingleTime()
                    .build()
                    .show();
        }
    }

    public void showPreLoader() {

    }

    /**
     * Dismisses the splash only if this instance created it and it is still showing; later calls
     * do nothing.
     */
    public void hidePreLoader() {
        if (preLoaderDialog != null && preLoaderDialog.isShowing()) {
            preLoaderDialog.dismiss();
        }
    }

    /**
     * Looks up nav_view on each call; on a layout without it the null view reaches
     * populateDrawerItems' null check and nothing changes.
     */
    protected void refreshDrawerItems() {
        try {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            populateDrawerItems(navigationView);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Must be called after the content view is set, because every lookup uses findViewById. It
     * throws if there is no toolbar; a drawer is optional, but a drawer needs nav_view. With a
     * drawer the order matters: the toggle must exist, and setSupportActionBar must have run,
     * before updateDrawerIndicator, so that getSupportActionBar is non-null there.
     */
    protected void setUpToolbarAndDrawer() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Inflates the main menu into the toolbar's own menu, which showFtu reads to find the
            // media route item.
            mToolbar.inflateMenu(R.menu.main);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            flAppBar = (FrameLayout) findViewById(R.id.apbarlayout);
            mToolBarTitle = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title_include);

        } else {
            throw new IllegalStateException("Layout is required to include a Toolbar with id " +
                    "'toolbar'");
        }

        if (mDrawerLayout != null) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView == null) {
                throw new IllegalStateException("Layout requires a NavigationView " +
                        "with id 'nav_view'");
            }

            // Create an ActionBarDrawerToggle that will handle opening/closing of the drawer:
            drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                    R.string.open_content_drawer, R.string.close_content_drawer);
            mDrawerLayout.setDrawerListener(mDrawerListener);
            populateDrawerItems(navigationView);
            setSupportActionBar(mToolbar);
            updateDrawerIndicator();
        } else {
            setSupportActionBar(mToolbar);
        }
    }

    //
    // Hook on drawer
    //
    protected void updateDrawerIndicator() {
        // Shows the drawer icon when the back stack is empty, the up arrow otherwise
        if (drawerToggle == null) return;
        // Only the platform FragmentManager's back stack is counted here.
        boolean backStackEmpty = getFragmentManager().getBackStackEntryCount() == 0;
        drawerToggle.setDrawerIndicatorEnabled(backStackEmpty);

        if (getSupportActionBar() != null) {
            // When the back stack has entries, the home button shows as a clickable up arrow, and
            // onOptionsItemSelected sends taps on it to onBackPressed.
            getSupportActionBar().setDisplayShowHomeEnabled(!backStackEmpty);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!backStackEmpty);
            getSupportActionBar().setHomeButtonEnabled(!backStackEmpty);
        }

        if (backStackEmpty) {
            // syncState redraws the drawer icon to match whether the drawer is open.
            drawerToggle.syncState();
        }
    }

    protected void onLayoutReady() {
    }
    //
    // Override
    //

    @Override
    public void onBackPressed() {
        // Back works in order: close an open drawer, else pop one fragment entry, else fall
        // through to the default behaviour; with no drawer the first step is skipped.
        if (mDrawerLayout == null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Drawer rows are dispatched by view id, after being wired to this listener in
            // populateDrawerItems.
            int viewId = v.getId();

            if (viewId == R.id.nav_item_settings) {
                SettingsActivity.startActivity(this);
            } else if (viewId == R.id.nav_item_sign_up) {
                AccountActivity.startActivity(this, AccountActivity.eLandPageType.SIGN_UP);
            } else if (viewId == R.id.nav_item_log_in) {
                AccountActivity.startActivity(this, AccountActivity.eLandPageType.LOG_IN);
            } else if (viewId == R.id.nav_item_account) {
                AccountActivity.startActivity(this);
            } else if (viewId == R.id.nav_item_contact_us) {
                try {
                    // Opens a mail app with a mailto URI built from a string resource; if no app
                    // can handle it, the exception is logged and nothing is shown.
                    Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getString(R.string.caltazo_support_mail)));
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                }
            } else if (viewId == R.id.nav_item_send_feedback) {
                FeedbackActivity.startActivity(this);
            } else if (viewId == R.id.nav_item_log_out) {
                // The dialog exists only after onResume, and a tap while it is already showing is
                // ignored.
                if (logoutDialog != null && !logoutDialog.isShowing()) {
                    logoutDialog.show();
                }
            } else if (viewId == R.id.nav_item_submit_radio) {
                // If no app can open the link, the outer catch logs the exception.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://radio.example/submit-radio-station/"));
                startActivity(intent);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // The toggle needs configuration changes passed to it so it can update its indicator.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The splash is a full-screen dialog over the activity and stays up until
            // hidePreLoader dismisses it.
            if (!isSplashAlreadyShowed) {
                View splashLayout = LayoutInflater.from(this).inflate(R.layout.splash_layout, null, false);
                preLoaderDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                preLoaderDialog.setContentView(splashLayout);
                preLoaderDialog.show();

                isSplashAlreadyShowed = true;
            }

            // Styling title bar:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor exists only from API 21, and the color shows only after the
                // translucent flag is cleared and the draws-system-bar-backgrounds flag is added.
                Window window = getWindow();

                // Clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Set the status bar color to the dark primary color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            }


            // CastContext is fetched only when Play services report SUCCESS; otherwise
            // mCastContext stays null and every cast step (menu button and listener) is skipped.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS)
                mCastContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        TestLog.log("ActionBarActivity onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        // Without a CastContext mMediaRouteMenuItem stays null, which the cast listener checks
        // before showing the overlay.
        if (mCastContext != null)
            mMediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The toast is prepared up front when no station has been played; set alarm and set timer
        // show it and consume the click, while manage alarms works either way.
        Toast toast = null;
        boolean isStationSelected = true;
        if (GlobalSettings.getInstance().loadLastPlayedStation() == null) {
            toast = Toast.makeText(this, getString(R.string.please_select_a_station_first_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            isStationSelected = false;
        }

        switch (item.getItemId()) {
            case R.id.item_set_alarm: {
                if (!isStationSelected) {
                    toast.show();
                    return true;
                }

                Intent setAlarmActivity = new Intent(ActionBarActivity.this, AlarmEventActivity.class);
                startActivity(setAlarmActivity);

                return true;
            }
            case R.id.item_manage_alarms: {
                Intent alarmListActivity = new Intent(ActionBarActivity.this, AlarmListActivity.class);
                // CLEAR_TOP reuses an existing AlarmListActivity in the task and clears the
                // activities above it.
                alarmListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(alarmListActivity);

                return true;
            }
            case R.id.item_set_timer: {
                if (!isStationSelected) {
                    toast.show();
                    return true;
                }

                Intent sleepTimerActivity = new Intent(ActionBarActivity.this, SleepTimerActivity.class);
                startActivity(sleepTimerActivity);

                return true;
            }
        }

        // Returning false leaves unknown items to other handlers.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // If the drawer is open, back will close it
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        // Handle home
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal here pairs with the adds in onResume, so a paused activity gets no cast or back
        // stack callbacks.
        if (mCastContext != null)
            mCastContext.removeCastStateListener(mCastStateListener);
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the restored drawer state once creation has finished.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCastContext != null)
            mCastContext.addCastStateListener(mCastStateListener);
        // Paired with the removal in onPause, like the cast listener above.
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        try {
            // The dialog is built once per instance, on the first resume. OK logs the user out and
            // refreshes the drawer so the login and signup rows return, and Cancel only dismisses
            // it.
            if (logoutDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Are you sure you want to Log Out ?");
                builder.setCancelable(true);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AccountUtils.getInstance().doUserLogout(ActionBarActivity.this);
                                refreshDrawerItems();
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (logoutDialog != null && logoutDialog.isShowing()) {
                            logoutDialog.dismiss();
                        }
                    }
                });

                logoutDialog = builder.create();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Refreshes on every resume, so sign-in changes made while this activity was paused show
        // up in the drawer.
        refreshDrawerItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //
    // Method to change the color of AppActionBar, specifically for Settings activity
    //
    public void setIsSettingsActivityColorChange(boolean isSettingsActivityQ) {
        // The first color is the default, and a true argument switches to the alternate one.
        // flAppBar is set only by setUpToolbarAndDrawer, so that method must have run.
        int color = Color.parseColor("#171e29");

        if (isSettingsActivityQ) {
            color = Color.parseColor("#ffffff");
        }

        flAppBar.setBackgroundColor(color);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Mirrors the title onto the toolbar, which needs mToolbar to be set by
        // setUpToolbarAndDrawer first; the int overload below does the same.
        mToolbar.setTitle(title);
    }

    public void setToolbarTitle(String title) {

        // Sets the separate title TextView inside the toolbar, not the toolbar's own title that
        // setTitle changes.
        mToolBarTitle.setText(title);
    }

    //
    // show actionbar Options items menu popup
    //
    public void showActionBarOptionsMenu(View ancView) {
        // The popup is anchored to the given view, and its item clicks go to onMenuItemClick.
        PopupMenu optionsPopupMenu = new PopupMenu(ActionBarActivity.this, ancView);

        optionsPopupMenu.setOnMenuItemClickListener(ActionBarActivity.this);
        optionsPopupMenu.getMenuInflater().inflate(R.menu.actionbar_options_menu, optionsPopupMenu.getMenu());
        optionsPopupMenu.show();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mToolbar.setTitle(titleId);
    }

    public void onAdLoaded(String adType) {
    }

    public void onAdFailedToLoad(String adType) {
    }
}
