/*
 * String keys naming the kinds of display records that FieldData subclasses are built as. They
 * differ from the server's type names, such as NUMBER_FIELD, which wrapFormDefinition maps onto
 * them.
 */
package com.syvitor.model.form;

public class FieldType {

    public static final String SECTION_LABEL = "SectionLabel";

    public static final String INFORMATION_TEXT = "InformationText";

    public static final String SINGLE_TEXT = "TextField";

    /**
     * Passed for number fields, while INTEGER_TEXT is passed for non-counter integer fields; both
     * go through the same SingleTextData constructor.
     */
    public static final String DECIMAL_TEXT = "DECIMAL_TEXT";

    public static final String INTEGER_TEXT = "INTEGER_TEXT";

    public static final String MULTI_TEXT = "MultiTextField";

    public static final String COMBO_BOX = "ComboBox";

    public static final String RADIO_BUTTON_GROUP = "RadioButtonGroup";

    public static final String RADIO_BUTTON = "RadioButton";

    public static final String CHECK_BOX_GROUP = "CheckBoxGroup";

    public static final String CHECK_BOX = "CheckBox";

    public static final String TEXT_LABEL = "TextLabel";

    /**
     * Passed by wrapFormDefinition for date fields, which it builds as TimeStampData.
     */
    public static final String DATE_PICKER = "DatePicker";

    public static final String PICTURE = "PictureField";

    public static final String STOPWATCH = "Stopwatch";

    public static final String INFORMATION_PICTURE = "InformationalPicture";

    public static final String COUNTER = "Counter";

    public static final String TIME_STAMP = "TimeStamp";

    public static final String WORKFLOW_LABEL = "WorkflowField";

    public static final String SIGNATURE = "Signature";

    public static final String BARCODE = "Barcode";



}
