package com.caltazo.radio.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.caltazo.radio.AppHarness;
import com.caltazo.radio.R;
import com.caltazo.radio.stub.Host;

import org.junit.Test;

import java.util.List;

public class PageFilterTest extends AppHarness {

    @Test
    public void filterKeepsRowsMatchingEveryWord() throws Exception {
        startMain();
        ((EditText) page().findViewById(R.id.et_search)).setText("rock pacific");
        // The 1500 ms idle lets the filtered list redraw before rows() reads it.
        Host.idle(1500);
        List<String> rows = rows();
        System.out.println("FILTER " + rows);
        assertTrue(rows.toString(), rows.contains("Pacific Rock FM"));
        assertFalse(rows.toString(), rows.contains("Bay Jazz 88"));
        ((EditText) page().findViewById(R.id.et_search)).setText("rock jazz");
        Host.idle(1500);
        assertFalse(rows().toString(), rows().contains("Pacific Rock FM"));
    }
}
