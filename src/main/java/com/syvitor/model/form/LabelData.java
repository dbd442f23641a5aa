/*
 * A text field with no camera, no previous-answer display and no previous data; the four-argument
 * constructor uses the type "TextLabel".
 */
package com.syvitor.model.form;

public class LabelData extends FieldData {

	private static final long serialVersionUID = 1L;

	public LabelData(int id, String label, String labelType, int sortOrder, boolean isVisible) {
		super(id, label, labelType, sortOrder, null, isVisible, false, null);
	}

	public LabelData(int id, String label, int sortOrder, boolean isVisible) {
		this(id, label, "TextLabel", sortOrder, isVisible);
	}
}
