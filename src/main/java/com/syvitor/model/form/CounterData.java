package com.syvitor.model.form;

/**
 * Counter field: an integer stepped between min and max. The whole object is stored as JSON, from
 * which min, max and value are read back.
 */
public class CounterData extends FieldData {

	private static final long serialVersionUID = 1L;

	private int min;
	private int max;
	private int value;

	public CounterData(int id, String label, int order, boolean required, boolean editable,
					   String conditionedFields, boolean initiallyVisible,
					   boolean showPreviousAnswer, String previousData) {
		super(id, label, "Counter", required, editable, order, conditionedFields, initiallyVisible, showPreviousAnswer, previousData);
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
