/*
 * Keeps per-user usage figures for one install: a random user id, app-use counts and timing,
 * feedback, star rating, station shares and clicks, and rating-dialog state. Each field is bound
 * to a fixed JSON key through Gson's SerializedName, so the object can be written to JSON and read
 * back, and it is also Java Serializable. The class only stores values; any counting or time
 * arithmetic happens in the code that calls the setters.
 */
package com.caltazo.radio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Simple data collector object for per user stats
 */
public class DataCollectorObj implements Serializable
{
   private static final long      serialVersionUID                = 1L;
   @SerializedName("userUUID")
   private              String    userUUID                        = UUID.randomUUID().toString();
   @SerializedName("numOfTimesAppUsed")
   private              int       numOfTimesAppUsed               = 0;
   @SerializedName("totalHoursBetweenEachAppUse")
   private              long      totalHoursBetweenEachAppUse     = 0;
   @SerializedName("appUseFrequencyInHours")
   private              int       appUseFrequencyInHours          = 0;
   @SerializedName("numOfTimesFeedbackSent")
   private              int       numOfTimesFeedbackSent          = 0;
   @SerializedName("numOfStarsRated")
   private              double    numOfStarsRated                 = 0.0;
   @SerializedName("firstSeenTime")
   private              long      firstSeenTime                   = System.currentTimeMillis();
   @SerializedName("lastSeenTime")
   private              long      lastSeenTime                    = System.currentTimeMillis();
   @SerializedName("numOfTimesSharedStation")
   private              int       numOfTimesSharedStation         = 0;
   @SerializedName("sharedStationsIds")
   private              ArrayList<Integer> sharedStationsIds      = new ArrayList<>();
   @SerializedName("clickedStationsAndNumOfTimesClicked")
   private              HashMap<Integer, Integer> clickedStationsAndNumOfTimesClicked = new HashMap<>();
   @SerializedName("isUserRatedApp")
   private              boolean   isUserRatedApp                  = false;
   @SerializedName("lastTimeUserSawRatingDialog")
   private              long      lastTimeUserSawRatingDialog     = -1;

   /////////////// GETTERS  //////////////////////// GETTERS

   public int getAppUseFrequencyInHours()
   {
      return appUseFrequencyInHours;
   }

   public HashMap<Integer, Integer> getClickedStationsAndNumOfTimesClicked()
   {
      return clickedStationsAndNumOfTimesClicked;
   }

   public long getFirstSeenTime()
   {
      return firstSeenTime;
   }

   public long getLastSeenTime()
   {
      return lastSeenTime;
   }

   public long getLastTimeUserSawRatingDialog()
   {
      return lastTimeUserSawRatingDialog;
   }

   public double getNumOfStarsRated()
   {
      return numOfStarsRated;
   }

   public int getNumOfTimesAppUsed()
   {
      return numOfTimesAppUsed;
   }

   public int getNumOfTimesFeedbackSent()
   {
      return numOfTimesFeedbackSent;
   }

   public int getNumOfTimesSharedStation()
   {
      return numOfTimesSharedStation;
   }

   public ArrayList<Integer> getSharedStationsIds()
   {
      return sharedStationsIds;
   }

   public long getTotalHoursBetweenEachAppUse()
   {
      return totalHoursBetweenEachAppUse;
   }

   public String getUserUUID()
   {
      return userUUID;
   }

   public boolean isUserRatedApp()
   {
      return isUserRatedApp;
   }

   /////////////// SETTERS  //////////////////////// SETTERS

   public void setAppUseFrequencyInHours(final int appUseFrequencyInHours)
   {
      this.appUseFrequencyInHours = appUseFrequencyInHours;
   }

   /**
    * Replaces the map reference itself, so later changes to the passed map are seen through this
    * object.
    */
   public void setClickedStationsAndNumOfTimesClicked(final HashMap<Integer, Integer> clickedStationsAndNumOfTimesClicked)
   {
      this.clickedStationsAndNumOfTimesClicked = clickedStationsAndNumOfTimesClicked;
   }

   public void setFirstSeenTime(final long firstSeenTime)
   {
      this.firstSeenTime = firstSeenTime;
   }

   public void setLastSeenTime(final long lastSeenTime)
   {
      this.lastSeenTime = lastSeenTime;
   }

   public void setLastTimeUserSawRatingDialog(final long lastTimeUserSawRatingDialog)
   {
      this.lastTimeUserSawRatingDialog = lastTimeUserSawRatingDialog;
   }

   public void setNumOfStarsRated(final double numOfStarsRated)
   {
      this.numOfStarsRated = numOfStarsRated;
   }

   public void setNumOfTimesAppUsed(final int numOfTimesAppUsed)
   {
      this.numOfTimesAppUsed = numOfTimesAppUsed;
   }

   public void setNumOfTimesFeedbackSent(final int numOfTimesFeedbackSent)
   {
      this.numOfTimesFeedbackSent = numOfTimesFeedbackSent;
   }

   public void setNumOfTimesSharedStation(final int numOfTimesSharedStation)
   {
      this.numOfTimesSharedStation = numOfTimesSharedStation;
   }

   public void setSharedStationsIds(final ArrayList<Integer> sharedStationsIds)
   {
      this.sharedStationsIds = sharedStationsIds;
   }

   public void setTotalHoursBetweenEachAppUse(final long totalHoursBetweenEachAppUse)
   {
      this.totalHoursBetweenEachAppUse = totalHoursBetweenEachAppUse;
   }

   public void setUserRatedApp(final boolean userRatedApp)
   {
      isUserRatedApp = userRatedApp;
   }

   public void setUserUUID(final String userUUID)
   {
      this.userUUID = userUUID;
   }
}
