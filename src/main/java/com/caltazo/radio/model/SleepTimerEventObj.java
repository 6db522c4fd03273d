/*
 * Serializable sleep-timer record holding its length in minutes, the wall-clock time it ends and
 * an event ID that starts at 144.
 */
package com.caltazo.radio.model;

import java.io.Serializable;

public class SleepTimerEventObj implements Serializable{
	private static final long serialVersionUID = 1L;

	private int sleepTimerEventId = 144;
	private long finishTimeInMS;
	private int durationInMinutes;

	public SleepTimerEventObj(int _durationInMinutes){
		// The offset is computed in int, so 30 minutes adds 1,800,000 ms; above 35,791 minutes the
		// product overflows. Each setter changes only its own field.
		finishTimeInMS = System.currentTimeMillis() + (60 * 1000 * _durationInMinutes);
		durationInMinutes = _durationInMinutes;
	}

	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	public long getFinishTimeInMS() {
		return finishTimeInMS;
	}

	public int getSleepTimerEventId() {
		return sleepTimerEventId;
	}

	public void setDurationInMinutes(int durationInMinutes) {
		this.durationInMinutes = durationInMinutes;
	}

	public void setFinishTimeInMS(long finishTimeInMS) {
		this.finishTimeInMS = finishTimeInMS;
	}

	public void setSleepTimerEventId(int sleepTimerEventId) {
		this.sleepTimerEventId = sleepTimerEventId;
	}
}
