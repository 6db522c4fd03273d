/*
 * Presents the app's settings screen: four sliders for pre-buffer time, buffer size, alarm volume
 * and alarm fade-in length, an auto-start switch, a start-page picker, a clear-favorites dialog,
 * and rows that open feedback and the policy pages. Each setting is read from the GlobalSettings
 * singleton when the screen is built and written back through it; sliders write only when the
 * finger lifts. onCreate runs initializeSettings, which fills the view fields that
 * updateCurrentStartPage and the colour pass need, and then builds the confirmation dialog. A
 * single onClick routes taps by view id, and the back key closes the start-page list first before
 * leaving to MainActivity.
 */
package com.caltazo.radio.ui.drawer_activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.constants.GenericConstants;
import com.caltazo.radio.custom_ui.TypefaceTextView;
import com.caltazo.radio.ui.FeedbackActivity;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;

/**
 * Acts as its own click listener for the rows registered in initializeSettings, so one onClick
 * handles every tap that is not a start-page choice or a switch change.
 */
public class SettingsActivity extends BaseDrawerActivity implements View.OnClickListener{

    private SeekBar sbPreBufferTime;
    private SeekBar sbBufferSize;
    private SeekBar sbAlarmVolume;
    private SeekBar sbAlarmFadeinDuration;
    /**
     * Working copies of the slider values, in the units shown on screen. Each is overwritten by
     * its slider's onProgressChanged and read when the touch ends so it can be saved. setProgress
     * runs before the listeners are attached, so each copy holds its declared constant until its
     * slider first moves.
     */
    private int preBufferTime = GenericConstants.PRE_BUFFER_TIME_DEFAULT_VALUE_IN_SECONDS;
    private int bufferSizeInMinutes = GenericConstants.BUFFER_SIZE_DEFAULT_VALUE_IN_MINUTES;
    private int alarmVolumeHolder = GenericConstants.ALARM_VOLUME_DEFAULT_VALUE;     //0...100
    /**
     * Held in seconds here, while the stored preference is in milliseconds;
     * initAlarmFadeinDuration converts on both read and write.
     */
    private int alarmFadeInDurationHolder = GenericConstants.ALARM_FADE_IN_DURATION_DEFAULT_VALUE_SECONDS;

    private TypefaceTextView tvAlarmVolume, tvBufferSize, tvPreBufferTime, tvAlarmFadeinDuration;

    //Feedback
    private FrameLayout flSendFeedack;

    /**
     * Start-page picker list. It is hidden at setup and shown by the start-page row, and while it
     * is open the back key only closes it.
     */
    private ScrollView llLandPage;
    private Switch autoStart;
    /**
     * Confirmation dialog for clearing favorites, created once in onCreate. It stays null if
     * building it threw, and then the delete row does nothing.
     */
    private Dialog removeAllFavs;

    //Settings Properties
    private TypefaceTextView tvRecents, tvFeature, tvFavorites, tvCountires, tvGenres, tvLocation;


