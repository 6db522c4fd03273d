/*
 * Drives the collapsed playback bar and the full-screen player panel from the state of the media
 * session. Playback states and metadata arrive through a MediaControllerCompat callback.
 * handlePlaybackStateChanged turns each state into drawables, spinners and status text, and starts
 * or stops two polls. Each poll runs on its own single-thread scheduler and posts work to a
 * main-thread Handler: one refreshes the track name and seek bar every second, the other shows the
 * buffering percentage every 100 ms. Station details are always read from
 * GlobalSettings.loadLastPlayedStation rather than from the callback arguments. Cover and top
 * banners follow a chain of four Handlers: load, hide, then reload. The lifecycle sets the order
 * of calls: onCreateView binds the views, onViewCreated installs the seek listener, onStart
 * registers the callback and receiver, onStop unregisters them, and onDestroy shuts the schedulers
 * down.
 */
package com.caltazo.radio.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.caltazo.radio.App;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.tasks.receivers.NotificationButtonClickedReceiver;
import com.caltazo.radio.ui.fragments.base.ListPage;
import com.caltazo.radio.utils.AdsHelper;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.CustomAdListener;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.ImageLoaderMgr;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.ReportsApiUtils;
import com.caltazo.radio.utils.ShareMng;
import com.caltazo.radio.utils.ShuffleManager;
import com.caltazo.radio.utils.TYFragmentsUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Fragment showing the playback controls and the full screen player.
 */
