/*
 * Looks up fragments in an activity and asks the favorites and playback-controls fragments to
 * refresh. A fragment is found either by the position its FragmentType gives in the support
 * fragment manager's list, or by container id in the framework fragment manager.
 */
package com.caltazo.radio.utils;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.caltazo.radio.R;
import com.caltazo.radio.constants.FragmentType;
import com.caltazo.radio.ui.PlaybackControlsFragment;
import com.caltazo.radio.ui.fragments.favorite.Favorite;

import java.util.List;

/**
 * Singleton
 *
 */
public class TYFragmentsUtils {

    private static TYFragmentsUtils instance = null;

    protected TYFragmentsUtils() {
    }

    public static TYFragmentsUtils getInstance() {
        if (instance == null) {
            instance = new TYFragmentsUtils();
        }
        return instance;
    }

    public Fragment getFragmentFromActivityByFragmentType(AppCompatActivity activity, FragmentType fragmentType) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = null;
        try {
            fragments = activity.getSupportFragmentManager().getFragments();
            // A null list or an out-of-range position throws here, is caught, and the method
            // returns null.
            return fragments.get(fragmentType.getFragmentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void refreshFavoritesFragmentData(AppCompatActivity activity, boolean getDataFromServer) {
        // The cast expects the fragment at the favorites position to be a Favorite.
        Favorite favoritesFragment = (Favorite) getFragmentFromActivityByFragmentType(activity, FragmentType.FAVORITES);
        if (favoritesFragment != null) {
            favoritesFragment.refreshData(getDataFromServer);
        }
    }

    public void updateControlsFragmentFavoriteImage(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        // Uses getFragmentManager, not the support manager, and finds the controls by their
        // container id.
        PlaybackControlsFragment controlsFragment = (PlaybackControlsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_playback_controls);
        if (controlsFragment != null) {
            controlsFragment.updateFavoriteImage();
        }
    }
}
