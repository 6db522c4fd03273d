package com.caltazo.radio.ui.fragments.favorite;

import com.caltazo.radio.ui.fragments.base.BasePage;

/**
 * Base Abstract Class For All Favorite Pages
 *
 * All child classes must implement
 * refreshData(boolean animated)
 * <p>
 * Refresh the page
 */
public abstract class BaseFavoritePage extends BasePage {


    /**
     * Favorite loads from the server only when animated is true.
     */
    public abstract void refreshData(boolean animated);
}
