/*
 * Base activity that binds each screen to the MusicService media session and drives playback from
 * the UI. onCreate inflates the subclass layout, builds the MediaBrowserCompat and records any
 * "sid" station id from the launching intent. onStart finds the playback controls fragment and
 * connects the browser. Once connected, connectToSession installs a MediaControllerCompat on the
 * activity, may auto-start the last played station once per process, and turns a pending station
 * id into a lookup whose result arrives in onJsonFetched and is played. onStop unregisters the
 * controller callback and disconnects, so every start reconnects.
 */
package com.caltazo.radio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.ActivityType;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.custom_ui.MediaBrowserProvider;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.utils.AdsHelper;
import com.caltazo.radio.utils.CustomAdListener;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.RecentsManager;
import com.caltazo.radio.utils.TestLog;

public abstract class BaseActivity extends ActionBarActivity implements MediaBrowserProvider, GetJsonFromUrlTask.onJsonFetchedListener
{
    private static final String TAG = LogHelper.makeLogTag(BaseActivity.class);
    protected PlaybackControlsFragment playbackControlsFragment;
    protected SlidingUpPanelLayout slidingPanelLayout;
    protected MediaBrowserCompat mMediaBrowser;
    public AdView adViewControlsFragment;
    /**
     * Set only by onAdLoaded for the "AD_CONTROLS_FRAGMENT" type. It gates the ad pause and resume
     * in onPause and onResume, and it stops loadPlayBackControlsAdIfPossible from loading the ad
     * again.
     */
    private boolean isControlsFragmentAdLoaded = false;
    /**
     * Station id taken from the "sid" intent extra. It is held until the media session connects,
     * then handleAppAndDeepLinkOperation uses it once and clears it.
     */
    private String appLinkStationId = null;
    /**
     * Registered on each new controller in connectToSession and unregistered in onStop, so both
     * places must use this same instance.
     */
    private final MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback()
    {
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state)
        {

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {


        }
    };
    // Connects a media controller once the media browser is connected to the service.
    protected final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    LogHelper.d(TAG, "onConnected");
                    try {
                        // The session token is only available once the browser is connected, which
                        // is why the controller is built here and not in onCreate.
                        connectToSession(mMediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        // On failure no controller is set on the activity, so getTransportControls
                        // returns null and playStation logs and returns early.
                        Crashlytics.logException(e);
                        LogHelper.e(TAG, e, "could not connect media controller");
                    }
                }
            };

    /**
     * Static, so the flag is shared by all BaseActivity instances in the process. Auto-start
     * therefore happens at most once per process, even when activities are recreated.
     */
    private static boolean isAlreadyAutoStarted = false;

    /**
     * Subclasses supply the layout. It may contain player_sliding_panel and
     * fragment_playback_controls, and the code checks for either being absent.
     */
    protected abstract int getLayoutId();

    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException
    {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        // Binding the controller to the activity is what lets
        // MediaControllerCompat.getMediaController(this) find it later in getTransportControls,
        // playStation and onStop.
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(mMediaControllerCallback);

        if (playbackControlsFragment != null) {
            playbackControlsFragment.onConnected();
        }

        try
        {
            autoStartPlayback();
            PlaybackStateCompat pbState = mediaController.getPlaybackState();



            if( pbState != null )
            {
                // The seekbar is only scheduled when the session is playing or buffering and the
                // controls fragment exists.
                if( (pbState.getState() == PlaybackStateCompat.STATE_PLAYING || pbState.getState() == PlaybackStateCompat.STATE_BUFFERING) && playbackControlsFragment != null )
                {
                    playbackControlsFragment.scheduleSeekbarUpdate();
                }
            }

            // AlarmControlActivity gets its own onConnected and returns before deep-link handling,
            // so a pending station id is left in place there.
            if(this instanceof AlarmControlActivity){
                ((AlarmControlActivity) this).onConnected();
                return;
            }
            else {
                handleAppAndDeepLinkOperation();
            }

        }

        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        TestLog.log("BaseActivity connectToSession");
    }

    private void handleAppAndDeepLinkOperation() {
        // A null or empty id does nothing. Clearing the id after starting the task makes it
        // one-shot, so a reconnect after onStop and onStart does not fetch the station again.
        if(appLinkStationId != null && !appLinkStationId.isEmpty()){
            Log.d ("TESTTT", "call GetJsonFromUrlTask");

            // This activity, which implements onJsonFetchedListener, is passed to the task
            // together with the station-by-id request type and the id.
            GetJsonFromUrlTask gjtask = new GetJsonFromUrlTask (BaseActivity.this,
                    RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), appLinkStationId);
            gjtask.execute();
            appLinkStationId = null;
        }
    }

    @Override
    public MediaBrowserCompat getMediaBrowser()
    {
        return mMediaBrowser;
    }

    /**
     * Returns an ordinal rather than the enum. Any subclass that is neither MainActivity nor
     * SearchActivity falls through to MAIN_ACTIVITY's ordinal.
     */
    public int getParentActivityType()
    {
        ActivityType activityType = ActivityType.MAIN_ACTIVITY;
        if( this instanceof MainActivity )
        {
            activityType = ActivityType.MAIN_ACTIVITY;
        }

        else if( this instanceof SearchActivity )
            activityType = ActivityType.SEARCH_ACTIVITY;

        return activityType.ordinal();
    }

    /**
     * Returns null before the session connects or after a failed connection, so every caller must
     * check the result.
     */
    protected MediaControllerCompat.TransportControls getTransportControls()
    {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController( this );

        if( controller != null )
            return controller.getTransportControls();
        else
            LogHelper.d( TAG, "TransportControls is null" );

        return null;
    }

    public PlaybackControlsFragment getmControlsFragment()
    {
        return playbackControlsFragment;
    }

    /**
     * Only two type strings are handled. The controls ad sets the loaded flag, the cover ad passes
     * true to hideShowCoverImage, and any other type is only logged.
     */
    @Override
    public void onAdLoaded(String adType)
    {
        if( "AD_CONTROLS_FRAGMENT".equals( adType ) )
            isControlsFragmentAdLoaded = true;

        else
        if( "AD_FULL_PLAYER_COVER".equals( adType ) )
            playbackControlsFragment.hideShowCoverImage( true );

        LogHelper.d( TAG, "Successfully loaded ad type " + adType );
    }

    @Override
    public void onAdFailedToLoad(String adType)
    {
        // A failed controls ad removes its view from the layout. A failed cover ad passes false to
        // hideShowCoverImage.
        if( "AD_CONTROLS_FRAGMENT".equals( adType ) )
            adViewControlsFragment.setVisibility( View.GONE );
        else
        if( "AD_FULL_PLAYER_COVER".equals( adType ) )
            playbackControlsFragment.hideShowCoverImage( false );
        LogHelper.d( TAG, "Failed to load ad type " + adType );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogHelper.d(TAG, "BaseActivity.onCreate");
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // Connection does not start here; onStart calls connect, and results arrive through
        // mConnectionCallback.
        mMediaBrowser = new MediaBrowserCompat( this, new ComponentName( this, MusicService.class ), mConnectionCallback, null );
        slidingPanelLayout = (SlidingUpPanelLayout) findViewById( R.id.player_sliding_panel );
        if( slidingPanelLayout != null )
        {
            // The listener calls playbackControlsFragment without a null check, so it relies on
            // onStart having found the fragment before the panel moves.
            slidingPanelLayout.addPanelSlideListener( new SlidingUpPanelLayout.PanelSlideListener()
            {
                @Override
                public void onPanelSlide( View panel, float slideOffset )
                {

                    // The controls fade out as the panel opens. For example, slideOffset 0
                    // (collapsed) gives alpha 1, 0.25 gives 0.75, and 1 (expanded) gives 0.
                    playbackControlsFragment.setPlaybackControlsFragmentContainerAlpha( 1f - slideOffset );
                }

                @Override
                public void onPanelStateChanged( View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState )
                {
                    LogHelper.d( TAG, "onPanelStateChanged: newState: " + newState + ", previousState: " + previousState );

                    if( newState == SlidingUpPanelLayout.PanelState.COLLAPSED )
                    {
                        playbackControlsFragment.onSlidingUpPanelCollapsed();
                    }

                    else
                    if( newState == SlidingUpPanelLayout.PanelState.EXPANDED )
                    {
                        playbackControlsFragment.onSlidingUpPanelExpanded();
                    }

                }
            } );
        }

        // This only records the station id; playback waits until connectToSession runs.
        handleAppLinksIntent(getIntent());

        TestLog.log("BaseActivity onCreate");
    }

    private void handleAppLinksIntent(Intent intent) {
        if(intent != null && intent.hasExtra("sid")) {
            appLinkStationId = intent.getStringExtra("sid");
        }
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.d( TAG, "BaseActivity.onDestroy" );
        super.onDestroy();
    }

    @Override
    public void onJsonFetched(JsonResponsObj responsObj) {
        // Saves the fetched station as last played before playStation(true) expands the panel and
        // pauses then plays through the transport controls. The station is then added to recents.
        GlobalSettings.getInstance().saveLastPlayedStation(responsObj.stationInfo);
        hidePreLoader();
        playStation( true  );
        RecentsManager.getInstance().addStationToRecents(responsObj.stationInfo);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {

        // Only records the new id; it is acted on the next time connectToSession runs after a
        // connection.
        if( intent != null && intent.hasExtra( "sid" ) == true )
        {
            handleAppLinksIntent(intent);
        }
    }

    @Override
    public void onPause()
    {
        LogHelper.d( TAG, "BaseActivity.onPause" );
        super.onPause();
        // Only an ad that has reported loaded is paused here or resumed in onResume.
        if( isControlsFragmentAdLoaded )
            AdsHelper.getInstance().pauseAd( adViewControlsFragment );
    }

    @Override
    public void onResume()
    {
        LogHelper.d( TAG, "BaseActivity.onResume" );
        super.onResume();

        if( isControlsFragmentAdLoaded )
            AdsHelper.getInstance().resumeAd( adViewControlsFragment );
    }

    private void loadPlayBackControlsAdIfPossible()
    {
        // Loads only in MainActivity and only until the ad has loaded. The view is looked up
        // lazily, and the method returns quietly if the layout lacks it.
        if( isControlsFragmentAdLoaded == false && this instanceof MainActivity )
        {
            if( adViewControlsFragment == null )
                adViewControlsFragment = (AdView) findViewById( R.id.adViewControlsFragment );

            if( adViewControlsFragment == null )
                return;

            // The listener is given the same "AD_CONTROLS_FRAGMENT" string that onAdLoaded and
            // onAdFailedToLoad match on.
            AdsHelper.getInstance().loadAd(adViewControlsFragment, new CustomAdListener( "AD_CONTROLS_FRAGMENT", this, false, adViewControlsFragment ) );
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // The fragment is looked up once per instance. It is shown only when a last played
            // station is saved, so a fresh install starts with the controls hidden.
            if( playbackControlsFragment == null )
            {
                playbackControlsFragment = (PlaybackControlsFragment) getFragmentManager().findFragmentById( R.id.fragment_playback_controls );

                if( playbackControlsFragment != null )
                {
                    if( GlobalSettings.getInstance().loadLastPlayedStation() != null )
                    {
                        getFragmentManager().beginTransaction().show( playbackControlsFragment ).commit();
                    }

                    else
                        getFragmentManager().beginTransaction().hide( playbackControlsFragment ).commit();
                }
            }

            // Connects only when not already connected. onStop disconnects every time, so each
            // onStart reconnects and onConnected runs again.
            if( mMediaBrowser != null && mMediaBrowser.isConnected() == false )
            {
                mMediaBrowser.connect();
            }

            TestLog.log("BaseActivity onStart");
        } catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop()
    {
        LogHelper.d( TAG, "BaseActivity.onStop" );
        super.onStop();
        // The callback is unregistered before the browser is disconnected; mMediaBrowser is
        // assumed set, since onCreate builds it.
        if( MediaControllerCompat.getMediaController( BaseActivity.this ) != null )
        {
            MediaControllerCompat.getMediaController( BaseActivity.this ).unregisterCallback( mMediaControllerCallback );
        }
        mMediaBrowser.disconnect();
    }

    protected void autoStartPlayback()
    {
        // A Handler created without arguments posts to the current thread's looper, so the ad load
        // runs after the current connection callback returns.
        Handler h = new Handler();

        h.post( new Runnable()
        {
            @Override
            public void run()
            {
                loadPlayBackControlsAdIfPossible();
            }
        } );

        boolean autoStartSettingsPresent = GlobalSettings.getInstance().loadAutoStartSettings();

        // Auto-start needs both the setting and a saved last played station.
        boolean autoStart = autoStartSettingsPresent && GlobalSettings.getInstance().loadLastPlayedStation() != null;

        if( isAlreadyAutoStarted == false && autoStart )
        {
            // Only MainActivity and SearchActivity auto-start. The flag is set only when playback
            // actually starts, so other activity types do not use up the one-time start.
            if( this instanceof MainActivity || this instanceof SearchActivity )
            {
                playStation( true, true, false );
                isAlreadyAutoStarted = true;
            }
        }
    }

    /**
     * Shorthand that expands the panel and does not force a restart.
     */
    public void playStation( boolean play )
    {
        playStation( play, true, false );
    }

    /**
     * Forced replay: it skips the initial pause, does not call play if already playing, and
     * broadcasts a refresh command to MainActivity.
     */
    public void rePlayStation() {
        playStation(true, true, true);
    }

    public void stopMedia(){
        MediaControllerCompat.TransportControls transportControls = getTransportControls();
        if( transportControls != null )
        {
            transportControls.stop();
        }
    }

    /**
     * Returns early without a controller. With play true and not forced it pauses and then plays,
     * whatever the current state. With play true and forced, play is called only when the state is
     * not PLAYING. With play false it pauses only when PLAYING.
     */
    public void playStation( boolean play, boolean expandSlidingPanel, boolean forceStartStation )
    {

        MediaControllerCompat controller = MediaControllerCompat.getMediaController( this );

        if( controller == null )
        {
            LogHelper.e( TAG , "ERROR - controller is null!!!" );
            return;
        }

        if(play && !forceStartStation){
            controller.getTransportControls().pause();
        }

        boolean isPlaying = controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;

        if( play )
        {
            if(!forceStartStation || !isPlaying) {
                controller.getTransportControls().play();
            }
        }
        else
        {
            if( isPlaying )
            {
                controller.getTransportControls().pause();
                // ADJUST_LOWER with flags 0 lowers the volume by one step without showing the
                // system volume UI.
                controller.adjustVolume(AudioManager.ADJUST_LOWER, 0);
            }

        }

        // The panel expands only when play is requested; pausing leaves it as it is.
        if( play && expandSlidingPanel )
        {
            LogHelper.d( TAG, "Expanding SlidingPanel" );

            try
            {
                // The command broadcast is sent only on forced replays, under MainActivity's
                // command action with the "notifyDataSetChangedToChildFrags" command extra.
                if(forceStartStation){
                    Intent i = new Intent();
                    i.setAction(MainActivity.MAIN_ACTIVITY_COMMAND_INTENT_ACTION);
                    i.putExtra("command", "notifyDataSetChangedToChildFrags");
                    sendBroadcast(i);
                }

                // runOnUiThread runs at once when already on the UI thread and otherwise posts, so
                // the fragment transaction and panel change always happen on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // onStart hid the controls on a fresh install; the first play shows them.
                        if( playbackControlsFragment != null && playbackControlsFragment.isHidden() )
                            getFragmentManager().beginTransaction().show( playbackControlsFragment ).commit();
                        if( slidingPanelLayout != null )
                        {
                            slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        TestLog.log("BaseActivity playStation");


    }

}
