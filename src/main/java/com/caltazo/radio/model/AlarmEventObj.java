/*
 * Holds one radio alarm: its id, an on/off flag, the station to play, the time as hour and minute,
 * and the week days it repeats on. It also keeps a per-day slot for request ids. compareTo orders
 * alarms by clock time only, so a sorted list runs from earliest to latest regardless of days or
 * station. The day list and the id array are held by reference, so changes made through the
 * getters or to the original list show up here.
 */
package com.caltazo.radio.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"JavaDoc", "unused"})
public class AlarmEventObj implements Serializable, Comparable
{
   private static final long    serialVersionUID = 1L;
   private int                  alarmEventId;
   private boolean              isEnabled;
   private String               stationId;
   private String               stationName;
   private int                  hour;
   private int                  minute;
   private List<Integer>        weekDaysList; // hold unique days from 1(Sunday) to 7(Saturday)
   private int[]                weekDaysIntentIdsArray; // saves request ids of intents per day per alarm event

   public AlarmEventObj(final int alarmEventId, final boolean isEnabled, final String stationId, final String stationName, final int hour,
                        final int minute, final List<Integer> weekDaysList)
   {
      this.alarmEventId = alarmEventId;
      this.isEnabled = isEnabled;
      this.stationId = stationId;
      this.stationName = stationName;
      this.hour = hour;
      this.minute = minute;
      this.weekDaysList = weekDaysList;
      // Sized 8 so a day number from weekDaysList can be used directly as the index. Every slot
      // starts at 0 until setWeekDaysIntentIdsArray replaces the array or a caller writes into the
      // array returned by the getter.
      weekDaysIntentIdsArray = new int[8]; // 1(Sunday) to 7(Saturday) .. ignore array at index 0.
   }

   /**
    * Affects list sort order.
    *
    * @return
    *     a negative integer if object1 < object2 (hour or Minute), 0 if value of hour and minute are identical and a positive integer if object1 > object2 (hour or minute).
    */
   @Override
   public int compareTo(final @NonNull Object obj)
   {
      // The argument is cast without a check, so anything that is not an AlarmEventObj throws
      // ClassCastException. The hour decides first and the minute only breaks a tie: 07:30 against
      // 08:05 gives -1 from the hour test, 08:05 against 08:30 gives -1 from the minute test, and
      // two alarms at 08:30 on different days give 0.
      if (getHour() < ((AlarmEventObj) obj).getHour())
      {
         return -1;
      } else if (getHour() > ((AlarmEventObj) obj).getHour())
      {
         return 1;
      } else if (getMinute() < ((AlarmEventObj) obj).getMinute())
      {
         return -1;
      } else if (getMinute() > ((AlarmEventObj) obj).getMinute())
      {
         return 1;
      } else
      {
         return 0;
      }
   }

   public int getAlarmEventId()
   {
      return alarmEventId;
   }

   public int getHour()
   {
      return hour;
   }

   public int getMinute()
   {
      return minute;
   }

   public String getStationId()
   {
      return stationId;
   }

   public String getStationName()
   {
      return stationName;
   }

   public int[] getWeekDaysIntentIdsArray()
   {
      return weekDaysIntentIdsArray;
   }

   public List<Integer> getWeekDaysList()
   {
      return weekDaysList;
   }

   public boolean isEnabled()
   {
      return isEnabled;
   }

   public static long getSerialVersionUID()
   {
      return serialVersionUID;
   }

   public void setAlarmEventId(final int alarmEventId)
   {
      this.alarmEventId = alarmEventId;
   }

   public void setEnabled(final boolean isEnabled)
   {
      this.isEnabled = isEnabled;
   }

   public void setHour(final int hour)
   {
      this.hour = hour;
   }

   public void setMinute(final int minute)
   {
      this.minute = minute;
   }

   public void setStationId(final String stationId)
   {
      this.stationId = stationId;
   }

   public void setStationName(final String stationName)
   {
      this.stationName = stationName;
   }

   public void setWeekDaysIntentIdsArray(final int[] weekDaysIntentIdsArray)
   {
      this.weekDaysIntentIdsArray = weekDaysIntentIdsArray;
   }

   // Accepts only an ArrayList, although the constructor takes any List.
   public void setWeekDaysList(final ArrayList<Integer> weekDaysList)
   {
      this.weekDaysList = weekDaysList;
   }

   @Override
   public String toString()
   {
      String alarmDetails = AlarmEventObj.class.getName() + " - alarmEventId: " + alarmEventId + ", isEnabled: " + isEnabled + ", stationId: " + stationId + ", stationName: " +
                            stationName + ", hour: " + hour + ", minute: " + minute + "\n";
      alarmDetails += "weekDaysList: ";
      // A single day prints with no separator, while longer lists put a comma after every entry,
      // so [2, 4] gives "2,4," and [5] gives "5". An empty list adds nothing after the label.
      for (final Integer integer : weekDaysList)
      {
         if (1 == weekDaysList.size())
         {
            alarmDetails += integer;
         } else
         {
            alarmDetails += integer + ",";
         }
      }
      return alarmDetails;

   }
}
