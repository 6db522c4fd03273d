/*
 * Sets up process-wide services when the application starts. It records the start time, installs a
 * crash handler that reports to Crashlytics, and keeps the application context for static access.
 * It then initialises AdMob or sets a WebView data directory suffix, depending on the running
 * process, before starting analytics. Setup errors are printed and logged to Crashlytics instead
 * of ending startup.
 */
package com.caltazo.radio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.caltazo.radio.utils.GenericUtils;
import com.caltazo.radio.utils.LogHelper;

public class App extends Application {

	private static Context instance;
	public static final boolean IS_DEBUG = false;
	/**
	 * Wall-clock milliseconds, set once in onCreate.
	 */
	public  static long startTimeMilis;
	public static Context getInstance(){
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before onCreate runs, so that classes in secondary
		// dex files can load on older devices.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		startTimeMilis = System.currentTimeMillis();

		// Replaces the default handler for every thread; uncaught exceptions are passed to
		// Crashlytics here, then to the handler it replaces, which ends the process.
		final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable exception) {
				Crashlytics.logException(exception);
				if (systemHandler != null) {
					systemHandler.uncaughtException(t, exception);
				}
			}
		});

		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ServiceConnection mServiceConn = new ServiceConnection() {
							@Override
							public void onServiceDisconnected(ComponentName name) {

							}

							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {
								IInAppBillingService mService = IInAppBillingService.Stub.asInterface(service);
							}
						};
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException( e);
					}
				}
			}).start();


			instance = getApplicationContext();

			LogHelper.d("APP","Process Name: " + GenericUtils.getProcessName(this));



			// onCreate runs once in each process of the app. Processes not named
			// "com.caltazo.radio" initialise ads, while that process on Android 9 and later gets
			// its own WebView data directory suffix, which must be set before any WebView is
			// created there.
			if(!GenericUtils.getProcessName(this).equals("com.caltazo.radio"))
			{
				//init the ads
				MobileAds.initialize(this, getString(R.string.google_admob_app_id));
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

				WebView.setDataDirectorySuffix("caltazo_remote");
			}
			// Gives AnalyticsManager its GoogleAnalytics instance, which every later tracker call
			// needs.
			AnalyticsManager.getInstance().initAnalytics(this);

		}catch(Exception ex)
		{
			ex.printStackTrace();
			Crashlytics.logException( ex);
		}
	}
}
