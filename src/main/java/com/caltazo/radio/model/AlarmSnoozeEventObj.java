/*
 * Carries what a snooze needs: the id of the alarm it came from, the station to play and the delay
 * in minutes. It is a plain Serializable holder and does not check its values.
 */
package com.caltazo.radio.model;

import java.io.Serializable;

public class AlarmSnoozeEventObj implements Serializable
{
   private static final long serialVersionUID = 1L;
   /**
    * Only the alarm's id is kept, not a reference to the alarm object.
    */
   private int               parentAlarmEventId;
   private String            stationId;
   private String            stationName;
   private int               snoozeTimeInMinutes;

   /**
    * Values are stored as given with no range check, so zero or negative minutes pass through
    * unchanged.
    */
   public AlarmSnoozeEventObj(final int parentAlarmEventId, final String stationId, final String stationName, final int snoozeTimeInMinutes)
   {
      this.parentAlarmEventId = parentAlarmEventId;
      this.stationId = stationId;
      this.stationName = stationName;
      this.snoozeTimeInMinutes = snoozeTimeInMinutes;
   }

   public static long getSerialVersionUID()
   {
      return serialVersionUID;
   }

   public int getParentAlarmEventId()
   {
      return parentAlarmEventId;
   }

   public int getSnoozeTimeInMinutes()
   {
      return snoozeTimeInMinutes;
   }

   public String getStationId()
   {
      return stationId;
   }

   public String getStationName()
   {
      return stationName;
   }

   public void setParentAlarmEventId(final int parentAlarmEventId)
   {
      this.parentAlarmEventId = parentAlarmEventId;
   }

   public void setSnoozeTimeInMinutes(final int snoozeTimeInMinutes)
   {
      this.snoozeTimeInMinutes = snoozeTimeInMinutes;
   }

   public void setStationId(final String stationId)
   {
      this.stationId = stationId;
   }

   public void setStationName(final String stationName)
   {
      this.stationName = stationName;
   }
}