    /**
     * START PAGE LISTENER
     */
    View.OnClickListener startPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each picker's tag holds a FragmentType name set in initializeSettings, so that
            // string is saved as the start page, the list is closed and the check marks are
            // redrawn. Any exception, such as a tag that is not a String, is swallowed and can
            // leave the list open.
            try {
                GlobalSettings.getInstance().saveFirstPageNameToDevice((String) v.getTag());
                llLandPage.setVisibility(View.GONE);
                updateCurrentStartPage();
            }catch(Exception e){}
        }
    };

    private void initAlarmFadeinDuration(){
        tvAlarmFadeinDuration = (TypefaceTextView) findViewById(R.id.tv_alarm_fadein_display);
        // The preference is in milliseconds, and integer division drops the remainder, so 15500
        // stored shows as 15 seconds and the slider starts at 15.
        int initialTime = GlobalSettings.getInstance().getIntPrefsValueByKey("_alarm_fade_in_duration") / 1000;
        tvAlarmFadeinDuration.setText("" + initialTime + " seconds");

        sbAlarmFadeinDuration = (SeekBar) findViewById(R.id.sb_alarm_fadein_duration);
        sbAlarmFadeinDuration.setMax(GenericConstants.ALARM_FADE_IN_DURATION_MAX_VALUE_SECONDS);
        sbAlarmFadeinDuration.setProgress(initialTime);

        sbAlarmFadeinDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alarmFadeInDurationHolder = progress;
                tvAlarmFadeinDuration.setText("" + alarmFadeInDurationHolder + " seconds");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogHelper.d("SettingsActivity", "Alarm fade in duration: " + alarmFadeInDurationHolder);
                // Converted back to milliseconds, so 15 on the slider stores 15000. The write
                // happens once per drag, not on every progress step.
                GlobalSettings.getInstance().setIntPrefsValueByKey("_alarm_fade_in_duration", alarmFadeInDurationHolder * 1000);
            }
        });

    }

    private void initAlarmVolume(){
        tvAlarmVolume = (TypefaceTextView) findViewById(R.id.tv_alarm_volume_display);
        // Stored and shown as a plain percentage, and the slider maps one-to-one with no offset,
        // so 40 stored puts the thumb at 40.
        int currentAlarmVolume = GlobalSettings.getInstance().getIntPrefsValueByKey("alarm_volume_");
        tvAlarmVolume.setText("" + currentAlarmVolume + "%");

        //SeekBar Alarm Volume
        sbAlarmVolume = (SeekBar) findViewById(R.id.sb_alarm_volume);
        sbAlarmVolume.setMax(GenericConstants.ALARM_VOLUME_MAX_VALUE);
        sbAlarmVolume.setProgress(currentAlarmVolume);

        sbAlarmVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alarmVolumeHolder = progress;
                tvAlarmVolume.setText("" + alarmVolumeHolder + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogHelper.d("SettingsActivity", "Alarm Volume: " + alarmVolumeHolder);
                GlobalSettings.getInstance().setIntPrefsValueByKey("alarm_volume_", alarmVolumeHolder);
            }
        });
    }

    private void initBufferSize(){
        tvBufferSize = (TypefaceTextView) findViewById(R.id.tv_buffer_size_display);
        final int currentBuffersize = GlobalSettings.getInstance().getIntPrefsValueByKey("buffer_size_");
        tvBufferSize.setText("" + currentBuffersize + " minutes");
        //SeekBar Buffersize
        sbBufferSize = (SeekBar) findViewById(R.id.sb_buffer_size);
        sbBufferSize.setMax(5);
        // Inverse of the mapping in onProgressChanged (minutes = 5 * progress + 5). With max 5 the slider covers
        // 5 to 30 minutes. For example, 15 stored gives (15 - 5) / 5 = 2. A stored value that is
        // not a multiple of 5 truncates: 17 gives 2, so the slider shows 15 while the label shows
        // 17. Values of 0 to 9 give 0.
        int sliderPosition = (currentBuffersize - 5) / 5;
        sbBufferSize.setProgress(Math.max(sliderPosition, 0));

        sbBufferSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bufferSizeInMinutes = 5 * progress + 5;
                tvBufferSize.setText("" + bufferSizeInMinutes + " minutes");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves off the UI thread. The runnable reads bufferSizeInMinutes when it runs,
                // not when the finger lifted. The refresh flag is set before the new size is
                // written.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("SettingsActivity", "Buffer Size: " + bufferSizeInMinutes);
                        GlobalSettings.getInstance().setRefreshExoplayerLoadControl(true);
                        GlobalSettings.getInstance().setIntPrefsValueByKey("buffer_size_", bufferSizeInMinutes);
                    }
                }).start();
            }
        });
    }

    private void initPreBufferTime(){
        //SeekBar PreBuffer Time
        tvPreBufferTime = (TypefaceTextView) findViewById(R.id.tv_pre_buffer_time_display);
        int currentPreBufferTime = GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_");
        tvPreBufferTime.setText("" + currentPreBufferTime + " seconds");

        sbPreBufferTime = (SeekBar) findViewById(R.id.sb_pre_buffer_time);
        sbPreBufferTime.setMax(25);
        // Progress is seconds minus 3, so with max 25 the slider spans 3 to 28 seconds; 10 stored
        // gives progress 7. Stored values under 3 clamp to 0, so the thumb sits at 3 while the
        // label still shows the stored number.
        sbPreBufferTime.setProgress(Math.max(currentPreBufferTime - 3, 0));

        sbPreBufferTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preBufferTime = 3 + progress;
                tvPreBufferTime.setText("" + preBufferTime + " seconds");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same background write as the buffer size: the flag is raised first, then the
                // value is stored, and preBufferTime is read when the thread runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("SettingsActivity", "preBufferTime: " + preBufferTime);
                        GlobalSettings.getInstance().setRefreshExoplayerLoadControl(true);
                        GlobalSettings.getInstance().setIntPrefsValueByKey("pre_buffer_time_", preBufferTime);
                    }
                }).start();
            }
        });
    }

    /**
     * Tints the thumb and track of all four sliders with the primary colour: SRC_ATOP replaces the
     * thumb's colour and MULTIPLY multiplies the track by it. It dereferences every slider field,
     * so it must run after the four init methods.
     */
    private void initSeekBarsColors(){
        sbPreBufferTime.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        sbPreBufferTime.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        sbBufferSize.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        sbBufferSize.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        sbAlarmVolume.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        sbAlarmVolume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        sbAlarmFadeinDuration.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        sbAlarmFadeinDuration.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }

    private void initializeSettings(){

        // One try covers the whole setup. An exception in any step skips everything after it,
        // including updateCurrentStartPage and hidePreLoader.
        try{
            //PreBuffer Time
            initPreBufferTime();

            //BufferSize
            initBufferSize();

            //Alarm Volume
            initAlarmVolume();

            //Alarm Fade in Duration
            initAlarmFadeinDuration();

            initSeekBarsColors();


            findViewById(R.id.delete_favs_container).setOnClickListener(this);
            findViewById(R.id.autorestart_container).setOnClickListener(this);

            findViewById(R.id.nav_item_privacy_policy).setOnClickListener(this);
            findViewById(R.id.nav_item_term_of_service).setOnClickListener(this);


            // The switch gets the saved value before its listener is attached, so this setChecked
            // does not write the setting back.
            autoStart = (Switch) findViewById(R.id.auto_start_togle);
            autoStart.setChecked(GlobalSettings.getInstance().loadAutoStartSettings());
            ((Switch) findViewById(R.id.auto_start_togle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GlobalSettings.getInstance().saveAutoStartSettings(isChecked);
                }
            });

            findViewById(R.id.startpage_container).setOnClickListener(this);

            flSendFeedack = (FrameLayout) findViewById(R.id.fl_send_feedback);
            flSendFeedack.setOnClickListener(this);

            llLandPage = (ScrollView) findViewById(R.id.ll_landpage_container);
            llLandPage.setVisibility(View.GONE);

            tvLocation = (TypefaceTextView) findViewById(R.id.local_picker);
            // Each picker's tag is the name string that startPageClickListener saves and
            // updateCurrentStartPage compares against.
            tvLocation.setTag(FragmentType.LOCAL.getFragmentName());
            tvLocation.setOnClickListener(startPageClickListener);

            tvGenres = (TypefaceTextView) findViewById(R.id.genres_picker);
            tvGenres.setTag(FragmentType.GENRES.getFragmentName());
            tvGenres.setOnClickListener(startPageClickListener);

            tvCountires = (TypefaceTextView) findViewById(R.id.countries_picker);
            // The countries row carries the LOCATION name, while tvLocation above carries LOCAL.
            tvCountires.setTag(FragmentType.LOCATION.getFragmentName());
            tvCountires.setOnClickListener(startPageClickListener);

            tvFavorites = (TypefaceTextView) findViewById(R.id.favorites_picker);
            tvFavorites.setTag(FragmentType.FAVORITES.getFragmentName());
            tvFavorites.setOnClickListener(startPageClickListener);

            tvRecents = (TypefaceTextView) findViewById(R.id.recent_picker);
            tvRecents.setTag(FragmentType.RECENTS.getFragmentName());
            tvRecents.setOnClickListener(startPageClickListener);

            tvFeature = (TypefaceTextView) findViewById(R.id.feature_picker);
            tvFeature.setTag(FragmentType.FEATURED.getFragmentName());
            tvFeature.setOnClickListener(startPageClickListener);

            // Called only after all six picker fields are assigned, because it dereferences each
            // of them.
            updateCurrentStartPage();
            hidePreLoader();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Launches this screen from the given activity with a bare intent, without extras or flags.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    private void updateCurrentStartPage(){
        String currentStartPage = GlobalSettings.getInstance().loadFirstPageNameFromDevice();

        TypefaceTextView tvCurrentStartPage = (TypefaceTextView) findViewById(R.id.tv_choosen_start_page);
        tvCurrentStartPage.setText(currentStartPage);

        Drawable check = getResources().getDrawable(R.drawable.check);

        // All six marks are cleared first so the previous choice loses its check, and then at most
        // one is set. A stored name that matches none of the six leaves every row unmarked while
        // the label above still shows it.
        tvLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvGenres.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvCountires.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvFavorites.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvRecents.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvFeature.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if(FragmentType.LOCAL.getFragmentName().equals(currentStartPage)){
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }else if(FragmentType.GENRES.getFragmentName().equals(currentStartPage)){
            tvGenres.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }else if(FragmentType.LOCATION.getFragmentName().equals(currentStartPage)){
            tvCountires.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }else if(FragmentType.FAVORITES.getFragmentName().equals(currentStartPage)){
            tvFavorites.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }else if(FragmentType.RECENTS.getFragmentName().equals(currentStartPage)){
            tvRecents.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }else if(FragmentType.FEATURED.getFragmentName().equals(currentStartPage)){
            tvFeature.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open start-page list and stays on this screen.
        if(llLandPage != null && llLandPage.getVisibility() == View.VISIBLE){
            llLandPage.setVisibility(View.GONE);
            return;
        }

        // After the default handling, MainActivity is started and this activity is finished, so
        // back from here returns to the main screen.
        super.onBackPressed();

        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        // Layout resource id handed to BaseDrawerActivity through this override.
        return R.layout.settings_layout_activity;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.startpage_container){
            llLandPage.setVisibility(View.VISIBLE);

        }else if(v.getId() == R.id.autorestart_container){
            // Toggling the switch fires its checked-change listener, which saves the new value, so
            // the whole row works as the switch.
            autoStart.setChecked(!autoStart.isChecked());
        }else if(v.getId() == R.id.delete_favs_container){
            // Shown only if onCreate built the dialog and it is not already up, so repeated taps
            // don't stack it.
            if(removeAllFavs != null && removeAllFavs.isShowing() == false){
                removeAllFavs.show();
            }
        }else if(v.getId() == R.id.fl_send_feedback){
            FeedbackActivity.startActivity(this);
        }else if(v.getId() == R.id.nav_item_privacy_policy){
            // The policy and terms rows open in whatever app handles a view intent for the web
            // address.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://radio-app.example/privacy-policy/android/")));
        }else if(v.getId() == R.id.nav_item_term_of_service){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://radio-app.example/terms-of-service/android/")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings views are wired before the base class sets up the toolbar and drawer.
        initializeSettings();

        super.setUpToolbarAndDrawer();
        super.onLayoutReady();

        try {
            // The dialog is built once. YES clears all favorite stations through FavManager, and
            // NO only dismisses it. Because it is cancelable, back or a tap outside also closes it
            // without clearing anything.
            if(removeAllFavs == null){
                AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
                a_builder.setTitle(R.string.dialog_clear_all_recents)
                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FavManager.getInstance().removeAllStationsFromFav();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(removeAllFavs != null && removeAllFavs.isShowing())
                                    removeAllFavs.dismiss();
                            }
                        });
                removeAllFavs = a_builder.create();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Records one user-category event each time the screen is created, including recreation
        // after a configuration change.
        AnalyticsManager.getInstance().trackEvent(
                AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_USER,
                "SETTINGS ACTIVITY OPEN",
                "",
                1);
    }

}
