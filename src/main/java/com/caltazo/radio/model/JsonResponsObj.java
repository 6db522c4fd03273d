/*
 * Maps one backend JSON response onto Java fields with Gson: paging data, a title, the user's
 * location, details of a single station, a list of stations and a list of higher-level result
 * groups. Counts and offsets such as totalResults stay as Strings, so any numeric use needs
 * parsing. Three extra fields without annotations record a timestamp and cache timing for the
 * response. Nested types describe stations, their info and streams, the location and the result
 * groups, and all of them are Serializable so a whole response can be stored.
 */
package com.caltazo.radio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * IMPORTANT NOTE
 * field names must remain with same names as the corresponding ones in backend Json response to allow parser to still work
 * BUT
 * If later on field names are needed to change to be more readable/proper - use annotations!
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class JsonResponsObj implements Serializable
{
   private static final long serialVersionUID = 1L;
   @SerializedName("sWHeader")
   public String                      sWHeader;
   @SerializedName("cp")
   public String                      cp;
   @SerializedName("hrName")
   public String                      hrName;
   @SerializedName("rTid")
   public String                      rTid;
   @SerializedName("totalResults")
   public String                      totalResults;
   @SerializedName("lastOffset")
   public String                      lastOffset;
   @SerializedName("nextHRType")
   public String                      nextHRType;
   @SerializedName("nextOffset")
   public String                      nextOffset;
   @SerializedName("previousOffset")
   public String                      previousOffset;
   @SerializedName("title")
   public String                      title;
   @SerializedName("userLocation")
   public UserLocation                userLocation;
   @SerializedName("stationInfo")
   public StationInfo                 stationInfo;
   @SerializedName("stations")
   public LinkedList<Station>         stations       = new LinkedList<>();
   @SerializedName("higherResults")
   public LinkedList<HigherResults>   higherResults  = new LinkedList<>();
   // extra fields to support flow
   public long timeStamp             = -1;
   public long expirationTimeInMS    = 0;  // cache related - indicates time in ms from timeInsertedToCache that needs to pass await response from server.
   public long timeInsertedToCacheInMS = 0;  // cache related - indicates time the response has been received and inserted to cache (wrt System.currentTimeMillis())

   public UserLocation getUserLocation()
   {
      return userLocation;
   }

   /*******INNER CLASSES*****************/
   public static class Stream implements Serializable
   {
      private static final long serialVersionUID = 1L;
      @SerializedName("url")
      public String url;
      @SerializedName("website")
      public String website;
      @SerializedName("typeid")
      public String typeid;
      @SerializedName("fname")
      public String fname;
      /**
       * Trims surrounding whitespace on each call while the url field itself stays as received. A
       * null url throws NullPointerException here.
       */
      public String getURL()
      {
         return url.trim();
      }
   }

   // All Info values, including ids and the logo URLs for each size, are kept as Strings exactly
   // as received.
   public static class Info implements Serializable
   {
      private static final long serialVersionUID = 1L;
      @SerializedName("id")
      public String id;
      @SerializedName("title")
      public String title;
      @SerializedName("city")
      public String city;
      @SerializedName("city_id")
      public String city_id;
      @SerializedName("region")
      public String region;
      @SerializedName("region_id")
      public String region_id;
      @SerializedName("country")
      public String country;
      @SerializedName("country_id")
      public String country_id;
      @SerializedName("genres")
      public String genres;
      @SerializedName("genres_ids")
      public String genres_ids;
      @SerializedName("genres_type_ids")
      public String genres_type_ids;
      @SerializedName("imgLogo50")
      public String imgLogo50;
      @SerializedName("imgLogo100")
      public String imgLogo100;
      @SerializedName("imgLogo500")
      public String imgLogo500;
      @SerializedName("favCount")
      public String favCount;
   }

   public static class StationInfo implements Serializable
   {
      private static final long serialVersionUID = 1L;
      /**
       * trackName and timeAdded have no SerializedName, so Gson binds them under their own field
       * names.
       */
      public String              trackName;
      public Long                timeAdded       = 0L; // for cache checks use default
      @SerializedName("streams")
      public LinkedList<Stream>  streams         = new LinkedList<>();
      /**
       * info starts as an empty Info, so a response without an info key still has a non-null
       * object to read from.
       */
      @SerializedName("info")
      public Info                info            = new Info();
      /**
       * LinkedList.get walks the list to reach the index. It throws IndexOutOfBoundsException when
       * index is negative or not below streams.size(), which includes every index on an empty
       * list.
       */
      public Stream getStreamByIndex(final int index)
      {
         return streams.get(index);
      }
   }

   public static class Station implements Serializable
   {
      private static final long serialVersionUID = 1L;
      @SerializedName("title")
      public String title;
      @SerializedName("id")
      public String id;
      @SerializedName("imgLogo")
      public String imgLogo;
      @SerializedName("s_desc")
      public String s_desc;
      @SerializedName("d_desc")
      public String d_desc;
      @SerializedName("website")
      public String website;
      @SerializedName("city")
      public String city;
      @SerializedName("region")
      public String region;
      @SerializedName("country")
      public String country;
      @SerializedName("genres")
      public String genres;
      @SerializedName("favCount")
      public String favCount;
      @SerializedName("cityId")
      public String cityId;
      @SerializedName("regionId")
      public String regionId;
      @SerializedName("timeAddedToFav")
      public Long timeAddedToFav = 0L; // for favorites activity
   }

   // Unlike the other nested types this one is not static, so each instance holds a hidden
   // reference to its enclosing JsonResponsObj, and Java serialization writes that object along
   // with it.
   public class UserLocation implements Serializable
   {
      private static final long serialVersionUID = 1L;
      @SerializedName("countryCode")
      public String countryCode;
      /**
       * The ids are boxed Integers and stay null when the JSON lacks them, so unboxing a getter's
       * result can throw NullPointerException.
       */
      @SerializedName("countryId")
      public Integer countryId;
      @SerializedName("countryName")
      public String countryName;
      @SerializedName("regionId")
      public Integer regionId;
      @SerializedName("regionName")
      public String regionName;
      @SerializedName("cityId")
      public Integer cityId;
      @SerializedName("cityName")
      public String cityName;
      @SerializedName("userIP")
      public String userIP;

      public Integer getCityId()
      {
         return cityId;
      }

      public String getCityName()
      {
         return cityName;
      }

      public String getCountryCode()
      {
         return countryCode;
      }

      public Integer getCountryId()
      {
         return countryId;
      }

      public String getCountryName()
      {
         return countryName;
      }

      public Integer getRegionId()
      {
         return regionId;
      }

      public String getRegionName()
      {
         return regionName;
      }

      public String getUserIP()
      {
         return userIP;
      }
   }

   public static class HigherResults implements Serializable
   {
      private static final long serialVersionUID = 1L;
      @SerializedName("id")
      public String id; // view item ID

      @SerializedName("name")
      public String name;

      @SerializedName("total")
      public String total;

      @SerializedName("image")
      public String image;

      /**
       * A primitive int, so it reads as 0 when the JSON has no customImage key.
       */
      @SerializedName("customImage")
      public int customImage;
   }
}
