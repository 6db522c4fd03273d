package com.caltazo.radio.ui.drawer_activities;

import android.os.Bundle;

import com.caltazo.radio.ui.ActionBarActivity;

/**
 * Base for the screens opened from the drawer: sets the subclass's layout. Subclasses then call
 * setUpToolbarAndDrawer and onLayoutReady themselves.
 */
public abstract class BaseDrawerActivity extends ActionBarActivity {

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
