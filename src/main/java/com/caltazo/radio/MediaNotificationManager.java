/*
 * Builds the media-playback notification for the music service, keeps it up to date, and receives
 * the broadcasts from its buttons. startNotification reads the controller's current metadata and
 * playback state and builds the first notification without posting it. It then registers the
 * controller callback and this receiver. From then on, each playback-state event (other than
 * stopped or none), metadata event, favorites change or rebuild broadcast rebuilds the shared
 * builder and reposts it under one fixed id. Title, subtitle and logo come from the last played
 * station kept in global settings, and the logo is downloaded by a background task and cached by
 * URL. stopNotification undoes the registrations, cancels the notification and stops the service.
 */
package com.caltazo.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.ui.MainActivity;
import com.caltazo.radio.utils.FavManager;
import com.caltazo.radio.utils.GlobalSettings;
import com.caltazo.radio.utils.LogHelper;
import com.caltazo.radio.utils.ResourceHelper;
import com.caltazo.radio.utils.ShareMng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession. Maintaining a visible notification (usually) guarantees that the music service
 * won't be killed during playback.
 */
public class MediaNotificationManager extends BroadcastReceiver {

    private static final String TAG = LogHelper.makeLogTag(MediaNotificationManager.class);

    /**
     * Broadcast actions for the notification buttons; each intent is limited to this package with
     * setPackage and is matched by onReceive.
     */
    public static final String ACTION_PAUSE = "com.caltazo.radio.pause";
    public static final String ACTION_PLAY = "com.caltazo.radio.play";
    public static final String ACTION_PREV = "com.caltazo.radio.prev";
    public static final String ACTION_NEXT = "com.caltazo.radio.next";
    public static final String ACTION_STOP_CASTING = "com.caltazo.radio.stop_cast";
    public static final String ACTION_ADD_STATION_TO_FAVORITES = "com.caltazo.radio.add_favorite";
    public static final String ACTION_REMOVE_STATION_FROM_FAVORITES = "com.caltazo.radio.remove_favorite";
    /**
     * No PendingIntent in the constructor carries this action; onReceive answers it by rebuilding
     * and reposting the notification.
     */
    public static final String ACTION_REBUILD_NOTIFICATION = "com.caltazo.radio.rebuild_notification";
    public static final String ACTION_SHARE_STATION = "com.caltazo.radio.notification_share_station";
    public static final String ACTION_CLOSE_APP = "com.caltazo.radio.close_app";
 

    /**
     * Shared by every PendingIntent below; they stay separate because their intents differ in
     * action, so FLAG_CANCEL_CURRENT on one does not cancel another.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * One id for posting, reposting and cancelling, so each rebuild replaces the same notification
     * instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Channel settings are keyed by this id, so a different string would create a separate
     * channel.
     */
    private static final String CHANNEL_ID = "caltazo_media_playback_channel_v1";
    private final MusicService mService;
    /**
     * Token, controller and transport controls are replaced together in updateSessionToken
     * whenever the service's session token changes.
     */
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    /**
     * Static, but each constructor call decodes it again from resources; it is the large icon
     * until a station logo is cached.
     */
    private static Bitmap defaultNotificationImage = null;

    /**
     * Last playback state seen; createNotification returns null while it is null, and its action
     * bits decide which skip buttons appear.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private final NotificationManagerCompat mNotificationManager;

    /**
     * Broadcast intents behind the notification buttons, created once in the constructor and
     * reused on every rebuild.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    private final PendingIntent mStopCastIntent;
    private final PendingIntent mAddStationToFavorites;
    private final PendingIntent mRemoveStationFromFavorites;
    private final PendingIntent mShareStation;
    private final PendingIntent mCloseApp;




    /**
     * Theme primary color with dark gray as fallback, applied when the builder is first created.
     */
    private final int mNotificationColor;

    /**
     * True from a successful startNotification until stopNotification; it gates callback
     * registration on a new token, the ongoing-flag update and reposting after a logo download.
     */
    private boolean mStarted = false;
    /**
     * Reused across rebuilds so only actions, style and content change; set to null on stop so the
     * next build starts fresh.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;
    /**
     * Last notification built; startNotification hands it back and rebuilds only when it is null
     * or the manager is not started.
     */
    Notification mNotification;

    /**
     * Logo cache keyed by full URL; onPostExecute clears it before each insert, so it holds at
     * most one bitmap, the latest download.
     */
    private ConcurrentHashMap<String, Bitmap> stationLogoUrlToBitmapHM = new ConcurrentHashMap<>();

