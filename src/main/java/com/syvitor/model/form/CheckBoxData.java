/*
 * Checkbox-group field that passes its settings to MultiSelectData under the type "CheckBoxGroup".
 */
package com.syvitor.model.form;

public class CheckBoxData extends MultiSelectData {

	private static final long serialVersionUID = 1L;

	public CheckBoxData(int id, String label, boolean required, boolean editable,
						int order, String conditionedFields, boolean initiallyVisible,
						boolean showPrevAnswer, String prevData) {
		super(id, label, "CheckBoxGroup", required, editable, order, conditionedFields, initiallyVisible, showPrevAnswer, prevData);
	}

	public void addOption(int id, String label, String initialValue,
						  boolean editable, int order) {

		// Every option added this way is tagged with the type "CheckBox".
		super.addOption(id, label, "CheckBox", initialValue, editable, order);
	}

}
