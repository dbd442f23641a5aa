/*
 * Label field of type SectionLabel, built only from id, label, unique id and visibility.
 */
package com.syvitor.model.form;

public class SectionData extends LabelData {
	private static final long serialVersionUID = 1L;

	public SectionData(int fieldId, String label, int uniqueId, boolean isVisible) {
		super(fieldId, label, "SectionLabel", uniqueId, isVisible);
	}

}
