/*
 * A text field of type "MultiTextField"; everything else comes from SingleTextData.
 */
package com.syvitor.model.form;

public class MultiTextData extends SingleTextData {

	private static final long serialVersionUID = 1L;

	public MultiTextData(int id, String label, boolean required, boolean editable, String value, int maxLength, int sortOrder, boolean isVisible, boolean showPrevAns, String prevData) {
		super(id, label, "MultiTextField", required, editable, value, maxLength, sortOrder, isVisible, showPrevAns, prevData);
	}

}
