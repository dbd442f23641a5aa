/*
 * Date or time field storing a timestamp as a long and a format code from the TIME, DATE and
 * DATE_TIME constants. The constructor stores both without checking the code.
 */
package com.syvitor.model.form;

public class TimeStampData extends FieldData {
	private static final long serialVersionUID = 1L;

	public static final long DEFAULT_TIMESTAMP = Long.MIN_VALUE;
	public static final int TIME_FORMAT = 1;
	public static final int DATE_FORMAT = 2;
	public static final int DATE_TIME_FORMAT = 3;

	/**
	 * The constructor always replaces this initial DEFAULT_TIMESTAMP, so the sentinel applies only
	 * when callers pass it.
	 */
	private long timeStamp = DEFAULT_TIMESTAMP;
	private int dateFormat;

	public TimeStampData(int fieldId, String label, String type,
			boolean required, boolean editable, long timeStamp,
			int timeStampFormat, int uniqueId, boolean isVisible,
			boolean showPreviousData, String previousData) {
		super(fieldId, label, type, required, editable, uniqueId, null,
				isVisible, showPreviousData, previousData);
		this.timeStamp = timeStamp;
		this.dateFormat = timeStampFormat;

	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the dateFormat
	 */
	public int getDateFormat() {
		return dateFormat;
	}
}
