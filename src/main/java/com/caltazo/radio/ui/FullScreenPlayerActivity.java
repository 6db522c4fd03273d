/*
 * Shows a full-screen player for the last played station and keeps its views in step with the
 * music service's media session. onStart connects a MediaBrowserCompat; connectToSession then
 * attaches a controller, registers mCallback and pulls the current state and description. Two
 * single-thread schedulers post progress ticks and buffering-percent ticks through UI-thread
 * handlers. An intent with a "sid" extra is held in isLoadDataFromIntent until the session
 * connects; handleAppAndDeepLinkOperation then pauses playback and fetches that station, and
 * onJsonFetched saves it and plays. A launch with "c" set to "AE" also sets the alarm volume,
 * wakes the screen and arms a fallback that rings the device alarm if the stream is not playing in
 * time. Top and cover ads load from onResume on handler timers, and onPause tears all of them
 * down.
 */
package com.caltazo.radio.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.caltazo.radio.MusicService;
import com.caltazo.radio.R;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.AlarmEventObj;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.GetJsonFromUrlTask;
import com.caltazo.radio.utils.AdsHelper;
import com.caltazo.radio.utils.AlarmEventsHelper;
import com.caltazo.radio.utils.CacheManager;
import com.caltazo.radio.utils.CustomAdListener;
import com.caltazo.radio.utils.CustomBitmapDrawable;
import com.caltazo.radio.utils.DataCollectionManager;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.ImageLoaderMgr;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.RecentsManager;
import com.caltazo.radio.utils.ReportsApiUtils;
import com.caltazo.radio.utils.ShareMng;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FullScreenPlayerActivity extends ActionBarActivity implements
		View.OnClickListener, GetJsonFromUrlTask.onJsonFetchedListener,
		PopupMenu.OnMenuItemClickListener {

	/**
	 * Request code for AlarmControlActivity; onActivityResult ignores any result that does not
	 * carry this code together with RESULT_OK.
	 */
	private static final int ALARAM_CONTROL_ACTIVITY_REQUEST_CODE = 3;
	
	private static final String TAG = LogHelper.makeLogTag(FullScreenPlayerActivity.class);

	/**
	 * Period of the seekbar refresh in ms: one tick per second, after the 100 ms first delay in
	 * PROGRESS_UPDATE_INITIAL_INTERVAL.
	 */
	private static final long PROGRESS_UPDATE_INTERNAL = 1000;

	/**
	 * Period of the buffering-percent refresh in ms; schedulePlayerInfoUpdate starts it with no
	 * initial delay.
	 */
	private static final long PLAYER_INFO_UPDATE_INTERVAL = 100;

	private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

	private Drawable mPauseDrawable;

	private Drawable mPlayDrawable;

	private ImageView mPlayPause;
	
	private ImageView ivPlayerOptions;

	private TextView mSkipPrev;

	private ImageView mFavBtbn;

	private TextView mSkipNext;

	private TextView mStart;

	private TextView mEnd;

	private SeekBar mSeekbar;

	private TextView mLine2;

	private TextView mLine4;

	private TextView mIsSeekableMessage;

	private ProgressBar mStreamLoadingProgressBar;

	/**
	 * Handle of the repeating seekbar task. scheduleSeekbarUpdate cancels it before replacing it,
	 * so only one task runs through this field.
	 */
	private ScheduledFuture<?> mScheduleFuture;

	/**
	 * Handle of the repeating buffering-percent task; handled the same way by
	 * schedulePlayerInfoUpdate and stopPlayerInfoUpdate.
	 */
	private ScheduledFuture<?> mScheduleFutureUpdatePlayerInfo;

	private ImageView mBackgroundImage;

	/**
	 * Static, so every instance shares it; onStop resets it to null.
	 */
	private static CustomBitmapDrawable ivBgDrawable = null;
	
	private ImageView ivPageBackground;
	
	/**
	 * Last state accepted by updatePlaybackState. updateProgress, updatePlayerInfo and the alarm
	 * fallback check read it, and it stays null until a state gets past the ignore flag.
	 */
	private PlaybackStateCompat mLastPlaybackState;

	/**
	 * Static handle to the looping alarm ringtone. playAlarmRingtone sets it, and
	 * stopAlarmRingtone clears it before releasing the player.
	 */
	private static MediaPlayer mediaPlayerForAlarm = null;
	
	private AppCompatImageView ivClose;
	
	private LinearLayout songNameWrapper;
	
	private RelativeLayout mLoading;

	private MediaBrowserCompat mMediaBrowser;

	private static final long HOUR_IN_MILIS = 5;

	/**
	 * One-shot flag. A seek, rewind or forward sets it, and updatePlaybackState drops the next
	 * state it receives and then clears the flag.
	 */
	private boolean mIsIgnoreUpcomingStateStatusUpdate = false;

	/**
	 * These handlers are built with the activity, so they use the main looper. Scheduler threads
	 * post the two task runnables through them, which makes every view update run on the UI
	 * thread.
	 */
	private final Handler mUpdateProgressHandler = new Handler();
	private final Handler mUpdatePlayerInfoHandler = new Handler();
	
	/**
	 * Timers for ad loading. destroyAdsAndAdsHandlers clears all four ad handlers, and onResume
	 * restarts the cycle.
	 */
	private final Handler loadBottomAdHandler = new Handler();
	private final Handler loadCoverAdHandler = new Handler();

	private final Handler reloadCoverAdHandler = new Handler();
	private final Handler hideCoverAdHandler = new Handler();
	
	/**
	 * Holds the delayed alarm fallback check. openAlarmControlsActivity, onDestroy, and onClick
	 * after an alarm launch all clear it.
	 */
	private final Handler alarmEventVerificationAndFallbackHandler = new Handler();

	/**
	 * onDestroy shuts down both executors. After that, the isShutdown checks make
	 * scheduleSeekbarUpdate and schedulePlayerInfoUpdate do nothing.
	 */
	private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

	private final ScheduledExecutorService mExecutorServiceUpdatePlayerInfo = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Logo URL last handed to loadBluryImage. The status bar colour is recomputed only when the
	 * station art changes.
	 */
	private String lastBluryImageLoadURL = "";

	/**
	 * Blocks a second run of the seekable-message animation while one is showing. The final fade's
	 * end callback clears it.
	 */
	private boolean isSeekableMessageAnimationRunning = false;
	
	/**
	 * Station id from the launch intent's "sid" extra. It is fetched once the session connects.
	 */
	private String intentOperationStationId = "";
	
	/**
	 * Set when handleIntent accepts a "sid" intent; cleared by handleAppAndDeepLinkOperation or
	 * onJsonFetched. While it is true, handleIntent ignores further intents and the PLAYING branch
	 * does not open alarm controls.
	 */
	private boolean isLoadDataFromIntent = false;

	/**
	 * True after an "AE" launch until openAlarmControlsActivity runs. It arms the fallback in
	 * onJsonFetched and lets a PLAYING state open alarm controls.
	 */
	private boolean isActivityOpenedFromAlarmEvent = false;
	
	/**
	 * Value of the "aai" extra, forwarded to AlarmControlActivity as "alarmEventId".
	 */
	private String alarmEventId = "";

	private AdView adViewCover;
	private AdView adViewBottom;

	private AdView adViewTop;

	private ImageView ivAdClose;

	private CardView coverImage;

	private String mCurrentArtUrl;

	/**
	 * The schedulers post these same two runnable instances, so removeCallbacksAndMessages(null)
	 * in onDestroy drops any posts still queued.
	 */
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
	 * Re-read from the playback's isSeekableAndPrevNextEnabled on each PLAYING state. While false,
	 * seeking, prev/next and the seekbar schedule are blocked.
	 */
	private boolean isSeekEnabled = false;

	/**
	 * Registered in connectToSession and unregistered in onStop.
	 */
	private final MediaControllerCompat.Callback mCallback = new MediaControllerCompat.Callback() {
		@Override
		public void onAudioInfoChanged(
				MediaControllerCompat.PlaybackInfo info) {
			LogHelper.d(TAG, "onAudioInfoChanged changed", info);
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			// The metadata object is not read. updateMediaDescription rebuilds the views from the
			// last played station in GlobalSettings, and a null metadata skips the refresh.
			if (metadata != null) {
				updateMediaDescription();
			}
		}

		@Override
		public void onPlaybackStateChanged(
				@NonNull PlaybackStateCompat state) {
			LogHelper.d(TAG, "onPlaybackstate changed", state);
			updatePlaybackState(state);
		}
	};

	/**
	 * Runs after mMediaBrowser.connect() in onStart succeeds. The controller is built from the
	 * browser's session token, and a RemoteException only gets logged, which leaves the screen
	 * without a controller.
	 */
	private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
		@Override
		public void onConnected() {
			LogHelper.d(TAG, "onConnected");
			try {
				connectToSession(mMediaBrowser.getSessionToken());
			} catch (RemoteException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				LogHelper.e(TAG, e, "could not connect media controller");
			}
		}
	};

	@Override
	public void onAdFailedToLoad(String adType) {
		LogHelper.d(TAG, "Failed to load ad type " + adType);
	}

	@Override
	public void onAdLoaded(String adType) {
		// Only the cover ad toggles the station art card. hideCoverForFewSeconds,
		// hideCoverAdAndShowBottom and onPause make the card visible again.
		if ("AD_FULL_PLAYER_COVER".equals(adType)) {
			coverImage.setVisibility(View.INVISIBLE);
		}
		LogHelper.d(TAG, "Successfully loaded ad type " + adType);
	}
	
	/**
	 * Plays a single 250 ms pulse, because repeat(0) adds no repeats.
	 */
	private void animatePulse(View view) {
		Techniques techniqueToUse = Techniques.Pulse;
		YoYo.with(techniqueToUse).duration(250).repeat(0)
				.playOn(view);
	}

	/**
	 * Fades the alpha of each view to the given value over one second. Callers pass 0.5 to dim the
	 * seek controls and 1 to restore them.
	 */
	private void applySeekControlsAlpha(float alphaToApply, View... views) {
		for (View view : views) {
			view.animate().alpha(alphaToApply)
					.setInterpolator(new AccelerateInterpolator())
					.setStartDelay(0).setDuration(1000).start();
		}
	}

	/**
	 * mutate() gives this drawable its own state, so the colour filter does not tint other
	 * drawables loaded from the same resource. SRC_IN keeps the shape's alpha and replaces its
	 * colour with newColor.
	 */
	public static Drawable changeDrawableColor(Context context, int id, int newColor) {
		Drawable mDrawable = ContextCompat.getDrawable(context, id)
				.mutate();
		mDrawable.setColorFilter(new PorterDuffColorFilter(newColor,
				PorterDuff.Mode.SRC_IN));

		return mDrawable;
	}

	private void connectToSession(MediaSessionCompat.Token token)
			throws RemoteException {
		// The controller has to be attached to the activity first; getMediaController and
		// getTransportControls return null until then.
		MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
		MediaControllerCompat.setMediaController(this, mediaController);
		mediaController.registerCallback(mCallback);

		// The callback only reports changes, so the current state and description are pulled once
		// here right after registering.
		PlaybackStateCompat state = mediaController.getPlaybackState();
		updatePlaybackState(state);

		updateMediaDescription();
		updateProgress();
		
		// Ticks start only for PLAYING or BUFFERING. scheduleSeekbarUpdate also returns early when
		// isSeekEnabled is false.
		if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
				state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
			scheduleSeekbarUpdate();
		}
		
		// Runs last because it needs the transport controls that exist only after the controller
		// is attached above.
		handleAppAndDeepLinkOperation();
	}
	
	private void destroyAdsAndAdsHandlers() {
		//Stop all handlers
		loadBottomAdHandler.removeCallbacksAndMessages(null);
		loadCoverAdHandler.removeCallbacksAndMessages(null);
		reloadCoverAdHandler.removeCallbacksAndMessages(null);
		hideCoverAdHandler.removeCallbacksAndMessages(null);

		//Destoy all existing ads
		AdsHelper.getInstance().stopAd(adViewCover, ivAdClose);
		AdsHelper.getInstance().stopAd(adViewBottom);
		AdsHelper.getInstance().stopAd(adViewTop);
	}

	private MediaControllerCompat.TransportControls getTransportControls() {
		// Null until connectToSession has attached a controller; callers must handle the null
		// return.
		MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
		if (mediaController != null) {
			return mediaController.getTransportControls();
		} else {
			LogHelper.d(TAG, "TransportControls is null");
			return null;
		}
	}
	
	private void handleAppAndDeepLinkOperation() {
		// Checking and clearing the flag under the lock lets only one caller act on a pending
		// intent. The method returns when no intent is pending or the controls are still missing.
		synchronized (this) {
			if (isLoadDataFromIntent && getTransportControls() != null) {
				isLoadDataFromIntent = false;
			} else {
				return;
			}
		}
        
        Log.d("TESTTT", "starting handleAppAndDeepLinkOperation");
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if (controls != null) {
			Log.d("TESTTT", "pausing1");
			// The current stream is paused before the fetch; onJsonFetched receives the station
			// and calls play.
			controls.pause();
		}

    	// With a null or empty id nothing is fetched, and playback stays paused.
    	if (intentOperationStationId != null && !intentOperationStationId.isEmpty()) {
            Log.d("TESTTT", "call GetJsonFromUrlTask");
        	new GetJsonFromUrlTask(this, RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(), intentOperationStationId).execute();
    	} 
	}

	private void handleFavoriteButton() {
		// With no last played station there is nothing to toggle, and neither the broadcast nor
		// the icon update happens.
		JsonResponsObj.StationInfo stationObj = GlobalSettings.getInstance().loadLastPlayedStation();
		if (stationObj == null) {
			return;
		}

		if (!FavManager.getInstance().isStationFavorite(stationObj.info.id)) {
			FavManager.getInstance().addStationToFavorites();
		} else {
			FavManager.getInstance().removeStationFromFavorites(null);
		}
		
		// Broadcasts an action asking for the notification to be rebuilt, so any favourite state
		// it shows picks up the toggle.
		Intent intent = new Intent ("com.caltazo.radio.rebuild_notification");
		sendBroadcast(intent);
		
		handleFavoriteIcon();
	}

	private void handleFavoriteIcon() {
		JsonResponsObj.StationInfo stationObj = GlobalSettings.getInstance().loadLastPlayedStation();

		// When there is no last played station the button keeps whatever icon it already has.
		int iconResource = R.drawable.favorites_full_player_not_selected;
		if (stationObj != null) {
			if (FavManager.getInstance().isStationFavorite(stationObj.info.id)) {
				iconResource = R.drawable.favorites_full_player_selected;
			}

			mFavBtbn.setImageResource(iconResource);
		}
	}
	
	private void handleIntent(Intent intent) {
		// Only the first "sid" intent is taken while one is pending; later ones are dropped until
		// the flag clears.
		if (intent != null && intent.hasExtra("sid") && !isLoadDataFromIntent) {
			//Check if this intent happened later than 10 seconds from this moment, if it was, do nothing
			if (intent.hasExtra("callTimeInMS")) {
				long callTimeInMS = intent.getLongExtra("callTimeInMS", 0);
				// Example: callTimeInMS 1000000 and now 1012000 gives 1002000 > 1000000, so the
				// intent is 12 s old and ignored. Intents without "callTimeInMS" skip this age
				// check.
				if (System.currentTimeMillis() - 10000 > callTimeInMS) {
					return;
				}
			}
			
			intentOperationStationId = intent.getStringExtra("sid");

			isLoadDataFromIntent = true;

			if (intent.hasExtra("c")) {
				String calTypeString = intent.getStringExtra("c");
				if (calTypeString != null && !calTypeString.isEmpty() && calTypeString.equals("AE")) {
					AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					int volume = GlobalSettings.getInstance().getIntPrefsValueByKey("alarm_volume_");
					// The saved value is a percentage of the music stream's maximum. With max 15
					// and 40, 15 / 100.0 * 40 = 6.0 gives 6. Math.max raises 0 to 1, so the alarm
					// is never muted.
					volume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (double) 100 * volume);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(volume, 1), 0);
					
					isActivityOpenedFromAlarmEvent = true;
					String alarmEventIdFromIntent = intent.getStringExtra("aai");
					if (alarmEventIdFromIntent != null && !alarmEventIdFromIntent.isEmpty()) {
						alarmEventId = alarmEventIdFromIntent;
					}
				}
				
				// These wake and lock-screen flags are added for any intent carrying a "c" extra,
				// not only "AE".
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}
	}

	private void handlePlayPauseBtn() {
		// handlePlayPauseBtn reads the state from the controller itself, not from
		// mLastPlaybackState, so a state that updatePlaybackState ignored still decides the
		// action.
		MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
		// There is no media controller until the session has connected; a tap before that does
		// nothing.
		PlaybackStateCompat stateObj = controller != null ? controller.getPlaybackState() : null;

		if (stateObj != null) {
			final MediaControllerCompat.TransportControls controls = getTransportControls();

			final int state = stateObj.getState();

			switch (state) {
				case PlaybackStateCompat.STATE_PLAYING:
					// Pausing stops the buffering-percent ticks but leaves the seekbar ticks
					// alone; updatePlaybackState handles them when PAUSED arrives.
					controls.pause();
					stopPlayerInfoUpdate();
					mStreamLoadingProgressBar.setVisibility(View.GONE);
					break;
				case PlaybackStateCompat.STATE_BUFFERING:
				// A tap while buffering or connecting stops the stream. The spinner stays, seekbar
				// ticks stop, and buffering-percent ticks are scheduled.
				case PlaybackStateCompat.STATE_CONNECTING:
					mStreamLoadingProgressBar.setVisibility(View.VISIBLE);
					controls.stop();
					stopSeekbarUpdate();
					schedulePlayerInfoUpdate();
					break;
				case PlaybackStateCompat.STATE_STOPPED:
				case PlaybackStateCompat.STATE_PAUSED:
				case PlaybackStateCompat.STATE_NONE:
					mStreamLoadingProgressBar.setVisibility(View.GONE);
					// Starting play schedules seekbar ticks right away; they only start if
					// isSeekEnabled is already true.
					controls.play();
					scheduleSeekbarUpdate();
					stopPlayerInfoUpdate();
					break;
				default:
					LogHelper.d(TAG, "onClick with state ", stateObj.getState());
			}
		}
	}
	
	private void hideCoverAdAndShowBottom() {
		// The art card is shown again once the cover ad stops. loadBottomAd does nothing while
		// adViewBottom is null.
		AdsHelper.getInstance().stopAd(adViewCover, ivAdClose);
		coverImage.setVisibility(View.VISIBLE);
		loadBottomAd();
	}

	private void hideCoverForFewSeconds(final long milisToAdd) {
		// Stops the cover ad and shows the art card, then schedules a cover reload after
		// milisToAdd ms. startReloadCoverAdHandler also cancels any pending hide.
		AdsHelper.getInstance().stopAd(adViewCover, ivAdClose);
		coverImage.setVisibility(View.VISIBLE);
		startReloadCoverAdHandler(milisToAdd);
	}

	private void initAlarmEventFallBackHandler() {
		// Wait time = pre-buffer seconds × 1000 + 10000 ms. For example, a pre_buffer_time_ of 5
		// gives 15000 ms.
		final int waitingInMs = (GlobalSettings.getInstance().getIntPrefsValueByKey("pre_buffer_time_") * 1000) + 10000;
		
		//Refresh the station description
		FullScreenPlayerActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateMediaDescription();
				alarmEventVerificationAndFallbackHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// A null state, meaning none has arrived yet, skips the fallback. Any
						// state other than PLAYING stops the stream, loops the device alarm and
						// opens alarm controls flagged as ringing.
						if (mLastPlaybackState != null) {
							if (mLastPlaybackState.getState() != PlaybackStateCompat.STATE_PLAYING) {
								stopMedia();
								playAlarmRingtone();
								openAlarmControlsActivity(true);
							}
						}
					}
				}, waitingInMs);
			}
		});
	}
	
	private void initSeekBar() {
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Keeps the latest progress value so onStopTrackingTouch can seek to where the
					// user released the thumb.
					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						this.progress = progress;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// A non-seekable stream snaps the thumb back to the end and shows the
						// not-seekable message instead of seeking.
						if (!isSeekEnabled) {
							seekBar.setProgress(seekBar.getMax());
							showIsSeekableMessageIfRequired();
							return;
						}

						if (MediaControllerCompat.getMediaController(
								FullScreenPlayerActivity.this)
								.getPlaybackState() != null) {
							// The seek goes straight to the service's playback object, not through
							// the transport controls, and the flag drops the state change that
							// follows it.
							mIsIgnoreUpcomingStateStatusUpdate = true;
							MusicService.getmPlaybackManager().getPlayback()
							.seekTo(progress);
						}
					}
				});

		// Tints the track white; SRC_IN keeps the track's shape.
		mSeekbar.getProgressDrawable().setColorFilter(Color.WHITE,
				PorterDuff.Mode.SRC_IN);
	}

	private void loadAds() {
		// The top ad loads at once. The cover ad waits TIME_BEFORE_SHOW_COVER_BANNER_MS, and its
		// hide timer starts when it loads.
		loadTopAd();
		loadCoverAdHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCoverAd();
				startHideCoverAdHandler();
			}
		}, AdsHelper.TIME_BEFORE_SHOW_COVER_BANNER_MS);
	}

	private void loadBluryImage() {

		// The loaded logo bitmap only sets the status bar colour through
		// updateColorSchemeByBitmap. A failed load removes the page background resource.
		try {
			JsonResponsObj.StationInfo stationObj = GlobalSettings.getInstance().loadLastPlayedStation();

			if (stationObj == null) {
				return;
			}

			String imageURL = "";
			try {
				imageURL = stationObj.info.imgLogo500;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(imageURL)) {
				Target target = new Target() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
						updateColorSchemeByBitmap(bitmap);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						ivPageBackground.setBackgroundResource(0);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				};
				// The image host comes from the "caltazo.server" system property, with a built-in
				// default, followed by the station's logo path.
				Picasso.with(FullScreenPlayerActivity.this).load(System.getProperty("caltazo.server", "https://static.stations.example") + imageURL)
				.into(target);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	private void openAlarmControlsActivity(boolean isPlayingAlarmRingtone) {
		// Cancels the fallback and clears the alarm flag first, so later PLAYING states do not
		// open this screen again.
		alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
		isActivityOpenedFromAlarmEvent = false;
		
		Intent intent = new Intent(this, AlarmControlActivity.class);
		intent.putExtra("alarmEventId", alarmEventId);
		
		// The extra is added only when true, so the receiving activity sees it as absent
		// otherwise.
		if (isPlayingAlarmRingtone) {
			intent.putExtra("isPlayingAlarmRingtone", isPlayingAlarmRingtone);
		}
		
		startActivityForResult(intent, ALARAM_CONTROL_ACTIVITY_REQUEST_CODE);
	}
	
	private void playAlarmRingtone() {
		try {
			// MediaPlayer.create returns null when it cannot prepare the URI. The calls that
			// follow then throw, the catch logs it, and no ringtone plays.
			mediaPlayerForAlarm = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			mediaPlayerForAlarm.setLooping(true);
			mediaPlayerForAlarm.start();
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	private void rotate (TextView TV, int animToStartId) {
		// The cast needs the animation resource to define a rotate animation; any other type
		// throws ClassCastException.
		RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(
				this, animToStartId);
		TV.startAnimation(rotate);
	}
	
	private void schedulePlayerInfoUpdate() {
		// Cancels the previous task first and schedules a new one only while the executor is
		// alive: first tick at once, then every 100 ms.
		stopPlayerInfoUpdate();
		if (!mExecutorServiceUpdatePlayerInfo.isShutdown()) {
			mScheduleFutureUpdatePlayerInfo = mExecutorServiceUpdatePlayerInfo.scheduleAtFixedRate(
					new Runnable() {
						@Override
						public void run() {
							mUpdatePlayerInfoHandler.post(mUpdatePlayerInfoTask);
						}
					}, 0, PLAYER_INFO_UPDATE_INTERVAL,
					TimeUnit.MILLISECONDS);
		}
	}
	
	private void scheduleSeekbarUpdate() {
		// The seekbar is driven only for seekable streams; a non-seekable stream keeps its thumb
		// at the end.
		if (!isSeekEnabled) {
			return;
		}
		
		stopSeekbarUpdate();
		if (!mExecutorService.isShutdown()) {
			// First tick after 100 ms, then every 1000 ms. Each tick posts mUpdateProgressTask to
			// the UI handler.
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

	private void showIsSeekableMessageIfRequired() {
		try {
			// A message already showing absorbs repeated taps.
			if (isSeekableMessageAnimationRunning) {
				return;
			}

			// The message appears only during playback. If no controller or state exists yet, this
			// call throws and the catch logs it.
			int playbackState = MediaControllerCompat
					.getMediaController(this).getPlaybackState().getState();
			if (playbackState != PlaybackStateCompat.STATE_PLAYING) {
				return;
			}

			isSeekableMessageAnimationRunning = true;

			// Sequence: scale in over 200 ms, shake for 600 ms, wait 3000 ms, fade for 500 ms,
			// then clear the running flag.
			mIsSeekableMessage
			.animate()
			.scaleY(1)
			.setDuration(200)
			.setInterpolator(
					new DecelerateInterpolator()).start();

			YoYo.with(Techniques.Shake).duration(600).repeat(0)
			.onEnd(new YoYo.AnimatorCallback() {
				@Override
				public void call(Animator animator) {
					Techniques techniqueToUse = Techniques.FadeOut;
					YoYo.with(techniqueToUse).duration(500)
					.delay(3000).repeat(0)
					.onEnd(new YoYo.AnimatorCallback() {
						@Override
						public void call(Animator animator) {
							synchronized (this) {
								isSeekableMessageAnimationRunning = false;
							}
						}
					}).playOn(mIsSeekableMessage);
				}
			}).playOn(mIsSeekableMessage);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	private void startHideCoverAdHandler() {
		// Replaces any pending hide. After TIME_BEFORE_HIDE_COVER the cover hides for
		// HIDE_COVER_MS and then reloads.
		hideCoverAdHandler.removeCallbacksAndMessages(null);
		hideCoverAdHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideCoverForFewSeconds(AdsHelper.HIDE_COVER_MS);
			}
		}, AdsHelper.TIME_BEFORE_HIDE_COVER);
	}

	private void startReloadCoverAdHandler(long milis) {
		// Clears both the pending hide and any earlier reload, so only one reload is waiting.
		hideCoverAdHandler.removeCallbacksAndMessages(null);
		reloadCoverAdHandler.removeCallbacksAndMessages(null);
		reloadCoverAdHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCoverAd();
			}
		}, milis);
	}

	private void stopAlarmRingtone() {
		// The field is cleared on the caller's thread before stop and release run on a separate
		// thread, so a second call finds null and does nothing.
		final MediaPlayer player = mediaPlayerForAlarm;
		if (player != null) {
			// Clear the reference so a later call does not stop an already released player
			mediaPlayerForAlarm = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					player.stop();
					player.release();
				}
			}).start();
		}
	}
	
	private void stopMedia() {
		// Does nothing before the session connects.
		MediaControllerCompat.TransportControls controls = getTransportControls();
		if (controls != null) {
			controls.stop();
		}
	}
	
	private void stopPlayerInfoUpdate() {
		if (mScheduleFutureUpdatePlayerInfo != null) {
			// cancel(false) lets a tick that is already running finish; queued UI posts stay until
			// the handlers are cleared in onDestroy.
			mScheduleFutureUpdatePlayerInfo.cancel(false);
		}
	}

	private void stopSeekbarUpdate() {
		if (mScheduleFuture != null) {
			mScheduleFuture.cancel(false);
		}
	}

	private void updateChangesAccordingToIsSeekable() {
		// Asks the service's playback whether seeking and prev/next are allowed, then sets the
		// controls' look to match.
		isSeekEnabled = MusicService.getmPlaybackManager()
				.getPlayback().isSeekableAndPrevNextEnabled();
		if (!isSeekEnabled) {
			// Non-seekable: the thumb is pinned to the end, and prev, next, both time labels and
			// the seekbar dim to half alpha over one second.
			mSeekbar.setProgress(mSeekbar.getMax());
			applySeekControlsAlpha(0.5f, mSkipPrev, mSkipNext, mEnd, mStart, mSeekbar);
		} else {
			applySeekControlsAlpha(1f, mSkipPrev, mSkipNext, mEnd, mStart, mSeekbar);
		}
	}
	
	/**
	 * This method will update the color scheme of the status bar according to background image.
	 * 
	 * @param source - Bitmap 
	 */
	private void updateColorSchemeByBitmap(Bitmap source) {
		try {
			// The status bar colour needs API 21, so older devices skip this entirely.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Palette palette = Palette.from(source).generate();
				
			    Window window = getWindow();
			    
			    // Uses the palette's dark muted colour, or colorPrimaryDark when the palette has
			    // no such swatch.
			    int mutedDark = palette.getDarkMutedColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
	
			    // The translucent flag is cleared and system bar backgrounds are enabled because
			    // setStatusBarColor has no effect otherwise.
			    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		       
		        window.setStatusBarColor(mutedDark);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	private void updateMediaDescription() {
		try {
			LogHelper.d(TAG, "updateMediaDescription called ");
			final JsonResponsObj.StationInfo stationObj = GlobalSettings.getInstance().loadLastPlayedStation();
			if (stationObj == null) {
				return;
			}

			mLine2.setText(stationObj.info.title);
			
			final String trackName = stationObj.trackName;
			if (!TextUtils.isEmpty(trackName)) {
				// The track name is set only when it differs from the text already shown, so
				// repeated refreshes do not reset the view.
				if (!mLine4.getText().toString().equals(trackName)) {
					mLine4.setText(trackName);
				}
			} else {
				if (stationObj.info.genres == null || stationObj.info.genres.isEmpty()) {
					mLine4.setText(stationObj.info.country);
				} else {
					mLine4.setText(stationObj.info.genres);
				}
			}
			
			// A non-null logo goes to the image loader; a changed logo also recolours the status
			// bar. A null logo shows the placeholder.
			String art = stationObj.info.imgLogo500;
			if (art != null) {
				ImageLoaderMgr.getInstance().showFullScreenImage(art, mBackgroundImage);

				if (!art.equals(lastBluryImageLoadURL)) {
					lastBluryImageLoadURL = art;
					loadBluryImage();
				}
			} else {
				mBackgroundImage.setImageResource(R.drawable.placeholder_img);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	private void updatePlaybackState(PlaybackStateCompat state) {
		// Example: after a seek sets the flag, the next state, even a null one, is dropped and the
		// flag cleared. The state after that is processed.
		try {
			if (state == null || mIsIgnoreUpcomingStateStatusUpdate) {
				mIsIgnoreUpcomingStateStatusUpdate = false;
				return;
			}
			mLastPlaybackState = state;

			final boolean isPlayingTemporaryOfflineMessage = mLine4.getText().equals(getString(R.string.temporary_offline));

			if (MediaControllerCompat
					.getMediaController(this) != null && MediaControllerCompat
					.getMediaController(this).getExtras() != null) {
				String mediaRouteSelectorExtraValue = MediaControllerCompat
						.getMediaController(this).getExtras().getString("com.caltazo.radio.CAST_NAME");

				final String castToDevice;
				if(null == mediaRouteSelectorExtraValue) {
					castToDevice = "";
				} else {
					castToDevice = getResources().getString(R.string.casting_to_device,mediaRouteSelectorExtraValue);
				}

				if (!isPlayingTemporaryOfflineMessage) {
					/*
					 * set the  default state of song name to casting to device
					 */
					mLine4.setText(castToDevice);
				}
			}


			switch (state.getState()) {
				case PlaybackStateCompat.STATE_PLAYING:
					mStreamLoadingProgressBar
							.setVisibility(View.GONE);
					mPlayPause.setVisibility(View.VISIBLE);
					mPlayPause.setImageDrawable(mPauseDrawable);
					mLine4.setText(R.string.now_playing);
					// Seekability is re-read here, before scheduling, because
					// scheduleSeekbarUpdate depends on isSeekEnabled.
					updateChangesAccordingToIsSeekable();
					scheduleSeekbarUpdate();
					stopPlayerInfoUpdate();
					ReportsApiUtils.getInstance().reportStationOnline();
					
					// Alarm controls open once the pending intent has been claimed. That stops a
					// PLAYING state from the previous stream, arriving before the fetch, from
					// opening them.
					if (isActivityOpenedFromAlarmEvent && !isLoadDataFromIntent) {
						openAlarmControlsActivity(false);
					}
					break;
				case PlaybackStateCompat.STATE_BUFFERING:
					// Buffering keeps the pause icon and swaps seekbar ticks for buffering-percent
					// ticks.
					mStreamLoadingProgressBar.setVisibility(View.VISIBLE);
					mPlayPause.setImageDrawable(mPauseDrawable);
					mLine4.setText(R.string.connecting);
					schedulePlayerInfoUpdate();
					stopSeekbarUpdate();
					break;
				case PlaybackStateCompat.STATE_PAUSED:
					mStreamLoadingProgressBar.setVisibility(View.GONE);
					mPlayPause.setVisibility(View.VISIBLE);
					mPlayPause.setImageDrawable(mPlayDrawable);
					
					// PAUSED stops only the buffering-percent ticks; STOPPED and NONE below also
					// stop the seekbar ticks.
					if (!isPlayingTemporaryOfflineMessage) {
						mLine4.setText(R.string.paused);
					}

					stopPlayerInfoUpdate();

					break;
				case PlaybackStateCompat.STATE_STOPPED:
				case PlaybackStateCompat.STATE_NONE:
					mStreamLoadingProgressBar.setVisibility(View.GONE);
					mPlayPause.setVisibility(View.VISIBLE);
					mPlayPause.setImageDrawable(mPlayDrawable);
					
					if (!isPlayingTemporaryOfflineMessage) {
						mLine4.setText(R.string.paused);
					}

					stopSeekbarUpdate();
					stopPlayerInfoUpdate();

					break;
				case PlaybackStateCompat.STATE_ERROR:
					// Removes the cached by-id response for the last station and reports it
					// offline. With no last station, the .info access throws and the outer catch
					// logs it.
					final JsonResponsObj.StationInfo stationObjLsatPlayedStation = GlobalSettings.getInstance().loadLastPlayedStation();
					CacheManager.getInstance().deleteJsonDataFromCache(
							RequestType.STATION_BY_ID_REQUEST_TYPE_ID.getRequestTypeId(),
							stationObjLsatPlayedStation.info.id);
					ReportsApiUtils.getInstance().reportStationOffline();

					mLine4.setText(R.string.temporary_offline);
					
					// Stops the stream after setting the offline text; the STOPPED state that
					// follows keeps that text because of the offline check above.
					stopMedia();
					break;
				default:
					LogHelper.d(TAG, "Unhandled state ", state.getState());
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	private void updatePlayerInfo() {
		try {
			if (mLastPlaybackState != null) {
				switch (mLastPlaybackState.getState()) {
				case PlaybackStateCompat.STATE_BUFFERING:
					int bufferPercents = MusicService.getmPlaybackManager()
					.getPlayback().getBufferPercents();
					if (bufferPercents > 0) {
						mLine4.setText(getString(R.string.buffering) + " "
								+ bufferPercents + "%");
					}
					
					break;
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	private void updateProgress() {
		// Nothing runs until a playback state has been accepted.
		if (mLastPlaybackState == null) {
			return;
		}

		try {
			if (GlobalSettings.getInstance().loadLastPlayedStation() != null) {
				final String trackName = GlobalSettings
						.getInstance().loadLastPlayedStation().trackName;

				if (!TextUtils.isEmpty(trackName)) {
					if (!mLine4.getText().toString().equals(trackName)) {
						mLine4.setText(trackName);
					}
				}
			}
			
			// The service's playback object writes position and time labels straight into the
			// seekbar and the two text views.
			if (isSeekEnabled) {
				MusicService.getmPlaybackManager()
				.getPlayback().updateProgress(mSeekbar, mStart, mEnd);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	/*------------------------------------------------------------------------------------------
	 * Ads Methods
	 ------------------------------------------------------------------------------------------*/

	public void loadBottomAd() {
		// onCreate sets adViewBottom to null, so this returns at once unless that assignment
		// changes.
		if (adViewBottom == null) {
			return;
		}
		AdsHelper.getInstance().loadAd(adViewBottom, new CustomAdListener("AD_FULL_PLAYER_BOTTOM", this, false, adViewBottom));
	}

	public void loadCoverAd() {
		if (adViewCover == null) {
			return;
		}
		// "AD_FULL_PLAYER_COVER" is the type string onAdLoaded compares against before hiding the
		// art card; the cover listener also gets the close button.
		AdsHelper.getInstance().loadAd(adViewCover, new CustomAdListener("AD_FULL_PLAYER_COVER", this, false, adViewCover, ivAdClose));
	}

	public void loadTopAd() {
		if (adViewTop == null) {
			return;
		}
		AdsHelper.getInstance().loadAd(adViewTop, new CustomAdListener("AD_FULL_PLAYER_TOP", this, false, adViewTop));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result is handled on a new thread, and the window flag change is posted back to the
		// UI thread.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (requestCode == ALARAM_CONTROL_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
						int operation = data.getIntExtra("operation", -1);

						if (operation == -1) {
							return;
						}
						
						// Operation 2 schedules a snooze for the alarm id from the result, using
						// the returned "time". A missing time or id ends the thread before the
						// stream and ringtone are stopped.
						if (operation == 2) {
							int time = data.getIntExtra("time", -1);
							
							if (time == -1) {
								return;
							}
							
							String alarmEventIdAsString = data.getStringExtra("alarmEventId");
							
							if (alarmEventIdAsString == null || alarmEventIdAsString.isEmpty()) {
								return;
							}
							
							int alarmEventId = Integer.valueOf(alarmEventIdAsString);
							AlarmEventObj alarmEventObj = AlarmEventsHelper.getInstance().getAlarmEventObjByAlarmEventId(alarmEventId, false);
							if (alarmEventObj != null) {
								 AlarmEventsHelper.getInstance().initAlarmSnoozeEvent(alarmEventObj.getAlarmEventId(), alarmEventObj.getStationId(),
										 alarmEventObj.getStationName(), time);
							}
						}
						
						// Operations 1 and 2 both stop the stream and the alarm ringtone and drop
						// the show-when-locked flag; other values do nothing.
						if (1 == operation || 2 == operation) {
							stopMedia();
							stopAlarmRingtone();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
								}
							});
						}
					}
				}
			}).start();
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The fallback alarm ringtone ends with the screen, as the close button's click ends it.
		stopAlarmRingtone();
		LogHelper.d(TAG, "activity to go to: "
                + getIntent().getIntExtra("_activity_type_key", -1));
		
		// -1 means the intent carried no "_activity_type_key"; MainActivity is then started before
		// finishing, with a slide-down transition on API 21 and up.
		int activityType = getIntent().getIntExtra("_activity_type_key",
				-1);

		Intent intent = new Intent();
		if (activityType == -1) {
			intent.setClass(FullScreenPlayerActivity.this, MainActivity.class);
			startActivity(intent);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
				overridePendingTransition(R.anim.same_position_bottom,
						R.anim.slide_to_bottom_fullplayer);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click first cancels the alarm fallback (after an alarm launch) and stops the
		// ringtone, whichever view was tapped.
		super.onClick(v);

		/*
		 * If we opened the activity from alarm event, we must clean the fallback mechanism here
		 * to prevent duplicated alarm ring if we played the wanted stream
		 */
		if (isActivityOpenedFromAlarmEvent) {
			alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
		}
		
		stopAlarmRingtone();
		
		switch (v.getId()) {
		case R.id.tvClose:
			// The ad close button hides the cover ad for HIDE_COVER_ON_USER_CLOSE_MS and then
			// reloads it.
			hideCoverForFewSeconds(AdsHelper.HIDE_COVER_ON_USER_CLOSE_MS);
			
			break;
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.full_screen_play_pause:
			handlePlayPauseBtn();
			break;
		case R.id.prev:
			if (!isSeekEnabled) {
				showIsSeekableMessageIfRequired();
				return;
			}

			animatePulse(mSkipPrev);
			// The flag drops the state change caused by the rewind, the same as for a seek.
			mIsIgnoreUpcomingStateStatusUpdate = true;
			MusicService.getmPlaybackManager().getPlayback().rewind();
			break;
		case R.id.next:
			if (!isSeekEnabled) {
				showIsSeekableMessageIfRequired();
				return;
			}

			animatePulse(mSkipNext);
			mIsIgnoreUpcomingStateStatusUpdate = true;
			MusicService.getmPlaybackManager().getPlayback().forward();
			break;
		case R.id.iv_fav:
			handleFavoriteButton();
			break;
		case R.id.player_options:
			showPlayerOptionsMenu(v);
			break;
		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_player);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
		}

		ivClose = (AppCompatImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);
		ivPageBackground = (ImageView) findViewById(R.id.iv_background);
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		mPauseDrawable = ContextCompat.getDrawable(this,
				R.drawable.pause_station_icon);
		mPlayDrawable = ContextCompat.getDrawable(this,
				R.drawable.play_station_icon);
		mPlayPause = (ImageView) findViewById(R.id.full_screen_play_pause);
		mSkipNext = (TextView) findViewById(R.id.next);
		ivPlayerOptions = (ImageView) findViewById(R.id.player_options);
		mSkipPrev = (TextView) findViewById(R.id.prev);
		mFavBtbn = (ImageView) findViewById(R.id.iv_fav);
		mStart = (TextView) findViewById(R.id.startText);
		mEnd = (TextView) findViewById(R.id.endText);
		mSeekbar = (SeekBar) findViewById(R.id.seekBar1);
		mLine2 = (TextView) findViewById(R.id.line2);
		mLine4 = (TextView) findViewById(R.id.line4);
		songNameWrapper = (LinearLayout) findViewById(R.id.line4Content);

		mIsSeekableMessage = (TextView) findViewById(R.id.tv_isseekable_message);

		mStreamLoadingProgressBar = (ProgressBar) findViewById(R.id.full_screen_pause_progress_bar);
		
		adViewCover = (AdView) findViewById(R.id.adView);
		// The bottom ad view stays null here, so loadBottomAd never loads it.
		adViewBottom = null;
		adViewTop = (AdView) findViewById(R.id.adViewTop);
		
		coverImage = (CardView) findViewById(R.id.background_image_card);

		ivAdClose = (ImageView) findViewById(R.id.tvClose);
		if (ivAdClose != null) {
			ivAdClose.setOnClickListener(this);
		}

		mSkipNext.setOnClickListener(this);
		ivPlayerOptions.setOnClickListener(this);
		mSkipPrev.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mFavBtbn.setOnClickListener(this);

		mMediaBrowser = new MediaBrowserCompat(this, new ComponentName(this,
				MusicService.class), mConnectionCallback, null);
		
		try {
			JsonResponsObj.StationInfo stationObj = GlobalSettings.getInstance().loadLastPlayedStation();
			
			if (stationObj != null) {
				if(!TextUtils.isEmpty(stationObj.info.genres)) {
					mLine4.setText(stationObj.info.genres);
				} else {
					mLine4.setText(stationObj.info.title);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		
		// The click count for the last station is recorded off the UI thread; the station id is
		// parsed as an int.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JsonResponsObj.StationInfo stationObj = GlobalSettings
						.getInstance().loadLastPlayedStation();

				if (stationObj != null) {
					DataCollectionManager.getInstance()
					.updateClickedStationsAndNumOfTimesClicked(
							Integer.parseInt(stationObj.info.id));
				}
			}
		}).start();

		initSeekBar();

		// Runs after the seekbar setup and before onStart, so a pending "sid" is recorded before
		// the session connects.
		handleIntent(getIntent());

		try {
			// Devices below API 21 are locked to portrait.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		if(null != songNameWrapper) {
			songNameWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String songName = mLine4.getText().toString();
					GenericUtils.getInstance().copyToClipboard(songName, true);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Order: cancel both repeating tasks, drop queued UI posts and the fallback, tear down
		// ads, then shut down the executors so no new ticks can be scheduled.
		super.onDestroy();
		stopSeekbarUpdate();
		stopPlayerInfoUpdate();

		mUpdateProgressHandler.removeCallbacksAndMessages(null);
		mUpdatePlayerInfoHandler.removeCallbacksAndMessages(null);

		alarmEventVerificationAndFallbackHandler.removeCallbacksAndMessages(null);
		
		destroyAdsAndAdsHandlers();

		mExecutorService.shutdown();
		mExecutorServiceUpdatePlayerInfo.shutdown();
	}
	
	@Override
	public void onJsonFetched(JsonResponsObj jsonResponsObj) {
		// A null response is ignored. A non-null one clears the pending flag and saves the station
		// as last played before play() is sent.
		if (jsonResponsObj != null) {
			try {
				Log.d("TESTTT", "onJsonFetched");
				isLoadDataFromIntent = false;
				GlobalSettings.getInstance().saveLastPlayedStation(
						jsonResponsObj.stationInfo);
				final MediaControllerCompat.TransportControls controls = getTransportControls();
				if (controls != null) {
					// The alarm fallback is armed before play so its wait covers the whole
					// pre-buffer time.
					if (isActivityOpenedFromAlarmEvent) {
						initAlarmEventFallBackHandler();
					}
					Log.d("TESTTT", "pause2");
					controls.play();
					// The station is added to recents only when play was actually sent.
					RecentsManager.getInstance().addStationToRecents(
							jsonResponsObj.stationInfo);
				} else {
					LogHelper.d("TESTTT","TransportControls is null - onJsonFetched");
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_set_alarm:
			Intent alarmEventActivityIntent = new Intent(
					FullScreenPlayerActivity.this,
					AlarmEventActivity.class);
			// CLEAR_TOP reuses an existing alarm screen in the task instead of stacking another
			// one.
			alarmEventActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alarmEventActivityIntent);
			return true;
		case R.id.item_share_station:
			ShareMng.shareApplication(FullScreenPlayerActivity.this);
			return true;
		case R.id.item_set_timer:
			startActivity(new Intent(FullScreenPlayerActivity.this,
					SleepTimerActivity.class));
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A "sid" intent restarts the screen: the new activity's onCreate runs handleIntent on it,
		// and this one finishes. Intents without "sid" are ignored.
		if (intent != null && intent.hasExtra("sid")) {
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onPause() {
		// The art card is shown again because the cover ad is stopped; onResume reloads all the
		// ads.
		coverImage.setVisibility(View.VISIBLE);
		destroyAdsAndAdsHandlers();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The favourite icon is refreshed on each resume, since favourites may have changed
		// elsewhere.
		handleFavoriteIcon();
		hidePreLoader();
		loadAds();
	}
	
    @Override
    public void onStart() {
        super.onStart();
        
        // Connects only when not already connected; onStop disconnects again.
        if(null != mMediaBrowser && !mMediaBrowser.isConnected()) {
        	Log.d("TESTTT", "connecting media browser");	
        	mMediaBrowser.connect();
        } else {
        	Log.d("TESTTT", "NOT connecting media browser");
        }
    }
	
	@Override
	public void onStop() {
		Log.d("TESTTT", "onStop");
		// Drops the page background and the shared static drawable while the screen is hidden.
		if (ivPageBackground != null) {
			ivPageBackground.setBackground(null);
			ivPageBackground.setBackgroundResource(0);
		}

		ivBgDrawable = null;
		super.onStop();

		// Disconnects the browser and unregisters the callback so no state changes reach a stopped
		// screen; seekbar ticks stop too.
		if (mMediaBrowser != null) {
			mMediaBrowser.disconnect();
		}
		
		if (MediaControllerCompat.getMediaController(this) != null) {
			MediaControllerCompat.getMediaController(this)
			.unregisterCallback(mCallback);
		}
		
		stopSeekbarUpdate();
	}

	public void showPlayerOptionsMenu(View playerOptionsView) {
		PopupMenu popup = null;
		// The API 22 constructor takes a gravity and a popup style. Older versions use the default
		// look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			popup = new PopupMenu(this, playerOptionsView, Gravity.CENTER, 0, R.style.PopupMenuPlayerOptions);
		} else {
			popup = new PopupMenu(this, playerOptionsView);
		}
		// Item taps come back to onMenuItemClick on this activity.
		popup.setOnMenuItemClickListener(this);

		popup.getMenuInflater().inflate(R.menu.player_options_menu,
				popup.getMenu());

		popup.show();
	}
}