    /**
     * Reloaded from global settings on every build; the favorites button, title, subtitle and logo
     * all read it.
     */
    private JsonResponsObj.StationInfo currentStationInfo = null;

    /**
     * The token is resolved first so mController exists before startNotification uses it; the
     * callback is not registered here because mStarted is still false.
     */
    public MediaNotificationManager(MusicService service) throws RemoteException {
        mService = service;
        updateSessionToken();
        defaultNotificationImage = BitmapFactory.decodeResource(mService.getResources(),
                R.drawable.ic_default_art);

        mNotificationColor = ResourceHelper.getThemeColor(mService,
                R.attr.colorPrimary, Color.DKGRAY);

        mNotificationManager = NotificationManagerCompat.from(service);

        // Each broadcast is limited to this app's package, so only receivers inside the app get
        // it.
        String pkg = mService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopCastIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_STOP_CASTING).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mAddStationToFavorites = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_ADD_STATION_TO_FAVORITES).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mRemoveStationFromFavorites = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_REMOVE_STATION_FROM_FAVORITES).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mShareStation = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_SHARE_STATION).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mCloseApp = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_CLOSE_APP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel all notifications to handle the case where the Service was killed and
        // restarted by the system.
        mNotificationManager.cancelAll();
    }



    /**
     * Appends one Action, so the order of calls decides each button's index in the notification.
     */
    private void addActionToNotificationBuilder(NotificationCompat.Builder builder, int iconId, String actionTitle, PendingIntent intent) {
        builder.addAction(new NotificationCompat.Action(iconId, actionTitle, intent));
    }

    /**
     * Shows one star button whose icon, label and intent depend on whether the current station's
     * id is a favorite; createNotification loads currentStationInfo just before calling it.
     */
    private void addAddRemoveFavoriteAction(NotificationCompat.Builder builder){
        LogHelper.d(TAG, "update AddRemoveFavoriteAction");
        boolean isFavorite = FavManager.getInstance().isStationFavorite(currentStationInfo.info.id);
        if (!isFavorite) {
            addActionToNotificationBuilder(builder, R.drawable.ic_star_border_black_24_px, mService.getString(R.string.label_add_fav), mAddStationToFavorites);
        } else {
            addActionToNotificationBuilder(builder, R.drawable.ic_star_black_24_px, mService.getString(R.string.label_remove_fav), mRemoveStationFromFavorites);
        }
    }

    private void addCloseAppAction(NotificationCompat.Builder builder){
        addActionToNotificationBuilder(builder, R.drawable.ic_close_black_24_px, mService.getString(R.string.label_close_app), mCloseApp);
    }

    /**
     * Buffering counts as playing, so the button offers pause while a stream is still loading;
     * every other state offers play.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        LogHelper.d(TAG, "updatePlayPauseAction");
        boolean isPlaying = mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING || mPlaybackState.getState() == PlaybackStateCompat.STATE_BUFFERING;
        if (isPlaying) {
            addActionToNotificationBuilder(builder, R.drawable.ic_pause_black_24_px, mService.getString(R.string.label_pause), mPauseIntent);

        } else {
            addActionToNotificationBuilder(builder, R.drawable.ic_play_arrow_black_24_px, mService.getString(R.string.label_play), mPlayIntent);
        }
    }

    private void addShareStationAction(NotificationCompat.Builder builder){
        addActionToNotificationBuilder(builder, R.drawable.ic_share_black_24_px, mService.getString(R.string.label_share_station), mShareStation);
    }

    /**
     * Held per instance, so a new manager calls createNotificationChannel again for the same id.
     */
    private boolean isNotificationChannelCreated = false;

    /**
     * Creates Notification Channel. This is required in Android O+ to display notifications.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        if (isNotificationChannelCreated) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        // The user-visible name of the channel.
        CharSequence name = "CaltaZo Music Player";

        // The user-visible description of the channel.
        String description = "CaltaZo Player Controls";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.setShowBadge(false);

        // Public lockscreen visibility lets the full player controls show on a locked screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // A null sound removes the sound that default importance would otherwise play for this
        // channel.
        mChannel.setSound(null,null);
        notificationManager.createNotificationChannel(mChannel);
        isNotificationChannelCreated = true;

    }


    /**
     * Build a notification using the last played station and the given media session.
     *
     * @return the notification object.
     */
    private Notification createNotification(boolean notify) {
        // Index of play/pause among the actions; it becomes 1 only when a previous button is added
        // in front of it.
        int playPauseButtonPosition = 0;
        // Any exception while building is sent to Crashlytics and becomes a null return, so
        // callers never see it thrown.
        try {

            // With no playback state there is nothing to draw; startNotification then leaves the
            // manager unstarted.
            if (mPlaybackState == null) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }
            // Fixed properties are set once when the builder is created; later calls change only
            // actions, style and content.
            if (mNotificationBuilder == null) {
                mNotificationBuilder =
                    new NotificationCompat.Builder(mService,
                            CHANNEL_ID);

                mNotificationBuilder
                        .setColor(mNotificationColor)
                        .setSmallIcon(R.drawable.caltazo)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setUsesChronometer(false)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true)
                        .setWhen(0);
            }

            // Actions pile up on a reused builder, so they are cleared before each rebuild;
            // without this every update would append another full set of buttons.
            mNotificationBuilder.mActions.clear();

            // If skip to previous action is enabled
            if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                mNotificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                        mService.getString(R.string.label_previous), mPreviousIntent);
                playPauseButtonPosition = 1;
            }

            addPlayPauseAction(mNotificationBuilder);


            // If skip to next action is enabled
            if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                mNotificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                        mService.getString(R.string.label_next), mNextIntent);
            }

            // Station data is read again on each build, so the content follows the last played
            // station rather than the session metadata.
            currentStationInfo = GlobalSettings.getInstance().loadLastPlayedStation();

            addAddRemoveFavoriteAction(mNotificationBuilder);

            addCloseAppAction(mNotificationBuilder);

            String trackName;
            String url = null;
            boolean needImageLoading = false;
            // Starts as the default art and is replaced only by a cached logo.
            Bitmap albumArt = defaultNotificationImage;

            // Use the cached station logo if present, otherwise load it in the background
            if (currentStationInfo.info.imgLogo500 != null) {
                // The full URL is the server base from a system property, or its built-in default,
                // plus the station's logo path; the same string is the cache key.
                url = System.getProperty("caltazo.server", "https://static.caltazo.com") + currentStationInfo.info.imgLogo500;
                albumArt = stationLogoUrlToBitmapHM.get(url);
                // On a cache miss the default art is shown now, and a download starts after the
                // notification is built and later swaps in the logo.
                if (albumArt == null) {
                    albumArt = defaultNotificationImage;
                    needImageLoading = true;
                }
            }

            Log.d("NOTIFICATION MANAGER", "TRACK NAME: " + currentStationInfo.trackName);

            // Track names of five characters or fewer count as missing; for example "Live" (4
            // characters) falls back to the genres, or to the country when genres are null.
            if (currentStationInfo.trackName == null || currentStationInfo.trackName.isEmpty() || currentStationInfo.trackName.length() <= 5) {
                if (currentStationInfo.info.genres != null) {
                    trackName = currentStationInfo.info.genres;
                } else {
                    trackName = currentStationInfo.info.country;
                }

            } else {
                trackName = currentStationInfo.trackName;
            }


            // The compact view shows actions at playPauseButtonPosition and 2. With both skips
            // enabled the list is previous, play/pause, next, favorite, close, so 1 and 2 are
            // play/pause and next. With neither it is play/pause, favorite, close, so 0 and 2 are
            // play/pause and close.
            mNotificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    //отображаем в компактном виде кнопку play/pause и действие с индексом 2
                    .setShowActionsInCompactView(playPauseButtonPosition, 2)
                    //присоединяем текущую медиасессию
                    .setMediaSession(mSessionToken))
                    //устанавливаем заголовок
                    .setContentTitle(currentStationInfo.info.title)
                    //устанавливаем надпись исполнителя
                    .setContentText(trackName)
                    //тут задаём большой значок
                    .setLargeIcon(albumArt)
                    //обрабатываем нажатие на уведомление
                    .setContentIntent(mController.getSessionActivity());

                    // This launcher intent replaces the session activity set just above as the
                    // content intent, so a tap on the notification opens the main activity.
                    Intent intent = new Intent(mService, MainActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    PendingIntent pending = PendingIntent.getActivity(mService, 0, intent, 0);
                    mNotificationBuilder.setContentIntent(pending);

            // When the session extras carry a cast device name, the subtext shows it through the
            // casting_to_device string.
            if (mController != null && mController.getExtras() != null) {
                String castName = mController.getExtras().getString("com.caltazo.radio.CAST_NAME");
                if (castName != null) {
                    String castInfo = mService.getResources()
                            .getString(R.string.casting_to_device, castName);
                    mNotificationBuilder.setSubText(castInfo);
                }
            }

            // Runs after the content is set; it changes only the ongoing flag, and only once the
            // manager is started.
            setNotificationPlaybackState(mNotificationBuilder);
            if (needImageLoading) {
                // The task keeps this same builder and reposts from it when the logo arrives.
                fetchBitmapFromURLAsync(mNotificationBuilder, url);
            }

            Notification result = mNotificationBuilder.build();

            mNotification = result;

            // startNotification passes false and leaves posting to its caller; callbacks and the
            // receiver pass true to replace the shown notification.
            if (notify) {
                mNotificationManager.notify(NOTIFICATION_ID, result);

            }

            return result;
        } catch (Exception e) {
            // Logs the compact-view indices that were requested, next to the exception reported to
            // Crashlytics.
            LogHelper.e(TAG, "playPauseButtonPosition: " + playPauseButtonPosition+ ", closeAppButtonPosition: " + 2 );
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads one station logo off the main thread; on success it caches the logo and reposts
     * the notification with it as the large icon.
     */
    private class GetBitmapForNotification extends AsyncTask<String, Void, Bitmap> {

        NotificationCompat.Builder notificationBuilder;
        String url;

        public GetBitmapForNotification(NotificationCompat.Builder notificationBuilder, String url) {
            this.notificationBuilder = notificationBuilder;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            HttpURLConnection connection = null;
            InputStream is = null;
            Bitmap myBitmap = null;

            try {
                // The URL comes from the constructor field; the execute arguments are not used.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                // decodeStream gives null for data it cannot decode, which onPostExecute treats
                // the same as a failed download.
                myBitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // Disconnect and close run separately, and their failures are only logged, so the
                // task still returns whatever bitmap it decoded.
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap leaves the default art and caches nothing, so the next rebuild starts
            // another download.
            if (bitmap != null) {
                try {
                    // Clearing first keeps only the latest station's logo in memory.
                    stationLogoUrlToBitmapHM.clear();
                    stationLogoUrlToBitmapHM.put(url, bitmap);
                    notificationBuilder.setLargeIcon(bitmap);
                    // Posted only while started: stopNotification may have cancelled the
                    // notification during the download.
                    if (mStarted) {
                        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Starts a new task on each call; two quick rebuilds with the same uncached logo each download
     * it.
     */
    private void fetchBitmapFromURLAsync(NotificationCompat.Builder notificationBuilder, String url) {

        new GetBitmapForNotification(notificationBuilder, url).execute();
    }

    /**
     * Only sets the ongoing flag: playing keeps the notification from being swiped away, while
     * paused, buffering and other states make it dismissible. Before start or without a state, the
     * flag set when the builder was created (true) stays.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        try {
            LogHelper.d(TAG, "updateNotificationPlaybackState. mPlaybackState=" + mPlaybackState);
            if (mPlaybackState == null || !mStarted) {
                return;
            }
            // This branch only logs; no chronometer or position is put on the builder.
            if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                    && mPlaybackState.getPosition() >= 0) {
                LogHelper.d(TAG, "updateNotificationPlaybackState. updating playback position to ",
                        (System.currentTimeMillis() - mPlaybackState.getPosition()) / 1000, " seconds");

            } else {
                LogHelper.d(TAG, "updateNotificationPlaybackState. hiding playback position");
            }
            builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Compares the service's current token with the held one; when they differ, including null to
     * non-null, the callback is detached from the old controller and a new controller is built for
     * the new token.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mService.getSessionToken();
        if (mSessionToken == null && freshToken != null ||
                mSessionToken != null && !mSessionToken.equals(freshToken)) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // Registration waits for start; startNotification registers on whichever
                // controller is current at that point.
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Callback that will receive all the events fired by {@link MediaSessionCompat} object.
     * We need to register this callback in order to receive the Notifications callback events and update our
     * own playback status every time one of those events arrive.
     * On every event arrive, the most important thing is creating the {@link android.app.Notification} that reflect
     * the playback state.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        // Metadata is stored, but the rebuilt notification takes its text from the last played
        // station.
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            createNotification(true);
            LogHelper.d(TAG, "Received new metadata ", metadata);
        }

        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            mPlaybackState = state;
            LogHelper.d(TAG, "Received new playback state", state);
            // Stopped or none ends the notification, and through stopNotification stops the
            // service too; any other state rebuilds and reposts.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                stopNotification();
            } else {
                createNotification(true);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            LogHelper.d(TAG, "Session was destroyed, resetting to the new session token");
            // Rebinds to the service's current token; a RemoteException from creating the
            // controller is logged instead of escaping the callback.
            try {
                updateSessionToken();
            } catch (RemoteException e) {
                Crashlytics.logException(e);
                LogHelper.e(TAG, e, "could not connect media controller");
            }
        }
    };

    public NotificationCompat.Builder getmNotificationBuilder() {
        return mNotificationBuilder;
    }

    public NotificationManagerCompat getmNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Receive the intent of the receiver that has been added to the MusicService, referring to a determined action.
     * The action can be a playback command (play, pause, next, previous, stop casting), a favorites change,
     * a notification rebuild, sharing or closing the app.
     * Playback commands control the mediaplayer, represented by @mTransportControls
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogHelper.d(TAG, "Received intent with action " + action);
        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;

            case ACTION_PLAY:
                mTransportControls.play();
                break;

            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;

            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;

            case ACTION_STOP_CASTING:
                // Stop casting is sent to the music service as a command intent rather than
                // handled through transport controls.
                Intent i = new Intent(context, MusicService.class);
                i.setAction("com.caltazo.radio.ACTION_CMD");
                i.putExtra("CMD_NAME", "CMD_STOP_CASTING");
                mService.startService(i);
                break;

            case ACTION_ADD_STATION_TO_FAVORITES:
               // FavManager changes its own current station; the incoming intent is then
               // rebroadcast under the button-clicked action, and the rebuild flips the star
               // button to match.
               FavManager.getInstance().addStationToFavorites();
                intent.setAction("com.caltazo.radio.NOTIFICATION_BUTTON_CLICKED");
                mService.sendBroadcast(intent);
                createNotification(true);
                break;

            case ACTION_REMOVE_STATION_FROM_FAVORITES:
                // Same sequence as adding, with a null argument passed to the removal call.
                FavManager.getInstance().removeStationFromFavorites(null);
                intent.setAction("com.caltazo.radio.NOTIFICATION_BUTTON_CLICKED");
                mService.sendBroadcast(intent);
                createNotification(true);
                break;

            case ACTION_REBUILD_NOTIFICATION:
                createNotification(true);
                break;

            case ACTION_SHARE_STATION:
                // Sharing goes through ShareMng and does not rebuild the notification.
                ShareMng.shareApplication(mService);
                break;

            case ACTION_CLOSE_APP:
                // Stops playback through the session first, then asks the service to stop.
                mTransportControls.stop();
                mService.stopService();
                break;

            default:

                LogHelper.w(TAG, "Unknown intent ignored. Action=", action);
        }
    }

    /**
     * Start the notification initializing a new Metadata and playbackState,
     * first checking if it is already started
     * @return a new Notification
     */
    public Notification startNotification() {
        // Builds when not started or when no notification is held; a started manager that has a
        // notification returns it unchanged.
        if (!mStarted || mNotification == null) {
            // Current session values are read directly because the callback is not registered yet.
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            mNotification = createNotification(false);
            // Registration and mStarted happen only when a notification was built, so a missing
            // state or a build failure leaves everything unregistered and a later call tries
            // again.
            if (mNotification != null) {
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                filter.addAction(ACTION_STOP_CASTING);
                filter.addAction(ACTION_ADD_STATION_TO_FAVORITES);
                filter.addAction(ACTION_REMOVE_STATION_FROM_FAVORITES);
                filter.addAction(ACTION_REBUILD_NOTIFICATION);
                filter.addAction(ACTION_SHARE_STATION);
                filter.addAction(ACTION_CLOSE_APP);
                // From API 33 a receiver flag is passed; RECEIVER_NOT_EXPORTED stops broadcasts
                // from other apps reaching these actions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mService.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mService.registerReceiver(this, filter);
                }
                mStarted = true;
            }
        }
        return mNotification;
    }



    /**
     * Stop the notification, cancelling it through the {@link NotificationManagerCompat},
     * unregistering this manager from the mediaController and its callback, and stopping the service.
     */
    public void stopNotification() {
        if (mStarted) {
            // Cleared first so a logo download finishing later does not repost the cancelled
            // notification.
            mStarted = false;
            // Playback is stopped through the session before the callback is detached.
            mTransportControls.stop();
            mController.unregisterCallback(mCb);
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; in that case the cancel and builder reset in this block are skipped.
                mService.unregisterReceiver(this);
                mNotificationManager.cancel(NOTIFICATION_ID);
                mNotificationBuilder = null;
            } catch (IllegalArgumentException e) {
                // the receiver may not be registered
                Crashlytics.logException(e);
            }
            try{
                // Stopping the service is still tried after a failed unregister, and its errors
                // are only logged.
                mService.stopService();
            }

            catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
