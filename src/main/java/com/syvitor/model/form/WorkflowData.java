/*
 * Label field of type WorkflowField, built only from id, label, unique id and visibility.
 */
package com.syvitor.model.form;

public class WorkflowData extends LabelData {

	private static final long serialVersionUID = 1L;

	public WorkflowData(int fieldId, String label, int uniqueId, boolean isVisible) {
		super( fieldId, label, "WorkflowField", uniqueId, isVisible);
	}

}
