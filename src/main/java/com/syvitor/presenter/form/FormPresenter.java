/*
 * Turns a list of field data into Field objects chosen by their type string, keeping list order.
 * INTEGER_TEXT, DECIMAL_TEXT and TextField all map to TextField, and TimeStamp and DatePicker both
 * map to TimestampField. A type with no matching branch adds nothing, so the result can be shorter
 * than the input.
 */
package com.syvitor.presenter.form;

import android.content.Context;

import com.syvitor.model.form.CheckBoxData;
import com.syvitor.model.form.ComboBoxData;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.InformationData;
import com.syvitor.model.form.LabelData;
import com.syvitor.model.form.MultiTextData;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.RadioButtonData;
import com.syvitor.model.form.SectionData;
import com.syvitor.model.form.SingleTextData;
import com.syvitor.model.form.TimeStampData;
import com.syvitor.model.form.WorkflowData;

import java.util.ArrayList;
import java.util.List;

public class FormPresenter {

    // build list<field> from list<data>

    public static List<Field> getFormFields(Context context, List<FieldData> fieldDataList, long formkeyId) {

        List<Field> result = new ArrayList<Field>();

        for (FieldData fieldData : fieldDataList) {

            // Type names are matched case-sensitively with equals.
            String type = fieldData.getType();

            // TextView
            if (type.equals("TextLabel")) {
                result.add(new LabelField(context, (LabelData) fieldData));
            }

            // SectionHeader
            else if (type.equals("SectionLabel")) {
                result.add(new SectionField(context, (SectionData) fieldData));
            }

            // WorkflowField
            else if (type.equals("WorkflowField")) {
                result.add(new WorkflowField(context, (WorkflowData) fieldData));
            }

            // Information text
            else if (type.equals("InformationText")) {
                result.add(new InformationTextField(context, (InformationData) fieldData));
            }
            else if (type.equals("InformationalPicture")) {
                // InformationalPicture, Signature, Stopwatch, Barcode and Counter take the plain
                // FieldData without a cast.
                result.add(new InformationalPictureField(context, fieldData));
            }

            // TextField
            else if (type.equals("TextField")) {
                result.add(new TextField(context, (SingleTextData) fieldData));
            }

            // INTEGER
            else if (type.equals("INTEGER_TEXT")) {
                result.add(new TextField(context, (SingleTextData) fieldData));
            }

            // DECIMAL
            else if (type.equals("DECIMAL_TEXT")) {
                result.add(new TextField(context, (SingleTextData) fieldData));
            }

            // MultiTextField
            else if (type.equals("MultiTextField")) {
                result.add(new MultiTextField(context, (MultiTextData) fieldData));
            }

            // CheckBoxGroup
            else if (type.equals("CheckBoxGroup")) {
                result.add(new CheckBoxField(context, (CheckBoxData) fieldData));
            }

            // RadioButtonGroup
            else if (type.equals("RadioButtonGroup")) {
                result.add(new RadioButtonField(context, (RadioButtonData) fieldData));
            }
            // ComboBox
            else if (type.equals("ComboBox")) {
                result.add(new ComboBoxField(context, (ComboBoxData) fieldData));
            }

            // TimeStampField
            else if (type.equals("TimeStamp") || type.equals("DatePicker")) {
                result.add(new TimestampField(context, (TimeStampData) fieldData));
            }

            // PictureField
            else if (type.equals("PictureField")) {
                result.add(new PictureField(context, (PictureGroupData) fieldData));
            }

            // SignatureField
            else if (type.equals("Signature")) {
                result.add(new SignatureField(context, fieldData, formkeyId));
            }

            // Stopwatch Field
            else if (type.equals("Stopwatch")) {
                result.add(new StopwatchField(context, fieldData));
            }

            // Barcode field
            else if (type.equals("Barcode")) {
                result.add(new BarcodeField(context, fieldData));
            }

            // Counter field
            else if (type.equals("Counter")) {
                result.add(new CounterField(context, fieldData));
            }
        }

        return result;
    }
}
