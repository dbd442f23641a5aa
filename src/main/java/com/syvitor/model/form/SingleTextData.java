/*
 * Text or numeric input field holding a string value and a maximum length. The protected
 * constructor normalizes its input, and the numeric constructor adds bounds and a decimal-place
 * limit, then derives the maximum length from the bounds.
 */
package com.syvitor.model.form;

import java.math.BigDecimal;

public class SingleTextData extends FieldData {
	private static final long serialVersionUID = 2L;

	private String value;
	private int maxLength;

	/**
	 * A null value becomes the empty string, and a negative maxLength becomes zero.
	 */
	protected SingleTextData(int fieldId, String label, String type,
			boolean required, boolean editable, String value, int maxLength,
			int uniqueId, boolean isVisible, boolean showPreviousData,
			String previousData) {
		super(fieldId, label, type, required, editable, uniqueId, null,
				isVisible, showPreviousData, previousData);

		if (value != null) {
			this.value = value;
		} else {
			this.value = "";
		}

		if (maxLength >= 0) {
			this.maxLength = maxLength;
		} else {
			this.maxLength = 0;
		}
	}

	public SingleTextData(int fieldId, String label, boolean required,
			boolean editable, String value, int maxLength, int uniqueId,
			boolean isVisible, boolean showPreviousData, String previousData) {
		this(fieldId, label, "TextField", required, editable,
				value, maxLength, uniqueId, isVisible, showPreviousData,
				previousData);
	}

	/**
	 * Delegates with maxLength zero, then sets the bounds and recomputes the length. For example,
	 * bounds -1000 and 50 give the strings 1000 and 50, so maxLength is 4.
	 */
	public SingleTextData(int fieldId, String type, String label,
			boolean required, boolean editable, String value,
			BigDecimal minVal, BigDecimal maxVal, int maxDecimalPlaceAllowed,
			int uniqueId, boolean isVisible, boolean showPreviousData,
			String previousData) {
		this(fieldId, label, type, required, editable, value, 0, uniqueId,
				isVisible, showPreviousData, previousData);
		this.minValue = minVal;
		this.maxValue = maxVal;
		this.maxDecimalNumber = maxDecimalPlaceAllowed;
		// Max length is the longer of the absolute bounds' string forms
		String absoluteMinValueString = minVal.abs().toString();
		String absoluteMaxValueString = maxVal.abs().toString();
		maxLength = absoluteMinValueString.length() > absoluteMaxValueString
				.length() ? absoluteMinValueString.length()
				: absoluteMaxValueString.length();
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the maxLength
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * The Double.MIN_VALUE and Double.MAX_VALUE defaults stay for the non-numeric constructors;
	 * the numeric one replaces them with its bounds.
	 */
	public BigDecimal minValue = new BigDecimal(Double.MIN_VALUE);
	public BigDecimal maxValue = new BigDecimal(Double.MAX_VALUE);
	public int maxDecimalNumber = 0;
}
