/*
 * Keeps app usage statistics in one DataCollectorObj that is held in a static field and serialized
 * to a private file. getDataCollectorObj loads it lazily, and creates and saves a fresh object
 * when the file cannot be read. saveDataCollectorObj writes the object and makes it the cached
 * instance. The private helpers change the cached object in place without writing, and the public
 * update methods call them and then save. init counts one app use and refreshes the
 * hours-between-uses statistics.
 */
package com.caltazo.radio.utils;

import android.content.Context;

import com.caltazo.radio.AnalyticsManager;
import com.caltazo.radio.App;
import com.caltazo.radio.model.DataCollectorObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DataCollectionManager {

	private static final String TAG = LogHelper.makeLogTag(DataCollectionManager.class);
	private static DataCollectionManager instance;
	public static final String DATA_COLLECTOR_CACHE = "_datac_cache";
	/**
	 * Every accessor returns this same object, so in-place changes are visible everywhere before
	 * they are saved.
	 */
	private static DataCollectorObj mDataCollectorObj = null;

	protected DataCollectionManager() {
		// stub to avoid external instantiation
	}

	public static DataCollectionManager getInstance() {
		if (instance == null) {
			instance = new DataCollectionManager();
		}

		return instance;
	}

	/**
	 * Changes the cached object only; the caller must save it.
	 */
	private void incrementNumOfTimesAppUsed() {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				int numOfTimesAppUsed = dobj.getNumOfTimesAppUsed();
				dobj.setNumOfTimesAppUsed(numOfTimesAppUsed + 1);
				LogHelper.d(TAG, "Num of times app used: " + getDataCollectorObj().getNumOfTimesAppUsed());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void incrementNumOfTimesFeedbackSent() {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				int numOfTimesFeedbackSent = dobj.getNumOfTimesFeedbackSent();
				dobj.setNumOfTimesFeedbackSent(numOfTimesFeedbackSent + 1);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void incrementNumOfTimesSharedStation(@SuppressWarnings(value = { "unused" }) int stationId) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				int numOfTimesSharedStation = dobj.getNumOfTimesSharedStation();
				dobj.setNumOfTimesSharedStation(numOfTimesSharedStation + 1);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other helpers, this one writes the file immediately.
	 */
	private void saveNumOfStarsRated(double numOfStars) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				dobj.setNumOfStarsRated(numOfStars);
				saveDataCollectorObj(dobj);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Integer average of hours between uses: total hours divided by the use count. Example: 50
	 * hours over 4 uses gives 12.
	 */
	private void updateAppUseFrequency(DataCollectorObj dcobj, long nowInMs) {
		int appUseFrequencyInHours = (int)(dcobj.getTotalHoursBetweenEachAppUse() / dcobj.getNumOfTimesAppUsed());
		dcobj.setAppUseFrequencyInHours(appUseFrequencyInHours);
		LogHelper.d(TAG, "App use frequency: " + appUseFrequencyInHours + ", total hours between each app use: " + dcobj.getTotalHoursBetweenEachAppUse());

	}

	private void updateTotalHoursBetweenEachAppUse(DataCollectorObj dcobj, long nowInMs) {

		// Whole hours since the user was last seen, truncated: 9,000,000 ms (2.5 h) gives 2. A
		// clock set back gives a negative value, which is clamped to 0.
		int hoursSinceLastAppUse = (int) ((nowInMs - dcobj.getLastSeenTime()) / (1000 * 60 * 60));
		if (hoursSinceLastAppUse < 0) {
			hoursSinceLastAppUse = 0;
		}
		dcobj.setTotalHoursBetweenEachAppUse(dcobj.getTotalHoursBetweenEachAppUse() + hoursSinceLastAppUse);
	}
	
	
	private void updatedSharedStationIdsList(int stationId) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				// handle shared stations ids
				ArrayList<Integer> shredStationIds = dobj.getSharedStationsIds();
				// too many ids.. get rid of the oldest, the first one added
				if (shredStationIds.size() >= 20) {
					// Keeps the list capped at 20: with 20 ids stored, adding one drops index 0
					// and the size stays 20.
					shredStationIds.remove(0);
				}
				shredStationIds.add(stationId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the singleton, so loading and the fallback save do not interleave with
	 * saveDataCollectorObj. A read failure of any kind replaces the stored data with a new object,
	 * and that object stays cached even if its save fails.
	 */
	public DataCollectorObj getDataCollectorObj() {
		synchronized (this) {
			if (mDataCollectorObj != null) {
				return mDataCollectorObj;
			}

			try {
				FileInputStream fis = App.getInstance().openFileInput(DATA_COLLECTOR_CACHE);
				ObjectInputStream ois = new ObjectInputStream(fis);
				mDataCollectorObj = (DataCollectorObj) ois.readObject();
				ois.close();
				fis.close();
			} catch (Exception e) {
				LogHelper.e(TAG, "failed loading filename: " + DATA_COLLECTOR_CACHE + ", creating new with null");
				mDataCollectorObj = new DataCollectorObj();
				saveDataCollectorObj(mDataCollectorObj);
			}

			return mDataCollectorObj;
		}

	}

	public void init() {
		try {
			DataCollectorObj dcobj = getDataCollectorObj();
			if (dcobj != null) {

				long nowInMs = System.currentTimeMillis();
				// Tracks the use count before the increment, so the event carries the count from
				// earlier launches.
				AnalyticsManager.getInstance().trackEvent(AnalyticsManager.ANALAYTICS_EVENT_CATEGORY_APP, "INIT",  Integer.toString(dcobj.getNumOfTimesAppUsed()), 1);
				// The increment runs before the frequency update so the divisor includes this
				// launch. Last-seen is set only after the hours update, which needs the previous
				// value.
				incrementNumOfTimesAppUsed();
				updateTotalHoursBetweenEachAppUse(dcobj, nowInMs);
				updateAppUseFrequency(dcobj, nowInMs);
				dcobj.setLastSeenTime(nowInMs);

				saveDataCollectorObj(dcobj);
			}
			LogHelper.d(TAG, "Printing DataCollectorObj: " + dcobj.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cached reference is replaced only after the write succeeds; on failure it stays as it
	 * was.
	 */
	public void saveDataCollectorObj(DataCollectorObj dcobj) {
		synchronized (this) {
			try {
				FileOutputStream fos = App.getInstance().openFileOutput(DATA_COLLECTOR_CACHE, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(dcobj);
				oos.close();
				fos.close();

				mDataCollectorObj = dcobj;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void updateClickedStationsAndNumOfTimesClicked(int recId) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				// handle clicked stations
				HashMap<Integer, Integer> clickedStationsAndNumOfTimesClickedHM = dobj.getClickedStationsAndNumOfTimesClicked();
				// Counts clicks per id, starting at 1 for an id not seen before.
				Integer numOfClicks = clickedStationsAndNumOfTimesClickedHM.get(recId);
				if (numOfClicks != null) {
					++numOfClicks;
					clickedStationsAndNumOfTimesClickedHM.put(recId, numOfClicks);
				} else {

					clickedStationsAndNumOfTimesClickedHM.put(recId, 1);
				}

				saveDataCollectorObj(dobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateFeedbackDataCollector(double numOfStars) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				// Both helpers act on the same cached object as dobj. saveNumOfStarsRated already
				// writes the file, and the final save writes it again with the feedback count
				// included.
				incrementNumOfTimesFeedbackSent();
				saveNumOfStarsRated(numOfStars);
				saveDataCollectorObj(dobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateLastTimeUserSawRatingDialog(long lastTimeUserSawRatingDialog) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				dobj.setLastTimeUserSawRatingDialog(lastTimeUserSawRatingDialog);
				saveDataCollectorObj(dobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateRatingDataCollector(double numOfStars, long lastTimeUserSawRatingDialog, boolean userRatedApp) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				dobj.setNumOfStarsRated(numOfStars);
				dobj.setLastTimeUserSawRatingDialog(lastTimeUserSawRatingDialog);
				dobj.setUserRatedApp(userRatedApp);
				saveDataCollectorObj(dobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updatedShareStationDataCollector(int stationId) {
		try {
			DataCollectorObj dobj = getDataCollectorObj();
			if (dobj != null) {
				// The list update and the share count both change the cached object, so the single
				// save afterwards persists both.
				updatedSharedStationIdsList(stationId);
				incrementNumOfTimesSharedStation(stationId);
				saveDataCollectorObj(dobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
