/*
 * Bundles what a list page shows: its type, layout flags, a vertical and a horizontal list of
 * items, a title, a subtitle and a caching time. It only stores the values it is given.
 */
package com.caltazo.radio.model;

import com.caltazo.radio.ui.fragments.base.AbstractPage;

import java.io.Serializable;
import java.util.ArrayList;

public class ListPageDataWrapper implements Serializable
{
   public AbstractPage.eFragType type;
   public boolean showFeatureStation;
   public boolean useLinearList;
   public ArrayList<BaseDataItemWrapper> mVertData;
   public ArrayList<BaseDataItemWrapper> mHoriData;
   public String                         title;
   public String                         subTitle;
   public long                           timeStamp; // indicates caching time

   /**
    * The two lists are stored by reference, so later changes made by the caller appear in this
    * wrapper.
    */
   public ListPageDataWrapper(final AbstractPage.eFragType type, final boolean showFeatureStation, final boolean useLinearList,
                              final ArrayList<BaseDataItemWrapper> mVertData, final ArrayList<BaseDataItemWrapper> mHoriData,
                              final String title, final String subTitle, final long timeStamp)
   {
      this.type = type;
      this.showFeatureStation = showFeatureStation;
      this.useLinearList = useLinearList;
      this.mVertData = mVertData;
      this.mHoriData = mHoriData;
      this.title = title;
      this.subTitle = subTitle;
      this.timeStamp = timeStamp;
   }

}
