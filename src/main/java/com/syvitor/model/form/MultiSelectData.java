/*
 * A multi-select field whose options sit in a map keyed by form field id. addOption fills the map,
 * and getOptionsList returns the options in sorted order.
 */
package com.syvitor.model.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectData extends FieldData {

	private static final long serialVersionUID = 1L;
	private Map<Integer, OptionFieldData> options;

	MultiSelectData(int id, String label, String labelType, boolean required, boolean editable, int sortOrder, String camera, boolean isVisible, boolean showPrevAns, String prevData) {
		 super(id, label, labelType, required, editable, sortOrder, camera, isVisible, showPrevAns, prevData);
		 options = new HashMap<Integer, OptionFieldData>();
	}

	public Map<Integer, OptionFieldData> getOptions() {
		return options;
	}

	/*
	 * This method is for getting a sorted list of the Multi select field.
	 * Order is in the "sortOrder" field.
	 */
	public List<OptionFieldData> getOptionsList() {
		// Copies the map values into a new list each call, so sorting never changes the map. The
		// order comes from OptionFieldData's comparison.
		ArrayList<OptionFieldData> list = new ArrayList<>(options.values());
		Collections.sort(list);
		return list;
	}

	void addOption(int formFieldId, String label, String labelType, String value, boolean isEditable, int sortOrder) {
		// An option is checked when value contains "true" anywhere, for example "true" or
		// "[true]"; a null value means unchecked. Options are created not visible. Adding the same
		// formFieldId again replaces the earlier option.
		boolean isChecked = value != null && value.contains("true");
        options.put(formFieldId, new OptionFieldData(formFieldId, label, labelType, isChecked, isEditable, sortOrder, false, false, null));
	}

}
