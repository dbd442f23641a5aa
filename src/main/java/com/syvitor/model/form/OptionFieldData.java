/*
 * A selectable option that adds a checked state, false by default, to FieldData. Both constructors
 * pass a null camera to the base.
 */
package com.syvitor.model.form;

public class OptionFieldData extends FieldData {

	private static final long serialVersionUID = 2L;
	private boolean checked = false;

	/*
		isEditable not used use the base one
	 */
    public OptionFieldData(int id, String label, String labelType, int sortOrder, boolean isVisible, boolean showPrevAns, String prevData) {
        super(id, label, labelType, sortOrder, null, isVisible, showPrevAns, prevData);
        this.editable = true;
    }

    /**
     * Runs the shorter constructor first, then replaces its editable = true with isEditable.
     */
    public OptionFieldData(int id, String label, String labelType, boolean isChecked, boolean isEditable, int sortOrder, boolean isVisible, boolean showPrevAns, String prevData) {
        this(id, label, labelType, sortOrder,  isVisible, showPrevAns, prevData );
        this.checked = isChecked;
        this.editable = isEditable;
    }

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean selected) {
		this.checked = selected;
	}

}
