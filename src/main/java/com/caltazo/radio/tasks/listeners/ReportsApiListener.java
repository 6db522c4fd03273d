/*
 * Receives the completion of a reports call and does nothing with it.
 */
package com.caltazo.radio.tasks.listeners;

import com.caltazo.radio.model.JsonResponsObj;
import com.caltazo.radio.tasks.ReportsApiTask;

public class ReportsApiListener implements ReportsApiTask.onReportsApiCallResponseListener {
    @Override
    public void onReportsApiCallResponse(JsonResponsObj jsonResponsObj) {

    }
}
