/*
 * Base for Robolectric screen tests: it boots the app once through Host, builds MainActivity or
 * AccountActivity and drives them through their views as a user does. launchMain stores the built
 * activity in activity, and page, rows, selectTab, tapRow, title and openSleepTimer all read it,
 * so startMain or launchMain must run before them. After each action the helpers call Host.idle
 * before the screen is read.
 */
package com.caltazo.radio;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.caltazo.radio.stub.Host;
import com.caltazo.radio.ui.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Starts the app as the device does, against the server stand-in, and reads its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public abstract class AppHarness {

    protected MainActivity activity;
    /**
     * booted is per instance and JUnit makes a new instance for each test, so the app is booted
     * once per test however many screens that test opens.
     */
    private boolean booted;

    private void boot() throws Exception {
        if (!booted) {
            Host.bootApp();
            booted = true;
        }
    }

    protected MainActivity startMain() throws Exception {
        // Differs from launchMain only by calling Host.server() first.
        Host.server();
        return launchMain();
    }

    /** MainActivity as the launcher starts it, with the server stand-in as it is. */
    protected MainActivity launchMain() throws Exception {
        boot();
        // setup() takes the activity through create, start and resume before it is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(2500);
        return activity;
    }

    /** The account screen's log-in page with its email form open. */
    protected com.caltazo.radio.ui.account.AccountActivity openEmailLogIn() throws Exception {
        boot();
        com.caltazo.radio.ui.account.AccountActivity account = Robolectric.buildActivity(com.caltazo.radio.ui.account.AccountActivity.class,
                new android.content.Intent().putExtra(com.caltazo.radio.ui.account.AccountActivity.LAND_PAGE_KEY,
                        com.caltazo.radio.ui.account.AccountActivity.eLandPageType.LOG_IN)).setup().get();
        Host.idle(500);
        account.findViewById(R.id.login_email).performClick();
        return account;
    }

    /** Logs in through the account screen's email form, as a user does. */
    protected com.caltazo.radio.ui.account.AccountActivity logIn(String email, String pass) throws Exception {
        com.caltazo.radio.ui.account.AccountActivity account = openEmailLogIn();
        ((com.caltazo.radio.custom_ui.EditTextRegex) account.findViewById(R.id.etEmail)).setText(email);
        ((com.caltazo.radio.custom_ui.EditTextRegex) account.findViewById(R.id.etPass)).setText(pass);
        account.findViewById(R.id.login_btn).performClick();
        Host.idle(1500);
        return account;
    }

    /** The sleep timer, opened from the toolbar's options as a user opens it. */
    protected com.caltazo.radio.ui.SleepTimerActivity openSleepTimer() {
        activity.findViewById(R.id.iv_toolbar_options).performClick();
        // A popup's items can't be clicked with performClick, so the latest shown popup is taken
        // from Robolectric and its listener is called with the timer item.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_set_timer));
        // Robolectric records started activities without launching them, so the intent
        // MainActivity sent is built into SleepTimerActivity here.
        return Robolectric.buildActivity(com.caltazo.radio.ui.SleepTimerActivity.class,
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    protected View page() {
        // The current page of the view pager, so rows read after selectTab or tapRow come from the
        // page just shown.
        return Host.currentPage(activity.findViewById(R.id.main_Activity_viewpager));
    }

    protected List<String> rows() {
        return Host.shownTexts(page());
    }

    protected List<String> selectTab(int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.viewpagertab)).getTabAt(index).select();
        Host.idle(2000);
        return rows();
    }

    protected List<String> tapRow(String text) throws Exception {
        Host.tapRow(page(), text);
        Host.idle(2000);
        return rows();
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title_include)).getText().toString();
    }
}
