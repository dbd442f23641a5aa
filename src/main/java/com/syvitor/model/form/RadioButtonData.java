/*
 * Multi-select field typed RadioButtonGroup whose options get the type RadioButton. The
 * constructor and addOption only fix these type strings and pass everything else to
 * MultiSelectData.
 */
package com.syvitor.model.form;

public class RadioButtonData extends MultiSelectData {
	private static final long serialVersionUID = 1L;

	public RadioButtonData(int fieldId, String label, boolean required,
			boolean editable, int uniqueId, String conditionedFields,
			boolean isVisible, boolean showPreviousData, String previousData) {
		super(fieldId, label, "RadioButtonGroup", required,
				editable, uniqueId, conditionedFields, isVisible, showPreviousData, previousData);
	}

	public void addOption(int fieldId, String label, String value,
			boolean selected, int uniqueId) {
		super.addOption(fieldId, label, "RadioButton", value,
				selected, uniqueId);
	}

}