public class PlaybackControlsFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = LogHelper.makeLogTag(PlaybackControlsFragment.class);

    /**
     * Buffering poll period in milliseconds, so "Buffering N%" can change up to ten times a
     * second.
     */
    private static final long PLAYER_INFO_UPDATE_INTERVAL = 100;
    /**
     * Period in milliseconds of the track-name and seek-bar refresh.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;
    /**
     * Delay in milliseconds before the first seek-bar refresh after scheduleSeekbarUpdate.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * Each ad stage has its own Handler, so removeCallbacksAndMessages(null) on one cancels only
     * that stage's pending runnable. A no-argument Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler loadBottomAdHandler = new Handler();
    private final Handler loadCoverAdHandler = new Handler();
    private final Handler reloadCoverAdHandler = new Handler();
    private final Handler hideCoverAdHandler = new Handler();
    /**
     * Scheduler for the seek-bar tick. It only posts mUpdateProgressTask to
     * mUpdateProgressHandler; the view work runs there. It is shut down in onDestroy, and
     * scheduling methods check isShutdown first.
     */
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Separate scheduler for the buffering poll, so cancelling one poll never touches the other.
     */
    private final ScheduledExecutorService mExecutorServiceUpdatePlayerInfo =
            Executors.newSingleThreadScheduledExecutor();
    private final Handler mUpdateProgressHandler = new Handler();
    private final Handler mUpdatePlayerInfoHandler = new Handler();
    /**
     * Set when the surprise-me button starts fetching a station. While it is true, further taps
     * are dropped. mCallback clears it on the next playback state, and the button handler clears
     * it when no station is suggested.
     */
    public boolean mIsSurpriseMeInProcess = false;
    private ImageView mAlbumArt;
    private ImageView mBackgroundImage;
    private String mArtUrl;
    private String mCurrentArtUrl;
    /**
     * Hint shown when the user tries to seek or skip on a stream that does not allow it. It is
     * scaled in, shaken and faded out by showIsSeekableMessageIfRequired.
     */
    private TextView mIsSeekableMessage;
    /**
     * One-shot flag. It is set just before a seek, next or previous; the next state that reaches
     * handlePlaybackStateChanged is then dropped and the flag is reset.
     */
    private boolean mIsIgnoreUpcomingStateStatusUpdate = false;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mExtraInfo;
    private ImageView mPlayPause;
    private ImageView mFavBtbn;
    private ImageView mFullScreenFavBtbn;
    private TextView mLine2;
    /**
     * Full-screen status/track line. Its current text also works as state: the state handler and
     * the progress tick compare it with the paused and temporary-offline strings before
     * overwriting it.
     */
    private TextView mLine4;
    private TextView mSkipNext;
    private TextView mSkipPrev;
    private ImageView ivPageBackground;
    private ImageView ivPlayerOptions;
    private AppCompatImageView ivClose;
    private ImageView ivSurpriseMe;
    private ImageView mFullScreenPlayPause;
    private TextView mStart, mEnd;
    private ImageView mTopAlarm, mTopSleep, mTopShare;
    private SeekBar mSeekbar;
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mFullScreenPauseDrawable;
    private Drawable mFullScreenPlayDrawable;
    private ProgressBar mFullScreenStreamLoadingProgressBar;
    private ProgressBar mStreamLoadingProgressBar;
    private LinearLayout songNameWrapper;
    /**
     * Handle of the running seek-bar schedule. It is cancelled with cancel(false), so a tick
     * already running completes.
     */
    private ScheduledFuture<?> mScheduleFuture;
    private ScheduledFuture<?> mScheduleFutureUpdatePlayerInfo;
    private CardView coverImage;
    private AdView adViewBottom;
    private AdView adViewTop;
    private RelativeLayout mLoading;
    /**
     * Refreshed from the playback on every accepted PLAYING state. It gates seek-bar scheduling,
     * drag-to-seek, next/previous and the seek-bar refresh inside updateProgress.
     */
    private boolean isSeekEnabled = false;
    // Flag indicating if the message about player not being seekable is currently shown
    private boolean isSeekableMessageAnimationRunning = false;
    /**
     * Last state accepted by handlePlaybackStateChanged. It is written only after the UI update
     * succeeds, and dropped or null states leave it untouched. It decides whether PLAYING is a new
     * transition, whether the buffering poll writes text, and what the rating check in
     * onSlidingUpPanelCollapsed receives.
     */
    public PlaybackStateCompat mLastPlaybackState = null;
    /**
     * URL of the background image now loaded. It starts empty, so the first non-null logo URL
     * always loads. "N" marks that the placeholder is shown, so a null URL swaps the image only
     * once.
     */
    private String mCurrentBackgroundImageUrl = "";
    /**
     * Previous panel slide offset. It tells the visibility logic whether the panel is moving up or
     * down.
     */
    private float lastSlideOffset = 0;
    /**
     * Mirrors rlContainer's visibility, so the container is toggled only when the state actually
     * changes and not on every slide event.
     */
    private boolean mIsControlsContainerIsVisible = true;
    private RelativeLayout rlContainer;
    private ImageView ivAdClose;
    private AdView adViewCover;
    // Broadcast received when a notification button is clicked
    NotificationButtonClickedReceiver receiver = new NotificationButtonClickedReceiver() {
        // Registered in onStart and unregistered in onStop. When a notification button is pressed,
        // it resyncs both star icons and asks the favorites list to reload, since the favorite may
        // have changed outside this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            try {
                updateFavoriteImage();
                if (getActivity() instanceof AppCompatActivity) {
                    TYFragmentsUtils.getInstance().refreshFavoritesFragmentData((AppCompatActivity) getActivity(), false);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * One 250 ms pulse with no repeats. It confirms a next or previous tap.
     */
    private void animatePulse(View view) {
        YoYo.with(Techniques.Pulse).duration(250).repeat(0).playOn(view);
    }

    /**
     * Fades each given view to the target alpha over one second. 0.5 marks the seek controls as
     * disabled and 1 restores them.
     */
    private void applySeekControlsAlpha(float alpha, View ... views) {
        // Update UI to look disabled
        for (View view : views) {
            view.animate().alpha(alpha).setInterpolator(new AccelerateInterpolator()).setStartDelay(0).setDuration(1000).start();
        }
    }

    /**
     * Tears down the ad cycle. All four Handler queues are cleared before the banners are stopped,
     * so a pending load, hide or reload runnable cannot restart an ad afterwards. Finally the
     * cover card is made visible again. Called from onPause, onDestroy and
     * onSlidingUpPanelCollapsed.
     */
    private void destroyAdsAndAdsHandlers() {
        //Cancel all operations of loadBottomAdHandler
        loadBottomAdHandler.removeCallbacksAndMessages(null);

        //Cancel all operations of loadCoverAdHandler
        loadCoverAdHandler.removeCallbacksAndMessages(null);

        //Cancel all operations of reloadCoverAdHandler
        reloadCoverAdHandler.removeCallbacksAndMessages(null);

        //Cancel all operations of hideCoverAdHandler
        hideCoverAdHandler.removeCallbacksAndMessages(null);

        //Destroy ad
        AdsHelper.getInstance().stopAd(adViewCover, ivAdClose);
        //Destroy ad
        AdsHelper.getInstance().stopAd(adViewBottom);

        //Destroy ad
        AdsHelper.getInstance().stopAd(adViewTop);

        //Show the image
        hideShowCoverImage(false);
    }

    /**
     * Returns null when the fragment has no activity or the lookup throws; the exception is only
     * logged. Every caller must handle null.
     */
    private MediaControllerCompat getMediaController() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                return MediaControllerCompat.getMediaController(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Looks up the controller again and returns null, with a log line, when none is attached.
     */
    private MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat mediaControllerCompat = getMediaController();
        if (mediaControllerCompat != null) {
            return mediaControllerCompat.getTransportControls();
        } else {
            LogHelper.d(TAG, "TransportControls is null");
            return null;
        }
    }

    /**
     * Toggles playback from the current session state. PLAYING pauses. BUFFERING and CONNECTING
     * stop, so a stream that is still loading is abandoned rather than paused. PAUSED, STOPPED and
     * NONE play. Any other state is only logged. With no controller or no state, nothing happens.
     */
    private void handlePlayPauseBtn() {
        MediaControllerCompat mediaControllerCompat = getMediaController();
        PlaybackStateCompat stateObj = mediaControllerCompat != null ? mediaControllerCompat.getPlaybackState() : null;
        if (stateObj != null) {
            MediaControllerCompat.TransportControls controls = getTransportControls();
            final int state = stateObj.getState();
            switch (state) {
                case PlaybackStateCompat.STATE_PLAYING:
                    controls.pause();
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                case PlaybackStateCompat.STATE_CONNECTING:
                    controls.stop();
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                    controls.play();
                    break;
                default:
                    LogHelper.d(TAG, "onClick with state ", stateObj.getState());
            }
        }
    }

    /**
     * Central mapping from a session state to the mini bar and full-screen views. It also starts
     * and stops the two polls and reports the station online or offline.
     */
    private void handlePlaybackStateChanged(PlaybackStateCompat state) {

        try {
            // A dropped state is not stored in mLastPlaybackState. Example: tapping next sets the
            // flag and calls forward(); the BUFFERING that follows is dropped here, and the later
            // PLAYING is handled normally.
            if (state == null || mIsIgnoreUpcomingStateStatusUpdate) {
                mIsIgnoreUpcomingStateStatusUpdate = false;
                LogHelper.d(TAG, "ignoring playback state");
                return;
            }
            // Once STATE_ERROR has written the temporary-offline text, a later PAUSED or STOPPED
            // keeps that text instead of replacing it with paused or stopped.
            boolean isTemporaryOffline = mLine4.getText().equals(App.getInstance().getString(R.string.temporary_offline));
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    // This block runs only on a transition into PLAYING. A PLAYING after BUFFERING
                    // hides the spinners and reports the station online. A PLAYING after another
                    // PLAYING skips it, so the online report is not repeated and the track name
                    // that updateProgress wrote is not replaced by "playing".
                    if (mLastPlaybackState == null || mLastPlaybackState != null && mLastPlaybackState.getState() != PlaybackStateCompat.STATE_PLAYING) {
                        mStreamLoadingProgressBar.setVisibility(View.GONE);
                        mFullScreenStreamLoadingProgressBar.setVisibility(View.GONE);
                        mFullScreenPlayPause.setVisibility(View.VISIBLE);
                        mFullScreenPlayPause.setImageDrawable(mFullScreenPauseDrawable);
                        mPlayPause.setImageDrawable(mPauseDrawable);
                        mLine4.setText(R.string.playing);
                        mSubtitle.setText(R.string.playing);
                        ReportsApiUtils.getInstance().reportStationOnline();
                    }
                    // These steps run on every PLAYING: seekability is re-read first, because
                    // scheduleSeekbarUpdate is a no-op unless isSeekEnabled is true. The buffering
                    // poll is no longer needed.
                    updateChangesAccordingToIsSeekable();
                    scheduleSeekbarUpdate();
                    stopPlayerInfoUpdate();
                    break;
                // The pause drawable is shown while buffering because a tap now stops the stream.
                // The 100 ms poll then replaces "connecting" with the buffering percentage once
                // that percentage is above zero.
                case PlaybackStateCompat.STATE_BUFFERING:
                    mStreamLoadingProgressBar.setVisibility(View.VISIBLE);
                    mFullScreenStreamLoadingProgressBar.setVisibility(View.VISIBLE);
                    mFullScreenPlayPause.setImageDrawable(mFullScreenPauseDrawable);
                    mPlayPause.setImageDrawable(mPauseDrawable);
                    mLine4.setText(R.string.connecting);
                    mSubtitle.setText(R.string.connecting);
                    schedulePlayerInfoUpdate();
                    stopSeekbarUpdate();
                    break;
                // Only the buffering poll is cancelled here; the seek-bar schedule is left as it
                // is.
                case PlaybackStateCompat.STATE_PAUSED:
                    mStreamLoadingProgressBar.setVisibility(View.GONE);
                    mFullScreenStreamLoadingProgressBar.setVisibility(View.GONE);
                    mFullScreenPlayPause.setVisibility(View.VISIBLE);
                    mFullScreenPlayPause.setImageDrawable(mFullScreenPlayDrawable);
                    mPlayPause.setImageDrawable(mPlayDrawable);
                    if (!isTemporaryOffline) {
                        mLine4.setText(R.string.paused);
                        mSubtitle.setText(R.string.paused);
                    }
                    stopPlayerInfoUpdate();
                    break;
                // NONE and STOPPED share one branch. Both polls end because nothing is loading or
                // playing.
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                    mStreamLoadingProgressBar.setVisibility(View.GONE);
                    mFullScreenStreamLoadingProgressBar.setVisibility(View.GONE);
                    mFullScreenPlayPause.setVisibility(View.VISIBLE);
                    mFullScreenPlayPause.setImageDrawable(mFullScreenPlayDrawable);
                    mPlayPause.setImageDrawable(mPlayDrawable);
                    if (!isTemporaryOffline) {
                        mLine4.setText(R.string.stopped);
                        mSubtitle.setText(R.string.stopped);
                    }
                    stopSeekbarUpdate();
                    stopPlayerInfoUpdate();
                    break;
                // On a playback error the spinners are hidden and the status is set to temporary
                // offline. That text keeps later PAUSED or STOPPED states from overwriting it.
                case PlaybackStateCompat.STATE_ERROR:
                    mStreamLoadingProgressBar.setVisibility(View.GONE);
                    mFullScreenStreamLoadingProgressBar.setVisibility(View.GONE);
                    // Drop the cached station data and report the station as offline
                    JsonResponsObj.StationInfo latestStationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();
                    // Removes the cached station-by-id response for the last played station, so
                    // the next request for that station does not use the cached response. Then the
                    // station is reported offline.
                    CacheManager.getInstance().deleteJsonDataFromCache(RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), latestStationFullJson.info.id);
                    ReportsApiUtils.getInstance().reportStationOffline();
                    mLine4.setText(R.string.temporary_offline);
                    mSubtitle.setText(R.string.temporary_offline);
                    // Delegates to the host activity, which must be a BaseActivity for this cast
                    // to succeed.
                    stopMedia();
                    break;
                default:
                    LogHelper.d(TAG, "Unhandled state ", state.getState());
            }

            MediaControllerCompat mediaControllerCompat = getMediaController();
            if (mediaControllerCompat != null) {
                Bundle extras = mediaControllerCompat.getExtras();
                if (extras != null) {
                    String castName = extras.getString("com.caltazo.radio.CAST_NAME");
                    if (castName != null) {
                        String castInfo = App.getInstance().getResources()
                                .getString(R.string.casting_to_device, castName);
                    }
                }
            }

            // Stored last, so the transition check at the top of the PLAYING branch always
            // compares with the state before this one.
            mLastPlaybackState = state;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Stops the cover banner and shows the cover card again, then arms the reload timer. The timed
     * hide passes HIDE_COVER_MS, and the user's close button passes HIDE_COVER_ON_USER_CLOSE_MS.
     */
    private void hideCoverForFewSeconds(long durationToReload) {
        AdsHelper.getInstance().stopAd(adViewCover, ivAdClose);
        coverImage.setVisibility(View.VISIBLE);
        // Start handler to reload the cover ad after the given delay
        startReloadCoverAdHandler(durationToReload);
    }

    /**
     * Binds the full-screen player views and attaches mButtonListener to them. It must run inside
     * onCreateView, before onViewCreated, because onViewCreated writes mLine4 and initSeekBar uses
     * mSeekbar.
     */
    private void initFullScreenOnCreateView(View rootView) {
        ivClose = (AppCompatImageView) rootView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(mButtonListener);
        ivPageBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        mBackgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        mFullScreenPauseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_button_thin);
        mFullScreenPlayDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_button_thin);
        mFullScreenPlayPause = (ImageView) rootView.findViewById(R.id.full_screen_play_pause);
        mSkipNext = (TextView) rootView.findViewById(R.id.next);
        ivPlayerOptions = (ImageView) rootView.findViewById(R.id.player_options);
        mSkipPrev = (TextView) rootView.findViewById(R.id.prev);
        mFullScreenFavBtbn = (ImageView) rootView.findViewById(R.id.iv_fav);
        mStart = (TextView) rootView.findViewById(R.id.startText);
        mEnd = (TextView) rootView.findViewById(R.id.endText);
        mSeekbar = (SeekBar) rootView.findViewById(R.id.seekBar1);
        mLine2 = (TextView) rootView.findViewById(R.id.line2);
        mLine4 = (TextView) rootView.findViewById(R.id.line4);
        // enable marquee for this line (to enable text scrolling in case it is too long)
        mLine4.setSelected(true);
        songNameWrapper = (LinearLayout) rootView.findViewById(R.id.line4Content);
        mIsSeekableMessage = (TextView) rootView.findViewById(R.id.tv_isseekable_message);
        mFullScreenStreamLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.full_screen_pause_progress_bar);
        adViewCover = (AdView) rootView.findViewById(R.id.adView);
        adViewBottom = null;
        adViewTop = (AdView) rootView.findViewById(R.id.adViewTop);
        coverImage = (CardView) rootView.findViewById(R.id.background_image_card);
        ivAdClose = (ImageView) rootView.findViewById(R.id.tvClose);
        mTopAlarm = (ImageView) rootView.findViewById(R.id.iv_top_alarm);
        mTopShare = (ImageView) rootView.findViewById(R.id.iv_top_share);
        mTopSleep = (ImageView) rootView.findViewById(R.id.iv_top_sleep);
        ivSurpriseMe = (ImageView) rootView.findViewById(R.id.iv_surprise_me);

        // Placeholder status until onViewCreated writes the stored station's genres or title, or
        // the first playback state arrives.
        mLine4.setText(R.string.connecting);
        // The close button may be missing from the layout, so it is only wired when found.
        if (ivAdClose != null) {
            ivAdClose.setOnClickListener(mButtonListener);
        }
        mSkipNext.setOnClickListener(mButtonListener);
        ivPlayerOptions.setOnClickListener(mButtonListener);
        mSkipPrev.setOnClickListener(mButtonListener);
        mFullScreenPlayPause.setOnClickListener(mButtonListener);
        mFullScreenFavBtbn.setOnClickListener(mButtonListener);
        ivSurpriseMe.setOnClickListener(mButtonListener);

        // Only the alarm icon is checked; when it exists, the sleep and share icons are assumed to
        // exist as well.
        if (mTopAlarm != null) {
            mTopSleep.setOnClickListener(mButtonListener);
            mTopAlarm.setOnClickListener(mButtonListener);
            mTopShare.setOnClickListener(mButtonListener);
        }
    }

    /**
     * The listener only records the thumb position while dragging and acts once on release, so one
     * drag produces at most one seek.
     */
    private void initSeekBar() {
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Latest progress reported during the drag; on release it is the seek target.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Check if player seekable
                if (isSeekEnabled) {
                    MediaControllerCompat mediaControllerCompat = getMediaController();
                    PlaybackStateCompat stateObj = mediaControllerCompat != null ? mediaControllerCompat.getPlaybackState() : null;
                    if (stateObj != null) {
                        // Set the mIsIgnoreUpcomingStateStatusUpdate flag to true to ignore the upcoming status update after seeking
                        // The same solution is used in skip next/prev
                        mIsIgnoreUpcomingStateStatusUpdate = true;
                        // The dropped state that follows the seek stops a transient state from
                        // briefly replacing the controls.
                        MusicService.getmPlaybackManager().getPlayback().seekTo(lastProgress);
                    }
                } else {
                    // On a stream that cannot seek, the thumb snaps back to the end, matching the
                    // pinned position set in updateChangesAccordingToIsSeekable, and the hint is
                    // shown.
                    seekBar.setProgress(seekBar.getMax());
                    showIsSeekableMessageIfRequired();
                }
            }
        });
        // Tint the seek bar progress white
        mSeekbar.getProgressDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Starts one ad cycle. The top banner loads at once. After TIME_BEFORE_SHOW_COVER_BANNER_MS
     * the cover banner loads and the hide timer starts. After TIME_BEFORE_HIDE_COVER
     * hideCoverForFewSeconds runs, and after its delay loadAds runs again. The loop repeats until
     * destroyAdsAndAdsHandlers clears the queues.
     */
    private void loadAds() {
        loadTopAd();

        //Cancel all operations of loadCoverAdHandler (Actually to avoid double posts)
        loadCoverAdHandler.removeCallbacksAndMessages(null);

        //Create a handler to schedule a task
        loadCoverAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Call a task to displays ads on the cover image
                loadCoverAd();

                // Call the handler to hide the cover ad if no action received in x seconds
                startHideCoverAdHandler();
            }
        }, AdsHelper.TIME_BEFORE_SHOW_COVER_BANNER_MS);
    }

    /**
     * The callback's MediaMetadataCompat is not read. Title, logo, track name and background all
     * come from the stored last played station.
     */
    private void onMetadataChanged() {
        if (getActivity() == null) {
            LogHelper.w(TAG, "onMetadataChanged called when getActivity null," +
                    "this should not happen if the callback was properly unregistered. Ignoring.");
            return;
        }

        JsonResponsObj.StationInfo latestStationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();
        // Nothing is updated unless the stored station has info and a non-empty title.
        if (latestStationFullJson != null && latestStationFullJson.info != null && !TextUtils.isEmpty(latestStationFullJson.info.title)) {
            updateFavoriteImage();
            mTitle.setText(latestStationFullJson.info.title);
            // Prefers the 50 px logo URL and falls back to the 100 px one when the first is null.
            String metadataLogoUrl = latestStationFullJson.info.imgLogo50 != null ?
                    latestStationFullJson.info.imgLogo50 : latestStationFullJson.info.imgLogo100;

            ImageLoaderMgr.getInstance().showRoundedImage(metadataLogoUrl, mAlbumArt);
            try {
                LogHelper.d(TAG, "updateMediaDescription called ");

                if (latestStationFullJson == null) {
                    return;
                }
                mLine2.setText(latestStationFullJson.info.title);
                String currentTrackInfo = latestStationFullJson.trackName;
                if (!TextUtils.isEmpty(currentTrackInfo)) {
                    // The track name is written only when it differs from the current text and the
                    // line does not show the paused string. A paused label therefore stays until a
                    // state change replaces it.
                    if ((!mLine4.getText().toString().equals(currentTrackInfo)) && !mLine4.getText().equals(App.getInstance().getResources().getString(R.string.paused))) {
                        mLine4.setText(currentTrackInfo);
                    }

                    LogHelper.d(TAG, "mSubtitle.getText()2: " + mSubtitle.getText().toString());
                    if ((!mSubtitle.getText().toString().equals(currentTrackInfo)) && !mSubtitle.getText().equals(App.getInstance().getResources().getString(R.string.paused))) {
                        mSubtitle.setText(currentTrackInfo);
                    }
                }

                // The large 500 px logo is used as the full-screen background. It is reloaded only
                // when its URL changes, because this runs on every metadata callback.
                String imageUri = latestStationFullJson.info.imgLogo500;
                if (imageUri != null) {
                    if (!mCurrentBackgroundImageUrl.equals(imageUri)) {
                        mCurrentBackgroundImageUrl = imageUri;
                        ImageLoaderMgr.getInstance().showFullScreenImage(imageUri, mBackgroundImage);

                    }
                } else if (mCurrentBackgroundImageUrl != "N") {
                    mCurrentBackgroundImageUrl = "N";
                    mBackgroundImage.setImageResource(R.drawable.placeholder_img);
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier buffering poll first, so at most one is active. The first tick runs at
     * once and then every 100 ms; each tick hands the work to the main-thread Handler because
     * views are changed there.
     */
    private void schedulePlayerInfoUpdate() {
        stopPlayerInfoUpdate();
        // After onDestroy has shut the scheduler down, a new schedule would be rejected, so
        // nothing is scheduled.
        if (!mExecutorServiceUpdatePlayerInfo.isShutdown()) {
            mScheduleFutureUpdatePlayerInfo = mExecutorServiceUpdatePlayerInfo.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mUpdatePlayerInfoHandler.post(mUpdatePlayerInfoTask);
                        }
                    }, 0,
                    PLAYER_INFO_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shows the cannot-seek hint at most once per animation cycle. The 200 ms scale-in runs
     * alongside a 600 ms shake. A 500 ms fade-out then starts after 3000 ms, so taps during about
     * 4100 ms are ignored until the flag clears.
     */
    private void showIsSeekableMessageIfRequired() {
        try {
            // only show isSeekable message if it is not already animating - in order to avoid consecutive each overriding other
            if (!isSeekableMessageAnimationRunning) {
                // Avoid showing the isSeekable message when player is not playing
                MediaControllerCompat mediaControllerCompat = getMediaController();
                PlaybackStateCompat stateObj = mediaControllerCompat != null ? mediaControllerCompat.getPlaybackState() : null;
                // The hint is shown only while the session reports PLAYING, so taps while stopped
                // or paused stay silent.
                if (stateObj != null && stateObj.getState() == PlaybackStateCompat.STATE_PLAYING) {

                    // Set before the animations start. The fade-out end callback is the only place
                    // that clears it.
                    isSeekableMessageAnimationRunning = true;

                    // Scale-in the isSeekableMessage
                    mIsSeekableMessage.animate().scaleY(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

                    // Shake the isSeekableMessage and fade it out after a delay
                    YoYo.with(Techniques.Shake).duration(600).repeat(0).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            YoYo.with(Techniques.FadeOut).duration(500).delay(3000).repeat(0).onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    synchronized (this) {
                                        isSeekableMessageAnimationRunning = false;
                                    }
                                }
                            }).playOn(mIsSeekableMessage);
                        }
                    }).playOn(mIsSeekableMessage);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier hide runnable, so repeated loadAds calls leave only one hide pending.
     */
    private void startHideCoverAdHandler() { //After 30 seconds hide the cover ad and start reloading it again (ie start reloadCoverAdHandler)
        //Cancel all operations of previous runs
        hideCoverAdHandler.removeCallbacksAndMessages(null);

        //Create a handler to schedule a task
        hideCoverAdHandler.postDelayed(new Runnable() { // Waits 30 seconds before startReloadCoverAdHandler(8000) is started
            @Override
            public void run() {
                // Hide the cover and try loading the ad again after 8 seconds
                hideCoverForFewSeconds(AdsHelper.HIDE_COVER_MS);
            }
        }, AdsHelper.TIME_BEFORE_HIDE_COVER);
    }

    /**
     * Clears both the hide and the reload queues. If the user closes the cover during the hide
     * wait, the timed hide does not also fire, and only one reload is pending.
     */
    private void startReloadCoverAdHandler(long delayMilies) {//After the given delay it tries loading the ads again.

        //Cancel all operations of previous runs
        hideCoverAdHandler.removeCallbacksAndMessages(null);
        // Keeps only the newest reload. A second call before the first delay ends replaces the
        // earlier one.
        reloadCoverAdHandler.removeCallbacksAndMessages(null);

        //Create a handler to schedule a task
        reloadCoverAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Try loading the ads again
                loadAds();
            }
        }, delayMilies);
    }

    /**
     * cancel(false) does not interrupt a running tick, and runnables already posted to the main
     * Handler still execute once.
     */
    private void stopPlayerInfoUpdate() {
        if (mScheduleFutureUpdatePlayerInfo != null) {
            mScheduleFutureUpdatePlayerInfo.cancel(false);
        }
    }

    private void updateChangesAccordingToIsSeekable() {
        //If the station is seekable show the relevant UI components as enabled, if not-show them faded
        isSeekEnabled = MusicService.getmPlaybackManager().getPlayback().isSeekableAndPrevNextEnabled();

        // A stream that cannot seek is shown as live: the thumb is pinned at max and prev, next,
        // both time labels and the seek bar fade to half opacity. A seekable stream restores full
        // opacity.
        if (!isSeekEnabled) {
            mSeekbar.setProgress(mSeekbar.getMax());
            applySeekControlsAlpha(0.5f, mSkipPrev, mSkipNext, mEnd, mStart, mSeekbar);
        } else {
            applySeekControlsAlpha(1f, mSkipPrev, mSkipNext, mEnd, mStart, mSeekbar);
        }
    }

    /**
     * Runs every 100 ms while buffering. It reads the stored mLastPlaybackState rather than asking
     * the controller. Example: 42 from getBufferPercents gives the buffering string followed by "
     * 42%" on both status lines. A value of 0 writes nothing, so "connecting" stays.
     */
    private void updatePlayerInfo() {
        try {
            if (mLastPlaybackState != null) {
                int state = mLastPlaybackState.getState();
                if (state == PlaybackStateCompat.STATE_BUFFERING) {
                    int bufferPercents = MusicService.getmPlaybackManager().getPlayback().getBufferPercents();
                    if (bufferPercents > 0) {
                        final String bufferingInfo = getString(R.string.buffering) + " " + bufferPercents + "%";
                        mLine4.setText(bufferingInfo);
                        mSubtitle.setText(bufferingInfo);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * One-second tick. It keeps both status lines in step with the stored track name, using the
     * same paused-text guard as onMetadataChanged. For seekable streams it then lets the playback
     * object fill in the seek bar and both time labels. It returns at once before any playback
     * state has been accepted.
     */
    private void updateProgress() {
        if (mLastPlaybackState == null) {
            return;
        }
        try {
            if (GlobalSettings.getInstance().loadLastPlayedStation() != null) {
                String currentTrackInfo = GlobalSettings.getInstance().loadLastPlayedStation().trackName;

                if (!TextUtils.isEmpty(currentTrackInfo)) {
                    if ((!mLine4.getText().toString().equals(currentTrackInfo)) && !mLine4.getText().equals(App.getInstance().getResources().getString(R.string.paused))) {
                        mLine4.setText(currentTrackInfo);

                    }
                    if ((!mSubtitle.getText().toString().equals(currentTrackInfo)) && !mSubtitle.getText().equals(App.getInstance().getResources().getString(R.string.paused))) {
                        LogHelper.d(TAG, "mSubtitle.getText(): " + mSubtitle.getText().toString());
                        mSubtitle.setText(currentTrackInfo);
                    }
                }
            }

            // Streams that cannot seek keep their pinned seek bar, so the playback object is not
            // asked to update it.
            if (isSeekEnabled) {
                MusicService.getmPlaybackManager().getPlayback().updateProgress(mSeekbar, mStart, mEnd);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout space, so the surrounding views do not
     * move when the cover is hidden.
     */
    public void hideShowCoverImage(boolean isHide) {
        if (isHide) {
            coverImage.setVisibility(View.INVISIBLE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    // Loads a cover ad
    public void loadCoverAd() {
        // Skipped when the layout has no cover banner view. The close button is passed to the
        // listener along with the banner.
        if (adViewCover != null) {
            AdsHelper.getInstance().loadAd(adViewCover, new CustomAdListener("AD_FULL_PLAYER_COVER", getActivity(), false, adViewCover, ivAdClose));
        }
    }

    //Loads a top ad
    public void loadTopAd() {
        // Skipped when the layout has no top banner view.
        if (adViewTop != null) {
            AdsHelper.getInstance().loadAd(adViewTop, new CustomAdListener("AD_FULL_PLAYER_TOP", getActivity(), false, adViewTop));
        }
    }

    /**
     * Only the collapsed bar's click area is handled; it expands the sliding panel. The host
     * activity must be a BaseActivity.
     */
    @Override
    public void onClick(View view) {
        if (R.id.fl_clickArea == view.getId()) {
            ((BaseActivity) getActivity()).slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Registers mCallback, then applies the current state, metadata and progress at once, because
     * the callback fires only on later changes. With no controller it only logs.
     */
    public void onConnected() {
        MediaControllerCompat mediaControllerCompat = getMediaController();
        LogHelper.d(TAG, "onConnected, mediaController==null? ", mediaControllerCompat == null);
        if (mediaControllerCompat != null) {
            mediaControllerCompat.registerCallback(mCallback);
            PlaybackStateCompat state = mediaControllerCompat.getPlaybackState();
            handlePlaybackStateChanged(state);
            onMetadataChanged();
            updateProgress();
        }
    }

    /**
     * Binds the collapsed bar's views, then the full-screen ones through
     * initFullScreenOnCreateView, because both parts live in one inflated layout.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        mPlayPause = (ImageView) rootView.findViewById(R.id.play_pause);
        mPlayPause.setEnabled(true);
        mPlayPause.setOnClickListener(mButtonListener);
        mFavBtbn = (ImageView) rootView.findViewById(R.id.fav_btn);
        mFavBtbn.setOnClickListener(mButtonListener);
        mStreamLoadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pause_progress_bar);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mSubtitle = (TextView) rootView.findViewById(R.id.artist);
        mTitle.setMovementMethod(new ScrollingMovementMethod());
        mPauseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_button_thin);
        mPlayDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_button_thin);
        mSubtitle.setSelected(true);
        mExtraInfo = (TextView) rootView.findViewById(R.id.extra_info);
        mAlbumArt = (ImageView) rootView.findViewById(R.id.album_art);
        rlContainer = (RelativeLayout) rootView.findViewById(R.id.rlContainer);
        rootView.findViewById(R.id.fl_clickArea).setOnClickListener(this);
        initFullScreenOnCreateView(rootView);
        return rootView;
    }

    /**
     * Teardown order: the futures are cancelled, then both main-thread queues are cleared, so no
     * queued tick touches views after this. Then the ads are stopped and both schedulers are shut
     * down, which makes any later schedule call a no-op.
     */
    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "PlaybackControlsFragment.onDestroy");
        super.onDestroy();
        stopSeekbarUpdate();
        stopPlayerInfoUpdate();
        // Remove all pending progress and player info update messages
        mUpdateProgressHandler.removeCallbacksAndMessages(null);
        // Clears runnables still queued for the buffering poll, after its future was cancelled.
        mUpdatePlayerInfoHandler.removeCallbacksAndMessages(null);
        destroyAdsAndAdsHandlers();
        mExecutorService.shutdown();
        mExecutorServiceUpdatePlayerInfo.shutdown();
    }

    /**
     * The popup offers the same three actions as the top alarm, sleep and share icons. Unknown
     * items return false, so the menu does not treat them as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_set_alarm:
                Intent intent = new Intent(getActivity(), AlarmEventActivity.class);
                // CLEAR_TOP brings an existing alarm screen back to the top of the task instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.item_set_timer:
                startActivity(new Intent(this.getActivity(), SleepTimerActivity.class));
                return true;
            case R.id.item_share_station:
                ShareMng.shareApplication(getActivity());
                return true;
        }

        return false;
    }

    /**
     * The cover card is shown and the whole ad cycle stops while the fragment is paused; onResume
     * starts it again.
     */
    @Override
    public void onPause() {
        LogHelper.d(TAG, "PlaybackControlsFragment.onPause");
        coverImage.setVisibility(View.VISIBLE);
        destroyAdsAndAdsHandlers();
        super.onPause();
    }

    /**
     * Resyncs the star icons, since favorites may have changed while paused, and restarts the ad
     * cycle. A failure in either step is only logged.
     */
    @Override
    public void onResume() {
        LogHelper.d(TAG, "PlaybackControlsFragment.onResume");
        super.onResume();
        try {
            updateFavoriteImage();
            loadAds();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called when the full-screen panel collapses. The rating check receives the last accepted
     * state. The seek-bar tick stops while the panel is collapsed.
     */
    public void onSlidingUpPanelCollapsed() {
        // Open RatingActivity for rating the playing station if required
        GenericUtils.getInstance().openRatingActivityIfRequired(getActivity(), mLastPlaybackState);

        // Stops the one-second seek-bar tick; onSlidingUpPanelExpanded schedules it again.
        stopSeekbarUpdate();

        // Destroy cover ad and stop cover ad handlers
        destroyAdsAndAdsHandlers();
    }

    /**
     * Called when the panel opens. The seek-bar tick restarts, which does nothing for a stream
     * that cannot seek, and the ad cycle starts.
     */
    public void onSlidingUpPanelExpanded() {
        // Start updating progress bar
        scheduleSeekbarUpdate();

        //Loads an ad
        loadAds();
    }

    /**
     * Binds to the session only if a controller already exists. The broadcast receiver is
     * registered on each start, paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogHelper.d(TAG, "PlaybackControlsFragment.onStart");
        if (getMediaController() != null) {
            onConnected();
        }
        try {
            getActivity().registerReceiver(receiver, new IntentFilter("com.caltazo.radio.NOTIFICATION_BUTTON_CLICKED"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unregisters mCallback, so no state or metadata callbacks reach hidden views, then
     * unregisters the receiver and stops the seek-bar tick.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d(TAG, "PlaybackControlsFragment.onStop");

        MediaControllerCompat mediaControllerCompat = getMediaController();
        if (mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(mCallback);
        }
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        stopSeekbarUpdate();
    }

    /**
     * Before any playback state arrives, the full-screen line shows the stored station's genres,
     * or its title when the genres string is empty.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            JsonResponsObj.StationInfo stationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();
            if (stationFullJson != null) {
                if (!stationFullJson.info.genres.isEmpty()) {
                    mLine4.setText(stationFullJson.info.genres);
                } else {
                    mLine4.setText(stationFullJson.info.title);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Update general usage data collection
        new Thread(new Runnable() {
            // Runs off the main thread. The stored station id is parsed as an integer and passed
            // on to record another click for that station.
            @Override
            public void run() {
                JsonResponsObj.StationInfo stationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();
                if (stationFullJson != null) {
                    DataCollectionManager.getInstance().updateClickedStationsAndNumOfTimesClicked(Integer.parseInt(stationFullJson.info.id));
                }
            }
        }).start();

        // needs to be called after view inflation
        initSeekBar();

        // Tapping the song-name row copies whatever mLine4 shows, which may be a status text
        // rather than a track name.
        if (songNameWrapper != null) {
            songNameWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String trackName = mLine4.getText().toString();
                    GenericUtils.getInstance().copyToClipboard(trackName, true);
                }
            });
        }

    }

    /**
     * Depends on isSeekEnabled as set by the last accepted PLAYING. Example: if the panel expands
     * before the first PLAYING, nothing is scheduled here; the PLAYING branch schedules the tick
     * later.
     */
    public void scheduleSeekbarUpdate() {
        if (!isSeekEnabled)
            return;

        // Cancels any running schedule, so repeated expand events never stack several one-second
        // ticks.
        stopSeekbarUpdate();

        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mUpdateProgressHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A null value hides the extra-info view. Any other value is written to the subtitle line, not
     * to the extra-info view.
     */
    public void setExtraInfo(String info) {
        if (info == null) {
            mExtraInfo.setVisibility(View.GONE);
        } else {
            mSubtitle.setText(info);
        }
    }

    /**
     * rlContainer's alpha follows the slide offset directly. The container is removed only while
     * the panel moves down below 0.1, and it returns once the offset rises above 0.1. Example: 0.3
     * then 0.08 hides it at alpha 0.08; a later 0.15 shows it again. An offset of exactly 0.1
     * changes nothing, and a first callback with lastSlideOffset 0 never hides it.
     */
    public void setPlaybackControlsFragmentContainerAlpha(float slideOffset) {
        LogHelper.d(TAG, "slideOffset: " + slideOffset + ", lastSlideOffset: "
                + lastSlideOffset);

        // if the panel is sliding down below 0.1 then hide the layout to prevent issues with its buttons
        if ((lastSlideOffset != 0) && slideOffset < lastSlideOffset && slideOffset < 0.1 && mIsControlsContainerIsVisible) {
            LogHelper.d(TAG, "SET VISIBILITY GONE");
            rlContainer.setVisibility(View.GONE);
            mIsControlsContainerIsVisible = false;
        } else if (slideOffset > 0.1 && mIsControlsContainerIsVisible == false) {
            LogHelper.d(TAG, "SET VISIBILITY VISIBLE");
            rlContainer.setVisibility(View.VISIBLE);
            mIsControlsContainerIsVisible = true;
        }

        rlContainer.setAlpha(slideOffset);
        lastSlideOffset = slideOffset;

    }

    /**
     * API 22 and above uses the constructor that takes gravity and a popup style; older versions
     * use the plain anchored constructor. Item clicks come back to onMenuItemClick.
     */
    public void showPlayerOptionsMenu(final View anchor) {


        PopupMenu popupMenu = null;

        //Build popup menu according to API level >= 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupMenu = new PopupMenu(getActivity(), anchor, Gravity.CENTER, 0, R.style.PopupMenuPlayerOptions);
        } else {
            popupMenu = new PopupMenu(getActivity(), anchor);
        }

        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.player_options_menu, popupMenu.getMenu());
        popupMenu.show();
    }

    /**
     * Casts the host to BaseActivity and lets it stop playback.
     */
    public void stopMedia() {
        ((BaseActivity) getActivity()).stopMedia();
    }

    /**
     * Cancels the seek-bar schedule without interrupting a tick already running. A null future
     * means it was never scheduled.
     */
    public void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Both star icons, in the collapsed bar and the full-screen view, get the same drawable. With
     * no stored station id they keep their previous image.
     */
    public void updateFavoriteImage() {
        JsonResponsObj.StationInfo latestStationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();
        if (latestStationFullJson != null && latestStationFullJson.info != null && latestStationFullJson.info.id != null) {
            int resId = R.drawable.ic_star_line;
            if (FavManager.getInstance().isStationFavorite(latestStationFullJson.info.id)) {
                resId = R.drawable.favorites_full_player_selected;
            }
            mFavBtbn.setImageResource(resId);
            mFullScreenFavBtbn.setImageResource(resId);
        }
    }

    /**
     * Receive callbacks from the MediaController.
     */
    private final MediaControllerCompat.Callback mCallback =
            new MediaControllerCompat.Callback() {
                // Lives from onConnected until onStop. Metadata changes are handled by the
                // fragment's own onMetadataChanged; state changes update the UI, notify other
                // screens and release the surprise-me lock.
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    PlaybackControlsFragment.this.onMetadataChanged();
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    try {
                        handlePlaybackStateChanged(state);
                        // handlePlaybackStateChanged already treats null as a dropped state. This
                        // check keeps the broadcasts below from running.
                        if (state == null)
                            return;

                        // Only PLAYING, STOPPED and PAUSED are broadcast to MainActivity for its
                        // child fragments, so the transient BUFFERING and CONNECTING states cause
                        // no list refreshes.
                        if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                            Intent intent = new Intent();
                            intent.setAction(MainActivity.MAIN_ACTIVITY_COMMAND_INTENT_ACTION);
                            intent.putExtra("command", "notifyDataSetChangedToChildFrags");
                            getActivity().sendBroadcast(intent);
                        }

                        //Notify the Search Page
                        if (getActivity() instanceof SearchActivity) {
                            // The search page lives in SearchActivity's own fragment manager, so
                            // it is found by tag and notified directly.
                            ListPage searchPage = (ListPage) ((SearchActivity) getActivity()).getSupportFragmentManager().
                                    findFragmentByTag("SEARCH_PAGE");
                            if (searchPage != null) {
                                LogHelper.d(TAG, "notifyDataSetChangedToChildFrags called for Search, state: " + state);
                                searchPage.passNotifyDataSetChanged();
                            }
                        }

                        //When receiving a state make the surprise me button available again
                        mIsSurpriseMeInProcess = false;
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            };

    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable mUpdatePlayerInfoTask = new Runnable() {
        @Override
        public void run() {
            updatePlayerInfo();
        }
    };

    /**
     * Shared click handler for every player button. Any view tagged "favorite_btn" is handled
     * first, and the rest are dispatched by view id.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag().equals("favorite_btn")) {
                JsonResponsObj.StationInfo latestStationFullJson = GlobalSettings.getInstance().loadLastPlayedStation();

                if (latestStationFullJson != null) {

                    //Add or remove from favorites
                    if (!FavManager.getInstance().isStationFavorite(latestStationFullJson.info.id)) {
                        // Toggles the favorite for the stored station; these FavManager calls take
                        // no station id here.
                        FavManager.getInstance().addStationToFavorites();
                    } else {
                        FavManager.getInstance().removeStationFromFavorites(null);
                    }

                    // After the toggle, a broadcast asks for the notification to be rebuilt, and
                    // the favorites page of MainActivity is refreshed when that is the host.
                    Intent intent = new Intent("com.caltazo.radio.rebuild_notification");
                    getActivity().sendBroadcast(intent);

                    //Update the page
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshPageData(FragmentType.FAVORITES.getFragmentPosition());
                    }
                }

                //Update favorites button
                updateFavoriteImage();
            } else {
                MediaControllerCompat mediaControllerCompat = getMediaController();
                PlaybackStateCompat stateObj = mediaControllerCompat != null ? mediaControllerCompat.getPlaybackState() : null;
                // A missing controller or state is treated as STATE_NONE, so the switch still
                // runs.
                final int state = stateObj == null ? PlaybackStateCompat.STATE_NONE : stateObj.getState();
                LogHelper.d(TAG, "Button pressed, in state " + state);
                switch (v.getId()) {
                    // Collapses the sliding panel; the host must be a BaseActivity.
                    case R.id.ivClose:
                        ((BaseActivity) getActivity()).slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        break;
                    case R.id.play_pause:
                    case R.id.full_screen_play_pause:
                        handlePlayPauseBtn();
                        break;
                    case R.id.next:

                        // On a stream that cannot seek, the hint is shown and forward() is never
                        // reached.
                        if (!isSeekEnabled) {
                            showIsSeekableMessageIfRequired();
                            break;
                        } else {
                            animatePulse(mSkipNext);
                        }
                        //Mark to ignore the Play - STATE_BUFFERING - Play(not required, it only complicates the code) operation that occurs when pressing next or previous
                        mIsIgnoreUpcomingStateStatusUpdate = true;
                        // The flag is set before forward(), so the next state callback, even a
                        // quick one, is the one dropped.
                        MusicService.getmPlaybackManager().getPlayback().forward();
                        break;
                    case R.id.player_options:
                        showPlayerOptionsMenu(v);
                        break;
                    case R.id.prev:

                        // Same guard as next: without seeking, only the hint is shown.
                        if (!isSeekEnabled) {
                            showIsSeekableMessageIfRequired();
                            break;
                        } else {
                            animatePulse(mSkipPrev);
                        }
                        //Mark to ignore the Play - STATE_BUFFERING - Play(not required, it only complicates the code) operation that occurs when pressing next or previous
                        mIsIgnoreUpcomingStateStatusUpdate = true;
                        MusicService.getmPlaybackManager().getPlayback().rewind();
                        break;
                    case R.id.tvClose:
                        // Hide the cover ad and try to reload it after 20 seconds
                        hideCoverForFewSeconds(AdsHelper.HIDE_COVER_ON_USER_CLOSE_MS);
                        // A user close restarts the same reload path as the timed hide, but with
                        // HIDE_COVER_ON_USER_CLOSE_MS as the delay.
                        break;

                    case R.id.iv_top_sleep:
                        Intent sleepTimerActivityIntent = new Intent(getActivity(), SleepTimerActivity.class);
                        startActivity(sleepTimerActivityIntent);
                        break;
                    case R.id.iv_top_alarm:
                        Intent alarmEventActivityIntent = new Intent(getActivity(), AlarmEventActivity.class);
                        alarmEventActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(alarmEventActivityIntent);
                        break;
                    case R.id.iv_top_share:
                        ShareMng.shareApplication(getActivity());
                        break;
                    case R.id.iv_surprise_me:
                        // Further taps are ignored until mCallback receives a playback state and
                        // clears the flag, or the toast below says there is no station.
                        if (mIsSurpriseMeInProcess) {
                            // A tap while a surprise fetch is pending returns at once; the lock is
                            // released by mCallback or by the toast branch below.
                            return;
                        }
                        mIsSurpriseMeInProcess = true;

                        // A suggested id is needed, and the host must be a BaseActivity because
                        // the fetch task takes one.
                        final String suggestedStationId = ShuffleManager.getInstance().getSuggestedStationId();
                        if (suggestedStationId != null && getActivity() instanceof BaseActivity) {
                            // The bounce confirms the tap. The task then fetches the suggested
                            // station by id; the playback state that follows clears the lock in
                            // mCallback.
                            YoYo.with(Techniques.BounceIn).duration(700).repeat(0).playOn(ivSurpriseMe);

                            //Play selected station
                            GetJsonFromUrlTask getStationByIdTask = new GetJsonFromUrlTask((BaseActivity) getActivity(), RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), suggestedStationId);
                            getStationByIdTask.execute();

                        } else {
                            // No playback state follows a toast, so the flag is cleared here.
                            mIsSurpriseMeInProcess = false;
                            // The no-station message is centered on screen and shown briefly.
                            Toast toast = Toast.makeText(getActivity(), App.getInstance().getString(R.string.no_surprise_station_found), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                }
            }
        }
    };
}
