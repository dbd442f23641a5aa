/*
 * Holds two long values, timeInDateTime and timeOutDateTime, read from JSON by Gson; absent keys
 * give 0, and the class neither checks their order nor sets their unit.
 */
package com.syvitor.model.visit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OverriddenTimeInterval {

	@SerializedName("timeInDateTime")
	@Expose
	private long timeInDateTime;
	@SerializedName("timeOutDateTime")
	@Expose
	private long timeOutDateTime;

	public long getTimeInDateTime() {
		return timeInDateTime;
	}

	public void setTimeInDateTime(long timeInDateTime) {
		this.timeInDateTime = timeInDateTime;
	}

	public long getTimeOutDateTime() {
		return timeOutDateTime;
	}

	public void setTimeOutDateTime(long timeOutDateTime) {
		this.timeOutDateTime = timeOutDateTime;
	}
}
