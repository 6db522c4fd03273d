/*
 * Generic row item for lists, holding display text, an image URL or icon resource, a key/value
 * pair, a background value and a loader flag. Sorting puts the highest weight first and, among
 * equal weights, the lower order index first.
 */
package com.caltazo.radio.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class BaseDataItemWrapper implements Serializable, Comparable
{
   /**
    * Public, and also settable through setShowLoader; both reach the same field.
    */
   public boolean showLoader = false;

   public String title;
   public String subTitle;
   public String imgUrl;
   public int    iconRes;

   public String Key;
   public String Val;
   public int    background;
   private double weight     = 0.0;  // heuristic weight - starts with 0.0 (no heuristics)
   private int    orderIndex = 0;

   public BaseDataItemWrapper(final String title, final String subTitle, final String imgUrl, final int iconRes, final String key,
                              final String val, final int background)
   {
      this.title = title;
      this.subTitle = subTitle;
      this.imgUrl = imgUrl;
      this.iconRes = iconRes;
      Key = key;
      Val = val;
      this.background = background;
   }

   /**
    * Method to sort objects by weight first followed by order index.
    */
   @Override
   public int compareTo(final @NonNull Object obj)
   {
      // With weights 2.0 and 0.5, the 2.0 item sorts first. With equal weights, orderIndex 1 sorts
      // before 3. An argument of any other type gets -1, so this item is placed before it.
      if (obj instanceof BaseDataItemWrapper)
      {
         final BaseDataItemWrapper instance = (BaseDataItemWrapper) obj;

         if (weight > instance.getWeight())
         {
            return -1; // descending order
         } else if (weight < instance.getWeight())
         {
            return 1; // descending order
         } else
         {
            if (orderIndex < instance.getOrderIndex())
            {
               return -1;
            } else if (orderIndex > instance.getOrderIndex())
            {
               return 1;
            } else
            {
               return 0;
            }
         }
      }
      return -1;
   }

   public String getKey()
   {
      return Key;
   }

   public int getOrderIndex()
   {
      return orderIndex;
   }

   public double getWeight()
   {
      return weight;
   }

   public void setOrderIndex(final int orderIndex)
   {
      this.orderIndex = orderIndex;
   }

   public void setShowLoader(final boolean showLoader)
   {
      this.showLoader = showLoader;
   }

   public void setWeight(final double weight)
   {
      this.weight = weight;
   }
}
