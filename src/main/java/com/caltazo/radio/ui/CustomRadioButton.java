/*
 * Horizontal layout that inflates one child view and shows either the flToggleActive or the
 * flToggleOff frame to reflect an on/off state held in isActivie. Every constructor runs init,
 * which starts the control off. setToggleState sets the state and toggle flips it, both updating
 * the two frames, and setToggleText writes the title.
 */
package com.caltazo.radio.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltazo.radio.R;

public class CustomRadioButton extends LinearLayout
{

    /**
     * Public, but writing it directly does not change which frame is visible; only setToggleState
     * and toggle update the views.
     */
    public boolean isActivie = false;

    public CustomRadioButton( Context context )
    {
        super( context );
        init();
    }

    private void init()
    {
        setOrientation( LinearLayout.HORIZONTAL );
        // Clearing first keeps the inflated layout as the only child, which the getChildAt(0)
        // lookups rely on.
        removeAllViews();
        int layoutId = R.layout.custom_radio_button_layout;
        View v = LayoutInflater.from(getContext()).inflate( layoutId, null, false );
        addView( v );

        setToggleState( false );
    }

    public boolean getIsActivie()
    {
        return isActivie;
    }

    public void setToggleState(boolean isActiv)
    {
        isActivie = isActiv;
        if( isActivie )
        {
            // With a single child, getChildAt(0).findViewById and this.findViewById search the
            // same views.
            getChildAt(0).findViewById(R.id.flToggleActive).setVisibility(View.VISIBLE);
            findViewById( R.id.flToggleOff ).setVisibility( View.GONE );
        }

        else
        {
            findViewById( R.id.flToggleActive ).setVisibility( View.GONE );
            findViewById( R.id.flToggleOff ).setVisibility( View.VISIBLE );
        }
    }

    public void setToggleText( String text )
    {
        ((TextView)getChildAt(0).findViewById(R.id.tvTitle)).setText( text );
    }

    public void toggle()
    {
        // Flips the state, then applies the same visibility rule as setToggleState.
        isActivie = ! isActivie;
        if( isActivie )
        {
            getChildAt(0).findViewById(R.id.flToggleActive).setVisibility(View.VISIBLE);
            findViewById( R.id.flToggleOff ).setVisibility( View.GONE );
        }

        else
        {
            findViewById( R.id.flToggleActive ).setVisibility( View.GONE );
            findViewById( R.id.flToggleOff ).setVisibility( View.VISIBLE );
        }
    }

    public CustomRadioButton( Context context, @Nullable AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    public CustomRadioButton( Context context, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init();
    }

}
