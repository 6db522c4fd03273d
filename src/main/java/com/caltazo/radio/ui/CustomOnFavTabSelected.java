/*
 * Tab listener that moves the MainActivity view pager to the page for the chosen favourites tab,
 * remapping the tab index to a pager index. Reselecting a tab repeats the move, and exceptions are
 * logged, not thrown.
 */
package com.caltazo.radio.ui;

import android.support.design.widget.TabLayout;

import com.crashlytics.android.Crashlytics;

public class CustomOnFavTabSelected implements TabLayout.OnTabSelectedListener
{

    MainActivity actRef;

    public CustomOnFavTabSelected( MainActivity act )
    {
        actRef = act;
    }

    @Override
    public void onTabSelected( TabLayout.Tab tab )
    {
        try
        {
            // With no activity reference the selection is ignored.
            if( actRef == null )
                return;

            int position = tab.getPosition();

            // Favourite tabs map to pages 3 to 5 of the main pager
            if( position == 0 )
                position = 3;

            // The checks run in sequence, but a remapped value such as 3 never matches a later
            // test. So tab 1 gives page 4, tab 2 gives page 5, and positions above 2 pass through
            // unchanged.
            if( position == 1 )
                position = 4;

            if( position == 2 )
                position = 5;

            actRef.viewPager.setCurrentItem( position );
        }
        catch( Exception e )
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected( TabLayout.Tab tab )
    {

    }

    @Override
    public void onTabReselected( TabLayout.Tab tab )
    {
        // Tapping the current tab again sets the pager to that tab's page again.
        onTabSelected(tab);
    }
}
