package com.syvitor.model.form;

/**
 * allows the designer to add info to the user about a field
 *
 */
public class InformationData extends LabelData {

    private static final long serialVersionUID = 1L;

    /**
     * Fixes the label type to "InformationText". It is otherwise a plain LabelData.
     */
    public InformationData(int id, String value, int sortOrder, boolean isVisible) {
        super(id, value, "InformationText", sortOrder, isVisible);
    }

}
